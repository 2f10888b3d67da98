package unnamed;

// Handles a response for a page.
public interface MessageCallback {
    /**
     * Receives the result code and raw body bytes of a response to url.
     */
    public void onMessage(HtmlPage page, int action, String url, int resultCode,
        byte[] bytes);
}
