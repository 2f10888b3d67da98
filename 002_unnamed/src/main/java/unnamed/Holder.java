package unnamed;

/**
 * A framed pane holding one Menu: full-screen pages, dialogs and the bubbles over the map. A pane
 * without a fixed height follows its menu, up to the height it was made with. Once placed at an
 * anchor point it draws a pointer from its lower edge to that point.
 */
public class Holder extends Container {
    public static final int INSET = 3;
    private static final int[] DEFAULT_PALETTE = {0xFF4B4B4B, 0xFFC8C8C8, 0xFFE1E9F5, 0xFFFFFFFF};

    private final boolean fixedHeight;
    private final int maxHeight;
    private Menu menu;
    private int[] palette = DEFAULT_PALETTE;
    private boolean anchored;
    private int anchorX;
    private int anchorY;
    public boolean scrollBar;

    public Holder(int x, int y, int width, int height, boolean fixedHeight) {
        super(x, y, width, height);
        this.fixedHeight = fixedHeight;
        this.maxHeight = height;
    }

    public final Menu getMenu() {
        return menu;
    }

    public void setMenu(Menu menu) {
        clear();
        this.menu = menu;
        if (menu != null) {
            menu.setPosition(INSET, contentTop());
            add(menu);
            focus(menu);
            fitHeight();
        }
    }

    /**
     * The focused row of the menu, or null.
     */
    public final Widget getFocused() {
        return menu != null ? menu.getFocused() : null;
    }

    public int getInnerSize() {
        return width - 2 * INSET;
    }

    /**
     * Top of the menu inside the frame.
     */
    public int contentTop() {
        return INSET;
    }

    /**
     * The most height a menu can have inside the frame.
     */
    public final int maxContentHeight() {
        return maxHeight - contentTop() - INSET;
    }

    public final void placeAt(int x, int y) {
        anchored = true;
        anchorX = x;
        anchorY = y;
        invalidate();
    }

    /**
     * Four colours: frame, inner line, title band and body.
     */
    public final void setPalette(int[] colors) {
        palette = colors;
        invalidate();
    }

    public final int[] getPalette() {
        return palette;
    }

    public void onChildBoundsChanged(Widget child) {
        if (child == menu) {
            fitHeight();
        }
    }

    private void fitHeight() {
        if (!fixedHeight && menu != null) {
            setPaneHeight(Math.min(maxHeight, contentTop() + menu.height + INSET));
        }
    }

    /**
     * Changes the height; panes that keep their lower edge override this.
     */
    public void setPaneHeight(int h) {
        setHeight(h);
    }

    public void paintAt(CanvasPainter g, int x, int y) {
        int color = g.getColor();
        g.setColor(palette[3]);
        g.fillRect(x, y, width, height);
        if (anchored && anchorY > y + height) {
            paintPointer(g, x, y + height - 1);
        }
        g.setColor(palette[0]);
        g.drawRect(x, y, width - 1, height - 1);
        g.setColor(palette[1]);
        g.drawRect(x + 1, y + 1, width - 3, height - 3);
        if (scrollBar && menu != null && menu.getContentHeight() > menu.height && menu.height > 0) {
            int barX = x + width - INSET - 1;
            int top = y + menu.posY;
            int thumb = Math.max(4, menu.height * menu.height / menu.getContentHeight());
            int thumbY = top + (menu.height - thumb) * menu.scrollY
                    / Math.max(1, menu.getContentHeight() - menu.height);
            g.setColor(palette[1]);
            g.fillRect(barX, top, 2, menu.height);
            g.setColor(palette[0]);
            g.fillRect(barX, thumbY, 2, thumb);
        }
        g.setColor(color);
        super.paintAt(g, x, y);
    }

    /**
     * A triangle from the lower edge to the anchor; its base follows the anchor but stays inside
     * the frame.
     */
    private void paintPointer(CanvasPainter g, int x, int bottom) {
        int half = Math.min(6, (width - 2 * INSET) / 2);
        int baseX = Math.max(x + INSET + half, Math.min(anchorX, x + width - INSET - half));
        g.setColor(palette[3]);
        g.fillTriangle(baseX - half, bottom, baseX + half, bottom, anchorX, anchorY);
        g.setColor(palette[0]);
        g.drawLine(baseX - half, bottom, anchorX, anchorY);
        g.drawLine(baseX + half, bottom, anchorX, anchorY);
    }
}
