package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The icon glyphs that text may embed after char 1: keypad keys ('0'-'9', '*', '#'), route start,
 * end and clock ('s', 'e', 'C') and the private-use icons of the program (menu mark, external
 * link, saved route, separator, crosshairs, place pin, row arrow, toolbar arrows). Each glyph is a
 * square as tall as the small system font, drawn with lines and fills.
 */
public final class IconGlyphs {
    private static final int BLUE = 0xFF2A4568;
    private static final int LIGHT = 0xFFB5D5F9;
    private static final int GREEN = 0xFF2E8B2E;
    private static final int RED = 0xFFCC2222;

    private final int size;
    private final Font keyFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    public IconGlyphs(int size) {
        this.size = size;
    }

    public final boolean hasGlyph(char c) {
        if ((c >= '0' && c <= '9') || c == '*' || c == '#' || c == 's' || c == 'e' || c == 'C') {
            return true;
        }
        switch (c) {
            case '\ued01':
            case '\ued09':
            case '\ued16':
            case '\ued17':
            case '\ued1a':
            case '\ued1b':
            case '\ued1f':
            case '\ued23':
            case '\ued2f':
            case '\ued30':
            case '\ued31':
            case '\ued32':
            case '\ued33':
            case '\ued34':
            case '\ued35':
            case '\ued36':
            case '\ued37':
            case '\ued38':
                return true;
            default:
                return false;
        }
    }

    public final int getGlyphWidth(char c) {
        return hasGlyph(c) ? size : 0;
    }

    public final int getGlyphHeight(char c) {
        return hasGlyph(c) ? size : 0;
    }

    /**
     * Draws the glyph with its top-left corner at x,y. The painter's colour is kept.
     */
    public final void drawGlyph(char c, CanvasPainter g, int x, int y) {
        if (!hasGlyph(c)) {
            return;
        }
        int color = g.getColor();
        int s = size;
        int cx = x + s / 2;
        int cy = y + s / 2;
        int q = s / 4;
        switch (c) {
            case '\ued01':
                // menu mark: a small triangle pointing down
                g.setColor(BLUE);
                g.fillTriangle(cx - q, cy - q / 2, cx + q, cy - q / 2, cx, cy + q);
                break;
            case '\ued09':
                // external link: a box with an arrow leaving it at the top right
                g.setColor(BLUE);
                g.drawRect(x + 1, y + q + 1, s - q - 2, s - q - 2);
                g.drawLine(cx, cy, x + s - 1, y);
                g.drawLine(x + s - q - 1, y, x + s - 1, y);
                g.drawLine(x + s - 1, y, x + s - 1, y + q);
                break;
            case '\ued16':
                // saved route: two stops joined by a line
                g.setColor(BLUE);
                g.drawLine(x + q, y + s - q, x + s - q, y + q);
                g.fillArc(x + 1, y + s - 2 * q, q + 1, q + 1, 0, 360);
                g.fillArc(x + s - q - 2, y + 1, q + 1, q + 1, 0, 360);
                break;
            case '\ued17':
                // separator: a chevron pointing right
                g.setColor(0xFF7F7F7F);
                g.drawLine(cx - q / 2, cy - q, cx + q / 2, cy);
                g.drawLine(cx + q / 2, cy, cx - q / 2, cy + q);
                break;
            case '\ued1a':
            case '\ued1b':
                // crosshair, green for one end of a route and red for the other
                g.setColor(c == '\ued1a' ? GREEN : RED);
                g.drawArc(x + q, y + q, s - 2 * q, s - 2 * q, 0, 360);
                g.drawLine(cx, y, cx, y + s - 1);
                g.drawLine(x, cy, x + s - 1, cy);
                break;
            case '\ued1f':
            case 's':
            case 'e':
                // pin: a round head over a point; green for a start, red for an end
                g.setColor(c == 's' ? GREEN : (c == 'e' ? RED : BLUE));
                g.fillArc(cx - q - 1, y, 2 * q + 2, 2 * q + 2, 0, 360);
                g.fillTriangle(cx - q, y + q + 1, cx + q, y + q + 1, cx, y + s - 1);
                break;
            case '\ued23':
                // row arrow: a chevron in a circle
                g.setColor(LIGHT);
                g.fillArc(x, y, s - 1, s - 1, 0, 360);
                g.setColor(BLUE);
                g.drawArc(x, y, s - 1, s - 1, 0, 360);
                g.drawLine(cx - q / 2, cy - q, cx + q / 2, cy);
                g.drawLine(cx + q / 2, cy, cx - q / 2, cy + q);
                break;
            case 'C':
                // clock
                g.setColor(BLUE);
                g.drawArc(x + 1, y + 1, s - 3, s - 3, 0, 360);
                g.drawLine(cx, cy, cx, y + q);
                g.drawLine(cx, cy, cx + q, cy);
                break;
            case '\ued2f':
            case '\ued30':
            case '\ued31':
            case '\ued32':
            case '\ued33':
            case '\ued34':
            case '\ued35':
            case '\ued36':
            case '\ued37':
            case '\ued38':
                drawButton(c, g, x, y);
                break;
            default:
                // keypad key: the character on a rounded key
                g.setColor(0xFF4B4B4B);
                g.fillRoundRect(x, y, s - 1, s - 1, q, q);
                g.setColor(0xFFFFFFFF);
                g.graphics.setFont(keyFont);
                g.graphics.drawChar(c, cx - keyFont.charWidth(c) / 2, cy - keyFont.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
                break;
        }
        g.setColor(color);
    }

    /**
     * Toolbar buttons: ed2f/ed30 zoom in, ed31/ed32 zoom out, ed33/ed34 down, ed35/ed36 up,
     * ed37/ed38 confirm; the second of each pair is the greyed look of a disabled button.
     */
    private void drawButton(char c, CanvasPainter g, int x, int y) {
        int s = size;
        int cx = x + s / 2;
        int cy = y + s / 2;
        int q = s / 4;
        boolean disabled = (c & 1) == 0;
        g.setColor(disabled ? 0xFFE0E0E0 : LIGHT);
        g.fillRoundRect(x, y, s - 1, s - 1, q, q);
        g.setColor(disabled ? 0xFFA0A0A0 : BLUE);
        g.drawRoundRect(x, y, s - 1, s - 1, q, q);
        switch (c) {
            case '\ued2f':
            case '\ued30':
                g.fillRect(cx - q, cy - 1, 2 * q + 1, 3);
                g.fillRect(cx - 1, cy - q, 3, 2 * q + 1);
                break;
            case '\ued31':
            case '\ued32':
                g.fillRect(cx - q, cy - 1, 2 * q + 1, 3);
                break;
            case '\ued33':
            case '\ued34':
                g.fillTriangle(cx - q, cy - q / 2, cx + q, cy - q / 2, cx, cy + q);
                break;
            case '\ued35':
            case '\ued36':
                g.fillTriangle(cx - q, cy + q / 2, cx + q, cy + q / 2, cx, cy - q);
                break;
            default:
                g.fillArc(cx - q, cy - q, 2 * q, 2 * q, 0, 360);
                break;
        }
    }
}
