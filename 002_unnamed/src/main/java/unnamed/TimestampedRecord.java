/*
 * Describes one stored record by its key, payload length and a timestamp held as int seconds
 * relative to a fixed offset. The header is read and written as that int, an unsigned short
 * length, then the key. Equality and hashing use length and key only, never the timestamp. A
 * record can be attached to a FlashRecord once.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public final class TimestampedRecord {
    private final int dataLength;
    public final Key key;
    private int timestampSeconds;
    public FlashRecord parent;
    public final void setTimestamp(long v) {
        // Milliseconds are cut to whole seconds before the offset is subtracted, so 2500 ms past
        // the offset is stored as 2 and read back as 2000.
        timestampSeconds = (int) (v / 1000L - 1112219496L);
    }
    public final long getTimestamp() {
        return (timestampSeconds + 1112219496L) * 1000L;
    }
    public final void write(DataOutput out)
            throws IOException {
        out.writeInt(timestampSeconds);
        // The length is written as a short and read back unsigned, so values from 0 to 65535
        // survive the round trip.
        out.writeShort(dataLength);
        key.write(out);
    }
    public final String toString() {
        return key.toString() + "B" + getSize();
    }
    /**
     * Records with equal lengths and both keys null are equal; otherwise keys are compared with
     * Key.equals.
     */
    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof TimestampedRecord) {
                final TimestampedRecord record =
                        (TimestampedRecord) other;
                if (dataLength == record.dataLength) {
                    if (key != null) {
                        return key.equals(record.key);
                    } else if (record.key == null) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }
    public final int hashCode() {
        return key != null ? key.hash * 29 +
                dataLength : dataLength;
    }
    public final int getSize() {
        // The reported size adds a fixed 12 to the payload length.
        return 12 + dataLength;
    }
    private TimestampedRecord(Key k, long timestamp, int dataLength) {
        key = k;
        setTimestamp(timestamp);
        this.dataLength = dataLength;
    }
    public TimestampedRecord(Tile tile) {
        this(tile.key, tile.timestamp, tile.dataLength());
    }
    public final void setParent(FlashRecord flashRecord) {
        // A second call throws, even if it passes the same FlashRecord.
        if (parent != null) {
            throw new IllegalStateException("FlashRecord already set");
        }
        parent = flashRecord;
    }
    public static TimestampedRecord read(DataInput in) throws
            IOException {
        // Applies the same offset and scaling as getTimestamp, so a written record reads back with
        // its timestamp rounded down to whole seconds.
        final long timestamp = (in.readInt() + 1112219496L) * 1000L;
        final int dataLength = in.readUnsignedShort();
        final Key k = Key.read(in);
        return new TimestampedRecord(k, timestamp, dataLength);
    }
}
