package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Request for a web page or a resource of one, sent through the Dispatcher as request type 60.
 * Body: UTF url (a gmm: url is asked for as http:, and the '#' part is left out). Reply: int
 * length, then that many bytes; length -1 means the server could not get it. Kind 1 is a page
 * (bytes), 2 an image (Bitmap), 3 a style sheet (String). deliver(), called on the UI thread once
 * the reply is in, hands the result to the listener (url as given, bytes or null) or to the page.
 */
public final class FetchRequest implements Storable {
    private final HtmlPage page;
    private final String url;
    private final int kind;
    private final DataListener listener;
    private byte[] body;

    public FetchRequest(HtmlPage page, String url, int kind) {
        this(page, url, kind, null);
    }

    public FetchRequest(HtmlPage page, String url, int kind, DataListener listener) {
        this.page = page;
        this.url = url;
        this.kind = kind;
        this.listener = listener;
    }

    private String location() {
        String u = url;
        int hash = u.indexOf('#');
        if (hash >= 0) {
            u = u.substring(0, hash);
        }
        if (u.startsWith("gmm:")) {
            u = "http:" + u.substring(4);
        }
        return u;
    }

    public void writeState(DataOutput out) throws IOException {
        out.writeUTF(location());
    }

    public boolean readState(DataInput in) throws IOException {
        int length = in.readInt();
        if (length >= 0) {
            body = new byte[length];
            in.readFully(body);
        }
        return true;
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isFocusable() {
        return true;
    }

    public int getItemCount() {
        return 60;
    }

    public void deliver() {
        if (listener != null) {
            listener.onDownloaded(url, body);
            return;
        }
        if (page == null || body == null) {
            return;
        }
        try {
            switch (kind) {
                case 1: {
                    page.deliverResource(page.url, body);
                    page.parse(new ByteArrayInputStream(body), "UTF-8");
                    int hash = url.indexOf('#');
                    if (hash >= 0) {
                        page.focusNamed(url.substring(hash + 1));
                    }
                    break;
                }
                case 2:
                    page.deliverResource(url, Strings.getInstance().getImages().decode(body, 0, body.length));
                    break;
                case 3:
                    page.deliverResource(url, new String(body, "UTF-8"));
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            EventLogger.logError("FETCH", e);
        } catch (IllegalArgumentException e) {
            // Image bytes the platform cannot decode.
            EventLogger.logError("FETCH", e);
        }
    }
}
