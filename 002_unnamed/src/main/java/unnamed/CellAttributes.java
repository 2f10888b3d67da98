/*
 * Holds the computed CSS values of one element in two parallel arrays indexed by property number.
 * values keeps the number and units says whether it is a keyword code, pixels, a percentage or an
 * ARGB colour. A new style copies only the inherited properties from its parent, set parses CSS
 * text into one of those forms, and the getters read values back, turning percentages into pixels
 * against a base.
 */
package unnamed;

/**
 * The computed style of one HTML element: per property a keyword, a length in pixels, a
 * percentage or a colour. Property numbers and keyword codes are the constants below.
 */
public final class CellAttributes {
    public static final int COLOR = 1;
    public static final int BACKGROUND = 2;
    public static final int FONT_SIZE = 3;
    public static final int FONT_WEIGHT = 4;
    public static final int DISPLAY = 5;
    public static final int FONT_STYLE = 6;
    public static final int TEXT_DECORATION = 7;
    public static final int WHITE_SPACE = 8;
    public static final int FLOAT = 9;
    public static final int CLEAR = 10;
    public static final int TEXT_ALIGN = 11;
    public static final int LIST_STYLE = 12;
    public static final int BORDER_COLOR = 13;
    /** Padding top, right, bottom, left. */
    public static final int PADDING = 24;
    /** Margin top, right, bottom, left. */
    public static final int MARGIN = 38;
    /** Border width top, right, bottom, left. */
    public static final int BORDER = 43;
    public static final int VERTICAL_ALIGN = 51;
    public static final int WIDTH = 52;
    public static final int HEIGHT = 53;
    /**
     * Sizes both arrays, so the usable property numbers are 1 to 53.
     */
    private static final int COUNT = 54;

    public static final int BOTTOM = 32;
    public static final int LEFT = 37;
    public static final int RIGHT = 48;
    public static final int TOP = 50;
    public static final int AUTO = 1001;
    public static final int NONE = 1002;
    public static final int BOTH = 1102;
    public static final int CENTER = 1103;
    public static final int MIDDLE = 1104;
    public static final int BLOCK = 1200;
    public static final int INLINE = 1201;
    public static final int LIST_ITEM = 1203;
    public static final int TABLE = 1207;
    public static final int TABLE_ROW = 1208;
    public static final int TABLE_CELL = 1214;
    public static final int BOLD = 1300;
    public static final int NORMAL = 1301;
    public static final int ITALIC = 1302;
    public static final int UNDERLINE = 1303;
    public static final int PRE = 1304;
    public static final int NOWRAP = 1305;
    public static final int SMALL = 1306;
    public static final int MEDIUM = 1307;
    public static final int LARGE = 1308;
    public static final int DISC = 1309;
    public static final int DECIMAL = 1310;

    /**
     * Equals the default of a new byte array, so every property starts unset.
     */
    private static final byte UNSET = 0;
    private static final byte KEYWORD = 1;
    private static final byte PIXELS = 2;
    private static final byte PERCENT = 3;
    private static final byte RGB = 4;

    private final int[] values = new int[COUNT];
    private final byte[] units = new byte[COUNT];

    /** A style inheriting the inherited properties of the parent's (none for null). */
    public CellAttributes(CellAttributes parent) {
        if (parent != null) {
            // Only these are copied; margins, padding, borders, sizes and the like start unset in
            // every child.
            int[] inherited = {COLOR, FONT_SIZE, FONT_WEIGHT, FONT_STYLE, TEXT_DECORATION,
                    WHITE_SPACE, TEXT_ALIGN, LIST_STYLE};
            for (int i = 0; i < inherited.length; i++) {
                this.values[inherited[i]] = parent.values[inherited[i]];
                this.units[inherited[i]] = parent.units[inherited[i]];
            }
        }
    }

    /** Sets a property from CSS text; unknown or malformed values are ignored. */
    public void set(int property, String text) {
        // Lower-cased first, so "Bold" and "BOLD" both match the keyword table.
        text = text.trim().toLowerCase();
        // Keywords are tried before colours and numbers, so words like "none" or "left" never
        // reach the colour lookup.
        int keyword = keyword(text);
        try {
            if (keyword != 0) {
                put(property, KEYWORD, keyword);
            } else if (text.startsWith("#")) {
                String hex = text.substring(1);
                // Three-digit shorthand is doubled: "#f0a" becomes "ff00aa" and is stored as
                // 0xFFFF00AA.
                if (hex.length() == 3) {
                    hex = "" + hex.charAt(0) + hex.charAt(0) + hex.charAt(1) + hex.charAt(1)
                            + hex.charAt(2) + hex.charAt(2);
                }
                // Alpha is forced to opaque. A hex string that does not parse, such as "#zz0000",
                // throws and is dropped by the catch below.
                put(property, RGB, 0xFF000000 | Integer.parseInt(hex, 16));
            } else if (text.endsWith("%")) {
                put(property, PERCENT, Integer.parseInt(text.substring(0, text.length() - 1).trim()));
            } else if (text.endsWith("px")) {
                put(property, PIXELS, Integer.parseInt(text.substring(0, text.length() - 2).trim()));
            } else if (text.endsWith("em")) {
                // An em counts as 12 px, so "2em" gives 24; fractions like "1.5em" fail to parse
                // and are ignored.
                put(property, PIXELS, Integer.parseInt(text.substring(0, text.length() - 2).trim()) * 12);
            } else if (text.length() > 0 && (Character.isDigit(text.charAt(0)) || text.charAt(0) == '-')) {
                // A bare number counts as pixels, so "-3" gives -3 and "10" gives 10.
                put(property, PIXELS, Integer.parseInt(text));
            } else {
                int rgb = namedColor(text);
                // A return of 0 means the name is unknown. Black comes back as 0xFF000000, so it
                // is never mistaken for 0.
                if (rgb != 0) {
                    put(property, RGB, rgb);
                }
            }
        } catch (NumberFormatException e) {
        }
    }

    public void setKeyword(int property, int keyword) {
        put(property, KEYWORD, keyword);
    }

    private void put(int property, byte unit, int value) {
        // Property 0 and numbers of COUNT or more are dropped without error.
        if (property > 0 && property < COUNT) {
            this.units[property] = unit;
            this.values[property] = value;
        }
    }

    private static int keyword(String s) {
        // Names and codes are matched by position; "x-small", "x-large" and "bolder" fold into
        // SMALL, LARGE and BOLD.
        String[] names = {"auto", "none", "both", "center", "middle", "block", "inline",
                "list-item", "table", "table-row", "table-cell", "bold", "normal", "italic",
                "underline", "pre", "nowrap", "small", "medium", "large", "disc", "decimal",
                "bottom", "left", "right", "top", "x-small", "x-large", "bolder"};
        int[] codes = {AUTO, NONE, BOTH, CENTER, MIDDLE, BLOCK, INLINE, LIST_ITEM, TABLE,
                TABLE_ROW, TABLE_CELL, BOLD, NORMAL, ITALIC, UNDERLINE, PRE, NOWRAP, SMALL,
                MEDIUM, LARGE, DISC, DECIMAL, BOTTOM, LEFT, RIGHT, TOP, SMALL, LARGE, BOLD};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(s)) {
                return codes[i];
            }
        }
        // 0 is the "no keyword" answer; no keyword code is 0.
        return 0;
    }

    private static int namedColor(String s) {
        String[] names = {"black", "white", "red", "green", "blue", "yellow", "gray", "grey",
                "silver", "maroon", "navy", "purple", "teal", "olive", "lime", "aqua", "fuchsia",
                "orange"};
        int[] rgb = {0x000000, 0xFFFFFF, 0xFF0000, 0x008000, 0x0000FF, 0xFFFF00, 0x808080,
                0x808080, 0xC0C0C0, 0x800000, 0x000080, 0x800080, 0x008080, 0x808000, 0x00FF00,
                0x00FFFF, 0xFF00FF, 0xFFA500};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(s)) {
                return 0xFF000000 | rgb[i];
            }
        }
        return 0;
    }

    /**
     * The property in pixels, percentages taken of base. Unset lengths and auto are 0, except a
     * width, which is then base.
     */
    public int getInt(int property, int base) {
        switch (this.units[property]) {
            case PIXELS:
            // A colour reads back as its ARGB int through the same case as pixels.
            case RGB:
                return this.values[property];
            case PERCENT:
                // Integer arithmetic: 50 % of a base of 320 gives 160, and 33 % of 100 gives 33.
                return this.values[property] * base / 100;
            default:
                // Covers unset and keyword values, auto included: a width then fills the base, and
                // every other property counts as 0.
                return property == WIDTH ? base : 0;
        }
    }

    /** True when the property is set to a length, false when set to a keyword, dflt when unset. */
    public boolean getFlag(int property, boolean dflt) {
        switch (this.units[property]) {
            case UNSET:
                return dflt;
            case PIXELS:
            case PERCENT:
                return true;
            default:
                // Keyword and colour values both count as false here.
                return false;
        }
    }

    /** The keyword the property is set to, 0 when it holds no keyword. */
    public int getKind(int property) {
        // Pixel, percent and colour values give 0 even though values holds a number for them.
        return this.units[property] == KEYWORD ? this.values[property] : 0;
    }

    /** The colour (ARGB) the property is set to, or dflt. */
    public int getColor(int property, int dflt) {
        return this.units[property] == RGB ? this.values[property] : dflt;
    }
}
