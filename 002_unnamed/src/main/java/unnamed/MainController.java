package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Alert;

import com.google.googlenav.GoogleNav;

/**
 * The main controller. It owns the map view with the map screen shown over it (search results,
 * a place, a route's steps), the screen manager (NavigationController) with its screens, the
 * main menu (ActionType) and the event queue (CanvasPainter) that brings timer ticks, finished
 * network requests and results onto the UI thread. The canvas hands it keys, paints and size
 * changes; links chosen on screens (tel:, http:, gmm:, dirto:, ...) are carried out here.
 *
 * <p>Keys on the bare map: arrows pan a quarter screen, 1 zooms out and 3 in, 0 centres on My
 * Location, 2 opens directions, 7 the kept route's steps, * the favourites, select asks what is
 * at the centre, the right soft key opens the menu. A screen's key result 1 closes it and
 * collects its result (NavigationController.pumpTasks), 2 closes it without one, 14 opens the menu.
 */
public final class MainController implements Notifiable, Sink {
    /** Marker layers: search results, route, favourites, map point. */
    private static final int LAYER_COUNT = 4;
    private static final int TICK_MS = 100;

    private final GoogleNav app;
    private final MapView map;
    private final FlashCache cache;
    private final MainCanvas canvas;
    private final String helpTags;
    private final Toolkit toolkit;
    private final NavigationController status;
    private final TileOverlay tracker;

    private NavigationController screens;
    private ActionType actions;
    private CanvasPainter queue;
    private SearchHistory results;
    /** The favourite opened from the favourites list, on the map. */
    private ListPlaceBubble favourites;
    private DirectionStepsView stepsView;
    private MapScreen mapScreen;
    private ResultItem route;
    private Timer timer;
    private boolean visible;
    private boolean painted;
    private GeoPoint[] animation;
    private int animationIndex;
    private int animationEnd;

    /** Soft-key command that dismisses an alert. */
    public final SoftCommand cancelAction = Commands.CANCEL;
    /** A link chosen on the map screen, carried out after the key that chose it. */
    public String currentUrl;
    /** A link a screen asks to open without a key (street view of a step, a page of a bubble). */
    public String pendingText;
    /** The map markers are not drawn while the results show as a list. */
    public boolean suppressed;
    /** The map screen is covered by a full screen. */
    public boolean hidden;
    /** The route or place shown by the steps view. */
    public Route current;

    public MainController(GoogleNav app, MapView map, FlashCache cache, MainCanvas canvas,
            String helpTags, Toolkit toolkit, NavigationController status, TileOverlay tracker) {
        this.app = app;
        this.map = map;
        this.cache = cache;
        this.canvas = canvas;
        this.helpTags = helpTags;
        this.toolkit = toolkit;
        this.status = status;
        this.tracker = tracker;
    }

    public static int getLayerCount() {
        return LAYER_COUNT;
    }

    // ---- start-up and life cycle

    /**
     * Builds the menu, the screen manager, the map screens and the event queue, and starts the
     * location tracker and the timer.
     */
    public void initialize() {
        queue = new CanvasPainter(this, canvas);
        Dispatcher.getInstance().addListener(queue);
        actions = new ActionType(this, canvas, true, tracker);
        TileOverlay traffic = new TileOverlay(true);
        traffic.setCacheManager(new TrafficService());
        traffic.setEnabled(Toolkit.hasTraffic());
        stepsView = new DirectionStepsView(this, map, status, toolkit, traffic);
        boolean termsAccepted = Strings.getInstance().getStorage().read("terms") != null;
        screens = new NavigationController(toolkit, canvas, actions, null, map, status, tracker, app,
                toolkit, helpTags, stepsView, termsAccepted, Toolkit.getInstance(), this);
        results = new SearchHistory(this, map, screens, toolkit, traffic);
        favourites = new ListPlaceBubble(this, map, screens, toolkit, screens.getFavourites());
        results.restoreState();     // results kept from the last run (SearchHistory.updateSelection)
        map.setSize(canvas.getWidth(), canvas.getHeight());
        if (Strings.softKeys) {
            actions.dispatchCommand(Commands.MENU);
        }
        actions.rebuildIfNeeded();
        tracker.addListener(new PositionListener() {
            public void onPointChanged(GeoPoint point, TileOverlay track) {
                queue.postPair("gpsfix", null);
            }

            public void onStateChange(int state) {
            }
        });
        TrafficRecord.attachTo(tracker);
        map.setOverlay(traffic);
        tracker.start2();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                if (visible) {
                    queue.scheduleTimer();
                }
            }
        }, TICK_MS, TICK_MS);
    }

    /** The terms on the first run, else the What's New page when there is one to show. */
    public void showStartScreen() {
        screens.resumeOrStart();
    }

    /** The canvas was painted and no terms wait for an answer. */
    public boolean isReady() {
        return painted && !screens.isLocalSearchActive();
    }

    /** The map at My Location, else where it was left last time. */
    public void showDefaultView() {
        if (tracker.hasActiveSource()) {
            map.centerOn(tracker.activePoint());
        } else {
            TileOverlay view = readView();
            if (view != null) {
                map.centerOn(view.centre);
                map.setZoom(view.zoom);
            }
        }
        // The route saved when the program last ended (PROTO_SAVED_DIRECTIONS_DB).
        screens.showCurrentPlace();
        canvas.repaint();
    }

    private TileOverlay readView() {
        try {
            DataInput in = Registry.openInput(Strings.getInstance().getStorage(), "view");
            return in != null ? TileOverlay.readPoint(in) : null;
        } catch (IOException e) {
            return null;
        }
    }

    /** Stops the timer and the location sources; with save the map view is kept for next time. */
    public void shutdown(boolean save) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        tracker.stop();
        if (save) {
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                TileOverlay.writeRecord(map.getView(), new DataOutputStream(bytes));
                Strings.getInstance().getStorage().write("view", bytes.toByteArray());
            } catch (IOException e) {
                EventLogger.logError("SAVE", e);
            }
            // Kept while the directions screen or the route's steps show, else the record goes.
            screens.getDirectionsTask().persistRoute();
        }
    }

    public void pause() {
        tracker.stop();
        screens.pauseActiveMode();
    }

    public void resume() {
        tracker.start2();
        screens.resumeActiveMode();
        canvas.show();
    }

    /** Logs the event; true when it was logged, so the log must be uploaded before leaving. */
    public boolean requiresUpload(short eventId) {
        return EventLogger.logEvent(eventId);
    }

    // ---- canvas

    public void onShow() {
        visible = true;
        if (screens != null && screens.activeMode instanceof FavouritesScreen) {
            // Back from the name entry of a favourite: its result is collected as after a key.
            onScreenResult(screens.handleKeyDown(new KeyEvent(0, 0, 0, false)));
        }
    }

    public void onHide() {
        visible = false;
    }

    public void onResize(int width, int height) {
        Toolkit.setScreenSize(width, height);
        map.setSize(width, height);
        actions.rebuildIfNeeded();
        if (mapScreen != null) {
            mapScreen.layoutBars();
        }
        canvas.repaint();
    }

    public void onPaint(CanvasPainter g) {
        painted = true;
        ScreenBase screen = screens.activeMode;
        hidden = screen != null && screen.isOpaque();
        if (!hidden) {
            map.drawBackdrop(g, true, true, false, true);
            if (tracker.hasActiveSource()) {
                ScreenPoint here = map.toScreen(tracker.activePoint());
                Toolkit.drawCentered(g, here.x, here.y, 4);
            }
            if (mapScreen != null) {
                mapScreen.paintAll(g);
                if (screen == null) {
                    paintHint(g, mapScreen.getTitle());     // only while the keys go to the map screen
                }
                mapScreen.paint(g);
            }
            status.presentPending(g);
        }
        screens.forwardEvent(g);
        actions.paint(g);
        if (Strings.softKeys) {
            canvas.setSoftKeys(leftKey(), rightKey());
        } else {
            paintSoftKeys(g);
        }
    }

    /** The map screen's keypad hint over the foot of the map, a line a status-line bar; its list or bubble covers it. */
    private void paintHint(CanvasPainter g, String hint) {
        if (hint != null) {
            String[] lines = StringUtil.split(hint, '\n');
            int y = Toolkit.screenHeight - Toolkit.getBarHeight() - lines.length * Toolkit.titleHeight;
            for (int i = 0; i < lines.length; i++, y += Toolkit.titleHeight) {
                g.translate(0, y);
                toolkit.drawQuery(g, lines[i], false);
                g.translate(0, -y);
            }
        }
    }

    private SoftCommand leftKey() {
        ScreenBase screen = screens.activeMode;
        if (screen != null) {
            return screen.getLeftSoftKey();
        }
        return mapScreen != null ? mapScreen.getLeftLabel() : null;
    }

    private SoftCommand rightKey() {
        ScreenBase screen = screens.activeMode;
        if (screen != null) {
            return screen.getRightSoftKey();
        }
        SoftCommand right = mapScreen != null ? mapScreen.getRightLabel() : null;
        return right != null ? right : Commands.MENU;     // the map's menu
    }

    /** The soft-key line the program draws itself when the device shows no commands. */
    private void paintSoftKeys(CanvasPainter g) {
        int h = Toolkit.getBarHeight();
        int y = Toolkit.screenHeight - h;
        g.setColor(0xFF2A4568);
        g.fillRect(0, y, Toolkit.screenWidth, h);
        TextRenderer font = Toolkit.getFont();
        g.setTextRenderer(font);
        font.setBaseColor(0xFFFFFFFF);
        SoftCommand left = leftKey();
        SoftCommand right = rightKey();
        if (left != null) {
            g.drawLabel(left.label, 2, y + 2);
        }
        if (right != null) {
            g.drawLabel(right.label, Toolkit.screenWidth - 2 - font.stringWidth(right.label), y + 2);
        }
    }

    /** A key press or repeat: the open menu, then the active screen, the map screen, the map. */
    public void dispatch(KeyEvent e) {
        if (actions.handleKey(e)) {
            canvas.repaint();
            return;
        }
        if (e.code == 5) {
            // Screens and map screens take their left soft key (Back, Close, Decline) as the back
            // key: several of them know only that one.
            e = new KeyEvent(e.keyCode, e.charCode, 8, e.repeated);
        } else if (e.code == 6 && screens.activeMode instanceof FavouritesScreen
                && screens.activeMode.getRightSoftKey() != null) {
            // The favourites' rows know Right (Edit) and select (Select), not the right soft key;
            // unlabelled (picking a place on the map), it is left to the map as before.
            boolean edit = screens.activeMode.getRightSoftKey() == Commands.EDIT;
            e = new KeyEvent(e.keyCode, e.charCode, edit ? 4 : 7, e.repeated);
        }
        boolean onScreen = screens.hasActiveMode();
        int result = onScreen ? screens.handleKeyDown(e) : 0;
        if (result == 5) {
            // A screen over the map (picking a point) leaves the key to the map.
            handleMapKey(e);
        } else if (onScreen) {
            onScreenResult(result);
        } else if (mapScreen != null && mapScreen.handleKey(e)) {
            openPendingLinks();
        } else {
            handleMapKey(e);
        }
        canvas.repaint();
    }

    /** A key release goes to the active screen. */
    public void handleKey(KeyEvent e) {
        if (screens.hasActiveMode()) {
            onScreenResult(screens.handleKeyUp(e));
            canvas.repaint();
        }
    }

    private void onScreenResult(int result) {
        // Street view paging through a route's steps, over those steps on the map.
        boolean streetView = screens.activeMode instanceof StreetViewScreen && mapScreen != null
                && ((StreetViewScreen) screens.activeMode).renderer instanceof PagedSelector;
        if (result == 1 || result == 12 && streetView) {
            // DirectionsScreen mode 3: the previous or next route was chosen, to be asked for.
            DirectionsScreen directions = screens.isDirectionsActive() ? screens.getDirectionsTask() : null;
            boolean reroute = directions != null && directions.mode == 3;
            onTaskEvent(screens.pumpTasks());
            if (reroute) {
                showRoute(directions.route, true);
            }
            if (streetView) {
                // Street view closed (Back, or its # as on the map): the steps take the one at the
                // map's centre, the step street view showed last.
                mapScreen.reload();
                if (result == 12) {
                    mapScreen.handleKey(new KeyEvent('#', '#', 0, false));
                }
            }
        } else if (result == 2 && screens.activeMode != null) {
            screens.activeMode.hide();
        } else if (result == 14) {
            actions.refreshMyLocation();
        } else if (result == 13) {
            // A setting changed (help's My Location link): the screen builds its page again.
            screens.resumeActiveMode();
        }
        openPendingLinks();
    }

    /** Carries out what a closed screen leaves behind (NavigationController.pumpTasks codes). */
    private void onTaskEvent(int event) {
        switch (event) {
            case 2:
                Strings.getInstance().getStorage().write("terms", new byte[] {1});
                Strings.getInstance().getStorage().flush();
                screens.showWhatsNew();
                break;
            case 3:
                app.exitApp();
                break;
            case 7:
                screens.getDirectionsWizard().show();
                screens.getDirectionsWizard().setRequest(new Item(Query.fromPoint(map.getCenter()), null));
                break;
            case 8:
                screens.getDirectionsWizard().show();
                screens.getDirectionsWizard().setRequest(new Item(null, Query.fromPoint(map.getCenter())));
                break;
            case 11:
                screens.showStreetViewAt(map.getCenter());
                break;
            case 6:
                screens.activeMode.hide();      // the search was not changed
                break;
            case 5:
                if (screens.handleRouteCompletion(favourites, mapScreen)) {
                    setScreen(favourites);      // the favourite chosen, on the map
                }
                break;
            case 13:
            case 14:
                // The start/end form asks to pick the start (13) or end (14) among the candidates.
                ChoiceView choices = new ChoiceView(this, map, status, toolkit, stepsView.overlay);
                choices.setSource(screens.getNearbyTask().model, event == 13 ? 2 : 3);
                show(choices);
                break;
            default:
                break;
        }
    }

    private void handleMapKey(KeyEvent e) {
        ZoomLevel zoom = map.getZoom();
        int dx = map.width / 4;
        int dy = map.height / 4;
        switch (e.code) {
            case 1:
                panBy(0, -dy);
                return;
            case 2:
                panBy(0, dy);
                return;
            case 3:
                panBy(-dx, 0);
                return;
            case 4:
                panBy(dx, 0);
                return;
            case 6:
                actions.refreshMyLocation();
                return;
            case 7:
                screens.startRecalc();
                return;
            case 5:
            case 8:
                return;
            default:
                break;
        }
        switch (e.getChar()) {
            case '1':
                if (zoom.zoomOut() != null) {
                    map.setZoom(zoom.zoomOut());
                }
                break;
            case '3':
                if (zoom.zoomIn() != null) {
                    map.setZoom(zoom.zoomIn());
                }
                break;
            case '0':
                open(ActionType.cmdMyLocation);
                break;
            case '2':
                open(ActionType.cmdDirections);
                break;
            case '7':
                open(ActionType.cmdShowTrip);
                break;
            case '*':
                screens.onStarKey(e);
                break;
            default:
                break;
        }
    }

    private void panBy(int dx, int dy) {
        animation = null;
        map.centerOn(map.getCenter().offset(dx, dy, map.getZoom()));
    }

    // ---- event queue

    /** Timer tick: animations, screen ticks, pending texts and links. */
    public void onTimer() {
        boolean dirty = false;
        if (animation != null) {
            map.centerOn(animation[animationIndex]);
            if (animationIndex == animationEnd) {
                animation = null;
            } else {
                animationIndex += animationEnd > animationIndex ? 1 : -1;
            }
            dirty = true;
        }
        ScreenBase screen = screens.activeMode;
        boolean finishing = screen != null && screen.isEnabled();
        if (screen != null && screen.tick(true)) {
            dirty = true;
        }
        if (finishing && !screen.isEnabled()) {
            onScreenResult(1);      // a screen that finished on its own (favourite saved): its result
        }
        if (mapScreen != null && mapScreen.tickTimer()) {
            dirty = true;
        }
        if (status.expirePending() | screens.checkPendingTimeout()) {
            dirty = true;
        }
        if (openPendingLinks()) {
            dirty = true;
        }
        if (dirty) {
            canvas.repaint();
        }
    }

    /**
     * A finished foreground request: fetched pages go to their page, search results to the
     * results screen; then the screen repaints.
     */
    public void onDataRequest(Storable request) {
        if (request instanceof FetchRequest) {
            ((FetchRequest) request).deliver();
        } else if (request instanceof SearchResults && ((SearchResults) request).size() == 0) {
            // Nothing found: the page's summary shows on the status line, the results stay.
            status.setPendingText(null);
            showNotice(((SearchResults) request).summary, 2);
        } else if (request instanceof SearchResults) {
            status.setPendingText(null);
            status.clearPendingRoute();     // the query's line goes with its answer, off the bubble
            results.pushEntry((SearchResults) request);
            results.openResults((SearchResults) request, true);
            setScreen(results);
        } else if (request instanceof Route) {
            deliverRoute((Route) request);
        }
        canvas.repaint();
    }

    /**
     * A route reply: a failure goes back to the directions form, ends that match several places
     * to the start/end form, a route to the directions screen.
     */
    private void deliverRoute(Route route) {
        status.setPendingText(null);
        if (route.kind != 0) {
            screens.addOverlayPlace(route);
        } else if (!route.isComplete()) {
            screens.addPlace(route);
        } else {
            if (stepsView.getCursor() == route) {
                stepsView.reset();      // its rows are of the earlier reply: a trip opens anew from the list
            }
            screens.setSelectedPlace(route);
            if (!screens.getDirectionsTask().active) {
                screens.getDirectionsTask().show();
            }
            if (screens.getDirectionsTask().isTransient()) {
                // A drive route opens at its first step on the map: the screen steps aside.
                onTaskEvent(screens.pumpTasks());
            }
        }
    }

    /** A new cell was seen: the location sources look again. */
    public void onPhotoCellId() {
        tracker.refresh();
    }

    /** The server asks for the terms again. */
    public void onLoginRequest() {
        Strings.getInstance().getStorage().remove("terms");
        screens.resumeOrStart();
        canvas.repaint();
    }

    /** A location fix: the map follows it while a search near My Location waits for it. */
    public void onGpsFix() {
        actions.rebuildIfNeeded();
        if (screens.checkPendingTimeout()) {
            map.centerOn(tracker.activePoint());
        }
        canvas.repaint();
    }

    public void onGpsError(int state) {
        showNotice(Strings.getString(215), 2);
    }

    /** A route read from a reply (on the network thread) is handed on on the UI thread. */
    public void onRoute(Route route) {
        queue.postPair("etaRequest", route);
    }

    /** A route or search result arrived. */
    public void deliverResult(ResultItem result, boolean eta) {
        screens.handleResult(result);
        canvas.repaint();
    }

    /** A network failure, as an alert; retry adds nothing since the dispatcher retries itself. */
    public void showDialog(String title, String body, boolean retry) {
        canvas.showAlert(title, body, !retry, null, this);
    }

    /** Map tiles arrived. */
    public void onTilesLoaded() {
        canvas.repaint();
    }

    /** Soft-key commands of the canvas and of alerts. */
    public void onCommand(SoftCommand command, Object source) {
        if (source instanceof Alert) {
            canvas.show();
            return;
        }
        ScreenBase screen = screens.activeMode;
        if (screen != null && command.equals(screen.getLeftSoftKey())) {
            dispatch(new KeyEvent(Strings.keyLeft, 0, 5, false));
        } else if (screen != null && command.equals(screen.getRightSoftKey())) {
            dispatch(new KeyEvent(Strings.keyRight, 0, 6, false));
        } else {
            open(command);
        }
    }

    // ---- menu

    /** Carries out a command of the main menu. */
    public void open(SoftCommand command) {
        ActionType.logCommand(command);
        if (command == ActionType.cmdMyLocation) {
            if (tracker.hasActiveSource()) {
                map.centerOn(tracker.activePoint());
            }
        } else if (command == ActionType.cmdSearch) {
            screens.runRouteTask();
        } else if (command == ActionType.cmdDirections) {
            screens.getDirectionsWizard().show();
            screens.getDirectionsWizard().setRequest(new Item(false));  // lays out the fields show() reset
        } else if (command == ActionType.cmdClearDirections) {
            setRoute(null);
            setScreen(null);
        } else if (command == ActionType.cmdClearSearch) {
            clear();
        } else if (command == ActionType.cmdShowTrip) {
            if (route != null) {
                showItem((Route) route, false);    // the route kept on the map, its steps again
            }
        } else if (command == ActionType.cmdHideTrip) {
            stepsView.reset();                          // the steps close, the route stays
        } else if (command == ActionType.cmdFavourites) {
            screens.getFavourites().markReady();
        } else if (command == ActionType.cmdCellInfo) {
            screens.startTraffic();
        } else if (command == ActionType.cmdHelp) {
            screens.handleAction(command, null);
        } else if (command == ActionType.cmdMyLocationOn) {
            tracker.start2();
        } else if (command == ActionType.cmdExit) {
            app.exitApp();
        } else if (command == Commands.MENU) {
            actions.refreshMyLocation();
        }
        actions.updateDirectionsPair();
        actions.updateTripPair();
        actions.updateClearSearch();
        canvas.repaint();
    }

    /** A map screen is open. */
    public boolean isLinkOpen() {
        return mapScreen != null;
    }

    /** The steps of a route are on the map. */
    public boolean isShowingSteps() {
        return mapScreen != null && mapScreen == stepsView;
    }

    /** A route is on the map. */
    public boolean hasRoute() {
        return route != null;
    }

    // ---- links

    /**
     * Carries out a link: tel: and http: leave the program, gmm: opens an internal page, the
     * command links (dirto:, hotkey:, nearby:, streetview_...) go to the screen manager.
     */
    public void open(String link) {
        if (link == null) {
            return;
        }
        if (link.startsWith("tel:") || link.startsWith("http:") || link.startsWith("https:")) {
            if (mapScreen != null) {
                mapScreen.handleCommand(link, null);
            }
            app.openUrl(link);
            return;
        }
        if (link.startsWith("dirto:") || link.startsWith("dirfrom:")) {
            screens.getDirectionsWizard().show();    // the directions form, which the link then fills
        } else if (link.startsWith("modifysearch:") && mapScreen != null) {
            screens.beginTrip((SearchResults) mapScreen.getSelectableCursor(), toolkit);  // the search to change
        }
        int colon = link.indexOf(':');
        String command = colon >= 0 ? link.substring(colon + 1) : "";
        screens.handleUrlCommand(link, command, mapScreen);
    }

    public void openExternal(String url) {
        app.openUrl(url);
    }

    public void setLink(String link) {
        currentUrl = link;
    }

    private boolean openPendingLinks() {
        boolean any = false;
        if (currentUrl != null) {
            String link = currentUrl;
            currentUrl = null;
            open(link);
            any = true;
        }
        if (pendingText != null) {
            String link = pendingText;
            pendingText = null;
            open(link);
            any = true;
        }
        return any;
    }

    // ---- map and map screens

    /** The map shows and no full screen covers it. */
    public boolean isActive() {
        return visible && !hidden;
    }

    public void setRoute(ResultItem r) {
        route = r;
        actions.updateDirectionsPair();
        canvas.repaint();
    }

    public void setScreen(MapScreen screen) {
        mapScreen = screen;
        actions.updateTripPair();     // Show trip / Hide trip follow the steps view
        actions.updateClearSearch();
        canvas.repaint();
    }

    public void show(ChoiceView view) {
        setScreen(view);
    }

    public void setActiveBubble(SearchHistory view) {
        setScreen(view);
    }

    public void showAt(GeoPoint point) {
        showAt(point, true);
    }

    /** Centres the map on the point, moving there in steps when animate is set. */
    public void showAt(GeoPoint point, boolean animate) {
        panTo(point, animate);
    }

    /** Closes the map screen and its results. */
    public void clear() {
        current = null;
        setScreen(null);
    }

    public void close() {
        if (mapScreen instanceof ChoiceView) {
            // A candidate was picked: back to the start/end form with it.
            screens.removePlace(((ChoiceView) mapScreen).source);
        }
        setScreen(null);
    }

    /** The contacts of the route's places (the steps view's contact row). */
    public void showItem(Route item) {
        screens.queuePlace(item);
    }

    /** Shows a route or place with its steps; fresh starts at its first step. */
    public void showItem(Route item, boolean fresh) {
        if (item.source == 0) {
            showRoute(item, fresh);     // a route not asked for yet (re-route from a step)
            return;
        }
        if (screens.getDirectionsTask().route != item) {
            screens.getDirectionsTask().showRoute(item); // the directions screen keeps the route on show
        }
        if (fresh) {
            item.seek(0);
            stepsView.onSelectionChanged(item);         // fitted to the view, as a planned route is
        } else {
            stepsView.setCursor(item);
        }
        current = item;
        setScreen(stepsView);
    }

    public Route getCurrentItem() {
        return current;
    }

    public void centerOn(GeoPoint point) {
        animation = null;
        map.centerOn(point);
        canvas.repaint();
    }

    /** Moves the map centre along points[from..to], one point a tick. */
    public void animateAlong(GeoPoint[] points, int from, int to, int steps) {
        if (points == null || points.length == 0) {
            return;
        }
        animation = points;
        animationIndex = Math.max(0, Math.min(from, points.length - 1));
        animationEnd = Math.max(0, Math.min(to, points.length - 1));
    }

    public void cancelPan() {
        animation = null;
    }

    public void panTo(GeoPoint point, boolean animate) {
        if (animate) {
            animateAlong(new GeoPoint[] {map.getCenter(), point}, 0, 1, 1);
        } else {
            centerOn(point);
        }
    }

    public boolean isSmallScreen() {
        return Strings.isCompact();
    }

    public void setZoom(int level) {
        map.setZoom(ZoomLevel.fromLevel(level));
    }

    public void setLocation(GeoPoint point) {
        map.centerOn(point);
    }

    /** The results show as a list (3) or on the map; markers are left out of the list. */
    public void setState(byte mode) {
        suppressed = mode == 3;
        canvas.repaint();
    }

    /** Runs a task on the UI thread. */
    public void runLater(Runnable task) {
        canvas.runLater(task);
    }

    // ---- searches, places and routes

    /**
     * A search around the map view; the query shows on the status line until results come. A
     * search given as payload (the one being changed) lends its view and source.
     */
    public void submitQuery(String query, int type, int mode, int categoryId, Object payload) {
        status.setPending(query, type);
        TileOverlay view = map.getView();
        if (payload instanceof SearchResults && ((SearchResults) payload).info != null) {
            view = ((SearchResults) payload).info;
        }
        SearchResults search = new SearchResults(new TextItem[0], view, 0, 0);
        search.query = query;
        search.type = type;
        if (payload instanceof SearchResults) {
            search.sourceType = ((SearchResults) payload).sourceType;
        }
        runSearch(search, true);
    }

    /** Sends a search request; its results reach onDataRequest. */
    public void runSearch(SearchResults search, boolean foreground) {
        status.setPendingText(Strings.getString(354));
        Dispatcher.getInstance().submit(search);
        canvas.repaint();
    }

    /** Sends the request for a route and shows the status while it loads. */
    public void showRoute(Item request, boolean fresh) {
        status.setPendingText(Strings.getString(354));
        Dispatcher.getInstance().submit(request);
        canvas.repaint();
    }

    public void showPlace(Route place, boolean fresh) {
        if (place.kind == 0 && !place.isComplete()) {
            // Ends confirmed on the start/end form: the route between the chosen places.
            place.confirm();
            showRoute(place, fresh);
            return;
        }
        showItem(place, fresh);
    }

    /** A route with an end to be picked on the map: the directions form picks it. */
    public void chooseRoute(Toolkit start, Toolkit end) {
        screens.getDirectionsWizard().setRequest(new Item(screens.resolveTarget(start), screens.resolveTarget(end)));
    }

    public void showNotice(String text, int kind) {
        status.setPending(text, kind);
        canvas.repaint();
    }
}
