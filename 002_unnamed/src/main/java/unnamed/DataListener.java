package unnamed;

/**
 * Receives the bytes of a fetched page or bundled file; body is null when it could not be loaded.
 */
public interface DataListener {
    void onDownloaded(String source, byte[] body);
}
