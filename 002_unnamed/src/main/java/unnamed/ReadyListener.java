package unnamed;

/**
 * Told when the address lookup of a map point (CanvasPainter request) has read its reply.
 */
public interface ReadyListener {
    void onViewReady();
}
