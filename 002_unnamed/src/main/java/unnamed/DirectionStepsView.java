package unnamed;

/**
 * Screen showing the steps of a route next to the map. Each step is a row in
 * the selection group and can be stepped through with the navigation keys.
 */
public final class DirectionStepsView extends MapScreen {

    private static final String hashActionKey = Strings.getString(293);
    private static final String detailsKey = Strings.getString(56);
    private static final String routeTitleFormat = Strings.getString(412);
    private static final String towardsFormat = Strings.getString(407);
    private static final String departTimeFormat = Strings.getString(365);
    private static final String warningKey = Strings.getString(362);
    private static final String departAtFromFormat = Strings.getString(366);
    private static final String arriveAtPlaceFormat = Strings.getString(363);
    private static final String departFromFormat = Strings.getString(364);
    private static final String arriveAtFormat = Strings.getString(361);
    private static final String aboutFormat = Strings.getString(50);
    private static final String distanceKey = Strings.getString(63);
    private static final String thenFormat = Strings.getString(6);
    private static final String overviewText = Strings.getString(292);
    private static final String previousKeyHint = Strings.getString(296);
    private static final String lastPreviousKeyHintDrive = Strings.getString(297);
    private static final String lastPreviousKeyHint = Strings.getString(411);
    private static final String nextKeyHint = Strings.getString(294);
    private static final String firstNextKeyHintDrive = Strings.getString(295);
    private static final String firstNextKeyHint = Strings.getString(409);
    private static final String stepsListHint = Strings.getString(12);

    private static final String defaultTitle = Strings.getString(74);
    private static final String walkingTitle = Strings.getString(452);
    private static final String tripText = Strings.getString(416);
    private static final String startLabelKey = Strings.getString(356);
    private static final String endLabelKey = Strings.getString(88);
    // Format combining a step title with its distance
    private static final String distanceFormatKey = Strings.getString(180);
    private static final String arrivesOnFormat = Strings.getString(46);
    private static final String contactDetailsText = Strings.getString(5);
    private static final String rerouteAction = Strings.getString(143);
    private static final String recalcAction = Strings.getString(190);
    private static final String remainingKey = Strings.getString(406);
    private static final String updatingFormat = Strings.lookupAlt(1);
    private static final String timeFormat = Strings.getString(76);
    private static final String combinedKey = Strings.getString(64);
    private static final String stopAction = Strings.getString(335);
    private static final String showOnMapAction = Strings.getString(158);
    // Format combining the step number with the step text.
    private static final String stepNumberKey = Strings.getString(54);
    private static final String wayPointKey = Strings.getString(454);

    private int labelColumnWidth = 0;

    // Seconds left on the driving route as last shown in the summary; a change
    // means the screen needs a refresh.
    private int secondsLeft;
    private boolean skipNextRefresh = false;
    // Title block at the top of the selection group.
    public TextBlock infoPanel;
    public RouteTracker saveFavouriteRow;
    // Text of the action the step page offers: the page of the current step is built while it
    // holds recalcAction, and the text it had is put back afterwards.
    private final Field actionField = new Field();

    public DirectionStepsView(MainController linkHandler, MapView map,
                              NavigationController navigation,
                              Toolkit graphics, TileOverlay overlay) {
        super(linkHandler, map, navigation, graphics, overlay);
    }

    public final int getWidth(Cell cell) {
        return Toolkit.itemWidth(cell.getType());
    }

    public final int getHeight(Cell cell) {
        return Toolkit.itemHeight(cell.getType());
    }

    public final int getOffsetX(Cell cell) {
        return getWidth(cell) / 3;
    }

    public final int getOffsetY(Cell cell) {
        return -getHeight(cell) / 2;
    }

    private static String getPrimaryTimeText(StepInfo info) {
        String s = TimeUtils.formatTimeFromMessage(info.getDepartureTime());
        if (StringUtil.isEmpty(s) && info.hasDepartureDuration()) {
            return StringUtil.format(aboutFormat, TimeUtils.formatDuration(info.getDepartureDuration()));
        }
        return s;
    }

    private static String getSecondaryTimeText(StepInfo info) {
        String s = TimeUtils.formatTimeFromMessage(info.getArrivalTime());
        if (StringUtil.isEmpty(s) && info.hasArrivalDuration()) {
            return StringUtil.format(thenFormat, TimeUtils.formatDuration(info.getArrivalDuration()));
        }
        return s;
    }

    private static void appendStepsListHint(StringBuffer buffer) {
        buffer.append("\n").append(stepsListHint);
    }

    public static void logAction(String s) {
        EventLogger.appendEvent((short) 4, "da", s);
    }

    private static void logValues(String value, String selection) {
        EventLogger.appendEvent((short) 4, "v",
                EventLogger.escapeAndJoin(new String[]{"v=" + value, "s=" + selection}));
    }

    public final void paintAll(CanvasPainter painter) {
    }

    public final void onSelectionChanged() {
    }

    public final ItemCursor getCursor() {
        return cursor;
    }

    public final Holder createHoverLabel() {
        String saved = actionField.getText();
        actionField.setText(recalcAction);
        cursor.currentItem();
        Holder wrapper = Toolkit.createPage(buildStepRow(cursor.getOffset(), Toolkit.screenWidth, true));
        actionField.setText(saved);
        return wrapper;
    }

    private GeoPoint getPositionAt(int index) {
        return cursor.itemAt(index).getPosition();
    }

    private boolean isAtLastStep() {
        return ((RouteStep) cursor.currentItem()).isLastStep();
    }

    private boolean isTransitView() {
        return (cursor instanceof TransitRoute);
    }

    private boolean isDriveView() {
        return (cursor instanceof DrivingRoute);
    }

    private DrivingRoute asDriveView() {
        return (DrivingRoute) cursor;
    }

    private TransitRoute asTransitView() {
        return (TransitRoute) cursor;
    }

    private Route asRouteView() {
        return (Route) cursor;
    }

    // Display mode of a full step row:
    // 0 - expanded and the last step is selected
    // 1 - expanded
    // 2 - plain row without a hint
    private int getStepsMode() {
        if (((Route) cursor).isExpanded()) {
            if (isAtLastStep()) return 0;
            return 1;
        }
        return 2;
    }

    public final void reset() {
        if (cursor instanceof TransitRoute) ((Route) cursor).setSelected(-1);
        controller.setRoute((ResultItem) cursor);
        controller.setScreen(null);
        cursor = null;
    }

    /**
     * Moves back to the step at the camera's selected index, or resets the
     * display mode when there is none.
     */
    public final void onReload() {
        if (cursor != null) {
            int index = findItemAt(camera.getCenter());
            if (index < 0) {
                cursor.setDisplayMode((byte) 0);
                return;
            }
            moveToStep(index, false, false);
        }
    }

    public final void paintItem(CanvasPainter painter) {
        Cell cell = cursor.currentItem();
        if (cell != null && cursor.getDisplayMode() == 1) {
            if (cell.getType() != 0) paintItemAnchor(painter, cell);
        }
    }

    public final Indicator getIndicator() {
        if (cursor.getDisplayMode() == 3) {
            return Indicator.DEFAULT;
        }
        return null;
    }

    public final String getUrl() {
        String selectedText = getSelectedText();
        Item item = (Item) cursor;
        if (item != null && item.describe().equals(selectedText)) {
            return "hotkey:" + item.getText();
        }
        return null;
    }

    public final String getTitle() {
        if (!Strings.isTouchScreen()) {
            StringBuffer buffer = new StringBuffer();
            if (cursor.getDisplayMode() != 0) {
                if (cursor.getDisplayMode() == 3) {
                    return null;
                }
                appendStepPrefix(buffer, cursor.getOffset());
            } else {
                buffer.append(overviewText);
            }
            appendStepsListHint(buffer);
            return buffer.toString();
        }
        return null;
    }

    // Stacks the row over a hint line; mode 0 uses the screen font, any other mode a smaller one.
    private Widget wrapWithHint(Widget content, int width, int mode) {
        StackPanel panel = StackPanel.create(0);
        panel.add(content);
        TextBlock hint;
        if (mode == 0) {
            String text;
            if (!Strings.isTouchScreen()) {
                text = Strings.getString(106);
            } else {
                text = Strings.getString(418);
            }
            hint = new TextBlock(0, 0, width, plainFont, text);
        } else {
            hint = new TextBlock(0, 0, width, Palette.createDefault(false), Strings.getString(383));
        }
        panel.add(hint);
        panel.onMove(width, Integer.MAX_VALUE);
        return panel;
    }

    private void appendStepPrefix(StringBuffer buffer, int index) {
        boolean last = index == cursor.size() - 1;
        if (index > 0) {
            String s;
            if (last) {
                if (isDriveView()) {
                    s = lastPreviousKeyHintDrive;
                } else {
                    s = lastPreviousKeyHint;
                }
            } else {
                s = previousKeyHint;
            }
            buffer.append(s);
        }
        if (!last) {
            if (buffer.length() <= 0) {
                String s;
                if (isDriveView()) {
                    s = firstNextKeyHintDrive;
                } else {
                    s = firstNextKeyHint;
                }
                buffer.append(s);
                return;
            }
            buffer.append("   ");
            buffer.append(nextKeyHint);
        }
    }

    public final boolean needsRefresh() {
        if (cursor != null && saveFavouriteRow != null) {
            Item item = (Item) cursor;
            if (!item.describe().equals(saveFavouriteRow.getLabel()) || !getTitle2().equals(infoPanel.text)) {
                saveFavouriteRow.onLabelChanged(item.describe());
                infoPanel.setText(getTitle2());
            }
        }
        if (!skipNextRefresh) {
            if (!(cursor instanceof DrivingRoute) || asDriveView().getSecondsLeft() == secondsLeft) {
                return false;
            }
        } else {
            skipNextRefresh = false;
        }
        return true;
    }

    // Widest step label, used as the width of the label column.
    private int widestLabelWidth() {
        int max = 0;
        for (int i = 0; i < cursor.size(); i++) {
            String label = ((Route) cursor).getLabel(i);
            int width = plainFont.stringWidth(label);
            if (width > max) {
                max = width;
            }
        }
        return max;
    }

    private boolean selectStep(boolean requireStreetView) {
        int index = getStepIndex();
        if (cursor != null) {
            int count = cursor.size();
            if (index >= 0 && index < count
                    && (!requireStreetView || ((RouteStep) cursor.itemAt(index)).details.hasStreetView())) {
                logValues("m", String.valueOf(index));
                moveToStep(index, true, false);
                deselect();
                return true;
            }
        }
        return false;
    }

    // Maps the selected menu entry back to a step index; expandable steps take
    // extra entries in the menu.
    private int getStepIndex() {
        int index = getSelectionIndex() - (Strings.isExtended() ? 0 : 1);
        if (index >= 0) {
            int i = 0;
            while (i < cursor.size()) {
                RouteStep step = (RouteStep) asRouteView().itemAt(i);
                if (step.isRouteSegment() && step.stepNumber == 1 && index > 0) {
                    index--;
                    if (!step.compact) {
                        index--;
                    }
                }
                if (index <= 0) {
                    break;
                }
                i++;
                index--;
            }
            return i;
        }
        return -1;
    }

    private void moveToStep(int index, boolean move, boolean animate) {
        ResultItem route = (ResultItem) cursor;
        if (index >= 0 && index < cursor.size() && move) {
            if (animate) {
                int toSegment = 0;
                int fromSegment = 0;
                int current = cursor.getOffset();
                if (current != -1) {
                    fromSegment = route.getSegment(current);
                    toSegment = route.getSegment(index);
                }
                if (fromSegment != toSegment) {
                    controller.animateAlong(route.getPoints(), fromSegment, toSegment, Math.abs(current - index));
                } else {
                    controller.centerOn(getPositionAt(index));
                }
            } else {
                controller.centerOn(getPositionAt(index));
            }
            EventLogger.appendEvent((short) 18, "dd", String.valueOf(index));
        }
        cursor.seek(index);
        refreshSelection();
    }

    private Widget buildStepRow(int index, int width, boolean full) {
        if (cursor instanceof TransitRoute) {
            RouteStep step = (RouteStep) asTransitView().itemAt(index);
            String label = asTransitView().getLabel(index, full);
            int labelWidth = labelColumnWidth + 1;
            StackPanel row = new StackPanel(true, 4);
            TextBlock labelBlock = new TextBlock(0, 2, labelWidth, plainFont, label);
            labelBlock.align = 2;
            row.add(labelBlock);
            int mode = 2;
            TextBlock detailBlock = new TextBlock(0, 1, width - 16 - labelWidth, plainFont, getStepDetail(step));
            if (full) {
                int lines = Toolkit.screenHeight / plainFont.getFontHeight();
                mode = getStepsMode();
                if (mode != 2) {
                    lines--;
                }
                detailBlock.setMaxLines(lines);
            }
            detailBlock.setVisibleLines(detailBlock.lines.length);
            if (!step.isArrival()) {
                detailBlock.color = -14006936;
            } else {
                detailBlock.color = -7566196;
            }
            row.add(detailBlock);
            if (mode != 2) {
                return wrapWithHint(row, width, mode);
            }
            return row;
        }
        int textWidth = width - 12;
        RouteStep step = (RouteStep) cursor.itemAt(index);
        int mode = 2;
        String label = asRouteView().getLabel(index);
        TextBlock block = new TextBlock(0, 0, textWidth, plainFont, label + " " + getStepSummary(step));
        if (full) {
            int lines = Toolkit.screenHeight / plainFont.getFontHeight();
            mode = getStepsMode();
            if (mode != 2) {
                lines--;
            }
            block.setMaxLines(lines);
        }
        block.setVisibleLines(block.lines.length);
        block.color = -14006936;
        if (mode != 2) {
            return wrapWithHint(block, textWidth, mode);
        }
        return block;
    }

    private String getTitle2() {
        if (cursor instanceof TransitRoute) {
            TransitRoute leg = asTransitView();
            String format = routeTitleFormat;
            String name;
            if (leg.hasName()) {
                name = leg.getName() + " ";
            } else {
                name = tripText;
            }
            return StringUtil.format(format, name, String.valueOf(asTransitView().routeIndex + 1)).trim();
        }
        if (cursor instanceof WalkingRoute) {
            WalkingRoute writer = (WalkingRoute) cursor;
            if (writer.hasName()) {
                return writer.getName();
            }
            return walkingTitle;
        }
        DrivingRoute place = asDriveView();
        if (place.hasName()) {
            return place.getName();
        }
        return defaultTitle;
    }

    private String getStepSummary(RouteStep step) {
        StepInfo info = step.details;
        if (info != null) {
            StringBuffer buffer = new StringBuffer();
            if (!step.isShortForm()) {
                if (info.getDistance() > 0) {
                    int units = asRouteView().unitSystem;
                    buffer.append(StringUtil.format(distanceFormatKey, info.getTitle(),
                            DistanceFormatter.format(info.getDistance(), units)));
                } else {
                    buffer.append(info.getTitle());
                }
            } else {
                buffer.append(info.getSubtitle());
            }
            return buffer.toString();
        }
        return "";
    }

    private String getStepDetail(RouteStep step) {
        StepInfo info = step.details;
        if (info != null) {
            String s;
            if (!step.compact) {
                if (Strings.getLanguage().startsWith("ja") && (step.isDeparture() || step.isArrival())) {
                    StepInfo stepInfo = step.details;
                    StringBuffer buffer = new StringBuffer();
                    if (step.isDeparture()) {
                        buffer.append(stepInfo.getTitle());
                        if (!StringUtil.isEmpty(stepInfo.getDetails())) {
                            buffer.append('\n');
                            buffer.append(StringUtil.format(detailsKey, stepInfo.getDetails()));
                        }
                        buffer.append('\n');
                        String time = getPrimaryTimeText(stepInfo);
                        if (StringUtil.isEmpty(time)) {
                            buffer.append(StringUtil.format(departFromFormat, stepInfo.getSubtitle()));
                        } else {
                            buffer.append(StringUtil.format(departAtFromFormat, time, stepInfo.getSubtitle()));
                        }
                    } else if (step.isArrival()) {
                        String time = getSecondaryTimeText(stepInfo);
                        if (StringUtil.isEmpty(time)) {
                            buffer.append(StringUtil.format(arriveAtFormat, stepInfo.getDescription()));
                            if (stepInfo.getDistance() > 0) {
                                String distance = DistanceFormatter.format(stepInfo.getDistance(), asTransitView().unitSystem);
                                buffer.append('\n');
                                buffer.append(StringUtil.format(distanceKey, distance));
                            }
                        } else {
                            buffer.append(StringUtil.format(arriveAtPlaceFormat, time, stepInfo.getDescription()));
                        }
                    }
                    s = buffer.toString();
                } else {
                    StepInfo stepInfo = step.details;
                    StringBuffer buffer = new StringBuffer();
                    if (step.isDeparture() || step.isTransfer() || step.isRouteSegment()) {
                        if (!StringUtil.isEmpty(stepInfo.getSubtitle()) && step.isDeparture()) {
                            buffer.append(StringUtil.format(towardsFormat, stepInfo.getTitle(), stepInfo.getSubtitle()));
                        } else {
                            buffer.append(stepInfo.getTitle());
                        }
                        if (!StringUtil.isEmpty(stepInfo.getDetails())) {
                            buffer.append('\n');
                            buffer.append(StringUtil.format(detailsKey, stepInfo.getDetails()));
                        }
                    }
                    switch (step.kind) {
                        case 1: {
                            String time = getPrimaryTimeText(stepInfo);
                            if (!StringUtil.isEmpty(time)) {
                                buffer.append('\n');
                                buffer.append(StringUtil.format(departTimeFormat, time));
                            }
                            break;
                        }
                        case 2: {
                            String time = getSecondaryTimeText(stepInfo);
                            if (StringUtil.isEmpty(time)) {
                                if (stepInfo.getDistance() > 0) {
                                    String distance = DistanceFormatter.format(stepInfo.getDistance(), asTransitView().unitSystem);
                                    buffer.append(StringUtil.format(distanceKey, distance));
                                }
                            } else {
                                buffer.append(StringUtil.format(warningKey, time));
                            }
                            if (buffer.length() > 0) {
                                buffer.append('\n');
                            }
                            buffer.append(stepInfo.getDescription());
                            break;
                        }
                        case 3: {
                            buffer.append(stepInfo.getSubtitle());
                            break;
                        }
                        case 4:
                            if (step.isNumbered() && stepInfo.getDistance() > 0) {
                                buffer.append(" - ");
                                buffer.append(DistanceFormatter.format(stepInfo.getDistance(), asTransitView().unitSystem));
                            }
                            break;
                        default: {
                            if (!stepInfo.hasArrivalDuration()) {
                                if (stepInfo.getDistance() > 0) {
                                    buffer.append('\n');
                                    buffer.append(DistanceFormatter.format(stepInfo.getDistance(), asTransitView().unitSystem));
                                }
                                break;
                            }
                            buffer.append('\n');
                            buffer.append(TimeUtils.formatDuration(stepInfo.getArrivalDuration()));
                            break;
                        }
                    }
                    s = buffer.toString();
                }
                if (step.isNumbered()) {
                    return StringUtil.format(stepNumberKey, "" + step.stepNumber, s);
                }
            } else {
                s = StringUtil.format(wayPointKey, info.getSubtitle());
                if (step.waitTime > 0) {
                    return s + '\n' + TimeUtils.formatDuration(step.waitTime);
                }
                if (step.walkDistance > 0) {
                    return s + '\n' + DistanceFormatter.format(step.walkDistance, asTransitView().unitSystem);
                }
            }
            return s;
        }
        return "";
    }

    public final void openLink() {
        String selectedText = getSelectedText();
        if (hashActionKey.equals(selectedText)) {
            logValues("m", "#");
            deselect();
            refreshSelection();
        } else if (stopAction.equals(selectedText)) {
            int index = getStepIndex();
            asTransitView().toggle(index);
            int prevSelection = getSelectionIndex();
            skipNextRefresh = true;
            refreshSelection();
            selectionGroup.focus(Toolkit.itemAt(selectionGroup, prevSelection));
        } else if (showOnMapAction.equals(selectedText)) {
            int index = getStepIndex();
            asTransitView().select(index);
            skipNextRefresh = true;
            int prevSelection = getSelectionIndex();
            refreshSelection();
            selectionGroup.focus(Toolkit.itemAt(selectionGroup, prevSelection));
        } else if (contactDetailsText.equals(selectedText)) {
            logAction("av");
            controller.showItem((Route) cursor);
        } else if (rerouteAction.equals(selectedText)) {
            logAction("r");
            Route route = (Route) cursor;
            Item item = new Item(route.type, route.name, route.value);
            Route newRoute;
            if (route instanceof TransitRoute) {
                TransitRoute leg = new TransitRoute(item);
                leg.extraFlags = route.extraFlags;
                leg.extraIndex = route.extraIndex;
                newRoute = leg;
            } else if (route instanceof WalkingRoute) {
                newRoute = new WalkingRoute(item);
            } else {
                newRoute = new DrivingRoute(item);
            }
            controller.setScreen(null);
            cursor = null;
            controller.showItem(newRoute, true);
        } else {
            selectStep(false);
            super.openLink();
        }
    }

    public final boolean handleUnhandledKey(KeyEvent event) {
        if (event.getChar() != '#') {
            if (event.getChar() != '8') {
                if (!isSelectable() && findItemAt(camera.getCenter()) >= 0 && event.code == 7) {
                    return true;
                }
            } else {
                if (cursor.getDisplayMode() != 3) {
                    return openStreetView();
                }
                if (selectStep(true)) {
                    return openStreetView();
                }
            }
            if (cursor.getDisplayMode() != 3) {
                int code = event.getChar();
                if (code == nextKey || code == prevKey) {
                    int i = cursor.getOffset();
                    if (isInteractive()) {
                        if (code == nextKey) {
                            i = Math.min(i + 1, cursor.size() - 1);
                        } else {
                            i = Math.max(i - 1, 0);
                        }
                    }
                    moveToStep(i, true, true);
                    return true;
                }
            }
            return false;
        }
        if (cursor.getDisplayMode() != 3) {
            logValues("m", "#");
            onDismiss();
            int offset = cursor.getOffset();
            int entry = offset + (Strings.isExtended() ? 0 : 1);
            for (int i = 0; i <= offset; ++i) {
                RouteStep step = (RouteStep) asRouteView().itemAt(i);
                if (step.isRouteSegment() && step.stepNumber == 1 && (i != offset || !step.compact)) {
                    entry++;
                    if (!step.compact) entry++;
                }
            }
            selectionGroup.focus(Toolkit.itemAt(selectionGroup, entry));
            return true;
        }
        logValues("m", "#");
        if (!selectStep(false)) {
            deselect();
            refreshSelection();
            return true;
        }
        return true;
    }

    public final void onSelectionChanged(ItemCursor newCursor) {
        if (newCursor == cursor && controller.getCurrentItem() != null) {
            refreshSelection();
        } else {
            Route choice = (Route) newCursor;
            controller.current = null;
            if (newCursor.size() != 0) {
                boolean fadeIn = true;
                if (cursor instanceof DrivingRoute) fadeIn = ((DrivingRoute) cursor).isRoutable();
                setCursor(newCursor);

                int currentIndex = 0;

                if (!fadeIn) {
                    currentIndex = findItemAt(camera.getCenter());
                }

                ResultItem route = (ResultItem) newCursor;

                // Zoom to the route's layout when it needs a finer level or the camera is zoomed far out.
                ZoomLevel minimumLevel = route.zoomFor(camera);
                boolean zoomedOut = camera.getZoom().zoomLevel < 14;
                if (minimumLevel.isFinerThan(camera.getZoom()) || zoomedOut) {
                    camera.setZoom(minimumLevel);
                }
                int pendingIndex = ((Route) route).pendingIndex;
                if (pendingIndex == -1) {
                    if (currentIndex >= 0) moveToStep(currentIndex, fadeIn, true);
                } else {
                    deselect();
                    moveToStep(pendingIndex, fadeIn, false);
                }
                choice.pendingIndex = -1;
            }
        }
    }

    public final void applyCursor(ItemCursor newCursor) {
        cursor = newCursor;
        if (newCursor != null) {
            controller.setScreen(this);
            refreshSelection();
            layoutBars();
            labelColumnWidth = widestLabelWidth();
            RouteListing[] outlines;
            if (isTransitView()) {
                TransitRoute leg = (TransitRoute) cursor;
                if (leg == null) {
                    outlines = null;
                } else {
                    int stepCount = leg.size();
                    outlines = new RouteListing[stepCount - 1];
                    for (int i = 0; i < stepCount - 1; i++) {
                        TransitLink link = new TransitLink(leg, leg.getStepAt(i).kind, i, i + 1);
                        outlines[i] = link;
                        link.stepNumber = leg.getStepAt(i).stepNumber;
                    }
                }
            } else if (!(cursor instanceof WalkingRoute)) {
                DrivingRoute place = (DrivingRoute) cursor;
                RouteLine link = new RouteLine(place);
                outlines = new RouteListing[]{link};
            } else {
                WalkingRoute writer = (WalkingRoute) cursor;
                RouteLine listing = new RouteLine(writer);
                listing.lineStyle = 1;
                listing.color = -1475408113;
                outlines = new RouteListing[]{listing};
            }
            overlay.setOutlineLayers(outlines);
            if (((Route) newCursor).pendingIndex == -1) onDismiss();
        }
    }


    public final void onGroupChanged() {
        labelColumnWidth = widestLabelWidth();
        selection = Toolkit.createHolder(false, true, Strings.isExtended());
        selectionGroup = selection.getMenu();

        ResultItem routeItem = (ResultItem) this.cursor;
        infoPanel = createButton(Palette.createSmallBold(), getTitle2(), selectionGroup);
        String start = DirectionsWizard.formatPlace(routeItem.getOrigin());
        createLeftButton(StringUtil.format(startLabelKey, start), selectionGroup);
        String end = DirectionsWizard.formatPlace(routeItem.getDestination());
        createLeftButton(StringUtil.format(endLabelKey, end), selectionGroup);

        Menu group = this.selectionGroup;
        if (!isTransitView()) {  // walking or driving
            Route route = asRouteView();
            String distanceString = null;
            if (route.hasDistance()) {
                distanceString = DistanceFormatter.format(route.getDistance(), route.unitSystem);
                distanceString = StringUtil.format(distanceKey, distanceString);
            }
            String timeString = null;
            if (route.hasTime()) {
                timeString = StringUtil.format(timeFormat,
                        TimeUtils.formatDuration(route.getTime()));
            }

            // Distance and time share one line when both are known
            if (distanceString != null) {
                if (timeString != null) {
                    createLeftButton(StringUtil.format(combinedKey, distanceString, timeString), group);
                } else {
                    createLeftButton(distanceString, group);
                }
            } else if (timeString != null) {
                createLeftButton(timeString, group);
            }

            if (route.hasTime() && isDriveView()) {
                secondsLeft = asDriveView().getSecondsLeft();
                if (secondsLeft != -1) {
                    if (secondsLeft > 0) {
                        int remainingTime = route.getTime() + secondsLeft;
                        createLeftButton(StringUtil.format(remainingKey, TimeUtils.formatDuration(remainingTime)), group);
                    }
                } else {
                    createLeftButton(StringUtil.format(remainingKey, StringUtil.format(updatingFormat, "...")), group);
                }
            }
        } else { // transit
            TransitRoute leg = asTransitView();
            createLeftButton(leg.getHeader(), group);
            MessageBuffer endMessage = leg.getEndMessage();
            if (endMessage != null && TimeUtils.isDifferentDay(endMessage)) {
                String date = TimeUtils.formatMonthDayFromMessage(endMessage);
                createButton(boldFont, StringUtil.format(arrivesOnFormat, date), group);
            }
        }

        if (!Strings.isExtended()) {
            createText(hashActionKey, selectionGroup).setColors(0xFFAA0000, 0xFFAA0000);
        }
        Menu current = this.selectionGroup;
        int labelOffset = labelColumnWidth + 8;
        for (int i = 0; i < cursor.size(); ++i) {
            RouteStep step = (RouteStep) cursor.itemAt(i);
            if (i != 0) {
                cursor.itemAt(i - 1);
            }
            if (step.stepNumber == 1 && cursor instanceof TransitRoute) {
                boolean wasCompact = step.compact;
                step.expand();
                addItem(buildStepRow(i, getGroupWidth(current), false), current);
                if (wasCompact) step.collapse();
                if (!step.compact) {
                    createLabelAt(showOnMapAction, current, labelOffset);
                    addItem(buildStepRow(i, getGroupWidth(current), false), current);
                } else {
                    createLabelAt(stopAction, current, labelOffset);
                }
            } else {
                addItem(buildStepRow(i, getGroupWidth(current), false), current);
            }
        }

        if (((Route) cursor).hasFooter()) {
            createText(contactDetailsText, selectionGroup);
        }
        createText(rerouteAction, selectionGroup);

        Item item = (Item) cursor;
        saveFavouriteRow = createText(item.describe(), selectionGroup);
        selectionGroup.layoutItems();
        selectionGroup.finish();
    }

    // Hands a street view request for all steps to the display; only done
    // when the last step is selected.
    private boolean openStreetView() {
        if (!isAtLastStep()) return false;
        Toolkit.openFromDirections();
        StringBuffer buffer = new StringBuffer();
        buffer.append("streetview_directionstep:");
        buffer.append("" + cursor.getOffset());
        GeoPoint[] points = ((Route) cursor).getPoints();
        int num = cursor.size();
        for (int i = 0; i < num; ++i) {
            buffer.append('\u0003');
            RouteStep step = (RouteStep) cursor.itemAt(i);
            GeoPoint nextPoint = step.segmentIndex + 1 < points.length ?
                    points[step.segmentIndex + 1] : null;
            GeoPoint prevPoint = step.segmentIndex - 1 >= 0 ?
                    points[step.segmentIndex - 1] : null;
            StringBuffer overlay = new StringBuffer();
            if (!Strings.isTouchScreen()) {
                appendStepPrefix(overlay, i);
                appendStepsListHint(overlay);
            }
            StreetViewStep currentRow = new StreetViewStep(step.fromPoint, step.toPoint,
                    getStepDetail(step), overlay.toString(), prevPoint,
                    nextPoint);
            currentRow.serialize(buffer);
        }
        controller.pendingText = buffer.toString();
        return true;
    }

}
