/*
 * A radio row that adds itself to its Field group when built and asks the group whether it is
 * chosen, so only the group records the selection. The select key (code 7) selects it while it is
 * top-level and returns -2; any other key returns -1. Painting draws the focus, a white disc with
 * a grey rim, a dot when selected, and the shortened label in color.
 */
package unnamed;

/**
 * A radio button row of a Field group: a round mark, filled when selected, and a label. The
 * select key selects it.
 */
public final class RadioButton extends Widget {
    private final TextRenderer font;
    private final String text;
    private final Field group;
    public int color = 0xFF000000;

    public RadioButton(int x, int y, int width, TextRenderer font, String text, Field group) {
        super(x, y, width, font.getFontHeight() + 2 * LabelWidget.getItemHeight());
        this.font = font;
        this.text = text;
        this.group = group;
        group.addOption(this);
    }

    public final void select() {
        group.select(this);
    }

    public final boolean isSelected() {
        // -1 means nothing is selected, so getOption is only asked for a real index.
        return group.getSelectedIndex() != -1 && group.getOption(group.getSelectedIndex()) == this;
    }

    public final boolean isAnimating() {
        return true;
    }

    public final int handleKey(KeyEvent key) {
        if (isTopLevel() && key.code == 7) {
            select();
            return -2;
        }
        return -1;
    }

    public final void paintAt(CanvasPainter g, int x, int y) {
        if (isTopLevel()) {
            WidgetSkin.paintFocus(g, x, y, this);
        }
        int size = font.getFontHeight() - 4;
        int markX = x + 4;
        int markY = y + (height - size) / 2;
        int saved = g.getColor();
        g.setColor(0xFFFFFFFF);
        g.fillArc(markX, markY, size, size, 0, 360);
        g.setColor(0xFF4B4B4B);
        g.drawArc(markX, markY, size, size, 0, 360);
        if (isSelected()) {
            // The dot is centred: for size 12 it starts 3 pixels in and is 7 across.
            g.fillArc(markX + size / 4, markY + size / 4, size - size / 2 + 1, size - size / 2 + 1, 0, 360);
        }
        int base = font.getBaseColor();
        font.setBaseColor(color);
        String line = TextLayout.truncateWithSuffix(text, font, width - size - 14, "...");
        font.drawString(g, line, markX + size + 6, y + LabelWidget.getItemHeight());
        // The font and the canvas are shared, so the saved colours are put back.
        font.setBaseColor(base);
        g.setColor(saved);
    }
}
