package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Image;

/**
 * The image tiles of one panorama. Tiles arrive per zoom level in the replies to panorama
 * requests (TileOverlay.readSettings); a level found missing while drawing is asked for by the
 * next requestMissingLevel. Decoded tiles not used in a frame are let go at the frame's end.
 */
public final class PanoramaTiles {
    private final String id;
    /** "level/column/row" to the image bytes. */
    private final Hashtable data = new Hashtable();
    /** "level/column/row" to the decoded Bitmap. */
    private final Hashtable decoded = new Hashtable();
    private final Hashtable used = new Hashtable();
    /** Levels found missing (Integer), and levels already asked for. */
    private final Vector wanted = new Vector();
    private final Vector requested = new Vector();

    public PanoramaTiles(String id) {
        this.id = id;
    }

    private static String name(int level, int column, int row) {
        return level + "/" + column + "/" + row;
    }

    public synchronized void add(int level, int column, int row, byte[] image) {
        String name = name(level, column, row);
        this.data.put(name, image);
        this.decoded.remove(name);
    }

    public synchronized boolean hasTile(int level, int column, int row, boolean request) {
        if (this.data.containsKey(name(level, column, row))) {
            return true;
        }
        if (request) {
            want(level);
        }
        return false;
    }

    public synchronized Bitmap tileAt(int level, int column, int row, boolean request) {
        String name = name(level, column, row);
        Bitmap tile = (Bitmap) this.decoded.get(name);
        if (tile == null) {
            byte[] bytes = (byte[]) this.data.get(name);
            if (bytes == null) {
                if (request) {
                    want(level);
                }
                return null;
            }
            tile = new Bitmap(Image.createImage(bytes, 0, bytes.length));
            this.decoded.put(name, tile);
        }
        this.used.put(name, name);
        return tile;
    }

    private void want(int level) {
        Integer l = new Integer(level);
        if (!this.wanted.contains(l) && !this.requested.contains(l)) {
            this.wanted.addElement(l);
        }
    }

    /** Starts the coverage pass of a frame. */
    public synchronized void beginFrame() {
        this.wanted.removeAllElements();
    }

    /** Starts drawing a frame. */
    public synchronized void beginCompose() {
        this.used.clear();
    }

    /** Lets go of the decoded tiles the frame did not draw. */
    public synchronized void endFrame() {
        Vector drop = new Vector();
        for (Enumeration e = this.decoded.keys(); e.hasMoreElements();) {
            Object name = e.nextElement();
            if (!this.used.containsKey(name)) {
                drop.addElement(name);
            }
        }
        for (int i = 0; i < drop.size(); i++) {
            this.decoded.remove(drop.elementAt(i));
        }
    }

    /** Forgets the levels asked for, so that they are asked again when still missing. */
    public synchronized void cancel() {
        this.requested.removeAllElements();
    }

    /**
     * Sends a request for the first missing level, with the renderer taking the reply. True when
     * one was sent.
     */
    public boolean requestMissingLevel(TileRenderer renderer) {
        int level;
        synchronized (this) {
            if (this.wanted.size() == 0) {
                return false;
            }
            Integer l = (Integer) this.wanted.elementAt(0);
            this.wanted.removeElementAt(0);
            this.requested.addElement(l);
            level = l.intValue();
        }
        TileOverlay request = new TileOverlay(renderer, this.id);
        request.flushRecord();
        request.addRecordEntry(level);
        request.register();
        return true;
    }
}
