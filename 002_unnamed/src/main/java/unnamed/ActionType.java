/*
 * Holds the map screen's commands and shows them either as canvas soft keys or, when
 * Strings.softKeys is false, as a SelectionList menu. The static block builds one shared
 * SoftCommand per action. It also maps each label to a numeric code for logCommand and gives four
 * commands key hints. The constructor then picks this screen's commands into an ordered Vector,
 * based on overlay and Toolkit capabilities, and rebuild turns that Vector into a fresh list.
 * handleKey, paint and closeMenu drive the open menu and hand a chosen command to
 * MainController.open, while bindPair shows whichever member of three shared-slot pairs matches
 * the controller's state. In menu mode the update methods use selectionList without a null check,
 * so rebuild must have run first.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;

public final class ActionType {
    private static final String labelSelect;
    private static final String labelSearch;
    private static final String labelDirections;
    private static final String labelClearDirections;
    private static final String labelClearSearch;
    private static final String labelFavourites;
    private static final String labelOpen;
    private static final String labelMyLocation;
    private static final String labelHelp;
    private static final String labelCellInfo;
    private static final String labelClose;
    private static final String labelExit;
    private static final String labelShowTrip;
    private static final String labelHideTrip;
    private static final String labelRefresh;
    private static final String labelSkip;
    private static final String labelMyLocationOn;

    /**
     * Maps each label text to the Integer code that logCommand writes; because the key is the
     * text, a command is logged only if its label equals one of these labels exactly.
     */
    private static final Hashtable commandCodes;

    /**
     * Command type given to every command except Select, Help and Exit, which use BACK, HELP and
     * EXIT.
     */
    private static final int defaultMode;

    public static final SoftCommand cmdSelect;

    public static SoftCommand cmdMyLocation;

    public static final SoftCommand cmdSearch;

    public static final SoftCommand cmdDirections;

    public static final SoftCommand cmdHelp;

    public static final SoftCommand cmdClearDirections;

    public static final SoftCommand cmdClearSearch;

    public static final SoftCommand cmdHideTrip;

    public static final SoftCommand cmdCellInfo;

    public static final SoftCommand cmdShowTrip;

    public static final SoftCommand cmdEight;

    public static final SoftCommand cmdClose;

    public static final SoftCommand cmdMyLocationOn;

    public static final SoftCommand cmdRefresh;

    public static final SoftCommand cmdSkip;

    public static final SoftCommand cmdFavourites;

    public static final SoftCommand cmdExit;

    /**
     * Character shown beside a command in the menu; only four commands have one, and rebuild
     * passes null for all the rest.
     */
    private static final Hashtable keyHints;

    private final MainController context;

    private final MainCanvas canvas;

    private final TileOverlay overlay;

    /**
     * Menu built by rebuild from commands. It is null in soft-key mode and before the first
     * rebuild, and each rebuild replaces it with a new list rather than updating it.
     */
    private SelectionList selectionList;

    /**
     * Ordered commands for this screen; this order is the menu order, and each command's position
     * here is its index in the list that rebuild builds.
     */
    private final Vector commands = new Vector();

    private final Vector pendingCommands = new Vector(1);

    static {
        labelSelect = Strings.getString(308);
        labelSearch = Strings.getString(140);
        labelDirections = Strings.getString(299);
        labelClearDirections = Strings.getString(198);
        labelClearSearch = Strings.getString(34);
        labelShowTrip = Strings.getString(334);
        labelHideTrip = Strings.getString(157);
        labelFavourites = Strings.getString(99);
        labelCellInfo = Strings.getString(458);
        labelOpen = Strings.getString(111);
        labelClose = Strings.getString(238);
        labelHelp = Strings.getString(153);
        labelMyLocationOn = Strings.getString(14);
        labelRefresh = Strings.getString(337);
        labelSkip = Strings.getString(340);
        // Exit takes its label from Strings.lookupAlt rather than from getString.
        labelExit = Strings.lookupAlt(0);

        // The My Location label is a format string: in menu mode it is filled with a Toolkit icon
        // glyph, and in soft-key mode with an empty string.
        String menuLabel = Strings.getString(101);
        labelMyLocation = StringUtil.format(menuLabel, (!Strings.softKeys
                ? Toolkit.iconString('\uED01') : ""));

        commandCodes = new Hashtable();
        commandCodes.put(labelSelect, new Integer(1));
        commandCodes.put(labelSearch, new Integer(2));
        commandCodes.put(labelDirections, new Integer(3));
        commandCodes.put(labelClearDirections, new Integer(27));
        commandCodes.put(labelShowTrip, new Integer(28));
        commandCodes.put(labelHideTrip, new Integer(29));
        commandCodes.put(labelClearSearch, new Integer(5));
        commandCodes.put(labelFavourites, new Integer(14));
        commandCodes.put(labelMyLocation, new Integer(17));
        commandCodes.put(labelHelp, new Integer(19));
        commandCodes.put(labelCellInfo, new Integer(20));
        commandCodes.put(labelClose, new Integer(21));
        commandCodes.put(labelExit, new Integer(22));
        commandCodes.put(labelRefresh, new Integer(23));
        commandCodes.put(labelSkip, new Integer(24));
        commandCodes.put(labelOpen, new Integer(25));
        commandCodes.put(labelMyLocationOn, new Integer(26));

        defaultMode = Command.ITEM;

        // The pairs that bindPair swaps are created here: cmdClearDirections with cmdDirections, cmdHideTrip with
        // cmdShowTrip, and cmdSkip with cmdRefresh. Only one member of each pair is bound at a time.
        cmdSelect = SoftCommand.create(labelSelect, Command.BACK, 1);
        cmdMyLocation = SoftCommand.create(labelMyLocation, defaultMode, 3);
        cmdSearch = SoftCommand.create(labelSearch, defaultMode, 7);
        cmdDirections = SoftCommand.create(labelDirections, defaultMode, 9);
        cmdClearDirections = SoftCommand.create(labelClearDirections, defaultMode, 9);
        cmdClearSearch = SoftCommand.create(labelClearSearch, defaultMode, 11);
        cmdShowTrip = SoftCommand.create(labelShowTrip, defaultMode, 15);
        cmdHideTrip = SoftCommand.create(labelHideTrip, defaultMode, 15);
        cmdFavourites = SoftCommand.create(labelFavourites, defaultMode, 20);
        cmdCellInfo = SoftCommand.create(labelCellInfo, defaultMode, 25);
        cmdEight = SoftCommand.create(labelOpen, defaultMode, 27);
        cmdClose = SoftCommand.create(labelClose, defaultMode, 30);
        cmdHelp = SoftCommand.create(labelHelp, Command.HELP, 35);
        cmdMyLocationOn = SoftCommand.create(labelMyLocationOn, defaultMode, 40);
        SoftCommand.create("Debug", defaultMode, 45);
        cmdRefresh = SoftCommand.create(labelRefresh, defaultMode, 48);
        cmdSkip = SoftCommand.create(labelSkip, defaultMode, 49);
        cmdExit = SoftCommand.create(labelExit, Command.EXIT, 50);

        keyHints = new Hashtable();
        keyHints.put(cmdDirections, new Character('2'));
        keyHints.put(cmdMyLocation, new Character('0'));
        keyHints.put(cmdFavourites, new Character('*'));
        keyHints.put(cmdShowTrip, new Character('7'));
    }

    /**
     * Casts the entry at position i; i must be below commands.size().
     */
    private SoftCommand commandAt(int i) {
        return (SoftCommand) this.commands.elementAt(i);
    }

    public final void dispatchCommand(SoftCommand command) {
        // Commands.MENU acts as a sentinel meaning re-add every command. Any other command is added
        // on its own.
        if (command != Commands.MENU) {
            canvas.addSoftKey(command);
        } else {
            for (int i = 0; i < pendingCommands.size(); i++) {
                canvas.removeSoftKey((SoftCommand) pendingCommands.elementAt(i));
            }

            pendingCommands.removeAllElements();

            for (int i = 0; i < commands.size(); i++) {
                SoftCommand entry = commandAt(i);
                // Pair heads are not added directly. Each update method removes both members of
                // its pair and adds only the one that fits the current state, so a re-add never
                // shows both.
                if (!entry.equals(cmdDirections)) {
                    if (!entry.equals(cmdShowTrip)) {
                        if (!entry.equals(cmdRefresh)) {
                            canvas.addSoftKey(entry);
                        } else {
                            updateRefreshPair();
                        }
                    } else {
                        updateTripPair();
                    }
                } else {
                    updateDirectionsPair();
                }
            }
        }
    }

    public final void rebuild() {
        // Only menu mode needs a list; with soft keys the list is dropped, which makes isMenuOpen
        // false and handleKey return false.
        if (!Strings.softKeys) {
            CanvasPainter fontFactory = Strings.getInstance().getFontFactory();
            int anchor = !Strings.narrowScreen ? 4 : 1;

            anchor |= 0x20;

            // The items stand one above the other: outside compact mode the soft key line is taken
            // off the screen's height, and the menu's bottom sits there.
            int menuBottom = Toolkit.screenHeight;
            if (!Strings.isCompact()) {
                menuBottom -= Toolkit.softKeyHeight();
            }

            // Outside compact mode the menu always uses this renderer; compact mode replaces it
            // with the first of three candidates whose items fit.
            TextRenderer menuFont = fontFactory.createTextRenderer(1, false,
                    false, 0, false);
            int itemPadding = 4;

            if (Strings.isCompact()) {
                TextRenderer[] compactFonts = new TextRenderer[3];
                compactFonts[0] = fontFactory.createTextRenderer(3, false,
                        false, 0, false);
                compactFonts[1] = fontFactory.createTextRenderer(2, false,
                        false, 0, false);
                compactFonts[2] = fontFactory.createTextRenderer(1, false,
                        false, 0, false);

                if (Strings.isLargeScreen()) {
                    // On large compact screens each item gets 13 of padding instead of 4, which
                    // also makes the fit test below harder to pass.
                    itemPadding += 9;
                }

                // Pick the largest font whose items still fit the menu.
                for (int i = 0; i < compactFonts.length; i++) {
                    menuFont = compactFonts[i];
                    // Padding 4, font height 20 and 8 commands give 24*8+8 = 200, which fits a
                    // menuBottom of 240. If no font fits, the last one tried is kept.
                    if ((itemPadding + menuFont.getFontHeight()) *
                            commands.size() + 8 < menuBottom) {
                        break;
                    }
                }
            }

            // The per-item leftover is capped at itemPadding and floored at 0. menuBottom 240, font
            // 20, 8 commands and padding 4 give (240-168)/8 = 9, capped to 4. The division is never
            // by zero, because the constructor always adds four commands that are never removed.
            int verticalPadding = Math.min(itemPadding,
                    Math.max((menuBottom - ((menuFont.getFontHeight()
                    * commands.size()) + itemPadding * 2))
                    / commands.size(), 0));

            // Focus and selection are read from the old list before it is replaced, so a rebuild
            // while the menu is open keeps it open on the same index.
            boolean focused = false;
            int selectedItem = 0;

            if (selectionList != null) {
                focused = selectionList.active;
                selectedItem = selectionList.selectedIndex;
            }

            int leftOffset = Toolkit.getFont().charWidth('1') + 4;
            int horizontalPadding = 0;
            if (!Strings.narrowScreen) {
                horizontalPadding = Toolkit.menuGap;
            }

            selectionList = new SelectionList(null, null, menuFont, menuBottom,
                    horizontalPadding, anchor, verticalPadding, leftOffset);

            // Items go in at index i in commands order, each with its key hint or with null when
            // it has none.
            for (int i = 0; i < commands.size(); i++) {
                SoftCommand cmd = commandAt(i);
                Character hint = (Character) keyHints.get(cmd);
                selectionList.insertItem(cmd, hint, i);
            }

            selectionList.setFocus(focused);
            selectionList.setSelectedIndex(selectedItem);
            selectionList.selectedTextColor = 0xFF2A4568;

            // The new list holds every command as inserted, so the pairs and cmdClearSearch must be
            // applied again.
            updateDirectionsPair();
            updateTripPair();
            updateClearSearch();
        } else {
            selectionList = null;
        }
    }

    /**
     * The order of these additions is the menu order. For example, with an active source, no
     * compact mode, no search, route or trip, and the disabled flag clear, the list is My
     * Location, Clear Search, Favourites, Cell Info, Help, Exit. No menu list exists until rebuild
     * or rebuildIfNeeded is called.
     */
    public ActionType(MainController context, MainCanvas canvas, boolean hasTrip, TileOverlay overlay) {
        this.context = context;
        this.canvas = canvas;
        this.overlay = overlay;

        if (overlay.hasActiveSource() && !Strings.isCompact()) {
            commands.addElement(cmdMyLocation);
        }

        if (Toolkit.supportsSearch()) {
            commands.addElement(cmdSearch);
        }

        if (Toolkit.supportsRoute()) {
            commands.addElement(cmdDirections);
        }

        commands.addElement(cmdClearSearch);

        if (hasTrip) {
            commands.addElement(cmdShowTrip);
        }

        commands.addElement(cmdFavourites);

        if (!Strings.isCompact()) {
            commands.addElement(cmdCellInfo);
        }

        commands.addElement(cmdHelp);

        if (TileOverlay.isDisabledFlag()) {
            commands.addElement(cmdMyLocationOn);
        }

        commands.addElement(cmdExit);
    }

    public final void refreshMyLocation() {
        // Keeps cmdMyLocation at the front exactly while the overlay has an active source. It rebuilds
        // only when that changes.
        if (!overlay.hasActiveSource()) {
            if (commands.contains(cmdMyLocation)) {
                commands.removeElement(cmdMyLocation);
                rebuild();
            }
        } else if (!commands.contains(cmdMyLocation)) {
            commands.insertElementAt(cmdMyLocation, 0);
            rebuild();
        }

        // The list is given focus after every call, whether or not the command set changed.
        if (selectionList != null) {
            selectionList.setFocus(true);
        }
    }

    /**
     * Shows cmd1 when isAlt is true and cmd2 otherwise. With soft keys both are removed before the
     * chosen one is added, so the slot ends holding just one of them. In the menu, replaceItem
     * puts the chosen member in the other's place: with a route, updateDirectionsPair ends up
     * calling replaceItem(cmdDirections, cmdClearDirections).
     */
    private void bindPair(boolean isAlt, SoftCommand cmd1, SoftCommand cmd2) {
        SoftCommand cmd = (isAlt ? cmd1 : cmd2);
        if (Strings.softKeys) {
            canvas.removeSoftKey(cmd1);
            canvas.removeSoftKey(cmd2);
            canvas.addSoftKey(cmd);
        } else if (!isAlt) {
            selectionList.replaceItem(cmd1, cmd2);
        } else {
            selectionList.replaceItem(cmd2, cmd1);
        }
    }

    /**
     * The reverse of dispatchCommand. Commands.MENU removes every command in commands and also the
     * three alternate pair members, which the constructor never puts in commands. That way,
     * whichever member of each pair is currently bound is taken off too.
     */
    public final void removeCommand(SoftCommand command) {
        if (command == Commands.MENU) {
            for (int i = 0; i < commands.size(); i++) {
                canvas.removeSoftKey(commandAt(i));
            }

            canvas.removeSoftKey(cmdClearDirections);
            canvas.removeSoftKey(cmdHideTrip);
            canvas.removeSoftKey(cmdSkip);
        } else {
            canvas.removeSoftKey(command);
        }
    }

    /**
     * Returns false when no menu is open, so the caller handles the key itself; while the menu is
     * open, every key is consumed and true is returned.
     */
    public final boolean handleKey(KeyEvent key) {
        if (selectionList == null || !selectionList.active) {
            return false;
        }

        // Key code 8 closes the menu and logs the close as event 16.
        if (key.code == 8) {
            closeMenu();
            EventLogger.appendEvent((short) 16, "m",
                    EventLogger.escapeAndJoin(new String[]{"a=c", "i="}));
            return true;
        }

        // A result of -3 from the list means an item was chosen. The item is read before
        // closeMenu, because closeMenu resets the selected index to 0.
        if (selectionList.handleKey(key) == -3) {
            context.open(selectionList.getSelectedItem());
            closeMenu();
        }

        return true;
    }

    /**
     * Logs a command by its label's code and skips any label that has no entry in commandCodes;
     * cmdSearch, for example, logs i=2.
     */
    public static void logCommand(SoftCommand command) {
        String label = command.label;
        Object code = commandCodes.get(label);
        if (code != null) {
            EventLogger.appendEvent((short) 16, "m",
                    EventLogger.escapeAndJoin(new String[]{"a=s",
                "i=" + code}));
        }
    }

    public final void paint(CanvasPainter painter) {
        if (isMenuOpen()) {
            selectionList.paintIfVisible(painter, 0, 0);
        }
    }

    /**
     * Also resets to the first item, so the next opening starts at the top.
     */
    public final void closeMenu() {
        if (selectionList != null) {
            selectionList.setFocus(false);
            selectionList.setSelectedIndex(0);
        }
    }

    public final boolean isMenuOpen() {
        return (selectionList != null && selectionList.active);
    }

    public final void rebuildIfNeeded() {
        // In soft-key mode there is no list to rebuild.
        if (!Strings.softKeys) {
            rebuild();
        }
    }

    public final void updateClearSearch() {
        // Like the pair methods, in menu mode this needs the list from rebuild.
        if (!Strings.softKeys) {
            // With no link open, cmdClearSearch stays in the menu but disabled. With one open, it is
            // enabled again.
            if (!context.isLinkOpen()) {
                selectionList.disableItem(cmdClearSearch);
                return;
            }
            selectionList.removeItem(cmdClearSearch);
        }
    }

    public final void updateTripPair() {
        // Showing steps binds cmdHideTrip; otherwise cmdShowTrip is bound.
        bindPair(context.isShowingSteps(), cmdHideTrip, cmdShowTrip);
    }

    public final void updateDirectionsPair() {
        // A route binds cmdClearDirections; otherwise cmdDirections is bound.
        bindPair(context.hasRoute(), cmdClearDirections, cmdDirections);
    }

    public final void updateRefreshPair() {
        // On a touch screen cmdSkip is bound; otherwise cmdRefresh is bound.
        bindPair(Strings.isTouchScreen(), cmdSkip, cmdRefresh);
    }
}
