/*
 * Callback that receives a finished TileOverlay lookup, as ListPanel does.
 */
package unnamed;

public interface ResultListener {
    void onResult(TileOverlay overlay);
}
