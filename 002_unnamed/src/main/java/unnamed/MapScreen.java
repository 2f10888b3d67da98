/*
 * Base for map screens that show an ItemCursor's items over a MapView and keep a selection pane
 * and a hover label in step with the cursor's display mode (0 to 3). deselect, onEscape and
 * onDismiss set modes 1, 2 and 3, and sendIdle sets 0. refreshSelection builds the hover label,
 * then updateSelection either restores a saved pane and group for the current mode or has the
 * subclass rebuild it through onSelectionChanged or onGroupChanged and saves the result. paint,
 * handleKey and tickTimer use isInteractive and isSelectable to choose what to draw, which widget
 * gets keys and which widget is animated. findItemAt maps a map position back to a cursor index.
 */
package unnamed;

public abstract class MapScreen implements HistoryCollapsible {
	public final MapView camera;
	public final MainController controller;
	public final Toolkit toolkit;
	public final int nextKey;
	public final int prevKey;
	/**
	 * Shared output of camera.projectTo, so its x and y are only meaningful right after a
	 * projection in the same paint call.
	 */
	public final ScreenPoint viewport = new ScreenPoint();
	public static final int[] colorPalette = {-14006936, -4860423, 12973567, -1571};
	/**
	 * Zero means there is no previous tick, so the next tickTimer call only records the time.
	 */
	private long lastTickTime;
	public final TextRenderer plainFont, boldFont, mutedFont;
	public ItemCursor cursor;
	public Holder hoverLabel;
	public Holder selection;
	public Menu selectionGroup;
	public boolean dirty;
	public final TileOverlay overlay;
	/**
	 * The list snapshot (savedList*) belongs to mode 3. The item snapshot (savedItem*) belongs to
	 * mode 2, and savedIndex holds the cursor offset it was taken at.
	 */
	public Holder savedListSelection;
	public Menu savedListGroup;
	public int savedIndex;
	public Holder savedItemSelection;
	public Menu savedItemGroup;
	/**
	 * These bars and hintBar are created only when Strings.hasArrowKeys() is true and are null
	 * otherwise.
	 */
	public final ToolBar downArrow, upArrow, confirmBar;
	public final ToolBar hintBar;

	/**
	 * Puts the bars at the bottom: screen height minus the title height and the bottom inset.
	 */
	private static int computeBarY() {
		return Toolkit.screenHeight - (Toolkit.titleHeight + Toolkit.getBottomInset());
	}

	public MapScreen (MainController controller, MapView camera, NavigationController navigation, Toolkit toolkit, TileOverlay overlay) {
		this.controller = controller;
		this.camera = camera;
		this.toolkit = toolkit;
		this.overlay = overlay;
		Strings strings = Strings.getInstance();
		this.nextKey = strings.getInt("NextKey", 54);
		this.prevKey = strings.getInt("PrevKey", 52);
		this.plainFont = Palette.createDefault(true);
		this.boldFont = Palette.createBold(true);
		this.mutedFont = Palette.createMuted(true);
		if (Strings.hasArrowKeys()) {
			this.upArrow = new ToolBar(getLeftColumnX(), computeBarY(), '\ued35', '\ued36');
			this.downArrow = new ToolBar(getMiddleColumnX(), computeBarY(), '\ued33', '\ued34');
			this.confirmBar = new ToolBar(getRightColumnX(), computeBarY(), '\ued37', '\ued38');
			this.hintBar = new ToolBar(0, 0, 0, 0, Strings.getString(319));
		} else {
			this.hintBar = null;
			this.confirmBar = null;
			this.downArrow = null;
			this.upArrow = null;
		}
	}

	public abstract void applyCursor(ItemCursor cursor);

	public abstract String getTitle();

	public abstract String getUrl();

	public abstract boolean handleUnhandledKey(KeyEvent event);

	public boolean isDismissable() {
		return false;
	}

	public abstract void onReload();

	public void onSelected() {
	}

	public abstract void onSelectionChanged();

	public abstract void onGroupChanged();

	public void paintOverlay(CanvasPainter painter) {
	}


	public final RouteTracker createLabelAt(String text, Menu container, int leftInset) {
		RouteTracker label = createText(text, container);
		label.setLeftInset(leftInset);
		return label;
	}

	public final TextBlock createButton(final TextRenderer font, String text, Menu menu) {
		return addButton(font, text, menu, getGroupWidth(menu));
	}

	public static int getGroupWidth(Menu menu) {
		if (menu != null) {
			return menu.getWidth();
		} else {
			return 0;
		}
	}

	public final TextBlock createLeftButton(String title, Menu parent) {
		return createButton(plainFont, title, parent);
	}

	public final MessageItem createTitle(String text, Menu parent) {
		// Made 12 pixels narrower than the group and given a fixed colour, then wrapped as a
		// focusable MessageItem.
		TextBlock header = new TextBlock(0, 0, getGroupWidth(parent) - 12, plainFont, text);
		header.color = -16621882;
		return addItem(header, parent);
	}

	/**
	 * Returns null and adds nothing for blank text, so callers must handle a null result.
	 */
	public static TextBlock addButton(TextRenderer font, String text, Container container, int width) {
		if (!StringUtil.isBlank(text)) {
			TextBlock block = new TextBlock(0, 0, width, font, text);
			block.focusable = true;
			block.color = font.getBaseColor();
			container.add(block);
			return block;
		}
		return null;
	}

	public static SplitDivider createDivider(Menu menu) {
		SplitDivider line = new SplitDivider(0, 0, getGroupWidth(menu), true, -1184275, 2);
		line.focusable = true;
		menu.add(line);
		return line;
	}

	public static MessageItem addItem(Widget item, Menu menu) {
		MessageItem picker = new MessageItem(0, 0, getGroupWidth(menu), item);
		picker.focusable = true;
		menu.add(picker);
		return picker;
	}

	public final RouteTracker createText(final String content, final Menu menu) {
		RouteTracker block = new RouteTracker(4, 0, getGroupWidth(menu), TruncatedLabelItem.measureDefaultWidth(plainFont), 0, plainFont, content, false, Toolkit.getCharMetrics());
		block.focusable = true;
		menu.add(block);
		return block;
	}

	/**
	 * Null or empty text gives null and adds no row.
	 */
	public final TruncatedLabelItem createLink(final String text, final String dataKey, final Menu menu) {
		if (text != null && text.length() != 0) {
			TruncatedLabelItem item = new TruncatedLabelItem(4, 0, getGroupWidth(menu), plainFont, text, dataKey, 4);
			item.focusable = true;
			menu.add(item);
			return item;
		}
		return null;
	}

	/**
	 * Both arguments must be non-null. Otherwise nothing changes and false is returned, which
	 * updateSelection uses to detect a missing snapshot.
	 */
	public final boolean setSelection(Holder pane, Menu group) {
		if (pane != null && group != null) {
			this.selection = pane;
			this.selectionGroup = group;
			onSelected();
			return true;
		}
		return false;
	}

	/**
	 * With arrow keys the right column starts two gaps from the right edge, and the middle and
	 * left columns each step one more gap left. For example, width 240 and gap 40 give 160, 120
	 * and 80.
	 */
	private static int getRightColumnX() {
		int width = Toolkit.screenWidth;
		if (Strings.hasArrowKeys()) {
			width -= Toolkit.getGap();
		}
		return width - Toolkit.getGap();
	}

	private int getLeftColumnX() {
		int x = getMiddleColumnX();
		return x - Toolkit.getGap();
	}

	private int getMiddleColumnX() {
		int x = getRightColumnX();
		return x - Toolkit.getGap();
	}

	public final SplitDivider createSeparator() {
		return createDivider(selectionGroup);
	}

	public ItemCursor getSelectableCursor() {
		return cursor;
	}

	public final void reload() {
		onReload();
	}

	/**
	 * Dropping every snapshot makes the refresh rebuild the selection through the subclass instead
	 * of restoring it.
	 */
	public final void resetAll() {
		savedListGroup = null;
		savedListSelection = null;
		savedItemGroup = null;
		savedItemSelection = null;
		refreshSelection();
		layoutBars();
	}

	public void reset() {
		deselect();
		refreshSelection();
	}

	/**
	 * The current pane is dropped so refreshSelection works it out again for the new offset.
	 */
	public final void selectIndex(int index) {
		cursor.seek(index);
		this.selectionGroup = null;
		this.selection = null;
		refreshSelection();
	}

	/**
	 * setCursor(null) also clears the snapshots whenever a cursor was set.
	 */
	public void clearState() {
		setCursor(null);
		this.hoverLabel = null;
		this.selectionGroup = null;
		this.selection = null;
		this.lastTickTime = 0L;
	}

	private void clearSelectionState() {
		this.selection = null;
		this.selectionGroup = null;
		updateSelection();
	}

	/**
	 * Unlike deselect and onEscape, this leaves dirty unchanged.
	 */
	public void onDismiss() {
		cursor.setDisplayMode((byte) 3);
		clearSelectionState();
	}

	public void onEscape() {
		cursor.setDisplayMode((byte) 2);
		clearSelectionState();
		dirty = false;
	}

	public final void deselect() {
		cursor.setDisplayMode((byte) 1);
		clearSelectionState();
		dirty = false;
	}

	/**
	 * Switches to mode 0 without recomputing the selection.
	 */
	public final void sendIdle() {
		if (cursor != null) {
			cursor.setDisplayMode((byte) 0);
		}
	}

	public final int getSelectionIndex() {
		if (selection != null && selection.getFocused() != null) {
			Widget child = selection.getFocused().asVisible();
			return Toolkit.indexOf(selectionGroup, child);
		}
		return -1;
	}

	/**
	 * TextBlock children, missing selections and a selection without a focused row give "".
	 */
	public final String getSelectedText() {
		if (selection != null && selection.getFocused() != null) {
			final Widget child = selection.getFocused().asVisible();
			// TextBlock rows are skipped, so a focused button yields the empty string.
			if (child != null && !(child instanceof TextBlock)) {
				if (child instanceof TruncatedLabelItem) {
					return ((TruncatedLabelItem) child).text;
				} else if (child instanceof LabelWidget) {
					return ((LabelWidget) child).getLabel();
				}
			}
		}
		return "";
	}

	/**
	 * Values other than 1, 2 and 3 are ignored.
	 */
	public final void dispatchAction(byte state) {
		switch (state) {
			case 1:
				deselect();
				break;
			case 2:
				onEscape();
				break;
			case 3:
				onDismiss();
				break;
		}
	}

	/**
	 * Snapshots are dropped only when a different cursor object comes in, but applyCursor runs in
	 * every case.
	 */
	public final void setCursor(ItemCursor newValue) {
		if (newValue != this.cursor) {
			savedListGroup = null;
			savedListSelection = null;
			savedItemGroup = null;
			savedItemSelection = null;
		}
		applyCursor(newValue);
	}

	/**
	 * Draws in layers: the item marker in modes 1 and 2, the arrows only when not selectable, and
	 * the hint and selection pane last so they sit on top.
	 */
	public final void paint(CanvasPainter painter) {
		if (controller.isActive()) {
			if (isInteractive()) {
				paintItem(painter);
			}
			if (isNotSelecting()) {
				paintArrows(painter);
			}
			if (isSelectable()) {
				paintHint(painter);
				selection.paintIfVisible(painter, 0, 0);
			}
		}
	}

	/**
	 * Places the bar directly under the selection pane, full view width and one bottom inset tall,
	 * only on touch screens in modes 2 or 3.
	 */
	public void paintHint(CanvasPainter painter) {
		if (Strings.isTouchScreen() && (cursor.getDisplayMode() == 3 || cursor.getDisplayMode() == 2)) {
			hintBar.setPosition(selection.posX, selection.posY + selection.height);
			hintBar.setSize(Toolkit.getViewWidth(), Toolkit.getBottomInset());
			hintBar.paintIfVisible(painter, 0, 0);
		}
	}

	public void paintArrows(CanvasPainter painter) {
		if (Strings.hasArrowKeys()) {
			// Up stays enabled in mode 0 even at offset 0. Down turns off at the last item, for
			// example at offset 4 of 5.
			upArrow.enabled = (cursor.getOffset() > 0) || (cursor.getDisplayMode() == 0);
			downArrow.enabled = (cursor.getOffset() < (cursor.size() - 1));
			confirmBar.enabled = true;
			downArrow.paintIfVisible(painter, 0, 0);
			upArrow.paintIfVisible(painter, 0, 0);
			confirmBar.paintIfVisible(painter, 0, 0);
		}
	}

	/**
	 * There is no selected item in mode 0 or without a cursor.
	 */
	public final Cell getSelectedItem() {
		if (cursor == null || cursor.getDisplayMode() == 0) {
			return null;
		}
		return cursor.currentItem();
	}

	public SoftCommand getLeftLabel() {
		if (isSelectable()) {
			return Commands.CLOSE;
		} else {
			return null;
		}
	}

	public SoftCommand getRightLabel() {
		if (isSelectable()) {
			return Commands.SELECT;
		} else {
			return null;
		}
	}

	public final boolean isNotSelecting() {
		if (isSelectable()) {
			return false;
		}
		return true;
	}

	public boolean hasCursor() {
		return cursor != null;
	}

	public final boolean isInteractive() {
		if (cursor == null) {
			return false;
		}
		return (cursor.getDisplayMode() == 1 || cursor.getDisplayMode() == 2);
	}

	/**
	 * Requires modes 2 or 3 and a current pane and group, which updateSelection sets only in those
	 * modes.
	 */
	public final boolean isSelectable() {
		if (cursor == null || selectionGroup == null || selection == null) {
			return false;
		}
		return (cursor.getDisplayMode() == 2 || cursor.getDisplayMode() == 3);
	}

	/**
	 * Keeps only the snapshot that matches the current mode: item for 2, list for 3.
	 */
	public void collapseHistory() {
		if (this.cursor != null) {
			if (this.cursor.getDisplayMode() != 2) {
				this.savedItemGroup = null;
				this.savedItemSelection = null;
			}
			if (this.cursor.getDisplayMode() != 3) {
				this.savedListGroup = null;
				this.savedListSelection = null;
			}
		}
	}

	/**
	 * Only modes 2 and 3 store anything. Recording the offset lets updateSelection reject the item
	 * snapshot once the cursor moves.
	 */
	public final void saveSelection() {
		switch (cursor.getDisplayMode()) {
			case 2:
				savedIndex = cursor.getOffset();
				savedItemGroup = selectionGroup;
				savedItemSelection = selection;
				break;
			case 3:
				savedListGroup = selectionGroup;
				savedListSelection = selection;
				break;
		}
	}

	/**
	 * When isDismissable() is true the snapshots are cleared first, so every update rebuilds the
	 * pane through the subclass.
	 */
	private void updateSelection() {
		if (cursor != null) {
			if (isDismissable()) {
				clearSnapshots();
			}
			if (cursor.getDisplayMode() == 3) {
				if (!setSelection(savedListSelection, savedListGroup)) {
					onGroupChanged();
					saveSelection();
				}
			} else if (cursor.getDisplayMode() == 2) {
				// Because of short-circuit evaluation, a changed offset skips setSelection, so a
				// pane made for another item is never restored.
				if (cursor.getOffset() != savedIndex || !setSelection(savedItemSelection, savedItemGroup)) {
					onSelectionChanged();
					saveSelection();
				}
			} else {
				// Modes 0 and 1 have no selection pane.
				selectionGroup = null;
				selection = null;
			}
		}
	}

	public final void clearSnapshots() {
		this.savedListGroup = null;
		this.savedListSelection = null;
		this.savedItemGroup = null;
		this.savedItemSelection = null;
	}

	/**
	 * The URL is stored in every case. In mode 2, a URL without one of the three listed prefixes
	 * also drops the screen back to mode 1.
	 */
	public void openLink() {
		String url = getUrl();
		if (url != null) {
			controller.currentUrl = url;
			if (cursor.getDisplayMode() == 2 && !url.startsWith("http:") && !url.startsWith("tel:") && !url.startsWith("gmm:")) {
				deselect();
				refreshSelection();
			}
		}
	}

	/**
	 * Recomputes the bar bounds from the current Toolkit dimensions, and is called from resetAll.
	 */
	public final void layoutBars() {
		if (Strings.hasArrowKeys()) {
			downArrow.setBounds(getMiddleColumnX(), computeBarY(), Toolkit.getGap(), Toolkit.getBottomInset());
			upArrow.setBounds(getLeftColumnX(), computeBarY(), Toolkit.getGap(), Toolkit.getBottomInset());
			confirmBar.setBounds(getRightColumnX(), computeBarY(), Toolkit.getGap(), Toolkit.getBottomInset());
		}
	}

	/**
	 * When an item is selected, a fresh hover label comes from the subclass, and dot items get
	 * colorPalette. Otherwise the hover label, the pane and the tick clock are cleared. In both
	 * cases updateSelection runs afterwards.
	 */
	public void refreshSelection() {
		if (cursor != null) {
			Cell item = getSelectedItem();
			boolean renderOnly = false;
			if (item != null) {
				renderOnly = true;
				hoverLabel = createHoverLabel();
				if (item instanceof TextItem && ((TextItem) item).isDot()) {
					hoverLabel.setPalette(colorPalette);
				}
			}
			if (!renderOnly) {
				hoverLabel = null;
				selection = null;
				selectionGroup = null;
				lastTickTime = 0;
			}
			updateSelection();
		}
	}

	public abstract Holder createHoverLabel();


	/**
	 * Animates the selection pane when selectable, or else the hover label in mode 1. It returns
	 * true only when that widget reports a dirty region. For example, ticks at 1000 and 1040 call
	 * tick(40).
	 */
	public final boolean tickTimer() {
		Widget node;
		if (!isSelectable()) {
			if (cursor != null && cursor.getDisplayMode() == 1 && hoverLabel != null) {
				node = hoverLabel;
			} else {
				return false;
			}
		} else {
			node = selection;
		}
		if (node != null) {
			boolean dirty = false;
			long currentTime = System.currentTimeMillis();
			if (lastTickTime != 0) {
				node.tick((int) (currentTime - lastTickTime));
				dirty = node.takeDirtyRegion() != null;
			}
			lastTickTime = currentTime;
			return dirty;
		}
		return false;
	}

	/**
	 * A tel: command is logged with the cursor offset and the feature id, or an empty string when
	 * the item has none, and still returns false. A goto: command parses dataKey as an index, so a
	 * non-numeric key throws NumberFormatException.
	 */
	public final boolean handleCommand(String command, String dataKey) {
		if (cursor != null) {
			if (command.startsWith("tel:")) {
				Cell currentItem = cursor.currentItem();
				long featureId = -1;
				if (currentItem instanceof TextItem) {
					featureId = ((TextItem) currentItem).getId();
				}
				String idData = String.valueOf(cursor.getOffset());
				EventLogger.appendEvent((short) 1, idData, (featureId != -1) ? "" + featureId : "");
			} else if (command.startsWith("goto:")) {
				selectIndex(Integer.parseInt(dataKey));
				return true;
			}
		}
		return false;
	}

	/**
	 * Code -2 from the pane means the key was consumed, and for a TabPane, event codes 3 and 4
	 * also log the tab index. Code -3 opens the link and event code 8 resets. Anything not
	 * consumed goes to handleUnhandledKey.
	 */
	public final boolean handleKey(KeyEvent event) {
		if (isSelectable()) {
			int code = selection.handleKey(event);
			if (code == -2) {
				if (selection instanceof TabPane && (event.code == 4 || event.code == 3)) {
					int choiceIndex = ((TabPane) selection).index;
					EventLogger.appendEvent((short) 5, "t" + choiceIndex, String.valueOf(cursor.getOffset()));
				}
				return true;
			} else if (code == -3) {
				openLink();
				return true;
			} else if (event.code == 8) {
				reset();
				return true;
			}
		} else if (cursor != null && cursor.getDisplayMode() == 1 && hoverLabel != null) {
			if (hoverLabel.handleKey(event) != -1) {
				return true;
			}
		}
		return handleUnhandledKey(event);
	}

	public void paintItem(CanvasPainter painter) {
		// Assumes the cursor holds TextItems. paint also calls this in mode 2, but it draws only
		// in mode 1.
		TextItem item = (TextItem) cursor.currentItem();
		if (item != null) {
			GeoPoint location = item.getPoint();
			if (cursor.getDisplayMode() == 1 && location != null) {
				camera.projectTo(location, viewport);
				paintItemAt(painter, item, viewport.x, viewport.y, cursor.getOffset());
				if (item.kind != 0 || item.hasText()) {
					paintItemAnchor(painter, item);
				}
			}
		}
	}

	public void paintItemAt(CanvasPainter painter, Cell item, int screenX, int screenY, int index) {
		// The item is cast before the check, so it must be a TextItem. Dot items draw their cell,
		// then the icon offset from the half-size corner. Other labelled items draw the icon
		// centred horizontally with its bottom on the point.
		if (((TextItem) item).isLabeled()) {
			TextItem textItem = (TextItem) item;
			if (textItem.isLabeled()) {
				Bitmap icon = textItem.icon;
				if (textItem.isDot()) {
					toolkit.drawCell(painter, textItem.kind, screenX, screenY, 0);
					painter.drawImage(icon, screenX - Toolkit.getHalfWidth(textItem.kind) + 6, screenY - Toolkit.getHalfHeight(textItem.kind) + 2);
				} else {
					if (textItem.hasIcon()) {
						painter.drawImage(icon, screenX - icon.getWidth() / 2, screenY - icon.getHeight());
					}
				}
			}
		} else {
			toolkit.drawCell(painter, item.getType(), screenX, screenY, index);
		}
	}

	/**
	 * Compares pixel offsets at the camera's zoom, shifted up by iconHeightAdj. Dots are hit in a
	 * box that runs left and up from the point. Round items use a centred box. Other items use a
	 * box rising from the point, padded by 20 on touch screens: for width 20 and height 30, diffX
	 * must lie within ±30 and diffY between -50 and 0.
	 */
	private boolean isHit(Cell item, GeoPoint pressPos, int iconHeightAdj) {
		if (item != null) {
			GeoPoint itemPos = item.getPosition();
			if (itemPos != null) {
				ZoomLevel zoom = camera.getZoom();
				int diffX = pressPos.pixelX(zoom) - itemPos.pixelX(zoom);
				int diffY = pressPos.pixelY(zoom) - itemPos.pixelY(zoom) - iconHeightAdj;
				if (item instanceof TextItem) {
					TextItem textItem = (TextItem) item;
					if (textItem.isDot()) {
						if (diffX < -Toolkit.getHalfWidth(item.getType()) || diffX > 0 || diffY < -Toolkit.getHalfHeight(item.getType()) || diffY > 0) {
							return false;
						}
						return true;
					} else if (textItem.isRound()) {
						if (Math.abs(diffX) > getWidth(item) / 2 || Math.abs(diffY) > getHeight(item) / 2) {
							return false;
						} else {
							return true;
						}
					}
				}
				int padding = 0;
				if (Strings.isTouchScreen()) {
					// in pixels
					padding = 20;
				}
				if (Math.abs(diffX) > getWidth(item) / 2 + padding || diffY < -getHeight(item) - padding || diffY > 0) {
					return false;
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks the current item first so it wins over overlapping neighbours, then every item's box,
	 * then line (kind 2) and polygon (kind 3) geometry. Route cursors shift the boxes by half of
	 * itemHeight(3). Returns -1 when nothing is hit.
	 */
	public final int findItemAt(GeoPoint position) {
		int adjustment = 0;
		if (cursor instanceof Route) {
			adjustment = Toolkit.itemHeight(3) / 2;
		}
		int currentIndex = cursor.getOffset();
		if (currentIndex >= 0) {
			if (isHit(cursor.itemAt(currentIndex), position, adjustment)) {
				return currentIndex;
			}
		}
		for (int i = 0; i < cursor.size(); i++) {
			final Cell item = cursor.itemAt(i);
			if (isHit(item, position, adjustment)) {
				return i;
			}
		}
		for (int i = 0; i < cursor.size(); i++) {
			final Cell item = cursor.itemAt(i);
			boolean hit = false;
			if (item != null && item instanceof TextItem) {
				TextItem textItem = (TextItem) item;
				ZoomLevel zoom = camera.getZoom();
				Geometry shape = textItem.geometry;
				if (shape != null) {
					if (shape.getShapeKind() == 2) {
						TileOverlay parentOverlay = overlay.parentOverlay();
						if (TileOverlay.hitsLine(parentOverlay.segmentsFor((TileOverlay) shape, zoom), position, zoom)) {
							hit = true;
						}
					} else if (shape.getShapeKind() == 3) {
						TileOverlay parentOverlay = overlay.parentOverlay();
						if (Polygon.hitsPolygon(parentOverlay.segmentsFor((Polygon) shape, zoom), position, zoom)) {
							hit = true;
						}
					}
				}
			}
			if (hit) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The first pass, skipped while suppressed, draws the base marker for unlabelled items and
	 * kind 12. The second pass draws every item with a non-zero type. Both passes follow
	 * drawOrderAt, so later entries paint over earlier ones.
	 */
	public void paintAll(CanvasPainter painter) {
		if (!controller.suppressed) {
			for (int i = 0; i < cursor.size(); i++) {
				int index = cursor.drawOrderAt(i);
				TextItem item = (TextItem) cursor.itemAt(index);
				if (item != null) {
					if (!item.isLabeled() || item.kind == 12) {
						GeoPoint itemPos = item.getPoint();
						if (itemPos != null) {
							camera.projectTo(itemPos, viewport);
							Toolkit.drawItem(painter, item.kind, viewport.x, viewport.y);
						}
					}
				}
			}
		}
		for (int i = 0; i < cursor.size(); i++) {
			int index = cursor.drawOrderAt(i);
			Cell item = cursor.itemAt(index);
			if (item != null) {
				if (item.getType() != 0) {
					GeoPoint itemPos = item.getPosition();
					if (itemPos != null) {
						camera.projectTo(itemPos, viewport);
						paintItemAt(painter, item, viewport.x, viewport.y, index);
					}
				}
			}
		}
	}

	/**
	 * Line and polygon shapes anchor at the camera origin, and a TextItem without geometry draws
	 * nothing. The label is placed at the projected point plus the subclass offsets, then painted
	 * centred horizontally at y 0. For example, view width 240 and label width 100 give x 70.
	 */
	public final void paintItemAnchor(CanvasPainter painter, Cell item) {
		GeoPoint itemPos;
		if (item instanceof TextItem) {
			Geometry shape = ((TextItem) item).geometry;
			if (shape == null) {
				itemPos = null;
			} else if (shape.getShapeKind() == 2 || shape.getShapeKind() == 3) {
				itemPos = camera.getOrigin();
			} else {
				itemPos = item.getPosition();
			}
		} else {
			itemPos = item.getPosition();
		}
		if (itemPos != null) {
			camera.projectTo(itemPos, viewport);
			hoverLabel.placeAt(viewport.x + getOffsetX(item), viewport.y + getOffsetY(item));
			int hoverX = (Toolkit.getViewWidth() - hoverLabel.width) / 2;
			hoverLabel.paintAt(painter, hoverX, 0);
		}
	}

	public abstract int getWidth(Cell item);

	public abstract int getOffsetX(Cell item);

	public abstract int getOffsetY(Cell item);

	public abstract int getHeight(Cell item);
}
