package unnamed;

import com.google.googlenav.GoogleNav;

import java.util.Vector;

public final class NavigationController {
    private MapView map;
    private MainController uiHandler;
    private SearchHistory searcher;
    public ScreenBase activeMode;
    private Toolkit lastTarget;
    private GoogleNav googleNav;
    private TileOverlay tracker;
    private Vector history;
    private Toolkit config;
    private ActionType actions;
    private DirectionStepsView stepsView;
    private String pendingQuery;
    private int pendingType;
    private boolean deferred;
    private String pendingName;
    public HelpScreen helpScreen;
    private String pendingText;
    private String pendingLabel;
    private long softDeadline;
    private long hardDeadline;
    private Toolkit pendingStart;
    private Toolkit pendingEnd;
    public ScreenBase primaryMode;
    private Toolkit toolkit;
    private MainCanvas canvas;
    private ScreenBase savedMode;
    private SearchForm searchForm;
    private DirectionsScreen directionsTask;
    private LoadingScreen syncTask;
    private ModifySearchForm modifySearchForm;
    private FavouritesScreen favourites;
    private DirectionsWizard directionsWizard;
    private HtmlBrowser browser;
    private StreetViewScreen streetViewTask;
    private ContactActions contactActions;
    private ListPanel recalcTask;
    private FormScreen nearbyTask;
    private SettingsForm trafficTask;
    private WhatsNewScreen whatsNewScreen;
    private NavigationController status;

    public void showHelpPage(String query) {
        getHelpScreen().show();
        getHelpScreen().openPage(query, true);
    }

    public NavigationController(TileOverlay tracker, MapView map, SearchHistory results, MainController uiHandler) {
        this.tracker = tracker;
        this.map = map;
        this.searcher = results;
        this.uiHandler = uiHandler;
    }

    public NavigationController(Toolkit toolkit, MainCanvas canvas, ActionType actions, LocationSource device, MapView map, NavigationController status, TileOverlay tracker, GoogleNav nav, Toolkit lastTarget, String pendingName, DirectionStepsView stepsView, boolean deferred, Toolkit config, MainController uiHandler) {
        this.toolkit = toolkit;
        this.actions = actions;
        this.config = config;
        this.uiHandler = uiHandler;
        this.tracker = tracker;
        this.stepsView = stepsView;
        this.status = status;
        this.canvas = canvas;
        this.map = map;
        this.googleNav = nav;
        this.lastTarget = lastTarget;
        this.pendingName = pendingName;
        this.deferred = deferred;
    }

    public NavigationController(Toolkit toolkit) {
        this.history = new Vector();
        this.toolkit = toolkit;
    }

    public void beginTrip(SearchResults resultPage, Toolkit endPoint) {
        modifySearchForm = new ModifySearchForm(this, resultPage, endPoint);
    }

    public void requestRoute(Query origin, Query destination, MessageBuffer message) {
        Item request = new Item(origin, destination, message);
        queueRoute(request);
    }

    private void showMessage(String query, int type, int mode) {
        uiHandler.submitQuery(query, type, mode, -1, null);
    }

    private void showStatus(String query, int type) {
        uiHandler.submitQuery(query, type, 2, -1, null);
    }

    public int handleKeyDown(KeyEvent keyEvent) {
        return activeMode.handleKey(keyEvent);
    }

    public int handleKeyUp(KeyEvent keyevent) {
        return activeMode.handleKeyRelease(keyevent);
    }

    public void addPlace(Route p) {
        getNearbyTask().setModel(p);
    }

    public void removePlace(Route p) {
        getNearbyTask().updateModel(p);
    }

    public void addOverlayPlace(Route p) {
        getDirectionsWizard().handleResult(p);
    }

    public void removeOverlayPlace(Route p) {
        getDirectionsWizard().notifyRequest(p);
    }

    private void queueRoute(Item request) {
        getDirectionsWizard().setRequest(request);
    }

    public void showStreetViewAt(GeoPoint gp) {
        getStreetViewTask().showLocation(gp);
    }

    public void setTripMode(byte mode) {
        modifySearchForm.mode = mode;
        modifySearchForm.show();
    }

    public void openInBrowser(String url) {
        getBrowser().show();
        getBrowser().open(url);
    }

    public void clearPendingQuery() {
        pendingName = pendingText = pendingLabel = null;
    }

    public void clearPendingRoute() {
        pendingEnd = pendingStart = null;
        pendingQuery = null;
        hardDeadline = 0L;
    }

    public void runRouteTask() {
        getSearchForm().show();
    }

    public byte getTripMode() {
        return modifySearchForm.mode;
    }

    public boolean isDirectionsActive() {
        return primaryMode instanceof DirectionsScreen;
    }

    public boolean canGoBack() {
        return !(isLocalSearchActive() && ((HelpScreen) activeMode).termsMode);
    }

    public final void armDeadline() {
        if (softDeadline > 0L) {
            deferred = true;
            expirePending();
        }
    }

    public void resumeActiveMode() {
        ScreenBase screen = activeMode;
        if (screen != null) {
            screen.onStart();
        }

    }

    public void pauseActiveMode() {
        ScreenBase screen = activeMode;
        if (screen != null) {
            screen.hide();
        }

    }

    public void showCurrentPlace() {
        Route currentSelection = DirectionsScreen.restoreSaved(uiHandler);
        if (currentSelection != null) {
            uiHandler.showPlace(currentSelection, currentSelection instanceof DrivingRoute);
        }

    }

    public void stopDirections() {
        if (directionsTask != null) {
            directionsTask.hide();
        }

    }

    public void forwardEvent(CanvasPainter painter) {
        ScreenBase screen = activeMode;
        if (screen != null) {
            screen.paint(painter);
        }

    }

    public boolean shouldConsumeKey(KeyEvent event) {
        ScreenBase screen = activeMode;
        if (screen != null) {
            if (screen.isFullscreen()) {
                if (event.code == 6 || event.keyCode == 42 || event.code == 7 || event.code == 8) {
                    return true;
                }
            }
        }

        return false;
    }

    public void queueRouteBetween(Toolkit start, Toolkit end, NavigationController controller, MessageBuffer message) {
        int startType = start.kind;
        int endType = end.kind;
        final Item request = new Item(false);
        if (startType == 4) {
            if (endType != 4) {
                request.destination = controller.resolveTarget(end);
            }
        } else {
            request.origin = controller.resolveTarget(start);
        }

        request.buffer = message;
        queueRoute(request);
    }

    public void searchWithOptions(TextItem place) {
        boolean overrideMode = StringUtil.isEmpty(pendingName);
        String name = null;
        if (!overrideMode) {
            name = pendingName;
        } else {
            name = place.getText();
        }

        String q = null;
        if (overrideMode) {
            q = place.getQuery();
        }

        searcher.addResult(pendingText, name, q, pendingLabel, place.getPoint(), 0, 0);
    }

    public final void presentPending(CanvasPainter painter) {
        boolean busy = false;
        String query = null;
        if (pendingQuery != null) {
            query = pendingQuery;
            busy = pendingType == 0 || pendingType == 1;
            if (softDeadline == 0L) {
                softDeadline = System.currentTimeMillis() + 3000;
                hardDeadline = System.currentTimeMillis() + 10000;
            }
        } else if (pendingText != null) {
            query = pendingText;
        } else if (pendingName != null) {
            query = pendingName;
        }

        if (query != null) {
            toolkit.drawQuery(painter, query, busy);
        }

    }

    public final void setPending(String s, int type) {
        if (!StringUtil.isEmpty(s)) {
            switch (type) {
                default:
                    break;
                case 1:
                case 3:
                    if (history.contains(s)) {
                        return;
                    }

                    history.addElement(s);
            }

            softDeadline = 0L;
            pendingQuery = s;
            pendingType = type;
            deferred = false;
        }

    }

    public final void setPendingText(String s) {
        if (StringUtil.isEmpty(s)) {
            s = null;
        }

        pendingText = s;
    }

    public final void setPendingName(String s) {
        if (StringUtil.isEmpty(s)) {
            s = null;
        }

        pendingName = s;
    }

    public void queuePlace(Route p) {
        if (contactActions == null) {
            contactActions = new ContactActions(this, toolkit, uiHandler);
        }

        contactActions.bindRoute(p);
    }

    public FavouritesScreen getFavourites() {
        if (favourites == null) {
            favourites = new FavouritesScreen(this, toolkit, canvas, Strings.getInstance(), map, status, actions);
        }

        return favourites;
    }

    private HelpScreen getHelpScreen() {
        if (helpScreen == null) {
            helpScreen = new HelpScreen(this, googleNav, pendingName, toolkit, tracker);
        }

        return helpScreen;
    }

    public DirectionsScreen getDirectionsTask() {
        if (directionsTask == null) {
            directionsTask = new DirectionsScreen(this, toolkit, stepsView, status, uiHandler);
        }

        return directionsTask;
    }

    public void resumeOrStart() {
        if (deferred) {
            showWhatsNew();
        } else {
            EventLogger.logEvent((short) 10, "i");
            getHelpScreen().enableTermsMode();
            getHelpScreen().show();
        }
    }

    public void startRecalc() {
        if (recalcTask == null) {
            recalcTask = new ListPanel(this, toolkit, map);
        }

        recalcTask.show();
    }

    public FormScreen getNearbyTask() {
        if (nearbyTask == null) {
            nearbyTask = new FormScreen(this, canvas, toolkit);
        }

        return nearbyTask;
    }

    private HtmlBrowser getBrowser() {
        if (browser == null) {
            browser = new HtmlBrowser(this, canvas, toolkit, uiHandler);
        }

        return browser;
    }

    private StreetViewScreen getStreetViewTask() {
        if (streetViewTask == null) {
            streetViewTask = new StreetViewScreen(this, canvas, toolkit, map, status, uiHandler);
        }

        return streetViewTask;
    }

    public DirectionsWizard getDirectionsWizard() {
        if (directionsWizard == null) {
            directionsWizard = new DirectionsWizard(this, toolkit, map, tracker, canvas, getFavourites(), status, actions, DirectionsWizard.getFeatureFlags());
        }

        return directionsWizard;
    }

    private SearchForm getSearchForm() {
        if (searchForm == null) {
            searchForm = new SearchForm(this, toolkit, canvas, false, getFavourites(), actions);
        }

        return searchForm;
    }

    public void startTraffic() {
        if (trafficTask == null) {
            trafficTask = new SettingsForm(this, toolkit, status, Strings.getInstance());
        }

        trafficTask.show();
    }

    public void showWhatsNew() {
        if (WhatsNewScreen.shouldShowWhatsNew()) {
            if (whatsNewScreen == null) {
                whatsNewScreen = new WhatsNewScreen(this, toolkit);
            }

            whatsNewScreen.show();
        }
    }

    public void setSelectedPlace(Route p) {
        getDirectionsTask().showRoute(p);
        if (!(p.isComplete()) || p.pinned || p.source == 3) {
            getDirectionsTask().show();
        }

    }

    public void handleResult(ResultItem pl) {
        if (!(pl instanceof TransitRoute)) {
            if (!(pl instanceof WalkingRoute)) {
                getDirectionsWizard().setRequest((DrivingRoute) pl, 1);
                return;
            }

            getDirectionsWizard().setRequest((WalkingRoute) pl, 4);
            return;
        }

        getDirectionsTask().show();
    }

    public Query resolveTarget(Toolkit targetLocation) {
        switch (targetLocation.kind) {
            case 1:
                return Query.create(targetLocation.text, targetLocation.point, null, null, null);
            case 2:
                return Query.fromLocation(tracker.activePoint());
            case 3:
                return Query.fromPoint(map.getCenter());
        }

        return null;
    }

    public boolean checkPendingTimeout() {
        if (hardDeadline == 0L || !tracker.hasActiveSource() && System.currentTimeMillis() <= hardDeadline) {
            return false;
        } else {
            if (pendingQuery != null) {
                if (tracker.hasActiveSource()) {
                    map.centerOn(tracker.activePoint());
                }

                showStatus(pendingQuery, 2);
            } else if (pendingStart != null) {
                startRoute(pendingStart, pendingEnd);
            }

            return true;
        }
    }

    public final boolean expirePending() {
        if (pendingQuery == null || softDeadline == 0L || deferred && System.currentTimeMillis() <= softDeadline || !deferred && System.currentTimeMillis() <= hardDeadline) {
            return false;
        } else {
            pendingQuery = null;
            hardDeadline = 0L;
            softDeadline = 0L;
            return true;
        }
    }

    public final boolean hasPendingQuery() {
        return pendingQuery != null;
    }

    public boolean hasActiveMode() {
        return activeMode != null;
    }

    public boolean hasPendingText() {
        return pendingText != null && hardDeadline == 0L;
    }

    public boolean isActiveModeIdle() {
        ScreenBase screen = activeMode;
        return screen == null || screen.isEnabled();
    }

    public boolean isActiveModeBusy() {
        ScreenBase screen = activeMode;
        return screen != null && screen.isOpaque();
    }

    public boolean isTripActive() {
        ScreenBase screen = activeMode;
        return screen != null && screen == modifySearchForm;
    }

    public boolean isLocalSearchActive() {
        ScreenBase screen = activeMode;
        return screen != null && helpScreen != null && screen == helpScreen;
    }

    public void onStarKey(KeyEvent event) {
        if (event.getChar() == '*' && !(getFavourites().active)) {
            getFavourites().markReady();
        }

    }

    private static void rememberLocation(Toolkit targetLocation) {
        RecentStrings memory = RecentStrings.getInstance("locationMemory");
        if (targetLocation.text != null) {
            memory.add(targetLocation.text);
        }

    }

    public void saveActiveMode() {
        savedMode = activeMode;
        if (savedMode != null) {
            savedMode.onPause();
        }

    }

    public void restoreSavedMode() {
        if (savedMode != null) {
            try {
                savedMode.onResume();
            } finally {
                savedMode = null;
            }

        }
    }

    public void updateActiveMode() {
        ScreenBase candidate = null;
        if (browser != null && browser.active) {
            candidate = browser;
        } else if (helpScreen != null && helpScreen.active) {
            candidate = helpScreen;
        } else if (syncTask != null && syncTask.active) {
            candidate = syncTask;
        } else if (searchForm != null && searchForm.active) {
            candidate = searchForm;
        } else if (directionsWizard != null && directionsWizard.active) {
            candidate = directionsWizard;
        } else if (directionsTask != null && directionsTask.active) {
            candidate = directionsTask;
        } else if (favourites != null && favourites.active) {
            candidate = favourites;
        } else if (modifySearchForm != null && modifySearchForm.active) {
            candidate = modifySearchForm;
        } else if (contactActions != null && contactActions.active) {
            candidate = contactActions;
        } else if (nearbyTask != null && nearbyTask.active) {
            candidate = nearbyTask;
        } else if (recalcTask != null && recalcTask.active) {
            candidate = recalcTask;
        } else if (streetViewTask != null && streetViewTask.active) {
            candidate = streetViewTask;
        } else if (trafficTask != null && trafficTask.active) {
            candidate = trafficTask;
        } else if (whatsNewScreen != null && whatsNewScreen.active) {
            candidate = whatsNewScreen;
        }

        activeMode = candidate;
    }

    public int pumpTasks() {
        int code = 0;
        if (helpScreen != null && helpScreen.active) {
            Boolean termsAccepted = helpScreen.takePendingResult();
            if (termsAccepted == null) {
                if (syncTask == null) {
                    syncTask = new LoadingScreen(this, toolkit, googleNav.getPlatformId(), Strings.getInstance(), map);
                }

                syncTask.show();
            } else {
                code = !(termsAccepted) ? 3 : 2;
            }

            helpScreen.hide();
            return code;
        } else {
            Route route;
            if (syncTask != null && syncTask.active) {
                syncTask.hide();
                return 0;
            } else if (searchForm != null && searchForm.active) {
                if (!searchForm.isDismissed()) {
                    uiHandler.submitQuery(searchForm.getQuery(), 2, 0, searchForm.getCategoryId(), null);
                    searchForm.hide();
                    return 1;
                } else {
                    searchForm.hide();
                    return 0;
                }
            } else if (directionsWizard != null && directionsWizard.active) {
                uiHandler.showRoute(directionsWizard.createRequest(), true);
                directionsWizard.hide();
                return 1;
            } else {
                if (directionsTask != null && directionsTask.active) {
                    directionsTask.hide();
                    if (directionsTask.mode == 5) {
                        return 12;
                    }

                    if (directionsTask.isTransient()) {
                        if (directionsTask.mode == 0) {
                            getDirectionsWizard().setRequest(directionsTask.route, 2);
                        }
                    } else {
                        route = directionsTask.route;
                        uiHandler.showPlace(route, true);
                    }
                }

                if (nearbyTask != null && nearbyTask.active) {
                    nearbyTask.hide();
                    int result = nearbyTask.state;
                    if (result == 1) {
                        return 13;
                    }

                    if (result == 2) {
                        return 14;
                    }

                    switch (result) {
                        case 3:
                            uiHandler.showPlace(nearbyTask.model, true);
                            break;
                        case 4:
                            uiHandler.showPlace(nearbyTask.model, false);
                            break;
                        default:
                            break;
                    }
                }

                if (modifySearchForm != null && modifySearchForm.active) {
                    if (!modifySearchForm.cancelled) {
                        uiHandler.submitQuery(modifySearchForm.getQuery(), modifySearchForm.queryType, 1, -1, modifySearchForm.request);
                        modifySearchForm.hide();
                        return 0;
                    } else {
                        return 6;
                    }
                } else if (contactActions != null && contactActions.active) {
                    contactActions.hide();
                    return 0;
                } else if (nearbyTask != null && nearbyTask.active) {
                    nearbyTask.hide();
                    return 0;
                } else if (favourites != null && favourites.active) {
                    return 5;
                } else {
                    if (recalcTask != null && recalcTask.active) {
                        recalcTask.hide();
                        switch (recalcTask.state) {
                            case 1:
                                return 7;
                            case 2:
                                return 8;
                            case 3:
                                return 9;
                            case 4:
                                getSearchForm().show();
                                return 0;
                            case 5:
                                return 11;
                            default:
                                return code;
                        }
                    } else {
                        if (streetViewTask != null && streetViewTask.active) {
                            streetViewTask.hide();
                        }

                        if (trafficTask != null && trafficTask.active) {
                            trafficTask.hide();
                        }

                        if (whatsNewScreen != null && whatsNewScreen.active) {
                            whatsNewScreen.hide();
                            return 0;
                        } else {
                            return 0;
                        }
                    }
                }
            }
        }
    }

    public boolean handleAction(SoftCommand action, MessageBuffer message) {
        if (action.equals(ActionType.cmdSearch)) {
            getSearchForm().show();
        } else if (action.equals(ActionType.cmdDirections)) {
            getDirectionsWizard().startWithTarget(message);
        } else if (action.equals(ActionType.cmdHelp)) {
            getHelpScreen().show();
        } else if (action.equals(ActionType.cmdFavourites)) {
            getFavourites().markReady();
        } else if (!action.equals(ActionType.cmdMyLocationOn)) {
            if (action.equals(ActionType.cmdEight)) {
                // always throws NullPointerException
                int length = ((Object[]) null).length;
                return false;
            }

            if (action.equals(ActionType.cmdClose)) {
                int length = ((Object[]) null).length;
                return false;
            }

            return false;
        } else {
            if (LocationSource.hasLocationApi()) {
                return true;
            }

            if (LocationSource.isCellIdEnabled()) {
                byte flags = this.config.flags;
                return false;
            }

            return false;
        }

        return true;
    }

    public boolean handleRouteCompletion(ListPlaceBubble placeBubble, MapScreen mapScreen) {
        boolean handled = false;
        String query = getFavourites().message;
        status.setPending(query, 2);
        ItemCursor selected = getFavourites().getSelectedScreen();
        Route place = null;
        if (selected != null) {
            if (selected instanceof Route) {
                boolean fresh = false;
                place = (Route) selected;
                if (getFavourites().inputAction == 1) {
                    if (tracker != null && tracker.hasActiveSource() && place.isRelativeToLocation()) {
                        fresh = true;
                        place.updateDistance();
                    } else if (place instanceof DrivingRoute) {
                        fresh = true;
                        place.prepare();
                    }

                    if (place instanceof TransitRoute && place.hasParentPlace()) {
                        fresh = true;
                        place = ((TransitRoute) place).getParentPlace();
                    }

                    uiHandler.showPlace(place, fresh);
                }
            } else {
                map.centerOn(getFavourites().currentItem().getPosition());
                lastTarget.refresh();
                placeBubble.onDismiss();
                placeBubble.getSelectableCursor().setDisplayMode((byte) 6);
                handled = true;
            }
        }

        getFavourites().hide();
        short inputAction = getFavourites().inputAction;
        if (mapScreen instanceof DirectionStepsView) {
            place = (Route) mapScreen.getSelectableCursor();
            // The store gives a moved favourite its new slot: the route on show found in the slot
            // moved from was swapped there by the favourite moved onto its own, and takes nothing of it.
            if (getFavourites().lastIndex == place.index && inputAction == 2 && getFavourites().getItem(place.index, false) != place
                    || inputAction == 0 && selected instanceof Route) {
                Route choiceItem = (Route) selected;
                if (selected != null) {
                    place.setText(choiceItem.getText());
                    place.setIndex(choiceItem.index, choiceItem.offset);
                } else {
                    place.clear();
                    place.setText("");
                }
            }

            mapScreen.refreshSelection();
        }

        return handled;
    }

    public boolean handleUrlCommand(String urlBase, String command, MapScreen parent) {
        boolean isReverse = urlBase.startsWith("dirfrom:");
        boolean isForward = urlBase.startsWith("dirto:");
        boolean isHotkey;
        if (!isReverse && !isForward) {
            isHotkey = urlBase.startsWith("hotkey:");
            if (isHotkey) {
                if (parent instanceof SearchHistory) {
                    this.getFavourites().selectItem(((SearchHistory) parent).getBubbleItem());
                } else if (parent instanceof ListPlaceBubble) {
                    this.getFavourites().commitSelection();
                } else if (parent instanceof DirectionStepsView) {
                    Item directionItem = (Item) ((DirectionStepsView) parent).getCursor();
                    if (directionItem.index != Item.unsetIndex) {
                        this.getFavourites().seek(directionItem.index);
                        this.getFavourites().commitSelection();
                    } else {
                        this.getFavourites().selectItem(directionItem);
                    }
                }

                return true;
            } else if (urlBase.startsWith("nearby:")) {
                this.getSearchForm().show();
                return true;
            } else if (urlBase.startsWith("search:")) {
                this.showMessage(command, 2, 0);
                return true;
            } else if (urlBase.startsWith("kmlload:")) {
                this.showMessage(command, 2, 3);
                return true;
            } else if (urlBase.startsWith("modifysearch:")) {
                this.setTripMode((byte) Integer.parseInt(command));
                return true;
            } else if (urlBase.startsWith("gmm:")) {
                this.openInBrowser(urlBase);
                return true;
            } else if (urlBase.startsWith("streetview_latlon:")) {
                this.showStreetViewAt(GeoPoint.parse(command));
                return true;
            } else if (urlBase.startsWith("streetview_panoid:")) {
                String[] pieces = StringUtil.split(command, '\u0003');
                if (pieces.length >= 2) {
                    String panoid = pieces[0];
                    GeoPoint gp = GeoPoint.parse(pieces[1]);
                    this.getStreetViewTask().showPanorama(panoid, gp);
                    return true;
                } else {
                    return false;
                }
            } else if (urlBase.startsWith("streetview_directionstep:")) {
                String[] pieces = StringUtil.split(command, '\u0003');
                int lastIndex = pieces.length - 1;
                if (lastIndex < 1) {
                    return false;
                } else {
                    int primary = Integer.parseInt(pieces[0]);
                    StreetViewStep[] locators = new StreetViewStep[lastIndex];

                    for (int i = 0; i < lastIndex; ++i) {
                        String locatorExpr = pieces[i + 1];
                        if (!StringUtil.isEmpty(locatorExpr)) {
                            locators[i] = StreetViewStep.parse(locatorExpr);
                        }
                    }

                    this.getStreetViewTask().showRoutes(primary, locators);
                    return true;
                }
            } else {
                return false;
            }
        } else {
            String queryData;
            Item request;
            if (command.indexOf('\u0003') != -1) {
                String[] pieces = StringUtil.split(command, '\u0003');
                queryData = pieces.length > 2 ? pieces[2] : null;
                Query place = Query.create(pieces[1], GeoPoint.parse(pieces[0]), null, queryData, null);
                if (!isForward) {
                    request = new Item(place, null);
                } else {
                    request = new Item(null, place);
                }

                this.getDirectionsWizard().setRequest(request);
                return true;
            } else {
                Query target = Query.fromString(command);
                if (!isForward) {
                    request = new Item(target, null);
                } else {
                    request = new Item(null, target);
                }

                this.getDirectionsWizard().setRequest(request);
                return true;
            }
        }
    }

    public boolean executeTarget(Toolkit targetLocation, String name, String query, String fallback, int latE6, int lngE6) {
        if (latE6 != 0 || lngE6 != 0) {
            map.centerOn(new GeoPoint(latE6, lngE6));
        }

        GeoPoint center = null;
        switch (targetLocation.kind) {
            case 0:
                pendingText = name;
                pendingName = query;
                pendingLabel = fallback;
                showStatus(targetLocation.text, 1);
                return true;
            case 1:
                center = targetLocation.point;
                break;
            case 2:
                if (tracker.isPendingDownload()) {
                    if (tracker.hasActiveSource()) {
                        center = tracker.activePoint();
                    } else {
                        pendingText = name;
                        pendingName = query;
                        pendingLabel = fallback;
                        hardDeadline = System.currentTimeMillis() + 12000;
                        return true;
                    }
                    break;
                }
                return false;
            case 3:
                center = map.getCenter();
                break;
            default:
                return false;
        }

        searcher.addResult(name, query, null, fallback, center, latE6, lngE6);
        clearPendingQuery();
        return true;
    }

    public void startRoute(Toolkit start, Toolkit end) {
        boolean cached = pendingStart != null;
        clearPendingRoute();
        if (!cached) {
            rememberLocation(start);
            rememberLocation(end);
        }

        if (!tracker.isPendingDownload() || cached && !tracker.hasActiveSource()) {
            if (start.kind == 2) {
                start = new Toolkit(4, false);
            }

            if (end.kind == 2) {
                end = new Toolkit(4, false);
            }
        }

        if (!tracker.hasActiveSource() && (start.kind == 2 || end.kind == 2)) {
            if (start.kind == 2 && end.kind == 2) {
                return;
            }

            pendingStart = start;
            pendingEnd = end;
            hardDeadline = System.currentTimeMillis() + 12000;
            return;
        } else if (start.kind == 4 || end.kind == 4) {
            uiHandler.chooseRoute(start, end);
            return;
        }

        Item request = new Item(resolveTarget(start), resolveTarget(end));
        uiHandler.showRoute(request, true);
    }

    public void handleQuery(String query, Toolkit targetLocation, int latE6, int lngE6) {
        rememberLocation(targetLocation);
        pendingQuery = null;
        RecentStrings memory = RecentStrings.getInstance("queryMemory");
        memory.add(query);
        if (latE6 != 0 || lngE6 != 0) {
            map.centerOn(new GeoPoint(latE6, lngE6));
        }

        switch (targetLocation.kind) {
            case 0:
                query = query + " loc: " + targetLocation.text;
                rememberLocation(targetLocation);
                break;
            case 1:
                uiHandler.centerOn(targetLocation.point);
                break;
            case 2:
                if (tracker.isPendingDownload()) {
                    if (!tracker.hasActiveSource()) {
                        pendingQuery = query;
                        hardDeadline = System.currentTimeMillis() + 12000;
                        uiHandler.showNotice(Strings.getString(451), 2);
                    } else {
                        map.centerOn(tracker.activePoint());
                    }
                } else {
                    uiHandler.showNotice(Strings.getString(215), 2);
                }
                break;
        }

        if (pendingQuery == null) {
            showStatus(query, 2);
        }

    }
}
