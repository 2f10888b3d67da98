/*
 * Holds a traffic request and its reply, and can follow the position on a tile overlay to decide
 * when to submit traffic jobs. writeEntries writes tile keys, adding a header only when
 * protocolVersion is 26, and readState parses a reply the same way, gives each entry to onEntry
 * and logs event 22. readTraffic parses a MAGIC-prefixed block of paths into cells. Fields change
 * role by constructor: durationMs is a duration for a path but a timestamp elsewhere, and
 * protocolVersion is also the path's start index and a counter in onPointChanged.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public class TrafficRecord implements PositionListener, CellReader, Storable {
    /**
     * readTraffic rejects any block whose first four bytes differ from these.
     */
    public static final byte[] MAGIC = {0x54, 0x52, 0x41, 0x46};
    private GeoPoint[] points;
    private int pointIndex;
    private int interpolation;
    public Key cellSource;
    public static long minIntervalMs = 1000;
    private int protocolVersion;
    private GeoPoint lastGoodPoint;
    private GeoPoint previousPoint;
    public long durationMs;
    public TrackPoint[][] cells;
    public long lastUpdate;
    /**
     * While following a track, true means submissions are throttled to one per 12 seconds;
     * interpolate also sets it once the path ends.
     */
    public boolean expired;

    public boolean onEntry(int i, Key key, byte[] data) throws IOException {
        return false;
    }

    /** Tiles kept across runs; map tiles are looked up here before they are fetched. */
    public static FlashCache cache;

    public static void setCache(FlashCache flashCache) {
        cache = flashCache;
    }

    /** A plain record is sent with the next batch and its reply is not shown. */
    public boolean isSelectable() {
        return false;
    }

    public boolean isFocusable() {
        return false;
    }

    /** Asks for the traffic of the record's tile. */
    public void writeState(DataOutput out) throws IOException {
        writeEntries(new Key[] {cellSource}, out);
    }

    /**
     * The private constructor leaves durationMs, protocolVersion and expired at 0 and false. On
     * the first onPointChanged the idle check is then skipped, and with previousPoint null the job
     * is submitted if the track is active once.
     */
    public static TrafficRecord attachTo(TileOverlay track) {
        TrafficRecord record = new TrafficRecord(false);
        track.addListener(record);
        return record;
    }

    public TrafficRecord(GeoPoint from, GeoPoint to, int duration, int interp) {
        this(new GeoPoint[]{from, to}, 0, 1, duration, interp);
    }

    public void onStateChange(int state) {
    }

    public void onMark(int count) {
    }

    public void onLevel(int level) {
    }

    private static int getNetworkProperty(String prop, int def) {
        return Registry.getInt("com.lge.net." + prop, def);
    }

    public final int getItemCount() {
        return protocolVersion;
    }

    public TrafficRecord() {
    }

    private TrafficRecord(boolean flag) {
    }

    public TrafficRecord(Key id) {
        expired = true;
        cellSource = id;
    }

    public TrafficRecord(GeoPoint[] coords, int firstIndex, int lastIndex, long duration, int interp) {
        points = coords;
        protocolVersion = firstIndex;
        pointIndex = lastIndex;
        interpolation = interp;
        durationMs = duration;
        lastUpdate = System.currentTimeMillis();
        expired = false;
    }

    /**
     * durationMs holds the creation time, so the gap readState logs is the time since then.
     */
    public TrafficRecord(int version) {
        durationMs = System.currentTimeMillis();
        protocolVersion = version;
    }

    public void setCells(long ts, TrackPoint[][] data) {
        durationMs = ts;
        cells = data;
    }

    /**
     * Without version 26, only the keys are written, with no count before them.
     */
    public final void writeEntries(Key[] ids, DataOutput stream) throws IOException {
        int total = ids.length;

        if (protocolVersion == 26) {
            stream.writeShort(total);
            stream.writeShort(1);
            stream.writeShort(128);
            stream.writeLong(175);
        }

        for (int index = 0; index < total; index++) {
            ids[index].write(stream);
        }
    }

    /** Linear interpolation when interpolation is 1, smoothstep otherwise; b when duration is 0. */
    private int interpolateValue(int a, int b, long offset, long duration) {
        // Smoothstep example with a=0, b=100, duration 10: offset 5 gives 50, as linear does, but
        // offset 2 gives 10400/1000 = 10 where linear gives 20.
        if (interpolation != 1) {
            if (duration != 0) {
                return (int) ((b - a) * (3 * offset * offset * duration - 2 * offset * offset * offset)
                        / (duration * duration * duration) + a);
            }
            return b;
        }
        return duration != 0 ? (int) (a + (b - a) * offset / duration) : b;
    }

    public long getTimestamp() {
        if (hasNoCells()) {
            return System.currentTimeMillis();
        }
        return durationMs;
    }


    /**
     * Only a non-null empty array counts; getTimestamp then returns the current time instead of
     * durationMs.
     */
    public boolean hasNoCells() {
        return cells != null && (cells.length == 0);
    }


    public boolean hasCellData() {
        return cells != null;
    }


    public CellInfo getCellInfo() {
        int cellId = getNetworkProperty("cellid", 16);
        // If the cell ID is -1, the current CellInfo is refreshed and used instead.
        if (cellId != -1) {
            // Radio is 3 for GSM, 5 for any other rat value, and -1 when the property is absent;
            // channel and signal are always -1.
            int radio = -1;
            String rat = System.getProperty("com.lge.net.rat");
            if (rat != null)
                radio = "GSM".equals(rat) ? 3 : 5;
            int lac = getNetworkProperty("lac", 16);
            int channel = -1;
            int signal = -1;

            int homeMnc = getNetworkProperty("hmnc", 10);
            int mnc = getNetworkProperty("cmnc", 10);
            int homeMcc = getNetworkProperty("hmcc", 10);
            int mcc = getNetworkProperty("cmcc", 10);
            return CellInfo.create(null, radio, cellId, lac, channel,
                    mcc, mnc, homeMcc, homeMnc, signal);
        }
        CellInfo.refresh();
        return CellInfo.getCurrent();
    }


    public void onPointChanged(GeoPoint current, TileOverlay track) {
        GeoPoint newPoint = track.activePoint();
        long now = System.currentTimeMillis();
        long duration = durationMs == 0 ? 0L : now - durationMs;

        // After ten minutes since durationMs, a point at 40000 or more from lastGoodPoint, or no
        // lastGoodPoint yet, resets the counter to 0. A nearer point raises it. A counter below 2
        // switches to throttled mode, starting from now.
        if (!expired && duration > 10 * 60 * 1000) {
            long distance = Long.MAX_VALUE;
            if (lastGoodPoint != null) {
                distance = lastGoodPoint.distanceTo(newPoint);
            }
            if (distance >= 40000) {
                protocolVersion = 0;
            } else {
                protocolVersion++;
            }
            if (protocolVersion < 2) {
                expired = true;
                durationMs = now;
            }
        }

        if (!expired) {
            // A move under 10000 returns before lastUpdate and previousPoint are updated, so small
            // steps add up against the same previous point.
            long distance = previousPoint == null ? Long.MAX_VALUE : previousPoint.distanceTo(newPoint);
            if (distance < 10000)
                return;
            if (track.isActiveOnce()) {
                if (track.activeValue() != 1000) {
                    Job.submit(track, false);
                } else {
                    Job.submit(track);
                }
            }
        } else {
            // In throttled mode a job goes out at most every 12 s and only while activeValue is
            // 100 or less. The first one two minutes after throttling began carries reset true and
            // ends throttling.
            if (now - lastUpdate < 12000
                    || track.activeValue() > 100)
                return;
            boolean reset = false;
            if ((now - durationMs) > 2 * 60 * 1000) {
                reset = true;
                expired = false;
                lastGoodPoint = newPoint;
            }
            Job.submit(track, reset);
        }

        lastUpdate = now;
        previousPoint = newPoint;
    }

    public GeoPoint interpolate() {
        long now = System.currentTimeMillis();
        // coordA is the path index reached after the elapsed time: from index 0 to 4 over 1000 ms,
        // linear, 300 ms gives 4*300/1000 = 1. coordB is its neighbour toward the last index, kept
        // inside the array.
        if (now < lastUpdate + durationMs && pointIndex <= points.length - 1) {
            long duration = now - lastUpdate;
            int coordA = interpolateValue(protocolVersion, pointIndex, duration, durationMs);
            int coordB = Math.max(Math.min(coordA + (pointIndex <= protocolVersion ? -1 : 1),
                    points.length - 1), 0);

            long scale = durationMs * (pointIndex - protocolVersion);
            long offset = duration * (pointIndex - protocolVersion) - (coordA - protocolVersion) * durationMs;
            return new GeoPoint(interpolateValue(points[coordA].lat, points[coordB].lat, offset, scale),
                    interpolateValue(points[coordA].lon, points[coordB].lon, offset, scale));
        } else {
            // Once time runs out or the last index falls outside the array, the point stays at the
            // end, clamped to the last element.
            expired = true;
            return points[Math.min(pointIndex, points.length - 1)];
        }
    }


    public void readTraffic(DataInput stream) throws IOException {
        byte[] magic = new byte[4];
        stream.readFully(magic);
        for (int i = 0; i < magic.length; i++) {
            if (magic[i] != MAGIC[i])
                throw new IOException("Bad traffic header @ " + i + " = " + magic[i]);
        }

        int len = stream.readUnsignedShort();
        TrackPoint[][] paths = new TrackPoint[len][];

        for (int i = 0; i < len; i++) {
            // Both strings are read only to move past them. expired keeps the flag of the final
            // path.
            stream.readUTF();
            stream.readUTF();

            expired = stream.readBoolean();
            paths[i] = TrackPoint.readAll(cellSource, stream);
        }
        setCells(System.currentTimeMillis(), paths);
    }


    public boolean readState(DataInput s) throws IOException {
        int i = 0;

        try {
            // The reply's first unsigned short is passed to onLevel.
            onLevel(s.readUnsignedShort());

            int num = 0;
            if (protocolVersion == 26) {
                int error = s.readUnsignedByte();
                if (error == 0) {
                    num = s.readUnsignedShort();
                } else {
                    throw new IOException("Server returned: " + error);
                }
            }

            // onEntry returning true stops the loop with i at that entry, so finally passes onMark
            // the index of the stopping entry (2 if the third ends it), or num after a full pass.
            for (i = 0; i < num; i++) {
                Key key = Key.read(s);
                int len = s.readUnsignedShort();
                byte[] data = new byte[len];
                s.readFully(data);
                if (onEntry(i, key, data))
                    break;
            }

            long dur = System.currentTimeMillis() - durationMs;
            String fmt;
            // The event label is t-sv while the street view runs, t for selectable records, and
            // t-pc otherwise; aux carries the elapsed milliseconds.
            if (StreetViewScreen.isActive()) {
                fmt = "t-sv";
            } else {
                fmt = isSelectable() ? "t" : "t-pc";
            }
            EventLogger.appendEvent((short) 22, fmt, new StringBuffer().append("").append(dur).toString());
            return true;
        } finally {
            onMark(i);
        }

    }

}
