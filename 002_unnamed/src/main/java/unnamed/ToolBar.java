package unnamed;

/**
 * A button or hint strip drawn over the map: either one glyph (a second glyph shows it disabled)
 * or a line of text centred on a dark strip.
 */
public final class ToolBar extends Widget {
    private final char glyph;
    private final char disabledGlyph;
    private final String text;
    public boolean enabled = true;

    public ToolBar(int x, int y, char glyph, char disabledGlyph) {
        super(x, y, Toolkit.getGap(), Toolkit.getBottomInset());
        this.glyph = glyph;
        this.disabledGlyph = disabledGlyph;
        this.text = null;
    }

    public ToolBar(int x, int y, int width, int height, String text) {
        super(x, y, width, height);
        this.glyph = 0;
        this.disabledGlyph = 0;
        this.text = text;
    }

    public final void paintAt(CanvasPainter g, int x, int y) {
        if (text == null) {
            Toolkit.drawCentered(g, x + width / 2, y + height / 2, enabled ? glyph : disabledGlyph);
            return;
        }
        int color = g.getColor();
        TextRenderer saved = g.getTextRenderer();
        TextRenderer font = Toolkit.getFont();
        g.setColor(0xFF2A4568);
        g.fillRect(x, y, width, height);
        font.setBaseColor(0xFFFFFFFF);
        String line = TextLayout.truncateWithSuffix(text, font, width - 4, "...");
        font.drawString(g, line, x + (width - font.stringWidth(line)) / 2, y + (height - font.getFontHeight()) / 2);
        g.setColor(color);
        g.setTextRenderer(saved);
    }
}
