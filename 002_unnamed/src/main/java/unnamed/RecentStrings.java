/*
 * Keeps a bounded list of recently used strings per name and persists it under a storage key made
 * from that name, as an unsigned-short count followed by UTF strings. Instances are cached per
 * name in a static table and registered with Registry when built. The list loads lazily on first
 * access, and each change to it rewrites the whole record at once. Entries are stored oldest
 * first, and getItems returns them newest first. collapseHistory empties the in-memory list so the
 * next access reloads it from storage.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class RecentStrings implements HistoryCollapsible {
    /**
     * Maps each name passed to getInstance to its single instance; entries are never removed.
     */
    private static final Hashtable instances = new Hashtable();
    private final String key;
    private final int maxSize;
    private final Vector items = new Vector();
    /**
     * False until the first load, and reset by collapseHistory; load reads storage only while this
     * is false.
     */
    private boolean loaded;

    public final int getSize() {
        load();
        return this.items.size();
    }

    public final void collapseHistory() {
        this.loaded = false;
        this.items.removeAllElements();
    }

    private void load() {
        if (!this.loaded) {
            this.loaded = true;
            try {
                DataInput input = Registry.openInput(Strings.getInstance().getStorage(), this.key);
                if (input != null) {
                    int count = input.readUnsignedShort();
                    // With count 25 and maxSize 20, indices 5 to 24 pass the range test. A
                    // repeated string keeps its first, older position because later copies fail
                    // the contains check.
                    for (int i = 0; i < count; i++) {
                        String entry = input.readUTF();
                        // Only the newest maxSize entries are kept
                        if (i >= count - this.maxSize && !this.items.contains(entry)) {
                            this.items.addElement(entry);
                        }
                    }
                }
            } catch (IOException ex) {
                EventLogger.logError("MEMORY", ex);
                // A failed read leaves loaded true so it is not retried, writes null over the
                // stored record and discards any entries already read.
                this.loaded = true;
                Strings.getInstance().getStorage().write(this.key, null);
                this.items.removeAllElements();
            }
        }
    }

    private void save() {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            // The count and the entries are both read inside one lock on the Vector.
            synchronized (this.items) {
                int size = this.items.size();
                // writeShort keeps the low 16 bits, matching the readUnsignedShort in load.
                dos.writeShort(size);
                for (int i = 0; i < size; i++) {
                    dos.writeUTF((String) this.items.elementAt(i));
                }
            }
            byte[] result = baos.toByteArray();
            Strings.getInstance().getStorage().write(this.key, result);
        } catch (IOException ex) {
            EventLogger.logError("MEMORY", ex);
        }
    }

    public final String[] getItems() {
        load();
        // Reverses the order so the newest entry comes first, e.g. stored [a, b, c] gives [c, b,
        // a].
        int size = getSize();
        String[] result = new String[size];
        for (int i = 0; i < size; i++) {
            result[i] = (String) this.items.elementAt((size - i) - 1);
        }
        return result;
    }

    public final boolean add(String str) {
        if (str != null) {
            load();
            // Entries are trimmed and lower-cased, so "Foo " and "foo" are the same entry; blank
            // input is rejected with false.
            String trimmed = str.trim().toLowerCase();
            if (trimmed.length() == 0) {
                return false;
            }
            int size = this.items.size();
            // Re-adding the current newest entry returns true without rewriting storage. Otherwise
            // any older copy is removed first, so with 20 entries that include the string nothing
            // is evicted; without it, index 0, the oldest, is dropped before the append.
            if (size <= 0 || !this.items.lastElement().equals(trimmed)) {
                this.items.removeElement(trimmed);
                if (this.items.size() >= this.maxSize) {
                    this.items.removeElementAt(0);
                }
                this.items.addElement(trimmed);
                save();
                return true;
            }
            return true;
        }
        return false;
    }

    public final void remove(String str) {
        if (str != null) {
            load();
            String trimmed = str.trim().toLowerCase();
            // Uses the same normalization as add, and saves only when something was actually
            // removed.
            if (this.items.removeElement(trimmed)) {
                save();
            }
        }
    }

    private RecentStrings(String name, int maximumSize) {
        if (maximumSize < 1) {
            throw new IllegalArgumentException(new StringBuffer().append("maximumSize < 1: ").append(maximumSize).toString());
        }
        // The storage key is the name with a fixed prefix, so different names never share a
        // record.
        this.key = new StringBuffer().append("MRUMemory_").append(name).toString();
        this.maxSize = maximumSize;
        Registry.register(this);
        instances.put(name, this);
    }

    public static RecentStrings getInstance(String name) {
        RecentStrings memory = (RecentStrings) instances.get(name);
        if (memory == null) {
            // Every instance built here has capacity 20, and the constructor itself adds it to the
            // cache.
            memory = new RecentStrings(name, 20);
        }
        return memory;
    }
}
