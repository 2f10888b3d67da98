/*
 * Turns the tiles of a street-level panorama into a screen frame on a worker thread, and
 * separately previews map zoom-outs with a scaled snapshot of the map. The instance built with a
 * host owns the lock, the pending result queue and the worker, and keeps a second instance, built
 * with a parent, that holds the path lookup table, the pixel and tile buffers and the image
 * factory. Requests register a TileOverlay whose result arrives through onResult. The result is
 * queued in pending and picked up by run, which builds the session, applies rotation, measures
 * tile coverage, composes four mirrored quadrants and hands the image to the host. The instance
 * built with a MapView instead keeps a zoom snapshot and touch buttons, and its active and
 * settling fields track that preview rather than the worker.
 */
package unnamed;

import java.util.Vector;

public class TileRenderer implements HistoryCollapsible, Runnable, ResultListener
{
    /**
     * Lookup table of the instance built with a parent; run decodes it each frame and reads
     * subpathCount, state and xs from it.
     */
    private Path path;
    private MapView map;
    /**
     * The TileOverlay still awaited. run matches incoming results against it by identity and
     * clears it once its session is taken, so hasRequest is true only in between.
     */
    private TileOverlay request;
    /**
     * Set by startWorker, joined and cleared by stopWorker.
     */
    private Thread worker;

    /**
     * In the host-built instance this is the stop signal: stopWorker sets it, run returns when it
     * sees it, and onResult drops results while it is set. In the map-built instance it marks a
     * zoom preview in progress.
     */
    private boolean active;
    /**
     * Pixels of the tileCols by tileRows scale bitmap, refilled for each quadrant and reallocated
     * only when that size changes.
     */
    private int[] tileBuffer;
    public int viewHeight;
    /**
     * Has two uses. In the host-built instance scroll stores the rotation step here (-512, 0 or
     * 512). In the child, setZoom stores the shift that maps full-resolution lookup coordinates to
     * tile-buffer cells.
     */
    private int zoomShift;
    private Object cacheLock;
    /**
     * In the child, the viewWidth by viewHeight frame that the quadrants are written into; in the
     * map-built instance, the half-size snapshot taken by loadZoom.
     */
    private int[] pixels;
    /**
     * Volatile because pause and resume write it without holding lock. While it is set, the worker
     * waits on lock instead of processing.
     */
    private volatile boolean suspended;
    private boolean settling;
    /**
     * Results queued by onResult and consumed oldest first by run, both under lock.
     */
    private Vector pending;

    /**
     * Point asked for by requestAt, or the map centre when a zoom preview starts; reset clears it.
     */
    private GeoPoint center;
    /**
     * Heading the child's frame is being composed at; it is copied to heading once the frame is
     * drawn.
     */
    private int renderHeading;

    /**
     * In milliseconds. scroll stores the time the rotation step changed. prepareView, touch and
     * loadZoom store a deadline 1200 ms ahead, which checkIdle compares with the clock.
     */
    private long lastInputTime;


    /**
     * Holds lock across startWorker, which waits on lock until the new worker's first notify;
     * without the monitor that wait would throw IllegalMonitorStateException. The current heading
     * is kept and recorded in asked.
     */
    public final void requestAt(String name, GeoPoint p) {
        synchronized (lock) {
            center = p;
            asked = new PanoramaLink(heading, name);
            startWorker(new TileOverlay(this, name));
        }
    }

    /**
     * Unlike requestAt, this replaces the heading with angle and leaves center as it was. The link
     * name is the point's encoded form.
     */
    public final void requestZoom(GeoPoint point, int angle) {
        synchronized (lock) {
            heading = angle;
            asked = new PanoramaLink(angle, point.encode());
            startWorker(new TileOverlay(this, point));
        }
    }

    /**
     * Moves along a link of the current panorama without starting a worker; the running worker
     * receives the result through onResult. Returns false when no link lies that way or a request
     * is still outstanding, so at most one request is in flight.
     */
    public boolean beginRequest(boolean dir) {
        synchronized (lock) {
            if (!(this.hasNameFor(dir))) {
                return false;
            }
            if ((this.hasRequest())) {
                return false;
            }
            Toolkit.addMoves(dir, 1);
            String name = this.nameFor(dir);
            // Going back records the reverse heading. Adding 32768 is half of the 16-bit circle,
            // and the mask keeps the result in 0..65535, so heading 40000 gives 7232.
            asked = new PanoramaLink(dir ? heading : (heading + 32768) & 0xFFFF, name);
            this.request = new TileOverlay(this, name);
            // The same three calls, in the same order, that startWorker makes before it starts a
            // worker.
            this.request.flushRecord();
            this.request.addRecordEntry(0);
            this.request.register();
            return true;
        }
    }

    /**
     * The shared NavState from getInstance. run and releaseNav consult and advance it to choose
     * the detail level and to decide whether to retry.
     */
    private NavState navState;
    public int tileRows;
    public int zoomLevel;
    public int tileCols;
    /**
     * A 16-bit angle, with 0..65535 making a full turn. In the host-built instance it is the view
     * heading; in the child it is the heading of the last frame drawn, which the redraw check
     * compares.
     */
    public int heading;
    /**
     * Both are taken from the session when it arrives. In the child, activeKey instead records the
     * id of the session last drawn.
     */
    public String activeId;
    public String activeKey;
    /**
     * Means the frame must be drawn again. In the child, after the coverage pass, it means only
     * some tiles were found.
     */
    public boolean dirty;
    public StreetViewScreen host;
    /**
     * Monitor for the worker's state. run holds it throughout and releases it only inside wait
     * calls.
     */
    public Object lock;
    public PanoramaSession current;
    public boolean altMode;
    public int viewWidth;
    /** Size of the whole screen, which the frame fills in alt mode (set by setViewport). */
    public int fullWidth;
    public int fullHeight;
    /** Heading (16-bit angle) the frame last handed to the host was drawn at. */
    public int shownHeading;
    /** The last frame drawn had every tile it needed at its zoom level. */
    public boolean fullyLoaded;
    /** Worker stopped: the renderer shows nothing more, and no title. */
    protected boolean closed;
    /** The panorama on show, as the link it was reached by (null before the first comes). */
    protected PanoramaLink model;
    /** Heading and name of the panorama asked for last; it becomes the model when it comes. */
    protected PanoramaLink asked;

    /**
     * Returns the mode in effect afterwards. Turning the mode on is refused with a hint unless
     * navState is at its first level; turning it off is always allowed. Full screen is switched
     * before applyViewport resizes the child.
     */
    public final boolean setAltMode(boolean flag) {
        synchronized (lock) {
            if (altMode == flag) {
                return altMode;
            }
            if (flag && !(navState.isFirstLevel())) {
                this.showFailure();
                return false;
            }
            Toolkit.setFullScreen(flag);
            altMode = flag;
            applyViewport();
            return altMode;
        }
    }

    private TileRenderer child;

    /**
     * Resizes the child to the full screen in alt mode, otherwise to the view. It then marks dirty
     * and wakes the worker so the next frame uses the new size; the inner synchronized block
     * re-enters the monitor already held.
     */
    private void applyViewport() {
        synchronized (lock) {
            if (altMode) {
                child.setSize(fullWidth, fullHeight);
            } else {
                child.setSize(viewWidth, viewHeight);
            }

            synchronized (lock) {
                dirty = true;
                wake();
            }
        }
    }

    /**
     * Checks liveness under lock but calls releaseNav outside it. When releaseNav reports that
     * navState is done, the worker is stopped; otherwise it keeps running at the level releaseNav
     * moved to.
     */
    public final void stopIfIdle() {

        boolean running = false;
        synchronized (lock) {
            if ((worker != null) && (worker.isAlive())) {
                running = true;
            }
        }

        if ((running)) {
            if (!(releaseNav())) {
                stopWorker();
            }
        }
    }

    /**
     * Worker body. The first notify releases startWorker, which is waiting on lock. The rest runs
     * holding lock and loops: take pending results, apply rotation, decide whether to render,
     * compose the frame and hand it to the host. It ends when active is set, when a result reports
     * started, when a session comes back empty, or when releaseNav says to stop after an
     * OutOfMemoryError.
     */
    public void run() {
        synchronized (lock) {
            lock.notify();
        }
        try {
            // animating starts true so that the first frame is drawn; animated records whether the
            // last frame came from rotation.
            dirty = false;
            animating = true;
            animated = false;
            synchronized (lock) {
                outer:
                while (true) {
                    try {
                        boolean render = false;
                        // active is the stop signal here. When it is already set, render stays
                        // false and run returns.
                        if (!(active)) {
                            while (true) {
                                if (!(suspended)) {
                                    boolean changedImg = dirty;
                                    if (pending.size() != 0) {
                                        boolean changed = false;
                                        while (pending.size() > 0) {
                                            TileOverlay newRequest = (TileOverlay) pending.elementAt(0);
                                            // A result that reports started ends the worker:
                                            // navState is marked done and a waiting message shown
                                            // before RenderAbort unwinds run.
                                            if (newRequest.started) {
                                                navState.markDone();
                                                showWaiting();
                                                throw new RenderAbort(null);
                                            }
                                            boolean reload = false;

                                            // Only the result for the outstanding request replaces
                                            // the session. The old session is dropped and
                                            // collected first so that both need not fit in memory
                                            // at once, and firstUpdate lets adjustHeading aim the
                                            // first view.
                                            if (request == newRequest) {
                                                boolean firstUpdate = current == null;
                                                current = null;
                                                System.gc();
                                                if ((newRequest.hasData())) {
                                                    current = newRequest.toSession();
                                                    // The link asked for becomes the model only now that
                                                    // its panorama has arrived.
                                                    model = asked;
                                                    activeId = current.id;
                                                    activeKey = current.getKey();
                                                    adjustHeading(current, firstUpdate);
                                                    Item.postItem(activeId,
                                                            current.origin);
                                                } else {
                                                    activeId = null;
                                                    activeKey = null;
                                                }

                                                // settling is set with each new session. The host
                                                // learns of the session, or of its absence, before
                                                // an empty result aborts the worker.
                                                settling = true;
                                                host.setConnection(current);
                                                if (current == null) {
                                                    throw new RenderAbort(null);
                                                }
                                                navState.isLimitReached();
                                                request = null;
                                                reload = true;
                                            }
                                            // A result that carries a data record for the active
                                            // panorama updates the current session's settings and
                                            // forces a redraw, even when it was not the
                                            // outstanding request.
                                            if ((newRequest.hasDataRecord())
                                                    && (newRequest.dataName().equals(activeId))) {
                                                reload = true;
                                                newRequest.readSettings(current);
                                            }
                                            // Non-short-circuit OR, so a single reload anywhere in
                                            // the queue marks the frame changed.
                                            changed = (
                                                    changed
                                                            | reload
                                            );
                                            pending.removeElementAt(0);
                                        }
                                        changedImg = (
                                                changedImg
                                                        | changed
                                        );
                                    }
                                    dirty = changedImg;
                                    // A frame is composed only while animating is set.
                                    // requestRedraw sets it and every drawn frame clears it, so a
                                    // dirty flag alone waits for the next request.
                                    if ((animating)) {
                                        int rotationStep;
                                        synchronized (cacheLock) {
                                            rotationStep = 0;
                                        }
                                        boolean changed;
                                        long ms = System.currentTimeMillis();
                                        // In this instance zoomShift holds the rotation step
                                        // written by scroll: -512, 0 or 512 per pass.
                                        rotationStep = zoomShift;
                                        if (rotationStep == 0) {
                                            changed = false;
                                        } else {
                                            // In this instance only scroll writes lastInputTime,
                                            // and only when the step changes, so this measures how
                                            // long the current turn has lasted.
                                            int idleTime =
                                                    (int) (ms - lastInputTime);

                                            // rotate faster the longer the input is held
                                            if ((idleTime > 150)
                                            ) {
                                                rotationStep *= 2;
                                            }
                                            // The steps compound: 512 becomes 1024 after 150 ms,
                                            // and 1024 + 2048 = 3072 after 300 ms, six times the
                                            // starting rate.
                                            if ((idleTime > 300)
                                            ) {
                                                rotationStep +=
                                                        (rotationStep * 2);
                                            }

                                            changed = true;
                                            // The mask keeps the heading in 0..65535, so 65000 +
                                            // 1024 wraps to 488.
                                            heading = (heading + rotationStep) & 65535;
                                            dirty = true;
                                            animated = true;
                                        }
                                        // When rotation stops, one more frame is forced with
                                        // animated cleared, so that frame is drawn at navState's
                                        // level rather than the default level used while turning.
                                        if ((!(changed)) && (animated)) {
                                            dirty = true;
                                            animated = false;
                                        }
                                        if ((dirty)) {
                                            render = true;
                                            break;
                                        }
                                    }
                                    // Nothing to draw: ask for any missing tile level, then wait
                                    // up to 100 ms, which releases lock so that onResult and the
                                    // other callers can get in.
                                    drawCurrent();
                                    pauseBriefly();
                                    continue outer;
                                }
                                // Suspended: wait with lock released until woken. A wake after
                                // stopWorker has set active ends the worker; any other wake goes
                                // round the loop again.
                                try {
                                    lock.wait();
                                } catch (InterruptedException e) {
                                }
                                if ((active)) {
                                    break;
                                }
                            }
                        }
                        if (!(render)) {
                            return;
                        }

                        // From here on the frame is built in the child, which owns the lookup
                        // table, the buffers and the state of the last frame drawn. The host-built
                        // instance supplies the session and heading.
                        boolean wasAnimated = animated;
                        TileRenderer target = child;
                        PanoramaSession session = current;
                        int angle = heading;
                        target.renderHeading = angle;
                        boolean redraw;
                        // A blank session skips coverage measurement and is always redrawn.
                        if (session.blank) {
                            target.setZoom(0);
                            redraw = true;
                        } else {
                            Path grid = target.path;
                            int halfWidth = target.viewWidth / 2;
                            int halfHeight = target.viewHeight / 2;
                            TileRenderer owner = target.parent;
                            // decode is given the quadrant size halfWidth by halfHeight, the
                            // session, and a timer that navState picks for the current mode.
                            grid.decode(halfWidth, halfHeight, session,
                                    owner.navState.getTimer(owner.altMode));
                            session.tiles.beginFrame();
                            int zoom;
                            // While turning, the default level is used; at rest, navState chooses
                            // the level. Either way it is capped at the session's maxZoom.
                            if (wasAnimated) {
                                zoom = NavState.getDefaultLevel();
                            } else {
                                zoom = target.navState.getStatusCode();
                            }
                            target.setZoom(Math.min(zoom, session.maxZoom));
                            target.active = target.navState.isAtStart();
                            // Coverage pass. A null canvas draws nothing, and the area, twice the
                            // tile buffer in each direction around the heading, spans all four
                            // quadrants.
                            int coverage = drawTiles(null, session, -target.tileCols,
                                    -target.tileRows, target.tileCols * 2, target.tileRows * 2,
                                    target.zoomLevel, angle, target.active);
                            target.dirty = false;
                            if (target.zoomLevel > 0) {
                                // fall back to the coarsest level when tiles are missing
                                boolean fallback;
                                // When the child is not active, any missing tile forces level 0.
                                // When it is active, only a total miss does; a partial miss keeps
                                // the level and leaves dirty set, which later becomes settling in
                                // the child and a false fullyLoaded.
                                if (!(target.active)) {
                                    fallback = coverage != 0;
                                } else {
                                    fallback = coverage == 2;
                                    target.dirty = coverage == 1;
                                }
                                if (fallback) {
                                    target.setZoom(0);
                                }
                            }
                            // The frame is skipped only when the session id, heading, level and
                            // size all match the last frame drawn and the final test also passes;
                            // in any other case redraw stays true.
                            redraw = !(session.id.equals(target.activeKey)
                                    && target.heading == angle
                                    && target.lastZoom == target.zoomLevel
                                    && target.lastViewWidth == target.viewWidth
                                    && target.lastViewHeight == target.viewHeight
                                    && (!target.active || !target.settling || target.dirty));
                        }
                        // Nothing new: clear dirty and loop without touching the host.
                        if (!(redraw)) {
                            dirty = false;
                            continue outer;
                        }

                        target = child;
                        session = current;
                        Bitmap image;
                        // A blank session gives a black frame of the view size.
                        if (session.blank) {
                            image = target.imageFactory.blankImage(target.viewWidth,
                                    target.viewHeight);
                            CanvasPainter blankCanvas = image.getGraphics();
                            blankCanvas.setColor(0);
                            blankCanvas.fillRect(0, 0, image.getWidth(), image.getHeight());
                        } else {
                            // The tile buffer and scale bitmap are tileCols by tileRows and are
                            // reallocated only when the level changes that size. The old buffer is
                            // dropped and collected first to limit peak memory.
                            int size = target.tileCols * target.tileRows;
                            if (target.tileBuffer == null || target.tileBuffer.length != size) {
                                target.tileBuffer = null;
                                System.gc();
                                target.tileBuffer = new int[size];
                                target.scale = target.imageFactory.blankImage(target.tileCols,
                                        target.tileRows);
                            }
                            CanvasPainter tileCanvas = target.scale.getGraphics();
                            session.tiles.beginCompose();
                            TileRenderer owner = target.parent;
                            // reduced is true when the coverage pass fell back below the level
                            // navState asked for; it selects which timer measures this pass.
                            boolean reduced = target.zoomLevel != target.navState.getStatusCode();
                            Stopwatch pass = owner.navState.getTimerFor(reduced, owner.altMode);
                            pass.start();

                            // each quadrant is rendered on its own and mirrored into place

                            drawTiles(tileCanvas, session, 0, 0, target.tileCols, target.tileRows,
                                    target.zoomLevel, target.renderHeading, target.active);
                            copyPixels(target.scale, target.tileBuffer);
                            int width = target.path.subpathCount;
                            int height = target.path.state;
                            // Each lookup entry packs x in its low 16 bits and y in its high 16
                            // bits at full resolution; shifting by zoomShift brings both into
                            // tile-buffer cells.
                            int[] lookup = target.path.xs;
                            int src = 0;
                            // Lower-right quadrant: start at the view centre and walk right and
                            // down. After each lookup row of subpathCount pixels, adding
                            // viewWidth/2 lands on the centre column of the next row. For a 240
                            // wide view, 120 + 120 steps reach the next row's start, and + 120 is
                            // its centre. This holds only while subpathCount equals viewWidth/2.
                            int dst = target.viewWidth / 2 + target.viewHeight / 2 * target.viewWidth;
                            int skip = target.viewWidth / 2;
                            for (int row = 0; row < height; row++) {
                                for (int col = 0; col < width; col++) {
                                    int packed = lookup[src];
                                    // For example, packed 0x00300050 with zoomShift 1 gives px
                                    // 0x50 >> 1 = 40 and py 0x30 >> 1 = 24.
                                    int px = (packed & 0xffff) >> target.zoomShift;
                                    int py = (packed >> 16 & 0xffff) >> target.zoomShift;
                                    target.pixels[dst] = target.tileBuffer[py * target.tileCols + px];
                                    dst++;
                                    src++;
                                }
                                dst += skip;
                            }

                            // Upper-right quadrant: tiles from the rows above, read with y flipped
                            // so that the same lookup table applies. With tileRows 61, lookup row
                            // 0 reads buffer row 60, the row nearest the centre.
                            drawTiles(tileCanvas, session, 0, -target.tileRows, target.tileCols,
                                    target.tileRows, target.zoomLevel, target.renderHeading,
                                    target.active);
                            copyPixels(target.scale, target.tileBuffer);
                            width = target.path.subpathCount;
                            height = target.path.state;
                            lookup = target.path.xs;
                            src = 0;
                            // Writing starts on the row just above the centre and climbs. With
                            // viewWidth 240 a row starts at 120 + r*240 and ends at (r+1)*240;
                            // subtracting 360 gives 120 + (r-1)*240, the centre column of the row
                            // above.
                            dst = target.viewWidth / 2 + (target.viewHeight / 2 - 1) * target.viewWidth;
                            skip = -(target.viewWidth + target.viewWidth / 2);
                            for (int row = 0; row < height; row++) {
                                for (int col = 0; col < width; col++) {
                                    int packed = lookup[src];
                                    int px = (packed & 0xffff) >> target.zoomShift;
                                    int py = (packed >> 16 & 0xffff) >> target.zoomShift;
                                    int flippedY = target.tileRows - py - 1;
                                    target.pixels[dst] = target.tileBuffer[flippedY * target.tileCols + px];
                                    dst++;
                                    src++;
                                }
                                dst += skip;
                            }

                            // Lower-left quadrant: tiles to the left of the heading, read with x
                            // flipped and written right to left from the column just left of the
                            // centre.
                            drawTiles(tileCanvas, session, -target.tileCols, 0, target.tileCols,
                                    target.tileRows, target.zoomLevel, target.renderHeading,
                                    target.active);
                            copyPixels(target.scale, target.tileBuffer);
                            width = target.path.subpathCount;
                            height = target.path.state;
                            lookup = target.path.xs;
                            src = 0;
                            dst = target.viewWidth / 2 - 1 + target.viewHeight / 2 * target.viewWidth;
                            // With viewWidth 240 a row starts at column 119 and ends at r*240 - 1;
                            // adding 360 lands on column 119 of the next row.
                            skip = target.viewWidth + target.viewWidth / 2;
                            for (int row = 0; row < height; row++) {
                                for (int col = 0; col < width; col++) {
                                    int packed = lookup[src];
                                    int px = (packed & 0xffff) >> target.zoomShift;
                                    int py = (packed >> 16 & 0xffff) >> target.zoomShift;
                                    int flippedX = target.tileCols - px - 1;
                                    target.pixels[dst] = target.tileBuffer[py * target.tileCols + flippedX];
                                    dst--;
                                    src++;
                                }
                                dst += skip;
                            }

                            // Upper-left quadrant: both axes are flipped, and pixels are written
                            // right to left and upward from the pixel diagonally above and left of
                            // the centre.
                            drawTiles(tileCanvas, session, -target.tileCols, -target.tileRows,
                                    target.tileCols, target.tileRows, target.zoomLevel,
                                    target.renderHeading, target.active);
                            copyPixels(target.scale, target.tileBuffer);
                            width = target.path.subpathCount;
                            height = target.path.state;
                            lookup = target.path.xs;
                            src = 0;
                            dst = target.viewWidth / 2 - 1 + (target.viewHeight / 2 - 1) * target.viewWidth;
                            // With viewWidth 240, after a row dst is at r*240 - 1; subtracting 120
                            // gives column 119 of the row above.
                            skip = -(target.viewWidth / 2);
                            for (int row = 0; row < height; row++) {
                                for (int col = 0; col < width; col++) {
                                    int packed = lookup[src];
                                    int px = (packed & 0xffff) >> target.zoomShift;
                                    int py = (packed >> 16 & 0xffff) >> target.zoomShift;
                                    int flippedY = target.tileRows - py - 1;
                                    int flippedX = target.tileCols - px - 1;
                                    target.pixels[dst] = target.tileBuffer[flippedY * target.tileCols + flippedX];
                                    dst--;
                                    src++;
                                }
                                dst += skip;
                            }
                            if (target.zoomLevel > 0 && NavState.isSupported()) {
                                session.tiles.endFrame();
                            }

                            // The child's frame buffer becomes the image. The last-drawn fields
                            // set below are what the redraw check compares against next time.
                            image = target.imageFactory.fromPixels(target.pixels,
                                    target.viewWidth, target.viewHeight, false);
                            pass.stop();
                            target.activeKey = session.id;
                            target.heading = target.renderHeading;
                            target.lastZoom = target.zoomLevel;
                            target.lastViewWidth = target.viewWidth;
                            target.lastViewHeight = target.viewHeight;
                            // A partial frame leaves settling set in the child and fullyLoaded
                            // false in this instance.
                            target.settling = target.dirty;
                            fullyLoaded = !target.dirty;
                        }
                        // With animating cleared, no further frame is composed until requestRedraw
                        // sets it again, since the rotation code also sits behind it.
                        animating = false;
                        dirty = false;
                        shownHeading = target.renderHeading;
                        host.setOverlay(image);
                        continue outer;
                    } catch (OutOfMemoryError e) {
                    }
                    // After an OutOfMemoryError, releaseNav cancels tile requests and advances
                    // navState. The loop retries while it returns true, and the worker ends when
                    // it returns false.
                    if (!(releaseNav())) {
                        return;
                    }
                }
            }
        } catch (RenderAbort abort) {
            return;
        } catch (Throwable e) {
            // Any other failure is logged under this tag and its message shown by the host; the
            // worker then ends.
            EventLogger.logError("SVC-RT", e);
            host.showMessage(e.getMessage());
        }
    }

    /**
     * State of the last frame the child drew, which run compares with the next to skip an
     * identical redraw.
     */
    private int lastZoom;
    private int lastViewWidth;
    private int lastViewHeight;

    /**
     * In the child, the tileCols by tileRows bitmap that quadrants are drawn into. In the
     * map-built instance, the scaled snapshot that drawOverlay paints, or null when there is none.
     */
    private Bitmap scale;

    /**
     * Draws the zoom-out preview centred on center, sized to the map at the target zoom relative
     * to baseZoom. It draws only while a zoom-out is active and the target area is not already
     * wholly on the map. Once settling, it drops the snapshot instead when the image would fall
     * wholly off screen or when the map now covers the whole area.
     */
    public void drawOverlay(CanvasPainter canvas) {
        if ((!(active))) {
            return;
        }
        if ((!(isZoomingOut()))) {
            return;
        }
        if ((isCenterVisible())) {
            return;
        }

        ScreenPoint pt = map.toScreen(center);

        // Example: a 240 by 320 map with ratio 2 gives a 120 by 160 preview, whose top left is
        // then moved 60 left and 80 up from the centre's screen point.
        int ratioZ = map.getZoom().pixelsRatioTo(baseZoom);
        int w = map.width / ratioZ;
        int h = map.height / ratioZ;

        pt.x -= w / 2;
        pt.y -= h / 2;


        if ((
                (active)
                && (
                settling
        )))
        {
            if ((
                    (pt.x > map.width)
                            || (pt.x + w < 0)
                            || (pt.y > map.height)
                            || (pt.y + h < 0)
            ))
            {
                scale = null;
                pixels = null;
                return;
            }
            GeoPoint topLeft = center.offset(-(w / 2),
                    -(h / 2), map.getZoom());
            GeoPoint bottomRight = center.offset((w / 2),
                    (h / 2), map.getZoom());

            if ((
                    (map.contains(center, true))
                            && (map.contains(topLeft, true))
                            && (map.contains(bottomRight, true))
            ))
            {
                scale = null;
                pixels = null;
                return;
            }
        }
        if ((scale != null)) {
            canvas.drawImage(scale, pt.x, pt.y);
        }
    }

    /**
     * The zoom being moved to and the zoom when the preview began; a zoom-out means baseZoom is
     * finer than targetZoom.
     */
    private ZoomLevel targetZoom;
    private ZoomLevel baseZoom;

    /**
     * animating gates frame composition in run; animated records that the last frame came from
     * rotation.
     */
    private boolean animating;
    private boolean animated;
    /**
     * Set only in the child. It links back to the instance whose navState and altMode pick the
     * timers.
     */
    private TileRenderer parent;

    /**
     * Drops the snapshot buffers, so drawOverlay draws nothing until loadZoom takes a new
     * snapshot.
     */
    public void collapseHistory() {
        pixels = null;
        scale = null;
    }

    /**
     * Moves the map to the given zoom. It returns false with a pending message when that zoom is
     * missing or finer than the map allows at its centre. When the target view fits inside the map
     * it just zooms. On a zoom-out it first takes a half-size snapshot at baseZoom, then zooms and
     * builds a scaled copy for drawOverlay. The idle deadline moves 1200 ms ahead in every case.
     */
    private boolean loadZoom(ZoomLevel to, NavigationController source) {
        lastInputTime = System.currentTimeMillis() + 1200;

        if ((to == null)
                || (to.zoomLevel > map.maxZoomAt(
                map.getCenter()))) {
            if ((source != null)) {
                source.setPending(Strings.getString(218), 2);
            }
            return false;
        }
        targetZoom = to;
        if ((isCenterVisible())) {
            map.setZoom(targetZoom);
            return true;
        }
        if ((isZoomingOut())) {
            // The snapshot is taken at most once per preview, and only while the map still shows
            // baseZoom, so it is never a copy of an already zoomed map.
            if ((
                    (pixels == null)
                            && (map.getZoom() == baseZoom)
                            && (baseZoom.zoomOut() != null)
            ))
            {
                try {
                    Job factory = Strings.getInstance().getImages();
                    // Half sizes round up, so a 241 wide map gives 121.
                    int tmpWidth = map.width + 1;
                    tmpWidth /= 2;
                    int tmpHeight = map.height + 1;
                    tmpHeight /= 2;
                    Bitmap tmp = factory.blankImage(tmpWidth,
                            tmpHeight);

                    int[] tmpBuffer = new int[tmpWidth * tmpHeight];
                    int[] snapshot = new int[tmpWidth * tmpHeight];
                    // The four calls render the map's four quadrants and pack every second pixel
                    // of each into its quarter of snapshot, which ends up holding the whole map at
                    // half size.
                    copyQuadrant(tmp, tmpBuffer, snapshot, 0,
                            0, tmpWidth, tmpHeight);
                    copyQuadrant(tmp, tmpBuffer, snapshot,
                            tmpWidth, 0, tmpWidth, tmpHeight);
                    copyQuadrant(tmp, tmpBuffer, snapshot, 0,
                            tmpHeight, tmpWidth, tmpHeight);
                    copyQuadrant(tmp, tmpBuffer, snapshot,
                            tmpWidth, tmpHeight, tmpWidth,
                            tmpHeight);
                    int ratio = baseZoom
                            .zoomOut()
                            .pixelsRatioTo(baseZoom);
                    // The half-size copy already covers a ratio of 2; a larger ratio is reduced
                    // further by ratio / 2, so a ratio of 4 halves the copy again.
                    if (ratio > 2) {
                        snapshot = downsample(snapshot,
                                tmpWidth, tmpHeight, ratio / 2);
                    }
                    pixels = snapshot;
                } catch (OutOfMemoryError e) {
                    pixels = null;
                }
            }
            map.setZoom(targetZoom);
            ZoomLevel old = baseZoom;
            ZoomLevel target = targetZoom;
            Bitmap image = null;
            try {
                // A zoom-out by more than one step from the snapshot's level is handled by
                // downsampling the snapshot by the remaining ratio.
                if ((
                        (old.isFinerThan(target))
                                && (pixels != null)
                ))
                {
                    int[] tmpBuffer = null;
                    ZoomLevel next = old.zoomOut();
                    if ((next.isFinerThan(target))) {
                        // The snapshot is the map divided by next's ratio to old. Downsampling by
                        // target's ratio to next leaves the map divided by target's ratio to old,
                        // which is the size used for the image below.
                        int tmpWidth = map.width
                                / next.pixelsRatioTo(old);
                        int tmpHeight = map.height
                                / next.pixelsRatioTo(old);


                        int ratio = target.pixelsRatioTo(next);

                        tmpBuffer = downsample(pixels, tmpWidth,
                                tmpHeight, ratio);
                    } else {
                        tmpBuffer = pixels;
                    }
                    if (tmpBuffer != null) {
                        int tmpWidth = map.width
                                / target.pixelsRatioTo(old);
                        int tmpHeight = map.height
                                / target.pixelsRatioTo(old);

                        image = Strings.getInstance().getImages().fromPixels(
                                tmpBuffer, tmpWidth,
                                tmpHeight, false);

                    }
                }
            } catch (OutOfMemoryError e) {
                // Out of memory: both the scaled image and the snapshot are dropped, so the
                // preview disappears.
                image = null;
                pixels = null;
                System.gc();
            }

            scale = image;
        }
        return true;
    }

    /**
     * Only on touch screens. It shows the zoom-in button while a finer zoom exists and the map
     * allows it at its centre, and the zoom-out button while a coarser zoom exists, judging both
     * against the target zoom when one is set.
     */
    public void paint(CanvasPainter canvas) {
        if ((!(Strings.isTouchScreen()))) {
            return;
        }
        if ((Strings.isTouchScreen())) {
            ZoomLevel zoom;
            if (targetZoom == null) {
                zoom = map.getZoom();
            } else {
                zoom = targetZoom;
            }
            if ((
                    (zoom.zoomIn() != null)
                            && (zoom.zoomLevel < map.maxZoomAt(
                    map.getCenter())))) {
                setZoomInVisible(true);
            } else {
                setZoomInVisible(false);
            }
            if (zoom.zoomOut() == null) {
                setZoomOutVisible(false);
            } else {
                setZoomOutVisible(true);
            }
        }
        zoomInButton.paintIfVisible(canvas, 0, 0);
        zoomOutButton.paintIfVisible(canvas, 0, 0);
    }

    private ToolBar zoomInButton;
    private ToolBar zoomOutButton;


    /**
     * Doubles a region of the bitmap in both directions and draws it, returning false without
     * drawing unless the output is exactly twice the input. Each source pixel is preceded by the
     * average of itself and its left neighbour, and each output row is written twice.
     */
    public static boolean drawScaled(Bitmap source, CanvasPainter canvas,
                                     int x, int y, int outWidth, int outHeight,
                                     int srcX, int srcY, int inWidth, int inHeight) {
        if ((outWidth != inWidth * 2)
                || (outHeight != inHeight * 2)) {
            return false;
        }
        // src holds the inWidth by inHeight region read from the bitmap, and dst the doubled
        // outWidth by outHeight output.
        int[] src = new int[inWidth * inHeight];
        int[] dst = new int[outWidth * outHeight];
        source.getPixels(src, 0, inWidth, srcX, srcY,
                inWidth, inHeight);
        for (int row = 0; row < inHeight; ++row) {
            // Starting color1 at the row's first pixel makes the first inserted column a copy of
            // that pixel.
            int color1 = src[(row * inWidth)];
            int col = 0;
            // Output rows come in pairs, so input row r starts at 2 * r * outWidth and its copy
            // one outWidth later.
            int outStart = row * outWidth * 2;
            int inIndex = row * inWidth;
            while (col < inWidth) {
                int color2 = src[inIndex];
                // average of the neighbouring pixels for the inserted column
                int inter = ((color1 ^ color2) & ~0x10101) >> 1;
                inter += (color1 & color2);
                color1 = color2;
                int i = outStart + (col * 2);
                dst[i] = inter;
                dst[(i + 1)] = color1;
                i += outWidth;
                dst[i] = inter;
                dst[(i + 1)] = color1;
                ++col;
                ++inIndex;
            }
        }
        canvas.drawImage(Strings.getInstance().getImages()
                .fromPixels(dst, outWidth, outHeight, false),
                x, y);

        return true;
    }

    /**
     * Scales a region of the bitmap to outWidth by outHeight; flag bit 0 asks for smoothing and
     * bit 1 for alpha. Two exact cases on the whole image take fast paths: halving with flags 1
     * averages 2 by 2 blocks, and doubling with flags 0 repeats pixels. Every other case goes
     * through a 16.16 fixed-point resampler.
     */
    public static Bitmap scaleImage(Bitmap image, int startX, int startY,
                                    int inWidth, int inHeight, int outWidth,
                                    int outHeight, int flags) {
        if (
                (
                        (startX == 0)
                                && (startY == 0)
                                && (inHeight == image.getHeight())
                                && (inWidth == image.getWidth()))) {
            // Each channel of the four pixels is summed in place and shifted right by 2. Four red
            // bytes sum to at most 0x3FC0000, which fits in an int, and the mask drops whatever
            // moved below the channel. Alpha is not kept.
            if (
                    (inWidth == outWidth * 2)
                            && (inHeight == outHeight * 2)
                            && (flags == 1)
            ) {
                int w2 = image.getWidth();
                w2 >>= 1;
                int h2 = image.getHeight();
                h2 >>= 1;
                int[] src = new int[image.getWidth()
                        * image.getHeight()];
                image.getPixels(src, 0, image.getWidth(), 0, 0,
                        image.getWidth(), image.getHeight());

                int[] dst = new int[w2 * h2];
                for (int row = 0; row < h2; ++row) {
                    int dx = 0;
                    // s1 and s2 index the two source rows behind output row row; both step by 2
                    // per output pixel.
                    int s1 = row * image.getWidth() * 2;
                    int s2 = s1 + image.getWidth();
                    int d1 = row * w2;
                    while (dx < w2) {
                        int sc1 = src[s1];
                        int sc2 = src[(s1 + 1)];
                        int sc3 = src[s2];
                        int sc4 = src[(s2 + 1)];
                        dst[(d1 + dx)] = ((((
                                (((sc1 & 0xFF0000)
                                        + (sc2 & 0xFF0000)) + (sc3 & 0xFF0000))
                                        + (sc4 & 0xFF0000)) >> 2) & 0xFF0000)
                                | (((
                                (((sc1 & 0xFF00)
                                        + (sc2 & 0xFF00))
                                        + (sc3 & 0xFF00))
                                        + (sc4 & 0xFF00)) >> 2) & 0xFF00)
                                | (((
                                (((sc1 & 0xFF)
                                        + (sc2 & 0xFF))
                                        + (sc3 & 0xFF))
                                        + (sc4 & 0xFF)) >> 2) & 0xFF));


                        ++dx;
                        s1 += 2;
                        s2 += 2;
                    }
                }
                return Strings.getInstance().getImages()
                        .fromPixels(dst, w2, h2, false);
            }

            if (
                    (inWidth * 2 == outWidth)
                            && (inHeight * 2 == outHeight)
                            && (flags == 0)
            ) {
                int w2 = image.getWidth();
                int w3 = w2 << 1;
                int h2 = image.getHeight();
                int h3 = h2 << 1;

                int[] src = new int[w3 * h3];
                // every source row lands at the start of a doubled row pair
                image.getPixels(src, 0, w3 << 1, 0, 0, w2, h2);
                int row = 0;
                int dsy = 0;
                while (row < h3) {
                    // Each row is widened in place from right to left, so the source pixel at dx
                    // >> 1 is read before any write reaches it; for dx 1, both writes copy src[0].
                    int dx = w3 - 1;
                    while (dx >= 0) {
                        src[(dsy + dx)] =
                                src[(dsy + (dx >> 1))];
                        src[(dsy + (dx - 1))] =
                                src[(dsy + (dx >> 1))];


                        dx -= 2;
                    }
                    // The widened row is then copied into the second row of its pair.
                    System.arraycopy(src, dsy, src, dsy + w3, w3);

                    row += 2;
                    dsy += (w3 << 1);
                }



                return Strings.getInstance().getImages()
                        .fromPixels(src, w3, h3, false);
            }
        }
        int[] tmp = new int[outWidth * outHeight];
        int[] p = new int[inWidth * inHeight];

        image.getPixels(p, 0, inWidth, startX, startY, inWidth,
                inHeight);




        int dstY = 0;
        int yPos = 0;

        // Source steps per output pixel in 16.16 fixed point; scaling 100 wide to 40 gives 163840,
        // which is 2.5.
        int xd = (inWidth << 16) / outWidth;
        int yd = (inHeight << 16) / outHeight;


        for (; dstY < outHeight; ++dstY) {
            int dst = dstY * outWidth;
            int x = 0;
            boolean alpha = (flags & 0x2) != 0;

            boolean smooth = (flags & 0x1) != 0;

            for (int x2 = 0; x2 < outWidth; ++x2) {
                if (!(smooth)) {
                    int fx = x >> 16;
                    int fy = yPos >> 16;
                    // Nearest sampling writes only in-range pixels, and dst advances only when a
                    // pixel is written.
                    if ((
                            (fx >= 0)
                                    && (fy >= 0)
                                    && (fx < inWidth)
                                    && (fy < inHeight))) {
                        tmp[(dst++)] = p[(fx + (fy * inWidth))];
                    }
                }
                else {
                    // Smoothing takes 1 + the whole part of the step as samples across x and one
                    // sample across y, each one bilinear. For a step of 2.5 that gives 3 samples,
                    // 54613 apart.
                    int subDx = 1 + (xd >> 16);
                    int dxStep = xd / subDx;
                    int subDy = 1;
                    int dyStep = 0;

                    int numSamples = subDx * subDy;
                    int r = 0;
                    int g = 0;
                    int b = 0;
                    int a = 0;
                    int ysp = yPos;
                    for (int dy = 0; dy < subDy; ++dy) {
                        int xsp = x;
                        for (int dx = 0; dx < subDx; ++dx) {
                            int fx = xsp >> 16;
                            int fy = ysp >> 16;

                            int c00 = pixelAt(p, inWidth, inHeight, fx, fy);
                            int c10 = pixelAt(p, inWidth, inHeight, fx + 1,
                                    fy);

                            int c01 = pixelAt(p, inWidth, inHeight, fx, fy + 1);

                            int c11 = pixelAt(p, inWidth, inHeight, fx + 1,
                                    fy + 1);


                            // Fractions are kept to 8 bits, so the four weights total 65536 and
                            // each channel sum equals 65536 times the channel, with red already in
                            // bits 16 to 23.
                            int dfy = (ysp & 0xFFFF) >> 8;
                            int dfx = (xsp & 0xFFFF) >> 8;
                            int cf00 = (256 - dfx) * (256 - dfy);
                            int cf01 = (256 - dfx) * dfy;
                            int cf10 = dfx * (256 - dfy);
                            int cf11 = dfx * dfy;

                            r += ((c00 >> 16 & 0xFF) * cf00
                                    + (c01 >> 16 & 0xFF) * cf01
                                    + (c10 >> 16 & 0xFF) * cf10
                                    + (c11 >> 16 & 0xFF) * cf11);


                            b += ((c00 & 0xFF) * cf00
                                    + (c01 & 0xFF) * cf01
                                    + (c10 & 0xFF) * cf10
                                    + (c11 & 0xFF) * cf11);


                            g += ((c00 >> 8 & 0xFF) * cf00
                                    + (c01 >> 8 & 0xFF) * cf01
                                    + (c10 >> 8 & 0xFF) * cf10
                                    + (c11 >> 8 & 0xFF) * cf11);


                            if ((alpha)) {
                                a += ((c00 >> 24 & 0xFF) * cf00
                                        + (c01 >> 24 & 0xFF) * cf01
                                        + (c10 >> 24 & 0xFF) * cf10
                                        + (c11 >> 24 & 0xFF) * cf11);
                            }
                            xsp += dxStep;
                        }
                        ysp += dyStep;
                    }
                    r /= numSamples; g /= numSamples; b /= numSamples;
                    if ((alpha)) {
                        a /= numSamples;
                    }
                    // Because each sum is the channel times 65536, red is already in place, green
                    // needs >> 8 and blue >> 16, while alpha needs << 8.
                    int color = (r & 0xFF0000)
                            | (g >> 8 & 0xFF00)
                            | (b >> 16 & 0xFF);


                    int alphaVal;

                    if ((alpha)) {
                        alphaVal = (a << 8) & 0xFF000000;
                    } else {
                        // -16777216 is 0xFF000000, fully opaque when alpha is not asked for.
                        alphaVal = -16777216;
                    }
                    tmp[(dst++)] = (alphaVal | color);
                }
                x += xd;
            }
            yPos += yd;
        }

        return Strings.getInstance().getImages().fromPixels(tmp, outWidth,
                outHeight, (flags & 0x2) != 0);
    }

    /**
     * Draws the tiles covering the given area; returns 0 when every tile is
     * available, 1 when only some are and 2 when none are.
     */
    public static int drawTiles(CanvasPainter canvas, PanoramaSession session, int originX,
                                int originY, int width, int height, int zoomLevel,
                                int angle, boolean drawImage) {
        // Tile columns come from tx >> 6 against this width, so it is the pixel width of one
        // panorama row at the level; it is read twice, as totalTiles and as cols.
        int totalTiles = session.imageWidth(zoomLevel);

        PanoramaTiles tiles = session.tiles;

        int cols = session.imageWidth(zoomLevel);

        // Map the 16-bit angle to a pixel column of the row: cols * ((angle - centreHeading + 32768) &
        // 0xFFFF) >> 16. With cols 1024 and angle equal to centreHeading this gives 512, so that heading
        // sits mid-row.
        int startX = wrap((cols * ((angle - session.centreHeading + 32768) & 0xFFFF)) >> 16, cols);

        // originY 0 starts at the image's middle row.
        int startY = session.imageHeight(zoomLevel) >> 1;

        // hidden is how far the last tile column reaches past the image width, and adding it makes
        // maxX a whole number of 64-pixel tiles. With a width of 1000, 999 % 64 is 39, hidden is
        // 24 and maxX is 1024; with 1024, hidden is 0.
        int hidden = (64 - ((totalTiles - 1) % 64)) - 1;
        int rows = session.tileRows(zoomLevel);

        int maxX = totalTiles + hidden;

        // Only a real canvas is cleared and clipped; with null, nothing is drawn and the call only
        // measures coverage.
        if (canvas != null) {
            canvas.setClip(0, 0, width, height);
            canvas.setColor(0);
            canvas.fillRect(0, 0, width, height);
        }

        int ty = startY + originY;
        int yy;
        // A start above row 0 of the image pushes drawing down by that amount instead. Otherwise
        // yy moves up so tiles meet the 64-pixel grid: with ty 150, drawing begins at yy -22 with
        // tile row 2.
        if (ty >= 0) {
            yy = -(ty % 64);
        }
        else {
            yy = -ty;
            ty = 0;
        }

        int firstX = wrap(startX + originX, totalTiles);
        int firstXX = -(firstX % 64);
        int found = 0;
        int result = 1;

        // Tiles are fetched with itemMap true only when drawing on a canvas with drawImage set.
        boolean itemMap = canvas != null && drawImage;
        while (yy < height) {
            int tileRow = ty >> 6;

            // Rows past the image's tile rows end the scan, leaving the rest of the area black.
            if (tileRow >= rows) {
                break;
            }
            int tx = firstX;
            int xx = firstXX;

            while (xx < width) {
                int tileCol = tx >> 6;

                // result drops to 0 on the first missing tile, and found records that at least one
                // was found, which separates 1 (some) from 2 (none). An area where no tile is
                // visited returns 0.
                if (!(tiles.hasTile(zoomLevel, tileCol, tileRow, true)))
                    result = 0;
                else {
                    found |= 1;
                }

                if (canvas != null) {
                    Bitmap tile = tiles.tileAt(zoomLevel, tileCol, tileRow,
                            itemMap);

                    if ((tile != null)) {
                        canvas.drawImage(tile, xx, yy);
                    }
                }

                xx += 64;
                tx += 64;

                // Past the last tile the scan wraps to column 0, pulled back by hidden so the
                // image's first pixel follows its last without a gap.
                if (tx >= maxX) {
                    xx -= hidden;
                    tx = 0;
                }
            }
            yy += 64;
            ty += 64;
        }

        if (result == 0) {
            if (found != 0) {
                return 1;
            }
            return 2;
        }
        return 0;
    }

    /**
     * Renders the w by h map region starting at (xx, yy) into image over a white fill. It then
     * keeps every second pixel of every second row and writes the w/2 by h/2 result into buffer at
     * (xx/2, yy/2), with row stride w. With w 120 and h 160, the quadrant at (120, 0) fills
     * columns 60 to 119 of rows 0 to 79.
     */
    private void copyQuadrant(Bitmap image, int[] tmp, int[] buffer, int xx,
                              int yy, int w, int h) {
        CanvasPainter g = image.getGraphics();
        g.setColor(0xFFFFFFFF);
        g.fillRect(0, 0, w, h);
        g.translate(-xx, -yy);
        map.drawBackdrop(g, false, false, false, false);

        // Undo the translate so the painter is back at its origin.
        g.translate(xx, yy);
        image.getPixels(tmp, 0, w, 0, 0, w, h);
        for (int sy = 0; sy < h / 2; ++sy) {
            int si = sy * 2 * w;
            int di = xx / 2 + (sy + yy / 2) * w;
            for (int sx = 0; sx < w / 2; ++sx) {
                buffer[(di + sx)] = tmp[(si + sx * 2)];
            }
        }
    }

    /**
     * Nearest-neighbour reduction by pw, taking the top-left pixel of each pw by pw block. Returns
     * null when the result would have no width or height, as 120 by 1 with pw 2 would. Leftover
     * columns and rows are dropped, so 121 with pw 2 gives 60.
     */
    private static int[] downsample(int[] src, int w1, int h1, int pw) {
        int w2 = w1 / pw;
        int h2 = h1 / pw;
        if ((w2 == 0)
                || (h2 == 0)) {
            return null;
        }
        int[] dst = new int[w2 * h2];
        for (int y = 0; y < h2; ++y) {
            // Output row y reads source row y * pw.
            int i = y * pw * w1;
            int pos = y * w2;
            int x = 0;
            while (x < w2) {
                dst[pos] = src[i];
                i += pw;

                ++x;
                ++pos;
            }
        }
        return dst;
    }

    /**
     * Sets the rotation step from the sign of diff, 512 either way, which is 1/128 of a turn; 0
     * stops turning. The time and the wake happen only when the step changes, so holding a key
     * keeps the start time that run's acceleration measures from. The first turn while settling
     * clears it and is counted through Toolkit.addTurn.
     */
    public final void scroll(int diff) {
        if ((diff != 0)) {
            if ((settling)) {
                settling = false;
                Toolkit.addTurn();
            }
            int newStep;
            if ((diff < 0))
                newStep = -512;
            else {
                newStep = 512;
            }
            if (newStep != zoomShift) {
                lastInputTime = System.currentTimeMillis();
                zoomShift = newStep;
                wake();
            }
        } else {
            zoomShift = 0;
        }
    }

    /**
     * Starts a new map zoom preview unless one is already running and not settling, capturing
     * center and baseZoom. In both cases the idle deadline moves 1200 ms ahead.
     */
    private void prepareView() {
        if (
                (!(active))
                        || (settling)
        ) {
            reset();
            active = true;
            center = map.getCenter();
            baseZoom = map.getZoom();
            targetZoom = baseZoom;
        }
        dirty = true;
        settling = false;

        lastInputTime = System.currentTimeMillis() + 1200;
    }

    /**
     * Extends the idle deadline, but not once the preview has started settling.
     */
    public void touch() {
        if ((active)) {
            if (!(settling))
                lastInputTime = (System.currentTimeMillis() + 1200);
        }
    }

    /**
     * Ends the preview. cancelRender commits targetZoom to the map before reset clears it, so this
     * order of calls is needed.
     */
    public void deactivate() {
        if ((active)) {
            cancelRender();
            active = false;
            dirty = false;
            reset();
        }
    }

    /**
     * Returns true only on the call where the deadline passes. A zoom-out then commits the zoom
     * but keeps the snapshot for drawOverlay; any other zoom ends the preview. Later calls made
     * while settling end the preview once drawOverlay has dropped the snapshot.
     */
    public boolean checkIdle() {
        if ((active)) {
            if (!(settling)) {
                if (System.currentTimeMillis() > lastInputTime) {
                    if ((isZoomingOut()))
                        cancelRender();
                    else {
                        deactivate();
                    }
                    settling = true;
                    return true;
                }
            }
            else if (scale == null) {
                active = false;
                dirty = false;
                reset();
            }
        }
        return false;
    }

    /**
     * Cancels the session's tile requests and advances navState. Returns true while navState is not done, so
     * the caller retries, leaving alt mode when the level is no longer the first. Otherwise a
     * waiting message is shown and false ends the worker.
     */
    private boolean releaseNav() {
        synchronized (lock) {
            if (current != null) {
                current.tiles.cancel();
            }
            navState.advance(this);
            if (!(navState.done)) {
                if ((
                        (!(navState.isFirstLevel()))
                                && (altMode))) {
                    showFailure();
                    setAltMode(false);
                }
                return true;
            }
            showWaiting();
            return false;
        }
    }

    private void wake() {
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Checks active before locking, so results that arrive after stopWorker are ignored; any other
     * result is queued for run and the worker woken.
     */
    public final void onResult(TileOverlay request) {
        if ((active)) {
            return;
        }
        synchronized (lock) {
            pending.addElement(request);
            wake();
        }
    }

    /**
     * Sets active, which run treats as the signal to return, wakes the worker and waits for it to
     * finish. Only then are the worker, session and request cleared and closed set. Does nothing
     * when no worker was started.
     */
    public final void stopWorker() {
        if (worker != null) {
            active = true;
            wake();
            try {
                worker.join();
            } catch (InterruptedException e) {
            }
            worker = null;
            current = null;
            request = null;
            closed = true;
        }
    }

    /**
     * Must be called while holding lock, because it waits until run's first notify; the caller
     * therefore returns only once the worker has taken the lock. Clears active and current so that
     * run starts fresh with this request outstanding.
     */
    public final void startWorker(TileOverlay request) {
        closed = false;
        active = false;
        current = null;
        this.request = request;
        this.request.flushRecord();
        this.request.addRecordEntry(0);
        this.request.register();
        worker = new Thread(this);
        worker.start();
        try {
            lock.wait();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Builds the map zoom preview. On touch screens it creates the two zoom buttons from the glyph
     * characters given; elsewhere both stay null, and paint and layout do nothing with them.
     */
    public TileRenderer(MapView map) {
        this.map = map;
        targetZoom = map.getZoom();
        Registry.register(this);
        if ((Strings.isTouchScreen())) {
            zoomInButton = new ToolBar(zoomInLeft(),
                    buttonTop(), '\ued2f', '\ued30');

            zoomOutButton = new ToolBar(zoomOutLeft(),
                    buttonTop(), '\ued31', '\ued32');
            return;
        }
        zoomOutButton = null;
        zoomInButton = null;
    }

    /**
     * Places zoom-out at x 0 and zoom-in one gap from the left, both at buttonTop.
     */
    public void layout() {
        if ((Strings.isTouchScreen())) {
            zoomInButton.setBounds(zoomInLeft(), buttonTop(),
                    Toolkit.getGap(), Toolkit.getBottomInset());

            zoomOutButton.setBounds(0,
                    buttonTop(), Toolkit.getGap(),
                    Toolkit.getBottomInset());
        }
    }

    /**
     * Sets animating and wakes the worker only if no frame is already wanted.
     */
    public final void requestRedraw() {
        if (!(animating)) {
            animating = true;
            wake();
        }
    }

    /**
     * With no request outstanding, asks the current session's tiles for any missing level, passing
     * this instance.
     */
    private boolean drawCurrent() {
        if (!(hasRequest())) {
            return current.tiles.requestMissingLevel(this);
        }
        return false;
    }

    /**
     * True when the view's centre and both of its corners at the target zoom lie on the map; in
     * that case loadZoom zooms without a preview.
     */
    private boolean isCenterVisible() {
        GeoPoint topLeft = center.offset(-map.width / 2, -map.height / 2, targetZoom);

        GeoPoint bottomRight = center.offset(map.width / 2, map.height / 2, targetZoom);

        return (
                (map.contains(center, true))
                        && (map.contains(topLeft, true))
                        && (map.contains(bottomRight, true))
        );
    }

    public final boolean hasRequest() {
        return request != null;
    }

    public final boolean hasNameFor(boolean dir) {
        return nameFor(dir) != null;
    }

    /**
     * Draws only the arrow, and only when direction is set, centred horizontally and h/6 above the
     * bottom; for h 60 at y 0 that is y 50.
     */
    public void drawCaption(Indicator graphics, CanvasPainter canvas, int x, int y, int w,
                            int h, boolean next, int state, boolean direction) {
        if (direction) {
            Toolkit.drawArrow(canvas, x + w / 2,
                    y + (h - h / 6), 0, next);
        }
    }

    /**
     * Only on the first session: aims the view from the panorama's origin toward the point asked
     * for, using IntMath.angle of the two differences.
     */
    public void adjustHeading(PanoramaSession session, boolean firstUpdate) {
        if ((
                (firstUpdate)
                        && (center != null)
        ))
        {
            int dx = center.x;

            dx -= current.origin.x;
            int dy = center.y;

            dy -= current.origin.y;

            heading = IntMath.angle(dy, dx);
        }
    }

    /**
     * Going backward adds half a turn before looking for a link near that direction; returns null
     * when the session has none.
     */
    public String nameFor(boolean forward) {
        int direction = heading;
        if (!(forward)) {
            direction += 32768;
        }
        PanoramaLink link = current.linkNear(direction);
        if (link == null) {
            return null;
        }
        return link.name;
    }

    /**
     * forward zooms out and backward zooms in, both counted from the target zoom rather than the
     * map's zoom.
     */
    public boolean loadTile(boolean forward, NavigationController source) {
        prepareView();
        ZoomLevel next;
        if (!(forward)) {
            next = targetZoom.zoomIn();
        } else {
            next = targetZoom.zoomOut();
        }
        return loadZoom(next, source);
    }


    /**
     * Sizes are rounded down to even, so 241 becomes 240 and viewWidth / 2 and viewHeight / 2
     * split the frame exactly. The frame buffer is reallocated only when the size changes, after
     * the old one is released.
     */
    public void setSize(int width, int height) {
        int nh = height;
        nh &= -2;
        int nw = width;
        nw &= -2;
        if (
                (nw != viewWidth)
                        || (nh != viewHeight)
        ) {
            viewWidth = nw;
            viewHeight = nh;
            pixels = null;
            System.gc();
            pixels = new int[nw * nh];
        }
    }

    /**
     * Stores view and screen sizes rounded down to even, then resizes the child for the current
     * mode.
     */
    public final void setViewport(int width, int height, int screenWidth, int screenHeight) {
        synchronized (lock) {
            viewWidth = (width & -2);
            viewHeight = (height & -2);
            fullWidth = (screenWidth & -2);
            fullHeight = (screenHeight & -2);
            applyViewport();
        }
    }

    /**
     * Clamps coordinates to the edges, so bilinear sampling past the last row or column repeats
     * the edge pixel.
     */
    private static int pixelAt(int[] pixels, int width, int height, int x, int y) {
        x = x < 0 ? 0 : x >= width ? width - 1 : x;
        y = y < 0 ? 0 : y >= height ? height - 1 : y;
        return pixels[(x + y * width)];
    }

    /**
     * Brings p into 0..size-1 by whole multiples of size, so -10 with 1024 gives 1014; size must
     * be positive or the loops never end.
     */
    private static int wrap(int p, int size) {
        while (p < 0) {
            p += size;
        }
        while (p >= size) {
            p -= size;
        }
        return p;
    }

    private void setZoomInVisible(boolean visible) {
        zoomInButton.visible = visible;
    }

    private void setZoomOutVisible(boolean visible) {
        zoomOutButton.visible = visible;
    }

    /**
     * Sets the level and the shift that Path.mirror gives for it. The tile buffer is sized from
     * path.count and path.y reduced by that shift, plus one, and run reallocates the buffer when
     * that size changes.
     */
    private void setZoom(int zoom) {
        zoomLevel = zoom;
        zoomShift = Path.mirror(zoom);
        tileCols = ((path.count >> zoomShift) + 1);
        tileRows = ((path.y >> zoomShift) + 1);
    }

    /**
     * Creates the lock, the queue and the child that draws frames at the given resolution.
     */
    public TileRenderer(StreetViewScreen host, int resolution) {
        lock = new Object();
        cacheLock = new Object();
        pending = new Vector();
        this.host = host;
        navState = NavState.getInstance();
        child = new TileRenderer(this, resolution);
        altMode = false;
        heading = 0;

        tileRows = 0;
        zoomLevel = 0;
        viewWidth = 0;
        tileCols = 0;
    }

    private Job imageFactory;

    /**
     * Child instance: it holds the image factory and the path, and reaches navState and altMode of
     * its parent through parent.
     */
    public TileRenderer(TileRenderer parent, int resolution) {
        imageFactory = Strings.getInstance().getImages();
        this.parent = parent;
        navState = NavState.getInstance();
        path = new Path(resolution, false, false);
    }

    /**
     * Reads the whole bitmap into target with its width as the stride; target must hold at least
     * width * height values.
     */
    private static void copyPixels(Bitmap source, int[] target) {
        int w = source.getWidth();
        source.getPixels(target, 0, w, 0, 0, w, source.getHeight());
    }

    /**
     * Same as loadTile, but it goes straight to the level given.
     */
    public boolean loadZoomIndex(int level, NavigationController source) {
        prepareView();
        return loadZoom(ZoomLevel.fromLevel(level), source);
    }

    private void showWaiting() {
        host.showMessage(Strings.getString(210));
    }

    private void showFailure() {
        host.showHint(Strings.getString(209));
    }

    /**
     * Takes effect at the worker's next check; resume clears the flag and wakes the worker.
     */
    public final void pause() {
        suspended = true;
    }

    public final void resume() {
        suspended = false;
        wake();
    }

    /**
     * Commits the target zoom to the map and clears dirty.
     */
    private void cancelRender() {
        dirty = false;
        map.setZoom(targetZoom);
    }

    public String getActiveKey() {
        return activeKey;
    }

    /**
     * Clears all preview state; isZoomingOut needs baseZoom again before the next use.
     */
    private void reset() {
        scale = null;
        targetZoom = null;
        center = null;
        baseZoom = null;
        pixels = null;
    }

    public void release() {
        Registry.unregister(this);
    }

    public String getLabel() {
        return null;
    }

    public boolean isBusy() {
        return false;
    }

    /** A panorama has no text of its own for the status line; PagedSelector shows its step's. */
    public String getText() {
        return null;
    }

    /** Only PagedSelector's pages may be swiped, and only they take the digits 6 and 4. */
    public boolean canSwipe() {
        return false;
    }

    private static int zoomOutLeft() {
        return 0;
    }

    private int zoomInLeft() {
        return 0 + Toolkit.getGap();
    }

    /**
     * Needs baseZoom, which prepareView sets and reset clears.
     */
    private boolean isZoomingOut() {
        return baseZoom.isFinerThan(targetZoom);
    }

    /**
     * Waits on lock, so the caller must hold it; the wait releases it for up to 100 ms.
     */
    private void pauseBriefly() {
        try {
            lock.wait(100);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Screen height less the bar height and the bottom inset.
     */
    private static int buttonTop() {
        return Toolkit.screenHeight
                - (Toolkit.getBarHeight() + Toolkit.getBottomInset());
    }
}
