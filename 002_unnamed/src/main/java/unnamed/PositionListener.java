package unnamed;

/**
 * Told by the location tracker (TileOverlay) when the position or the state of its active
 * location source changes.
 */
public interface PositionListener {
    void onPointChanged(GeoPoint point, TileOverlay tracker);

    void onStateChange(int state);
}
