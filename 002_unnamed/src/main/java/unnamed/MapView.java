package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The map: the visible area (centre, zoom level, size in pixels), the projection between points
 * and screen pixels, and the 128-pixel map tiles it shows. Missing tiles are queued and a worker
 * thread sends them, tileLimit at a time, as a map-tile request (TileRequest, type 26) after
 * waiting delay ms for more to gather. Loaded tiles are kept while there are at most tileCount of
 * them holding at most maxBytes; the least recently drawn go first. Tiles kept in the flash cache
 * (TrafficRecord.cache) are taken from there, and tiles that come in are put there.
 */
public final class MapView implements Runnable {
    private static final int TILE_SIZE = 128;
    private static final int MAX_LEVEL = 22;

    public int width;
    public int height;
    /** Keys of the tiles drawn by the last drawBackdrop that recorded them. */
    public Key[] keys;

    private GeoPoint center = new GeoPoint(0, 0);
    private ZoomLevel zoom = ZoomLevel.fromLevel(2);
    private final int requestType = 26;
    private final int maxBytes;
    private final int tileCount;
    private final int tileLimit;
    private final int delay;
    /** Finest level the server reported for the area of the last tiles. */
    private int maxLevel = MAX_LEVEL;

    private final Hashtable tiles = new Hashtable();
    /** Keys of the held tiles, least recently drawn first. */
    private final Vector order = new Vector();
    /** Tiles waiting to be put into a request, and tiles sent and not yet in. */
    private final Vector queue = new Vector();
    private final Vector sent = new Vector();
    private Thread worker;
    private boolean woken;
    private MainController listener;
    private Renderable overlay;

    public MapView(int width, int height, int maxBytes, int tileCount, int tileLimit, int delay) {
        this.width = width;
        this.height = height;
        this.maxBytes = maxBytes;
        this.tileCount = tileCount;
        this.tileLimit = tileLimit;
        this.delay = delay;
    }

    public void setListener(MainController listener) {
        this.listener = listener;
    }

    /** The renderer that draws traffic and routes into the tiles. */
    public void setOverlay(Renderable overlay) {
        this.overlay = overlay;
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public GeoPoint getCenter() {
        return this.center;
    }

    public void centerOn(GeoPoint point) {
        if (point != null) {
            this.center = point;
        }
    }

    public ZoomLevel getZoom() {
        return this.zoom;
    }

    public void setZoom(ZoomLevel zoom) {
        if (zoom != null) {
            this.zoom = zoom;
        }
    }

    /** The view as a saved-view record (centre and zoom; its flag is left unset). */
    public TileOverlay getView() {
        return new TileOverlay(this.center, this.zoom, false);
    }

    /** The point at the top left corner of the view. */
    public GeoPoint getOrigin() {
        return GeoPoint.fromPixel(left(), top(), this.zoom);
    }

    private int left() {
        return this.center.pixelX(this.zoom) - this.width / 2;
    }

    private int top() {
        return this.center.pixelY(this.zoom) - this.height / 2;
    }

    public void projectTo(GeoPoint point, ScreenPoint out) {
        out.x = point.pixelX(this.zoom) - left();
        out.y = point.pixelY(this.zoom) - top();
    }

    public ScreenPoint toScreen(GeoPoint point) {
        ScreenPoint out = new ScreenPoint();
        projectTo(point, out);
        return out;
    }

    /** The centre as text, as GeoPoint.encode writes it. */
    public String getCurrentText() {
        return this.center.encode();
    }

    /**
     * True when the point lies in the view; with loaded set, also only when the tile under it has
     * its image.
     */
    public boolean contains(GeoPoint point, boolean loaded) {
        int px = point.pixelX(this.zoom) - left();
        int py = point.pixelY(this.zoom) - top();
        if (px < 0 || py < 0 || px >= this.width || py >= this.height) {
            return false;
        }
        if (!loaded) {
            return true;
        }
        Tile tile = (Tile) this.tiles.get(new Key((byte) 0, this.zoom,
                point.pixelX(this.zoom) / TILE_SIZE, point.pixelY(this.zoom) / TILE_SIZE));
        return tile != null && tile.hasImage();
    }

    public int maxZoomAt(GeoPoint point) {
        return this.maxLevel;
    }

    public void scheduleLevel(int level) {
        if (level >= 1 && level <= MAX_LEVEL) {
            this.maxLevel = level;
        }
    }

    /**
     * Picks the finest zoom level at which a span of spanX by spanY world pixels (GeoPoint.x, y)
     * fits the view.
     */
    public void resize(int spanX, int spanY) {
        int level = MAX_LEVEL;
        while (level > 1 && ((spanX >> (MAX_LEVEL - level)) > this.width
                || (spanY >> (MAX_LEVEL - level)) > this.height)) {
            level--;
        }
        setZoom(ZoomLevel.fromLevel(level));
    }

    /** Metres across the view at the current zoom. */
    public int getScale() {
        return (int) ((long) this.width * 40076000L / this.zoom.tileWidth);
    }

    /**
     * Shows the zoom level given, or when it is not a level, the finest level that shows scale
     * metres across the view.
     */
    public void setViewport(int scale, int level) {
        if (ZoomLevel.fromLevel(level) != null) {
            setZoom(ZoomLevel.fromLevel(level));
        } else if (scale > 0) {
            int z = MAX_LEVEL;
            while (z > 1 && ZoomLevel.fromLevel(z).metersToPixels(scale) > this.width) {
                z--;
            }
            setZoom(ZoomLevel.fromLevel(z));
        }
    }

    /**
     * Draws the tiles under the view with the painter's origin at the view's top left. fetch
     * queues the missing tiles for loading, fill paints missing tiles grey, record keeps the keys
     * drawn in keys, and overlay lets the overlay renderer draw into the tiles first.
     */
    public void drawBackdrop(CanvasPainter g, boolean fetch, boolean fill, boolean record,
                             boolean overlay) {
        int left = left();
        int top = top();
        int world = this.zoom.tileWidth / TILE_SIZE;
        int firstX = floorDiv(left, TILE_SIZE);
        int firstY = Math.max(0, floorDiv(top, TILE_SIZE));
        int lastX = floorDiv(left + this.width - 1, TILE_SIZE);
        int lastY = Math.min(world - 1, floorDiv(top + this.height - 1, TILE_SIZE));
        Vector drawn = new Vector();
        for (int ty = firstY; ty <= lastY; ty++) {
            for (int tx = firstX; tx <= lastX; tx++) {
                Key key = new Key((byte) 0, this.zoom, ((tx % world) + world) % world, ty);
                Tile tile;
                synchronized (this.tiles) {
                    tile = (Tile) this.tiles.get(key);
                    if (tile == null && fetch) {
                        tile = new Tile(key, 3);
                        this.tiles.put(key, tile);
                        this.order.addElement(key);
                        byte[] kept = TrafficRecord.cache == null ? null : TrafficRecord.cache.get(key);
                        if (kept != null) {
                            tile.load(kept);
                        } else {
                            enqueue(tile);
                        }
                    } else if (tile != null && fetch && tile.timestamp == 0 && !this.queue.contains(tile)
                            && !this.sent.contains(tile)) {
                        enqueue(tile);      // dropped from the queue by a reply (TileRequest.onMark)
                    }
                    if (tile != null) {
                        this.order.removeElement(key);
                        this.order.addElement(key);
                    }
                }
                drawn.addElement(key);
                int x = tx * TILE_SIZE - left;
                int y = ty * TILE_SIZE - top;
                if (tile != null && overlay && this.overlay != null) {
                    this.overlay.renderTile(tile, false);
                }
                Bitmap image = tile == null ? null : tile.getBitmap();
                if (image != null) {
                    g.drawImage(image, x, y);
                } else if (fill) {
                    g.setColor(0xE0E0E0);
                    g.fillRect(x, y, TILE_SIZE, TILE_SIZE);
                }
            }
        }
        if (record) {
            this.keys = new Key[drawn.size()];
            drawn.copyInto(this.keys);
        }
        trim();
    }

    private static int floorDiv(int a, int b) {
        return a >= 0 ? a / b : -((-a + b - 1) / b);
    }

    private void enqueue(Tile tile) {
        synchronized (this.queue) {
            this.queue.addElement(tile);
        }
        if (this.worker == null) {
            this.worker = new Thread(this);
            this.worker.start();
        }
        wake();
    }

    /** Drops the least recently drawn tiles beyond tileCount or maxBytes. */
    private void trim() {
        synchronized (this.tiles) {
            int bytes = 0;
            for (int i = 0; i < this.order.size(); i++) {
                bytes += ((Tile) this.tiles.get(this.order.elementAt(i))).dataLength();
            }
            while (this.order.size() > 0 && (this.order.size() > this.tileCount || bytes > this.maxBytes)) {
                Tile tile = (Tile) this.tiles.remove(this.order.elementAt(0));
                this.order.removeElementAt(0);
                bytes -= tile.dataLength();
            }
        }
    }

    public synchronized void wake() {
        this.woken = true;
        notify();
    }

    /** Sends the queued tiles; after a reply, tells the listener that tiles came in. */
    public void run() {
        while (true) {
            synchronized (this) {
                while (!this.woken) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
                this.woken = false;
            }
            if (this.queue.size() == 0) {
                keepLoaded();
                if (this.listener != null) {
                    this.listener.onTilesLoaded();
                }
                continue;
            }
            try {
                Thread.sleep(this.delay);
            } catch (InterruptedException e) {
            }
            synchronized (this.queue) {
                while (this.queue.size() > 0) {
                    TileRequest request = new TileRequest(this);
                    int n = Math.min(this.tileLimit, this.queue.size());
                    for (int i = 0; i < n; i++) {
                        Tile tile = (Tile) this.queue.elementAt(0);
                        this.queue.removeElementAt(0);
                        request.addTile(tile, distance(tile.key));
                        this.sent.addElement(tile);
                    }
                    Dispatcher.getInstance().submit(request);
                }
            }
        }
    }

    /** Puts the tiles that came in into the flash cache. */
    private void keepLoaded() {
        for (int i = this.sent.size() - 1; i >= 0; i--) {
            Tile tile = (Tile) this.sent.elementAt(i);
            if (tile.timestamp != 0) {
                this.sent.removeElementAt(i);
                if (TrafficRecord.cache != null) {
                    TrafficRecord.cache.put(tile);
                }
            }
        }
    }

    /** Tiles nearer the centre go first. */
    private int distance(Key key) {
        int cx = this.center.pixelX(this.zoom) / TILE_SIZE;
        int cy = this.center.pixelY(this.zoom) / TILE_SIZE;
        return Math.abs(key.x - cx) + Math.abs(key.y - cy);
    }

    static int getTypes(MapView map) {
        return map.requestType;
    }

    static MapView getWorker(MapView map) {
        return map.worker == null ? null : map;
    }

    static Vector getQueue(MapView map) {
        return map.queue;
    }
}
