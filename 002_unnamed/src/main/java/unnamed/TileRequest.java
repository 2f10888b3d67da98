/*
 * Collects tiles for a MapView in a queue ordered by a size unit, then writes their keys and fills
 * the tiles as entries arrive. addTile inserts in ascending unit order until writeState sets
 * closed. After that, onEntry loads entries by queue position, onMark drops leading tiles, and
 * readState returns true once the queue is empty. addTile and the closing step in writeState both
 * hold this object's lock.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

public final class TileRequest extends TrafficRecord {

  private final MapView map;

  private Vector tiles;

  private Vector tileSizes;

  private boolean closed;

  public boolean active;

  public TileRequest(final MapView map) {
    super(MapView.getTypes(map));
    this.map = map;
    tiles = new Vector();
    tileSizes = new Vector();
    active = true;
    closed = false;
  }

  public static int sumRange(final int[] a, final int ofs, final int len) {
    int n = 0;
    final int limit = ofs + len;
    for (int i = ofs; i < limit; i++) {
      n += a[i];
    }
    return n;
  }

  public static void fillRange(final int[] a, final int v, final int ofs, final int len) {
    final int limit = ofs + len;
    for (int i = ofs; i < limit; i++) {
      a[i] = v;
    }
  }

  /**
   * Returns true only when a tile sits at offset but its key differs from k. On a match, the tile
   * loads the entry, its remaining count drops by one, and the map's worker is woken.
   */
  public final boolean onEntry(final int offset, final Key k, final byte[] entry) {
    // find a slot to write this tile
    final Tile tile = (Tile) tiles.elementAt(offset);
    if (tile != null) {
      if (!tile.key.equals(k)) {
        return true;
      } else {
        tile.load(entry);
        tile.remaining--;
        // wake the worker, if any
        if (MapView.getWorker(map) != null) {
          MapView.getWorker(map).wake();
        }
      }
    }
    return false;
  }

  /**
   * Drops the first offset tiles, keeps the rest in order, then clears the map's queue.
   */
  public final void onMark(final int offset) {
    int i = offset;
    final Vector newQueue = new Vector();
    final Vector oldQueue = tiles;
    synchronized (newQueue) {
      while (i < oldQueue.size()) {
        // Index i - offset keeps the order; for example, offset 2 over five tiles moves the old
        // third to fifth tiles to positions 0 to 2.
        newQueue.insertElementAt(oldQueue.elementAt(i), i - offset);
        i++;
      }
    }
    // After this swap, onEntry offsets count from the first kept tile.
    tiles = newQueue;
    MapView.getQueue(map).removeAllElements();
  }

  public final boolean readState(final DataInput in) throws IOException {
    super.readState(in);
    if (tiles.size() == 0) {
      return true;
    }
    return false;
  }

  public final boolean isFocusable() {
    return true;
  }

  public final boolean isSelectable() {
    return active;
  }

  public static int indexOfObject(final Object[] a, final Object x) {
    for (int i = 0; i < a.length; i++) {
      final Object o = a[i];
      boolean match;
      if (x == null) {
        if (o == null) {
          match = true;
        } else {
          match = false;
        }
      } else {
        match = x.equals(o);
      }
      if (match) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Ignores a tile that is already queued, as judged by equals. Otherwise it inserts after the
   * last unit not above the new one, or at the front; units [1, 3, 3] plus a new 3 put it at index
   * 3. tiles and tileSizes stay index-aligned.
   */
  public final synchronized void addTile(final Tile tile, final int unit) {
    if (!closed) {
      if (tiles.indexOf(tile) == -1) {
        int i;
        for (i = tiles.size(); i > 0; i--) {
          if (unit >= ((Integer) tileSizes.elementAt(i - 1)).intValue()) {
            tiles.insertElementAt(tile, i);
            tileSizes.insertElementAt(new Integer(unit), i);
            break;
          }
        }
        if (i == 0) {
          tiles.insertElementAt(tile, 0);
          tileSizes.insertElementAt(new Integer(unit), 0);
        }
      }
    } else {
      throw new RuntimeException("Adding tiles to closed request!");
    }
  }

  public final void onLevel(final int level) {
    map.scheduleLevel(level);
  }

  public final void writeState(final DataOutput out) throws IOException {
    // being the de-facto writer disables addTile
    synchronized (this) {
      closed = true;
    }
    // addTile is the only reader of tileSizes, and once closed is set it throws before reading it.
    tileSizes = null;
    // make keys for writing
    final Key[] tilesAsKeys = new Key[tiles.size()];
    for (int i = 0; i < tiles.size(); i++) {
      tilesAsKeys[i] = ((Tile) tiles.elementAt(i)).key;
    }
    // Keys are written in the queue's ascending-unit order.
    writeEntries(tilesAsKeys, out);
  }
}
