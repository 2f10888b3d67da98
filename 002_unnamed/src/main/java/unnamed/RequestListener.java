package unnamed;

/**
 * Hears of each request the network has finished, and of each failure (its type, and whether a
 * retry is offered).
 */
public interface RequestListener {
    void onRequestDone(Storable request);

    void onRequestFailed(int failureType, boolean allowRetry);
}
