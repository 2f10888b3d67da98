package unnamed;

/**
 * Receives the outcome of a download: the decoded object with its url, or the url that failed.
 */
public interface Callback
{
    public void onResult(Object result, String url);

    public void onError(String url);
}
