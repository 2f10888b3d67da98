package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A request whose body is a ready byte array: the event-log upload (type 10) and the crash report
 * (type 8). sent turns true when the body is handed to the network, completed when the server's
 * reply is in; each change wakes the threads waiting on the listener object.
 */
public final class EventUpload implements Storable {
    private final int type;
    private final byte[] data;
    private final boolean immediate;
    private final boolean foreground;
    private final Object listener;

    public volatile boolean sent;
    public volatile boolean completed;

    public EventUpload(int type, byte[] data, boolean immediate, boolean foreground, Object listener) {
        this.type = type;
        this.data = data;
        this.immediate = immediate;
        this.foreground = foreground;
        this.listener = listener;
    }

    private void wake() {
        if (listener != null) {
            synchronized (listener) {
                listener.notifyAll();
            }
        }
    }

    public void writeState(DataOutput out) throws IOException {
        out.write(data);
        sent = true;
        wake();
    }

    /** The reply carries nothing. */
    public boolean readState(DataInput in) throws IOException {
        completed = true;
        wake();
        return true;
    }

    public boolean isSelectable() {
        return immediate;
    }

    public boolean isFocusable() {
        return foreground;
    }

    public int getItemCount() {
        return type;
    }
}
