/*
 * Draws a square check box with a text label to its right and flips its state on key code 7 while
 * enabled. The box size follows the label font height. The layout puts the label after a 4-pixel
 * margin, the box and a 4-pixel gap. It then sizes the container to the taller of box and label,
 * plus 8 pixels of padding.
 */
package unnamed;

/**
 * A single labelled checkbox.
 */
public final class CheckBox extends Container {
    private final TextBlock label;
    private boolean enabled;
    public boolean checked = false;
    public int checkColor;
    
    /**
     * Example: a 16-pixel font gives a 12-pixel box, so the label starts at x 20 and a width of
     * 100 leaves it 76 pixels; Math.max stops a very narrow width from going below 0.
     */
    private void layout(int width) {
        final int boxSize = getBoxSize();
        final int labelX = 4 + boxSize + 4;
        final int labelMaxWidth = Math.max(0, width - 4 - labelX);
        label.setPosition(labelX, 4);
        label.setWidth(labelMaxWidth);
        setSize(width, Math.max(getBoxSize(), label.height) + 8);
    }
    
    public CheckBox(int x, int y, int width, TextRenderer fnt, String text) {
        super(x, y, 0, 0);
        enabled = true;
        label = new TextBlock(0, 0, width, fnt, text);
        add(label);
        checkColor = -16777216;
        setWidth(width);
    }
    
    public final void onMove(int width, int height) {
        layout(width);
    }
    
    public final void paintAt(CanvasPainter g, int x, int y) {
        final int boxSize = getBoxSize();
        final int boxX = x + 4;
        final int boxY = y + 4;
        WidgetSkin.drawCheckBox(g, boxX, boxY, boxSize, checked, enabled);
        if (isTopLevel()) {
            WidgetSkin.drawFocus(g, boxX, boxY, boxSize, boxSize);
        }
        // A disabled box always uses its fixed colour, whatever checkColor or the top-level state
        // is.
        label.color = enabled ? (isTopLevel() ? -11103760 : checkColor) :
                -7566196;
        super.paintAt(g, x, y);
    }
    
    private int getBoxSize() {
        return label.font.getFontHeight() - 4;
    }
    
    public final void setChecked(boolean v) {
        checked = v;
        invalidate();
    }
    
    public final int getHeight() {
        final int labelHeight = label.getHeight();
        // Integer.MAX_VALUE from the label is passed through unchanged, so adding the padding
        // never overflows it.
        return labelHeight != Integer.MAX_VALUE ?
               Math.max(getBoxSize(), labelHeight) + 8 : Integer.MAX_VALUE;
    }
    
    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * An enabled box can take the focus.
     */
    public final boolean isAnimating() {
        return enabled;
    }
    
    public final void onResize(int newWidth, int newHeight) {
        // Both arguments are ignored; layout uses the current width field.
        layout(width);
    }
    
    public final int handleKey(KeyEvent event) {
        if (enabled && event.code == 7) {
            setChecked(!checked);
            return -2;
        }
        return super.handleKey(event);
    }
    
    public final int getWidth() {
        final int labelWidth = label.getWidth();
        return labelWidth != Integer.MAX_VALUE ? 4 + getBoxSize() + 4 +
        labelWidth + 4 : Integer.MAX_VALUE;
    }
}
