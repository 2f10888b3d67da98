/*
 * Shows a street-level view, either in a window over the map or over the whole screen, drawing
 * frames and labels supplied by its renderer. A show method stores the mode and its inputs and
 * calls show; init then builds a TileRenderer, or a PagedSelector in step mode, sizes the window
 * and starts the first request. Results arrive through setConnection, setOverlay, showMessage and
 * showHint, which set flags and mark the screen dirty, and paint clears dirty after drawing. Keys
 * scroll, step or toggle the renderer's altMode, and reset stops the renderer and clears what the
 * show methods set.
 */
package unnamed;

public final class StreetViewScreen extends ScreenBase implements HistoryCollapsible {
    /**
     * Static so isActive works without an instance, as TrafficRecord uses it to name its event;
     * init sets it and reset clears it.
     */
    private static volatile boolean running;
    private static final int BODY_OFFSET = Toolkit.titleHeight + 2;
    private final MapView map;
    private final MainController controller;
    private final NavigationController status;
    private final TextRenderer font;
    private final int lineHeight;
    private final NavState settings = NavState.getInstance();
    /**
     * paint reuses the truncated label and its pixel width as long as both the label text
     * (lastText) and the available width (lastTextWidth) stay the same.
     */
    private String clippedText;
    private int clippedWidth;
    private String lastText;
    private int lastTextWidth;
    private int paintCount;
    /**
     * 0 shows a point, 1 a panorama ID with a point, and 2 a list of route steps.
     */
    private int mode;
    private GeoPoint location;
    private String panoramaId;
    private int stepIndex;
    private StreetViewStep[] steps;
    public TileRenderer renderer;
    public Holder mapWindow;
    private final Indicator indicator = new Indicator();
    /**
     * Set by a null session or showMessage. paint then hides the screen, handleKey returns 1, and
     * the soft keys change.
     */
    public boolean finished;
    public boolean dirty;
    /**
     * Set when setConnection gets a session; until then handleKey ignores the lock, scroll and
     * step keys.
     */
    public boolean connected;
    public Bitmap overlay;
    public int heading;
    public boolean drawHint;
    /**
     * Copied from the renderer's altMode in init and setOverlay. It chooses between window and
     * whole screen in paint, and together with finished decides isOpaque.
     */
    public boolean fullScreen;

    private static boolean isRightKey(KeyEvent key) {
        return key.code == 4;
    }

    private static boolean isLeftKey(KeyEvent key) {
        return key.code == 3;
    }

    private boolean isStepsMode() {
        return mode == 2;
    }


    public final boolean isOpaque() {
        return !finished && fullScreen;
    }

    /**
     * Sets the window height to half the screen, less the title bar in portrait, plus the y
     * offset, minus 4. The width is then 16:9 of that, capped at screen width minus both margins.
     * Example: 240x320, title 20, margin 4, offset 0 gives height 136 and width 241. That width
     * exceeds 232, so the width is 232 and the height becomes 130. The multiplication stays within
     * int only for heights below 1208.
     */
    private void layoutMap() {
        if (finished) {
            return;
        }
        int topInset = 0;
        int screenWidth = Toolkit.screenWidth;
        int screenHeight = Toolkit.screenHeight;
        boolean landscape = screenWidth > screenHeight;
        if (!landscape) {
            topInset = Toolkit.titleHeight;
        }
        int availWidth = screenWidth - Toolkit.margin * 2;
        int availHeight = screenHeight / 2 - topInset + Toolkit.getOffsetY() - 4;
        // keep a 16:9 aspect ratio
        int wMax = (availHeight * 1777777) / 1000000;
        if (wMax > availWidth) {
            wMax = availWidth;
            availHeight = (availWidth * 1000000) / 1777777;
        }
        // Clears the lowest bit so both sides are even: 241 would become 240.
        wMax &= -2;
        availHeight &= -2;
        int mapLeft = (screenWidth - wMax) / 2;
        mapWindow = new Holder(mapLeft, topInset, wMax, availHeight, true);
        mapWindow.placeAt(screenWidth / 2 + Toolkit.getOffsetX(), screenHeight / 2 + Toolkit.getOffsetY());
        // The view is 2 pixels smaller than the window each way, and paint centres it, leaving 1
        // pixel on every side.
        renderer.setViewport(mapWindow.getWidth() - 2, mapWindow.getHeight() - 2, screenWidth, screenHeight);
    }


    /**
     * In windowed mode the view is centred in mapWindow, with the heading arrow at screen centre.
     * Full screen clears to black, draws from the origin and places the label under the title. The
     * finally block asks the renderer to redraw and clears dirty even if drawing throws.
     */
    public final void paint(CanvasPainter graphics) {
        if (finished) {
            hide();
            return;
        }
        paintCount++;
        try {
            int drawW;
            int drawH;
            int drawX;
            int drawY;
            int textY;
            if (!this.fullScreen) {
                drawW = renderer.viewWidth;
                drawH = renderer.viewHeight;
                drawX = mapWindow.posX + ((mapWindow.width - drawW) >> 1);
                drawY = mapWindow.posY + ((mapWindow.height - drawH) >> 1);

                int cx = Toolkit.screenWidth >> 1;
                int cy = Toolkit.screenHeight >> 1;
                Toolkit.drawArrow(graphics, cx, cy, heading, true);

                textY = drawY + 1;
                mapWindow.paintIfVisible(graphics, 0, 0);
            }
            else {
                drawW = renderer.fullWidth;
                drawH = renderer.fullHeight;
                drawX = 0;
                drawY = 0;
                textY = BODY_OFFSET;
                graphics.setColor(0);
                graphics.fillRect(0, 0, Toolkit.screenWidth, Toolkit.screenHeight);
            }
            if (overlay != null) {
                graphics.drawImage(overlay, drawX, drawY);
            }
            int textWidth = drawW - 4;
            String text = renderer.getLabel();
            int textX = drawX + 2;
            if (!StringUtil.isEmpty(text)) {
                if (!text.equals(lastText) || textWidth != lastTextWidth) {
                    clippedText = TextLayout.truncateWithSuffix(text, font, textWidth, "...");
                    clippedWidth = font.stringWidth(clippedText);
                    lastText = text;
                    lastTextWidth = textWidth;
                }
                // Centres the clipped label: a width of 100 with text 60 wide shifts it (100 - 60)
                // >> 1 = 20 pixels.
                textX += (textWidth - clippedWidth) >> 1;
                graphics.setTextRenderer(font);
                graphics.setColor(0);
                // Drawn in black one pixel down and right, then in white on top, giving the text a
                // dark shadow.
                graphics.drawLabel(clippedText, textX + 1, textY + 1);
                graphics.setTextRenderer(font);
                graphics.setColor(0xFFFFFF);
                graphics.drawLabel(clippedText, textX, textY);
            }
            renderer.drawCaption(this.indicator, graphics, drawX, drawY, drawW, drawH, this.fullScreen, heading, drawHint);
            if (renderer.isBusy()) {
                int cx = Toolkit.screenWidth / 2;
                int cy = textY + lineHeight + 2;
                int iconX = cx - Toolkit.getIndicatorWidth() / 2;
                this.indicator.draw(graphics, iconX, cy);
            }
            status.setPendingText(renderer.getText());
        } finally {
            renderer.requestRedraw();
            dirty = false;
        }
    }


    /**
     * Checks run in this order: finished, the BACK and MENU soft keys, '#', then the
     * connected-only keys. A repeated key skips everything after MENU and returns 4.
     */
    public final int handleKey(KeyEvent key) {
        // Cleared on every key, so the flag describes only the latest press.
        StreetViewStats.setMenuPressed(false);
        if (finished) {
            return 1;
        }
        if (Actions.BACK.equals(getLeftSoftKey()) && key.code == 8) {
            return 1;
        }
        if (Actions.MENU.equals(getRightSoftKey()) && key.code == 6 ) {
            StreetViewStats.setMenuPressed(true);
            return 14;
        }
        if (!key.repeated) {
            if (key.getChar() == '#') {
                return 12;
            }

            if (connected) {
                // Pairs with getLeftSoftKey and getRightSoftKey, so the soft key showing UNLOCK or
                // LOCK flips the lock state.
                boolean toggleLock = (Actions.UNLOCK.equals(getLeftSoftKey()) && key.code == 8
                        || Actions.LOCK.equals(getRightSoftKey()) && key.code == 6);
                if (toggleLock) {
                    renderer.setAltMode(!renderer.altMode);
                    return 3;
                }
                if (isLeftKey(key)) {
                    renderer.scroll(-1);
                    return 3;
                }
                if (isRightKey(key)) {
                    renderer.scroll(1);
                    return 3;
                }
                // Key code 1, or '6' when canSwipe, calls beginRequest(true); code 2, or '4',
                // calls beginRequest(false) below.
                if ((key.code == 1) || (renderer.canSwipe() && key.getChar() == '6')) {
                    setRendering(true);
                    return 3;
                }
                if ((key.code == 2) || (renderer.canSwipe() && key.getChar() == '4')) {
                    setRendering(false);
                    return 3;
                }
            }
            if (!this.fullScreen) {
                return 11;
            }
        }
        return 4;
    }


    /**
     * Reads mode, location, panoramaId, stepIndex and steps, so the show methods set them before
     * it runs.
     */
    public final void init() {
        running = true;
        settings.reset();
        StreetViewStats.start();
        dirty = false;
        connected = false;
        finished = false;
        // Step mode must get a PagedSelector because case 2 below casts renderer to it.
        if (isStepsMode()) {
            renderer = new PagedSelector(this, 130);
        }
        else {
            renderer = new TileRenderer(this, 100);
        }
        layoutMap();
        switch (mode) {
        case 0:
            renderer.requestZoom(location, heading);
            break;
        case 1:
            renderer.requestAt(panoramaId, location);
            break;
        case 2:
            ((PagedSelector) renderer).setItems(stepIndex, steps);
            break;
        }
        this.fullScreen = renderer.altMode;
        // Outside step mode with isUnlimited set, the map zooms in to at least 15 on small screens
        // or 18 otherwise; a deeper zoom is left alone.
        if (!isStepsMode() && settings.isUnlimited()) {
            int z = controller.isSmallScreen() ? 15 : 18;
            if (map.getZoom().zoomLevel < z) {
                controller.setZoom(z);
            }
        }
    }


    /**
     * A null session ends the view: message 383 goes to the status bar, and finished makes the
     * next paint hide the screen. A session instead moves the map to its origin and records the
     * panorama in StreetViewStats.
     */
    public final void setConnection(PanoramaSession session) {
        if (session != null) {
            connected = true;
            GeoPoint origin = session.origin;
            controller.setLocation(origin);
            StreetViewStats.addPanorama(renderer.activeId, origin, renderer.activeKey);
        }
        else {
            status.setPending(Strings.getString(383), 2);
            finished = true;
        }
        requestRepaint();
    }


    /**
     * Undoes init: stops and drops the renderer and clears the show inputs, so nothing stale
     * reaches the next show.
     */
    public final void reset() {
        running = false;
        if (renderer != null) {
            renderer.stopWorker();
            renderer = null;
        }
        overlay = null;
        drawHint = false;
        location = null;
        panoramaId = null;
        stepIndex = -1;
        steps = null;
        status.setPendingText(null);
        Toolkit.releaseBuffers();
    }


    /**
     * Releasing either scroll key stops scrolling with scroll(0).
     */
    public final int handleKeyRelease(KeyEvent key) {
        if (isLeftKey(key) || isRightKey(key)) {
            renderer.scroll(0);
            return 3;
        }
        return 4;
    }


    /**
     * Shows UNLOCK only while the renderer is in altMode and the view is not finished; handleKey
     * toggles altMode when key code 8 arrives under UNLOCK.
     */
    public final SoftCommand getLeftSoftKey() {
        if (finished) {
            return Actions.BACK;
        }
        else if (!renderer.altMode) {
            return Actions.BACK;
        }
        return Actions.UNLOCK;
    }


    /**
     * LOCK appears only outside altMode when settings.isFirstLevel; otherwise MENU, and no key
     * once finished.
     */
    public final SoftCommand getRightSoftKey() {
        if (!finished) {
            if (!renderer.altMode && settings.isFirstLevel()) {
                return Actions.LOCK;
            }
            return Actions.MENU;
        }
        return null;
    }


    /**
     * Asks for another frame while dirty, or while the renderer is busy and the indicator is
     * animating.
     */
    public final boolean tick(boolean active) {
        return dirty || renderer.isBusy() && indicator.isAnimating();
    }


    /**
     * Forwards only when the screen is active and still has a renderer, which reset clears.
     */
    public final void collapseHistory() {
        if (this.active) {
            if (renderer != null) {
                renderer.collapseHistory();
            }
        }
    }


    public final void onPause() {
        if (renderer != null) {
            renderer.pause();
        }
    }


    public final void onResume() {
        if (renderer != null) {
            renderer.resume();
        }
    }


    public final void onStart() {
        layoutMap();
    }


    private void requestRepaint() {
        dirty = true;
        surface.repaint();
    }


    /**
     * Mode 1: init calls requestAt with this ID and point.
     */
    public final void showPanorama(String panoramaId, GeoPoint point) {
        mode = 1;
        location = point;
        this.panoramaId = panoramaId;
        super.show();
    }


    /**
     * Mode 2: init hands the index and steps to a PagedSelector.
     */
    public final void showRoutes(int stepIndex, StreetViewStep[] steps) {
        mode = 2;
        this.stepIndex = stepIndex;
        this.steps = steps;
        super.show();
    }


    /**
     * Mode 0: init calls requestZoom with the point and the current heading.
     */
    public final void showLocation(GeoPoint point) {
        mode = 0;
        location = point;
        super.show();
    }


    public StreetViewScreen(NavigationController host, MainCanvas canvas, Toolkit toolkit, MapView map,
              NavigationController status, MainController controller) {
        super(host, canvas, toolkit);
        this.map = map;
        this.status = status;
        this.controller = controller;
        font = Strings.getInstance().getFontFactory().
            createTextRenderer(1, false, false, 0, false);
        // The line height places the busy indicator below the label in paint.
        lineHeight = font.getFontHeight();
        Strings.getInstance().getFontFactory().
            createTextRenderer(1, false, false, 0, false);
        Registry.register(this);
    }


    /**
     * Copies heading, hint flag and altMode from the renderer together with the new frame, so
     * paint shows them together; the heading is also logged in StreetViewStats.
     */
    public final void setOverlay(Bitmap overlay) {
        this.overlay = overlay;
        heading = renderer.shownHeading;
        drawHint = renderer.hasNameFor(true);
        fullScreen = renderer.altMode;
        System.currentTimeMillis();
        StreetViewStats.addFrame(heading);
        requestRepaint();
    }


    /**
     * Ends the view like a null session, but with the given text and 0 as the second argument
     * instead of 2.
     */
    public final void showMessage(String text) {
        finished = true;
        status.setPending(text, 0);
        requestRepaint();
    }


    public final void showHint(String text) {
        status.setPending(text, 2);
    }


    private void setRendering(boolean enable) {
        renderer.beginRequest(enable);
    }


    public static boolean isActive() {
        return running;
    }


    public final boolean isEnabled() {
        return true;
    }
}
