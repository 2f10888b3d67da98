/*
 * Downloads one resource over HTTP on its own thread and hands the result to a Callback. configure
 * sets the URL, the result type, the callback and the screen that error messages return to, and
 * then start runs the fetch. The body is buffered whole in memory and added to the main menu's
 * byte total. It is then delivered either as a decoded Image or as raw bytes.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Image;

public final class ImageDownloader extends Thread {
    private SoftKeyScreen screen;
    public String url;
    /**
     * Null unless configure sets it; each delivery and the size check below need it to be
     * non-null.
     */
    private Callback callback = null;
    public Image image;
    /**
     * 0 delivers a decoded Image, and 1 or 3 deliver the raw bytes; any other value downloads and
     * counts the bytes but delivers nothing.
     */
    public int resultType;

    private void showError(String errorMessage) {
        MainCanvas.instance.helpScreen.showMessage(errorMessage, screen, LanguageManager.getString("tamam"), "");
    }

    public final void run() {
        byte[] buffer;
        HttpConnection connection = null;
        DataInputStream in = null;

        try {
            connection = (HttpConnection) Connector.open(url);
            in = connection.openDataInputStream();

            ByteArrayOutputStream bout = null;
            try {
                // Inside the try, so a refused download closes its stream and connection too.
                if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                    return;
                }

                // getLength returns -1 when the server sends no content length, which selects the
                // streaming branch below.
                int length = (int) connection.getLength();
                // 20 * 1024 = 20480 bytes, so a declared body of 20481 bytes or more goes to
                // onError before anything is read.
                if (length > 20 * 1024 && callback != null) {
                    callback.onError(url);
                    return;
                }

                // Unknown length: bytes are copied one at a time until end of stream.
                if (length == -1) {
                    bout = new ByteArrayOutputStream();
                    for (;;) {
                        int ch = in.read();
                        if (ch == -1) {
                            break;
                        }

                        bout.write(ch);
                    }
                    buffer = bout.toByteArray();
                    bout.close();
                } else {
                    // Known length: readFully blocks until exactly length bytes arrive, or throws
                    // EOFException (an IOException) if the stream ends first.
                    buffer = new byte[length];
                    in.readFully(buffer);
                }

                MainCanvas.instance.mainMenuScreen.addBytes(buffer.length);

                if (resultType == 0 && callback != null) {

                    image = Image.createImage(buffer, 0, buffer.length);
                    callback.onResult(image, url);

                }

                if ((resultType == 1 || resultType == 3) && callback != null) {
                    callback.onResult(buffer, url);

                }
            } finally {
                // These closes run on every exit, including the early returns above; closing bout
                // a second time after the streaming branch has no effect on a
                // ByteArrayOutputStream.
                if (in != null) {
                    in.close();
                }

                if (connection != null) {
                    connection.close();
                }

                if (bout != null) {
                    bout.close();
                }
            }

            return;
        } catch (IOException e) {
            // Any I/O failure, including one raised by the closes, becomes a help-screen message
            // that leads back to the configured screen.
            showError(LanguageManager.getString("hata") + " : " + e);
        }
    }

    public final void configure(String url, int resultType, Callback callback,
            SoftKeyScreen screen) {
        this.url = url;
        this.resultType = resultType;
        this.callback = callback;
        this.screen = screen;
    }
}
