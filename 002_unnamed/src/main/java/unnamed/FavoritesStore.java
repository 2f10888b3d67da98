package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * The user's favourites: numbered slots, each empty or holding a saved place (TextItem) or route
 * (Route). Kept in the storage under "HOTKEYS" as short slot count, then per slot byte 0
 * (empty), 1 (place: int length and the place message) or 2 (route: Route.write).
 */
public final class FavoritesStore {
    private static final String KEY = "HOTKEYS";
    private static final int SLOTS = 20;

    private final Storage storage;
    private final Item[] slots = new Item[SLOTS];

    public FavoritesStore(Storage storage) {
        this.storage = storage;
        byte[] data = storage.read(KEY);
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                int n = Math.min(SLOTS, in.readShort());
                for (int i = 0; i < n; i++) {
                    int kind = in.readByte();
                    if (kind == 1) {
                        this.slots[i] = new TextItem(MessageBuffer.read(MessageSchemas.placeRecord, in));
                    } else if (kind == 2) {
                        this.slots[i] = Route.read(in, null);
                    }
                    if (this.slots[i] != null) {
                        this.slots[i].attach(i, this);
                    }
                }
            } catch (IOException e) {
                EventLogger.logError("FAV load", e);
            }
        }
    }

    private boolean save() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeShort(SLOTS);
            for (int i = 0; i < SLOTS; i++) {
                Item item = this.slots[i];
                if (item instanceof Route) {
                    out.writeByte(2);
                    ((Route) item).write(out);
                } else if (item instanceof TextItem) {
                    out.writeByte(1);
                    MessageBuffer place = ((TextItem) item).store;
                    out.writeInt(place.size());
                    place.writeTo(out);
                } else {
                    out.writeByte(0);
                }
            }
            this.storage.write(KEY, bytes.toByteArray());
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public int slotCount() {
        return SLOTS;
    }

    public Item getSlot(int index) {
        return index >= 0 && index < SLOTS ? this.slots[index] : null;
    }

    public int firstFreeSlot() {
        for (int i = 0; i < SLOTS; i++) {
            if (this.slots[i] == null) {
                return i;
            }
        }
        return -1;
    }

    public boolean isFull() {
        return firstFreeSlot() == -1;
    }

    /** Puts the item in the slot, replacing what was there. */
    public boolean store(Item item, int index) {
        if (index < 0 || index >= SLOTS) {
            return false;
        }
        if (this.slots[index] != null) {
            this.slots[index].detach();
        }
        this.slots[index] = item;
        if (item != null) {
            item.attach(index, this);
        }
        return save();
    }

    /** Swaps two slots. */
    public boolean move(int from, int to) {
        if (from < 0 || to < 0 || from >= SLOTS || to >= SLOTS) {
            return false;
        }
        Item moved = this.slots[from];
        this.slots[from] = this.slots[to];
        this.slots[to] = moved;
        if (this.slots[from] != null) {
            this.slots[from].attach(from, this);
        }
        if (moved != null) {
            moved.attach(to, this);
        }
        return save();
    }

    public boolean rename(String text, int index) {
        Item item = getSlot(index);
        if (item == null) {
            return false;
        }
        item.setText(text);
        return save();
    }

    public boolean remove(int index) {
        return store(null, index);
    }

    /** Logs a use of a slot: v viewed, e renamed, d deleted, c saved. */
    public void record(String action, int index) {
        EventLogger.appendEvent((short) 9, action, String.valueOf(index));
    }

    /** The slot's item is about to be replaced: it leaves the slot. */
    public void setPending(int index) {
        Item item = getSlot(index);
        if (item != null) {
            item.detach();
            this.slots[index] = null;
        }
    }

    /** Puts the item in the slot in place of the one that left it. */
    public void transfer(Item item, int index) {
        store(item, index);
    }
}
