package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Map tiles kept in the storage, so that they need not be fetched again: each tile's bytes in a
 * record "FC_" + key, and an index "FC_INDEX" (int count, then TimestampedRecord entries, least
 * recently used first). At most maxBytes are kept; the least recently used tiles go first. When
 * not persistent, save drops every tile instead of keeping them for the next run.
 */
public final class FlashCache {
    private static final String INDEX = "FC_INDEX";

    private final boolean persistent;
    private final int maxBytes;
    private final Vector index = new Vector();
    private int bytes;

    public FlashCache(boolean persistent, int maxBytes) {
        this.persistent = persistent;
        this.maxBytes = maxBytes;
    }

    private static Storage storage() {
        return Strings.getInstance().getStorage();
    }

    /** Reads the index written by the last save. */
    public synchronized void load() {
        byte[] data = storage().read(INDEX);
        if (data == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
            int n = in.readInt();
            for (int i = 0; i < n; i++) {
                TimestampedRecord record = TimestampedRecord.read(in);
                record.setParent(new FlashRecord("FC_" + record.key));
                this.index.addElement(record);
                this.bytes += record.getSize();
            }
        } catch (IOException e) {
            this.index.removeAllElements();
            this.bytes = 0;
        }
    }

    /** Writes the index, or when not persistent deletes the cached tiles. */
    public synchronized void save() {
        if (!this.persistent) {
            storage().deleteRecords("FC_");
            return;
        }
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(data);
            out.writeInt(this.index.size());
            for (int i = 0; i < this.index.size(); i++) {
                ((TimestampedRecord) this.index.elementAt(i)).write(out);
            }
            storage().write(INDEX, data.toByteArray());
        } catch (IOException e) {
            storage().remove(INDEX);
        }
    }

    /** The bytes of the tile, or null when it is not kept. */
    public synchronized byte[] get(Key key) {
        for (int i = 0; i < this.index.size(); i++) {
            TimestampedRecord record = (TimestampedRecord) this.index.elementAt(i);
            if (record.key.equals(key)) {
                byte[] data = storage().read(record.parent.name);
                this.index.removeElementAt(i);
                if (data != null) {
                    record.setTimestamp(System.currentTimeMillis());
                    this.index.addElement(record);
                } else {
                    this.bytes -= record.getSize();
                }
                return data;
            }
        }
        return null;
    }

    /** Keeps the loaded tile, dropping the least recently used ones beyond maxBytes. */
    public synchronized void put(Tile tile) {
        if (!tile.hasImage()) {
            return;
        }
        TimestampedRecord record = new TimestampedRecord(tile);
        record.setParent(new FlashRecord("FC_" + tile.key));
        for (int i = 0; i < this.index.size(); i++) {
            if (((TimestampedRecord) this.index.elementAt(i)).key.equals(tile.key)) {
                this.bytes -= ((TimestampedRecord) this.index.elementAt(i)).getSize();
                this.index.removeElementAt(i);
                break;
            }
        }
        storage().write(record.parent.name, tile.getData());
        this.index.addElement(record);
        this.bytes += record.getSize();
        while (this.bytes > this.maxBytes && this.index.size() > 1) {
            TimestampedRecord old = (TimestampedRecord) this.index.elementAt(0);
            this.index.removeElementAt(0);
            this.bytes -= old.getSize();
            storage().remove(old.parent.name);
        }
    }
}
