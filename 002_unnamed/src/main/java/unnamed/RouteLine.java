package unnamed;

/**
 * A whole driving or walking route drawn as a line over the map, with a marker at each step.
 * color is the line colour (ARGB); lineStyle the line style passed to Rasterizer.beginPath
 * (0 solid, 1 dashed).
 */
public final class RouteLine implements RouteListing {
    public int color = 0xA04060FF;
    public int lineStyle;
    private final Route route;

    public RouteLine(Route route) {
        this.route = route;
    }

    public boolean isArea() {
        return false;
    }

    public boolean hasItems() {
        return this.route.getPoints().length > 1;
    }

    public int getCount() {
        return this.route.getPoints().length * 31 + this.route.getOffset();
    }

    public int getRouteCount() {
        return 1;
    }

    public int getStepCount() {
        return this.lineStyle;
    }

    public GeoPoint[][] getSegments() {
        return null;
    }

    /** Marker of step n: 1 for the current step, else 0. */
    public int getSegment(int n) {
        return n == this.route.getOffset() ? 1 : 0;
    }

    public GeoPoint[] getPrimarySegments() {
        return this.route.getPoints();
    }

    public GeoPoint[] getSecondarySegments() {
        GeoPoint[] marks = new GeoPoint[this.route.size()];
        for (int i = 0; i < marks.length; i++) {
            marks[i] = this.route.itemAt(i).getPosition();
        }
        return marks;
    }

    public int getLineColor() {
        return this.color;
    }

    /** 3 pixels when zoomed out, growing to 6 on street level. */
    public int getLineWidth(ZoomLevel zoom) {
        return Math.max(3, Math.min(6, zoom.zoomLevel - 10));
    }

    public int getFillColor() {
        return -1;
    }

    public int getMarkerColor() {
        return this.color | 0xFF000000;
    }
}
