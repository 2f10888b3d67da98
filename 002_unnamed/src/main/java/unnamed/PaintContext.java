package unnamed;

/**
 * What Path.fillSpan paints a span with: a solid ARGB colour, or a paint given in its own space
 * through transform (from pixels to paint space, 24.8 in and out) or matrix. shiftBy and
 * shiftByFixed place the paint at the span's first pixel.
 */
public final class PaintContext {
    /** ARGB colour of a solid fill. */
    public int color;
    /** The shape is filled, not only stroked. */
    public boolean filled;
    /** Pixel to paint space of a linear or radial paint. */
    public Path transform;
    /** Pixel to paint space of an image paint. */
    public Path matrix;
    /** Paint-space position of the span's first pixel, 16.16 fixed point. */
    public int originX;
    public int originY;

    public PaintContext(int color, boolean filled) {
        this.color = color;
        this.filled = filled;
    }

    /** Places the paint at (x, y) given in 24.8 fixed point. */
    public void shiftBy(int x, int y) {
        originX = x << 8;
        originY = y << 8;
    }

    /** Places the paint at (x, y) given in 16.16 fixed point. */
    public void shiftByFixed(int x, int y) {
        originX = x;
        originY = y;
    }
}
