package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A scrollable multi-line rich-text view. The text may hold "\n" line breaks, colour tags
 * ("<clr#0xRRGGBB/>") and media tags ("<img#src="url"/>", "<vid#...", "<aud#..."). It is wrapped
 * to the widget's width into rows of MediaTextItem; 100/200 scroll (or move between visible media
 * rows) and 300/400/500 go to the focused media row.
 */
public class StatusItem extends Widget implements ValueListener
{
    /** Longer texts lose whole leading lines until they fit (a chat log keeps its end). */
    public int maxChars = 2000;

    private static final int BAR = 3;

    private String text = "";
    /** Graphics.HCENTER or RIGHT; anything else is left aligned. */
    private int hAlign = Graphics.LEFT;
    /** Graphics.VCENTER or BOTTOM place a text shorter than the view; anything else is top. */
    private int vAlign = Graphics.TOP;
    /** Graphics.BOTTOM: each new text is shown from its end; anything else: from its start. */
    private int follow = Graphics.TOP;

    private MediaTextItem[] rows = new MediaTextItem[0];
    private int[] rowX = new int[0];
    private int[] rowY = new int[0];
    private int contentHeight;
    private int scrollPos;
    private int focusedRow = -1;
    private int layoutFontHeight;
    private int maxImgW;
    private int maxImgH;

    // wrap state, used only inside rebuild()
    private Vector wrapTexts;
    private Vector wrapWidths;
    private StringBuffer wrapRow;
    private int wrapW;
    private int wrapCount;

    public StatusItem(int id, SoftKeyScreen parent, int x, int y, int w, int h)
    {
        super(id, parent);
        setBounds(x, y, w, h);
        rebuild();
    }

    /**
     * horizontal: alignment of the rows (Graphics.HCENTER, RIGHT, else left); vertical: place
     * of a text shorter than the view (VCENTER, BOTTOM, else top); shownEnd: which end of a longer
     * text is shown after setText (BOTTOM follows the end, as a log does; else the start).
     */
    public void configure(int horizontal, int vertical, int shownEnd)
    {
        synchronized (this) {
            hAlign = horizontal;
            vAlign = vertical;
            follow = shownEnd;
            rebuild();
            if (follow == Graphics.BOTTOM) {
                scrollPos = maxScroll();
            }
        }
        repaintArea();
    }

    public void setText(String s)
    {
        if (s == null) {
            s = "";
        }
        if (maxChars > 0 && s.length() > maxChars) {
            s = trimHead(s);
        }
        synchronized (this) {
            if (s.equals(text) && layoutFontHeight == Widget.defaultFont.getHeight()) {
                return;
            }
            text = s;
            scrollPos = 0;
            rebuild();
            if (follow == Graphics.BOTTOM) {
                scrollPos = maxScroll();
            }
        }
        repaintArea();
    }

    /** The text shown, with the tags of pictures that failed replaced by their notice. */
    public synchronized String getText()
    {
        return text;
    }

    /** The width a row segment takes when drawn: colour tags none, media their picture. */
    public int stringWidth(String segment)
    {
        if (segment.startsWith("<clr")) {
            return 0;
        }
        if (isMedia(segment)) {
            int w = mediaWidth(segment);
            return w < 0 ? 0 : w;
        }
        return Widget.defaultFont.stringWidth(segment);
    }

    /** A picture failed (e.g. "<url> resimBoyutAsimi"): its tag is replaced by the message. */
    public void onValue(String value)
    {
        if (value == null) {
            return;
        }
        int sp = value.indexOf(' ');
        String url = sp < 0 ? value : value.substring(0, sp);
        String tag = "<img#src=\"" + url + "\"/>";
        String s = text;
        int i = s.indexOf(tag);
        if (i < 0) {
            return;
        }
        StringBuffer sb = new StringBuffer();
        int from = 0;
        while (i >= 0) {
            sb.append(s.substring(from, i)).append(value);
            from = i + tag.length();
            i = s.indexOf(tag, from);
        }
        sb.append(s.substring(from));
        relayoutKeepingScroll(sb.toString());
    }

    /** A picture arrived: the rows are measured again with it. */
    public void onDone()
    {
        relayoutKeepingScroll(text);
    }

    public void onEnter()
    {
        // The font follows the size setting; wrap again if it changed since the last layout.
        if (layoutFontHeight != Widget.defaultFont.getHeight()) {
            relayoutKeepingScroll(text);
        }
    }

    public void unload()
    {
        MediaTextItem[] r = rows;
        for (int i = 0; i < r.length; i++) {
            r[i].unload();
        }
    }

    public void deselect()
    {
        super.deselect();
        synchronized (this) {
            unfocus();
        }
    }

    public boolean handleKey(int key)
    {
        if (key == 300 || key == 400 || key == 500) {
            MediaTextItem row = null;
            synchronized (this) {
                if (focusedRow >= 0 && focusedRow < rows.length) {
                    row = rows[focusedRow];
                }
            }
            if (row != null && row.handleKey(key)) {
                repaintArea();
                return true;
            }
        } else if ((key == 100 || key == 200) && moveFocus(key == 200)) {
            repaintArea();
            return true;
        }
        return super.handleKey(key);
    }

    public void paintAt(Graphics g, int offX, int offY)
    {
        MediaTextItem[] r;
        int[] xs;
        int[] ys;
        int scroll;
        int content;
        boolean framed;
        synchronized (this) {
            r = rows;
            xs = rowX;
            ys = rowY;
            scroll = scrollPos;
            content = contentHeight;
            framed = selected && focusedRow < 0 && parent != null && parent.children != null
                    && parent.children.size() > 1;
        }
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        int x0 = posX + offX;
        int y0 = posY + offY;
        g.clipRect(x0, y0, width, height);
        g.setFont(Widget.defaultFont);
        for (int i = 0; i < r.length; i++) {
            int top = ys[i] - scroll;
            if (top + r[i].getHeight() <= 0 || top >= height) {
                continue;
            }
            r[i].posX = posX + xs[i];
            r[i].posY = posY + top;
            r[i].paintAt(g, offX, offY);
        }
        if (content > height) {
            int bx = x0 + width - BAR;
            g.setColor(Widget.colorBorder);
            g.drawLine(bx + 1, y0, bx + 1, y0 + height - 1);
            int thumbH = height * height / content;
            if (thumbH < 4) {
                thumbH = 4;
            }
            int thumbY = (height - thumbH) * scroll / (content - height);
            g.setColor(Widget.colorText);
            g.fillRect(bx, y0 + thumbY, BAR, thumbH);
        }
        if (framed) {
            g.setColor(Widget.colorFocusTop);
            g.drawRect(x0, y0, width - 1, height - 1);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    private void relayoutKeepingScroll(String s)
    {
        synchronized (this) {
            boolean atEnd = scrollPos >= maxScroll();
            int keep = scrollPos;
            text = s;
            rebuild();
            scrollPos = (follow == Graphics.BOTTOM && atEnd) ? maxScroll() : keep;
            if (scrollPos > maxScroll()) {
                scrollPos = maxScroll();
            }
        }
        repaintArea();
    }

    private int maxScroll()
    {
        return contentHeight > height ? contentHeight - height : 0;
    }

    /**
     * Moves the media focus to the next (down) or previous media row if it is at least partly in
     * view, and scrolls it fully into view; otherwise scrolls one text row. False at the end.
     */
    private synchronized boolean moveFocus(boolean down)
    {
        int n = rows.length;
        int viewTop = scrollPos;
        int viewBottom = scrollPos + height;
        int m = -1;
        if (down) {
            for (int i = focusedRow + 1; i < n; i++) {
                if (rows[i].hasMedia() && rowY[i] + rows[i].getHeight() > viewTop) {
                    m = i;
                    break;
                }
            }
            if (m >= 0 && rowY[m] < viewBottom) {
                focus(m);
                return true;
            }
            if (scrollPos < maxScroll()) {
                scrollPos += rowHeight;
                if (scrollPos > maxScroll()) {
                    scrollPos = maxScroll();
                }
                dropHiddenFocus();
                return true;
            }
        } else {
            for (int i = (focusedRow >= 0 ? focusedRow : n) - 1; i >= 0; i--) {
                if (rows[i].hasMedia() && rowY[i] < viewBottom) {
                    m = i;
                    break;
                }
            }
            if (m >= 0 && rowY[m] + rows[m].getHeight() > viewTop) {
                focus(m);
                return true;
            }
            if (scrollPos > 0) {
                scrollPos -= rowHeight;
                if (scrollPos < 0) {
                    scrollPos = 0;
                }
                dropHiddenFocus();
                return true;
            }
        }
        return false;
    }

    private void focus(int m)
    {
        unfocus();
        focusedRow = m;
        rows[m].select();
        int top = rowY[m];
        int bottom = top + rows[m].getHeight();
        if (bottom > scrollPos + height) {
            scrollPos = bottom - height;
        }
        if (top < scrollPos) {
            scrollPos = top;
        }
        if (scrollPos > maxScroll()) {
            scrollPos = maxScroll();
        }
        if (scrollPos < 0) {
            scrollPos = 0;
        }
    }

    private void unfocus()
    {
        if (focusedRow >= 0 && focusedRow < rows.length) {
            rows[focusedRow].deselect();
        }
        focusedRow = -1;
    }

    private void dropHiddenFocus()
    {
        if (focusedRow >= 0 && focusedRow < rows.length) {
            int top = rowY[focusedRow];
            if (top + rows[focusedRow].getHeight() <= scrollPos || top >= scrollPos + height) {
                unfocus();
            }
        }
    }

    /** Wraps text into rows of MediaTextItem and places them. */
    private synchronized void rebuild()
    {
        unfocus();
        Font font = Widget.defaultFont;
        layoutFontHeight = font.getHeight();
        rowHeight = layoutFontHeight + 4;
        boolean multiLine = height >= 2 * rowHeight + 4;
        int avail = width - 2 - (multiLine ? BAR + 2 : 0);
        if (avail < 1) {
            avail = 1;
        }
        maxImgW = avail < 12 ? 12 : avail;
        // pictures show as thumbnails (fire opens them); half the view in a multi-line view
        maxImgH = multiLine ? height / 2 : height - 4;
        if (maxImgH < 12) {
            maxImgH = 12;
        }
        int space = font.stringWidth(" ");

        wrapTexts = new Vector();
        wrapWidths = new Vector();
        int color = Widget.colorText;
        String s = text;
        int start = 0;
        while (true) {
            int nl = s.indexOf('\n', start);
            String para = nl < 0 ? s.substring(start) : s.substring(start, nl);
            beginRow(color);
            int p = 0;
            while (p < para.length()) {
                int sp = para.indexOf(' ', p);
                if (sp < 0) {
                    sp = para.length();
                }
                String t = para.substring(p, sp);
                p = sp + 1;
                if (t.endsWith("\r")) {
                    t = t.substring(0, t.length() - 1);
                }
                if (t.length() == 0) {
                    continue;
                }
                if (t.startsWith("<clr")) {
                    int c = parseColor(t);
                    if (c >= 0) {
                        color = c;
                        wrapRow.append(' ').append(colorTag(c));
                    }
                    continue;
                }
                if (isMedia(t)) {
                    int w = mediaWidth(t);
                    if (w >= 0) {
                        addSegment(t, w, avail, space, color);
                    }
                    continue;
                }
                int w = font.stringWidth(t);
                while (w > avail && t.length() > 1) {
                    // a word wider than the view is cut where it stops fitting
                    if (wrapCount > 0) {
                        endRow();
                        beginRow(color);
                    }
                    int k = 1;
                    while (k < t.length() - 1 && font.substringWidth(t, 0, k + 1) <= avail) {
                        k++;
                    }
                    addSegment(t.substring(0, k), font.substringWidth(t, 0, k), avail, space, color);
                    endRow();
                    beginRow(color);
                    t = t.substring(k);
                    w = font.stringWidth(t);
                }
                addSegment(t, w, avail, space, color);
            }
            endRow();
            if (nl < 0) {
                break;
            }
            start = nl + 1;
        }

        int n = wrapTexts.size();
        MediaTextItem[] r = new MediaTextItem[n];
        int[] xs = new int[n];
        int[] ys = new int[n];
        int top = 0;
        for (int i = 0; i < n; i++) {
            r[i] = new MediaTextItem(i, parent, (String) wrapTexts.elementAt(i), maxImgH, maxImgW, this);
            int free = avail - ((Integer) wrapWidths.elementAt(i)).intValue();
            if (free < 0) {
                free = 0;
            }
            xs[i] = 1 + (hAlign == Graphics.HCENTER ? free / 2 : hAlign == Graphics.RIGHT ? free : 0);
            ys[i] = top;
            top += r[i].getHeight();
        }
        int off = 0;
        if (top < height) {
            if (vAlign == Graphics.VCENTER) {
                off = (height - top) / 2;
            } else if (vAlign == Graphics.BOTTOM) {
                off = height - top;
            }
        }
        for (int i = 0; i < n; i++) {
            ys[i] += off;
        }
        wrapTexts = null;
        wrapWidths = null;
        wrapRow = null;
        rows = r;
        rowX = xs;
        rowY = ys;
        contentHeight = top;
        if (scrollPos > maxScroll()) {
            scrollPos = maxScroll();
        }
    }

    /** Every row starts with the colour in effect, so rows paint right in any order. */
    private void beginRow(int color)
    {
        wrapRow = new StringBuffer(colorTag(color));
        wrapW = 0;
        wrapCount = 0;
    }

    private void endRow()
    {
        wrapTexts.addElement(wrapRow.toString());
        wrapWidths.addElement(new Integer(wrapW));
    }

    private void addSegment(String t, int w, int avail, int space, int color)
    {
        if (wrapCount > 0 && wrapW + space + w > avail) {
            endRow();
            beginRow(color);
        }
        wrapRow.append(' ').append(t);
        wrapW += (wrapCount > 0 ? space : 0) + w;
        wrapCount++;
    }

    private static String colorTag(int color)
    {
        return Widget.colorMarkup(color).trim();
    }

    /** The six hex digits after "<clr#0x", or -1 if the tag is malformed. */
    private static int parseColor(String t)
    {
        if (t.length() < 13) {
            return -1;
        }
        try {
            return Integer.parseInt(t.substring(7, 13), 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean isMedia(String t)
    {
        return t.startsWith("<img") || t.startsWith("<vid") || t.startsWith("<aud");
    }

    /**
     * The drawn width of a media tag, or -1 if it cannot be drawn (too short a tag, no picture);
     * such tags are left out of the rows.
     */
    private int mediaWidth(String t)
    {
        if (t.length() < 13) {
            return -1;
        }
        Image image = null;
        try {
            if (t.startsWith("<img")) {
                image = MainCanvas.imageCache.getScaledImage(t.substring(10, t.length() - 3), maxImgW - 4, maxImgH - 4,
                        Widget.colorBackground, this);
            } else {
                image = MainCanvas.imageCache.loadImage(t.startsWith("<vid") ? "local:/data/play.png" : "local:/data/audio.png", this);
            }
        } catch (RuntimeException e) {
            image = null;
        }
        return image == null ? -1 : image.getWidth();
    }

    /**
     * Drops leading text so that at most maxChars remain, cutting after a line break (or a space)
     * and keeping the colour that was in effect at the cut.
     */
    private String trimHead(String s)
    {
        int cut = s.length() - maxChars;
        int start = s.indexOf('\n', cut) + 1;
        if (start <= 0) {
            start = s.indexOf(' ', cut) + 1;
        }
        if (start <= 0) {
            start = cut;
        }
        int color = -1;
        int i = s.indexOf("<clr");
        while (i >= 0 && i < start) {
            int end = i + 13 < s.length() ? i + 13 : s.length();
            int c = parseColor(s.substring(i, end));
            if (c >= 0 && end <= start) {
                color = c;
            }
            i = s.indexOf("<clr", i + 4);
        }
        String tail = s.substring(start);
        return color < 0 ? tail : colorTag(color) + " " + tail;
    }
}
