/*
 * Shows a help screen whose pages are built from a help data file, plus a terms page when terms
 * mode is on. rebuildPages makes a new holder, then either builds pages from help data already in
 * memory or shows a placeholder main page and calls loadHelpData, which reads the storage cache or
 * submits a file load. A file load or the terms fetch answers through onDownloaded.
 * buildPagesFromData turns count-prefixed (marker, label) entries into a main page of links and
 * one Menu per heading, kept by label in pagesByName. handleKey maps back keys and selected link
 * labels to navigation, exit, a location toggle, browser opens or an accept/decline result that
 * takePendingResult returns once.
 */
package unnamed;

import com.google.googlenav.GoogleNav;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public final class HelpScreen extends ScreenBase implements HistoryCollapsible, DataListener {
    /**
     * Label of the home link; selecting a link with this label always returns to the main page.
     */
    private static final String startLabel = Strings.getString(0);
    /**
     * Label of the link appended last to the main page; selecting it opens a browser rather than a
     * page.
     */
    private static final String legalLabel = Strings.getString(191);

    // Page titles rendered as keys in internal page navigation.
    private String exitKey;
    /**
     * Label of the heading marked 'p'; selecting a link with this label opens a browser instead of
     * showing its page.
     */
    private String privacyKey;
    /**
     * When true, rebuildPages shows only the terms page and the soft keys offer decline and
     * accept; accepting clears it.
     */
    public boolean termsMode;
    /**
     * TRUE after accept, FALSE after decline, null when nothing is waiting; takePendingResult
     * reads it and clears it.
     */
    private Boolean pendingResult;
    /**
     * True while a terms fetch is outstanding; it stops a second fetch and holds back accept until
     * onDownloaded clears it.
     */
    private boolean termsPending;
    /**
     * Volatile because onDownloaded, which is not synchronized, writes these two fields.
     */
    private volatile boolean helpLoading;
    private volatile byte[] helpData;
    private final GoogleNav midlet;
    private final TextRenderer titleStyle;
    private final TextRenderer boldStyle;
    private final TextRenderer plainStyle;
    private final TileOverlay locationSource;
    /**
     * Displays currentPage; each rebuildPages replaces it and reset sets it to null.
     */
    private Holder pageManager;
    private Menu mainPage;
    private Menu termsPage;
    private Menu supportPage;
    private Menu overviewPage;
    private Menu feedbackPage;
    private Menu privacyPage;
    private Menu currentPage;
    /**
     * Heading label to page; it stays null until help data has been parsed.
     */
    private Hashtable pagesByName;
    /**
     * Page to open once the pages are built; onStart stores the current page's name here so a
     * rebuild returns to it.
     */
    private String pendingPageName;
    /**
     * Wrapped in commas, so a null argument gives "," + "" + "," = ",,", and a test for ",NAME,"
     * matches whole names only, including the first and last one.
     */
    private String featureFlags;
    /**
     * When true, a back key on a sub page does not return to the main page.
     */
    private boolean preserveView;
    /**
     * Set when the user follows a link to a page; navigateTo then leaves the notice link off
     * noticePage.
     */
    private boolean userNavigated;
    private Menu noticePage;
    private Widget noticeLink;

    private static String cacheFileName() {
        // The storage key includes Strings.getDataDir(), so each data directory keeps its own
        // cached copy.
        return new StringBuffer().append("help12.dat_").append(Strings.getDataDir()).toString();
    }

    private static int itemWidth(Menu m) {
        // For example, a page with an inner size of 240 gives items a width of 232.
        return m.getInnerSize() - 8;
    }

    /**
     * The main page starts with this title line; buildPagesFromData uses it for the page that
     * collects the heading links.
     */
    private Menu newHelpPage() {
        Menu page = Toolkit.createMenu(pageManager);
        addTextItem(page, Strings.getString(153), titleStyle);
        return page;
    }

    public final void enableTermsMode() {
        termsMode = true;
    }

    public final synchronized void reset() {
        pagesByName = null;
        termsPage = null;
        currentPage = null;
        mainPage = null;
        pageManager = null;
    }

    public final Boolean takePendingResult() {
        Boolean result = pendingResult;
        pendingResult = null;
        return result;
    }

    private Widget addLinkItem(Menu page, String url, TextRenderer style) {
        Widget item =
                new RouteTracker(4, 0,
                        itemWidth(page),
                        TruncatedLabelItem.measureDefaultWidth(style),
                        0, style, url, false, Toolkit.getCharMetrics());
        item.focusable = true;
        page.add(item);
        return item;
    }

    private void addTextItem(Menu page, String text, TextRenderer style) {
        TextBlock block = new TextBlock(4, 0, itemWidth(page),
                style, text);
        block.color = -16777216;
        block.focusable = true;
        page.add(block);
    }

    private void addHomeLink(Menu page) {
        addLinkItem(page, startLabel, plainStyle);
    }

    private void addFooterText(Menu page) {
        // Replaces the last item, which is the caption placeholder, with a message; onDownloaded
        // calls it when a download body is null.
        removeLast(page);
        addTextItem(page, Strings.getString(155), plainStyle);
    }

    private void addCaption(Menu page) {
        addTextItem(page, Strings.getString(450), plainStyle);
    }

    public final void paint(CanvasPainter g) {
        pageManager.paintIfVisible(g, 0, 0);
    }

    public final boolean tick(boolean active) {
        return advance(pageManager);
    }

    /**
     * True when nothing is focused, when focus is on the page itself, or when the focused widget
     * is not in the page; the soft keys and accept key depend on it.
     */
    private boolean hasNoFocusedItem() {
        Widget selected = currentPage.getFocused();
        if (selected != null && selected != currentPage && currentPage.contains(selected)) {
            return false;
        }
        return true;
    }

    public static boolean isMyLocationOff() {
        // Location counts as on whenever any value is stored under this key; handleKey writes {1}
        // to turn it on and null to turn it off.
        if (Strings.getInstance().getStorage().read("EnableMyLocation") != null) {
            return false;
        }
        return true;
    }

    /**
     * The location toggle is shown when the overlay has an active source or the setting is already
     * on.
     */
    private boolean shouldShowGps() {
        return locationSource.hasActiveSource() || !isMyLocationOff();
    }

    private static String gpsStatusKey() {
        // handleKey recognises the toggle link by comparing its label against this value for the
        // current setting.
        return isMyLocationOff()
                ? Strings.getString(62)
                : Strings.getString(85);
    }

    private static void removeLast(Menu menu) {
        int count = menu.getChildCount();
        // On an empty menu nothing is removed.
        if (count > 0) {
            menu.removeItemAt(count - 1);
        }
    }

    /**
     * Until the pages are built from the help data, the name is parked for buildPagesFromData to
     * open. After that, an unknown name is ignored.
     */
    public final synchronized void openPage(String page, boolean stay) {
        userNavigated = false;
        EventLogger.appendEvent((short) 6, "", page);
        // Kept even when the name is parked, so buildPagesFromData passes it on when it opens the
        // parked page.
        preserveView = stay;
        if (helpData != null && pagesByName != null) {
            Menu target = (Menu) pagesByName.get(page);
            if (target != null)
                navigateTo(target);
        } else {
            pendingPageName = page;
        }
    }

    public final synchronized void init() {
        rebuildPages();
        // Logs one of two codes, depending on whether the help data is still loading.
        EventLogger.logEvent((short) 6, helpLoading ? "i" : "a");
    }

    public final synchronized void collapseHistory() {
        // Frees the help data unless a load is running, since onDownloaded will set helpData when
        // that load ends; the next rebuild reads it again from the cache.
        if (!helpLoading)
            helpData = null;
    }

    public final SoftCommand getLeftSoftKey() {
        SoftCommand commandType;
        if (termsMode && currentPage == termsPage)
            commandType = Commands.DECLINE;
        else if (currentPage == mainPage)
            commandType = Commands.CANCEL;
        else
            commandType = Commands.BACK;
        return commandType;
    }

    public final SoftCommand getRightSoftKey() {
        // In terms mode no right key appears while the fetch is pending; otherwise SELECT for a
        // focused item and ACCEPT when nothing is focused.
        SoftCommand commandType = null;
        if (termsMode) {
            if (!termsPending) {
                if (!hasNoFocusedItem())
                    commandType = Commands.SELECT;
                else
                    commandType = Commands.ACCEPT;
            }
        } else if (currentPage == mainPage) {
            // On the main page OK is offered until help data has arrived.
            if (helpData == null)
                commandType = Commands.OK;
            else
                commandType = Commands.SELECT;
        } else {
            if (!hasNoFocusedItem())
                commandType = Commands.SELECT;
        }
        return commandType;
    }

    private void fetchTerms() {
        // Fetches only for the terms page while it has fewer than 3 items, which is taken as not
        // yet filled, and never while a fetch is pending.
        if (currentPage == termsPage && termsPage.getChildCount() < 3 && !termsPending) {
            termsPending = true;
            Dispatcher.getInstance().submit(new FetchRequest(null, "http://www.google.com/gmm/terms.html?ver=3", 1, this));
            // In terms mode the help data is loaded at the same time.
            if (termsMode)
                loadHelpData();
        }
    }

    private synchronized void rebuildPages() {
        pageManager = Toolkit.createHolder(false, false);
        // Cleared for every rebuild; onStart restores the previous value afterwards.
        preserveView = false;
        if (!termsMode) {
            if (helpData != null) {
                buildPagesFromData();
                return;
            }
            // Without data, a placeholder page with the home link and caption is shown until
            // loadHelpData delivers data.
            mainPage = newHelpPage();
            addHomeLink(mainPage);
            addCaption(mainPage);
            navigateTo(mainPage);
            loadHelpData();
        } else {
            // The terms page starts with a bold title and the caption that onDownloaded later
            // removes.
            termsPage = Toolkit.createMenu(pageManager);
            addTextItem(termsPage, Strings.getString(392), boldStyle);
            addCaption(termsPage);
            navigateTo(termsPage);
            fetchTerms();
        }
    }

    public final void onStart() {
        int position = -1;
        boolean wasPreserved = preserveView;
        if (mainPage != null) {
            // Remembers the focused item's index and the name of the shown page so both survive
            // the rebuild.
            position = mainPage.indexOf(mainPage.getFocused());
            if (pagesByName != null) {
                String pageName;
                for (Enumeration e = pagesByName.keys(); e.hasMoreElements(); ) {
                    pageName = (String) e.nextElement();
                    if (pagesByName.get(pageName) == currentPage) {
                        pendingPageName = pageName;
                        break;
                    }
                }
            }
        }
        rebuildPages();
        // rebuildPages clears preserveView, so the saved value is put back here.
        preserveView = wasPreserved;
        fetchTerms();
        // Focus is restored by index only, so it lands on the same position of the rebuilt main
        // page.
        if (position != -1)
            mainPage.focus(mainPage.itemAt(position));
    }

    public HelpScreen(NavigationController ctrl, GoogleNav app, String features, Toolkit gfx, TileOverlay overlay) {
        super(ctrl, null, gfx);
        locationSource = overlay;
        midlet = app;
        if (features == null) {
            features = "";
        }
        featureFlags = new StringBuffer().append(",").append(features).append(",").toString();
        Registry.register(this);
        titleStyle = Palette.createSmallBold();
        boldStyle = Palette.createSmall();
        plainStyle = Palette.createDefault(false);
    }

    private void navigateTo(Menu page) {
        if (noticePage == page) {
            // The notice link is shown only when a notice exists and the user did not come by a
            // link; the old link is always removed first, so the page holds at most one.
            if (SearchResults.hasNotice() && !userNavigated) {
                String message = Strings.getString(283);
                String blurb = SearchResults.getNotice();
                if (!StringUtil.isEmpty(blurb))
                    message = new StringBuffer().append(message).append("\n").append(blurb).toString();
                noticePage.removeItem(noticeLink);
                noticeLink = addLinkItem(noticePage, message, plainStyle);
            } else {
                noticePage.removeItem(noticeLink);
            }
        }
        currentPage = page;
        pageManager.setMenu(currentPage);
    }

    private void loadHelpData() {
        // The helpLoading guard keeps a second request from starting while one is running.
        if (!helpLoading) {
            helpData = Strings.getInstance().getStorage().read(cacheFileName());
            // On a cache miss the file is read through the dispatcher and the result arrives in
            // onDownloaded.
            if (helpData == null) {
                helpLoading = true;
                Dispatcher.getInstance().submit(new FileLoadTask(new StringBuffer().append(Strings.getDataDir()).append("/").append("help12.dat").toString(), this));
            } else
                buildPagesFromData();
        }
    }

    public final void onDownloaded(String source, byte[] body) {
        // The part after the first slash is compared, so "dir/help12.dat" gives "help12.dat"; with
        // no slash indexOf gives -1 and the whole string is compared.
        if (!"help12.dat".equals(source.substring(source.indexOf("/") + 1))) {
            if ("http://www.google.com/gmm/terms.html?ver=3".equals(source)) {
                Menu target = termsPage;
                // The reply is shown only when the screen is active and the terms page exists; a
                // null body puts a message in place of the caption.
                if (active && target != null) {
                    if (body == null)
                        addFooterText(target);
                    else {
                        try {
                            HtmlPage reader = new HtmlPage(itemWidth(target), null, "http://www.google.com/gmm/terms.html?ver=3", target, false);
                            reader.parse( new ByteArrayInputStream(body), "UTF-8");
                            // Drops the caption placeholder before adding the parsed page.
                            removeLast(target);
                            target.add(reader);
                        }
                        catch (IOException exception) {
                            EventLogger.logError("UI-Help2", exception);
                        }
                    }
                }
                if (termsPage != null) {
                    Menu menu = termsPage;
                    // handleKey treats the link made from string 1 as accept and the one from
                    // string 48 as decline; focus moves to item 2.
                    if (termsMode) {
                        addLinkItem(menu, Strings.getString(48), plainStyle);
                        addLinkItem(menu, Strings.getString(1), plainStyle);
                        menu.focus(2);
                    }
                }
                // Cleared even when parsing failed or the screen was inactive, so accept and a new
                // fetch are possible again.
                termsPending = false;
                EventLogger.appendEvent((short) 6, "l", "t1");
            }
            return;
        }
        // The body is stored and written to the cache even when it is null.
        helpData = body;
        Strings.getInstance().getStorage().write(cacheFileName(), helpData);
        // Pages are built only while active and no terms page exists; a null body replaces the
        // main page caption with a message.
        if (active && termsPage == null) {
            if (body != null)
                buildPagesFromData();
            else
                addFooterText(mainPage);
        }
        helpLoading = false;
        EventLogger.appendEvent((short) 6, "l", "h");
    }

    public final synchronized int handleKey(KeyEvent event) {
        int action;
        // Codes 8 and 5 act as back: focus goes to the first item, terms mode declines, a sub page
        // returns to main unless preserveView, and otherwise 2 is returned.
        if (event.code == 8 || event.code == 5) {
            currentPage.focus(currentPage.itemAt(0));
            if (termsMode) {
                pendingResult = new Boolean(false);
                action = 1;
            } else if (currentPage != mainPage && !preserveView) {
                navigateTo(mainPage);
                action = 3;
            } else
                action = 2;
        } else if (termsMode && event.code == 6 && hasNoFocusedItem()) {
            if (!termsPending) {
                pendingResult = new Boolean(true);
                termsMode = false;
                action = 1;
            } else
                action = 3;
        } else if (currentPage == overviewPage) {
            currentPage.handleKey(event);
            action = 6;
        } else if (currentPage == feedbackPage) {
            currentPage.handleKey(event);
            action = 7;
        } else if (currentPage == supportPage) {
            currentPage.handleKey(event);
            action = 8;
        } else if (currentPage == privacyPage) {
            currentPage.handleKey(event);
            action = 10;
        } else {
            // A result of -3 means the focused link was activated, and its label picks what
            // happens.
            switch (currentPage.handleKey(event)) {
                case -3:
                    String itemKey;
                    action = 1;
                    itemKey = ((RouteTracker) currentPage.getFocused()).getLabel();
                    Widget selected = currentPage.getFocused();
                    // The home link shows the main page.
                    if (!itemKey.equals(startLabel)) {
                        EventLogger.appendEvent((short) 6, "", itemKey);
                        if (termsMode && itemKey.equals(Strings.getString(1))) {
                            pendingResult = new Boolean(true);
                            termsMode = false;
                            break;
                        }
                        if (termsMode && itemKey.equals(Strings.getString(48))) {
                            pendingResult = new Boolean(false);
                            break;
                        }
                        // The exitKey link, added at the bottom of the 'E' page, requests an exit.
                        // On the main page the same label opens that page instead.
                        if (itemKey.equals(exitKey) && currentPage != mainPage) {
                            action = 2;
                            midlet.clearDataAndExit();
                            break;
                        }
                        if (itemKey.equals(gpsStatusKey())) {
                            // Writes {1} when location is off and null when it is on, so the
                            // setting flips; the log records the new state.
                            Storage store = Strings.getInstance().getStorage();
                            byte[] flag = null;
                            if (isMyLocationOff())
                                flag = new byte[] {1};
                            store.write("EnableMyLocation", flag);
                            EventLogger.logEvent((short) 50, isMyLocationOff() ? "i" : "o");
                            store.flush();
                            action = 13;
                            break;
                        }
                        if (itemKey.equals(privacyKey)) {
                            if (host != null)
                                host.openInBrowser("http://www.google.com/gmm/privacy.html");
                            action = 3;
                            break;
                        }
                        if (itemKey.equals(legalLabel)) {
                            if (host != null)
                                host.openInBrowser("http://m.google.com/legalnotices");
                            action = 3;
                            break;
                        }
                        if (noticeLink == selected) {
                            action = 15;
                            break;
                        }
                        userNavigated = true;
                        // Any other label must name a page, and an unknown one throws.
                        Menu next = (Menu) pagesByName.get(itemKey);
                        if (next == null)
                            throw new RuntimeException(new StringBuffer().append("Unknown page: ").append(itemKey).toString());
                        navigateTo(next);
                        action = 3;
                        // Opening the terms heading page this way starts its fetch.
                        fetchTerms();
                    } else {
                        navigateTo(mainPage);
                        action = 3;
                    }
                    break;
                default:
                    action = 3;
                    break;
            }
        }
        return action;
    }

    private void buildPagesFromData() {
        // Reads an unsigned short count, then that many entries of a char marker and a UTF label.
        // Markers in "HELZptS" are headings that start a new page and add a link to the main page;
        // other entries become text on the current page, and entries before the first heading go
        // on the main page.
        if (active) {
            int skipSection = 0;
            byte[] data = helpData;
            Menu page = newHelpPage();
            pagesByName = new Hashtable();
            Menu exitPage = null;
            Menu gpsPage = null;
            int skipNext = 0;
            boolean afterHeading = false;
            Menu current = null;
            DataInput input = new DataInputStream(new ByteArrayInputStream(data));
            // Adds GPS to the flags when the location toggle shows, so '?' and '!' entries can
            // test it.
            if (shouldShowGps() && featureFlags.indexOf("GPS") == -1) {
                featureFlags = new StringBuffer().append(featureFlags).append(",GPS,").toString();
            }
            try {
                int count = input.readUnsignedShort();
                current = page;
                int i = 0;
                while (i < count) {
                    char marker = input.readChar();
                    String label = input.readUTF();
                    boolean isHeading = "HELZptS".indexOf(marker) >= 0;
                    if (skipNext == 0) {
                        // Going by the XOR, '?' keeps the next entry only when its label is in
                        // featureFlags, and '!' keeps it only when the label is absent. A
                        // skipNext of 1 skips that entry.
                        if (marker == '?' || marker == '!') {
                            // '?' shows the next entry only without the feature, '!' only with it
                            skipNext = (featureFlags.indexOf(new StringBuffer().append(',').append(label).append(',').toString()) >= 0 ? 1 : 0) ^ (marker == '?' ? 1 : 0);
                        } else if (skipSection == 0 || isHeading) {
                            skipSection = 0;
                            if (isHeading) {
                                // The home link goes onto the main page once, just before the
                                // first heading link.
                                if (current == page) {
                                    addHomeLink(page);
                                }
                                current = Toolkit.createMenu(pageManager);
                                pagesByName.put(label, current);
                                addLinkItem(page, label, plainStyle);
                                switch (marker) {
                                    case 'E':
                                        exitKey = label;
                                        exitPage = current;
                                        break;
                                    case 'L':
                                        gpsPage = current;
                                        break;
                                    case 'S':
                                        noticePage = current;
                                        break;
                                    case 'p':
                                        privacyKey = label;
                                        break;
                                    case 'Z':
                                        overviewPage = current;
                                        break;
                                    case 't':
                                        // In terms mode a 't' heading falls through to the label
                                        // checks below.
                                        if (!termsMode) {
                                            termsPage = current;
                                            break;
                                        }
                                    default:
                                        if (label.equals(Strings.getString(159))) {
                                            feedbackPage = current;
                                            break;
                                        }
                                        if (label.equals(Strings.getString(300))) {
                                            supportPage = current;
                                            break;
                                        }
                                        if (label.equals(Strings.getString(100))) {
                                            privacyPage = current;
                                            break;
                                        }
                                        break;
                                }
                            }
                            // A 'P' entry that follows a non-heading entry gets a blank line
                            // first; an 'I' entry is indented by five spaces.
                            if (marker == 'P' && afterHeading) {
                                addTextItem(current, " ", plainStyle);
                            } else if (marker == 'I') {
                                label = new StringBuffer().append("     ").append(label).toString();
                            }
                            addTextItem(current, label, isHeading ? boldStyle : plainStyle);
                            afterHeading = !isHeading;
                        }
                    } else {
                        skipNext = 0;
                        // A skipped heading sets skipSection so the entries under it are skipped
                        // as well.
                        skipSection |= (isHeading ? 1 : 0);
                    }
                    i++;
                }
                // The legal link always ends the main page, and the exit and location pages get a
                // spacer and their action link at the bottom.
                addLinkItem(page, legalLabel, plainStyle);
                if (exitPage != null) {
                    addTextItem(exitPage, " ", plainStyle);
                    addLinkItem(exitPage, exitKey, plainStyle);
                }
                if (gpsPage != null && shouldShowGps()) {
                    addTextItem(gpsPage, " ", plainStyle);
                    addLinkItem(gpsPage, gpsStatusKey(), plainStyle);
                }
            } catch (IOException err) {
                // On a read error, such as truncated data, the pages built so far are kept.
                EventLogger.logError("UI-Help1", err);
            }
            // The main page is set even after an error; a parked page name is opened instead of
            // the main page, and terms mode shows neither.
            mainPage = page;
            if (pendingPageName == null) {
                if (!termsMode)
                    navigateTo(page);
            } else {
                openPage(pendingPageName, preserveView);
                pendingPageName = null;
            }
        }
    }
}
