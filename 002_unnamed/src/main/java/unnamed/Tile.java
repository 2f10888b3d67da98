package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One map tile: its key, the image bytes the server sent and the bitmap drawn from them. The
 * overlay renderer (TileOverlay.renderTile) may replace the bitmap with one carrying traffic or
 * routes, remembering the state it was drawn for in stateHash.
 */
public final class Tile {
    public final Key key;
    /** When the data arrived, in ms; 0 before. */
    public long timestamp;
    /** Requests left before the tile is given up; each reply with the tile lowers it by one. */
    public int remaining;
    /** State of the overlay drawn into the bitmap, 0 for the plain map image. */
    public int stateHash;
    /** Set when the server had no image for the tile, so nothing can be drawn on it. */
    public boolean noImage;
    private byte[] data;
    private Bitmap bitmap;

    public Tile(Key key, int remaining) {
        this.key = key;
        this.remaining = remaining;
    }

    public int dataLength() {
        return this.data == null ? 0 : this.data.length;
    }

    public byte[] getData() {
        return this.data;
    }

    /** Takes the image bytes of a reply; an empty body means there is no image. */
    public synchronized void load(byte[] bytes) {
        this.data = bytes;
        this.timestamp = System.currentTimeMillis();
        this.noImage = bytes.length == 0;
        this.bitmap = null;
        this.stateHash = 0;
    }

    /** True once there is an image to draw on. */
    public boolean hasImage() {
        return this.data != null && this.data.length > 0;
    }

    /** Drops the drawn bitmap, so the next getBitmap decodes the plain image again. */
    public synchronized void reset() {
        this.bitmap = null;
        this.stateHash = 0;
    }

    /** The bitmap, decoded from the data when needed; null without data. */
    public synchronized Bitmap getBitmap() {
        if (this.bitmap == null && hasImage()) {
            try {
                this.bitmap = new Bitmap(Image.createImage(this.data, 0, this.data.length));
            } catch (IllegalArgumentException e) {
                this.noImage = true;
            }
        }
        return this.bitmap;
    }

    public synchronized void setBitmap(Bitmap image, int hash) {
        this.bitmap = image;
        this.stateHash = hash;
    }
}
