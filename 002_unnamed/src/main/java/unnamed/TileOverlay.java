/*
 * Renders traffic paths and route layers onto 128-pixel map tiles, and caches route polylines as
 * thinned, packed pixel coordinates for each zoom level. It also tests whether a point hits a
 * polyline, picks one active location source from several and forwards its callbacks to listeners,
 * and moves its state through MessageBuffer records and DataInput/DataOutput streams. Each
 * constructor fills only some fields: the SizedSource[] constructor sets the layers that
 * drawOverlays, segmentsFor and computeStateHash read, and the GeoPoint[] constructor makes an
 * instance that acts as one RouteListing layer. renderTile needs setCacheManager to have been
 * called and, when traffic exists, a basePass from the boolean constructor. readSettings, hasData
 * and toSession need dataRecord, which readState fills only while started is false.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

// Map overlay: caches projected route segments, renders traffic tiles and tracks location sources.

public class TileOverlay implements RouteListing, Renderable, Geometry, Storable, Runnable {

    // quarter-wave sine table indexed by degree
    private static final byte[] SIN_TABLE;

    /**
     * Guards nextId so that concurrent GeoPoint[] constructions get distinct ids.
     */
    private static final Object LOCK = new Object();

    /**
     * Layers drawn by drawOverlays; set only by the SizedSource[] constructor, which rejects an
     * empty array, and null in every other instance.
     */
    private SizedSource[] layers;

    /**
     * Told through onResult after every successful readState.
     */
    private ResultListener parent;
    /**
     * PositionListeners; each forwarding loop iterates while synchronized on this vector so that
     * addListener cannot change it mid-loop.
     */
    private Vector listeners;

    /**
     * Created by the ResultListener constructors; holds either a name in field 1 or a point record
     * in field 2, and is written by writeState.
     */
    private MessageBuffer rootRecord;
    /**
     * Filled by readState only while started is false; read by readSettings, hasData, dataName,
     * toSession and hasDataRecord, which fail if it was never read.
     */
    private MessageBuffer dataRecord;
    /**
     * Indexed by layer and then by segment, each entry a thinned array of packCoord values;
     * entries for non-RouteListing layers stay null.
     */
    private long[][][] segmentCache;
    /**
     * Zoom the segment cache was built for; point instances also write it out in writeRecord.
     */
    public ZoomLevel zoom;

    /**
     * Created lazily by renderTile and reused for every later tile; clearCache drops it.
     */
    private Rasterizer canvas;
    public TrafficService cacheManager;

    /**
     * Candidates for activeSource, in the order they were added; empty unless the (boolean,
     * String) constructor created some.
     */
    public LocationSource[] sources;
    /**
     * Used in more than one way: renderTile draws traffic only when it is true, while stop() sets
     * it true and start2() sets it false so that run() can tell a stop happened during its delay.
     */
    public boolean enabled;
    /**
     * Returned as the line colour by getLineColor for line instances, and compared by updateState;
     * -1 means unknown.
     */
    public int state;
    /**
     * Route overlay built by setOutlineLayers; its state hash and rendering feed into renderTile.
     */
    public TileOverlay overlay;

    public GeoPoint[] points;
    public GeoPoint centre;
    public int lineWidth;

    /**
     * When set, setOutlineLayers appends it as the last layer of overlay.
     */
    public SizedSource outline;

    /**
     * Its copyAndDraw is used for every colour run in renderTile.
     */
    public TileOverlay basePass;

    /**
     * Returned by getCount, so it takes part in a parent's computeStateHash; isRoot is true only
     * when it is 0.
     */
    private int id;
    /**
     * Starts at 1, so ids handed out by the GeoPoint[] constructor start at 1.
     */
    private static int nextId = 1;

    /**
     * In readState, true means skip the stored block; start2 clears it to request a delayed start.
     */
    public boolean started;

    static {
        // Quarter-wave sine, 250 * sin(d) for d = 0..90 degrees, one value per char after the
        // length char.
        String source = "\133\000\004\011\015\021\026\032\036\043\047\053\060\064\070\074\101\105\111\115\121\126"
                + "\132\136\142\146\152\156\161\165\171\175\376\373\367\363\360\354\351\345\342\336\333\330"
                + "\325\321\316\313\310\305\302\277\275\272\267\265\262\260\255\253\251\246\244\242\240\236"
                + "\234\233\231\227\226\224\223\221\220\217\216\214\213\212\212\211\210\207\207\206\206\206"
                + "\205\205\205\205";
        // The first char of the string is the table length, and entries are read from the second
        // char on.
        byte[] table = new byte[source.charAt(0)];
        for (int sti = 0, i = 1; sti < table.length; sti++, i++) {
            int cv = source.charAt(i);
            // Values above 127 are stored as 127 - cv so they fit a signed byte; sinDegrees and
            // cosDegrees read every entry back through & 255.
            if (cv > 127) {
                cv = 127 - cv;
            }
            table[sti] = (byte) cv;
        }
        SIN_TABLE = table;
    }

    /**
     * Redraws the tile when the hash of its traffic and overlay state differs from the hash stored
     * on the tile, and returns false when there is nothing to do. Traffic is drawn in two passes,
     * a wide stroke under all paths and then per-colour runs, and the overlay raster is added
     * after it.
     */
    public boolean renderTile(Tile tile, boolean forceRefresh) {
        Key tileKey = tile.key;
        TrafficRecord trafficData = null;
        // Traffic is fetched, with forceRefresh passed through, only when enabled and only for
        // zoom levels 9 to 19; outside that range only the overlay can be drawn.
        if (this.enabled && tileKey.zoom.zoomLevel >= 9 &&
                tileKey.zoom.zoomLevel <= 19) {
            Key wrappedKey = wrapCoord(tile.key);
            trafficData = this.cacheManager.get(wrappedKey, forceRefresh);
        }
        int trafficHash = 0;
        if (this.enabled) {
            // A second lookup without refresh; it only feeds the hash and marks the record as
            // recently used.
            TrafficRecord td = this.cacheManager.get(wrapCoord(tile.key), false);
            if (td != null && td.hasCellData()) {
                if (!td.hasNoCells()) {
                    trafficHash = (int) td.getTimestamp();
                }
                td.lastUpdate = System.currentTimeMillis();
            }
        }

        int overlayHash;
        if (this.overlay != null) {
            overlayHash = this.overlay.computeStateHash();
        } else {
            overlayHash = 0;
        }
        // Mixes both parts in base 29; for example, trafficHash 5 and overlayHash 7 give 5 * 29 +
        // 7 = 152.
        int stateHash = trafficHash * 29 + overlayHash;

        // A tile that has no image, is flagged noImage, or already carries this hash is left
        // untouched.
        if (!tile.hasImage() || tile.noImage || tile.stateHash == stateHash) {
            return false;
        }
        // With nothing to draw, or with a tile that was already drawn under another non-zero hash,
        // nothing is composed here: a changed hash only resets the tile and requests its bitmap
        // again, and otherwise the method falls through to return true.
        if (trafficData == null && this.overlay == null || tile.stateHash != 0) {
            if (tile.stateHash != 0 && tile.stateHash != stateHash) {
                tile.reset();
                tile.getBitmap();
                return true;
            }
        } else {
            // A record without cell data is treated as having no traffic.
            if (trafficData != null && !trafficData.hasCellData()) {
                trafficData = null;
            }
            RenderList renderList = new RenderList();
            if (trafficData != null) {
                Rasterizer trafficCanvas = new Rasterizer(false, false, false);
                TileOverlay trafficOverlay = this.basePass;
                Rasterizer rng = trafficOverlay.canvas;
                trafficData.lastUpdate = System.currentTimeMillis();
                TrackPoint[][] vertices = trafficData.cells;
                tileKey = trafficData.cellSource;
                ZoomLevel zoomLevel = tileKey.zoom;
                boolean expired = trafficData.expired;
                // Widths use the same 1/256 fixed point as drawVertex coordinates: zoom up to 9
                // gives 5 units, 10 and 11 give 6, 12 and 13 give 8, and above 13 gives 9.
                int strokeWidth = 256;
                if (zoomLevel.zoomLevel <= 13) {
                    if (zoomLevel.zoomLevel <= 11) {
                        if (zoomLevel.zoomLevel > 9) {
                            strokeWidth = 256 * 6;
                        } else {
                            strokeWidth = 256 * 5;
                        }
                    } else {
                        strokeWidth = 256 * 8;
                    }
                } else {
                    strokeWidth = 256 * 9;
                }
                // First pass: every path goes into one duplicate, which is composited once with a
                // single mask at the wide stroke before any colour run.
                Rasterizer allPaths = trafficCanvas.duplicate();
                for (int ip = 0; ip < vertices.length; ip++) {
                    TrackPoint[] path = vertices[ip];
                    // Each path begins with moveTo at its first vertex; later vertices join the
                    // line unless the track point is stopped.
                    drawVertex(allPaths, path[0], zoomLevel, false, expired);
                    for (int pathIndex = 1; pathIndex < path.length; pathIndex++) {
                        TrackPoint trackPoint = path[pathIndex];
                        boolean connect = !trackPoint.isStopped();
                        drawVertex(allPaths, trackPoint, zoomLevel, connect, expired);
                    }
                }
                trafficCanvas.composite(allPaths, -2130706433, strokeWidth);

                // Second-pass widths: zoom up to 11 gives 2 units, 12 and 13 give 3, and above 13
                // gives 4.
                strokeWidth = 256;
                if (zoomLevel.zoomLevel <= 13) {
                    if (zoomLevel.zoomLevel <= 11) {
                        strokeWidth = 2 * 256;
                    } else {
                        strokeWidth = 3 * 256;
                    }
                } else {
                    strokeWidth = 4 * 256;
                }
                // Each path is split into runs of equal colorOf; a run is drawn into its own
                // duplicate and composited when the colour changes or the path ends.
                for (int ip = 0; ip < vertices.length; ip++) {
                    TrackPoint[] path = vertices[ip];
                    TrackPoint baseVertex = path[0];
                    Rasterizer candidate = trafficOverlay.copyAndDraw(trafficCanvas,
                            baseVertex, zoomLevel, expired);
                    int lastColor = colorOf(baseVertex);
                    for (int pi = 1; pi < path.length; pi++) {
                        TrackPoint currentVertex = path[pi];
                        boolean connect = !currentVertex.isStopped();
                        drawVertex(candidate, currentVertex, zoomLevel, connect, expired);
                        // A stopped vertex moves the pen without ending the current colour run.
                        if (!currentVertex.isStopped()) {
                            int colorNow = colorOf(currentVertex);
                            if (colorNow != lastColor) {
                                drawSubsegment(trafficCanvas, candidate,
                                        lastColor, strokeWidth);
                                lastColor = colorNow;
                                // The new run starts at the vertex where the colour changed, so
                                // neighbouring runs share that vertex and leave no gap.
                                candidate = trafficOverlay.copyAndDraw(trafficCanvas,
                                        currentVertex, zoomLevel, expired);
                            }
                        }
                    }
                    // Flushes the last run of the path, which otherwise would never be composited.
                    drawSubsegment(trafficCanvas, candidate, lastColor, strokeWidth);
                }
                renderList.add(trafficCanvas.output, -1);
            }
            if (this.overlay != null) {
                // May return null when the overlay has nothing for this tile key.
                Rasterizer overlayCanvas = Rasterizer.renderOverlay(this.overlay, tile.key);
                if (overlayCanvas != null) {
                    renderList.add(overlayCanvas, -1);
                }
            }
            Bitmap tileImage;
            // A frame is built only when the render list has content; the 128x128 canvas is reused
            // across tiles.
            if (Rasterizer.hasContent(renderList)) {
                if (this.canvas == null) {
                    this.canvas = new Rasterizer(128, 128);
                }
                tileImage = this.canvas.buildFrame(tile.getBitmap(), renderList);
            } else {
                tileImage = null;
            }
            // Without a new frame the existing bitmap is kept, but the new hash is still stored so
            // this state is not redrawn on the next call.
            if (tileImage == null) {
                tile.setBitmap(tile.getBitmap(), stateHash);
                return true;
            }
            tile.setBitmap(tileImage, stateHash);
        }
        return true;
    }

    /**
     * Starts a fresh colour run: a duplicate of the base canvas whose pen is placed at the vertex
     * with moveTo.
     */
    private Rasterizer copyAndDraw(Rasterizer baseCanvas, TrackPoint trackPoint,
            ZoomLevel zoomLevel, boolean expired) {
        Rasterizer trafficCanvas = baseCanvas.duplicate();
        drawVertex(trafficCanvas, trackPoint, zoomLevel, false, expired);
        return trafficCanvas;
    }

    /**
     * Composites one colour run onto the traffic canvas. For the two colour values checked here,
     * an extra composite with a matching mask, 384 units (1.5 × 256) wider, goes down first; every
     * run then gets its own colour at the given width.
     */
    private static void drawSubsegment(Rasterizer trafficCanvas,
            Rasterizer trafficSlice, int stateColor, int strokeWidth) {
        if (stateColor == 1627382784 || stateColor == 815333376) {
            int mask;
            if (stateColor != 1627382784) {
                mask = -1605894144;
            } else {
                mask = 1627372032;
            }
            trafficCanvas.composite(trafficSlice, mask, strokeWidth + 384);
        }
        trafficCanvas.composite(trafficSlice, stateColor, strokeWidth);
    }

    /**
     * Projects every RouteListing layer's polylines to pixels at zoomLevel, packs each x/y pair
     * into a long and drops near-duplicate points. Nothing is rebuilt while the zoom is the same
     * object as the cached one.
     */
    private void buildSegmentCache(ZoomLevel zoomLevel) {
        if (zoomLevel != this.zoom) {
            this.segmentCache = new long[this.layers.length][][];
            for (int index = 0; index < this.layers.length; index++) {
                if (this.layers[index] instanceof RouteListing) {
                    RouteListing rl = (RouteListing) this.layers[index];
                    int nSegments = layerCount(rl);
                    this.segmentCache[index] = new long[nSegments][];
                    GeoPoint[][] segPath;
                    // Slot 0 holds the primary segments, followed by getSegments in order, which
                    // gives the layerCount(rl) slots.
                    if (rl.getSegments() != null) {
                        segPath = new GeoPoint[layerCount(rl)][];
                        segPath[0] = rl.getPrimarySegments();
                        for (int i = 1; i < segPath.length; i++) {
                            segPath[i] = rl.getSegments()[i - 1];
                        }
                    } else {
                        segPath = new GeoPoint[1][];
                        segPath[0] = rl.getPrimarySegments();
                    }
                    for (int segmentIndex = 0; segmentIndex < nSegments; segmentIndex++) {
                        GeoPoint[] segmentPoints = segPath[segmentIndex];
                        long[] packed = new long[segmentPoints.length];
                        // Setting this.zoom here makes the pixel calls below use the requested
                        // zoom, and it also makes the next call with the same zoom skip the
                        // rebuild.
                        this.zoom = zoomLevel;

                        packed[0] = packCoord(segmentPoints[0].pixelX(this.zoom),
                                segmentPoints[0].pixelY(this.zoom));

                        // keep only points that move more than 2 pixels, plus the last one
                        int cacheIndex = 1;
                        // A point is kept only if it lies more than 2 pixels from the last kept
                        // point on either axis, or is the last point. From a kept (10,10), (11,12)
                        // is dropped but (13,10) is kept because dx is 3. A one-point segment
                        // keeps just that point.
                        for (int i = 1; i < segmentPoints.length; i++) {
                            int px = segmentPoints[i].pixelX(this.zoom);
                            int py = segmentPoints[i].pixelY(this.zoom);
                            if (Math.abs(px - ((int) (packed[cacheIndex - 1] >> 32))) > 2
                                    || Math.abs(py - unpackY(packed[cacheIndex - 1])) > 2
                                    || i == segmentPoints.length - 1) {
                                packed[cacheIndex] = packCoord(px, py);
                                cacheIndex++;
                            }
                        }
                        // Trims the array to the points actually kept.
                        this.segmentCache[index][segmentIndex] = new long[cacheIndex];
                        System.arraycopy(packed, 0, this.segmentCache[index][segmentIndex],
                                0, cacheIndex);
                    }
                }
            }
        }
    }

    /**
     * Draws every layer into target for a view of viewWidth × viewHeight whose top-left lies at
     * offsetX/offsetY in zoom pixels. Nothing is drawn when computeStateHash is 0, that is, when
     * any layer reports no items.
     */
    public void drawOverlays(Rasterizer target, int offsetX, int offsetY, int viewWidth,
            int viewHeight, ZoomLevel zoomDetail) {
        if (computeStateHash() != 0) {
            buildSegmentCache(zoomDetail);
            for (int layerIdx = 0; layerIdx < this.layers.length; layerIdx++) {
                // A BoxLayer is drawn as a box; any other layer is treated as a RouteListing, and
                // the cast fails for anything else.
                if (!(this.layers[layerIdx] instanceof BoxLayer)) {
                    RouteListing routeLayer = (RouteListing) this.layers[layerIdx];
                    // Areas are filled only after a visibility test on ring 0. The ring counts as
                    // visible if some edge has endpoints that are not outside on a common side, or
                    // if its points together lie outside on all four sides (code 15), where it may
                    // enclose the view.
                    if (this.layers[layerIdx].isArea()) {
                        long[][] sc = this.segmentCache[layerIdx];
                        int segmentCount = layerCount(routeLayer);
                        long[][] layerSegments = new long[segmentCount][];
                        // Ring 0 is shifted right away for the test; the other rings are shifted
                        // only once the area is known to be visible.
                        layerSegments[0] = offsetPoints(offsetX, offsetY, sc[0]);
                        int combinedCode = outCode(viewWidth, viewHeight,
                                unpackX(layerSegments[0][0]),
                                unpackY(layerSegments[0][0]));
                        int code = combinedCode;
                        boolean visible = false;
                        for (int idx = 1; idx < layerSegments[0].length; idx++) {
                            int previousCode = code;
                            code = outCode(viewWidth, viewHeight,
                                    unpackX(layerSegments[0][idx]),
                                    unpackY(layerSegments[0][idx]));
                            // Codes that share no bit mean the edge may cross the view. For
                            // example, a point left of the view (8) followed by one to its right
                            // (4) gives 8 & 4 = 0.
                            if ((previousCode & code) == 0) {
                                visible = true;
                                break;
                            }
                            combinedCode |= code;
                        }
                        if (combinedCode == 15) {
                            visible = true;
                        }
                        if (visible) {
                            for (int segb = 1; segb < segmentCount; segb++) {
                                layerSegments[segb] = offsetPoints(offsetX, offsetY, sc[segb]);
                            }
                            target.fillPath(layerSegments, routeLayer.getLineColor(),
                                    routeLayer.getLineWidth(zoomDetail), routeLayer.getFillColor());
                        }
                    } else {
                        // Lines: each cached segment is walked edge by edge, and a path is begun
                        // lazily, only when the first edge that may be visible appears.
                        for (int ti = 0; ti < this.segmentCache[layerIdx].length; ti++) {
                            boolean opened = false;
                            long[] sc = this.segmentCache[layerIdx][ti];
                            int[] point = new int[2];
                            int[] previous = new int[2];
                            previous[0] = ((int) (sc[0] >> 32)) - offsetX;
                            previous[1] = unpackY(sc[0]) - offsetY;

                            int code = outCode(viewWidth, viewHeight,
                                    previous[0], previous[1]);
                            boolean connect = true;
                            for (int segIdx = 1; segIdx < sc.length; segIdx++) {
                                int previousCode = code;
                                point[0] = ((int) (sc[segIdx] >> 32)) - offsetX;
                                point[1] = unpackY(sc[segIdx]) - offsetY;
                                code = outCode(viewWidth, viewHeight, point[0], point[1]);
                                if ((previousCode & code) == 0) {
                                    if (!opened) {
                                        opened = true;
                                        target.beginPath(routeLayer.getLineColor(),
                                                routeLayer.getLineWidth(zoomDetail),
                                                routeLayer.getStepCount());
                                    }
                                    int[] clipped = null;
                                    // Endpoints beyond ±4000 are moved onto that boundary along
                                    // the edge before drawing, which keeps the coordinates passed
                                    // to the rasterizer bounded.
                                    boolean inSafe = isInsideLimit(point);
                                    if (!inSafe) {
                                        clipped = clipPoint(point[0], point[1],
                                                previous[0], previous[1]);
                                    }
                                    if (!isInsideLimit(previous)) {
                                        previous = clipPoint(previous[0], previous[1],
                                                point[0], point[1]);
                                    }
                                    if (inSafe) {
                                        target.addSegment(point, previous, connect);
                                    } else {
                                        target.addSegment(clipped, previous, connect);
                                    }
                                    // The connect flag for the next addSegment is false after an
                                    // edge whose end point needed no clipping, and true after a
                                    // clipped or skipped edge.
                                    if (inSafe) {
                                        connect = false;
                                    } else {
                                        connect = true;
                                    }
                                } else {
                                    connect = true;
                                }
                                // Copies the values instead of the reference, because point is
                                // reused for the next vertex and previous may be a new array from
                                // clipPoint.
                                previous[0] = point[0];
                                previous[1] = point[1];
                            }
                            if (opened) {
                                target.endPath();
                            }
                        }
                    }
                    // Markers are scanned from last to first and scanning stops at the first null.
                    // Each marker is drawn only inside a fixed window from -5 to 133, whatever the
                    // view size.
                    GeoPoint[] markers = routeLayer.getSecondarySegments();
                    if (markers != null) {
                        for (int markerIndex = markers.length - 1; markerIndex >= 0; markerIndex--) {
                            GeoPoint coord = markers[markerIndex];
                            if (coord == null) {
                                break;
                            }
                            int tileX = coord.pixelX(zoomDetail) - offsetX;
                            int tileY = coord.pixelY(zoomDetail) - offsetY;
                            if (tileX > -5 && tileX < 133 && tileY > -5 && tileY < 133) {
                                target.drawIcon(tileX, tileY, routeLayer.getSegment(markerIndex),
                                        routeLayer.getMarkerColor());
                            }
                        }
                    }
                } else {
                    BoxLayer box = (BoxLayer) this.layers[layerIdx];
                    // A box whose line and fill colours are both -1 is skipped.
                    if (box.getLineColor() != -1 ||
                            box.getFillColor() != -1) {
                        GeoPoint center = box.getPoint();
                        int bw = zoomDetail.metersToPixels(box.getWidthMeters());
                        int bh = zoomDetail.metersToPixels(box.getHeightMeters());
                        int x = center.pixelX(zoomDetail) - offsetX;
                        int y = center.pixelY(zoomDetail) - offsetY;
                        // The box is skipped only when both corners lie outside on a common side;
                        // the halved sizes use integer division.
                        if ((outCode(viewWidth, viewHeight, x - (bw / 2), y - (bh / 2)) &
                                outCode(viewWidth, viewHeight, x + (bw / 2), y + (bh / 2))) == 0) {
                            target.drawBox(x, y, bw, bh, box.getLineWidth(zoomDetail),
                                    box.getLineColor(), box.getFillColor());
                        }
                    }
                }
            }
        }
    }

    /**
     * Reports whether the point lies within 4 pixels of any edge of the packed polyline. A quick
     * bounding test with 4-pixel margins comes first, then the perpendicular distance |cross| /
     * length. For example, edge (0,0)-(10,0) and point (5,3) give |0 - 30| / 10 = 3, which is a
     * hit. A null array or a single point yields false.
     */
    public static boolean hitsLine(long[] packedPoints, GeoPoint point,
            ZoomLevel zoomDetail) {
        if (packedPoints != null) {
            int next = 1;
            int px = point.pixelX(zoomDetail);
            int py = point.pixelY(zoomDetail);
            for (int pi = 0; pi < packedPoints.length - 1; pi++) {
                int x1 = (int) (packedPoints[pi] >> 32);
                int y1 = unpackY(packedPoints[pi]);
                int x2 = (int) (packedPoints[next] >> 32);
                int y2 = unpackY(packedPoints[next]);
                boolean inY = y1 <= y2 ? y1 - 4 <= py && py <= y2 + 4 : y2 - 4 <= py && py <= y1 + 4;
                if (inY && (x1 <= x2 ? x1 - 4 <= px && px <= x2 + 4 : x2 - 4 <= px && px <= x1 + 4)) {
                    int dx = x2 - x1;
                    int dy = y2 - y1;
                    // The divisor is clamped to 1..80: 1 avoids division by zero on a degenerate
                    // edge, and above 80 the cross product is divided by 80.
                    int dist = Math.max(1, Math.min(80, isqrt((dx * dx) + (dy * dy))));
                    if (Math.abs(((px - x1) * dy) - ((py - y1) * dx)) / dist <= 4) {
                        return true;
                    }
                }
                next++;
            }
        }
        return false;
    }

    /**
     * Adds one traffic vertex to the path, moved sideways along its heading. The callers pass
     * their expired flag as forward; when it is false the heading is turned by 180 degrees, so the
     * two kinds of path lie on opposite sides.
     */
    private static void drawVertex(Rasterizer trafficCanvas, TrackPoint trackPoint,
            ZoomLevel zoomLevel, boolean connect, boolean forward) {
        // Shifting left by 8 gives coordinates in 1/256 units, the unit the stroke widths in
        // renderTile use.
        int x256 = trackPoint.x << 8;
        int y256 = trackPoint.y << 8;
        int bw;
        // Zoom up to 10 gives an offset base of 4; higher zooms give 5.
        if (zoomLevel.zoomLevel <= 12) {
            if (zoomLevel.zoomLevel > 10) {
                bw = 5;
            } else {
                bw = 4;
            }
        } else {
            bw = 5;
        }
        int targetAng = trackPoint.getHeading();
        if (!forward) {
            targetAng = (targetAng + 180) % 360;
        }
        // bw << 7 is half of bw in 1/256 units, for example 5 gives 640. It is scaled by the table
        // cosine or sine and divided by 250, the table's full scale.
        x256 += ((bw << 7) * cosDegrees(targetAng)) / 250;
        y256 += ((bw << 7) * sinDegrees(targetAng)) / 250;
        if (connect) {
            trafficCanvas.lineTo(x256, y256);
            return;
        }
        trafficCanvas.moveTo(x256, y256);
    }

    /**
     * Builds the list of location sources: a DeviceSource when strings are not restricted and
     * source is non-null, and a CellIdSource unless the "UseCellid" setting is false (its default
     * is true). Neither is created when always is false and the Dispatcher check fails. started
     * begins true, so the first start2 goes through the delayed start.
     */
    public TileOverlay(boolean always, String source) {
        this.listeners = new Vector(2);
        this.sources = new LocationSource[0];
        this.started = true;
        this.enabled = false;
        int useSources;
        if (!always && !"foo".equals(Dispatcher.getInstance())) {
            useSources = 0;
        } else {
            useSources = 1;
        }
        if (useSources != 0) {
            Vector vector = new Vector();
            if (!Strings.isRestricted() && source != null) {
                vector.addElement(new DeviceSource(this, source));
            }
            if (Strings.getInstance().getBoolean("UseCellid", true)) {
                vector.addElement(new CellIdSource(this));
            }
            // With no candidates, sources stays the empty array, so activeSource returns null.
            if (vector.size() > 0) {
                this.sources = new LocationSource[vector.size()];
                vector.copyInto(this.sources);
            }
        }
    }

    /**
     * Builds the root record from either a name (field 1) or a point record (field 2). The name
     * wins when both are given, and passing neither throws IllegalArgumentException.
     */
    private TileOverlay(ResultListener parent, String name, GeoPoint point) {
        this.enabled = true;
        this.parent = parent;
        this.rootRecord = new MessageBuffer(MessageTypes.ROOT);
        if (name == null) {
            if (point != null) {
                MessageBuffer record = new MessageBuffer(MessageTypes.POINT);
                record.setInt(1, point.lat);
                record.setInt(2, point.lon);
                this.rootRecord.setMessage(2, record);
                return;
            }
            throw new IllegalArgumentException();
        }
        this.rootRecord.setString(1, name);
    }

    /**
     * While started is true, a length-prefixed block like the one writeState produces is skipped;
     * otherwise the STATE record is parsed into dataRecord. The parent is told after either branch
     * succeeds.
     */
    public boolean readState(DataInput inputBuffer) throws IOException {
        if (this.started) {
            inputBuffer.skipBytes(Math.abs(inputBuffer.readInt()));
        } else {
            try {
                this.dataRecord = MessageBuffer.read(MessageTypes.STATE, inputBuffer);
            } catch (OutOfMemoryError error) {
                this.rootRecord.setInt(33, 0);
                this.started = true;
                throw error;
            }
        }
        if (this.parent != null) {
            this.parent.onResult(this);
        }
        return true;
    }

    /**
     * Only updates from the currently active source reach listeners, and this overlay is passed on
     * as the origin.
     */
    public void onPointChanged(GeoPoint geoPoint, LocationSource caps) {
        if (activeSource() == caps) {
            synchronized (this.listeners) {
                for (int i = 0; i < this.listeners.size(); i++) {
                    ((PositionListener) this.listeners.elementAt(i)).onPointChanged(geoPoint,
                            this);
                }
            }
        }
    }

    /**
     * Unlike point changes, state changes are also forwarded while no source is active.
     */
    public void onStateChange(int stateCode, LocationSource caps) {
        LocationSource activeSource = activeSource();
        if (activeSource == null || activeSource == caps) {
            synchronized (this.listeners) {
                for (int i = 0; i < this.listeners.size(); i++) {
                    ((PositionListener) this.listeners.elementAt(i)).onStateChange(stateCode);
                }
            }
        }
    }

    /**
     * Returns the thinned primary polyline of the layer that is the same object as segment,
     * rebuilding the cache for zoomLevel first; returns null when no layer matches.
     */
    public long[] segmentsFor(SizedSource segment, ZoomLevel zoomLevel) {
        buildSegmentCache(zoomLevel);
        for (int index = 0; index < this.layers.length; index++) {
            if (this.layers[index] == segment) {
                return this.segmentCache[index][0];
            }
        }
        return null;
    }

    /**
     * Scans sources in order. The first non-null active source becomes the candidate, and a later
     * source replaces it when its startedAt exceeds the candidate's by more than 11000, or
     * otherwise when its getPriority() is lower. Once a candidate exists, later sources are not
     * checked for active. For example, A (startedAt 1000, priority 2) loses to B (startedAt 20000,
     * priority 5), since 20000 > 12000.
     */
    private LocationSource activeSource() {
        LocationSource caps = null;
        for (int idx = 0; idx < this.sources.length; idx++) {
            boolean better;
            LocationSource sourceRef = this.sources[idx];
            if (sourceRef != null) {
                if (caps != null) {
                    if (sourceRef.startedAt <= caps.startedAt + 11000) {
                        if (sourceRef.getPriority() < caps.getPriority()) {
                            better = true;
                        } else {
                            better = false;
                        }
                    } else {
                        better = true;
                    }
                } else {
                    better = sourceRef.active;
                }
            } else {
                better = false;
            }
            if (better) {
                caps = this.sources[idx];
            }
        }
        return caps;
    }

    // integer square root: Newton iteration followed by a correction step
    public static int isqrt(int n) {
        // Zero or negative n gives 0.
        if (n > 0) {
            int root = (n >> 15) + 2;
            for (int iteration = 0; iteration < 32; iteration++) {
                // Precedence groups this as (root + n / root) >> 1, one Newton step. For n = 10: 2
                // leads to 3, then 3 stays 3, which is returned.
                int next = root + n / root >> 1;
                if (next == root) {
                    return root;
                }
                root = next;
            }
            // If the loop ran out of iterations, these corrections settle root so that root² ≤ n <
            // (root + 1)².
            while (root > n / root) {
                root--;
            }
            // This holds exactly when (root + 1)² ≤ n, rearranged so that the squared term is root
            // * root.
            while (root * root <= n - 2 * root - 1) {
                root++;
            }
            return root;
        }
        return 0;
    }

    /**
     * Rebuilds overlay from routeLayers with the outline, if any, appended last. Two layers plus
     * an outline give three, with the outline at index 2. overlay becomes null when neither is
     * present, and the SizedSource[] constructor is never called with an empty array.
     */
    public void setOutlineLayers(SizedSource[] routeLayers) {
        int outlineCount;
        int count = routeLayers != null ? routeLayers.length : 0;
        if (this.outline != null) {
            outlineCount = 1;
        } else {
            outlineCount = 0;
        }
        int total = count + outlineCount;
        if (total != 0) {
            if (this.outline != null) {
                SizedSource[] newSources = new SizedSource[total];
                if (routeLayers != null) {
                    System.arraycopy(routeLayers, 0, newSources, 0, routeLayers.length);
                }
                newSources[total - 1] = this.outline;
                this.overlay = new TileOverlay(newSources);
            } else if (routeLayers != null) {
                this.overlay = new TileOverlay(routeLayers);
            }
        } else {
            this.overlay = null;
        }
    }

    /**
     * Adds every entry of repeated field 22 in child 17 of dataRecord to the session's tiles; all
     * entries share the int from field 19. Child 17 is created when missing, so an absent child
     * adds nothing.
     */
    public void readSettings(PanoramaSession session) {
        PanoramaTiles tiles = session.tiles;
        MessageBuffer settings = this.dataRecord.childOrCreate(17);
        int lastModified = settings.getInt(19);
        int totalEntries = settings.getCount(22);
        int index = 0;
        while (index < totalEntries) {
            MessageBuffer entry = settings.getMessage(22, index);
            index++;
            tiles.add(lastModified, entry.getInt(23), entry.getInt(24),
                    entry.getBytes(25));
        }
    }

    /**
     * Returns a shifted copy, leaving the cached array unchanged for the next view.
     */
    private static long[] offsetPoints(int xOff, int yOff, long[] packed) {
        long[] points = new long[packed.length];
        for (int pi = 0; pi < packed.length; pi++) {
            int px = ((int) (packed[pi] >> 32)) - xOff;
            int py = unpackY(packed[pi]) - yOff;
            points[pi] = packCoord(px, py);
        }
        return points;
    }

    /**
     * An instant active source answers for itself; otherwise any available source counts. With no
     * active source the answer is false.
     */
    public boolean isPendingDownload() {
        LocationSource capabilities = activeSource();
        if (capabilities != null) {
            if (capabilities.isInstant()) {
                return capabilities.isAvailable();
            }
            for (int index = 0; index < this.sources.length; index++) {
                if (this.sources[index].isAvailable()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same rule as isPendingDownload, but using each source's pending flag.
     */
    public boolean hasPendingRead() {
        LocationSource capabilities = activeSource();
        if (capabilities != null) {
            if (capabilities.isInstant()) {
                return capabilities.pending;
            }
            for (int index = 0; index < this.sources.length; index++) {
                if (this.sources[index].pending) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The first call after construction, or after a stop during the delay, clears started and
     * defers starting the sources to run() on a new thread; later calls start them at once.
     */
    public synchronized void start2() {
        this.enabled = false;
        if (this.started) {
            this.started = false;
            new Thread(this).start();
            return;
        }
        for (int index = 0; index < this.sources.length; index++) {
            this.sources[index].start();
        }
    }

    /**
     * Waits 2 seconds and then starts every source, unless stop() set enabled meanwhile. In that
     * case started is restored so the next start2 again goes through the delay. An interrupt only
     * shortens the wait.
     */
    public void run() {
        try {
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }
        synchronized (this) {
            if (this.enabled) {
                this.started = true;
                return;
            }
        }
        synchronized (this) {
            if (this.enabled) {
                return;
            }
            for (int index = 0; index < this.sources.length; index++) {
                this.sources[index].start();
            }
        }
    }

    /**
     * Setting enabled also cancels a delayed start still waiting in run().
     */
    public synchronized void stop() {
        this.enabled = true;
        for (int index = 0; index < this.sources.length; index++) {
            this.sources[index].stop();
        }
    }

    public void refresh() {
        for (int index = 0; index < this.sources.length; index++) {
            this.sources[index].refresh();
        }
    }

    /**
     * x fills the high 32 bits; y is masked to 32 bits so a negative y cannot overwrite x. For
     * example, (3, -1) packs to 0x00000003FFFFFFFF, and unpackY gives back -1.
     */
    private static long packCoord(int x, int y) {
        return (((long) x) << 32) | (((long) y) & 4294967295L);
    }

    // region code of a point relative to the viewport (left 8, right 4, top 2, bottom 1)
    private static int outCode(int viewWidth, int viewHeight, int px, int py) {
        int mask_x, mask_y;
        if (px >= 0) {
            mask_x = px > viewWidth ? 1 << 2 : 0;
        } else {
            mask_x = 1 << 3;
        }
        if (py >= 0) {
            mask_y = py > viewHeight ? 1 << 0 : 0;
        } else {
            mask_y = 1 << 1;
        }
        return mask_x | mask_y;
    }

    /**
     * Folds each layer's getCount in base 29, so counts 2 and 3 give 2 * 29 + 3 = 61. Any layer
     * without items makes the result 0, which drawOverlays and renderTile treat as nothing to
     * draw.
     */
    public int computeStateHash() {
        int value = 0;
        for (int index = 0; index < this.layers.length; index++) {
            if (this.layers[index].hasItems()) {
                value = (value * 29) + this.layers[index].getCount();
            } else {
                value = 0;
                break;
            }
        }
        return value;
    }

    /**
     * An incoming -1 never counts as a change but is still stored, so state 5 followed by -1
     * returns false and leaves state at -1.
     */
    public boolean updateState(int incomingState) {
        boolean changed = false;
        if (!(incomingState == -1 || incomingState == this.state)) {
            changed = true;
        }
        this.state = incomingState;
        return changed;
    }

    /**
     * True when every key of the view has a traffic record with cell data that either reports no
     * cells or has timestamp 0; a view without keys counts as loaded.
     */
    public boolean isLoaded(MapView view) {
        Key[] targets = view.keys;
        if (targets != null) {
            for (int idx = 0; idx < targets.length; idx++) {
                TrafficRecord trafficData = this.cacheManager.get(wrapCoord(targets[idx]),
                        false);
                if (trafficData == null || !trafficData.hasCellData() ||
                        !trafficData.hasNoCells() && trafficData.getTimestamp() != 0L) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Writes 8 bytes per point, lat then lon as big-endian ints, the layout bytesToPoints reads
     * back.
     */
    public static byte[] pointsToBytes(GeoPoint[] points) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(points.length * 8);
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        for (int idx = 0; idx < points.length; idx++) {
            dataOutputStream.writeInt(points[idx].lat);
            dataOutputStream.writeInt(points[idx].lon);
        }
        return byteArrayOutputStream.toByteArray();
    }

    public static GeoPoint[] bytesToPoints(byte[] buffer) {
        // A trailing partial record is ignored: 20 bytes give 2 points, and reads never pass the
        // end of the buffer.
        int size = buffer.length / 8;
        GeoPoint[] points = new GeoPoint[size];
        try {
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(buffer);
            DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
            for (int idx = 0; idx < size; idx++) {
                int latitude = dataInputStream.readInt();
                int longitude = dataInputStream.readInt();
                points[idx] = new GeoPoint(latitude, longitude);
            }
        } catch (IOException e) {
        }
        return points;
    }

    /**
     * basePass comes from the constructor that sets nothing, and overlay is cleared because there
     * is no outline yet.
     */
    public TileOverlay(boolean isPrimary) {
        this.basePass = new TileOverlay(false, false);
        setOutlineLayers(null);
    }

    public TileOverlay(boolean z, boolean z1, boolean z2) {
        // Starting at -1 means the first real value passed to updateState reports a change.
        this.state = -1;
    }

    public TileOverlay(boolean enable, boolean child) {
    }

    /**
     * Layer instance; an empty array throws, which setOutlineLayers avoids by passing null for
     * overlay instead.
     */
    public TileOverlay(SizedSource[] overlays) {
        if (overlays.length == 0) {
            throw new IllegalArgumentException();
        }
        this.layers = overlays;
    }

    /**
     * Used by emptyOverlay with id 1 and by fromRecordCompact with id 0, which makes isRoot true.
     */
    private TileOverlay(int identity, GeoPoint coord, int state, int flags) {
        this.id = identity;
        this.centre = coord;
        this.state = state;
    }

    /**
     * Line instance: coords become the primary segment, color is kept in state for getLineColor,
     * and the id comes from the shared counter under LOCK.
     */
    public TileOverlay(GeoPoint[] coords, int color, int width) {
        int identity;
        synchronized (LOCK) {
            identity = nextId;
            nextId = identity + 1;
        }
        this.id = identity;
        this.points = coords;
        this.state = color;
        this.lineWidth = width;
    }

    /**
     * Writes centre, zoom level and enabled in the order readPoint reads them; a null position
     * writes nothing.
     */
    public static void writeRecord(TileOverlay position, DataOutput output) throws IOException {
        if (position != null) {
            GeoPoint.write(position.centre, output);
            output.writeInt(position.zoom.zoomLevel);
            output.writeBoolean(position.enabled);
        }
    }

    /**
     * Below zoom 11 the width is fixed at 2; from 11 on it is clamped to 2..10, so a width of 15
     * at zoom 12 gives 10.
     */
    public final int getLineWidth(ZoomLevel zoomLevel) {
        if (zoomLevel.zoomLevel >= 11) {
            return Math.min(10, Math.max(2, this.lineWidth));
        }
        return 2;
    }

    public boolean hasData() {
        return !StringUtil.isEmpty(TextItem.getString(this.dataRecord, 2));
    }

    public boolean isActiveInstant() {
        LocationSource highestPriority = activeSource();
        return highestPriority != null && highestPriority.isInstant();
    }

    public boolean isActiveOnce() {
        LocationSource highestPriority = activeSource();
        return highestPriority != null && highestPriority.isOnce();
    }

    public int activeValue() {
        LocationSource caps = activeSource();
        // 99999 is returned when no source is active.
        return caps != null ? caps.getPriority() : 99999;
    }

    public String activeName() {
        LocationSource caps = activeSource();
        if (caps != null) {
            return caps.getName();
        }
        return "none";
    }

    public int activePriority() {
        LocationSource caps = activeSource();
        return caps != null ? caps.accuracy : -1;
    }

    public int activeAge() {
        LocationSource caps = activeSource();
        return caps != null ? caps.age : -1;
    }

    public GeoPoint activePoint() {
        LocationSource caps = activeSource();
        return caps != null ? caps.point : null;
    }

    public boolean hasActiveSource() {
        return activeSource() != null;
    }

    public boolean isRoot() {
        boolean result = false;
        if (this.id == 0) {
            result = true;
        }
        return result;
    }

    /**
     * One primary polyline plus any secondary ones, for example 3 secondary segments give 4.
     */
    private static int layerCount(RouteListing routeListing) {
        return routeListing.getSegments() != null ? routeListing.getSegments().length + 1 : 1;
    }

    /**
     * Both bounds are inclusive, so ±4000 itself is inside.
     */
    private static boolean isInsideLimit(int[] point) {
        if (point[0] <= 4000 && point[0] >= -4000) {
            return point[1] <= 4000 && point[1] >= -4000;
        } else {
            return false;
        }
    }

    public final int getSegment(int index) {
        return -1;
    }

    public final int getMarkerColor() {
        return -1;
    }

    public int getFillColor() {
        return -1;
    }

    public int getRouteCount() {
        return 0;
    }

    public final int getStepCount() {
        return 0;
    }

    public boolean isArea() {
        return false;
    }

    public final boolean hasItems() {
        return true;
    }

    public boolean isSelectable() {
        return true;
    }

    public int getShapeKind() {
        return 2;
    }

    public final GeoPoint[] getSecondarySegments() {
        return null;
    }

    // moves the first point onto the +-4000 boundary along the line towards the second
    private static int[] clipPoint(int x1, int y1, int x2, int y2) {
        int dx = x1 - x2;
        int dy = y1 - y2;
        if (x1 > 4000 || x1 < -4000) {
            x1 = x1 > 0 ? 4000 : -4000;
            y1 = y2 + ((int) ((((long) (x1 - x2)) * dy) / dx));
        }
        if (y1 > 4000 || y1 < -4000) {
            y1 = dy + y2 > 0 ? 4000 : -4000;
            x1 = x2 + ((int) ((((long) (y1 - y2)) * dx) / dy));
        }
        return new int[] { x1, y1 };
    }

    public Tile findHit(Key key) {
        return null;
    }

    /**
     * Rebuilds overlay so that it holds only the outline layer.
     */
    public void setOutline(BoxLayer outlineLayer) {
        this.outline = outlineLayer;
        setOutlineLayers(null);
    }

    public void setCacheManager(TrafficService cacheManager) {
        this.cacheManager = cacheManager;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * A length prefix followed by the bytes, the same layout readState skips while started is
     * true. output must also be an OutputStream for the cast to succeed.
     */
    public void writeState(DataOutput output) throws IOException {
        output.writeInt(this.rootRecord.size());
        this.rootRecord.writeTo((OutputStream) output);
    }

    /**
     * Writes recordId and index into fields 39 and 40 of child 37 under child 33 of the root
     * record, creating the children when missing.
     */
    public void setRecordOffset(int recordId, int index) {
        MessageBuffer record = this.rootRecord.childOrCreate(33);
        MessageBuffer segmentRecord = record.childOrCreate(37);
        record.setMessage(37, segmentRecord);
        segmentRecord.setInt(39, recordId);
        segmentRecord.setInt(40, index);
    }

    /**
     * Attaches child 33 to the root record and fills it with a new SEGMENT record (field 16 set to
     * 2) in field 34, 64 in field 35 and recordId in field 36.
     */
    public void addRecordEntry(int recordId) {
        MessageBuffer record = this.rootRecord.childOrCreate(33);
        this.rootRecord.setMessage(33, record);
        MessageBuffer segmentRecord = new MessageBuffer(MessageTypes.SEGMENT);
        segmentRecord.setInt(16, 2);
        record.setMessage(34, segmentRecord);
        record.setInt(35, 64);
        record.setInt(36, recordId);
    }

    /**
     * Stores colour in field 5, width in field 4 and packed points in field 6, the fields
     * fromRecord reads back.
     */
    public MessageBuffer toRecord() throws IOException {
        MessageBuffer record = new MessageBuffer(null);
        record.setInt(5, this.state);
        record.setInt(4, this.lineWidth);
        record.setBytes(6, pointsToBytes(this.points));
        return record;
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public PanoramaSession toSession() {
        return new PanoramaSession(this.dataRecord.childOrCreate(3));
    }

    /**
     * Makes sure child 17 exists and is attached to the root record.
     */
    public void flushRecord() {
        this.rootRecord.setMessage(17, this.rootRecord.childOrCreate(17));
    }

    public void flushCache() {
        this.cacheManager.reset();
    }

    /**
     * Besides clearing the cache, drops the canvas so the next renderTile allocates a new one.
     */
    public void clearCache() {
        this.cacheManager.clear();
        this.canvas = null;
    }

    public void register() {
        Dispatcher.getInstance().submit((Storable) this);
    }

    /**
     * Goes through the isPrimary constructor, so basePass is set and overlay is null.
     */
    public TileOverlay() {
        this(false);
    }

    public void onPause() {
    }

    public void onStateChanged(boolean z) {
    }

    public static TileOverlay emptyOverlay() {
        return new TileOverlay(1, null, 0, 0);
    }

    public boolean isFocusable() {
        return this.enabled;
    }

    public boolean isEnabledAgain() {
        return this.enabled;
    }

    public final int getCount() {
        return this.id;
    }

    public final int getLineColor() {
        return this.state;
    }

    public TileOverlay parentOverlay() {
        return this.overlay;
    }

    public final GeoPoint[] getPrimarySegments() {
        return this.points;
    }

    public GeoPoint[][] getSegments() {
        return null;
    }

    public String dataName() {
        return this.dataRecord.getString(2);
    }

    public TileOverlay(ResultListener parent, GeoPoint point) {
        this(parent, null, point);
    }

    public TileOverlay(ResultListener parent, String name) {
        this(parent, name, null);
    }

    public void addListener(PositionListener listener) {
        this.listeners.addElement(listener);
    }

    public boolean hasDataRecord() {
        return this.dataRecord.hasField(17);
    }

    /**
     * Every cacheManager lookup in this class goes through this wrapper, which puts the tile key
     * inside a new Key with a fixed type byte.
     */
    private static Key wrapCoord(Key key) {
        return new Key((byte) 4, key);
    }

    /**
     * The arithmetic shift brings the high half back with its sign.
     */
    public static int unpackX(long packed) {
        return (int) (packed >> 32);
    }

    public static int unpackY(long packed) {
        return (int) (packed & 4294967295L);
    }

    /**
     * Keeps the result in 0..modulus-1 for a positive modulus, so -90 with 360 gives 270.
     */
    private static int positiveMod(int value, int modulus) {
        int rest = value % modulus;
        return rest >= 0 ? rest : rest + modulus;
    }

    // integer division that rounds away from zero
    public static int divideAwayFromZero(int value, int divisor) {
        // Assumes a positive divisor: 7 / 2 gives 4, and -7 / 2 gives (-7 - 1) / 2 = -4.
        if (value < 0) {
            return (value - (divisor - 1)) / divisor;
        }
        return (value + (divisor - 1)) / divisor;
    }

    /**
     * Picks the run colour: one value for stopped points, one for points that are not moving, and
     * for moving points one each for speed below 25, 25 to 49, and 50 or more. renderTile and
     * drawSubsegment compare these exact values.
     */
    private static int colorOf(TrackPoint trackPoint) {
        if (!trackPoint.isStopped()) {
            if (trackPoint.isMoving()) {
                if (trackPoint.speed >= 25) {
                    if (trackPoint.speed < 50) {
                        return 1627382784;
                    }
                    return 1610660864;
                }
                return 815333376;
            }
            return 1624363473;
        }
        return 16777215;
    }

    public static boolean isDisabledFlag() {
        return false;
    }

    public int getItemCount() {
        return 40;
    }

    public GeoPoint firstPoint() {
        // Needs a non-empty points array.
        return this.points[0];
    }

    /**
     * View-state instance: centre, zoom and enabled are the three values writeRecord saves.
     */
    public TileOverlay(GeoPoint point, ZoomLevel zoomLevel, boolean z) {
        this.centre = point;
        this.zoom = zoomLevel;
        this.enabled = z;
    }

    public static TileOverlay readPoint(DataInput data) throws IOException {
        return new TileOverlay(GeoPoint.read(data), ZoomLevel.fromLevel(data.readInt()),
                data.readBoolean());
    }

    /**
     * Reads an int colour, a signed byte width and then a list of points counted by readPoints.
     */
    public static TileOverlay readSegment(DataInput dataInput) throws IOException {
        int color = dataInput.readInt();
        byte width = dataInput.readByte();
        GeoPoint[] points = readPoints(dataInput);
        return new TileOverlay(points, color, width);
    }

    public static TileOverlay fromRecord(MessageBuffer attach) {
        int color = attach.getInt(5);
        int width = attach.getInt(4);
        GeoPoint[] points = bytesToPoints(attach.getBytes(6));
        return new TileOverlay(points, color, width);
    }

    /**
     * Only records with field 1 equal to 0 are decoded. Their coordinates are divided by 10 with
     * integer division, and field 3 becomes state; every other record gives emptyOverlay.
     */
    public static TileOverlay fromRecordCompact(MessageBuffer attach) {
        if (attach.getInt(1) == 0) {
            MessageBuffer point = attach.childOrCreate(2);
            MessageBuffer coord = point.childOrCreate(1);
            int lat = coord.getInt(1) / 10;
            int lon = coord.getInt(2) / 10;
            GeoPoint origin = new GeoPoint(lat, lon);
            int zoom = point.getInt(3);
            int extraZoom = point.getInt(4);
            return new TileOverlay(0, origin, zoom, extraZoom);
        }
        return emptyOverlay();
    }

    public static GeoPoint[] readPoints(DataInput data) throws IOException {
        // The count is an unsigned short, so at most 65535 points are read.
        int size = data.readUnsignedShort();
        GeoPoint[] points = new GeoPoint[size];
        for (int i = 0; i < size; i++) {
            points[i] = GeoPoint.read(data);
        }
        return points;
    }

    /**
     * Folds the angle into the first quadrant and sets the sign from the quadrant, so 200 degrees
     * returns -(entry 20). This relies on the table holding indices 0 to 90.
     */
    public static int sinDegrees(int degrees) {
        int angle = positiveMod(degrees, 360);
        if (angle < 90) {
            return SIN_TABLE[angle] & 255;
        }
        if (angle < 180) {
            return SIN_TABLE[180 - angle] & 255;
        }
        if (angle < 270) {
            return -(SIN_TABLE[angle - 180] & 255);
        }
        return -(SIN_TABLE[360 - angle] & 255);
    }

    /**
     * Uses the same folding shifted by 90 degrees, so 120 degrees returns -(entry 30) and 0
     * degrees returns entry 90.
     */
    public static int cosDegrees(int degrees) {
        int angle = positiveMod(degrees, 360);
        if (angle >= 90) {
            return angle < 180 ? -(SIN_TABLE[angle - 90] & 255) : angle < 270 ? -(SIN_TABLE[270 - angle] & 255) : SIN_TABLE[angle - 270] & 255;
        } else {
            return SIN_TABLE[90 - angle] & 255;
        }
    }

    /**
     * Each of these returns a new view-state instance, leaving this one unchanged.
     */
    public TileOverlay copy() {
        return new TileOverlay(this.centre, this.zoom, this.enabled);
    }

    public TileOverlay withZoom(ZoomLevel levelSelection) {
        return new TileOverlay(this.centre, levelSelection, this.enabled);
    }

    public TileOverlay withPoint(GeoPoint point) {
        return new TileOverlay(point, this.zoom, this.enabled);
    }
}
