package unnamed;

/**
 * A text renderer that draws and measures the icon glyphs embedded after char 1 with a glyph set,
 * and all other text with the renderer it wraps.
 */
public final class DecoratedRenderer implements TextRenderer {
    private final TextRenderer base;
    private final IconGlyphs glyphs;

    public DecoratedRenderer(TextRenderer base, IconGlyphs glyphs) {
        this.base = base;
        this.glyphs = glyphs;
    }

    public void drawSubstring(CanvasPainter g, String str, int offset, int len, int x, int y) {
        int marker = str.indexOf(1, offset);
        if (marker < 0 || marker >= offset + len) {
            base.drawSubstring(g, str, offset, len, x, y);
            return;
        }
        // drawRichText switches the painter to the plain renderer; the caller's one comes back.
        TextRenderer saved = g.getTextRenderer();
        TextLayout.drawRichText(g, base, str, offset, len, x, y, null, glyphs);
        g.setTextRenderer(saved);
    }

    public void drawString(CanvasPainter g, String str, int x, int y) {
        drawSubstring(g, str, 0, str.length(), x, y);
    }

    public int stringWidth(String str) {
        if (str.indexOf(1) < 0) {
            return base.stringWidth(str);
        }
        return TextLayout.measureChars(base, str, glyphs)[0];
    }

    public int substringWidth(String str, int idx, int len) {
        return stringWidth(str.substring(idx, idx + len));
    }

    public int charWidth(char ch) {
        return base.charWidth(ch);
    }

    public int getBaseColor() {
        return base.getBaseColor();
    }

    public void setBaseColor(int colour) {
        base.setBaseColor(colour);
    }

    public int getBaseline() {
        return base.getBaseline();
    }

    public int getFontHeight() {
        return base.getFontHeight();
    }
}
