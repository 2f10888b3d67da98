/*
 * Stores named byte blobs across MIDP record stores. Each blob is split into chunks of 3000 bytes,
 * and each chunk goes into its own record store, named by an increasing number. The entries index
 * maps each name to its store numbers, byte size and timestamp. save serializes this index into
 * two stores, FileTblR and FileTblT. load reads FileTblR and falls back to FileTblT when the first
 * is empty. entries and lastStoreNumber are static, so every instance shares them. Every step
 * opens and closes the single static recordStore field.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class RecordCache {

    /**
     * Only ever increases and is saved with the index, so chunks written after a restart still get
     * unused store names.
     */
    private static int lastStoreNumber = 0;

    private static Vector entries = new Vector();
    /**
     * Holds whichever store openStore opened last. Each method closes it again after use.
     */
    public static RecordStore recordStore;

    public RecordCache() {
        load();
    }

    private static void closeStore() {
        try {
            recordStore.closeRecordStore();
        } catch (Exception e) {
        }
    }

    /**
     * Returns false for an unknown name. Otherwise it drops the entry, deletes the entry's stores
     * that no other name lists, and rewrites the index.
     */
    public synchronized boolean remove(String name) {
        CacheEntry entry;

        if (contains(name)) {
            for (int i = 0; i < entries.size(); i++) {
                if (name.equals(((CacheEntry) entries.elementAt(i)).name)) {
                    entry = findEntry(name);
                    entries.removeElementAt(i);
                    deleteRecords(entry);
                }
            }

            save();
            return true;
        } else {
            return false;
        }
    }

    public static synchronized boolean contains(String name) {
        // A null name counts as absent.
        if (name == null) {
            return false;
        }

        if (entries.size() > 0) {
            for (int i = 0; i < entries.size(); i++) {
                if (name.equals(((CacheEntry) entries.elementAt(i)).name)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    private static synchronized CacheEntry findEntry(String name) {
        CacheEntry entry = null;

        for (int i = 0; i < entries.size(); i++) {
            if (name.equals(((CacheEntry) entries.elementAt(i)).name)) {
                entry = ((CacheEntry) entries.elementAt(i));
                break;
            }
        }

        return entry;
    }

    /**
     * Returns true when an entry with a different name lists the same store number. deleteRecords
     * relies on this to keep shared stores.
     */
    private static synchronized boolean isRecordUsedByOther(int recordID, String name) {
        CacheEntry entry;

        for (int i = 0; i < entries.size(); i++) {
            entry = (CacheEntry) entries.elementAt(i);
            if (!entry.name.equals(name)) {
                for (int j = 0; j < entry.storeNumbers.size(); j++) {
                    // The store numbers are stored as Integer objects, and toString with parseInt
                    // turns them back into int.
                    if (recordID == Integer.parseInt(entry.storeNumbers.elementAt(j).toString())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    private synchronized void load() {
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        try {
            // save empties FileTblR before it writes FileTblT. If a save stops after FileTblR is
            // emptied, FileTblR has no record while FileTblT still holds the previous index, which
            // is why the fallback exists.
            openStore("FileTblR");
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);

            if (!re.hasNextElement()) {
                openStore("FileTblT");
                re = recordStore.enumerateRecords(null, null, false);
            }

            // When both stores are empty, entries stays empty and lastStoreNumber stays 0.
            if (re.hasNextElement()) {
                bais = new ByteArrayInputStream(re.nextRecord());
                dis = new DataInputStream(bais);

                // Layout: last store number, entry count, then per entry a name, chunk count, that
                // many store numbers, byte size and timestamp. It must match save exactly.
                lastStoreNumber = dis.readInt();
                int countEntry = dis.readInt();
                for (int i = 0; i < countEntry; i++) {

                    // name
                    String name = dis.readUTF();

                    // store numbers
                    int countRecord = dis.readInt();
                    Vector storeNumbers = new Vector();
                    for (int j = 0; j < countRecord; j++) {
                        storeNumbers.addElement(new Integer(dis.readInt()));
                    }

                    // file size
                    int fileSize = dis.readInt();

                    // time stamp
                    long timeStamp = dis.readLong();

                    entries.addElement(new CacheEntry(name, countRecord, storeNumbers, fileSize, timeStamp));
                }
                bais.close();
                dis.close();
            }
            re.destroy();

            // Any exception ends loading quietly, keeping the entries read up to that point.
            closeStore();
        } catch (Exception e) {
        }
    }

    private static boolean openStore(String databaseName) {
        boolean result;

        try {
            // The second argument creates a missing store, so reading or writing a new store name
            // never fails on absence.
            recordStore = RecordStore.openRecordStore(databaseName, true);
            result = true;
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    // public methods
    public synchronized byte[] read(String name) {
        // Chunks are copied back in store order. Each store holds one record, found as the first
        // id its enumeration gives, and the offset advances by that record's size. For example,
        // 7000 bytes come back as 3000 + 3000 + 1000.
        CacheEntry record;
        int size;
        int offset;
        byte[] result = null;

        offset = 0;
        if (contains(name)) {
            record = findEntry(name);
            size = record.size;
            result = new byte[size];
            try {
                for (int i = 0; i < record.storeNumbers.size(); i++) {
                    String databaseName = record.storeNumbers.elementAt(i).toString();
                    openStore(databaseName);

                    RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
                    int id = re.nextRecordId();
                    recordStore.getRecord(id, result, offset);

                    offset += recordStore.getRecordSize(id);

                    re.destroy();
                    closeStore();
                }
            } catch (Exception e) {
                // Any failure returns null rather than a partly filled array.
                result = null;
            }
        }

        return result;
    }

    /**
     * Null when the name is not stored or cannot be read, as the callers test for.
     */
    public synchronized DataInputStream readStream(String fileName) {
        ByteArrayInputStream bais;
        DataInputStream dis;
        byte[] data = read(fileName);

        if (data == null) {
            return null;
        }
        bais = new ByteArrayInputStream(data);
        dis = new DataInputStream(bais);

        return dis;
    }

    public synchronized String readString(String fileName) {
        byte[] record;
        String result = null;

        try {
            record = read(fileName);

            // The bytes are decoded with the platform's default encoding. An unknown name makes
            // this line throw, and the method then returns null.
            result = new String(record);
        } catch (Exception e) {
        }

        return result;
    }

    private synchronized void deleteRecords(CacheEntry entry) {
        if (entry == null) {
            return;
        }

        String name = entry.name;

        try {
            for (int i = 0; i < entry.storeNumbers.size(); i++) {
                int recordID = Integer.parseInt(entry.storeNumbers.elementAt(i).toString());
                if (!isRecordUsedByOther(recordID, name)) {
                    // Chunk stores are deleted by their numeric name. A store still listed by
                    // another name is kept.
                    RecordStore.deleteRecordStore(recordID + "");
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Writes the same layout that load reads: last store number, entry count, then each entry's
     * fields in the same order.
     */
    private synchronized void save() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        byte[] data = null;
        try {
            openStore("FileTblR");
            RecordEnumeration re = recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                // All old records are removed first, so the store holds exactly one index record.
                recordStore.deleteRecord(re.nextRecordId());
            }

            dos.writeInt(lastStoreNumber);
            dos.writeInt(entries.size());
            if (entries.size() > 0) {
                for (int i = 0; i < entries.size(); i++) {
                    String name = ((CacheEntry) entries.elementAt(i)).name;
                    int countRecord = ((CacheEntry) entries.elementAt(i)).recordCount;
                    Vector storeNumbers = ((CacheEntry) entries.elementAt(i)).storeNumbers;
                    int fileSize = ((CacheEntry) entries.elementAt(i)).size;
                    long timeStamp = ((CacheEntry) entries.elementAt(i)).timestamp;

                    // name
                    dos.writeUTF(name);

                    // count record
                    dos.writeInt(countRecord);

                    // store numbers
                    for (int j = 0; j < storeNumbers.size(); j++) {
                        dos.writeInt(Integer.parseInt(storeNumbers.elementAt(j).toString()));
                    }

                    // file size
                    dos.writeInt(fileSize);

                    // time stamp
                    dos.writeLong(timeStamp);
                }
            }

            dos.flush();

            data = baos.toByteArray();
            // The same bytes go to FileTblT only after FileTblR has been rewritten, so one of the
            // two always holds a complete index.
            recordStore.addRecord(data, 0, data.length);
            re.destroy();

            closeStore();

            openStore("FileTblT");
            re = recordStore.enumerateRecords(null, null, false);
            while (re.hasNextElement()) {
                recordStore.deleteRecord(re.nextRecordId());
            }

            recordStore.addRecord(data, 0, data.length);
            re.destroy();

            closeStore();

            baos.close();
            dos.close();
        } catch (Exception e) {
        }
    }

    /***************************************************************************
     *                              write                                  *
     **************************************************************************/
    public synchronized boolean write(String name, byte[] data) {
        int size = data.length;
        // Always one more chunk than whole 3000-byte blocks. 7000 bytes give three chunks of 3000,
        // 3000 and 1000. Exactly 6000 bytes give three, the last with 0 bytes, and empty data
        // gives a single 0-byte chunk.
        int recordCount = (size / 3000) + 1;
        int offset = 0;
        Vector storeNumbers = new Vector();

        for (int i = 0; i < recordCount; i++) {
            try {
                // Incremented before each open so that every chunk gets a fresh store name.
                lastStoreNumber++;
                openStore(lastStoreNumber + "");
                if (i == recordCount - 1) {
                    recordStore.addRecord(data, offset, size - offset);
                } else {
                    recordStore.addRecord(data, offset, 3000);
                }

                offset += 3000;
                closeStore();
                storeNumbers.addElement(new Integer(lastStoreNumber));
            } catch (Exception e) {
                // A failure returns false without changing the index, so any blob already stored
                // under this name remains readable.
                return false;
            }
        }

        // current time
        long currentTime = System.currentTimeMillis();

        // if contains name, remove it
        if (contains(name)) {
            remove(name);
        }

        entries.addElement(new CacheEntry(name, recordCount, storeNumbers, data.length, currentTime));
        save();

        return true;
    }
}
