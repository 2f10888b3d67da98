package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a file bundled with the program (a resource of the JAR, path relative to its root) on the
 * Dispatcher's worker thread and hands the bytes, or null when it is missing, to the listener.
 */
public final class FileLoadTask implements Runnable {
    private final String path;
    private final DataListener listener;

    public FileLoadTask(String path, DataListener listener) {
        this.path = path;
        this.listener = listener;
    }

    public void run() {
        byte[] body = null;
        InputStream in = FileLoadTask.class.getResourceAsStream("/" + path);
        if (in != null) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    bytes.write(buf, 0, n);
                }
                body = bytes.toByteArray();
            } catch (IOException e) {
                EventLogger.logError("FILE", e);
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        listener.onDownloaded(path, body);
    }
}
