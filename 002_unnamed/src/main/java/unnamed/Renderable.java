package unnamed;

/**
 * Draws extra content (traffic, routes) into a map tile before it is shown. Returns true when
 * the tile's bitmap changed.
 */
public interface Renderable {
    boolean renderTile(Tile tile, boolean forceRefresh);
}
