package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The UI toolkit: screen metrics, pane and menu factories, glyph and marker drawing and feature
 * switches (statics). An instance made at start-up draws the map markers of every layer; a small
 * instance collects (text, font) rows for a map bubble. The app-config singleton, the start-up
 * intent and the ends of a route share this class.
 */
public class Toolkit {

    // ---- UI toolkit: metrics ----

    private static final Font SMALL = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final int LINE = SMALL.getHeight();
    private static final int GLYPH = Math.max(12, LINE);
    private static final IconGlyphs GLYPHS = new IconGlyphs(GLYPH);
    private static final int[] MARKER_COLORS = {0xFF2A4568, 0xFFCC2222, 0xFF2E8B2E, 0xFFE08A00, 0xFF7A3FA0, 0xFF1F7F9F};

    public static int screenWidth = 176;
    public static int screenHeight = 208;
    /** Height of the title line over the map. */
    public static final int titleHeight = LINE + 4;
    /** Gap between a pane and the screen edge. */
    public static final int margin = 4;
    /** Right edge of the menu popup (ActionType anchors it there): the screen's width less a gap. */
    public static int menuGap = screenWidth - 4;

    /**
     * The canvas reports its size here whenever it changes.
     */
    public static void setScreenSize(int width, int height) {
        if (width > 0 && height > 0) {
            screenWidth = width;
            screenHeight = height;
            menuGap = width - 4;
        }
    }

    /** Height of the soft-key line the program draws itself when the device shows no commands. */
    public static int getBarHeight() {
        return Strings.softKeys ? 0 : LINE + 4;
    }

    /** Height of the row of arrow buttons over the map. */
    public static int getBottomInset() {
        return GLYPH + 6;
    }

    /** Width of one arrow button. */
    public static int getGap() {
        return GLYPH + 10;
    }

    public static int getViewWidth() {
        return screenWidth;
    }

    /**
     * Height of a page pane: the screen over the soft-key line, or the whole screen.
     */
    public static int getListHeight(boolean wholeScreen) {
        return wholeScreen ? screenHeight : screenHeight - getBarHeight();
    }

    /** Height given up by panes on low-resolution screens. */
    public static int getBarOffset() {
        return titleHeight;
    }

    /** Offset of the map centre from the screen centre, across. */
    public static int getOffsetX() {
        return 0;
    }

    /** Offset of the map centre from the screen centre, down: the soft-key line is not map. */
    public static int getOffsetY() {
        return -getBarHeight() / 2;
    }

    /** Height kept free under the menu popup: the soft-key line. */
    public static int softKeyHeight() {
        return getBarHeight();
    }

    /** Size of the busy indicator. */
    public static int getIndicatorWidth() {
        return GLYPH;
    }

    /** The small system font. */
    public static TextRenderer getFont() {
        return new CanvasPainter(SMALL);
    }

    // ---- UI toolkit: panes and menus ----

    /**
     * A page pane with an empty menu: the screen over the soft-key line, or a popup inset by the
     * margin that is as tall as its menu. A scroll bar shows when the menu is longer than the
     * pane.
     */
    public static Holder createHolder(boolean popup, boolean scrollBar) {
        return createHolder(popup, scrollBar, false);
    }

    /**
     * As createHolder(popup, scrollBar); a compact popup uses the whole width.
     */
    public static Holder createHolder(boolean popup, boolean scrollBar, boolean compact) {
        Holder holder;
        int height = getListHeight(false);
        if (!popup) {
            holder = new Holder(0, 0, screenWidth, height, true);
        } else {
            int inset = compact ? 0 : margin;
            holder = new Holder(inset, margin, screenWidth - 2 * inset, height - 2 * margin, false);
        }
        holder.scrollBar = scrollBar;
        holder.setMenu(createMenu(holder));
        return holder;
    }

    /**
     * A menu filling the pane's content area; it is not put into the pane.
     */
    public static Menu createMenu(Holder holder) {
        Menu menu = new Menu(Holder.INSET, holder.contentTop(), holder.getInnerSize(), holder.maxContentHeight());
        menu.spacing = 2;
        return menu;
    }

    /**
     * A map bubble with one text row for each string, at most the view wide and half the screen
     * tall. The row at selectedIndex holds the focus, so it stays in view.
     */
    public static Holder createHolder(String[] texts, TextRenderer[] fonts, int selectedIndex) {
        int max = getViewWidth() - 2 * margin;
        int widest = 0;
        for (int i = 0; i < texts.length; i++) {
            widest = Math.max(widest, fonts[i].stringWidth(texts[i]));
        }
        int width = Math.min(max, widest + 2 * Holder.INSET + 8);
        Holder holder = new Holder(0, 0, width, screenHeight / 2, false);
        Menu menu = createMenu(holder);
        for (int i = 0; i < texts.length; i++) {
            TextBlock row = new TextBlock(4, 0, menu.width - 8, fonts[i], texts[i]);
            row.color = fonts[i].getBaseColor();
            menu.add(row);
        }
        holder.setMenu(menu);
        menu.focus(selectedIndex);
        return holder;
    }

    /**
     * A map bubble whose pointer ends at x,y.
     */
    public static Holder createHolder(String[] texts, TextRenderer[] fonts, int x, int y) {
        Holder holder = createHolder(texts, fonts, -1);
        holder.placeAt(x, y);
        return holder;
    }

    /**
     * A map bubble from the rows put into list.
     */
    public static Holder buildHolder(Toolkit list, int selectedIndex) {
        String[] texts = new String[list.rowTexts.size()];
        TextRenderer[] fonts = new TextRenderer[texts.length];
        list.rowTexts.copyInto(texts);
        list.rowFonts.copyInto(fonts);
        return createHolder(texts, fonts, selectedIndex);
    }

    /**
     * A map bubble holding one widget, as wide as the view.
     */
    public static Holder createPage(Widget content) {
        Holder holder = new Holder(0, 0, getViewWidth(), screenHeight / 2, false);
        Menu menu = createMenu(holder);
        menu.add(content);
        holder.setMenu(menu);
        return holder;
    }

    /**
     * True when the pane's tab labels do not fit side by side.
     */
    public static boolean isPaged(TabPane tabs) {
        return tabs.isPaged();
    }

    /**
     * Position of row among the menu's rows that can take the focus; -1 when it is not one.
     */
    public static int indexOf(Menu menu, Widget row) {
        int n = 0;
        for (int i = 0; i < menu.getChildCount(); i++) {
            Widget w = menu.itemAt(i);
            if (Menu.takesFocus(w)) {
                if (w == row) {
                    return n;
                }
                n++;
            }
        }
        return -1;
    }

    /**
     * The row at that position among the rows that can take the focus, or null.
     */
    public static Widget itemAt(Menu menu, int index) {
        int n = 0;
        for (int i = 0; i < menu.getChildCount(); i++) {
            Widget w = menu.itemAt(i);
            if (Menu.takesFocus(w)) {
                if (n == index) {
                    return w;
                }
                n++;
            }
        }
        return null;
    }

    /**
     * The first row at or after child index from that can take the focus, or null.
     */
    public static Widget getFirstFocusable(Menu menu, int from) {
        for (int i = Math.max(0, from); i < menu.getChildCount(); i++) {
            if (Menu.takesFocus(menu.itemAt(i))) {
                return menu.itemAt(i);
            }
        }
        return null;
    }

    /**
     * Appends text to a list row's text, after the separator when the row has text already.
     * Empty or null text adds nothing.
     */
    public static void appendLine(StringBuffer row, String separator, String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        if (row.length() > 0) {
            row.append(separator);
        }
        row.append(text);
    }

    // ---- UI toolkit: glyphs and markers ----

    public static IconGlyphs getCharMetrics() {
        return GLYPHS;
    }

    /**
     * The text that shows glyph c inside a string.
     */
    public static String iconString(char c) {
        return new StringBuffer().append('\u0001').append(c).toString();
    }

    /**
     * Draws glyph c centred on x,y.
     */
    public static void drawCentered(CanvasPainter g, int x, int y, char c) {
        GLYPHS.drawGlyph(c, g, x - GLYPHS.getGlyphWidth(c) / 2, y - GLYPHS.getGlyphHeight(c) / 2);
    }

    /**
     * Draws a location dot of that radius centred on x,y.
     */
    public static void drawCentered(CanvasPainter g, int x, int y, int radius) {
        int r = Math.max(3, radius);
        int color = g.getColor();
        g.setColor(0xFF2A4568);
        g.fillArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
        g.setColor(0xFFFFFFFF);
        g.drawArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
        g.setColor(color);
    }

    /**
     * Draws an arrow centred on x,y pointing at angle (65536 to a full turn, 0 up, clockwise);
     * a selected arrow is filled.
     */
    public static void drawArrow(CanvasPainter g, int x, int y, int angle, boolean selected) {
        int r = GLYPH / 2;
        int tipX = x + rotateX(0, -r, angle);
        int tipY = y + rotateY(0, -r, angle);
        int leftX = x + rotateX(-r * 2 / 3, r * 2 / 3, angle);
        int leftY = y + rotateY(-r * 2 / 3, r * 2 / 3, angle);
        int rightX = x + rotateX(r * 2 / 3, r * 2 / 3, angle);
        int rightY = y + rotateY(r * 2 / 3, r * 2 / 3, angle);
        int color = g.getColor();
        g.setColor(0xFFFFFFFF);
        if (selected) {
            g.fillTriangle(tipX, tipY, leftX, leftY, rightX, rightY);
        }
        g.setColor(0xFF2A4568);
        g.drawTriangle(tipX, tipY, leftX, leftY, rightX, rightY);
        g.setColor(color);
    }

    // Rotation by angle/65536 of a turn with a 16.16 sine table of one quadrant in 16 steps.
    private static final int[] SINE = {0, 6424, 12785, 19024, 25080, 30893, 36410, 41576, 46341,
            50660, 54491, 57798, 60547, 62714, 64277, 65220, 65536};

    private static int sin(int angle) {
        int a = angle & 0xFFFF;
        int quadrant = a >> 14;
        int i = (a & 0x3FFF) >> 10;
        int v;
        switch (quadrant) {
            case 0:
                v = SINE[i];
                break;
            case 1:
                v = SINE[16 - i];
                break;
            case 2:
                v = -SINE[i];
                break;
            default:
                v = -SINE[16 - i];
                break;
        }
        return v;
    }

    private static int rotateX(int dx, int dy, int angle) {
        return (dx * sin(angle + 16384) - dy * sin(angle)) >> 16;
    }

    private static int rotateY(int dx, int dy, int angle) {
        return (dx * sin(angle) + dy * sin(angle + 16384)) >> 16;
    }

    /**
     * The crosshair glyph over the map: green once the map under the centre is loaded, red
     * before.
     */
    public static char pickerChar(MapView view) {
        return view.contains(view.getCenter(), true) ? '\ued1a' : '\ued1b';
    }

    /**
     * Draws the crosshair at the map centre point x,y.
     */
    public static void translateCenter(CanvasPainter g, int x, int y) {
        drawCentered(g, x, y, '\ued1a');
    }

    /** Width of the marker of that kind. */
    public static int itemWidth(int kind) {
        return GLYPH;
    }

    /** Height of the marker of that kind: a round head over a point. */
    public static int itemHeight(int kind) {
        return GLYPH + GLYPH / 2;
    }

    public static int getHalfWidth(int kind) {
        return itemWidth(kind) / 2;
    }

    public static int getHalfHeight(int kind) {
        return itemHeight(kind) / 2;
    }

    /**
     * Draws the small dot of a plain map item of that kind centred on x,y.
     */
    public static void drawItem(CanvasPainter g, int kind, int x, int y) {
        int r = GLYPH / 4;
        int color = g.getColor();
        g.setColor(MARKER_COLORS[Math.abs(kind) % MARKER_COLORS.length]);
        g.fillArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
        g.setColor(0xFFFFFFFF);
        g.drawArc(x - r, y - r, 2 * r, 2 * r, 0, 360);
        g.setColor(color);
    }

    /**
     * Draws the short label of the map item whose marker stands on x,y: small text in a framed
     * white box right of the marker head. An empty label draws nothing.
     */
    public static void drawString(CanvasPainter g, String text, int x, int y) {
        if (StringUtil.isEmpty(text)) {
            return;
        }
        int w = SMALL.stringWidth(text) + 4;
        int left = x + GLYPH / 2 + 1;
        int top = y - itemHeight(0) + (GLYPH - LINE) / 2 - 1;
        int color = g.getColor();
        g.setColor(0xFFFFFFFF);
        g.fillRect(left, top, w, LINE + 2);
        g.setColor(0xFF2A4568);
        g.drawRect(left, top, w - 1, LINE + 1);
        g.graphics.setFont(SMALL);
        g.graphics.drawString(text, left + 2, top + 1, Graphics.TOP | Graphics.LEFT);
        g.setColor(color);
    }

    // ---- UI toolkit: feature switches (app properties, on unless set to "false") ----

    private static boolean feature(String name) {
        return !"false".equals(Strings.getInstance().getProperty(name));
    }

    public static boolean hasDrivingDirections() {
        return feature("DrivingDirections");
    }

    public static boolean hasTransitDirections() {
        return feature("TransitDirections");
    }

    public static boolean hasWalkingDirections() {
        return feature("WalkingDirections");
    }

    public static boolean hasSatellite() {
        return feature("Satellite");
    }

    public static boolean hasTraffic() {
        return feature("Traffic");
    }

    public static boolean supportsSearch() {
        return feature("Search");
    }

    public static boolean supportsRoute() {
        return hasDrivingDirections() || hasTransitDirections() || hasWalkingDirections();
    }

    // ---- street view session: what the renderer reports, counted in StreetViewStats ----

    /** The renderer fell back to a memory stage (NavState). */
    public static void logStage(int depth, String code) {
        StreetViewStats.addStage(depth, code);
    }

    /** A move to the next (forward) or previous panorama was asked for. */
    public static void addMoves(boolean forward, int steps) {
        StreetViewStats.addMoves(forward, steps);
    }

    /** The panorama went to the whole screen (on) or back to its window. */
    public static void setFullScreen(boolean on) {
        StreetViewStats.setFullScreen(on);
    }

    /** The user turned the view of a panorama that had just come. */
    public static void addTurn() {
        StreetViewStats.addTurn();
    }

    /** The street view from a route's steps is about to open. */
    public static void openFromDirections() {
        StreetViewStats.openFromDirections();
    }

    /** The street view of a place of that type is about to open from its bubble. */
    public static void openFromPlace(int type) {
        StreetViewStats.openFromPlace(type);
    }

    /** The street view at the map centre is about to open: the session comes from no place or route. */
    public static void openFromMap() {
        StreetViewStats.openFromMap();
    }

    /** The street view screen closed: the frame and tile buffers it dropped are collected now. */
    public static void releaseBuffers() {
        System.gc();
    }

    // ---- misc ----

    private static final String[] PARSER_PROPS = new String[0];

    /**
     * Name/value pairs of XmlPull properties set on the HTML parser. kXML needs none besides its
     * relaxed mode, which HtmlPage turns on itself.
     */
    public static String[] getParserProps() {
        return PARSER_PROPS;
    }

    private static final SearchResults NORMALIZER = new SearchResults(new TextItem[0], null, null, 0);

    /** Brings text to what the device font draws (SearchResults.normalize). */
    public static SearchResults getNormalizer() {
        return NORMALIZER;
    }

    /**
     * An address on one line: the blanks that normalising left where the lines broke become one
     * space, and none stay at the ends.
     */
    public static String formatAddress(String address) {
        StringBuffer line = new StringBuffer(address.length());
        for (int i = 0; i < address.length(); i++) {
            char c = address.charAt(i);
            if (c != ' ' || (line.length() > 0 && line.charAt(line.length() - 1) != ' ')) {
                line.append(c);
            }
        }
        if (line.length() > 0 && line.charAt(line.length() - 1) == ' ') {
            line.setLength(line.length() - 1);
        }
        return line.toString();
    }

    /** Glyphs of the icons the server names by number (transit segments). */
    public static IconTable getIconTable() {
        return IconTable.INSTANCE;
    }

    // ---- layer controller: draws the markers of the map items of every layer ----

    private int layerCount;
    private MIDlet app;

    /**
     * width and height 0 take the size of what the display shows now.
     */
    public Toolkit(MIDlet app, int width, int height, int layerCount) {
        this.layerCount = layerCount;
        this.app = app;
        if (width <= 0 || height <= 0) {
            Displayable current = Display.getDisplay(app).getCurrent();
            if (current != null) {
                width = current.getWidth();
                height = current.getHeight();
            }
        }
        setScreenSize(width, height);
    }

    /**
     * Draws the marker of an item of that kind (layer) standing on x,y: a round head over a point
     * in the colour of the layer, with the key digit of items 0 to 8 in the head. The route ends
     * (kinds 4 and 5) carry no digit.
     */
    public void drawCell(CanvasPainter g, int kind, int x, int y, int index) {
        int w = itemWidth(kind);
        int h = itemHeight(kind);
        int color = g.getColor();
        int layer = layerCount > 0 ? Math.abs(kind) % layerCount : Math.abs(kind);
        g.setColor(MARKER_COLORS[layer % MARKER_COLORS.length]);
        g.fillArc(x - w / 2, y - h, w, w, 0, 360);
        g.fillTriangle(x - w / 3, y - h + w * 3 / 4, x + w / 3, y - h + w * 3 / 4, x, y);
        g.setColor(0xFFFFFFFF);
        g.drawArc(x - w / 2, y - h, w - 1, w - 1, 0, 360);
        if (index >= 0 && index < 9 && kind != 4 && kind != 5) {
            char digit = (char) ('1' + index);
            g.graphics.setFont(SMALL);
            g.graphics.drawChar(digit, x - SMALL.charWidth(digit) / 2, y - h + (w - LINE) / 2, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(color);
    }

    /**
     * Takes the size of the canvas the display shows now again: it may have changed size while
     * another screen covered it (a text entry still current as the canvas comes back is not it).
     */
    public void refresh() {
        if (app != null) {
            Displayable current = Display.getDisplay(app).getCurrent();
            if (current instanceof Canvas) {
                setScreenSize(current.getWidth(), current.getHeight());
            }
        }
    }

    /**
     * Draws the status line over the top of the map: the query in white on the bar colour, cut
     * with "..." to the screen width. While busy (the query is being sent) a dot blinks at the
     * right end.
     */
    public void drawQuery(CanvasPainter g, String query, boolean busy) {
        int h = titleHeight;
        int color = g.getColor();
        g.setColor(0xFF2A4568);
        g.fillRect(0, 0, screenWidth, h);
        TextRenderer font = getFont();
        font.setBaseColor(0xFFFFFFFF);
        g.setTextRenderer(font);
        int room = screenWidth - 4 - (busy ? GLYPH : 0);
        String text = query;
        if (font.stringWidth(text) > room) {
            int n = text.length();
            while (n > 0 && font.stringWidth(text.substring(0, n) + "...") > room) {
                n--;
            }
            text = text.substring(0, n) + "...";
        }
        g.drawLabel(text, 2, 2);
        if (busy && (System.currentTimeMillis() / 500) % 2 == 0) {
            int r = Math.max(2, LINE / 4);
            g.setColor(0xFFFFFFFF);
            g.fillArc(screenWidth - GLYPH / 2 - r - 2, h / 2 - r, 2 * r, 2 * r, 0, 360);
        }
        g.setColor(color);
    }

    // ---- rows of a map bubble: (text, font) pairs in order ----

    private Vector rowTexts;
    private Vector rowFonts;

    public Toolkit(int capacity) {
        rowTexts = new Vector(capacity);
        rowFonts = new Vector(capacity);
    }

    public void put(String text, TextRenderer font) {
        rowTexts.addElement(text);
        rowFonts.addElement(font);
    }

    // ---- an end of a route or the place of a search (NavigationController) ----

    /**
     * 0 a place named by text, 1 a named point, 2 My Location, 3 the map centre, 4 left open, to
     * be chosen on the directions form.
     */
    public int kind;
    public String text;
    public GeoPoint point;
    /** The end was given by the user, not filled in by the program. */
    public boolean given;

    public Toolkit(int kind, boolean given) {
        this.kind = kind;
        this.given = given;
    }

    // ---- app config singleton and start-up intent (read from the app properties) ----

    private static Toolkit config;
    private String serverUrl;

    /** Start-up intent: the StartView link was opened at launch. */
    public boolean handled;
    /** The link the program was started with, or null. */
    public String initialView;

    /** Directions offered: 1 driving, 2 transit, 4 walking. */
    public byte flags;

    /** The app config: reads the server URL (app property ServerURL) and the directions offered. */
    public Toolkit() {
        serverUrl = Strings.getInstance().getProperty("ServerURL");
        flags = (byte) ((hasDrivingDirections() ? 1 : 0) | (hasTransitDirections() ? 2 : 0)
                | (hasWalkingDirections() ? 4 : 0));
    }

    /**
     * The start-up intent: opens the link of the app property StartView, if there is one, in the
     * main controller; showDefaultView is then skipped.
     */
    public Toolkit(MainController controller) {
        String link = Strings.getInstance().getProperty("StartView");
        if (!StringUtil.isEmpty(link)) {
            controller.open(link);
            handled = true;
            initialView = link;
        }
    }

    public static void setInstance(Toolkit instance) {
        config = instance;
    }

    public static Toolkit getInstance() {
        return config;
    }

    /** Keeps the link the program was started with in the app config. */
    public static void setInitialView(String view) {
        config.initialView = view;
    }

    public String getServerUrl() {
        return serverUrl;
    }

    /** Bytes of the persistent tile cache (app property CacheSize, 131072). */
    public int getCacheSize() {
        return Strings.getInstance().getInt("CacheSize", 131072);
    }

    /** Map tiles kept in memory (app property TileCount, 48). */
    public static int getTileCount() {
        return Strings.getInstance().getInt("TileCount", 48);
    }

    /** Map tiles asked for in one request (app property TileLimit, 8). */
    public static int getTileLimit() {
        return Strings.getInstance().getInt("TileLimit", 8);
    }

    /** True when the data in storage was left by another version (stored key "version"). */
    public boolean needsUpgrade() {
        byte[] stored = Strings.getInstance().getStorage().read("version");
        return stored == null || !new String(stored).equals(Strings.getClientVersion());
    }

    /**
     * Drops what an older version left that this one must build again: the cached help pages and
     * the mark that the What's New page was seen.
     */
    public void upgrade() {
        Storage storage = Strings.getInstance().getStorage();
        storage.deleteRecords("help12.dat_");
        storage.remove("whatsnew");
        storage.flush();
    }

    /**
     * Start-up finished: this version is recorded as the one the stored data belongs to, so a
     * start-up that failed half way upgrades again next time.
     */
    public void onStarted() {
        Storage storage = Strings.getInstance().getStorage();
        storage.write("version", Strings.getClientVersion().getBytes());
        storage.flush();
    }
}
