package unnamed;

import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * Software drawing on a 128-pixel map tile: a layer of ARGB pixels, and paths drawn into it as
 * lines of a width and colour, filled areas, boxes and markers. A duplicate is an empty path over
 * the same layer (its output); moveTo and lineTo take 24.8 fixed-point pixels, composite strokes
 * such a path into the layer. buildFrame lays layers over a tile image.
 */
public final class Rasterizer {
    private static final int SIZE = 128;

    /** The layer the drawing lands in: this, or for a duplicate the layer it came from. */
    public final Rasterizer output;
    /** True once the pixel buffer exists. */
    public boolean initialized;
    private final int width;
    private final int height;
    private int[] pixels;
    private boolean drawn;
    private final boolean opaque;
    private final boolean smooth;
    private final boolean squareCaps;
    /** The path: one int[] of 24.8 fixed-point x, y pairs per connected line. */
    private final Vector lines = new Vector();
    private int[] line = new int[0];
    private int penColor;
    private int penWidth;
    private int penStyle;

    /**
     * A transparent (or, when opaque, white) layer of tile size; smooth blends the edges of lines,
     * squareCaps ends them square instead of round.
     */
    public Rasterizer(boolean opaque, boolean smooth, boolean squareCaps) {
        this(SIZE, SIZE, opaque, smooth, squareCaps, null);
    }

    public Rasterizer(int width, int height) {
        this(width, height, false, false, false, null);
    }

    private Rasterizer(int width, int height, boolean opaque, boolean smooth, boolean squareCaps,
                       Rasterizer parent) {
        this.width = width;
        this.height = height;
        this.opaque = opaque;
        this.smooth = smooth;
        this.squareCaps = squareCaps;
        this.output = parent == null ? this : parent;
        if (parent == null) {
            this.pixels = new int[width * height];
            if (opaque) {
                for (int i = 0; i < this.pixels.length; i++) {
                    this.pixels[i] = 0xFFFFFFFF;
                }
            }
            this.initialized = true;
        }
    }

    /** An empty path over this layer. */
    public Rasterizer duplicate() {
        return new Rasterizer(this.width, this.height, this.opaque, this.smooth, this.squareCaps,
                this.output);
    }

    public void moveTo(int x, int y) {
        this.line = new int[] {x, y};
        this.lines.addElement(this.line);
    }

    public void lineTo(int x, int y) {
        if (this.line.length == 0) {
            moveTo(x, y);
            return;
        }
        int[] longer = new int[this.line.length + 2];
        System.arraycopy(this.line, 0, longer, 0, this.line.length);
        longer[this.line.length] = x;
        longer[this.line.length + 1] = y;
        this.lines.setElementAt(longer, this.lines.size() - 1);
        this.line = longer;
    }

    /** Strokes the path of the given duplicate into this layer; width in 1/256 pixel. */
    public void composite(Rasterizer path, int color, int width) {
        for (int i = 0; i < path.lines.size(); i++) {
            strokeLine((int[]) path.lines.elementAt(i), color, width, 0);
        }
    }

    // ---- polylines in whole pixels ----

    /** Starts a line of a colour and width; style 1 draws it dashed. */
    public void beginPath(int color, int width, int style) {
        this.lines.removeAllElements();
        this.line = new int[0];
        this.penColor = color;
        this.penWidth = width << 8;
        this.penStyle = style;
    }

    /** Adds the piece from previous to point; connect starts a new piece first. */
    public void addSegment(int[] point, int[] previous, boolean connect) {
        if (connect || this.line.length == 0) {
            moveTo(previous[0] << 8, previous[1] << 8);
        }
        lineTo(point[0] << 8, point[1] << 8);
    }

    public void endPath() {
        for (int i = 0; i < this.lines.size(); i++) {
            strokeLine((int[]) this.lines.elementAt(i), this.penColor, this.penWidth, this.penStyle);
        }
        this.lines.removeAllElements();
        this.line = new int[0];
    }

    /**
     * Fills the area inside the rings (packed x in the high, y in the low int; even-odd rule)
     * with fill, unless it is -1, then draws the edges.
     */
    public void fillPath(long[][] rings, int color, int width, int fill) {
        if (fill != -1) {
            for (int y = 0; y < this.height; y++) {
                Vector xs = new Vector();
                for (int r = 0; r < rings.length; r++) {
                    long[] ring = rings[r];
                    for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
                        int yi = (int) ring[i];
                        int yj = (int) ring[j];
                        if ((yi > y) != (yj > y)) {
                            int xi = (int) (ring[i] >> 32);
                            int xj = (int) (ring[j] >> 32);
                            xs.addElement(new Integer(xi + (int) ((long) (xj - xi) * (y - yi) / (yj - yi))));
                        }
                    }
                }
                int[] cross = new int[xs.size()];
                for (int i = 0; i < cross.length; i++) {
                    int v = ((Integer) xs.elementAt(i)).intValue();
                    int k = i;
                    while (k > 0 && cross[k - 1] > v) {
                        cross[k] = cross[k - 1];
                        k--;
                    }
                    cross[k] = v;
                }
                for (int i = 0; i + 1 < cross.length; i += 2) {
                    for (int x = Math.max(0, cross[i]); x < Math.min(this.width, cross[i + 1]); x++) {
                        blend(x, y, fill, 256);
                    }
                }
            }
        }
        for (int r = 0; r < rings.length; r++) {
            long[] ring = rings[r];
            int[] closed = new int[(ring.length + 1) * 2];
            for (int i = 0; i <= ring.length; i++) {
                long p = ring[i % ring.length];
                closed[2 * i] = ((int) (p >> 32)) << 8;
                closed[2 * i + 1] = ((int) p) << 8;
            }
            strokeLine(closed, color, width << 8, 0);
        }
    }

    /** A box of w by h pixels centred on x, y: fill (unless -1), then an edge of the width. */
    public void drawBox(int x, int y, int w, int h, int width, int color, int fill) {
        int left = x - w / 2;
        int top = y - h / 2;
        for (int py = Math.max(0, top); py < Math.min(this.height, top + h); py++) {
            for (int px = Math.max(0, left); px < Math.min(this.width, left + w); px++) {
                boolean edge = px < left + width || px >= left + w - width
                        || py < top + width || py >= top + h - width;
                if (edge && color != -1) {
                    blend(px, py, color, 256);
                } else if (!edge && fill != -1) {
                    blend(px, py, fill, 256);
                }
            }
        }
    }

    /** A round marker at x, y: 3 pixels across, 5 for kind 1, in the colour with a white rim. */
    public void drawIcon(int x, int y, int kind, int color) {
        int r = kind == 1 ? 3 : 2;
        for (int dy = -r - 1; dy <= r + 1; dy++) {
            for (int dx = -r - 1; dx <= r + 1; dx++) {
                int d = dx * dx + dy * dy;
                if (d <= r * r) {
                    blend(x + dx, y + dy, color, 256);
                } else if (d <= (r + 1) * (r + 1)) {
                    blend(x + dx, y + dy, 0xFFFFFFFF, 256);
                }
            }
        }
    }

    // ---- layers ----

    /** True when a layer of the list has anything drawn. */
    public static boolean hasContent(RenderList list) {
        for (int i = 0; i < list.size(); i++) {
            if (list.layerAt(i).output.drawn) {
                return true;
            }
        }
        return false;
    }

    /** The overlay's lines and areas on the tile, or null when none reach it. */
    public static Rasterizer renderOverlay(TileOverlay overlay, Key key) {
        Rasterizer layer = new Rasterizer(SIZE, SIZE);
        overlay.drawOverlays(layer, key.x * SIZE, key.y * SIZE, SIZE, SIZE, key.zoom);
        return layer.drawn ? layer : null;
    }

    /** The tile image (white without one) with the layers laid over it in order. */
    public Bitmap buildFrame(Bitmap base, RenderList list) {
        int[] frame = this.pixels;
        if (base != null) {
            base.getPixels(frame, 0, this.width, 0, 0, Math.min(this.width, base.getWidth()),
                    Math.min(this.height, base.getHeight()));
        } else {
            for (int i = 0; i < frame.length; i++) {
                frame[i] = 0xFFFFFFFF;
            }
        }
        for (int i = 0; i < list.size(); i++) {
            int[] layer = list.layerAt(i).output.pixels;
            int alpha = list.alphaAt(i);
            for (int p = 0; p < frame.length && p < layer.length; p++) {
                if ((layer[p] >>> 24) != 0) {
                    frame[p] = over(frame[p], layer[p], alpha < 0 ? 256 : alpha);
                }
            }
        }
        return new Bitmap(Image.createRGBImage(frame, this.width, this.height, false));
    }

    // ---- pixels ----

    /** Strokes the connected 24.8 points with round (or square) ends; style 1 leaves gaps. */
    private void strokeLine(int[] pts, int color, int width, int style) {
        Rasterizer target = this.output;
        int half = Math.max(128, width / 2);
        int dash = 0;
        for (int i = 0; i + 3 < pts.length; i += 2) {
            int x0 = pts[i], y0 = pts[i + 1], x1 = pts[i + 2], y1 = pts[i + 3];
            long dx = x1 - x0;
            long dy = y1 - y0;
            long len2 = dx * dx + dy * dy;
            int minX = Math.max(0, (Math.min(x0, x1) - half) >> 8);
            int maxX = Math.min(target.width - 1, (Math.max(x0, x1) + half) >> 8);
            int minY = Math.max(0, (Math.min(y0, y1) - half) >> 8);
            int maxY = Math.min(target.height - 1, (Math.max(y0, y1) + half) >> 8);
            for (int py = minY; py <= maxY; py++) {
                for (int px = minX; px <= maxX; px++) {
                    long cx = (px << 8) + 128 - x0;
                    long cy = (py << 8) + 128 - y0;
                    long t = len2 == 0 ? 0 : (cx * dx + cy * dy);
                    if (this.squareCaps && (t < 0 || t > len2)) {
                        continue;
                    }
                    long ex;
                    long ey;
                    if (t <= 0) {
                        ex = cx;
                        ey = cy;
                    } else if (t >= len2) {
                        ex = cx - dx;
                        ey = cy - dy;
                    } else {
                        ex = cx - dx * t / len2;
                        ey = cy - dy * t / len2;
                    }
                    if (style == 1 && len2 != 0 && (((dash + (int) (t * 16 / len2)) / 4) & 1) == 1) {
                        continue;
                    }
                    long d2 = ex * ex + ey * ey;
                    long h2 = (long) half * half;
                    if (d2 <= h2) {
                        int cover = 256;
                        if (this.smooth) {
                            long inner = (long) (half - 256) * (half - 256);
                            if (half > 256 && d2 > inner) {
                                cover = (int) (256 * (h2 - d2) / (h2 - inner));
                            }
                        }
                        target.blend(px, py, color, cover);
                    }
                }
            }
            dash += 16;
        }
    }

    private void blend(int x, int y, int color, int cover) {
        if (x < 0 || y < 0 || x >= this.width || y >= this.height) {
            return;
        }
        int i = y * this.width + x;
        this.pixels[i] = over(this.pixels[i], color, cover);
        this.drawn = true;
    }

    /** src over dst, src's alpha scaled by cover (0..256). */
    private static int over(int dst, int src, int cover) {
        int sa = ((src >>> 24) * cover) >> 8;
        if (sa >= 255) {
            return src | 0xFF000000;
        }
        int da = dst >>> 24;
        int dw = (da * (255 - sa)) / 255;
        int oa = sa + dw;
        if (oa == 0) {
            return 0;
        }
        int r = (((src >> 16) & 0xFF) * sa + ((dst >> 16) & 0xFF) * dw) / oa;
        int g = (((src >> 8) & 0xFF) * sa + ((dst >> 8) & 0xFF) * dw) / oa;
        int b = ((src & 0xFF) * sa + (dst & 0xFF) * dw) / oa;
        return (oa << 24) | (r << 16) | (g << 8) | b;
    }
}
