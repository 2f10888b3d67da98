package unnamed;

/**
 * The area of a place, drawn filled by the overlay renderer: an outer ring of points and
 * optional holes, with edge and fill colours.
 */
public final class Polygon implements Geometry, RouteListing {
    private final GeoPoint[] ring;
    private final GeoPoint[][] holes;
    private final int edgeColor;
    private final int fillColor;
    private final int width;

    public Polygon(GeoPoint[] ring, GeoPoint[][] holes, int edgeColor, int fillColor, int width) {
        this.ring = ring;
        this.holes = holes;
        this.edgeColor = edgeColor;
        this.fillColor = fillColor;
        this.width = width;
    }

    /**
     * True when the point lies inside the ring, given as packed pixel coordinates (x in the high
     * int, y in the low) at the zoom level.
     */
    public static boolean hitsPolygon(long[] ring, GeoPoint point, ZoomLevel zoom) {
        if (ring == null || ring.length < 3) {
            return false;
        }
        int px = point.pixelX(zoom);
        int py = point.pixelY(zoom);
        boolean inside = false;
        for (int i = 0, j = ring.length - 1; i < ring.length; j = i++) {
            int xi = (int) (ring[i] >> 32);
            int yi = (int) ring[i];
            int xj = (int) (ring[j] >> 32);
            int yj = (int) ring[j];
            if ((yi > py) != (yj > py)
                    && px < xi + (long) (xj - xi) * (py - yi) / (yj - yi)) {
                inside = !inside;
            }
        }
        return inside;
    }

    public int getShapeKind() {
        return 3;
    }

    public boolean isArea() {
        return true;
    }

    public boolean hasItems() {
        return this.ring.length > 0;
    }

    public int getCount() {
        return this.ring.length;
    }

    public int getRouteCount() {
        return 1 + (this.holes == null ? 0 : this.holes.length);
    }

    public int getStepCount() {
        return 0;
    }

    public GeoPoint[][] getSegments() {
        return this.holes;
    }

    public int getSegment(int n) {
        return 0;
    }

    public GeoPoint[] getPrimarySegments() {
        return this.ring;
    }

    public GeoPoint[] getSecondarySegments() {
        return null;
    }

    public int getLineColor() {
        return this.edgeColor;
    }

    public int getLineWidth(ZoomLevel zoom) {
        return this.width;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public int getMarkerColor() {
        return 0;
    }
}
