package unnamed;

/**
 * Takes a directions result once it has been read.
 */
public interface Sink {
    void onRoute(Route route);
}
