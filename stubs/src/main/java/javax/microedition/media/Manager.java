/*
 * Stand-in for the device API: the JSR-135 Manager of a phone with a camera. MicroEmulator 2.0.4's
 * own javax.microedition.media.Manager knows no camera (no "capture" content types, createPlayer of
 * any locator gives null); this class takes its place (the module's classes come before the
 * emulator's jar on the class path) with the same public members:
 * - "capture://image" and "capture://video" give a CameraPlayer, whose snapshots are plain JPEG
 *   pictures of the asked size;
 * - any other locator (http:, file:, jar:) is opened as a java.net.URL stream and handed to
 *   createPlayer(InputStream, type), which makes the emulator's own players (its package-private
 *   SampledAudioPlayer and MidiAudioPlayer, in this package) exactly as the emulator does, and a
 *   FilePlayer where the emulator has none: for video, and for sampled audio without a sound line;
 * - playTone uses the emulator's tone generator.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {

    public static final String TONE_DEVICE_LOCATOR = "device://tone";

    private static PCTone pcTone;

    public Manager() {
    }

    /** The camera takes JPEG pictures; the emulator names no other type. */
    public static String[] getSupportedContentTypes(String protocol) {
        return "capture".equals(protocol) ? new String[] { "image/jpeg" } : new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return "image/jpeg".equals(contentType) ? new String[] { "capture" } : new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("null locator");
        }
        if (locator.startsWith("capture://")) {
            return new CameraPlayer();
        }
        URLConnection c = new URL(locator).openConnection();
        String type = c.getContentType();
        if (type != null && type.indexOf(';') >= 0) {
            type = type.substring(0, type.indexOf(';')).trim();
        }
        if (type == null || type.equals("application/octet-stream") || type.startsWith("content/")) {
            type = typeOf(locator);
        }
        return createPlayer(c.getInputStream(), type);
    }

    /**
     * As the emulator's Manager: sampled audio (wav, au, mp3) and MIDI; video, and sampled audio on a
     * machine without a sound line, as a FilePlayer; null for anything else.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (type.startsWith("video/")) {
            return new FilePlayer(read(stream), type);
        }
        if (type.equals("audio/x-wav") || type.equals("audio/basic") || type.equals("audio/mpeg")) {
            byte[] data = read(stream);
            SampledAudioPlayer player = new SampledAudioPlayer();
            try {
                player.open(new ByteArrayInputStream(data), type);
            } catch (IllegalArgumentException e) {   // "No line matching interface Clip": no sound device
                return new FilePlayer(data, type);
            }
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        if (type.equals("audio/midi")) {
            MidiAudioPlayer player = new MidiAudioPlayer();
            player.open(stream, type);
            MIDletBridge.addMediaPlayer(player);
            return player;
        }
        return null;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        if (pcTone == null) {
            pcTone = new PCTone();
        }
        pcTone.play(note, duration, volume);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The type a file name stands for, when the server names none. */
    private static String typeOf(String locator) {
        String name = locator.toLowerCase();
        if (name.endsWith(".wav")) return "audio/x-wav";
        if (name.endsWith(".au")) return "audio/basic";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".mid") || name.endsWith(".midi")) return "audio/midi";
        if (name.endsWith(".3gp")) return "video/3gpp";
        return "application/octet-stream";
    }
}
