package unnamed;

public final class FavouritesScreen extends ScreenBase implements ItemCursor, Notifiable {
	private static final String DELETE_LABEL = Strings.getString(162);
	private static final String MORE_LABEL = Strings.getString(360);
	private static final String RENAME_INSTEAD_LABEL = Strings.getString(173);
	private static final String MOVE_INSTEAD_LABEL = Strings.getString(169);
	/** -1 idle, 0 item list, 1 renaming, 2 confirmation dialog, 3 busy indicator, 4 saving */
	private int state;
	public short inputAction = -1;
	private boolean pendingRefresh;
	public int selectedIndex;
	public int lastIndex;
	public FavoritesStore itemList;
	public String message;
	public byte displayMode;
	private final TextRenderer leftFont;
	private final TextRenderer rightFont;
	private final MapView map;
	private int indexBase;
	private NavigationController screenCallback;
	private boolean blinkPhase;
	private String title;
	private Menu mainMenu;
	private Menu subMenu;
	private Widget renameItem;
	private Holder pageHolder;
	private Item selectedItem;
	private Field textField;
	private int lastResult;
	private long timeoutAt;

	private boolean isFinished() {
		return this.state == 4;
	}

	public final boolean isFullscreen() {
		return this.state == 3;
	}

	public final boolean isTransient() {
		return this.state == -1;
	}

	public final boolean isEnabled() {
		return super.isEnabled() || this.isFinished();
	}

	public final int handleKey(KeyEvent event) {
		if (!this.isFinished()) {
			if (event.code == 5 || event.code == 8) {
				int result = this.advanceState();
				if (result == 2) {
					this.hide();
				}
				return result;
			} else {
				if (this.state != 3) {
					Menu container = this.pageHolder.getMenu();
					int keyResult = container.handleKey(event);
					if (keyResult == -3) {
						if (this.state == 0) {
							this.selectedIndex = container.indexOf(container.getFocused()) - this.indexBase;
							if (this.selectedIndex != -1 && this.currentItem() != null) {
								EventLogger.appendEvent((short) 9, String.valueOf(((TextItem) this.currentItem()).getId()), String.valueOf(this.getOffset()));
								this.itemList.record("v", this.selectedIndex);
							}
						}

						this.lastResult = this.processState((RouteTracker) container.getFocused());
					} else if (keyResult == -4) {
						this.hide();
						this.selectedIndex = container.indexOf(container.getFocused()) - this.indexBase;
						this.commitSelection();
					}

					return this.lastResult;
				} else if (event.code == 7 || event.getChar() == 42) {
					return this.processState(null);
				} else {
					return 5;
				}
			}
		} else {
			return 3;
		}
	}

	private int processState(RouteTracker item) {
		switch (this.state) {
		case -1:
			switch (this.inputAction) {
			case 0:
				if (!this.itemList.isFull()) {
					this.selectedIndex = this.itemList.firstFreeSlot();
					this.setState(4);
					return 3;
				} else {
					this.setState(0);
					return 3;
				}
			case 1:
			case 3:
				this.setState(0);
				return 3;
			case 2:
				this.setState(2);
				return 3;
			default:
				this.setState(-1);
				return 2;
			}
		case 0:
			switch (this.inputAction) {
			case 0:
				this.setState(4);
				return 3;
			case 1:
				if (!item.getLabel().equals(MORE_LABEL) && this.selectedIndex >= 0) {
					if (this.getItem(this.selectedIndex, false) != null) {
						this.displayMode = 1;
						this.setState(-1);
						return 1;
					}
					break;
				} else {
					this.setState(3);
					return 3;
				}
			case 2:
				if (this.itemList.move(this.lastIndex, this.selectedIndex)) {
					this.message = Strings.getString(170);
				}

				this.setState(-1);
				return 1;
			case 3:
				if (this.getItem(this.selectedIndex, false) != null) {
					this.displayMode = 1;
					this.setState(-1);
					return 1;
				}
				break;
			default:
				this.setState(-1);
				return 2;
			}
			break;
		case 1:
			this.selectedItem.setText(this.textField.getText());
			this.itemList.record("e", this.lastIndex);
			if (this.itemList.rename(this.selectedItem.getText(), this.lastIndex)) {
				this.message = Strings.getString(174);
			}

			this.setState(-1);
			return 1;
		case 2:
			if (item.getLabel().equals(DELETE_LABEL)) {
				this.itemList.record("d", this.selectedIndex);
				if (this.itemList.remove(this.selectedIndex)) {
					this.message = Strings.getString(163);
					this.seek(-1);
				}

				this.setState(-1);
				return 1;
			} else if (item.getLabel().equals(RENAME_INSTEAD_LABEL)) {
				this.setState(1);
				return 3;
			} else if (item.getLabel().equals(MOVE_INSTEAD_LABEL)) {
				this.setState(0);
				return 3;
			}
			break;
		case 3:
			this.message = Strings.getString(247);
			this.selectedItem = TextItem.create(this.map.getCurrentText(), "");
			this.setState(-1);
			this.inputAction = 0;
			return this.processState(null);
		case 4:
			this.setState(-1);
			return 1;
		default:
			return this.lastResult;
		}

		return 3;
	}

	private void buildMenu(String title, boolean hasMore, String[] additionalItems, int additionalColor, boolean canWrite) {
		this.mainMenu = this.createMenu(false);
		this.createRightLabel(this.mainMenu, title);
		if (additionalItems != null) {
			for (int i = 0; i < additionalItems.length; ++i) {
				this.createLeftLabel(this.mainMenu, additionalItems[i]).color = additionalColor;
			}
		}

		if (hasMore) {
			this.addItem(this.mainMenu, MORE_LABEL, false, false).setShortcut('*', true);
		}

		this.indexBase = this.mainMenu.getChildCount();
		RouteTracker firstItem = null;

		for (int i = 0; i < this.itemList.slotCount(); ++i) {
			String index = String.valueOf(i + 1);
			String indexLabel;
			if (i >= 9) {
				indexLabel = index + ". ";
			} else {
				indexLabel = '\u0001' + index;
			}

			String itemLabel = indexLabel + ((this.getItem(i, false) instanceof Route) ? " \u0001\ued16" : "") + " " + ((this.getItem(i, false) != null) ? this.getItem(i, false).getText() : Strings.getString(84));
			boolean showItem;
			if (this.getItem(i, false) == null) {
				showItem = canWrite;
			} else {
				if (this.getItem(i, false) instanceof Route) {
					showItem = this.inputAction != 3;
				} else {
					showItem = true;
				}
			}

			if (showItem) {
				RouteTracker item = this.addItem(this.mainMenu, itemLabel, false, !canWrite && this.inputAction != 3);
				if (firstItem == null) {
					firstItem = item;
				}

				item.setShortcut((char) (49 + i), true);
			} else {
				this.createLeftLabel(this.mainMenu, itemLabel).color = -3618616;
			}
		}

		if (firstItem == null) {
			this.mainMenu.clearFocus();
		} else {
			this.mainMenu.focus(firstItem);
		}

	}

	public final boolean tick(boolean ticked) {
		boolean result = false;
		if (this.pageHolder != null) {
			result = this.advance(this.pageHolder);
		}

		if (this.state == 4) {
			if (this.pendingRefresh) {
				this.displayMode = 1;
				this.pendingRefresh = !this.itemList.store(this.selectedItem, this.selectedIndex);
				this.itemList.record("c", this.selectedIndex);
				if (!Strings.isTouchScreen()) {
					this.message = Strings.getString(160);
				}
			}

			if (System.currentTimeMillis() > this.timeoutAt) {
				this.processState(null);
				return true;
			}
		}

		if (ticked && this.state == 3) {
			this.blinkPhase = !this.blinkPhase;
			return true;
		} else {
			return result;
		}
	}

	private void setState(int newState) {
		switch (newState) {
		case 0:
			this.rebuildMenu();
			break;
		case 1:
			this.textField.setText(this.selectedItem.getText());
			this.textField.edit();
			break;
		case 2:
			this.buildConfirmDialog(this.selectedItem.getText());
			break;
		case 4:
			this.timeoutAt = System.currentTimeMillis() + 2000;
			this.pendingRefresh = true;
		}

		this.state = newState;
		if (this.state == 3) {
			this.screenCallback.setPendingText(Strings.getString(161));
		} else if (this.state == 4) {
			this.screenCallback.setPendingText(Strings.getString(175));
		} else {
			this.screenCallback.setPendingText(null);
		}

	}

	public final void onStart() {
		if (super.active) {
			int focusedIndex;
			if (this.state == 0) {
				focusedIndex = -1;
				if (this.mainMenu != null) {
					focusedIndex = this.mainMenu.indexOf(this.mainMenu.getFocused());
				}

				this.rebuildMenu();
				if (focusedIndex != -1) {
					this.mainMenu.focus(this.mainMenu.itemAt(focusedIndex));
				}
			} else if (this.state == 2) {
				focusedIndex = -1;
				if (this.subMenu != null) {
					focusedIndex = this.subMenu.indexOf(this.subMenu.getFocused());
				}

				this.buildConfirmDialog(this.selectedItem.getText());
				if (focusedIndex != -1) {
					this.subMenu.focus(this.subMenu.itemAt(focusedIndex));
				}
			}
		}

	}

	public final SoftCommand getRightSoftKey() {
		if (this.state == 0 && this.inputAction == 1 && this.mainMenu.isTopLevel() && this.mainMenu.indexOf(this.mainMenu.getFocused()) > 0) {
			return Commands.EDIT;
		} else {
			return this.state != 4 && (this.state != 3 || Strings.isTouchScreen()) ? Commands.SELECT : null;
		}
	}

	public final SoftCommand getLeftSoftKey() {
		if (this.state == 3) {
			return Commands.BACK;
		} else {
			return this.state != 4 ? Commands.CANCEL : null;
		}
	}

	private RouteTracker addItem(Menu menu, String label, boolean checkable, boolean focusable) {
		int itemWidth = this.getItemWidth();
		int leftPadding = checkable ? TruncatedLabelItem.measureDefaultWidth(this.leftFont) : 4;
		RouteTracker routeTracker = new RouteTracker(4, 0, itemWidth, leftPadding, 0, this.leftFont, label, focusable, Toolkit.getCharMetrics());
		routeTracker.focusable = true;
		menu.add(routeTracker);
		return routeTracker;
	}

	public FavouritesScreen(NavigationController host, Toolkit toolkit, MainCanvas canvas, Strings bundle, MapView map, NavigationController callback, ActionType appContext) {
		super(host, canvas, toolkit);
		this.selectedIndex = -1;
		this.lastIndex = -1;
		this.itemList = new FavoritesStore(Strings.getInstance().getStorage());
		this.screenCallback = callback;
		this.map = map;
		this.leftFont = Palette.createDefault(true);
		this.rightFont = Palette.createSmallBold();
		this.textField = bundle.createField(this, Strings.getString(429), Commands.OK, Commands.CANCEL);
		this.setState(-1);
	}

	public final void seek(int index) {
		this.selectedIndex = index;
		if (index >= 0) {
			if (this.displayMode == 0) {
				this.displayMode = 1;
			}
		} else {
			this.displayMode = 0;
		}

	}

	public final boolean allItemsEmpty() {
		for (int i = 0; i < this.itemList.slotCount(); ++i) {
			if (this.itemList.getSlot(i) != null) {
				return false;
			}
		}

		return true;
	}

	public final boolean hasTextItem() {
		for (int i = 0; i < this.itemList.slotCount(); ++i) {
			if (this.itemList.getSlot(i) instanceof TextItem) {
				return true;
			}
		}

		return false;
	}

	public final Item getItem(int index, boolean raw) {
		return itemList.getSlot(index);
	}

	public final void paint(CanvasPainter graphics) {
		switch (this.state) {
		case 0:
		case 1:
		case 2:
			this.pageHolder.paintIfVisible(graphics, 0, 0);
			break;
		case 3:
			char code = this.blinkPhase ? '\ued1a' : Toolkit.pickerChar(this.map);
			Toolkit.drawCentered(graphics, Toolkit.screenWidth / 2, Toolkit.screenHeight / 2, code);
		}

	}

	private int advanceState() {
		switch (this.state) {
		case 0:
			this.setState(-1);
			return 2;
		case 1:
			this.setState(2);
			this.subMenu.focus(this.renameItem);
			return 3;
		case 2:
			this.setState(-1);
			return 2;
		case 3:
			this.setState(0);
			return 3;
		default:
			this.setState(-1);
			return 2;
		}
	}

	private void rebuildMenu() {
		switch (this.inputAction) {
		case 0:
			this.buildMenu(Strings.getString(304), false, new String[]{Strings.getString(341), Strings.getString(31)}, -65536, true);
			break;
		case 1:
			this.buildMenu(Strings.getString(301), true, null, -1, false);
			break;
		case 2:
			this.buildMenu(Strings.getString(205), false, new String[]{Strings.getString(30)}, -16777216, true);
			break;
		case 3:
			this.buildMenu(this.title, false, new String[0], -16777216, false);
		}

	}

	public final void onCommand(SoftCommand source, Object event) {
		if (!source.equals(Commands.OK)) {
			if (source.equals(Commands.CANCEL) || source.equals(Commands.BACK)) {
				this.lastResult = this.advanceState();
			}

		} else {
			this.lastResult = this.processState(null);
		}
	}

	public final void init() {
		this.message = null;
		this.lastResult = this.processState(null);
	}

	public final void selectItem(Item item) {
		this.inputAction = 0;
		this.selectedItem = item;
		this.show();
	}

	public final void showMessage(String message) {
		this.inputAction = 3;
		this.title = message;
		this.show();
		this.rebuildMenu();
	}

	public final void markReady() {
		this.inputAction = 1;
		this.show();
	}

	public final void commitSelection() {
		this.lastIndex = this.selectedIndex;
		this.selectedItem = this.getItem(this.selectedIndex, false);
		this.inputAction = 2;
		this.show();
	}

	private void buildConfirmDialog(String prompt) {
		this.subMenu = this.createMenu(true);
		this.createRightLabel(this.subMenu, Strings.getString(172));
		this.createLeftLabel(this.subMenu, prompt);
		RouteTracker confirmItem = this.addItem(this.subMenu, DELETE_LABEL, true, false);
		this.renameItem = this.addItem(this.subMenu, RENAME_INSTEAD_LABEL, true, false);
		this.addItem(this.subMenu, MOVE_INSTEAD_LABEL, true, false);
		this.subMenu.focus(confirmItem);
		this.subMenu.refresh();
	}

	private TextBlock createLeftLabel(Menu menu, String text) {
		return this.createLabel(menu, text, this.leftFont);
	}

	private void createRightLabel(Menu menu, String text) {
		this.createLabel(menu, text, this.rightFont);
	}

	public final ItemCursor getSelectedScreen() {
		if (this.selectedIndex != -1) {
			Item item = this.getItem(this.selectedIndex, true);
			if (item instanceof Route) {
				Route choiceItem = (Route) item;
				choiceItem.seek(0);
				return choiceItem;
			} else {
				return this;
			}
		} else {
			return null;
		}
	}

	public final Cell itemAt(int i) {
		Item item = this.getItem(i, false);
		return i >= 0 && item instanceof TextItem ? (TextItem) item : null;
	}

	private Menu createMenu(boolean hasBack) {
		this.pageHolder = Toolkit.createHolder(hasBack, true);
		return this.pageHolder.getMenu();
	}

	private int getItemWidth() {
		return this.pageHolder.getMenu().width - 8;
	}

	public final int getOffset() {
		this.selectedIndex = Math.min(this.selectedIndex, this.itemList.slotCount() - 1);
		return this.selectedIndex;
	}

	public final int size() {
		return this.itemList.slotCount();
	}

	public final byte getDisplayMode() {
		return this.displayMode;
	}

	public final int drawOrderAt(int idx) {
		return idx;
	}

	public final Cell currentItem() {
		return this.itemAt(this.getOffset());
	}

	public final void reset() {
		this.setState(-1);
	}

	public final void setDisplayMode(byte value) {
		this.displayMode = value;
	}

	private TextBlock createLabel(Menu menu, String text, TextRenderer font) {
		TextBlock label = new TextBlock(0, 0, this.getItemWidth() - 4, 1, font, text, 4);
		label.focusable = true;
		label.color = -16777216;
		menu.add(label);
		return label;
	}
}
