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

    /** The bytes of a file bundled with the program (path relative to the JAR's root), or null when it is missing. */
    public static byte[] read(String path) throws IOException {
        InputStream in = FileLoadTask.class.getResourceAsStream("/" + path);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                bytes.write(buf, 0, n);
            }
            return bytes.toByteArray();
        } finally {
            in.close();
        }
    }

    public void run() {
        byte[] body = null;
        try {
            body = read(path);
        } catch (IOException e) {
            EventLogger.logError("FILE", e);
        }
        listener.onDownloaded(path, body);
    }
}
