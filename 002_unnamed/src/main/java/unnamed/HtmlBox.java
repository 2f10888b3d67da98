/*
 * Builds a tree of boxes from a DOM element, lays it out to a width, measures it, paints it and
 * moves a focus between its links. A constructor's build call sorts the element's children: each
 * block-level child gets its own box, and each run of inline children goes into one anonymous line
 * box as entries of text, image, line break or named anchor. layoutAt then stacks child boxes,
 * sizes an image, or wraps the entries into lines (layoutLines, addRun, finishLine), and records
 * everything it placed in items. paintAt and collectLinks only walk items, so a box shows nothing
 * and has no links until it has been laid out. Every box reaches the root of its tree through
 * owner: the root keeps the focused widget, relayout climbs to it, and page() finds the HtmlPage
 * through it.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Font;

/**
 * The box of an HTML element, laid out as CSS does it in outline: margin, border and padding
 * around content that is either a stack of block boxes or lines of inline content (text runs,
 * links, images, line breaks) wrapped to the width and aligned by text-align. A table is a
 * TableLayout, an image an HtmlBox of its own whose image comes in later. children holds the boxes
 * built from the element, items what the last layout placed (painted and focused in order).
 * computeWidths works out minContentWidth (narrowest width the content takes) and
 * maxContentWidth (width of the content without wrapping).
 */
public class HtmlBox extends Widget {
    /**
     * Shared by all boxes and keyed by "size/style/colour", so each distinct font is made once;
     * nothing here ever removes an entry.
     */
    private static final Hashtable FONTS = new Hashtable();

    /**
     * For an anonymous line box this is the enclosing element, not an element of the line's own.
     */
    public DomNode node;
    /** The element whose content the box shows, and which a link search starts from. */
    public DomNode body;
    public Bitmap image;
    public Vector children = new Vector();
    /**
     * Holds AnchorWidget pieces, anchor marks and nested boxes, in the order they were placed.
     */
    public Vector items = new Vector();
    /**
     * Set by layout and cleared by relayout.
     */
    public boolean laidOut;
    /**
     * Set by relayout and cleared by measure.
     */
    public boolean dirty;
    /** True while the last layout still holds; layoutWidth is the width it was made for. */
    public boolean layoutValid;
    public int layoutWidth;
    public int minContentWidth;
    public int maxContentWidth;
    /**
     * Margin, border and padding on the left (side index 3), summed; rightPad sums side index 1
     * the same way.
     */
    public int leftPad;
    public int rightPad;
    /** Height the last layout gave the box. */
    public int baseHeight;
    /**
     * Subtracted from the paint position of every item, which shifts the content of the box.
     */
    public int originX;
    public int originY;
    /** The box this one was built in, null for the page. */
    private HtmlBox owner;
    /** Inline content of an anonymous line box: Object[] {text or node, style, link}. */
    private Vector inline;
    private boolean preformatted;
    /**
     * Only the root's value is read or written; see root().
     */
    private Widget focused;

    /** A box for the element; with build its content is built at once. */
    public HtmlBox(DomNode node, boolean build) {
        // Position and size are all zero until a layout sets them.
        super(0, 0, 0, 0);
        this.node = node;
        this.body = node;
        if (build && node != null) {
            // Not preformatted, and the content starts a line.
            build(node, new boolean[] {false, true});
        }
    }

    /** A box for the element with its content built; state as for build. */
    public HtmlBox(DomNode node, boolean[] state) {
        this(node, false);
        build(node, state);
    }

    /**
     * Used for child boxes so that page(), root() and relayout can reach the top of the tree.
     */
    private HtmlBox(DomNode node, HtmlBox owner) {
        this(node, false);
        this.owner = owner;
    }

    /**
     * If the root of the owner chain is not an HtmlPage, the box falls back to the page its own
     * node names.
     */
    private HtmlPage page() {
        HtmlBox b = this;
        while (b.owner != null) {
            b = b.owner;
        }
        if (b instanceof HtmlPage) {
            return (HtmlPage) b;
        }
        return this.node == null ? null : this.node.page;
    }

    private HtmlBox root() {
        HtmlBox b = this;
        while (b.owner != null) {
            b = b.owner;
        }
        return b;
    }

    /**
     * A box with no node gets empty attributes rather than null.
     */
    private CellAttributes style() {
        return this.node == null ? new CellAttributes(null) : this.node.attrs;
    }

    /**
     * Builds the boxes for the element's content. state[0] keeps white space as written (pre);
     * state[1] is true while the content starts a line.
     */
    public void build(DomNode from, boolean[] state) {
        // Clearing first means that a second build replaces the content instead of adding to it.
        this.children.removeAllElements();
        // Preformatting is inherited from the caller's state, or switched on by this element's own
        // white-space.
        this.preformatted = state[0] || from.attrs.getKind(CellAttributes.WHITE_SPACE) == CellAttributes.PRE;
        HtmlBox line = null;
        for (int i = 0; i < from.getChildCount(); i++) {
            // Text children (type 2) have no attributes of their own, so 0 stands in for their
            // display kind.
            int display = from.getChildType(i) == 1 ? from.getChild(i).attrs.getKind(CellAttributes.DISPLAY) : 0;
            if (display == CellAttributes.NONE) {
                continue;
            }
            // Each block-level child gets a box of its own, while consecutive inline children
            // share one line box.
            if (display == CellAttributes.BLOCK || display == CellAttributes.LIST_ITEM
                    || display == CellAttributes.TABLE || display == CellAttributes.TABLE_ROW
                    || display == CellAttributes.TABLE_CELL) {
                DomNode child = from.getChild(i);
                HtmlBox box;
                if (display == CellAttributes.TABLE) {
                    box = new TableLayout(child);
                } else {
                    box = new HtmlBox(child, this);
                    // A nested block inherits preformatting and starts on a fresh line.
                    box.build(child, new boolean[] {this.preformatted, true});
                    if (display == CellAttributes.LIST_ITEM) {
                        // This runs after build, so the item's first line box, if it has one,
                        // already exists to take the mark.
                        box.marker(from, child);
                    }
                }
                // Set here as well because the TableLayout constructor does not link the table to
                // this box.
                box.owner = this;
                this.children.addElement(box);
                // Inline content that follows a block starts a new line box after it.
                line = null;
            } else {
                if (line == null) {
                    line = new HtmlBox(from, this);
                    line.inline = new Vector();
                    line.preformatted = this.preformatted;
                    this.children.addElement(line);
                }
                if (from.getChildType(i) == 2) {
                    // A text entry carries the parent's attributes and the nearest enclosing link,
                    // if there is one.
                    line.inline.addElement(new Object[] {from.textAt(i), from.attrs, findLink(from)});
                } else {
                    line.addInline(from.getChild(i));
                }
            }
        }
    }

    /** Puts the list marker ("•" or the item's number) in front of a list item's content. */
    private void marker(DomNode list, DomNode item) {
        String mark = "\u2022 ";
        if (list.attrs.getKind(CellAttributes.LIST_STYLE) == CellAttributes.DECIMAL) {
            // n counts the list-item element children that come before item. For example, the
            // third li gets "3. ", because text children in between are not counted.
            int n = 1;
            for (int i = 0; i < list.getChildCount() && !(list.getChildType(i) == 1 && list.getChild(i) == item); i++) {
                if (list.getChildType(i) == 1 && list.getChild(i).attrs.getKind(CellAttributes.DISPLAY) == CellAttributes.LIST_ITEM) {
                    n++;
                }
            }
            mark = n + ". ";
        }
        // If the item starts with a block, or has no content, a line box is inserted in front of
        // it so that the mark sits on a line of its own.
        HtmlBox first = this.children.size() > 0 ? (HtmlBox) this.children.elementAt(0) : null;
        if (first == null || first.inline == null) {
            first = new HtmlBox(item, this);
            first.inline = new Vector();
            this.children.insertElementAt(first, 0);
        }
        first.inline.insertElementAt(new Object[] {mark, item.attrs, null}, 0);
    }

    /**
     * Walks up from n itself and returns the first "a" element that has an href, or null at the
     * top of the tree.
     */
    private static DomNode findLink(DomNode n) {
        while (n != null && !(n.tagName.equals("a") && n.attribute("href") != null)) {
            n = n.parent;
        }
        return n;
    }

    /**
     * Nested inline elements are flattened into this line's entries. Only br and img become
     * entries of their own; other elements add an anchor entry when they carry a name or id,
     * followed by their content.
     */
    private void addInline(DomNode element) {
        if (element.tagName.equals("br")) {
            this.inline.addElement(new Object[] {element, element.attrs, null});
            return;
        }
        if (element.tagName.equals("img")) {
            // The picture's owner is this line box, so its own image requests and relayouts reach
            // the page.
            HtmlBox picture = new HtmlBox(element, this);
            this.inline.addElement(new Object[] {picture, element.attrs, findLink(element)});
            return;
        }
        if (element.attribute("name") != null || element.attribute("id") != null) {
            this.inline.addElement(new Object[] {element, element.attrs, null});
        }
        for (int i = 0; i < element.getChildCount(); i++) {
            if (element.getChildType(i) == 2) {
                this.inline.addElement(new Object[] {element.textAt(i), element.attrs, findLink(element)});
            } else if (element.getChild(i).attrs.getKind(CellAttributes.DISPLAY) != CellAttributes.NONE) {
                addInline(element.getChild(i));
            }
        }
    }

    /**
     * Small and large map to MIDP sizes, and anything else is medium. Bold, italic and underline
     * are ORed into a single style, and the colour defaults to opaque black.
     */
    static TextRenderer fontFor(CellAttributes s) {
        int size = s.getKind(CellAttributes.FONT_SIZE) == CellAttributes.SMALL ? Font.SIZE_SMALL
                : s.getKind(CellAttributes.FONT_SIZE) == CellAttributes.LARGE ? Font.SIZE_LARGE : Font.SIZE_MEDIUM;
        int style = (s.getKind(CellAttributes.FONT_WEIGHT) == CellAttributes.BOLD ? Font.STYLE_BOLD : 0)
                | (s.getKind(CellAttributes.FONT_STYLE) == CellAttributes.ITALIC ? Font.STYLE_ITALIC : 0)
                | (s.getKind(CellAttributes.TEXT_DECORATION) == CellAttributes.UNDERLINE ? Font.STYLE_UNDERLINED : 0);
        int color = s.getColor(CellAttributes.COLOR, 0xFF000000);
        String key = size + "/" + style + "/" + color;
        TextRenderer f = (TextRenderer) FONTS.get(key);
        if (f == null) {
            f = new CanvasPainter(Font.getFont(Font.FACE_PROPORTIONAL, style, size), color);
            FONTS.put(key, f);
        }
        return f;
    }

    // ---- layout ----

    public final void layout(int width, Path floats, boolean direct) {
        // laidOut is set only after layoutAt returns.
        layoutAt(width, floats, direct);
        this.laidOut = true;
    }

    /** Lays the box out at the width (margins included); redone only when needed. */
    public void layoutAt(int width, Path floats, boolean direct) {
        // A valid layout is reused only at the same width; a non-null floats always forces the
        // work to be done again.
        if (this.layoutValid && width == this.layoutWidth && floats == null) {
            return;
        }
        this.layoutValid = true;
        this.layoutWidth = width;
        // Without this, a second layout would add every widget to items a second time.
        clearLayout();
        // A line box's node is its parent element, whose margins, borders and padding the parent
        // box has already applied, so an empty style is used here instead.
        CellAttributes s = this.inline == null ? style() : new CellAttributes(null);
        this.leftPad = s.getInt(CellAttributes.MARGIN + 3, width) + s.getInt(CellAttributes.BORDER + 3, width)
                + s.getInt(CellAttributes.PADDING + 3, width);
        this.rightPad = s.getInt(CellAttributes.MARGIN + 1, width) + s.getInt(CellAttributes.BORDER + 1, width)
                + s.getInt(CellAttributes.PADDING + 1, width);
        int top = s.getInt(CellAttributes.MARGIN, width) + s.getInt(CellAttributes.BORDER, width)
                + s.getInt(CellAttributes.PADDING, width);
        int bottom = s.getInt(CellAttributes.MARGIN + 2, width) + s.getInt(CellAttributes.BORDER + 2, width)
                + s.getInt(CellAttributes.PADDING + 2, width);
        // For example, a width of 200 with 10 on each side gives an inner width of 180; a style
        // width of 150 then narrows it to 150.
        int inner = width - this.leftPad - this.rightPad;
        if (s.getFlag(CellAttributes.WIDTH, false)) {
            inner = Math.min(inner, s.getInt(CellAttributes.WIDTH, inner));
        }
        int y = top;
        // An image ignores the width it is given: its size comes from its attributes or its
        // bitmap, with a 16 by 16 placeholder until the bitmap arrives.
        if (isImage()) {
            y += imageHeight();
            inner = imageWidth();
            width = inner + this.leftPad + this.rightPad;
        } else if (this.inline != null) {
            y = layoutLines(inner, y);
        } else {
            // Child boxes stack downwards at leftPad and are added to the end of items in order.
            for (int i = 0; i < this.children.size(); i++) {
                HtmlBox child = (HtmlBox) this.children.elementAt(i);
                child.layout(inner, null, false);
                child.setX(this.leftPad);
                child.setY(y);
                placeChild(child, this.items.size());
                y += child.height;
            }
        }
        // A style height acts only as a minimum for the content; it never cuts taller content
        // short.
        if (s.getFlag(CellAttributes.HEIGHT, false)) {
            y = Math.max(y, top + s.getInt(CellAttributes.HEIGHT, 0));
        }
        setWidth(width);
        setHeight(y + bottom);
        // Records the height from layout, before any later adjustHeight stretching.
        this.baseHeight = this.height;
        invalidate();
    }

    private boolean isImage() {
        // A line box whose node is an img element is not itself an image.
        return this.node != null && this.node.tagName.equals("img") && this.inline == null;
    }

    private int imageWidth() {
        if (this.image != null) {
            return this.node.getIntAttr("width", this.image.getWidth());
        }
        return this.node.getIntAttr("width", 16);
    }

    private int imageHeight() {
        if (this.image != null) {
            return this.node.getIntAttr("height", this.image.getHeight());
        }
        return this.node.getIntAttr("height", 16);
    }

    /** Wraps the inline content into lines from y; returns the y under the last line. */
    private int layoutLines(int inner, int y) {
        // line holds the widgets of the current line, with x positions relative to the line start;
        // start suppresses white space at the beginning of a line.
        Vector line = new Vector();
        int x = 0;
        int lineHeight = 0;
        boolean start = true;
        HtmlPage page = page();
        for (int e = 0; e < this.inline.size(); e++) {
            Object[] entry = (Object[]) this.inline.elementAt(e);
            CellAttributes s = (CellAttributes) entry[1];
            DomNode link = (DomNode) entry[2];
            if (entry[0] instanceof DomNode) {
                DomNode n = (DomNode) entry[0];
                if (n.tagName.equals("br")) {
                    // A line break ends the line with at least the font height, so an empty line
                    // still takes up space.
                    y = finishLine(line, inner, y, Math.max(lineHeight, fontFor(s).getFontHeight()));
                    x = 0;
                    lineHeight = 0;
                    start = true;
                } else if (page != null) {
                    String name = n.attribute("name") != null ? n.attribute("name") : n.attribute("id");
                    AnchorWidget mark = new AnchorWidget(n, "", fontFor(s), false);
                    mark.setBounds(x, 0, 0, 0);
                    line.addElement(mark);
                    page.namedItems.put(name, mark);
                }
                continue;
            }
            if (entry[0] instanceof HtmlBox) {
                HtmlBox picture = (HtmlBox) entry[0];
                // While the bitmap is missing, each layout asks the page for it as resource kind
                // 2.
                if (picture.image == null && page != null && picture.node.attribute("src") != null) {
                    page.requestResource(picture.node.attribute("src"), 2, picture);
                }
                picture.layout(inner, null, false);
                // A picture moves to the next line only when something is already on the current
                // line.
                if (x > 0 && x + picture.width > inner) {
                    y = finishLine(line, inner, y, lineHeight);
                    x = 0;
                    lineHeight = 0;
                }
                picture.setX(x);
                // Inside a link, the picture points at the link and can take the focus.
                picture.body = link != null ? link : picture.node;
                picture.focusable = link != null;
                line.addElement(picture);
                x += picture.width;
                lineHeight = Math.max(lineHeight, picture.height);
                start = false;
                continue;
            }
            String text = (String) entry[0];
            TextRenderer font = fontFor(s);
            boolean pre = this.preformatted || s.getKind(CellAttributes.WHITE_SPACE) == CellAttributes.PRE;
            boolean nowrap = s.getKind(CellAttributes.WHITE_SPACE) == CellAttributes.NOWRAP;
            int i = 0;
            StringBuffer run = new StringBuffer();
            int runX = x;
            // i runs one past the end, and the sentinel '\n' there does not end a line because of
            // the i < length test below.
            while (i <= text.length()) {
                char c = i < text.length() ? text.charAt(i) : '\n';
                // In preformatted text, each newline ends the line.
                if (pre && c == '\n' && i < text.length()) {
                    addRun(line, run, runX, font, link);
                    y = finishLine(line, inner, y, Math.max(lineHeight, font.getFontHeight()));
                    x = 0;
                    runX = 0;
                    lineHeight = 0;
                    start = true;
                    i++;
                    continue;
                }
                if (i == text.length()) {
                    break;
                }
                // A run of white space collapses to one space, and none is kept at the start of a
                // line.
                if (!pre && c <= ' ') {
                    if (!start && (run.length() == 0 || run.charAt(run.length() - 1) != ' ')) {
                        run.append(' ');
                        x += font.charWidth(' ');
                    }
                    i++;
                    continue;
                }
                int j = i;
                // A word runs to the next white space, or in preformatted text to the next
                // newline, so preformatted lines never wrap.
                while (j < text.length() && (pre ? text.charAt(j) != '\n' : text.charAt(j) > ' ')) {
                    j++;
                }
                String word = text.substring(i, j);
                int w = font.stringWidth(word);
                // For example, with an inner width of 100, x at 80 and a word 30 wide, the
                // trailing space is dropped and the word starts the next line. A word that is too
                // wide at the start of a line stays there and overflows.
                if (!nowrap && !pre && x + w > inner && x > 0) {
                    if (run.length() > 0 && run.charAt(run.length() - 1) == ' ') {
                        run.setLength(run.length() - 1);
                    }
                    addRun(line, run, runX, font, link);
                    y = finishLine(line, inner, y, Math.max(lineHeight, font.getFontHeight()));
                    x = 0;
                    runX = 0;
                    lineHeight = 0;
                }
                run.append(word);
                x += w;
                lineHeight = Math.max(lineHeight, font.getFontHeight());
                start = false;
                i = j;
            }
            // Each entry ends its own run, so a change of font or link starts a new widget.
            addRun(line, run, runX, font, link);
        }
        if (line.size() > 0) {
            y = finishLine(line, inner, y, lineHeight);
        }
        return y;
    }

    /**
     * A run becomes one widget that can take the focus only inside a link; an empty run adds
     * nothing. Clearing run lets the caller reuse it.
     */
    private static void addRun(Vector line, StringBuffer run, int x, TextRenderer font, DomNode link) {
        if (run.length() > 0) {
            AnchorWidget piece = new AnchorWidget(link, run.toString(), font, link != null);
            piece.setBounds(x, 0, font.stringWidth(run.toString()), font.getFontHeight());
            line.addElement(piece);
            run.setLength(0);
        }
    }

    /** Places the widgets of a line at y, aligned as text-align says; returns the next y. */
    private int finishLine(Vector line, int inner, int y, int lineHeight) {
        // used is the right edge of the widest widget on the line.
        int used = 0;
        for (int i = 0; i < line.size(); i++) {
            Widget w = (Widget) line.elementAt(i);
            used = Math.max(used, w.posX + w.width);
        }
        // The alignment comes from the node's style, which for a line box is that of the enclosing
        // element.
        int align = style().getKind(CellAttributes.TEXT_ALIGN);
        // For example, an inner width of 180 with 120 used and centred text gives a shift of 30.
        // An overfull line gives a negative shift, which max(0) turns into left alignment.
        int shift = align == CellAttributes.RIGHT ? inner - used
                : align == CellAttributes.CENTER ? (inner - used) / 2 : 0;
        for (int i = 0; i < line.size(); i++) {
            Widget w = (Widget) line.elementAt(i);
            // Widgets are bottom-aligned on the line, and each is added to items as it is placed.
            w.setPosition(this.leftPad + Math.max(0, shift) + w.posX, y + lineHeight - w.height);
            this.items.addElement(w);
        }
        line.removeAllElements();
        return y + lineHeight;
    }

    /** Drops what the last layout placed. */
    public void clearLayout() {
        this.items.removeAllElements();
    }

    /** Makes the child lay itself out again at its next layout. */
    public void resetChild(HtmlBox child) {
        child.layoutValid = false;
    }

    /** Places the child box at the index of the items. */
    public void placeChild(HtmlBox child, int index) {
        child.owner = this;
        // An index beyond the end is clamped, so the child is appended.
        this.items.insertElementAt(child, Math.min(index, this.items.size()));
    }

    /** The box was made taller by delta: its content moves down as vertical-align says. */
    public void adjustHeight(int delta) {
        int align = style().getKind(CellAttributes.VERTICAL_ALIGN);
        // For example, with a delta of 20, top alignment moves the content by 0, bottom by 20, and
        // anything else by 10. Only the items move; the box's own height is left to the caller.
        int shift = align == CellAttributes.TOP ? 0 : align == CellAttributes.BOTTOM ? delta : delta / 2;
        if (shift != 0) {
            for (int i = 0; i < this.items.size(); i++) {
                Widget w = (Widget) this.items.elementAt(i);
                w.setPosY(w.posY + shift);
            }
        }
    }

    public void setX(int x) {
        setPosX(x);
    }

    public void setY(int y) {
        setPosY(y);
    }

    /** The layout no longer holds: it is redone, up to the page. */
    public void relayout() {
        // Clearing layoutValid makes the next layoutAt do the work again even at the same width;
        // only the root invalidates.
        this.layoutValid = false;
        this.laidOut = false;
        this.dirty = true;
        if (this.owner != null) {
            this.owner.relayout();
        } else {
            invalidate();
        }
    }

    // ---- measuring ----

    /** Works out minContentWidth and maxContentWidth for the given width. */
    public void computeWidths(int width) {
        // Uses the same empty style for line boxes as layoutAt, and counts both horizontal sides.
        CellAttributes s = this.inline == null ? style() : new CellAttributes(null);
        int sides = s.getInt(CellAttributes.MARGIN + 1, width) + s.getInt(CellAttributes.MARGIN + 3, width)
                + s.getInt(CellAttributes.BORDER + 1, width) + s.getInt(CellAttributes.BORDER + 3, width)
                + s.getInt(CellAttributes.PADDING + 1, width) + s.getInt(CellAttributes.PADDING + 3, width);
        int narrow = 0;
        int wide = 0;
        if (isImage()) {
            narrow = wide = imageWidth();
        } else if (this.inline != null) {
            // narrow is the widest single word or image, and lineWidth adds up a line between
            // breaks.
            int lineWidth = 0;
            for (int e = 0; e < this.inline.size(); e++) {
                Object[] entry = (Object[]) this.inline.elementAt(e);
                if (entry[0] instanceof HtmlBox) {
                    int w = ((HtmlBox) entry[0]).measure(width);
                    narrow = Math.max(narrow, w);
                    lineWidth += w;
                } else if (entry[0] instanceof String) {
                    TextRenderer font = fontFor((CellAttributes) entry[1]);
                    String text = (String) entry[0];
                    int i = 0;
                    while (i < text.length()) {
                        int j = i;
                        while (j < text.length() && text.charAt(j) > ' ') {
                            j++;
                        }
                        int w = font.stringWidth(text.substring(i, j));
                        narrow = Math.max(narrow, w);
                        // A space is counted only when white space follows the word. For example,
                        // words 10 and 12 wide with a space of 3 give a narrow of 12 and a line of
                        // 25.
                        lineWidth += w + (j < text.length() ? font.charWidth(' ') : 0);
                        i = j + 1;
                    }
                } else if (((DomNode) entry[0]).tagName.equals("br")) {
                    wide = Math.max(wide, lineWidth);
                    lineWidth = 0;
                }
            }
            wide = Math.max(wide, lineWidth);
        } else {
            // A stack is as narrow as its narrowest-possible widest child, and as wide as its
            // widest unwrapped child.
            for (int i = 0; i < this.children.size(); i++) {
                HtmlBox child = (HtmlBox) this.children.elementAt(i);
                narrow = Math.max(narrow, child.minWidth(width));
                wide = Math.max(wide, child.maxWidth(width));
            }
        }
        this.minContentWidth = narrow + sides;
        // Taking the maximum keeps maxContentWidth at least as large as minContentWidth.
        this.maxContentWidth = Math.max(narrow, wide) + sides;
    }

    /** The narrowest width the content takes. */
    public int measure(int width) {
        // Every call measures again from scratch; dirty is only cleared here.
        this.dirty = false;
        computeWidths(width);
        return this.minContentWidth;
    }

    public int minWidth(int width) {
        return measure(width);
    }

    public int maxWidth(int width) {
        measure(width);
        return this.maxContentWidth;
    }

    /** The width set by the style, else the content's width without wrapping. */
    public int prefWidth(int width) {
        CellAttributes s = style();
        // A style width applies only to element boxes, never to line boxes.
        if (this.inline == null && s.getFlag(CellAttributes.WIDTH, false)) {
            return s.getInt(CellAttributes.WIDTH, width);
        }
        return maxWidth(width);
    }

    // ---- painting and focus ----

    public void paintAt(CanvasPainter g, int x, int y) {
        // Line boxes draw no background or border, since their node's box already did.
        if (this.inline == null) {
            CellAttributes s = style();
            int left = x + s.getInt(CellAttributes.MARGIN + 3, this.width);
            int top = y + s.getInt(CellAttributes.MARGIN, this.width);
            int w = this.width - s.getInt(CellAttributes.MARGIN + 1, this.width) - (left - x);
            int h = this.height - s.getInt(CellAttributes.MARGIN + 2, this.width) - (top - y);
            int background = s.getColor(CellAttributes.BACKGROUND, 0);
            // The default background has alpha 0, so nothing is filled unless the style gives a
            // colour.
            if ((background >>> 24) != 0) {
                g.setColor(background);
                g.fillRect(left, top, w, h);
            }
            g.setColor(s.getColor(CellAttributes.BORDER_COLOR, 0xFF808080));
            // The border sides are in the order top, right, bottom, left, each drawn only when its
            // width is positive.
            int[] sides = {s.getInt(CellAttributes.BORDER, this.width), s.getInt(CellAttributes.BORDER + 1, this.width),
                    s.getInt(CellAttributes.BORDER + 2, this.width), s.getInt(CellAttributes.BORDER + 3, this.width)};
            if (sides[0] > 0) g.fillRect(left, top, w, sides[0]);
            if (sides[1] > 0) g.fillRect(left + w - sides[1], top, sides[1], h);
            if (sides[2] > 0) g.fillRect(left, top + h - sides[2], w, sides[2]);
            if (sides[3] > 0) g.fillRect(left, top, sides[3], h);
        }
        if (isImage() && this.image != null) {
            // The image sits at the bottom of the box, at leftPad.
            g.drawImage(this.image, x + this.leftPad, y + this.height - imageHeight());
        }
        // An image inside a link shows the focus as a frame around the whole box.
        if (this.focusable && isImage() && root().focused == this) {
            g.setColor(0xFF0000CC);
            g.drawRect(x, y, this.width - 1, this.height - 1);
        }
        for (int i = 0; i < this.items.size(); i++) {
            ((Widget) this.items.elementAt(i)).paintIfVisible(g, x - this.originX, y - this.originY);
        }
    }

    /** A box marked focusable answers keys (its links take the focus in turn). */
    public boolean isAnimating() {
        return this.focusable;
    }

    /** The focused link, or null. */
    public Widget getFocused() {
        return root().focused;
    }

    public int getItemCount() {
        return this.items.size();
    }

    public Widget getChild(int index) {
        return (Widget) this.items.elementAt(index);
    }

    /** Up and down move the focus to the previous or next link; -1 when there is none. */
    public int handleKey(KeyEvent event) {
        if (event.code != 1 && event.code != 2) {
            return -1;
        }
        // Links are collected in item order through every nested box. With no focus, down picks
        // the first link and up the last.
        Vector links = new Vector();
        root().collectLinks(links);
        HtmlBox r = root();
        int at = r.focused == null ? -1 : links.indexOf(r.focused);
        int next = event.code == 2 ? at + 1 : (at < 0 ? links.size() - 1 : at - 1);
        // Going past either end returns -1 and leaves the focus where it was.
        if (next < 0 || next >= links.size()) {
            return -1;
        }
        Widget old = r.focused;
        r.focused = (Widget) links.elementAt(next);
        // The old link is deselected and the new one selected, and both are repainted.
        if (old instanceof AnchorWidget) {
            ((AnchorWidget) old).selected = false;
        }
        if (r.focused instanceof AnchorWidget) {
            ((AnchorWidget) r.focused).selected = true;
        }
        if (old != null) {
            old.invalidate();
        }
        r.focused.invalidate();
        return 0;
    }

    /**
     * Depth first: a focusable box, such as an image in a link, comes before anything inside it.
     */
    private void collectLinks(Vector links) {
        for (int i = 0; i < this.items.size(); i++) {
            Widget w = (Widget) this.items.elementAt(i);
            if (w instanceof HtmlBox) {
                if (w.focusable) {
                    links.addElement(w);
                }
                ((HtmlBox) w).collectLinks(links);
            } else if (w.focusable) {
                links.addElement(w);
            }
        }
    }
}
