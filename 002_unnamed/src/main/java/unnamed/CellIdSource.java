package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * Position of the mobile cell the phone is in, asked from the server (request type 70; body:
 * int cellId, int lac, int mcc, int mnc, int radio; reply: boolean found, then int latE6,
 * int lonE6, int accuracy in metres). A cell already looked up is not asked for again.
 */
public final class CellIdSource extends LocationSource implements Storable {
    private CellInfo cell;
    private CellInfo asked;
    private boolean started;

    public CellIdSource(TileOverlay owner) {
        super(owner, "cell", 1);
    }

    public boolean isAvailable() {
        return CellInfo.read() != null;
    }

    public boolean isInstant() {
        return true;
    }

    public boolean isOnce() {
        return true;
    }

    public void start() {
        started = true;
        refresh();
    }

    public void stop() {
        started = false;
        active = false;
        pending = false;
    }

    public void refresh() {
        if (!started) {
            return;
        }
        CellInfo now = CellInfo.read();
        if (now == null) {
            onState(2);
            return;
        }
        if (asked != null && asked.cellId == now.cellId && asked.lac == now.lac && (active || pending)) {
            return;
        }
        cell = now;
        asked = now;
        pending = true;
        Dispatcher.getInstance().submit(this);
    }

    public void writeState(DataOutput out) throws IOException {
        out.writeInt(cell.cellId);
        out.writeInt(cell.lac);
        out.writeInt(cell.mcc != -1 ? cell.mcc : cell.homeMcc);
        out.writeInt(cell.mnc != -1 ? cell.mnc : cell.homeMnc);
        out.writeInt(cell.radio);
    }

    public boolean readState(DataInput in) throws IOException {
        if (in.readBoolean()) {
            int lat = in.readInt();
            int lon = in.readInt();
            int accuracy = in.readInt();
            if (started) {
                onFix(new GeoPoint(lat, lon), accuracy, 0);
            }
        } else {
            asked = null;
            onState(2);
        }
        return true;
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isFocusable() {
        return false;
    }

    public int getItemCount() {
        return 70;
    }
}
