/*
 * Shows a route's directions as a menu screen whose content depends on mode: mode 1 lists start,
 * end, status, the trips and the alternative and options links, and mode 2 edits the route's
 * options. showTrip, showAlternative and the notice row switch to modes 4, 3 and 5. setMode stores
 * the mode and calls rebuildContent, which, only while the screen is active, builds a new holder
 * and menu and restores focus from routeSelection or optionsSelection. handleKey first records the
 * focused row, then handles key code 8, key code 6, the next and previous keys and menu
 * activation, in that order. showRoute installs the route, which init, the layout and the key
 * handling then read without null checks; restoreSaved and persistRoute move a route to and from
 * storage.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class DirectionsScreen extends ScreenBase {

	/**
	 * Current screen state; the soft keys, isTransient, isEditing and rebuildContent all branch on
	 * it, so change it through setMode so that the menu is rebuilt to match.
	 */
	public int mode;

	/**
	 * Character codes that switch to the next or previous alternative route, read from the NextKey
	 * and PrevKey settings with defaults 54 and 52.
	 */
	private final int nextKey;

	private final int prevKey;

	private final DirectionStepsView stepsView;

	/**
	 * Route being shown, replaced by showRoute and showAlternative; the layout and handleKey read
	 * its trips, notice, alternatives and chosen options.
	 */
	public Route route;

	/**
	 * Owns the menu built by rebuildContent; paint draws it, so paint needs a rebuild made while
	 * the screen was active.
	 */
	private Holder holder;

	private final MainController linkHandler;

	private final NavigationController navigation;

	private static final String START_FORMAT;
	private static final String END_FORMAT;
	private static final String PREVIOUS_ROUTE_MESSAGE;
	private static final String NEXT_ROUTE_MESSAGE;
	private static final String NOTICE_LABEL;
	private static Strings app;
	private Menu menu;
	private final TextRenderer bodyFont;
	private final TextRenderer titleFont;
	private final TextRenderer headingFont;
	private final TextRenderer buttonFont;
	/**
	 * Status row of mode 1 and the time it was last written; tick rewrites it at most once every
	 * 10 seconds.
	 */
	private TextBlock statusLabel;
	private long lastStatusUpdate;
	/**
	 * Option descriptions for the route taken from the option catalog; each becomes a radio group
	 * or checkbox in mode 2, and an empty vector hides the options link in mode 1.
	 */
	private Vector options;
	private Path[] optionBindings;
	/**
	 * Number of radio buttons plus checkboxes added in mode 2; handleKey treats a selected index
	 * equal to it as the confirm button.
	 */
	private int optionCount;
	private Route previousRoute;
	/**
	 * Focused row to restore after a rebuild in mode 1 and mode 2; handleKey records the current
	 * row before it acts on a key.
	 */
	private int routeSelection;
	private int optionsSelection;
	public static final String OPTIONS_LABEL;
	public static final String TITLE;
	public static final String PREVIOUS_ROUTE_LABEL;
	public static final String NEXT_ROUTE_LABEL;
	public static final String CONFIRM_LABEL;
	public static final String STATUS_FORMAT;

	public final void reset() {

		// Drops the built widgets; the next rebuildContent creates fresh ones.
		this.holder = null;
		this.menu = null;
	}

	private int setMode(int newMode) {

		this.mode = newMode;
		// The rebuild runs on every mode change; for modes without a layout case (0, 3, 4, 5) it
		// still replaces the holder with an empty one while active.
		this.rebuildContent();
		return newMode;
	}

	public final void paint(CanvasPainter painter) {

		this.holder.paintIfVisible(painter, 0, 0);
		// Painted after the menu, so pending text such as the alternative-route messages set in
		// showRoute lies over it.
		this.navigation.presentPending(painter);
	}

	private void showTrip(int trip) {

		this.setMode(4);
		// The trip is selected before onSelectionChanged so the steps view reads the chosen trip.
		this.route.selectTrip(trip);
		this.stepsView.onSelectionChanged(this.route);
	}

	/**
	 * The steps view starts over, without the cursor, hover label and selection of an earlier
	 * route, so showTrip moves it to the chosen trip.
	 */
	private void clearState() {

		this.stepsView.clearState();
	}

	/**
	 * Switches to the route's alternative, keeping origin and destination. direction is +1 for next
	 * and -1 for previous. previousRoute is kept so showRoute() can merge a type-6 result back into
	 * it.
	 */
	private void showAlternative(int direction) {

		this.previousRoute = this.route;
		// The cast holds on the shown paths: handleKey calls this only after
		// route.hasAlternatives() is true, and the previous and next rows exist only then.
		this.route = ((TransitRoute) this.previousRoute).getAlternative();
		this.route.origin = this.previousRoute.origin;
		this.route.destination = this.previousRoute.destination;
		this.route.direction = direction;
		this.setMode(3);
	}

	private void addToScene(Widget item) {

		// Every row added here is focusable, so focus can move onto labels and spacers as well as
		// links.
		item.focusable = true;
		this.menu.add(item);
	}

	private int getMenuWidth() {

		return this.menu.getWidth();
	}

	private int getSelectedIndex() {

		Widget item = this.menu.getFocused();
		return Toolkit.indexOf(this.menu, item);
	}

	private SplitDivider addSpacer() {

		SplitDivider spacer =
				new SplitDivider(0, 0, this.menu.getWidth(), true, 16777215, 4);
		this.addToScene(spacer);
		return spacer;
	}

	private RouteTracker addLink(String label, boolean iconEnabled) {

		RouteTracker link =
				new RouteTracker(4, 0, this.getMenuWidth(), 4, 0, this.bodyFont, label, iconEnabled,
						Toolkit.getCharMetrics());
		this.addToScene(link);
		return link;
	}

	private TextBlock addLabel(TextRenderer font, int color, String text,
			boolean truncated) {

		TextBlock block = new TextBlock(4, 0, this.getMenuWidth(), font, text, truncated);
		block.color = color;
		this.addToScene(block);
		return block;
	}

	private static String buildStatusText() {

		return StringUtil.format(STATUS_FORMAT, TimeUtils.formatCurrentTime());
	}

	private static void logNavEvent(String s) {

		EventLogger.appendEvent((short) 56, "ir", s);
	}

	private static void logEvent(String s) {

		EventLogger.appendEvent((short) 4, "sa", s);
	}

	/**
	 * Writes one type-4 event tagged o whose payload joins a=action, o=option and v=value through
	 * escapeAndJoin; confirmOptions logs a=c, o=5, v=1 when option 5 changes to 1, and a=nc with
	 * empty parts when nothing changed.
	 */
	private static void logDetails(String action, String option, String value) {
		String[] args = { new StringBuffer().append("a=").append(action).toString(),
				new StringBuffer().append("o=").append(option).toString(),
				new StringBuffer().append("v=").append(value).toString() };
		EventLogger.appendEvent((short) 4, "o", EventLogger.escapeAndJoin(args));
	}

	public DirectionsScreen(NavigationController host,
			Toolkit factory, DirectionStepsView stepsView,
			NavigationController navigation, MainController linkHandler) {

		super(host, null, factory);
		this.options = new Vector(0);
		// Stays null until a mode-2 layout fills one binding per option. confirmOptions() reads
		// it.
		this.optionBindings = null;
		this.optionCount = 0;
		this.navigation = navigation;
		this.linkHandler = linkHandler;
		this.nextKey = app.getInt("NextKey", 54);
		this.prevKey = app.getInt("PrevKey", 52);
		this.stepsView = stepsView;
		this.bodyFont = Palette.createDefault(false);
		this.titleFont = Palette.createSmallBold();
		this.headingFont = Palette.createBold(false);
		this.buttonFont = Palette.createDefault(true);
		// Starts in mode 1, but nothing is built until the screen is active.
		this.mode = 1;
	}

	public final SoftCommand getLeftSoftKey() {

		switch (this.mode) {
		case 1:
		case 2:
			return Commands.OK;
		}
		return null;
	}

	public final SoftCommand getRightSoftKey() {

		switch (this.mode) {
		case 2:
			return Commands.SAVE;
		}
		return Commands.MENU;
	}

	/**
	 * Turns a step index into the row index that handleKey counts by adding one when the route has
	 * a notice row; step 2 becomes 3 with a notice and stays 2 without.
	 */
	private int adjustForSideOffset(int i) {
		int noticeRows = 0;
		if (route.hasNotice()) {
			noticeRows = 1;
		}
		return i + noticeRows;
	}

	/**
	 * Limits above which a run of kind-2 segments in the mode-1 summary gets its own icon:
	 * duration over 480 or distance over 666, in the segments' own units.
	 */
	private static boolean exceedsMergeLimit(int duration, int distance) {

		return duration > 480 || distance > 666;
	}

	public final boolean isTransient() {

		// These are exactly the modes that rebuildContent gives no layout.
		return this.mode == 0 || this.mode == 3 || this.mode == 4
				|| this.mode == 5;
	}

	public final boolean isEditing() {

		return this.mode == 2 || this.mode == 3;
	}

	public final boolean tick(boolean flag) {

		// Math.abs lets a clock set backwards also trigger a refresh once the gap exceeds 10000
		// ms.
		if (this.mode == 1 && this.statusLabel != null
				&& Math.abs(System.currentTimeMillis() - this.lastStatusUpdate) > 10000L) {
			this.lastStatusUpdate = System.currentTimeMillis();
			this.statusLabel.setText(buildStatusText());
		}
		return this.advance(this.holder);
	}

	private void updateSelection(int index) {

		// Index 0 means no focus, so showRoute's reset to 0 on a route without a notice leaves
		// nothing focused.
		if (index == 0) {
			this.menu.clearFocus();
		} else {
			this.menu.focus(Toolkit.itemAt(this.menu, index));
		}
	}

	public final void onStart() {

		// Saves the focused index before rebuildContent replaces the menu, then focuses the row at
		// the same index in the new menu; -1 means nothing was focused.
		if (this.active) {
			int focusedIndex = -1;
			if (this.menu != null) {
				focusedIndex = this.menu.indexOf(this.menu.getFocused());
			}
			this.rebuildContent();
			if (focusedIndex != -1) {
				this.menu.focus(this.menu.itemAt(focusedIndex));
			}
		}
	}

	/**
	 * A preselected step opens that step directly. A DrivingRoute opens step 0. Anything else
	 * shows the step list.
	 */
	public final void init() {

		int trip = this.route.selectedTrip;
		if (trip != -1) {
			// Stored with the notice offset so that returning to mode 1 focuses this step's row.
			this.routeSelection = this.adjustForSideOffset(trip);
			clearState();
			this.showTrip(trip);
		} else if (!(this.route instanceof TransitRoute)) {
			clearState();
			this.showTrip(0);
		} else {
			this.setMode(1);
		}
	}

	public final void showRoute(Route route) {

		if (route.clearsLink) {
			this.linkHandler.setLink(null);
		}
		// A type-6 route answers showAlternative: it is merged into the route it was requested
		// from, which is shown again with a message chosen by route.direction, negative giving the
		// previous-route message.
		if (route.type == 6) {
			if (this.previousRoute != null) {
				route.merge((Item) this.previousRoute);
				route = this.previousRoute;
			}
			if (route.direction < 0) {
				this.navigation.setPendingText(PREVIOUS_ROUTE_MESSAGE);
			} else {
				this.navigation.setPendingText(NEXT_ROUTE_MESSAGE);
			}
		}
		// Cleared so a later type-6 result that no showAlternative requested is not merged into
		// this route.
		this.previousRoute = null;
		this.route = route;
		if (route.startAddress != null) {
			logNavEvent("sa");
		}
		if (route.endAddress != null) {
			logNavEvent("ea");
		}
		// Options come from the catalog entries for route.optionIds; selection restarts at the
		// first step row and at the top of the options.
		this.options = Strings.getOptionCatalog().lookup(route.optionIds);
		this.routeSelection = this.adjustForSideOffset(0);
		this.optionsSelection = 0;
	}

	public static Route restoreSaved(Sink destination) {

		Storage storage = app.getStorage();
		// After an upgrade the two older keys are cleared, and only PROTO_SAVED_DIRECTIONS_DB is
		// read; the method returns null when nothing is saved or reading fails.
		if (Toolkit.getInstance().needsUpgrade()) {
			storage.write("SAVED_DIRECTIONS", null);
			storage.remove("SAVED_DIRECTIONS_DB");
		}
		DataInput in = Registry.openInput(storage,
				"PROTO_SAVED_DIRECTIONS_DB");
		if (in != null) {
			try {
				Route restored = Route.read(in, destination);
				if (restored instanceof DrivingRoute) {
					restored.prepare();
				}
				return restored;
			} catch (IOException e) {
				EventLogger.logError("UI-TDW", e);
			}
		}
		return null;
	}

	public final void persistRoute() {

		Storage storage = app.getStorage();
		// A route is kept while the screen is active or the steps view has a cursor; otherwise the
		// saved copy is deleted. IOExceptions are dropped, and an OutOfMemoryError is logged
		// instead of propagating.
		if (this.active || this.stepsView.hasCursor()) {
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(
						bytes);
				route.write(out);
				storage.write("PROTO_SAVED_DIRECTIONS_DB",
						bytes.toByteArray());
				return;
			} catch (IOException ignored) {
				return;
			} catch (OutOfMemoryError e) {
				EventLogger.logError("UI-DL save", e);
			}
			return;
		} else {
			storage.remove("PROTO_SAVED_DIRECTIONS_DB");
			return;
		}
	}

	private void confirmOptions() {

		// Each binding encodes to a message whose field 1 is the option id and field 2 its value;
		// these are compared by id with route.chosenOptions.
		MessageBuffer[] current = new MessageBuffer[this.optionBindings.length];
		for (int i = 0; i < current.length; i++) {
			current[i] = this.optionBindings[i].encode();
		}

		MessageBuffer[] previous = route.chosenOptions;
		boolean changed = false;
		Hashtable previousValues = new Hashtable();
		for (int j = 0; j < previous.length; j++) { MessageBuffer option = previous[j];
			previousValues.put(new Integer(option.getInt(1)), new Integer(option
					.getInt(2)));
		}

		// With previous {5→1} and current {5→0, 7→1} two c events are logged; an option present
		// only in the previous set is not counted as a change.
		for (int j = 0; j < current.length; j++) {
			MessageBuffer option = current[j];
			Integer id = new Integer(option.getInt(1));

			Integer value = new Integer(option.getInt(2));
			if (!previousValues.containsKey(id)
					|| !previousValues.get(id).equals(value)) {
				changed = true;
				logDetails("c", id.toString(), value.toString());
			}
		}

		if (!changed) {
			logDetails("nc", "", "");
		}
		// The new choices replace the old ones and refresh() runs whether or not anything changed.
		route.chosenOptions = current;
		route.refresh();
	}

	public final int handleKey(KeyEvent key) {

		// Any key clears the pending message first.
		this.navigation.setPendingText(null);
		int i = Toolkit.indexOf(this.menu, this.menu.getFocused());
		switch (this.mode) {
		case 1:
			this.routeSelection = i;
			break;
		case 2:
			this.optionsSelection = i;
			break;
		}
		// Key code 8 steps back: mode 1 goes to 0 and returns 1 at once, while every other mode
		// returns to 1 and handling continues on the rebuilt menu. Leaving mode 2 this way logs nc
		// because the options are not confirmed.
		if (key.code == 8) {
			if (this.mode == 2) {
				logDetails("nc", "", "");
			} else {
				logEvent("b");
			}
			switch (this.mode) {
			case 1:
				i = 0;
				break;
			default:
				i = 1;
				break;
			case 2:
				i = 1;
				break;
			}
			this.setMode(i);
			if (this.mode == 0) {
				return 1;
			}
		}
		// Key code 6 in mode 2 confirms, just as the confirm button does.
		if (key.code == 6 && this.mode == 2) {
			this.confirmOptions();
			return 1;
		}
		int keyChar;
		// The next and previous keys switch alternatives only when the route has some; otherwise
		// the key falls through to the menu.
		if ((keyChar = key.getChar()) == this.nextKey || keyChar == this.prevKey) {
			if (this.route.hasAlternatives()) {
				String s;
				if (keyChar == this.nextKey) {
					s = "l";
				} else {
					s = "e";
				}
				logEvent(s);
				if (keyChar == this.nextKey) {
					i = 1;
				} else {
					i = -1;
				}
				this.showAlternative(i);
				return 1;
			}
		}
		// -3 is the menu's activation result (TruncatedLabelItem returns it for key code 7 while
		// top-level); i is then the activated row.
		if (this.menu.handleKey(key) == -3) {
			i = this.getSelectedIndex();
			switch (this.mode) {
			case 1:
				int noticeRows;
				int tripCount = this.route.tripCount;
				if (route.hasNotice()) {
					noticeRows = 1;
				} else {
					noticeRows = 0;
				}
				// With a notice, row 0 is the notice link and opens mode 5.
				if (route.hasNotice() && i == 0) {
					logNavEvent("o");
					this.setMode(5);
					return 1;
				}
				// Rows after the steps: previous route, next route, options.
				if (i - noticeRows >= tripCount && !route.hasAlternatives()) {
					i += 2;
				}
				// With tripCount 3 and a notice, rows 1 to 3 open trips 0 to 2, row 4 the previous
				// route, 5 the next and 6 the options; without alternatives row 4 becomes 6, so
				// the first row after the steps opens the options.
				if (i - noticeRows >= tripCount) {
					if (i != tripCount + noticeRows + 0) {
						if (i == tripCount + noticeRows + 1) {
							this.showAlternative(1);
							return 1;
						}
						if (i == tripCount + noticeRows + 2) {
							logDetails("od", "", "");
							this.setMode(2);
						}
					} else {
						this.showAlternative(-1);
						return 1;
					}
				} else {
					logEvent(String.valueOf(i - noticeRows));
					this.showTrip(i - noticeRows);
					return 1;
				}
				break;
			case 2:
				if (this.getSelectedIndex() == this.optionCount) {
					this.confirmOptions();
					return 1;
				}
				break;
			}
			return 3;
		}
		return 3;
	}

	private void rebuildContent() {

		// Nothing is built while inactive; each rebuild creates a new holder and menu, so the
		// widgets of the old menu are dropped.
		if (this.active) {
			this.holder = Toolkit.createHolder(false, true);
			this.menu = this.holder.getMenu();
			switch (this.mode) {
			case 1:
				this.addLabel(this.titleFont, -16777216, TITLE, false);
				this.addLabel(this.bodyFont, -16777216, StringUtil.format(START_FORMAT,
						DirectionsWizard.formatPlace(route.startName)), true);
				this.addLabel(this.bodyFont, -16777216, StringUtil.format(END_FORMAT,
						DirectionsWizard.formatPlace(route.endName)), true);
				if (route.hasNotice()) {
					this.addLink(NOTICE_LABEL, false);
				}
				this.statusLabel = this.addLabel(this.bodyFont, -7566196,
						buildStatusText(), false);
				this.lastStatusUpdate = System.currentTimeMillis();
				String warning = route.warningText;
				if (!StringUtil.isEmpty(warning)) {
					TextBlock warningBlock = new TextBlock(4, 0,
							this.getMenuWidth(), this.bodyFont, warning);
					warningBlock.color = -65536;
					this.addToScene(warningBlock);
				}
				// Only type-0 routes list their trips; each trip is selected for its row so
				// getTripTitle and the segment calls read it, and savedTrip is restored at the
				// row's end.
				if (route.type == 0) {
					for (int j = 0; j < route.tripCount; j++) {
						int savedTrip = route.selectedTrip;
						StackPanel group = new StackPanel(
								false, 4);
						route.selectTrip(j);
						TextBlock titleBlock = new TextBlock(0, 0,
								this.getMenuWidth() -	12, this.headingFont, route
										.getTripTitle());
						titleBlock.color = -14006936;
						if (!StringUtil.isEmpty(titleBlock.text)) {

							group.add(titleBlock);
						}
						StringBuffer icons = new StringBuffer();
						route.selectTrip(j);
						int lastSegment = route.getSegmentCount();
						lastSegment--;
						boolean hasText = false;
						int durationTotal = 0;
						int distanceTotal = 0;
						int segmentIndex = 0;
						long pendingIcon = 0L;
						// Merge consecutive segments of kind 2 into one icon.
						do {
							String label = null;
							long icon = 0L;
							// lastSegment is one less than the count, so the last segment is never
							// read. A kind-2 run adds nothing until the next other segment: if its
							// totals exceed the limit, the run's first icon is emitted and the
							// totals reset without advancing, and the next pass emits that
							// segment's own icon and label. Two kind-2 segments of duration 300
							// give 600 > 480, so their icon comes before the next segment's.
							if (segmentIndex < lastSegment) {
								RouteSegment segment = route.getTripSegment(segmentIndex);
								if (segment.getKind() == 2) {
									if (pendingIcon == 0L) {
										pendingIcon = segment.getIconId();
									}
									distanceTotal += segment.getDistance();
									durationTotal += segment.getDuration();
									segmentIndex++;
								} else if (!exceedsMergeLimit(durationTotal, distanceTotal)) {
									icon = segment
											.getIconId();
									label = segment.getLabel();
									segmentIndex++;
								} else {
									icon = pendingIcon;
									pendingIcon = 0L;
									durationTotal = distanceTotal = 0;
								}
							} else {
								// Past the end the pending icon is emitted; when nothing has been
								// shown yet, this ends the loop once that icon adds text.
								icon = pendingIcon;
								durationTotal = distanceTotal = 0;
							}
							if (icon != 0L) {
								// Every entry after the first is preceded by a separator icon set
								// between spaces.
								if (hasText) {
									icons.append(" ");
									icons.append(Toolkit
											.iconString('\ued17'));
									icons.append(" ");
								} else {
									hasText = true;
								}
								icons.append(Toolkit
										.iconString(Toolkit.getIconTable()
												.getIconChar(icon)));
								if (!StringUtil.isEmpty(label)) {
									icons.append(" ");
									icons.append(label);
								}
							}
						} while (segmentIndex < lastSegment || !hasText && pendingIcon != 0L
								|| exceedsMergeLimit(durationTotal, distanceTotal));
						String segmentsText = icons.toString();
						TextRenderer segmentFont = Strings.styled(
								this.bodyFont, segmentsText, 1, 1);
						TextBlock segmentsBlock = new TextBlock(0, 0,
								this.getMenuWidth() - 12, segmentFont,
								segmentsText);
						segmentsBlock.color = -13599807;
						group.add(segmentsBlock);
						MessageItem row = new MessageItem(0,
								0, this.getMenuWidth(), group);
						row.focusable = true;
						this.menu.add(row);
						this
								.addToScene(new SplitDivider(
										0, 0,
										this.getMenuWidth(), true,
										-1184275, 2));
						route.selectTrip(savedTrip);
					}

				}
				if (route.hasAlternatives()) {
					this.addLink(PREVIOUS_ROUTE_LABEL, false);
					this.addLink(NEXT_ROUTE_LABEL, false);
				}
				if (!this.options.isEmpty()) {
					this.addLink(OPTIONS_LABEL, false);
				}
				this.menu.layoutItems();
				break;
			case 2:
				this.addLabel(this.titleFont, -16777216, OPTIONS_LABEL, false);
				int needsSpacer = 0;
				int index = 0;
				int count = 0;
				MessageBuffer chosen[] = route.chosenOptions;
				// One binding per option, filled by index, so confirmOptions encodes them in
				// option order.
				this.optionBindings = new Path[this.options.size()];
				for (; index < this.options.size(); index++) {
					MessageBuffer option = (MessageBuffer) this.options
							.elementAt(index);
					int kind = option.getInt(3);

					int id = option.getInt(1);
					String optionLabel = option.getString(2);
					int defaultValue = option.getInt(7);
					int value = defaultValue;
					int l = 0;
					// Use the stored choice for this option, if any.
					while (l < chosen.length) {
						if (chosen[l].getInt(1) == id) {
							value = chosen[l].getInt(2);
							break;
						}
						l++;
					}

					// Kind 1 is a radio group with one button per choice and kind 0 a checkbox;
					// needsSpacer puts a spacer before a checkbox that follows a radio group.
					switch (kind) {
					case 1:
						this.addSpacer();
						this.addLabel(this.headingFont, -16777216, optionLabel, false);
						int choice = 0;
						Field choices = new Field();
						this.optionBindings[index] = Path.forField(id, choices);
						int choiceCount = option.getCount(4);
						for (; choice < choiceCount; choice++) {
							String choiceLabel = option.getMessage(4, choice).getString(6);

							count++;
							RadioButton stopItem = new RadioButton(0, 0,
									this.menu.getWidth(), this.bodyFont, choiceLabel,
									choices);
							stopItem.color = -14006936;
							this.addToScene(stopItem);
						}

						// A value outside 0 to choiceCount-1 falls back to defaultValue; with 3
						// choices, a stored 3 selects the default.
						if (value >= choiceCount || value < 0) {
							value = defaultValue;
						}
						choices.getOption(value).select();
						needsSpacer = 1;
						break;

					case 0:
						if (needsSpacer != 0) {
							this.addSpacer();
						}
						CheckBox checkBox = new CheckBox(0, 0,
								this.getMenuWidth(), this.bodyFont, optionLabel);
						checkBox.checkColor = -14006936;
						this
								.addToScene(checkBox);
						boolean checked;
						// Any non-zero value checks the box.
						if (value != 0) {
							checked = true;
						} else {
							checked = false;
						}
						checkBox
								.setChecked(checked);
						this.optionBindings[index] = Path.forCheckBox(id,
								checkBox);
						needsSpacer = 0;
						count++;
						break;

					}

				}

				this.addSpacer();
				this.addToScene(new ButtonItem(0, 0, CONFIRM_LABEL,
						this.buttonFont, 1, this.menu.getWidth()));
				this.optionCount = count;

				this.menu.layoutItems();
				break;
			}

			switch (this.mode) {
			case 1:
				this.updateSelection(this.routeSelection);
				break;
			case 2:
				this.updateSelection(this.optionsSelection);
				break;
			}
		}
	}

	static {
		app = Strings.getInstance();
		START_FORMAT = Strings.getString(356);
		END_FORMAT = Strings.getString(88);
		PREVIOUS_ROUTE_MESSAGE = Strings.getString(214);
		NEXT_ROUTE_MESSAGE = Strings.getString(217);
		NOTICE_LABEL = Strings.getString(278);
		OPTIONS_LABEL = Strings.getString(201);
		TITLE = Strings.getString(33);
		String previousLabel;
		// Compact layouts take different strings for the previous and next route labels.
		if (Strings.isCompact()) {
			previousLabel = Strings.getString(426);
		} else {
			previousLabel = Strings.getString(414);
		}
		PREVIOUS_ROUTE_LABEL = previousLabel;
		String nextLabel;
		if (Strings.isCompact()) {
			nextLabel = Strings.getString(427);
		} else {
			nextLabel = Strings.getString(415);
		}
		NEXT_ROUTE_LABEL = nextLabel;
		CONFIRM_LABEL = Strings.getString(435);
		STATUS_FORMAT = Strings.getString(35);
	}

}
