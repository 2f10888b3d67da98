/*
 * Panel that, for the current map centre, starts two lookups and rebuilds its menu once both have
 * answered. init registers a TileOverlay that reports to onResult and submits a CanvasPainter that
 * reports to onViewReady; these clear `closing` and `busy`, and finishIfDone calls layout only
 * when both are clear. layout picks the buttons from those flags and the overlay result, and
 * handleKey turns the activated label into `state` and a logged action code. ready is set and
 * cleared under one lock by finishIfDone and paint, and tick reruns init whenever the map centre
 * leaves `anchor`.
 */
package unnamed;

public final class ListPanel extends BaseScreen implements ResultListener, ReadyListener {
    public static final String TAG_MAIN = Strings.getString(60);
    public static final String TAG_ALT = Strings.getString(58);
    public static final String TAG_CLOSE = Strings.getString(302);
    public static final String TAG_OK = Strings.getString(314);
    public static final String TEXT_DEFAULT = Strings.getString(431);
    public static final String TEXT_BUSY = Strings.getString(192);
    public static final String TAG_CONFIRM = Strings.getString(381);
    public static final String TAG_CANCEL = Strings.getString(28);
    public static final String TAG_HELP = Strings.getString(388);

    /**
     * 0 after init; handleKey sets TAG_ALT to 1, TAG_MAIN to 2, TAG_CLOSE to 3, TAG_OK to 4 and
     * TAG_CONFIRM to 5.
     */
    public int state;

    private final MapView map;
    /**
     * Guards `ready` between the callback path and paint.
     */
    private final Object lock = new Object();
    /**
     * Set after a layout and cleared by paint, so tick asks for one repaint per rebuild.
     */
    private boolean ready;
    /**
     * True while the painter lookup is outstanding.
     */
    private boolean busy;
    private boolean confirmed;
    /**
     * True while the overlay lookup is outstanding; layout also shows the cancel button while it
     * holds.
     */
    private boolean closing;
    private String pendingText;
    /**
     * Map centre at the last init; tick compares against it.
     */
    private GeoPoint anchor;
    private int widestLabel;

    private TileOverlay pendingResult;
    private CanvasPainter pendingView;

    public final SoftCommand getLeftSoftKey() {
        return Commands.CLOSE;
    }

    public final void init() {
        String[] fields = new String[]{"a=o", "i="};
        EventLogger.appendEvent((short) 16, "c", EventLogger.escapeAndJoin(fields));
        state = 0;
        anchor = map.getCenter();
        ready = false;
        pendingText = null;
        confirmed = false;
        pendingView = null;
        pendingResult = null;
        Dispatcher disp = Dispatcher.getInstance();
        pendingResult = null;
        pendingView = null;
        busy = false;
        closing = false;

        // Both flags are raised before the lookups start, so finishIfDone waits for both
        // callbacks.
        closing = true;
        GeoPoint point = map.getCenter();
        pendingResult = new TileOverlay(this, point);

        busy = true;
        GeoPoint center = map.getCenter();
        int w = map.width;
        int h = map.height;
        GeoPoint origin = map.getOrigin();
        pendingView = new CanvasPainter(center, w, h, origin.y);
        pendingView.readyListener = this;

        // The overlay is disabled before it is registered.
        if (pendingResult != null) pendingResult.enabled = false;
        if (pendingResult != null) pendingResult.register();
        if (pendingView != null) disp.submit(pendingView);

        super.init();
    }

    public final void reset() {
        super.reset();
        String[] fields = new String[]{"a=c", "i="};
        EventLogger.appendEvent((short) 16, "c", EventLogger.escapeAndJoin(fields));
    }

    public final void onResult(TileOverlay overlay) {
        // Results arrive only for the overlay made by the latest init; one from before a restart
        // is ignored.
        if (!active || overlay != pendingResult) return;
        closing = false;
        // Decides between the confirm and the help button.
        confirmed = overlay.hasData();
        finishIfDone();
    }

    public final void onViewReady() {
        if (!active || pendingView == null || !pendingView.ready) return;
        busy = false;
        // Only the first entry's text is kept.
        if (pendingView.getEntryCount() > 0)
            pendingText = pendingView.getEntry(0).getText();
        finishIfDone();
    }

    private void finishIfDone() {
        synchronized (lock) {
            if (closing || busy) return;
            layout();
            ready = true;
            return;
        }
    }

    public final void layout() {
        // The focused row index is kept so the rebuilt menu can refocus the same position.
        int focusIdx = -1;
        if (container != null) {
            focusIdx = container.indexOf(container.getFocused());
        }
        Widget btn;
        widestLabel = 0;
        // 80% of screen width, e.g. 240 gives 192.
        int width = Toolkit.screenWidth * 80 / 100;
        // Shift binds looser than minus: e.g. height 320 and bar 20 give 150, less the margin and
        // 4.
        int top = (Toolkit.screenHeight - Toolkit.getBarHeight() >> 1) - Toolkit.margin - 4;

        content = new Holder(0, Toolkit.margin, width, top, false);
        container = Toolkit.createMenu(content);
        content.setMenu(container);

        // Busy text while the painter lookup runs, else the painter's first entry, else the
        // default text.
        String text = busy ? TEXT_BUSY : (pendingText != null ? pendingText : TEXT_DEFAULT);
        TextBlock page = new TextBlock(0, 0, getWidth(), plainFont, text);
        page.setWidth(getWidth());
        addChild(page);

        if (Toolkit.supportsSearch()) {
            addItem(TAG_MAIN, true);
            addItem(TAG_ALT, true);
        }
        // While the overlay lookup runs only cancel is shown; afterwards confirm if it found data,
        // else help.
        if (!closing) {
            if (!confirmed) {
                addItem(TAG_HELP, false);
            } else {
                addItem(TAG_CONFIRM, true);
            }
        } else {
            addItem(TAG_CANCEL, false);
        }
        addItem(TAG_CLOSE, true);
        addItem(TAG_OK, true);

        container.layoutItems();
        // `widestLabel` holds the widest label plus 8, from addItem.
        if (container.width - 8 - container.spacing - widestLabel > 0) {
            container.setWidth(content.getInnerSize());
        }
        // Centres the panel horizontally: (screenWidth - content width) >> 1.
        int left = Toolkit.screenWidth - content.width >> 1;
        int anchorY = Toolkit.screenHeight - Toolkit.getBarHeight() >> 1;
        int anchorX = Toolkit.screenWidth + Toolkit.getOffsetX() >> 1;
        content.setPosX(left);
        content.placeAt(anchorX, anchorY);

        // tryActivate runs on the previously focused position before it is focused again.
        if (focusIdx >= 0) {
            btn = container.itemAt(focusIdx);
            btn.tryActivate();
            container.focus(btn);
        } else {
            container.focusFirst();
        }
    }

    public final void paint(CanvasPainter painter) {
        synchronized (lock) {
            ready = false;
            Toolkit.translateCenter(painter, Toolkit.screenWidth >> 1, Toolkit.screenHeight >> 1);
            super.paint(painter);
        }
    }

    public final int handleKey(KeyEvent event) {
        // Key code 8 returns 1 with no state change.
        if (event.code == 8) return 1;
        // Only a -3 result from the menu goes on to label matching; any other result returns 4.
        if (container.handleKey(event) != -3) return 4;
        title = ((RouteTracker) container.getFocused()).getLabel();
        int action = -1;
        if (TAG_MAIN.equals(title)) {
            state = 2;
            action = 30;
        } else if (TAG_ALT.equals(title)) {
            state = 1;
            action = 31;
        } else if (TAG_CLOSE.equals(title)) {
            state = 3;
            action = 33;
        } else if (TAG_CONFIRM.equals(title)) {
            action = 32;
            state = 5;
            Toolkit.openFromMap();
        } else if (TAG_OK.equals(title)) {
            state = 4;
            action = 41;
        }
        // Only matched labels are logged; cancel and help leave state unchanged and log nothing.
        if (action != -1) {
            String[] fields = new String[]{"a=s", "i=" + action};
            EventLogger.appendEvent((short) 16, "c", EventLogger.escapeAndJoin(fields));
        }
        return 1;
    }

    private RouteTracker addItem(String name, boolean enabled) {
        RouteTracker btn = addLink(name, 4);
        btn.enabled = enabled;
        widestLabel = Math.max(widestLabel, plainFont.stringWidth(name) + 8);
        return btn;
    }

    public final boolean tick(boolean active) {
        GeoPoint currentPoint = map.getCenter();
        // Any move of the map centre reruns init, which resets state and restarts both lookups.
        if (!currentPoint.equals(anchor)) restart();
        else {
            boolean dirty = super.tick(active);
            // A finished layout forces a repaint even when the base screen reports nothing.
            dirty |= ready;
            if (dirty) return true;
        }
        return false;
    }

    /** The map moved under the panel: both lookups are made again for the new centre. */
    private void restart() {
        init();
    }

    public ListPanel(NavigationController navigation, Toolkit display, MapView map) {
        super(navigation, display);
        this.map = map;
    }
}
