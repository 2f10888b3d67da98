/*
 * Stand-in for the device: the phone's own playback of fetched media where the emulator has none
 * (video of any type, and sampled audio when this machine has no sound line), made by the Manager
 * stand-in from the fetched bytes. It makes no sound and, for video, its VideoControl is a blank
 * area. Its duration comes from the data where the format tells it (WAV: the data size over the
 * header's byte rate), otherwise it is TIME_UNKNOWN; its media time runs with the wall clock while
 * started and stops at the end, where listeners get END_OF_MEDIA. The life cycle is CameraPlayer's.
 */
package javax.microedition.media;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.microemu.MIDletBridge;

final class FilePlayer extends CameraPlayer {

    private final String type;
    private final boolean video;
    private final long duration;
    private final Vector listeners = new Vector();
    private long time;        // media time at the last start or stop, microseconds
    private long startedAt;   // wall clock at the last start, milliseconds
    private Timer end;

    FilePlayer(byte[] data, String type) {
        this.type = type;
        video = type.startsWith("video/");
        duration = type.equals("audio/x-wav") ? wavDuration(data) : TIME_UNKNOWN;
        MIDletBridge.addMediaPlayer(this);
    }

    public synchronized void start() throws MediaException {
        if (getState() == STARTED) return;
        super.start();
        if (duration != TIME_UNKNOWN && time >= duration) time = 0;   // at the end: from the start
        startedAt = System.currentTimeMillis();
        if (duration != TIME_UNKNOWN) {
            final Timer timer = end = new Timer(true);
            timer.schedule(new TimerTask() {
                public void run() {
                    reachEnd(timer);
                }
            }, (duration - time) / 1000);
        }
    }

    public synchronized void stop() throws MediaException {
        time = getMediaTime();
        super.stop();
        cancelEnd();
    }

    public synchronized void deallocate() {
        if (getState() == STARTED) {
            try {
                stop();
            } catch (MediaException e) {
                // stop of this player throws none
            }
        }
        super.deallocate();
    }

    public synchronized void close() {
        cancelEnd();
        super.close();
        MIDletBridge.removeMediaPlayer(this);
    }

    public synchronized long setMediaTime(long now) throws MediaException {
        if (getState() == UNREALIZED || getState() == CLOSED) throw new IllegalStateException("not realized");
        boolean started = getState() == STARTED;
        if (started) stop();
        time = Math.max(0, duration == TIME_UNKNOWN ? now : Math.min(now, duration));
        if (started) start();
        return time;
    }

    public synchronized long getMediaTime() {
        check();
        long t = time + (getState() == STARTED ? (System.currentTimeMillis() - startedAt) * 1000 : 0);
        return duration == TIME_UNKNOWN ? t : Math.min(t, duration);
    }

    public long getDuration() {
        check();
        return duration;
    }

    public String getContentType() {
        check();
        return type;
    }

    public void addPlayerListener(PlayerListener listener) {
        check();
        if (listener != null) listeners.addElement(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        check();
        listeners.removeElement(listener);
    }

    public Control getControl(String type) {
        Control c = super.getControl(type);
        return video ? c : null;
    }

    public Control[] getControls() {
        return video ? super.getControls() : new Control[0];
    }

    /** A blank video has no picture to take. */
    public byte[] getSnapshot(String imageType) throws MediaException {
        throw new MediaException("no picture in " + type);
    }

    private synchronized void reachEnd(Timer timer) {
        if (end != timer) return;
        try {
            stop();
        } catch (MediaException e) {
            // stop of this player throws none
        }
        time = duration;
        for (int i = 0; i < listeners.size(); i++) {
            ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, PlayerListener.END_OF_MEDIA, new Long(time));
        }
    }

    private void cancelEnd() {
        if (end != null) end.cancel();
        end = null;
    }

    /** The length of the "data" chunk over the "fmt " chunk's byte rate, in microseconds. */
    private static long wavDuration(byte[] d) {
        long rate = 0;
        for (long p = 12; p + 8 <= d.length; p += 8 + ((le(d, (int) p + 4) + 1) & ~1L)) {
            String id = new String(d, (int) p, 4);
            if (id.equals("fmt ") && p + 20 <= d.length) rate = le(d, (int) p + 16);
            if (id.equals("data") && rate > 0) return Math.min(le(d, (int) p + 4), d.length - p - 8) * 1000000L / rate;
        }
        return TIME_UNKNOWN;
    }

    private static long le(byte[] d, int p) {
        return (d[p] & 0xFF) | (d[p + 1] & 0xFF) << 8 | (d[p + 2] & 0xFF) << 16 | (long) (d[p + 3] & 0xFF) << 24;
    }
}
