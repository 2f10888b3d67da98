/*
 * Traffic record of type 26 that batches records added by addItem. writeState writes their
 * cellSource keys, and onEntry stores each decoded reply into the service's records map. onEntry
 * reuses the pending record for the key unless it is missing or already has cell data. It fills
 * that record from the encoded bytes, or from an empty cell set stamped with the current time when
 * there are no bytes. It then moves the key from the pending map to the records map.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

public final class RecordSyncer extends TrafficRecord {

  private final TrafficService store;
  private final Vector pendingItems;

  public final boolean isFocusable() {
    return true;
  }

  public final boolean isSelectable() {
    return true;
  }

  public final void addItem(TrafficRecord record) {
    pendingItems.addElement(record);
  }

  public RecordSyncer(TrafficService cacheManager) {
    super(26);
    store = cacheManager;
    pendingItems = new Vector();
  }

  public final boolean onEntry(int flags, Key source, byte[] encoded)
      throws IOException {
    TrafficRecord record =
      (TrafficRecord)TrafficService.getPendingRecords(store).get(source);
    // A fresh record is made when none is pending or the pending one already holds cell data.
    if (record == null || record.hasCellData()) {
      record = new TrafficRecord(source);
    }
    if (encoded.length != 0) {
      record.readTraffic(new DataInputStream(
          new ByteArrayInputStream(encoded)));
    } else {
      // An empty payload still yields a record: no cells, timestamped now.
      record.setCells(System.currentTimeMillis(), new TrackPoint[0][]);
    }
    // Both map changes happen under this object's lock, one after the other.
    synchronized (this) {
      TrafficService.getRecords(store).put(source, record);
      TrafficService.getPendingRecords(store).remove(source);
    }
    // It always returns false, whatever the entry.
    return false;
  }

  public final void writeState(DataOutput dos) throws IOException {
    // Keys keep the order in which items were added.
    Key keys[] = new Key[pendingItems.size()];
    for (int i = 0; i < pendingItems.size(); i++) {
      keys[i] = ((TrafficRecord)pendingItems.elementAt(i)).cellSource;
    }
    writeEntries(keys, dos);
  }

  public final void onLevel(int level) {}

  public final void onMark(int level) {}

}
