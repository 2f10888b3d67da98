package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Key to bytes store over one MIDP record store. Record 1 holds the index (unsigned short count,
 * then per key its UTF name and int record id); every other record holds the bytes of one key.
 * The index is written by flush() and close(), and at once when a key is added or removed.
 */
public final class Storage {
    private final String name;
    private RecordStore store;
    private Hashtable index;
    private boolean dirty;

    public Storage(String name) {
        this.name = name;
    }

    private void open() throws RecordStoreException {
        if (store != null) {
            return;
        }
        store = RecordStore.openRecordStore(name, true);
        index = new Hashtable();
        if (store.getNumRecords() == 0) {
            store.addRecord(new byte[] {0, 0}, 0, 2);
            return;
        }
        try {
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            int n = in.readUnsignedShort();
            for (int i = 0; i < n; i++) {
                String key = in.readUTF();
                index.put(key, new Integer(in.readInt()));
            }
        } catch (IOException e) {
            EventLogger.logError("STORE", e);
            index.clear();
        }
    }

    /** Bytes kept under key, or null. */
    public synchronized byte[] read(String key) {
        try {
            open();
            Integer id = (Integer) index.get(key);
            if (id == null) {
                return null;
            }
            return store.getRecord(id.intValue());
        } catch (RecordStoreException e) {
            EventLogger.logError("STORE", e);
            return null;
        }
    }

    /** Keeps data under key; null data removes the key. */
    public synchronized void write(String key, byte[] data) {
        if (data == null) {
            remove(key);
            return;
        }
        try {
            open();
            Integer id = (Integer) index.get(key);
            if (id != null) {
                store.setRecord(id.intValue(), data, 0, data.length);
            } else {
                int newId = store.addRecord(data, 0, data.length);
                index.put(key, new Integer(newId));
                dirty = true;
                flush();
            }
        } catch (RecordStoreException e) {
            EventLogger.logError("STORE", e);
        }
    }

    public synchronized void remove(String key) {
        try {
            open();
            Integer id = (Integer) index.remove(key);
            if (id != null) {
                store.deleteRecord(id.intValue());
                dirty = true;
                flush();
            }
        } catch (RecordStoreException e) {
            EventLogger.logError("STORE", e);
        }
    }

    /** Removes every key that starts with prefix ("" removes all). */
    public synchronized void deleteRecords(String prefix) {
        try {
            open();
        } catch (RecordStoreException e) {
            EventLogger.logError("STORE", e);
            return;
        }
        Vector keys = new Vector();
        Enumeration e = index.keys();
        while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            if (key.startsWith(prefix)) {
                keys.addElement(key);
            }
        }
        for (int i = 0; i < keys.size(); i++) {
            remove((String) keys.elementAt(i));
        }
    }

    /** Writes the index if a key was added or removed since the last write. */
    public synchronized void flush() {
        if (!dirty || store == null) {
            return;
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(index.size());
            Enumeration e = index.keys();
            while (e.hasMoreElements()) {
                String key = (String) e.nextElement();
                out.writeUTF(key);
                out.writeInt(((Integer) index.get(key)).intValue());
            }
            byte[] data = bytes.toByteArray();
            store.setRecord(1, data, 0, data.length);
            dirty = false;
        } catch (IOException e) {
            EventLogger.logError("STORE", e);
        } catch (RecordStoreException e) {
            EventLogger.logError("STORE", e);
        }
    }

    /**
     * Drops the whole record store, so record ids start again from 1 with an empty index. Used
     * after every key was deleted.
     */
    public synchronized void resetIndex() {
        try {
            if (store != null) {
                store.closeRecordStore();
                store = null;
            }
            RecordStore.deleteRecordStore(name);
        } catch (RecordStoreException e) {
            EventLogger.logError("STORE", e);
        }
        index = null;
        dirty = false;
    }

    /** Writes the index and closes the record store; the next use opens it again. */
    public synchronized void close() {
        flush();
        if (store != null) {
            try {
                store.closeRecordStore();
            } catch (RecordStoreException e) {
                EventLogger.logError("STORE", e);
            }
            store = null;
            index = null;
        }
    }
}
