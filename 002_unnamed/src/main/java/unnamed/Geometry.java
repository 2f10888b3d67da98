package unnamed;

/**
 * A shape a place can have on the map. getShapeKind: 1 a point (GeoPoint), 2 a line (TileOverlay), 3 an area (Polygon).
 */
public interface Geometry {
    int getShapeKind();
}
