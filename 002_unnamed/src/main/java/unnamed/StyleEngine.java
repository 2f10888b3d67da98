/*
 * Turns CSS text into rules and computes each element's CellAttributes from them. addSheet strips
 * comments and files every selector of a group as one rule across three parallel vectors that hold
 * the selector words, the declaration text and whether the rule came from the page. The
 * constructor may add the built-in sheet first, and later addStyleSheet calls append page rules
 * after it. styleOf collects the matching rules, sorts them by weight and then hands their
 * declarations to declare, which drops filtered properties and passes the rest to declareOne.
 * declareOne maps each property to a CellAttributes id through a name table or by splitting
 * padding, margin and border names into sides.
 */
package unnamed;

import java.util.Vector;

/**
 * Works out the style of HTML elements (CellAttributes): a built-in sheet for the elements' usual
 * look (when useDefaults), the page's style sheets and a few presentational attributes, then the
 * element's own style attribute. Selectors are element names, .class, #id and combinations of
 * these, optionally preceded by ancestors (descendant selectors); more specific rules win, then
 * later ones. With ignoreColors, ignoreFonts or ignoreImages the page's colours, font settings or
 * background images are dropped.
 */
public final class StyleEngine {
    /**
     * Parsed with author false, so the ignore flags never filter it and each of its rules weighs
     * less than any page rule.
     */
    private static final String DEFAULT_SHEET =
            "html,body,div,p,h1,h2,h3,h4,h5,h6,ul,ol,dl,dt,dd,form,center,blockquote,pre,hr,"
            + "address,noscript{display:block}"
            + "head,script,style,title,meta,link,base{display:none}"
            + "li{display:list-item}table{display:table}tr{display:table-row}"
            + "td,th{display:table-cell;padding:1px}"
            + "body{margin:2px}p,h1,h2,h3,h4,h5,h6,ul,ol,dl,blockquote,pre{margin-top:4px;margin-bottom:4px}"
            + "h1,h2{font-size:large;font-weight:bold}h3,h4,h5,h6,b,strong,th{font-weight:bold}"
            + "small{font-size:small}i,em{font-style:italic}u{text-decoration:underline}"
            + "ul,ol,blockquote,dd{padding-left:12px}ol{list-style-type:decimal}ul{list-style-type:disc}"
            + "center{text-align:center}pre{white-space:pre}nobr{white-space:nowrap}"
            + "a{color:#0000CC;text-decoration:underline}hr{border-top-width:1px;margin-top:2px;margin-bottom:2px}";

    /**
     * Parallel to IDS: the name at index i sets the id at index i, so both background and
     * background-color set BACKGROUND. Names missing here are tried as padding, margin or border
     * in declareOne, and are otherwise dropped.
     */
    private static final String[] PROPERTIES = {"color", "background-color", "background",
            "font-size", "font-weight", "display", "font-style", "text-decoration", "white-space",
            "float", "clear", "text-align", "list-style-type", "border-color", "vertical-align",
            "width", "height"};
    private static final int[] IDS = {CellAttributes.COLOR, CellAttributes.BACKGROUND,
            CellAttributes.BACKGROUND, CellAttributes.FONT_SIZE, CellAttributes.FONT_WEIGHT,
            CellAttributes.DISPLAY, CellAttributes.FONT_STYLE, CellAttributes.TEXT_DECORATION,
            CellAttributes.WHITE_SPACE, CellAttributes.FLOAT, CellAttributes.CLEAR,
            CellAttributes.TEXT_ALIGN, CellAttributes.LIST_STYLE, CellAttributes.BORDER_COLOR,
            CellAttributes.VERTICAL_ALIGN, CellAttributes.WIDTH, CellAttributes.HEIGHT};
    /**
     * Used as offsets 0 to 3 from a box property's base id, in this order.
     */
    private static final String[] SIDES = {"-top", "-right", "-bottom", "-left"};

    /**
     * Checked only for page rules, the style attribute and the bgcolor and color attributes, never
     * for the built-in sheet.
     */
    private final boolean ignoreColors;
    private final boolean ignoreFonts;
    private final boolean ignoreImages;
    /** Rules: selector (String[] of compound selectors, outermost first), declarations, order. */
    private final Vector selectors = new Vector();
    /**
     * Declaration body of each rule, at the same index as its selector; a group such as h1,h2{...}
     * stores the same body twice.
     */
    private final Vector declarations = new Vector();
    /**
     * Boolean per rule, true for rules from addStyleSheet; styleOf adds 1000000 to their weight.
     */
    private final Vector fromPage = new Vector();

    public StyleEngine(boolean useDefaults, boolean ignoreColors, boolean ignoreFonts,
                       boolean ignoreImages) {
        this.ignoreColors = ignoreColors;
        this.ignoreFonts = ignoreFonts;
        this.ignoreImages = ignoreImages;
        if (useDefaults) {
            // Added before any page sheet, so built-in rules come first in the vectors.
            addSheet(DEFAULT_SHEET, false);
        }
    }

    /** Adds a style sheet the page loaded from url. */
    public void addStyleSheet(HtmlPage page, String url, String sheet) {
        addSheet(sheet, true);
    }

    private void addSheet(String sheet, boolean author) {
        StringBuffer clean = new StringBuffer();
        int i = 0;
        while (i < sheet.length()) {
            if (sheet.startsWith("/*", i)) {
                int end = sheet.indexOf("*/", i + 2);
                i = end < 0 ? sheet.length() : end + 2;
            } else {
                clean.append(sheet.charAt(i++));
            }
        }
        String text = clean.toString();
        int start = 0;
        // Each pass takes the text before the next { as the selector group and the text up to the
        // next } as the body; text after the last complete block is ignored.
        while (true) {
            int open = text.indexOf('{', start);
            int close = open < 0 ? -1 : text.indexOf('}', open);
            if (close < 0) {
                break;
            }
            String[] group = StringUtil.split(text.substring(start, open), ',');
            String body = text.substring(open + 1, close);
            for (int g = 0; g < group.length; g++) {
                String sel = group[g].trim();
                // Empty selectors and at-rules beginning with @ are skipped.
                if (sel.length() > 0 && sel.charAt(0) != '@') {
                    this.selectors.addElement(words(sel));
                    this.declarations.addElement(body);
                    this.fromPage.addElement(new Boolean(author));
                }
            }
            start = close + 1;
        }
    }

    /**
     * Splits at any character up to and including space and lowercases each word, so "DIV  P"
     * gives {"div", "p"}.
     */
    private static String[] words(String s) {
        Vector v = new Vector();
        int i = 0;
        while (i < s.length()) {
            while (i < s.length() && s.charAt(i) <= ' ') {
                i++;
            }
            int j = i;
            while (j < s.length() && s.charAt(j) > ' ') {
                j++;
            }
            if (j > i) {
                v.addElement(s.substring(i, j).toLowerCase());
            }
            i = j;
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    /** The style of the node, whose ancestors (outermost first) are given. */
    public CellAttributes styleOf(DomNode node, Vector ancestors, CellAttributes parent) {
        // Display is reset to inline, so only a matching rule makes an element a block, list item
        // or table part.
        CellAttributes style = new CellAttributes(parent);
        style.setKeyword(CellAttributes.DISPLAY, CellAttributes.INLINE);
        // Rules in order of specificity, then of appearance.
        int n = this.selectors.size();
        // Insertion sort: order holds rule indices and weight their keys. The strict > keeps rules
        // of equal weight in sheet order, so the later one is applied later.
        int[] order = new int[n];
        int[] weight = new int[n];
        int count = 0;
        for (int r = 0; r < n; r++) {
            String[] sel = (String[]) this.selectors.elementAt(r);
            if (matches(sel, node, ancestors)) {
                // Sum over the compounds: "#main p" weighs 100 + 1 = 101, and as a page rule
                // 1000101.
                int w = 0;
                for (int k = 0; k < sel.length; k++) {
                    w += specificity(sel[k]);
                }
                if (((Boolean) this.fromPage.elementAt(r)).booleanValue()) {
                    w += 1000000;
                }
                int at = count++;
                while (at > 0 && weight[at - 1] > w) {
                    order[at] = order[at - 1];
                    weight[at] = weight[at - 1];
                    at--;
                }
                order[at] = r;
                weight[at] = w;
            }
        }
        // Built-in rules, then the element's attributes, then the page's rules.
        int k = 0;
        // Weights below 1000000 belong to built-in rules; the presentational attributes are
        // applied between them and the page rules.
        for (; k < count && weight[k] < 1000000; k++) {
            declare(style, (String) this.declarations.elementAt(order[k]), false);
        }
        attributes(style, node);
        for (; k < count; k++) {
            declare(style, (String) this.declarations.elementAt(order[k]), true);
        }
        // Applied last, with author true so the ignore flags still apply.
        String own = node.attribute("style");
        if (own != null) {
            declare(style, own, true);
        }
        return style;
    }

    /** Presentational attributes, weighed like the built-in sheet. */
    private void attributes(CellAttributes style, DomNode node) {
        // align, width and valign are always applied; bgcolor and color are applied only without
        // ignoreColors.
        String v = node.attribute("align");
        if (v != null) {
            style.set(CellAttributes.TEXT_ALIGN, v);
        }
        v = node.attribute("width");
        if (v != null) {
            style.set(CellAttributes.WIDTH, v);
        }
        v = node.attribute("bgcolor");
        if (v != null && !this.ignoreColors) {
            style.set(CellAttributes.BACKGROUND, v);
        }
        v = node.attribute("color");
        if (v != null && !this.ignoreColors) {
            style.set(CellAttributes.COLOR, v);
        }
        v = node.attribute("valign");
        if (v != null) {
            style.set(CellAttributes.VERTICAL_ALIGN, v);
        }
    }

    /**
     * "ul.menu" weighs 10 + 1 = 11 and "#nav.item" 100 + 10 = 110; a leading name, including "*",
     * adds 1.
     */
    private static int specificity(String compound) {
        int w = 0;
        for (int i = 0; i < compound.length(); i++) {
            char c = compound.charAt(i);
            if (c == '#') {
                w += 100;
            } else if (c == '.') {
                w += 10;
            }
        }
        return w + (compound.length() > 0 && compound.charAt(0) != '.' && compound.charAt(0) != '#' ? 1 : 0);
    }

    /**
     * The last compound must match the node itself. Each earlier compound is then searched outward
     * from the innermost ancestor, beyond the previous match: for "ul a" with ancestors [html,
     * body, ul, li], li fails and ul matches.
     */
    private static boolean matches(String[] sel, DomNode node, Vector ancestors) {
        if (!matchesOne(sel[sel.length - 1], node)) {
            return false;
        }
        int a = ancestors.size() - 1;
        for (int k = sel.length - 2; k >= 0; k--) {
            while (a >= 0 && !matchesOne(sel[k], (DomNode) ancestors.elementAt(a))) {
                a--;
            }
            if (a < 0) {
                return false;
            }
            // Steps past the matched ancestor so that two compounds cannot both match the same
            // one.
            a--;
        }
        return true;
    }

    /** One compound selector: name, .class and #id parts, "*" for any element. */
    private static boolean matchesOne(String compound, DomNode node) {
        // "p.note#x" splits into "p", ".note" and "#x"; j starts at i + 1 so each part keeps its
        // leading . or #.
        int i = 0;
        while (i < compound.length()) {
            int j = i + 1;
            while (j < compound.length() && compound.charAt(j) != '.' && compound.charAt(j) != '#') {
                j++;
            }
            String part = compound.substring(i, j);
            if (part.startsWith(".")) {
                // Padding with spaces keeps ".ab" from matching class "abc"; only spaces separate
                // class names here.
                String classes = " " + lower(node.attribute("class")) + " ";
                if (classes.indexOf(" " + part.substring(1) + " ") < 0) {
                    return false;
                }
            } else if (part.startsWith("#")) {
                // The id is lowercased because selectors are lowercased by words.
                if (!part.substring(1).equals(lower(node.attribute("id")))) {
                    return false;
                }
            } else if (!part.equals("*") && !part.equals(node.tagName)) {
                return false;
            }
            i = j;
        }
        return true;
    }

    private static String lower(String s) {
        return s == null ? "" : s.toLowerCase();
    }

    private void declare(CellAttributes style, String body, boolean author) {
        String[] decls = StringUtil.split(body, ';');
        for (int d = 0; d < decls.length; d++) {
            int colon = decls[d].indexOf(':');
            if (colon < 0) {
                continue;
            }
            String name = decls[d].substring(0, colon).trim().toLowerCase();
            String value = decls[d].substring(colon + 1).trim();
            // Everything from ! on is removed, so "red !important" becomes "red".
            int bang = value.indexOf('!');
            if (bang >= 0) {
                value = value.substring(0, bang).trim();
            }
            // For page rules only: ignoreColors drops every name containing "color" (color,
            // background-color, border-top-color); ignoreImages drops a background shorthand with
            // url( entirely, its colour included.
            if (author && (this.ignoreColors && name.indexOf("color") >= 0
                    || this.ignoreFonts && name.startsWith("font")
                    || this.ignoreImages && name.equals("background") && value.indexOf("url(") >= 0)) {
                continue;
            }
            declareOne(style, name, value);
        }
    }

    private static void declareOne(CellAttributes style, String name, String value) {
        // Exact names are tried first, so border-color is set here before the prefix handling
        // below.
        for (int i = 0; i < PROPERTIES.length; i++) {
            if (PROPERTIES[i].equals(name)) {
                style.set(IDS[i], value);
                return;
            }
        }
        // Other unknown names are ignored without error.
        int base = name.startsWith("padding") ? CellAttributes.PADDING
                : name.startsWith("margin") ? CellAttributes.MARGIN
                : name.startsWith("border") ? CellAttributes.BORDER : -1;
        if (base < 0) {
            return;
        }
        // rest is the name after its prefix: "margin-left" gives "-left" and "padding" gives "".
        String rest = name.substring(name.indexOf(base == CellAttributes.PADDING ? "padding"
                : base == CellAttributes.MARGIN ? "margin" : "border")
                + (base == CellAttributes.PADDING ? 7 : base == CellAttributes.MARGIN ? 6 : 6));
        if (base == CellAttributes.BORDER) {
            if (rest.endsWith("-color")) {
                style.set(CellAttributes.BORDER_COLOR, value);
                return;
            }
            if (rest.endsWith("-width")) {
                // "border-top-width" leaves "-top", and "border-width" leaves "".
                rest = rest.substring(0, rest.length() - 6);
            } else {
                // Shorthand: a width and a colour among the words.
                String[] w = words(value);
                value = "0";
                for (int k = 0; k < w.length; k++) {
                    if (w[k].length() > 0 && Character.isDigit(w[k].charAt(0))) {
                        value = w[k];
                    } else if (!w[k].equals("solid") && !w[k].equals("none")) {
                        style.set(CellAttributes.BORDER_COLOR, w[k]);
                    }
                }
            }
        }
        for (int s = 0; s < 4; s++) {
            if (rest.equals(SIDES[s])) {
                // Sets the id s places past base, top being 0 and left 3.
                style.set(base + s, value);
                return;
            }
        }
        // An empty rest is a shorthand for all four sides; any other rest, such as "-style", sets
        // nothing.
        if (rest.length() == 0) {
            String[] v = words(value);
            if (v.length == 0) {
                return;
            }
            // 1 to 4 values: top, right, bottom, left as CSS spreads them.
            int[] pick = v.length == 1 ? new int[] {0, 0, 0, 0} : v.length == 2 ? new int[] {0, 1, 0, 1}
                    : v.length == 3 ? new int[] {0, 1, 2, 1} : new int[] {0, 1, 2, 3};
            for (int s = 0; s < 4; s++) {
                style.set(base + s, v[pick[s]]);
            }
        }
    }
}
