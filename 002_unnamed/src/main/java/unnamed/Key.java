package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Names one 128-pixel map tile: layer, zoom level and tile column and row. Layer 0 is the map,
 * layer 4 the traffic drawn over it. Written as byte layer, byte zoom level, int column, int row.
 */
public final class Key {
    public final byte layer;
    public final ZoomLevel zoom;
    public final int x;
    public final int y;
    /** Identifies the tile place (zoom, column, row) whatever the layer. */
    public final int id;
    public final int hash;

    public Key(byte layer, ZoomLevel zoom, int x, int y) {
        this.layer = layer;
        this.zoom = zoom;
        this.x = x;
        this.y = y;
        this.id = (zoom.zoomLevel << 27) ^ (x << 13) ^ y;
        this.hash = this.id * 31 + layer;
    }

    /** The same tile place in another layer. */
    public Key(byte layer, Key base) {
        this(layer, base.zoom, base.x, base.y);
    }

    public static Key read(DataInput in) throws IOException {
        byte layer = in.readByte();
        ZoomLevel zoom = ZoomLevel.fromLevel(in.readByte());
        int x = in.readInt();
        return new Key(layer, zoom, x, in.readInt());
    }

    public void write(DataOutput out) throws IOException {
        out.writeByte(this.layer);
        out.writeByte(this.zoom.zoomLevel);
        out.writeInt(this.x);
        out.writeInt(this.y);
    }

    public boolean equals(Object o) {
        if (!(o instanceof Key)) {
            return false;
        }
        Key k = (Key) o;
        return k.layer == this.layer && k.zoom == this.zoom && k.x == this.x && k.y == this.y;
    }

    public int hashCode() {
        return this.hash;
    }

    public String toString() {
        return this.layer + "/" + this.zoom.zoomLevel + "/" + this.x + "/" + this.y;
    }
}
