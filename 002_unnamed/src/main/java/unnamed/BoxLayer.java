package unnamed;

/**
 * A rectangle the overlay renderer draws around a point, sized in metres (such as the area a
 * location fix is good to): edge colour, fill colour (-1 for none) and edge width.
 */
public final class BoxLayer implements SizedSource {
    private final GeoPoint point;
    private final int widthMeters;
    private final int heightMeters;
    private final int edgeColor;
    private final int fillColor;
    private final int edgeWidth;

    public BoxLayer(GeoPoint point, int widthMeters, int heightMeters, int edgeColor,
                    int fillColor, int edgeWidth) {
        this.point = point;
        this.widthMeters = widthMeters;
        this.heightMeters = heightMeters;
        this.edgeColor = edgeColor;
        this.fillColor = fillColor;
        this.edgeWidth = edgeWidth;
    }

    public GeoPoint getPoint() {
        return this.point;
    }

    public int getWidthMeters() {
        return this.widthMeters;
    }

    public int getHeightMeters() {
        return this.heightMeters;
    }

    public int getLineColor() {
        return this.edgeColor;
    }

    public int getFillColor() {
        return this.fillColor;
    }

    public int getLineWidth(ZoomLevel zoom) {
        return this.edgeWidth;
    }

    public boolean isArea() {
        return true;
    }

    public boolean hasItems() {
        return this.point != null;
    }

    public int getCount() {
        return this.point == null ? 0 : this.point.hashCode() ^ this.widthMeters;
    }
}
