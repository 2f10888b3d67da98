package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * Registry of the screens whose history can be collapsed when memory runs short, and small
 * readers: stored records as data streams and numeric system properties.
 */
public final class Registry {
    private static final Vector collapsibles = new Vector();

    public static void register(HistoryCollapsible c) {
        synchronized (collapsibles) {
            if (!collapsibles.contains(c)) {
                collapsibles.addElement(c);
            }
        }
    }

    public static void unregister(HistoryCollapsible c) {
        synchronized (collapsibles) {
            collapsibles.removeElement(c);
        }
    }

    /** Collapses the history of every registered screen. */
    public static void collapseAll() {
        HistoryCollapsible[] all;
        synchronized (collapsibles) {
            all = new HistoryCollapsible[collapsibles.size()];
            collapsibles.copyInto(all);
        }
        for (int i = 0; i < all.length; i++) {
            all[i].collapseHistory();
        }
    }

    /** A data stream over the bytes kept under key, or null when there are none. */
    public static DataInput openInput(Storage storage, String key) {
        byte[] data = storage.read(key);
        if (data == null) {
            return null;
        }
        return new DataInputStream(new ByteArrayInputStream(data));
    }

    /** System property as a number in the given radix; -1 when absent or not a number. */
    public static int getInt(String property, int radix) {
        String value = System.getProperty(property);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim(), radix);
            } catch (NumberFormatException e) {
            }
        }
        return -1;
    }
}
