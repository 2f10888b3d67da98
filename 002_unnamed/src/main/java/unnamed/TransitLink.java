package unnamed;

/**
 * The stretch of a public-transport route between two of its steps, drawn as a line over the
 * map: solid for a ride, dashed for a walk (step kind 2).
 */
public final class TransitLink implements RouteListing {
    /** Number of the first step within its ride. */
    public int stepNumber;
    private final TransitRoute leg;
    private final int kind;
    private final int from;
    private final int to;

    public TransitLink(TransitRoute leg, int kind, int from, int to) {
        this.leg = leg;
        this.kind = kind;
        this.from = from;
        this.to = to;
    }

    public boolean isArea() {
        return false;
    }

    public boolean hasItems() {
        return getPrimarySegments().length > 1;
    }

    public int getCount() {
        return (this.from * 31 + this.to) * 31 + this.stepNumber;
    }

    public int getRouteCount() {
        return 1;
    }

    public int getStepCount() {
        return this.kind == 2 ? 1 : 0;
    }

    public GeoPoint[][] getSegments() {
        return null;
    }

    public int getSegment(int n) {
        return this.kind;
    }

    /** The route's points from the first step's to the second step's. */
    public GeoPoint[] getPrimarySegments() {
        GeoPoint[] all = this.leg.getPoints();
        int start = Math.max(0, Math.min(all.length, this.leg.getSegment(this.from)));
        int end = Math.max(start, Math.min(all.length - 1, this.leg.getSegment(this.to)));
        GeoPoint[] part = new GeoPoint[all.length == 0 ? 0 : end - start + 1];
        System.arraycopy(all, start, part, 0, part.length);
        return part;
    }

    /** A marker where the stretch starts. */
    public GeoPoint[] getSecondarySegments() {
        GeoPoint p = this.leg.itemAt(this.from).getPosition();
        return p == null ? null : new GeoPoint[] {p};
    }

    public int getLineColor() {
        return this.kind == 2 ? 0xA0606060 : 0xA04060FF;
    }

    public int getLineWidth(ZoomLevel zoom) {
        return Math.max(3, Math.min(6, zoom.zoomLevel - 10));
    }

    public int getFillColor() {
        return -1;
    }

    public int getMarkerColor() {
        return getLineColor() | 0xFF000000;
    }
}
