package unnamed;

/**
 * One street-view panorama as the server describes it (MessageTypes.PANORAMA): its id and place,
 * the pixel size of the full image at the finest of its zoom levels, the heading of its centre
 * column, its neighbours, the imagery it comes from, the projection header Path.decode reads, and
 * its image tiles (64 pixels square), which come in per zoom level. The header holds the vertical
 * extent of the view (word 0), the focal length in pixels (byte 2) and the pixels per full turn
 * (word 2), all at zoom level 2, whose pixels Path.decode's lookup counts in.
 */
public final class PanoramaSession {
    public final String id;
    public final GeoPoint origin;
    /** Heading (16-bit angle) of the centre column of the image. */
    public final int centreHeading;
    /** Finest zoom level; level 0 is the coarsest. */
    public final int maxZoom;
    /** True when there is no imagery to show. */
    public final boolean blank;
    public final PanoramaTiles tiles;
    private final String key;
    private final int width;
    private final int height;
    private final PanoramaLink[] links;
    private final byte[] header;

    public PanoramaSession(MessageBuffer description) {
        this.id = description.getString(4);
        MessageBuffer point = description.getMessage(5);
        this.origin = point == null ? null : new GeoPoint(point.getInt(1), point.getInt(2));
        this.width = description.getInt(6);
        this.height = description.getInt(7);
        this.maxZoom = Math.max(0, description.getInt(8) - 1);
        this.centreHeading = description.getInt(10);
        this.links = new PanoramaLink[description.getCount(11)];
        for (int i = 0; i < this.links.length; i++) {
            MessageBuffer link = description.getMessage(11, i);
            this.links[i] = new PanoramaLink(link.getInt(12), link.getString(13));
        }
        this.blank = description.getFlag(14);
        this.key = description.getString(15);
        byte[] bytes = description.getBytes(16);
        this.header = bytes == null ? new byte[0] : bytes;
        this.tiles = new PanoramaTiles(this.id);
    }

    /** The imagery the panorama comes from. */
    public String getKey() {
        return this.key;
    }

    /** Width in pixels of the full image at the level. */
    public int imageWidth(int level) {
        return this.width >> (this.maxZoom - level);
    }

    /** Height in pixels of the full image at the level. */
    public int imageHeight(int level) {
        return this.height >> (this.maxZoom - level);
    }

    /** Rows of 64-pixel tiles at the level. */
    public int tileRows(int level) {
        return (imageHeight(level) + 63) / 64;
    }

    /** The neighbour nearest the heading, if one lies within an eighth of a turn of it. */
    public PanoramaLink linkNear(int heading) {
        PanoramaLink best = null;
        int bestDiff = 8193;
        for (int i = 0; i < this.links.length; i++) {
            int diff = (this.links[i].heading - heading) & 0xFFFF;
            diff = Math.min(diff, 65536 - diff);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = this.links[i];
            }
        }
        return best;
    }

    /** Big-endian signed 16-bit word at the offset (in words) of the projection header. */
    public int readSigned(int offset) {
        return (short) readUnsigned(offset);
    }

    /** Big-endian unsigned 16-bit word at the offset (in words) of the projection header. */
    public int readUnsigned(int offset) {
        return (readByte(offset * 2) << 8) | readByte(offset * 2 + 1);
    }

    /** Unsigned byte at the offset of the projection header; 0 past its end. */
    public int readByte(int offset) {
        return offset < this.header.length ? this.header[offset] & 0xFF : 0;
    }
}
