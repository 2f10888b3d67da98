package unnamed;

/**
 * A point on the screen, in pixels: where the map view projects a geographic point.
 */
public final class ScreenPoint {
    public int x;
    public int y;
}
