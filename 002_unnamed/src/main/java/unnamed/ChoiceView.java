/*
 * Shows the items of a search-result cursor as markers on the map and as rows in a menu, and lets
 * the user step through them and confirm one. setSource turns a Route's candidate queries into
 * TextItems and hands them to layoutItems, which installs the cursor, logs, measures the items'
 * bounding box and selects item 0. Keys reach handleActivate and openLink, which branch on the
 * cursor's own display byte; in modes 1 to 3 openLink writes the picked candidate back into the
 * Route and commits before it logs and closes. The `cursor` field is shared by almost every method
 * and is cleared by reset and openLink, so most members need a cursor installed before they are
 * called.
 */
package unnamed;

/**
 * Map screen listing the items of a SearchResults cursor. `mode` (0 to 3) picks the log code and
 * whether closing writes the choice back into `source`.
 */
public final class ChoiceView extends MapScreen {
    public final String title;

    /**
     * Horizontal span of the item positions, measured in layoutItems and passed to camera.resize.
     */
    private int width;
    /**
     * Vertical span of the item positions, measured in layoutItems as top minus bottom.
     */
    private int height;
    /**
     * When true, items come from source.startCandidates and the pick goes to chosenStart; otherwise
     * endCandidates and chosenEnd.
     */
    private boolean useFirstSet;

    /**
     * Mode 0 logs as "s" and only closes; modes 1 to 3 log as "w" and write the pick into
     * `source`.
     */
    public int mode;
    public Route source;

    static {
        // Static initializers run in textual order, so the strings are loaded before the label
        // constants below read them.
        Strings.ensureLoaded();
    }

    public static final String SHOW_ALL_LABEL    = Strings.getString(55);
    public static final String NEXT_HINT         = Strings.getString(285);
    public static final String PREVIOUS_HINT     = Strings.getString(287);
    public static final String PREVIOUS_KEY_HINT = Strings.getString(296);
    public static final String NEXT_KEY_HINT     = Strings.getString(294);
    public static final String SHOW_LIST_HINT    = Strings.getString(13);
    /**
     * The wide layout uses its own list label string.
     */
    public static final String LIST_LABEL        = Strings.isWide() ? Strings.getString(425) : Strings.getString(405);
    public static final String START_POINT_LABEL = Strings.getString(358);
    public static final String DESTINATION_LABEL = Strings.getString(90);

    /**
     * Font for the show-all button that onGroupChanged adds first.
     */
    public static final TextRenderer ROOT_FONT = Palette.createSmallBold();

    public ChoiceView(MainController handler, MapView camera, NavigationController navigation,
                      Toolkit toolkit, TileOverlay overlay) {
        super(handler, camera, navigation, toolkit, overlay);
        // Header text that onGroupChanged puts above the item rows when the screen is not narrow.
        title = Strings.getString(312);
    }

    /**
     * Joins the page title, a separator and the selected text; with a language code starting "ja"
     * the separator is a single space, otherwise " loc: ".
     */
    public final String describeSelection() {
        String langCode = Strings.getLanguage();
        return getResultPage().title + (langCode.startsWith("ja") ? " "
                : " loc: ") + getSelectionText();
    }

    private static void logEvent(String action) {
        // Every event this class logs uses code 56; this helper adds action "a" with the given
        // letter.
        EventLogger.appendEvent((short) 56, "a", action);
    }

    public final void paintItemAt(CanvasPainter painter, Cell cell, int x, int y, int index) {
        toolkit.drawCell(painter, cell.getType(), x, y, index);
    }

    public final void reset() {
        // Logs "r=b" instead of an offset, then hides the controller and drops the cursor.
        logState(true);
        controller.clear();
        cursor = null;
    }

    private String getModeCode() {
        return mode == 0 ? "s" : "w";
    }

    private boolean isMultiMode() {
        return mode == 1 || mode == 2 || mode == 3;
    }

    /**
     * True only when the result page is neither locked nor disallowed; then the menu shows one
     * summary row instead of one row per item.
     */
    public final boolean isSummaryOnly() {
        SearchResults resultPage = getResultPage();
        if (resultPage.isLocked() || !resultPage.isAllowed())
            return false;
        return true;
    }

    private int getPadding() {
        // Converts between menu rows and cursor offsets: 1 when onGroupChanged adds the title row
        // (list mode on a wide-enough screen), otherwise 0.
        return (isSummaryOnly() || Strings.narrowScreen) ? 0 : 1;
    }

    public final void paintHint(CanvasPainter painter) {
        // The summary layout shows no hint.
        if (!isSummaryOnly())
            super.paintHint(painter);
    }

    public final SoftCommand getLeftLabel() {
        // Only for cursor byte 3 do the labels depend on isSummaryOnly(); other values defer to
        // MapScreen.
        return cursor.getDisplayMode() == 3
                ? isSummaryOnly() ? Commands.DONE : Commands.BACK
                : super.getLeftLabel();
    }

    public final SoftCommand getRightLabel() {
        // Mirrors getLeftLabel: byte 3 gives SAVE in summary mode and SELECT otherwise.
        return cursor.getDisplayMode() == 3
                ? isSummaryOnly() ? Commands.SAVE : Commands.SELECT
                : super.getRightLabel();
    }

    public final String getSelectionText() {
        // In summary mode the text is the page summary, not an item's text.
        if (isSummaryOnly()) return getResultPage().summary;
        int idx = cursor.getOffset();
        // Items are cast to TextItem, as setSource builds them.
        return ((TextItem) cursor.itemAt(idx)).getText();
    }

    private void adjustAndReset() {
        // Example: menu row 3 with padding 1 selects cursor item 2; row 0 with padding 1 gives -1,
        // so the selection is kept but the map still recentres.
        int idx = getSelectionIndex() - getPadding();
        if (idx >= 0) selectIndex(idx);
        updateDisplay(false);
    }

    public final void onReload() {
        // If an item lies at the camera centre the cursor moves to it; otherwise the display byte
        // drops to 0. The selection is refreshed in both cases.
        int idx = findItemAt(camera.getCenter());
        if (idx != -1) {
            deselect();
            cursor.seek(idx);
        } else {
            cursor.setDisplayMode((byte) 0);
        }
        refreshSelection();
    }

    public final void applyCursor(ItemCursor cursor) {
        // Outline layers are cleared before any new cursor is installed, even a null one.
        overlay.setOutlineLayers(null);
        this.cursor = cursor;
        // The cursor is stored whatever it holds, but the view is shown only for a SearchResults
        // whose every item has type 2; the first other type returns without showing.
        if (cursor != null && cursor instanceof SearchResults) {
            for (int i = 0; i < cursor.size(); ++i) {
                int type = cursor.itemAt(i).getType();
                if (type != 2) return;
            }
            controller.show(this);
            refreshSelection();
        }
    }

    private void updateDisplay(boolean animate) {
        // Nothing moves when no item is selected; otherwise the map centres on the item, through
        // the two-argument showAt when animating.
        TextItem item = (TextItem) getSelectedItem();
        if (item != null) {
            if (!animate)
                controller.showAt(item.getPoint());
            else
                controller.showAt(item.getPoint(), false);
        }
    }

    private void handleActivate() {
        // displayMode is the cursor byte, not the `mode` field. Bytes other than 0, 1 and 3 do
        // nothing.
        int displayMode = cursor.getDisplayMode();
        switch (displayMode) {
        case 1:
        case 0: {
            // Bytes 0 and 1: dismiss the map marker and focus the menu row for the current item,
            // e.g. offset 2 with padding 1 focuses row 3.
            logEvent("l");
            onDismiss();
            int idx = cursor.getOffset() + getPadding();
            selectionGroup.focus(Toolkit.itemAt(selectionGroup, idx));
            break;
        }
        case 3: {
            // Byte 3: map the menu row back to a cursor item, then drop and refresh the selection.
            logEvent("m");
            adjustAndReset();
            deselect();
            refreshSelection();
            break;
        }
        }
    }

    public final void openLink() {
        // Display byte 0 ignores the confirm action.
        if (cursor.getDisplayMode() == 0) return;
        if (!isSummaryOnly() && cursor.getDisplayMode() == 3) {
            // In list mode, menu row 0 goes to handleActivate instead of committing; any other row
            // is first turned into a cursor item.
            if (getSelectionIndex() == 0) {
                handleActivate();
                return;
            }
            adjustAndReset();
        }
        if (isMultiMode()) {
            // The cursor offset is used as an index into the same candidate array setSource built
            // the items from, so both line up when the cursor came from setSource.
            int idx = cursor.getOffset();
            if (!useFirstSet)
                source.chosenEnd = source.endCandidates[idx];
            else
                source.chosenStart = source.startCandidates[idx];
            source.commit();
        }
        // logState(false) reads the cursor offset, so it must run before the cursor is cleared
        // below.
        logState(false);
        controller.close();
        cursor = null;
    }

    /** The choice rows carry no link: openLink above acts on them itself. */
    public final String getUrl() {
        return null;
    }

    public final boolean handleUnhandledKey(KeyEvent event) {
        // In list mode '#' activates the current row.
        if (event.getChar() == '#' && isSummaryOnly() == false) {
            handleActivate();
            return true;
        }
        // Key code 7 confirms the current item; code 8 below closes without one.
        if (event.code == 7) {
            openLink();
            return true;
        }
        if (event.code == 8) {
            reset();
            return true;
        }

        char key = event.getChar();
        byte displayMode = cursor.getDisplayMode();
        boolean changed = false;

        // Previous/next stepping works only while the view is not selectable; the index stays
        // within 0 to size-1.
        if (!isSelectable()) {
            int idx = cursor.getOffset();
            if (key == prevKey && idx > 0) {
                logEvent("p");
                --idx;
            } else if (key == nextKey && idx < cursor.size() - 1) {
                logEvent("n");
                ++idx;
            }

            // With display byte 0 a previous or next key reselects even at an end, e.g. offset 0
            // of 3 with the previous key reselects item 0 and recentres.
            if (idx != cursor.getOffset() || (displayMode == 0 && (key == prevKey || key == nextKey))) {
                changed = true;
                deselect();
                selectIndex(idx);
                updateDisplay(true);
            }
        }
        // Consumed when the selection changed, or for '*' while isSummaryOnly() holds.
        if (!changed && (event.getChar() != '*' || isSummaryOnly() == false))
            return false;
        return true;
    }

    public final void layoutItems(SearchResults resultPage, boolean fitBounds, int kind) {
        this.mode = kind;
        // The page's type is set to 3 before it becomes the cursor.
        resultPage.type = 3;
        setCursor(resultPage);
        // Extremes start at the opposite limits so the first positioned item sets all four.
        int right = Integer.MIN_VALUE, top = Integer.MIN_VALUE;
        int left = Integer.MAX_VALUE, bottom = Integer.MAX_VALUE;

        // Example: mode 2 with 4 items logs "m=w" and "c=4".
        String[] fields = new String[]{"m=" + getModeCode(), "c=" + cursor.size()};
        EventLogger.appendEvent((short) 56, "s", EventLogger.escapeAndJoin(fields));

        for (int i = 0; i < cursor.size(); ++i) {
            GeoPoint point = cursor.itemAt(i).getPosition();
            // Items with no position are left out of the bounds.
            if (point == null) continue;
            left = Math.min(point.x, left);
            right = Math.max(point.x, right);
            bottom = Math.min(point.y, bottom);
            top = Math.max(point.y, top);
        }
        this.width = right - left;
        this.height = top - bottom;

        // The first item is always selected after layout.
        selectIndex(0);
        // The camera is fitted to the bounds only when asked and only in list mode.
        if (fitBounds && !isSummaryOnly()) {
            camera.resize(width, height);
        }
    }

    public final void setSource(Route source, int kind) {
        this.source = source;
        this.mode = kind;
        // Kind 2 always uses startCandidates; kind 1 uses startCandidates when present, else endCandidates; other
        // kinds use endCandidates. The chosen array must be non-null.
        this.useFirstSet = (kind == 2);
        if (kind == 1) useFirstSet = (source.startCandidates != null);
        Query[] candidates;
        if (useFirstSet) candidates = source.startCandidates;
        else candidates = source.endCandidates;
        // Each candidate becomes a TextItem with type byte 2, the type applyCursor requires,
        // carrying an empty string in the fourth slot.
        TextItem[] items = new TextItem[candidates.length];
        for (int i = 0; i < candidates.length; ++i) {
            items[i] = new TextItem(candidates[i].point, candidates[i].name, candidates[i].value, "", candidates[i].key, (byte) 2);
        }
        layoutItems(new SearchResults(items, null, null, 3), true, kind);
    }

    public final void onSelectionChanged() {}

    public final void paintItem(CanvasPainter painter) {
        TextItem item = (TextItem) cursor.currentItem();
        // Only display byte 1 draws the single current item.
        if (item == null || cursor.getDisplayMode() != 1) return;
        // projectTo fills the shared viewport with screen coordinates, read on the next line.
        camera.projectTo(item.getPoint(), viewport);
        paintItemAt(painter, item, viewport.x, viewport.y, cursor.getOffset());
        paintItemAnchor(painter, item);
    }

    public final void paintAll(CanvasPainter painter) {
        // Labels are drawn only while the controller is visible; the item cells below are drawn in
        // every case, on top of the labels.
        if (!controller.hidden) {
            for (int i = 0; i < cursor.size(); i++) {
                // drawOrderAt maps a drawing position to an item index, and that index is passed
                // on to paintItemAt.
                int idx = cursor.drawOrderAt(i);
                TextItem text = (TextItem) cursor.itemAt(idx);
                if (text == null || text.getPoint() == null) continue;
                camera.projectTo(text.getPoint(), viewport);
                Toolkit.drawString(painter, text.label, viewport.x, viewport.y);
            }
        }
        for (int i = 0; i < cursor.size(); ++i) {
            int idx = cursor.drawOrderAt(i);
            Cell item = cursor.itemAt(idx);
            if (item == null || item.getPosition() == null)
                continue;
            camera.projectTo(item.getPosition(), viewport);
            paintItemAt(painter, item, viewport.x, viewport.y, idx);
        }
    }

    private void logState(boolean reset) {
        // A reset logs "b"; a confirm logs the cursor offset, e.g. "r=2".
        String val = reset ? "b" : String.valueOf(cursor.getOffset());

        String[] fields = new String[]{"m=" + getModeCode(), "r=" + val};
        EventLogger.appendEvent((short) 56, "e", EventLogger.escapeAndJoin(fields));
    }

    public final MapView getCamera() {
        return camera;
    }

    public final SearchResults getResultPage() {
        // Assumes the cursor is a SearchResults.
        return (SearchResults) cursor;
    }

    public final Holder createHoverLabel() {
        // Two-line hover label: the selection text in the bold font and the list label in the
        // plain font.
        return Toolkit.createHolder(new String[]{getSelectionText(), LIST_LABEL},
                                             new TextRenderer[]{boldFont, plainFont}, 0);
    }

    public final int getOffsetY(Cell item) {
        // The anchor sits half the item height up and a third of its width right, e.g. height 20
        // gives -10 and width 30 gives 10.
        return -getHeight(item) / 2;
    }

    public final int getOffsetX(Cell item) {
        return getWidth(item) / 3;
    }

    public final int getWidth(Cell item) {
        return Toolkit.itemWidth(item.getType());
    }

    public final int getHeight(Cell item) {
        return Toolkit.itemHeight(item.getType());
    }

    public final String getTitle() {
        // No title in the wide layout, with a single item, or while selectable.
        if (Strings.isWide() || cursor.size() == 1 || isSelectable()) return null;
        StringBuffer desc = new StringBuffer();
        int idx = cursor.getOffset();
        // Example with 3 items: offset 0 shows the next hint, offset 2 the previous hint, offset 1
        // both key hints, followed by a newline and the show-list hint.
        if (idx == 0) desc.append(NEXT_HINT);
        else if (idx == cursor.size() - 1) desc.append(PREVIOUS_HINT);
        else {
            desc.append(PREVIOUS_KEY_HINT).append("   ").append(NEXT_KEY_HINT);
        }
        if (desc.length() > 0) desc.append("\n");
        desc.append(SHOW_LIST_HINT);
        return desc.toString();
    }

    public final void onGroupChanged() {
        // The menu is rebuilt from scratch on every group change.
        selection = Toolkit.createHolder(true, true, Strings.narrowScreen);
        selectionGroup = selection.getMenu();
        createButton(ROOT_FONT, SHOW_ALL_LABEL, selectionGroup);
        // Modes 1 to 3 add a button naming whether the start or the destination is being chosen.
        if (isMultiMode()) {
            String label = useFirstSet ? START_POINT_LABEL : DESTINATION_LABEL;
            createLeftButton(label, selectionGroup);
        }
        SearchResults resultPage = getResultPage();
        if (isSummaryOnly()) {
            createTitle(resultPage.summary, selectionGroup);
        } else {
            if (!Strings.narrowScreen) {
                // This is the row that getPadding counts.
                createLabelAt(title, selectionGroup, 4).setColors(0xFFAA0000, 0xFFAA0000);
            }
            for (int i = 0; i < resultPage.size(); ++i) {
                String text = ((TextItem) resultPage.itemAt(i)).getText();
                createTitle(text, selectionGroup);
            }
        }
        // Items are laid out before the group is finished.
        selectionGroup.layoutItems();
        selectionGroup.finish();
    }
}
