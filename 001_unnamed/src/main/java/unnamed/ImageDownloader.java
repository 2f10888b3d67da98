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
    private Callback callback = null;
    public Image image;
    public int imageType;

    private void showError(String errorMessage) {
        MainCanvas.instance2.alertManager.showMessage(errorMessage, screen, LanguageManager.getString("tamam"), "");
    }

    public final void run() {
        byte[] buffer;
        HttpConnection c = null;
        DataInputStream in = null;

        try {
            c = (HttpConnection) Connector.open(url);
            in = c.openDataInputStream();

            ByteArrayOutputStream bout = null;
            try {
                // Inside the try, so a refused download closes its stream and connection too.
                if (c.getResponseCode() != HttpConnection.HTTP_OK) {
                    return;
                }

                int rl = (int) c.getLength();
                if (rl > 20 * 1024 && callback != null) {
                    callback.onError(url);
                    return;
                }

                if (rl == -1) {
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
                    buffer = new byte[rl];
                    in.readFully(buffer);
                }

                MainCanvas.instance2.mainMenu.addBytes(buffer.length);

                if (imageType == 0 && callback != null) {

                    image = Image.createImage(buffer, 0, buffer.length);
                    callback.onResult(image, url);

                }

                if ((imageType == 1 || imageType == 3) && callback != null) {
                    callback.onResult(buffer, url);

                }
            } finally {
                if (in != null) {
                    in.close();
                }

                if (c != null) {
                    c.close();
                }

                if (bout != null) {
                    bout.close();
                }
            }

            return;
        } catch (IOException e) {
            showError(LanguageManager.getString("hata") + " : " + e);
        }
    }

    public final void configure(String url, int imageType, Callback callback,
            SoftKeyScreen r) {
        this.url = url;
        this.imageType = imageType;
        this.callback = callback;
        this.screen = r;
    }
}
