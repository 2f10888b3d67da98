package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class DirectionsWizard extends RecentStringsScreen {
	private final static String dateFormatString = Strings.getString(398);
	public final static String startNeededMessage = Strings.getString(253);
	public final static String endNeededMessage = Strings.getString(252);
	private final static String emptyPlaceLabel  = Strings.getString(254);
	private static final String timeCaptionKey = Strings.getString(47);
	private static final String chooseEndMessage = Strings.getString(29);
	private static final String chooseStartMessage = Strings.getString(32);
	private static final String pointOnMapLabel = Strings.getString(151);
	
	private static final String hintText = Strings.getString(446);
	private static final String hintMessage = Strings.getString(325);
	
	private static final String timePickerTitle= Strings.getString(179);
	private static final String driveTabLabel  = Strings.getString(75);
	private static final String transitTabLabel    = Strings.getString(408);
	private static final String walkTabLabel = Strings.getString(453);
	private static final String originCaption = Strings.getString(358);
	private static final String destinationCaption = Strings.getString(90);
	private static final String title = Strings.getString(471);
	private final static String fullTitle = Strings.getString(92) + " " + Strings.getString(3);
	
	private final static String noRecentPlacesLabel = Strings.getString(273);
	private final static String recentPlacesLabel = Strings.getString(272);
	private final static String getTransitDirectionsLabel = Strings.getString(333);
	private final static String getDirectionsLabel = Strings.getString(332);
	private final static String emptyOriginText = Strings.getString(32);
	private final static String emptyDestinationText = Strings.getString(29);
	private final static String leaveAtChoice = Strings.getString(51);
	private final static String leaveNowChoice = Strings.getString(7);
	private final static String arriveByChoice = Strings.getString(472);
	private final static String doneLabel = Strings.getString(38);
	private final static String dateRowKey = Strings.getString(45);
	private final static String dateRowLabel = Strings.getString(397);
	private static final String errorPrefix = Strings.getString(20);
	private final static String dateTimeTitle = Strings.getString(399);
	private final static String departNowText = Strings.getString(8);
	private final static String leaveAtText = Strings.getString(49);
	private final static String arriveByText = Strings.getString(189);
	
	private final static String genericErrorMessage = Strings.getString(220);
	private final static String noRouteMessage = Strings.getString(227);
	private final static String cancelMessage = Strings.getString(228);
	
	private final static TextRenderer captionFont = Palette.createSmallBold();
	private final static TextRenderer tabFont = Palette.createBoldDefault();
	private final static TextRenderer valueFont = Palette.createDefault(false);
	private final static String moreTabsLabel = Strings.getString(391);
	
	public final static String confirmStartHint = Strings.getString(326);
	public final static String confirmHint = Strings.getString(324);
	
	private final MapView map;

	private Holder pageHost;
	private int stepState;
	private final TileOverlay locationFeed;
	private int mode;
	private boolean errorShown = false;
	private Widget submitButton;
	private MessageItem originLabel;
	private MessageItem destinationLabel;
	private MessageItem timeLabel;
	private FavouritesScreen listScreen;
	private NavigationController controller;
	private CellLocator timePicker;
	private Field dateInput;
	private Field departureChoices;
	private GeoPoint savedCenter;
	private long deadline;
	private Item request;
	private RouteTracker dateField;
	private MessageItem dateTimeRow;
	private TextBlock dateLabel;
	private TextBlock timeOfDayLabel;
	private Date startTime;
	private int departureType;
	private Item lastResult;
	private int flags;
	private int tabMode;
	private int driveTabIndex;
	private int transitTabIndex;
	private int walkTabIndex;
	private Menu currentForm;
	public boolean ready;
	public int timeLabelX;
	public int rowWidth;
	
	private static final int STATE_ENTER_TEXT = 0;
	private static final int STATE_EDIT_RECENT = 2;
	private static final int STATE_EDIT_DATE = 3;
	private static final int STATE_EDIT_TIME = 4;
	private static final int STATE_PICK_TIME = 1;	
	public boolean useCurrentTime = true;
	
	private void focusSecondRow() {
		menu.focus(Toolkit.itemAt(menu, 1));
	}
	
	private static void logEvent(String kind) {
		EventLogger.appendEvent((short) 4, "q", kind);
	}
	
	public final void layoutItems() {
		buildTabs();
		layoutLabels();
	}
	
	private void focusFirstRow() {
		menu.focusFirst();
	}
	
	private TabPane getTabs() {
		return (TabPane) layout;
	}
	
	private Query getOriginPlace() {
		return request.origin;
	}

	private Query getDestinationPlace() {
		return request.destination;
	}
	
	private Container buildLabelledRow(Menu form, String leftText, int leftAlign, TextRenderer leftFont, int leftColor, String rightText, int rightAlign, TextRenderer rightFont, int rightColor) {
		return buildRowWithLabel(form, leftText, leftAlign, leftFont, leftColor, buildLabel(form, rightText, rightAlign, rightFont, rightColor));
	}
	
	private Container buildRowWithLabel(Menu form, String leftText, int leftAlign, TextRenderer leftFont, int leftColor, TextBlock rightLabel) {
		Container row = new Container(false);
		
		row.add(buildLabel(form, leftText, leftAlign, leftFont, leftColor));
		row.add(rightLabel);
		
		return row;
	}
	
	private MessageItem addFieldRow(Menu form, Widget container) {
		MessageItem item = new MessageItem(0, 0, widthOf(form), container);
		item.focusable = true;
		form.add(item);
		
		return item;
	}
	
	private TextBlock buildLabel(Menu form, String text, int align, TextRenderer font, int color) {
		TextBlock block = new TextBlock(align, 0, widthOf(form) - align - 8, font, text);
		block.color = color;
		return block;
	}
	
	public final void setRequest(Item request, int mode) {
		this.tabMode = mode;
		this.request = request;
		super.refreshLayout();
	}

	public final void init() {
		Strings.getInstance().prepare();
		super.init();
		resetFields();
		buildTabs();
		setMode(0);
		ready = hasDestination();
	}

	private void resetFields() {
		driveTabIndex = transitTabIndex = walkTabIndex = -1;
		restoreTabFlag();
		request = new Item(false);
		mode = -1;
		departureType = 0;
		startTime = new Date();
		useCurrentTime = true;
		stepState = STATE_ENTER_TEXT;
	}

	public final void startWithTarget(MessageBuffer place) {
		resetFields();
		Item item = new Item(false);
		item.buffer = place;
		setRequest(item);
	}
	
	private int travelModeOfTab(int tab) {
		if (tab != transitTabIndex) {
			if (tab == walkTabIndex) {
				return 4;
			}
			
			return 1;
		} else {
			return 2;
		}
	}
	
	public static int getFeatureFlags() {
		int flags = 0;
		
		if (Toolkit.hasDrivingDirections()) {
			flags |= 1;
		}
		
		if (Toolkit.hasTransitDirections()) {
			flags |= 2;
		}
		
		if (Toolkit.hasWalkingDirections()) {
			flags |= 4;
		}
		
		return flags;
	}

	private int getEntryMode() {
		switch (mode) {
			case 7:
				return 11;
			case 8:
				return 12;
			default:
				return 10;
		}
	}

	public final SoftCommand getRightSoftKey() {
		switch (mode) {
			case 3:
			case 4:
				return null;
			default:
				return Commands.SELECT;
		}
	}

	public final SoftCommand getLeftSoftKey() {
		switch (mode) {
			case 0:
				return Commands.CANCEL;
			case 3:
			case 4:
				return null;
			default:
				return Commands.BACK;
		}
	}

	private String getDateText(boolean fullDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(startTime);
		
		if (fullDate) {
			return TimeUtils.formatMonthDay(cal);
		}
		
		return StringUtil.format(dateFormatString, TimeUtils.formatTimeOfDay(cal), TimeUtils.formatMonthDay(cal));
	}

	public final void notifyRequest(Route result) {
		int travelMode;

		if (!(result instanceof TransitRoute)) {
			if (result instanceof WalkingRoute && Toolkit.hasWalkingDirections()) {
				travelMode = 4;
			} else {
				travelMode = 1;
			}
		} else {
			travelMode = 2;
		}
		
		setRequest(result, travelMode);
	}

	private void addOptions(boolean needStartLocation, Menu form) {
		if (locationFeed.hasActiveSource() && needStartLocation) {
			if (locationFeed.isArea()) {
				addText(form, hintText, false);
			}
		}
		
		addText(form, DirectionsWizard.title, false);
		addText(form, DirectionsWizard.hintMessage, false);
		if (listScreen.hasTextItem()) {
			addFavouritesRow(form);
		}
		addRecentRows(form);
	}

	public final void setRequest(Item request) {
		this.request = request;
		
		if (locationFeed.hasActiveSource() && locationFeed.isArea() && !hasOrigin()) {
			this.request.origin = Query.fromLocation(locationFeed.activePoint());
		}
		
		super.refreshLayout();
	}
	
	private void setActivePlace(Query place) {
		if (isPlaceEditing()) {
			request.origin = place;
		} else {
			request.destination = place;
		}
	}

	private int tabOfTravelMode(int travelMode) {
		switch (travelMode) {
			case 1: {
				if (isFlagSet(1)) {
					return driveTabIndex;
				}
				
				break;
			}
			case 2: {
				if (isFlagSet(2)) {
					return transitTabIndex;
				}
				
				break;
			}
			case 4: {
				if (isFlagSet(4)) {
					return walkTabIndex;
				}
				
				break;
			}
		}
		
		return 0;
	}

	private boolean isFlagSet(int flag) {
		if ((flags & flag) != 0) {
			return true;
		}
		
		return false;
	}
	
	private boolean hasPicker() {
		return timePicker != null ? true : false;
	}

	private boolean hasOrigin() {
		return getOriginPlace() == null ? false : true;
	}
	
	private boolean hasDestination() {
		return getDestinationPlace() == null ? false : true;
	}
	
	public final boolean isTransient() {
		return mode == -1 ? true : false;
	}

	public final boolean isFullscreen() {
		if (active && (mode == 1 || mode == 2)) {
			return true;
		}
		
		return false;
	}

	private boolean isPlaceEditing() {
		return mode == 1 || mode == 7 || mode == 5 || mode == 11 || mode == 3 ? true : false;
	}

	public final void onStart() {
		super.onStart();
		
		if (mode == 5 || mode == 6) {
			listScreen.onStart();
		}
	}
	
	private int goBack() {
		switch (mode) {
			case 0: {
				DirectionsWizard.logEvent("b");
				setMode(-1);
				return 2;
			}
			case 5:
			case 6: {
				listScreen.hide();
				mode = mode != 5 ? 8 : 7;
				return 3;
			}
			case 1:
			case 11: {
				mode = 7;
				return 3;
			}
			case 2:
			case 12: {
				mode = 8;
				return 3;
			}
			case 10: {
				mode = 9;
				return 3;
			}
			case 3:
			case 4:
				return 3;
			case 13:
			case 14: {
				mode = 9;
				return 3;
			}
		}
		
		setMode(0);
		
		return 3;
	}

	public final Route createRequest() {
		if (hasOrigin() && hasDestination()) {
			if (tabMode == 2) {
				TransitRoute leg = new TransitRoute(request);
				
				if (!useCurrentTime) {
					leg.departureTime = startTime;
					leg.departureKind = departureType;
				}
				
				return leg;
			}
			
			if (tabMode == 4) {
				return new WalkingRoute(request);
			}
			
			return new DrivingRoute(request);
		}
		
		throw new IllegalStateException("DirectionsWizard.getRequest() called too early!");
	}
	
	public static String formatPlace(Query place) {
		if (place != null) {
			switch (place.kind) {
				case 1: {
					return emptyPlaceLabel;
				}
				case 2: {
					return pointOnMapLabel;
				}
				case 3:
				case 5: {
					if (StringUtil.isEmpty(place.name)) {
						if (StringUtil.isEmpty(place.label)) {
							return emptyPlaceLabel;
						}
						
						return place.label;
					}
					
					return place.name;
				}
				case 4: {
					return place.name + " " + "\u0001\ued1f";
				}
				default: {
					return place.label;
				}
			}
		}
		
		return "";
	}

	public DirectionsWizard(NavigationController navigator, Toolkit hub, MapView map, TileOverlay locationFeed, MainCanvas canvas, FavouritesScreen listScreen, NavigationController controller, ActionType type, int flags) {
		super(navigator, canvas, hub, title, fullTitle, noRecentPlacesLabel, recentPlacesLabel, "locationMemory", type);
		this.mode = -1;
		this.map = map;
		this.locationFeed = locationFeed;
		this.listScreen = listScreen;
		this.controller = controller;
		this.flags = flags;
		pickingLocation = false;		
		this.departureChoices = new Field();
				
		timePicker = Strings.getInstance().createTimePicker(this, timePickerTitle, Commands.OK, Commands.CANCEL);
		dateInput = Strings.getInstance().createField(this, "", Commands.OK, Commands.CANCEL);
		dateInput.setConstraints(2);
		resetFields();
		buildTabs();
	}

	private void restoreTabFlag() {
		tabMode = travelModeOfTab(0);
		Storage storage = Strings.getInstance().getStorage();
		DataInput in = Registry.openInput(storage, "tabFlagMemory");
		
		if (in != null) {
			try {
				tabMode = in.readInt();
			} catch (IOException e) {
				storage.remove("tabFlagMemory");
			}
		}
	}
	
	public final void reset() {
		super.reset();
		mode = -1;
		lastResult = null;
		Storage storage = Strings.getInstance().getStorage();
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		DataOutput os = new DataOutputStream(output);
		try {
			os.writeInt(tabMode);
		} catch (IOException e) {
			storage.remove("tabFlagMemory");
		}
		
		storage.write("tabFlagMemory", output.toByteArray());
	}
	
	private void layoutLabels() {
		int selectedIndex = Toolkit.indexOf(menu, menu.getFocused());
		menu.clear();
		int originCaptionWidth = captionFont.stringWidth(originCaption);
		int destinationCaptionWidth = captionFont.stringWidth(destinationCaption);
		int timeLabelWidth = captionFont.stringWidth(timeCaptionKey);
		int x = 4 + Math.max(Math.max(originCaptionWidth, destinationCaptionWidth), timeLabelWidth);
		
		if (Toolkit.isPaged(getTabs())) {
			String arrow = new StringBuffer().append(moreTabsLabel).append(" ").append('\u00bb').toString();
			addRow(menu, arrow, false, x);
		}
		
		originLabel = addFieldRow(menu, buildLabelledRow(menu, originCaption, x - originCaptionWidth - 4, captionFont, 0xff000000, hasOrigin() ? formatPlace(getOriginPlace()) : emptyOriginText, x, valueFont, 0xff025ec6));
		destinationLabel = addFieldRow(menu, buildLabelledRow(menu, destinationCaption, x - destinationCaptionWidth - 4, captionFont, 0xff000000, hasDestination() ? formatPlace(getDestinationPlace()) : emptyDestinationText, x, valueFont, 0xff025ec6));
		timeLabel = null;
		
		if (tabMode == 2 && Route.isTimeSupported()) {
			timeLabelX = x - timeLabelWidth - 4;
			rowWidth = x;
			timeLabel = addFieldRow(menu, buildTimeRow());
		}

		addSeparator(menu, 4);
		
		submitButton = addButton(menu, tabMode == 2 ? getTransitDirectionsLabel : getDirectionsLabel);
		
		if (selectedIndex == -1) {
			selectedIndex = 0;
		}

		menu.focus(Toolkit.itemAt(menu, selectedIndex));
	}

	private Container buildTimeRow() {
		String timeFormat = "";
		
		switch (departureType) {
			case 0: {
				timeFormat = leaveAtText;

				break;
			}
			case 1: {
				timeFormat = departNowText;

				break;
			}
			case 2: {
				timeFormat = arriveByText;

				break;
			}
		}
		
		boolean onlyDate = false;      // arrive by shows the time too, as leave at does
		return buildLabelledRow(menu, timeCaptionKey, timeLabelX, captionFont, 0xff000000, StringUtil.format(timeFormat, getDateText(onlyDate)), rowWidth, valueFont, 0xff025ec6);
	}
	
	private void setTravelMode(int travelMode) {
		if (tabMode != travelMode) {
			tabMode = travelMode;
			String logCode;
			
			switch (travelMode) {
				case 2:
					logCode = "mt";
					break;
				case 4:
					logCode = "mw";
					break;
				default:
					logCode = "md";
					break;
			}
			
			DirectionsWizard.logEvent(logCode);
			getTabs().setSelectedIndex(tabOfTravelMode(travelMode));
			menu = getTabs().getMenu();
			layoutLabels();
		}
	}
	
	private void buildTabs() {
		TabPane list = new TabPane(Toolkit.screenWidth, Toolkit.screenHeight, Toolkit.getBarHeight(), Toolkit.getListHeight(false), tabFont, false);
		Vector tabs = new Vector();
		Menu tabMenu;
		int index = 0;
		driveTabIndex = -1;
		transitTabIndex = -1;
		walkTabIndex = -1;
		
		if (isFlagSet(1)) {
			tabMenu = Toolkit.createMenu(list);
			CanvasPainter tab = new CanvasPainter(tabMenu, driveTabLabel, tabFont);
			
			tabs.addElement(tab);
			driveTabIndex = index;
			index++;
		}

		if (isFlagSet(2)) {
			tabMenu = Toolkit.createMenu(list);
			CanvasPainter tab = new CanvasPainter(tabMenu, transitTabLabel, tabFont);
			
			tabs.addElement(tab);
			transitTabIndex = index;
			index++;
		}

		if (isFlagSet(4)) {
			tabMenu = Toolkit.createMenu(list);
			CanvasPainter tab = new CanvasPainter(tabMenu, walkTabLabel, tabFont);

			tabs.addElement(tab);
			walkTabIndex = index;
		}
		
		restoreTabFlag();
		list.setItems(tabs);
		list.setSelectedIndex(tabOfTravelMode(tabMode));
		layout = list;
		menu = list.getMenu();
	}
	
	private void paintPlaceholders(CanvasPainter g, boolean paintOrigin, boolean paintText) {
		ScreenPoint point;
		if (hasOrigin() && getOriginPlace().point != null && (!paintOrigin || mode == 3)) {
			point = map.toScreen(getOriginPlace().point);
			toolkit.drawCell(g, (byte) 4, point.x, point.y, 0);
		}
		
		if (hasDestination() && getDestinationPlace().point != null && (paintOrigin || mode == 4)) {
			point = map.toScreen(getDestinationPlace().point);
			toolkit.drawCell(g, (byte) 5, point.x, point.y, 0);
		}
		
		if (paintText) {
			if (!paintOrigin) {
				point = map.toScreen(getDestinationPlace().point);
			} else {
				point = map.toScreen(getOriginPlace().point);
			}
			
			String text;
			
			if (!paintOrigin) {
				text = Strings.getString(91);
			} else {
				text = Strings.getString(359);
			}
			
			Holder label = Toolkit.createHolder(new String[] { text }, new TextRenderer[] { defaultFont }, point.x, point.y);
			label.paintIfVisible(g, (Toolkit.getViewWidth() - label.width) / 2, 0);
		}
	}

	public final void paint(CanvasPainter g) {
		switch (mode) {
			case 0: {
				super.paint(g);

				if (errorShown) {
					controller.presentPending(g);
				}

				break;
			}
			case 1:
			case 2: {
				char mark;
				if (!pickingLocation) {
					if (mode != 1) {
						mark = '\ued1a';
					} else {
						mark = '\ued1b';
					}
				} else {
					mark = Toolkit.pickerChar(map);
				}
				
				Toolkit.drawCentered(g, Toolkit.screenWidth / 2, Toolkit.screenHeight / 2, mark);
				paintPlaceholders(g, mode != 1 ? false : true, false);

				break;
			}
			case 3:
			case 4: {
				paintPlaceholders(g, mode == 3 ? true : false, true);

				break;
			}
			case 5:
			case 6: {
				listScreen.paint(g);
				break;
			}
			case 7:
			case 8:
			case 9: {
				pageHost.paintIfVisible(g, 0, 0);
				break;
			}
		}
	}
	
	public final boolean tick(boolean toggle) {
		switch (mode) {
			case 0: {
				boolean repaint = false;

				if (useCurrentTime && timeLabel != null) {
					long currentTime = System.currentTimeMillis();
					
					if (Math.abs(startTime.getTime() - currentTime) > 10000) {
						startTime.setTime(currentTime);
						repaint = true;
						timeLabel.reload(buildTimeRow());
					}
				}
				
				if (repaint || super.tick(toggle)) {
					return true;
				}

				break;
			}
			case 1:
			case 2: {
				if (toggle) {
					pickingLocation = pickingLocation ? false : true;
					return true;
				}
				
				break;
			}
			case 3:
			case 4: {
				if (deadline < System.currentTimeMillis()) {
					setMode(0);
					return true;
				}
				
				break;
			}
			case 5:
			case 6: {
				return listScreen.tick(toggle);
			}
			case 7:
			case 8:
			case 9: {
				return advance(pageHost);
			}
			default: {
				return super.tick(toggle);	
			}
		}
		
		return false;
	}

	public final void handleResult(Route result) {
		String message = null;

		notifyRequest(result);

		switch (result.kind) {
			case 3: {
				String extraMessage = null;

				if (!result.isFailure()) {
					if (result.hasMessage()) {
						extraMessage = result.warningText;
						focusSecondRow();
					}
				} else {
					focusFirstRow();
					extraMessage = result.errorText;
				}

				if (!StringUtil.isEmpty(extraMessage)) {
					message = StringUtil.format(errorPrefix, extraMessage);
				}

				break;
			}
			case 5: {
				focusFirstRow();
				message = noRouteMessage;
				break;
			}
			case 6: {
				if (timeLabel != null) {
					menu.focus(timeLabel);
				}
				
				message = cancelMessage;
				break;
			}
			default: {
				focusFirstRow();
				message = genericErrorMessage;
				break;
			}
		}

		if (!StringUtil.isEmpty(message)) {
			errorShown = true;
			controller.setPendingText(message);
		}
	}
	
	public final void onCommand(SoftCommand action, Object source) {
		if (Commands.OK.equals(action)) {
			switch (stepState) {
				case STATE_ENTER_TEXT : {
					break;
				}
				case STATE_PICK_TIME: {
					useCurrentTime = false;
					startTime = timePicker.getDate();
					dateField.onLabelChanged(getDateText(false));
					mode = 9;
					entryField.setText("");
					return;
				}
				case STATE_EDIT_RECENT : {
					String newText = entryField.getText().trim();
					String oldText = getFocusedLabel(currentForm);

					if (!newText.equals(oldText)) {
						removeRecent(oldText);

						if (!StringUtil.isEmpty(newText)) {
							addRecent(newText);
						}
					}

					break;
				}
				case STATE_EDIT_DATE:
				case STATE_EDIT_TIME: {
					Date result;
				
					if (stepState == STATE_EDIT_DATE) {
						result = TimeUtils.parseYyyyMmDd(dateInput.getText(), startTime);
					} else {
						result = TimeUtils.parseHhmm(dateInput.getText(), startTime);
					}
					
					if (result != null) {
						useCurrentTime = false;
						startTime = result;
						Calendar cal = Calendar.getInstance();
						cal.setTime(startTime);
						dateLabel.setText(TimeUtils.formatYyyyMmDd(cal));
						timeOfDayLabel.setText(TimeUtils.formatHoursMinutes(cal));
					}
					
					mode = 9;
					entryField.setText("");
					return;
				} 
				default: {
					entryField.setText("");
					return;
				}
			}
			
			String queryText = entryField.getText().trim();
			
			if (!(StringUtil.isEmpty(queryText))) {
				setActivePlace(Query.fromString(queryText));
			}
			
			setMode(0);
			entryField.setText("");
			return;
		}
		
		if (Commands.CANCEL.equals(action) || Commands.BACK.equals(action)) {
			goBack();
		}
	}

	private void enterStep(int state) {
		stepState = state;
		
		switch (stepState) {
			case STATE_ENTER_TEXT : {
				entryField.setText("");
				setMode(getEntryMode());
				entryField.edit();
				break;
			}
			case STATE_EDIT_RECENT : {
				entryField.setText(getFocusedLabel(currentForm));
				setMode(getEntryMode());
				entryField.edit();
				break;
			}
			case STATE_PICK_TIME : {
				setMode(10);
				if (useCurrentTime) {
					startTime = new Date();
				}
				timePicker.setDate(startTime);
				timePicker.setInputMode(3);
				timePicker.show();
				break;
			}
			case STATE_EDIT_DATE:
			case STATE_EDIT_TIME: {
				Calendar cal = Calendar.getInstance();
				cal.setTime(startTime);
				String text;
				
				if (stepState == STATE_EDIT_DATE) {
					text = TimeUtils.formatYyyyMmDd(cal);
					setMode(13);
				} else {
					text = TimeUtils.formatHoursMinutes(cal);
					setMode(14);
				}
				
				dateInput.setText(text);
				dateInput.edit();
				break;
			}
		}
	}
	
	private void setMode(int newMode) {
		if (mode == 3 || mode == 4) {
			map.centerOn(savedCenter);
		}
		
		mode = newMode;
		
		switch (mode) {
			case -1: {
				hide();
				break;
			}
			case 0: {
				layoutLabels();
				break;
			}
			case 3:
			case 4: {
				savedCenter = map.getCenter();
				map.centerOn(mode != 3 ? getDestinationPlace().point : getOriginPlace().point);
				deadline = System.currentTimeMillis() + 1000;
				break;
			}
			case 5: {
				listScreen.showMessage(chooseStartMessage);
				break;
			}
			case 6: {
				listScreen.showMessage(chooseEndMessage);
				break;
			}
			case 7:
			case 8:
			case 9: {
				pageHost = Toolkit.createHolder(false, false);
				currentForm = pageHost.getMenu();
				
				switch (mode) {
					case 7: {
						addTextBlock(currentForm, new StringBuffer().append(Toolkit.iconString('s')).append(emptyOriginText).toString(), captionFont);
						addOptions(!hasDestination() || !getDestinationPlace().isCurrentLocation() ? true : false, currentForm);
						currentForm.focusFirst();
						break;
					}
					case 8: {
						addTextBlock(currentForm, new StringBuffer().append(Toolkit.iconString('e')).append(emptyDestinationText).toString(), captionFont);
						addOptions(!hasOrigin() || !getOriginPlace().isCurrentLocation() ? true : false, currentForm);
						currentForm.focusFirst();
						break;
					}
					case 9: {
						addTextBlock(currentForm, dateTimeTitle, captionFont);
						departureChoices.clear();
						addRadioButton(currentForm, leaveAtChoice, departureChoices, valueFont);
						addRadioButton(currentForm, leaveNowChoice, departureChoices, valueFont);
						addRadioButton(currentForm, arriveByChoice, departureChoices, valueFont);
						departureChoices.getOption(departureType).select();
						addSeparator(currentForm, 4);
						if (!hasPicker()) {
							if (useCurrentTime) {
								startTime = new Date();
							}
							Calendar cal = Calendar.getInstance();
							cal.setTime(startTime);
							dateLabel = buildLabel(currentForm, TimeUtils.formatYyyyMmDd(cal), 0, valueFont, 0xff025ec6);
							dateTimeRow = addFieldRow(currentForm, buildRowWithLabel(currentForm, dateRowKey, 0, captionFont, 0xff000000, dateLabel));
							
							timeOfDayLabel = buildLabel(currentForm, TimeUtils.formatHoursMinutes(cal), 0, valueFont, 0xff025ec6);
							addFieldRow(currentForm, buildRowWithLabel(currentForm, dateRowLabel, 0, captionFont, 0xff000000, timeOfDayLabel));
						} else {
							dateField = addText(currentForm, getDateText(false), false);
						}
						
						addSeparator(currentForm, 4);
						addButton(currentForm, doneLabel);
						
						if (!hasPicker()) {
							currentForm.focus(dateTimeRow);
						} else {
							currentForm.focus(dateField);
						}
						
						break;
					}
				}
				
				break;
			}
		}
		
		if (mode != 1) {
			if (mode == 2) {
				controller.setPendingText(DirectionsWizard.confirmHint);
			} else {
				controller.setPendingText(null);
			}
		} else {
			controller.setPendingText(DirectionsWizard.confirmStartHint);
		}
	}
	
	public final int handleKey(KeyEvent key) {
		if (key.code != 8) {
			errorShown = false;
			controller.setPendingText(null);
			
			switch (mode) {
				case 0 : {
					switch (layout.handleKey(key)) {
						case -3 : {
							String text = getFocusedLabel(menu);
							int action;
							Widget item = menu.getFocused();
							
							if (item == originLabel) {
								action = 0;
							} else if (item == destinationLabel) {
								action = 1;
							} else if (item == timeLabel) {
								action = 2;
							} else if (!StringUtil.isEmpty(text)) {
								if (text.indexOf(moreTabsLabel) != -1) {
									action = 4;
								} else {
									action = 3;
								}
							} else {
								action = 3;
							}
							
							switch (action) {
								case 0: {
									logEvent("s");
									setMode(7);
									return 3;
								}
								case 1: {
									logEvent("e");
									setMode(8);
									return 3;
								}
								case 2: {
									logEvent("t");
									setMode(9);
									return 3;
								}
								case 3: {
									int placeIndex;
									
									if (!hasOrigin()) {
										focusFirstRow();
										placeIndex = 0;
									} else if (!hasDestination()) {
										placeIndex = 1;
										focusSecondRow();
									} else {
										if (submitButton != null) {
											menu.focus(submitButton);
										}
										
										placeIndex = 3;
									}
									
									switch (placeIndex) {
										case 0:
										case 1: {
											errorShown = true;
											controller.setPendingText(placeIndex == 0 ? startNeededMessage : endNeededMessage);
											return 3;
										}
										default: {
											if (hasOrigin() && !StringUtil.isEmpty(getOriginPlace().label)) {
												addRecent(getOriginPlace().label);
											}
											
											if (hasDestination() && !StringUtil.isEmpty(getDestinationPlace().label)) {
												addRecent(getDestinationPlace().label);
											}
											
											return 1;
										}
									}
								}
								case 4: {
									setTravelMode(travelModeOfTab((tabOfTravelMode(tabMode) + 1) % getTabs().getItems().size()));
									return 3;
								}
								default: {
									return 3;
								}
							}
						}
						default: {
							setTravelMode(travelModeOfTab(getTabs().index));
							return 3;
						}
					}
				}
				case 1 :
				case 2 : {
					if (key.code == 7) {
						setActivePlace(Query.fromPoint(map.getCenter()));
						setMode(mode != 1 ? 4 : 3);
						return 3;
					}
					
					return 5;
				}
				case 5 :
				case 6 : {
					switch (listScreen.handleKey(key)) {
						case 1 : {
							lastResult = listScreen.getItem(listScreen.getOffset(), true);
							listScreen.displayMode = 0;
							if (lastResult instanceof TextItem) {
								setActivePlace(Query.fromSavedPlace((TextItem) lastResult));
							}
							
							listScreen.hide();
							setMode(0);
							return 3;
						}
						case 2 : {
							return goBack();
						}
						default: {
							return 3;
						}
					}
				}
				case 7 :
				case 8 : 
				case 9 : {
					switch (pageHost.handleKey(key)) {
						case -4 : {
							if (mode != 8 && mode != 7) {
								break;
							}
							
							enterStep(STATE_EDIT_RECENT);
							return 4;
						}
						case -3: {
							break;
						}
						default: {
							return 4;
						}
					}
					int action;
					
					if (mode != 9) {
						if (!isFavouritesRow(currentForm)) {
							if (!isEntryRow(currentForm)) {
								if (!hintMessage.equals(getFocusedLabel(currentForm))) {
									if (!hintText.equals(getFocusedLabel(currentForm))) {
										action = 4;
									} else {
										action = 0;
									}
								} else {
									action = 3;
								}
							} else {
								action = 1;
							}
						} else {
							action = 2;
						}
					} else {
						int index = Toolkit.indexOf(currentForm, currentForm.getFocused());
						
						if (!hasPicker()) {
							switch (index) {
								case 3 : {
									action = 7;
									break;
								}
								case 4 : {
									action = 8;
									break;
								}
								default: {
									action = 6;
								}
							}
						} else {
							switch (index) {
								case 3 : {
									action = 5;
									break;
								}
								default: {
									action = 6;
								}
							}
						}
					}
					
					if (action <= 4) {
						if (!isPlaceEditing()) {
							boolean editExisting = mode == 2 || mode == 4 || mode == 6 || mode == 8 || mode == 12 ? true : false;
						
							if (editExisting) {
								EventLogger.appendEvent((short) 4, "e", String.valueOf(action));
							}
						} else {
							EventLogger.appendEvent((short) 4, "s", String.valueOf(action));
						}
					}
					
					switch (action) {
						case 0: {
							setActivePlace(Query.fromLocation(locationFeed.activePoint()));
							setMode(0);
							return 3;
						}
						case 1: {
							enterStep(STATE_ENTER_TEXT);
							return 3;
						}
						case 2: {
							setMode(mode == 7 ? 5 : 6);
							return 3;
						}
						case 3: {
							setMode(mode == 7 ? 1 : 2);
							return 3;
						}
						case 4: {
							setActivePlace(Query.fromString(getFocusedLabel(currentForm)));
							break;
						}
						case 5: {
							enterStep(STATE_PICK_TIME);
							return 3;
						}
						case 6: {
							int newType = departureChoices.getSelectedIndex();
							
							if (newType != departureType) {
								useCurrentTime = false;
								departureType = newType;
							}
							
							break;
						}
						case 7: {
							enterStep(STATE_EDIT_DATE);
							return 3;
						}
						case 8: {
							enterStep(STATE_EDIT_TIME);
							return 3;
						}
						default: {
							return 3;
						}
					}
					
					setMode(0);
					return 3;
				}
			}
			
			return 4;
		}
		
		logEvent("b");
		return goBack();
	}
		
	private boolean pickingLocation;
}
