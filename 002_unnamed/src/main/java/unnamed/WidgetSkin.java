package unnamed;

/**
 * How widgets look: the focus highlight, bevelled button frames, check boxes, gradient and boxed
 * fills, and text wrapping for widgets (with the toolkit's glyphs measured inline).
 */
public final class WidgetSkin {
    private static int focusEdge = -1;
    private static int focusFill = 0xFFB5D5F9;

    /**
     * Sets the colours of the focus highlight: its edge and its fill.
     */
    public static void setColors(int edge, int fill) {
        focusEdge = edge;
        focusFill = fill;
    }

    /**
     * Paints the focus highlight behind a widget whose top-left corner is at x,y.
     */
    public static void paintFocus(CanvasPainter g, int x, int y, Widget widget) {
        drawHighlight(g, x, y, widget.width, widget.height);
    }

    /**
     * A rounded box in the focus colours.
     */
    public static void drawHighlight(CanvasPainter g, int x, int y, int w, int h) {
        int color = g.getColor();
        g.setColor(focusFill);
        g.fillRoundRect(x, y, w - 1, h - 1, 6, 6);
        g.setColor(focusEdge);
        g.drawRoundRect(x, y, w - 1, h - 1, 6, 6);
        g.setColor(color);
    }

    /**
     * A frame three pixels deep: topLeft[3] colours the top and left lines from the outside in,
     * bottomRight[3] the bottom and right lines; the 3x3 corner tables colour the corner pixels
     * (top left, bottom right), and sideCorners[ring] the top-right (0) and bottom-left (1)
     * corners of each ring.
     */
    public static void drawFrame(CanvasPainter g, int x, int y, int w, int h, int[][] topLeftCorner,
                                 int[] topLeft, int[][] sideCorners, int[][] bottomRightCorner, int[] bottomRight) {
        int color = g.getColor();
        for (int i = 0; i < 3; i++) {
            g.setColor(topLeft[i]);
            g.drawLine(x + 3, y + i, x + w - 4, y + i);
            g.drawLine(x + i, y + 3, x + i, y + h - 4);
            g.setColor(bottomRight[i]);
            g.drawLine(x + 3, y + h - 1 - i, x + w - 4, y + h - 1 - i);
            g.drawLine(x + w - 1 - i, y + 3, x + w - 1 - i, y + h - 4);
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                int ring = Math.min(r, c);
                g.setColor(topLeftCorner[r][c]);
                g.fillRect(x + c, y + r, 1, 1);
                g.setColor(bottomRightCorner[r][c]);
                g.fillRect(x + w - 1 - c, y + h - 1 - r, 1, 1);
                g.setColor(sideCorners[ring][0]);
                g.fillRect(x + w - 1 - c, y + r, 1, 1);
                g.setColor(sideCorners[ring][1]);
                g.fillRect(x + c, y + h - 1 - r, 1, 1);
            }
        }
        g.setColor(color);
    }

    /**
     * The frame of a button that is not focused: a thin grey outline.
     */
    public static void drawPlain(CanvasPainter g, int x, int y, int w, int h) {
        int color = g.getColor();
        g.setColor(0xFFC8C8C8);
        g.drawRoundRect(x + 1, y + 1, w - 3, h - 3, 4, 4);
        g.setColor(color);
    }

    /**
     * Fills the box with a vertical gradient from top to bottom colour; -1 for both fills nothing.
     */
    public static void drawGradient(CanvasPainter g, int top, int bottom, int x, int y, int w, int h) {
        if ((top == -1 && bottom == -1) || h <= 0) {
            return;
        }
        int color = g.getColor();
        for (int i = 0; i < h; i++) {
            int c = 0;
            for (int shift = 0; shift <= 16; shift += 8) {
                int a = (top >> shift) & 0xFF;
                int b = (bottom >> shift) & 0xFF;
                c |= (a + (b - a) * i / Math.max(1, h - 1)) << shift;
            }
            g.setColor(c);
            g.drawLine(x, y + i, x + w - 1, y + i);
        }
        g.setColor(color);
    }

    /**
     * Fills the box with the back colour and outlines it in the frame colour.
     */
    public static void fillBox(CanvasPainter g, int back, int frame, int x, int y, int w, int h) {
        int color = g.getColor();
        g.setColor(back);
        g.fillRect(x, y, w, h);
        g.setColor(frame);
        g.drawRect(x, y, w - 1, h - 1);
        g.setColor(color);
    }

    /**
     * A check box of that size: a white square, grey when disabled, with a tick when checked.
     */
    public static void drawCheckBox(CanvasPainter g, int x, int y, int size, boolean checked, boolean enabled) {
        int color = g.getColor();
        g.setColor(0xFFFFFFFF);
        g.fillRect(x, y, size, size);
        g.setColor(enabled ? 0xFF4B4B4B : 0xFFC8C8C8);
        g.drawRect(x, y, size - 1, size - 1);
        if (checked) {
            int q = size / 4;
            g.drawLine(x + q, y + size / 2, x + size / 2 - 1, y + size - q - 1);
            g.drawLine(x + size / 2 - 1, y + size - q - 1, x + size - q - 1, y + q);
            g.drawLine(x + q, y + size / 2 + 1, x + size / 2 - 1, y + size - q);
            g.drawLine(x + size / 2 - 1, y + size - q, x + size - q - 1, y + q + 1);
        }
        g.setColor(color);
    }

    /**
     * The focus ring around a check box.
     */
    public static void drawFocus(CanvasPainter g, int x, int y, int w, int h) {
        int color = g.getColor();
        g.setColor(focusFill);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
        g.drawRect(x - 2, y - 2, w + 3, h + 3);
        g.setColor(color);
    }

    /**
     * Wraps text to lines of at most width pixels, the first one indent pixels narrower, and keeps
     * at most maxLines lines. With breakLines each line break in the text also ends a line, and
     * the text is wrapped even when it fits on one line.
     */
    public static String[] wrapText(int width, int maxLines, TextRenderer font, String text, int indent, boolean breakLines) {
        IconGlyphs glyphs = Toolkit.getCharMetrics();
        String[] lines;
        if (indent <= 0) {
            lines = TextLayout.wrapLines(font, text, width, maxLines, glyphs, breakLines);
        } else {
            String[] first = TextLayout.wrapLines(font, text, width - indent, maxLines, glyphs, breakLines);
            if (first.length <= 1) {
                lines = first;
            } else {
                int rest = first[0].length();
                while (rest < text.length() && (text.charAt(rest) == ' ' || text.charAt(rest) == '\n')) {
                    rest++;
                    if (text.charAt(rest - 1) == '\n') {
                        break;
                    }
                }
                String[] more = TextLayout.wrapLines(font, text.substring(rest), width, maxLines, glyphs, breakLines);
                lines = new String[more.length + 1];
                lines[0] = first[0];
                System.arraycopy(more, 0, lines, 1, more.length);
            }
        }
        if (maxLines > 0 && lines.length > maxLines) {
            String[] kept = new String[maxLines];
            System.arraycopy(lines, 0, kept, 0, maxLines);
            lines = kept;
        }
        return lines;
    }

    /**
     * The resource path of a named image.
     */
    public static String getResourceName(String name) {
        return "/" + name + ".png";
    }
}
