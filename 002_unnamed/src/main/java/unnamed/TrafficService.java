package unnamed;

import java.util.Hashtable;

/**
 * The traffic service: traffic records by tile key (traffic layer). A record not held, or asked
 * for afresh, is fetched from the server with a RecordSyncer (map-tile request type 26); until
 * the reply it waits among the pending records.
 */
public final class TrafficService {
    private final Hashtable records = new Hashtable();
    private final Hashtable pending = new Hashtable();

    /** The record of the tile, fetching it when not held or when refresh is set; null at first. */
    public TrafficRecord get(Key key, boolean refresh) {
        TrafficRecord record;
        synchronized (this) {
            record = (TrafficRecord) this.records.get(key);
            if ((record != null && !refresh) || this.pending.containsKey(key)) {
                return record != null ? record : (TrafficRecord) this.pending.get(key);
            }
            TrafficRecord request = new TrafficRecord(key);
            this.pending.put(key, request);
            RecordSyncer syncer = new RecordSyncer(this);
            syncer.addItem(request);
            Dispatcher.getInstance().submit(syncer);
        }
        return record;
    }

    /** Forgets the records, so that tiles fetch them again. */
    public synchronized void reset() {
        this.records.clear();
    }

    /** Forgets the records and the fetches under way. */
    public synchronized void clear() {
        this.records.clear();
        this.pending.clear();
    }

    static Hashtable getRecords(TrafficService cache) {
        return cache.records;
    }

    static Hashtable getPendingRecords(TrafficService cache) {
        return cache.pending;
    }
}
