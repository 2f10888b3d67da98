package unnamed;

/**
 * Thrown inside the street-view worker to end it quietly (no session, or the request was
 * cancelled).
 */
public final class RenderAbort extends RuntimeException {
    public RenderAbort(String reason) {
        super(reason);
    }
}
