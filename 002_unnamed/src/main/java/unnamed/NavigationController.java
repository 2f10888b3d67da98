package unnamed;

import com.google.googlenav.GoogleNav;

import java.util.Vector;

public final class NavigationController {
    private MapView positionSource;
    private LinkHandler uiHandler;
    private SearchHistory searcher;
    public ScreenBase activeMode;
    private Graphics2 lastTarget;
    private GoogleNav googleNav;
    private TileOverlay tileOverlay;
    private Vector history;
    private Graphics2 config;
    private ActionType actions;
    private DirectionStepsView pendingRequest;
    private String pendingQuery;
    private int pendingType;
    private boolean deferred;
    private String pendingName;
    public HelpScreen localSearch;
    private String pendingText;
    private String pendingLabel;
    private long softDeadline;
    private long hardDeadline;
    private Graphics2 pendingStart;
    private Graphics2 pendingEnd;
    public ScreenBase primaryMode;
    private Graphics2 currentTarget;
    private GameCanvas holder;
    private ScreenBase savedMode;
    private RouteTask routeTask;
    private DirectionsScreen directionsTask;
    private SyncTask syncTask;
    private TripSession tripSession;
    private DialogMenuScreen searchTask;
    private DirectionsWizard overlayTask;
    private HtmlBrowser alertTask;
    private MapScreen2 streetViewTask;
    private ContactActions rerouteTask;
    private ListPanel recalcTask;
    private FormScreen nearbyTask;
    private SettingsForm trafficTask;
    private WhatsNewScreen reverseGeocodeTask;
    private NavigationController parent;

    public void searchLocally(String query) {
        getLocalSearch().show();
        getLocalSearch().openPage(query, true);
    }

    public NavigationController(TileOverlay tileOverlay, MapView view, SearchHistory startup, LinkHandler uiHandler) {
        this.tileOverlay = tileOverlay;
        this.positionSource = view;
        this.searcher = startup;
        this.uiHandler = uiHandler;
    }

    public NavigationController(Graphics2 currentTarget, GameCanvas holder, ActionType actions, Capabilities device, MapView view, NavigationController controller, TileOverlay tileOverlay, GoogleNav nav, Graphics2 lastTarget, String pendingName, DirectionStepsView pendingRequest, boolean deferred, Graphics2 config, LinkHandler uiHandler) {
        this.currentTarget = currentTarget;
        this.actions = actions;
        this.config = config;
        this.uiHandler = uiHandler;
        this.tileOverlay = tileOverlay;
        this.pendingRequest = pendingRequest;
        this.parent = controller;
        this.holder = holder;
        this.positionSource = view;
        this.googleNav = nav;
        this.lastTarget = lastTarget;
        this.pendingName = pendingName;
        this.deferred = deferred;
    }

    public NavigationController(Graphics2 currentTarget) {
        this.history = new Vector();
        this.currentTarget = currentTarget;
    }

    public void beginTrip(Callback callback, Graphics2 endPoint) {
        tripSession = new TripSession(this, callback, endPoint);
    }

    public void requestRoute(Query origin, Query destination, MessageBuffer message) {
        Item request = new Item(origin, destination, message);
        queueRoute(request);
    }

    private void showMessage(String string, int i, int j) {
        uiHandler.submitQuery(string, i, j, -1, null);
    }

    private void showStatus(String string, int i) {
        uiHandler.submitQuery(string, i, 2, -1, null);
    }

    public int handleKeyDown(KeyEvent keyEvent) {
        return activeMode.handleKey(keyEvent);
    }

    public int handleKeyUp(KeyEvent keyevent) {
        return activeMode.handleKeyRelease(keyevent);
    }

    public void addPlace(ChoiceItem p) {
        getNearbyTask().setModel(p);
    }

    public void removePlace(ChoiceItem p) {
        getNearbyTask().updateModel(p);
    }

    public void addOverlayPlace(ChoiceItem p) {
        getOverlayTask().handleResult(p);
    }

    public void removeOverlayPlace(ChoiceItem p) {
        getOverlayTask().notifyRequest(p);
    }

    private void queueRoute(Item request) {
        getOverlayTask().setRequest(request);
    }

    public void showStreetViewAt(GeoPoint gp) {
        getStreetViewTask().showLocation(gp);
    }

    public void setTripMode(byte b) {
        tripSession.mode = b;
        tripSession.show();
    }

    public void showAlert(String string) {
        getAlertTask().show();
        getAlertTask().open(string);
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
        getRouteTask().show();
    }

    public byte getTripMode() {
        return tripSession.mode;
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
        ScreenBase displayable = activeMode;
        if (displayable != null) {
            displayable.onStart();
        }

    }

    public void pauseActiveMode() {
        ScreenBase displayable = activeMode;
        if (displayable != null) {
            displayable.hide();
        }

    }

    public void showCurrentPlace() {
        ChoiceItem currentSelection = DirectionsScreen.restoreSaved(uiHandler);
        if (currentSelection != null) {
            uiHandler.showPlace(currentSelection, currentSelection instanceof RoutablePlace);
        }

    }

    public void stopDirections() {
        if (directionsTask != null) {
            directionsTask.hide();
        }

    }

    public void forwardEvent(CanvasPainter event) {
        ScreenBase displayable = activeMode;
        if (displayable != null) {
            displayable.paint(event);
        }

    }

    public boolean shouldConsumeKey(KeyEvent event) {
        ScreenBase item = activeMode;
        if (item != null) {
            if (item.isFullscreen()) {
                if (event.code == 6 || event.keyCode == 42 || event.code == 7 || event.code == 8) {
                    return true;
                }
            }
        }

        return false;
    }

    public void queueRouteBetween(Graphics2 start, Graphics2 end, NavigationController controller, MessageBuffer message) {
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

    public void searchWithOptions(TextItem itemlist) {
        boolean overrideMode = StringUtil.isEmpty(pendingName);
        String name = null;
        if (!overrideMode) {
            name = pendingName;
        } else {
            name = itemlist.getText();
        }

        String q = null;
        if (overrideMode) {
            q = itemlist.getQuery();
        }

        searcher.addResult(pendingText, name, q, pendingLabel, itemlist.getPoint(), 0, 0);
    }

    public final void presentPending(CanvasPainter e) {
        boolean firstClick = false;
        String query = null;
        if (pendingQuery != null) {
            query = pendingQuery;
            firstClick = pendingType == 0 || pendingType == 1;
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
            currentTarget.drawQuery(e, query, firstClick);
        }

    }

    public final void setPending(String s, int i) {
        if (!StringUtil.isEmpty(s)) {
            switch (i) {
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
            pendingType = i;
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

    public void queuePlace(ChoiceItem p) {
        if (rerouteTask == null) {
            rerouteTask = new ContactActions(this, currentTarget, uiHandler);
        }

        rerouteTask.bindRoute(p);
    }

    public DialogMenuScreen getSearchTask() {
        if (searchTask == null) {
            searchTask = new DialogMenuScreen(this, currentTarget, holder, Strings.getInstance(), positionSource, parent, actions);
        }

        return searchTask;
    }

    private HelpScreen getLocalSearch() {
        if (localSearch == null) {
            localSearch = new HelpScreen(this, googleNav, pendingName, currentTarget, tileOverlay);
        }

        return localSearch;
    }

    public DirectionsScreen getDirectionsTask() {
        if (directionsTask == null) {
            directionsTask = new DirectionsScreen(this, currentTarget, pendingRequest, parent, uiHandler);
        }

        return directionsTask;
    }

    public void resumeOrStart() {
        if (deferred) {
            startReverseGeocode();
        } else {
            EventLogger.logEvent((short) 10, "i");
            getLocalSearch().enableTermsMode();
            getLocalSearch().show();
        }
    }

    public void startRecalc() {
        if (recalcTask == null) {
            recalcTask = new ListPanel(this, currentTarget, positionSource);
        }

        recalcTask.show();
    }

    public FormScreen getNearbyTask() {
        if (nearbyTask == null) {
            nearbyTask = new FormScreen(this, holder, currentTarget);
        }

        return nearbyTask;
    }

    private HtmlBrowser getAlertTask() {
        if (alertTask == null) {
            alertTask = new HtmlBrowser(this, holder, currentTarget, uiHandler);
        }

        return alertTask;
    }

    private MapScreen2 getStreetViewTask() {
        if (streetViewTask == null) {
            streetViewTask = new MapScreen2(this, holder, currentTarget, positionSource, parent, uiHandler);
        }

        return streetViewTask;
    }

    public DirectionsWizard getOverlayTask() {
        if (overlayTask == null) {
            overlayTask = new DirectionsWizard(this, currentTarget, positionSource, tileOverlay, holder, getSearchTask(), parent, actions, DirectionsWizard.getFeatureFlags());
        }

        return overlayTask;
    }

    private RouteTask getRouteTask() {
        if (routeTask == null) {
            routeTask = new RouteTask(this, currentTarget, holder, false, getSearchTask(), actions);
        }

        return routeTask;
    }

    public void startTraffic() {
        if (trafficTask == null) {
            trafficTask = new SettingsForm(this, currentTarget, parent, Strings.getInstance());
        }

        trafficTask.show();
    }

    public void startReverseGeocode() {
        if (WhatsNewScreen.shouldShowWhatsNew()) {
            if (reverseGeocodeTask == null) {
                reverseGeocodeTask = new WhatsNewScreen(this, currentTarget);
            }

            reverseGeocodeTask.show();
        }
    }

    public void setSelectedPlace(ChoiceItem p) {
        getDirectionsTask().showStep(p);
        if (!(p.isComplete()) || p.pinned || p.source == 3) {
            getDirectionsTask().show();
        }

    }

    public void handleResult(ResultItem pl) {
        if (!(pl instanceof Leg)) {
            if (!(pl instanceof PacketWriter)) {
                getOverlayTask().setRequest((RoutablePlace) pl, 1);
                return;
            }

            getOverlayTask().setRequest((PacketWriter) pl, 4);
            return;
        }

        getDirectionsTask().show();
    }

    public Query resolveTarget(Graphics2 targetLocation) {
        switch (targetLocation.kind) {
            case 1:
                return Query.create(targetLocation.text, targetLocation.point, null, null, null);
            case 2:
                return Query.fromLocation(tileOverlay.activePoint());
            case 3:
                return Query.fromPoint(positionSource.getCenter());
        }

        return null;
    }

    public boolean checkPendingTimeout() {
        if (hardDeadline == 0L || !tileOverlay.hasActiveSource() && System.currentTimeMillis() <= hardDeadline) {
            return false;
        } else {
            if (pendingQuery != null) {
                if (tileOverlay.hasActiveSource()) {
                    positionSource.centerOn(tileOverlay.activePoint());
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
        ScreenBase displayable = activeMode;
        return displayable == null || displayable.isEnabled();
    }

    public boolean isActiveModeBusy() {
        ScreenBase displayable = activeMode;
        return displayable != null && displayable.isOpaque();
    }

    public boolean isTripActive() {
        ScreenBase displayable = activeMode;
        return displayable != null && displayable == tripSession;
    }

    public boolean isLocalSearchActive() {
        ScreenBase displayable = activeMode;
        return displayable != null && localSearch != null && displayable == localSearch;
    }

    public void onStarKey(KeyEvent event) {
        if (event.getChar() == '*' && !(getSearchTask().active)) {
            getSearchTask().markReady();
        }

    }

    private static void rememberLocation(Graphics2 targetLocation) {
        RecentStrings stringlist = RecentStrings.getInstance("locationMemory");
        if (targetLocation.text != null) {
            stringlist.add(targetLocation.text);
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
        if (alertTask != null && alertTask.active) {
            candidate = alertTask;
        } else if (localSearch != null && localSearch.active) {
            candidate = localSearch;
        } else if (syncTask != null && syncTask.active) {
            candidate = syncTask;
        } else if (routeTask != null && routeTask.active) {
            candidate = routeTask;
        } else if (overlayTask != null && overlayTask.active) {
            candidate = overlayTask;
        } else if (directionsTask != null && directionsTask.active) {
            candidate = directionsTask;
        } else if (searchTask != null && searchTask.active) {
            candidate = searchTask;
        } else if (tripSession != null && tripSession.active) {
            candidate = tripSession;
        } else if (rerouteTask != null && rerouteTask.active) {
            candidate = rerouteTask;
        } else if (nearbyTask != null && nearbyTask.active) {
            candidate = nearbyTask;
        } else if (recalcTask != null && recalcTask.active) {
            candidate = recalcTask;
        } else if (streetViewTask != null && streetViewTask.active) {
            candidate = streetViewTask;
        } else if (trafficTask != null && trafficTask.active) {
            candidate = trafficTask;
        } else if (reverseGeocodeTask != null && reverseGeocodeTask.active) {
            candidate = reverseGeocodeTask;
        }

        activeMode = candidate;
    }

    public int pumpTasks() {
        int event = 0;
        if (localSearch != null && localSearch.active) {
            Boolean res = localSearch.takePendingResult();
            if (res == null) {
                if (syncTask == null) {
                    syncTask = new SyncTask(this, currentTarget, googleNav.getPlatformId(), Strings.getInstance(), positionSource);
                }

                syncTask.show();
            } else {
                event = !(res) ? 3 : 2;
            }

            localSearch.hide();
            return event;
        } else {
            ChoiceItem pl;
            if (syncTask != null && syncTask.active) {
                syncTask.hide();
                return 0;
            } else if (routeTask != null && routeTask.active) {
                if (!routeTask.isDismissed()) {
                    uiHandler.submitQuery(routeTask.getQuery(), 2, 0, routeTask.getCategoryId(), null);
                    routeTask.hide();
                    return 1;
                } else {
                    routeTask.hide();
                    return 0;
                }
            } else if (overlayTask != null && overlayTask.active) {
                uiHandler.showRoute(overlayTask.createRequest(), true);
                overlayTask.hide();
                return 1;
            } else {
                if (directionsTask != null && directionsTask.active) {
                    directionsTask.hide();
                    if (directionsTask.mode == 5) {
                        return 12;
                    }

                    if (directionsTask.isTransient()) {
                        if (directionsTask.mode == 0) {
                            getOverlayTask().setRequest(directionsTask.route, 2);
                        }
                    } else {
                        pl = directionsTask.route;
                        uiHandler.showPlace(pl, true);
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

                if (tripSession != null && tripSession.active) {
                    if (!tripSession.cancelled) {
                        uiHandler.submitQuery(tripSession.getQuery(), tripSession.queryType, 1, -1, tripSession.request);
                        tripSession.hide();
                        return 0;
                    } else {
                        return 6;
                    }
                } else if (rerouteTask != null && rerouteTask.active) {
                    rerouteTask.hide();
                    return 0;
                } else if (nearbyTask != null && nearbyTask.active) {
                    nearbyTask.hide();
                    return 0;
                } else if (searchTask != null && searchTask.active) {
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
                                getRouteTask().show();
                                return 0;
                            case 5:
                                return 11;
                            default:
                                return event;
                        }
                    } else {
                        if (streetViewTask != null && streetViewTask.active) {
                            streetViewTask.hide();
                        }

                        if (trafficTask != null && trafficTask.active) {
                            trafficTask.hide();
                        }

                        if (reverseGeocodeTask != null && reverseGeocodeTask.active) {
                            reverseGeocodeTask.hide();
                            return 0;
                        } else {
                            return 0;
                        }
                    }
                }
            }
        }
    }

    public boolean handleAction(TravelMode action, MessageBuffer message) {
        if (action.equals(ActionType.cmdSecond)) {
            getRouteTask().show();
        } else if (action.equals(ActionType.cmdKey2)) {
            getOverlayTask().startWithTarget(message);
        } else if (action.equals(ActionType.cmdCancel)) {
            getLocalSearch().show();
        } else if (action.equals(ActionType.cmdStar)) {
            getSearchTask().markReady();
        } else if (!action.equals(ActionType.cmdTen)) {
            if (action.equals(ActionType.cmdEight)) {
                // always throws NullPointerException
                int length = ((Object[]) null).length;
                return false;
            }

            if (action.equals(ActionType.cmdNine)) {
                int length = ((Object[]) null).length;
                return false;
            }

            return false;
        } else {
            if (Capabilities.hasNativeSupport()) {
                return true;
            }

            if (Capabilities.hasConfigSupport()) {
                byte flags = this.config.flags;
                return false;
            }

            return false;
        }

        return true;
    }

    public boolean handleRouteCompletion(ListPlaceBubble placeBubble, MapScreen mapScreen) {
        boolean handled = false;
        String query = getSearchTask().message;
        parent.setPending(query, 2);
        CursorStream result = getSearchTask().getSelectedScreen();
        ChoiceItem results = null;
        if (result != null) {
            if (result instanceof ChoiceItem) {
                boolean multi = false;
                results = (ChoiceItem) result;
                if (getSearchTask().inputAction == 1) {
                    if (tileOverlay != null && tileOverlay.hasActiveSource() && results.isRelativeToLocation()) {
                        multi = true;
                        results.updateDistance();
                    } else if (results instanceof RoutablePlace) {
                        multi = true;
                        results.prepare();
                    }

                    if (results instanceof Leg && results.hasParentPlace()) {
                        multi = true;
                        results = ((Leg) results).getParentPlace();
                    }

                    uiHandler.showPlace(results, multi);
                }
            } else {
                positionSource.centerOn(getSearchTask().currentItem().getPosition());
                lastTarget.refresh();
                placeBubble.onDismiss();
                placeBubble.getSelectableCursor().writeByte((byte) 6);
                handled = true;
            }
        }

        getSearchTask().hide();
        short inputAction = getSearchTask().inputAction;
        if (mapScreen instanceof DirectionStepsView) {
            results = (ChoiceItem) mapScreen.getSelectableCursor();
            // The store gives a moved favourite its new slot: the route on show found in the slot
            // moved from was swapped there by the favourite moved onto its own, and takes nothing of it.
            if (getSearchTask().lastIndex == results.index && inputAction == 2 && getSearchTask().getItem(results.index, false) != results
                    || inputAction == 0 && result instanceof ChoiceItem) {
                ChoiceItem choiceItem = (ChoiceItem) result;
                if (result != null) {
                    results.setText(choiceItem.getText());
                    results.setIndex(choiceItem.index, choiceItem.offset);
                } else {
                    results.clear();
                    results.setText("");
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
                    this.getSearchTask().selectItem(((SearchHistory) parent).getBubbleItem());
                } else if (parent instanceof ListPlaceBubble) {
                    this.getSearchTask().commitSelection();
                } else if (parent instanceof DirectionStepsView) {
                    Item directionItem = (Item) ((DirectionStepsView) parent).getCursor();
                    if (directionItem.index != Item.unsetIndex) {
                        this.getSearchTask().seek(directionItem.index);
                        this.getSearchTask().commitSelection();
                    } else {
                        this.getSearchTask().selectItem(directionItem);
                    }
                }

                return true;
            } else if (urlBase.startsWith("nearby:")) {
                this.getRouteTask().show();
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
                this.showAlert(urlBase);
                return true;
            } else if (urlBase.startsWith("streetview_latlon:")) {
                this.showStreetViewAt(GeoPoint.parse(command));
                return true;
            } else if (urlBase.startsWith("streetview_panoid:")) {
                String[] pieces = StringUtil.split(command, '\u0003');
                if (pieces.length >= 2) {
                    String panoid = pieces[0];
                    GeoPoint gp = GeoPoint.parse(pieces[1]);
                    this.getStreetViewTask().showNamedMode(panoid, gp);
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
                Query request1 = Query.create(pieces[1], GeoPoint.parse(pieces[0]), null, queryData, null);
                if (!isForward) {
                    request = new Item(request1, null);
                } else {
                    request = new Item(null, request1);
                }

                this.getOverlayTask().setRequest(request);
                return true;
            } else {
                Query target = Query.fromString(command);
                if (!isForward) {
                    request = new Item(target, null);
                } else {
                    request = new Item(null, target);
                }

                this.getOverlayTask().setRequest(request);
                return true;
            }
        }
    }

    public boolean executeTarget(Graphics2 targetLocation, String name, String query, String fallback, int latE6, int lngE6) {
        if (latE6 != 0 || lngE6 != 0) {
            positionSource.centerOn(new GeoPoint(latE6, lngE6));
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
                if (tileOverlay.isPendingDownload()) {
                    if (tileOverlay.hasActiveSource()) {
                        center = tileOverlay.activePoint();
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
                center = positionSource.getCenter();
                break;
            default:
                return false;
        }

        searcher.addResult(name, query, null, fallback, center, latE6, lngE6);
        clearPendingQuery();
        return true;
    }

    public void startRoute(Graphics2 targetLocation, Graphics2 targetLocation2) {
        boolean cached = pendingStart != null;
        clearPendingRoute();
        if (!cached) {
            rememberLocation(targetLocation);
            rememberLocation(targetLocation2);
        }

        if (!tileOverlay.isPendingDownload() || cached && !tileOverlay.hasActiveSource()) {
            if (targetLocation.kind == 2) {
                targetLocation = new Graphics2(4, false);
            }

            if (targetLocation2.kind == 2) {
                targetLocation2 = new Graphics2(4, false);
            }
        }

        if (!tileOverlay.hasActiveSource() && (targetLocation.kind == 2 || targetLocation2.kind == 2)) {
            if (targetLocation.kind == 2 && targetLocation2.kind == 2) {
                return;
            }

            pendingStart = targetLocation;
            pendingEnd = targetLocation2;
            hardDeadline = System.currentTimeMillis() + 12000;
            return;
        } else if (targetLocation.kind == 4 || targetLocation2.kind == 4) {
            uiHandler.chooseRoute(targetLocation, targetLocation2);
            return;
        }

        Item request = new Item(resolveTarget(targetLocation), resolveTarget(targetLocation2));
        uiHandler.showRoute(request, true);
    }

    public void handleQuery(String query, Graphics2 targetLocation, int latE6, int lngE6) {
        rememberLocation(targetLocation);
        pendingQuery = null;
        RecentStrings memory = RecentStrings.getInstance("queryMemory");
        memory.add(query);
        if (latE6 != 0 || lngE6 != 0) {
            positionSource.centerOn(new GeoPoint(latE6, lngE6));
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
                if (tileOverlay.isPendingDownload()) {
                    if (!tileOverlay.hasActiveSource()) {
                        pendingQuery = query;
                        hardDeadline = System.currentTimeMillis() + 12000;
                        uiHandler.showNotice(Strings.getString(451), 2);
                    } else {
                        positionSource.centerOn(tileOverlay.activePoint());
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
