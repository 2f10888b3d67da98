package unnamed;

import java.util.Vector;

/**
 * A pane with tabs along its top edge, standing on the soft-key bar across the whole screen. Each
 * tab (a CanvasPainter tab with a label, a renderer and its Menu as target) shows its menu in the
 * pane; the left and right keys switch tabs.
 */
public class TabPane extends Holder {
    private final TextRenderer tabFont;
    private final int bottom;
    private Vector items = new Vector();
    public int index;

    /**
     * The pane is screenWidth wide, its lower edge barHeight above the screen bottom, and at most
     * height tall.
     */
    public TabPane(int screenWidth, int screenHeight, int barHeight, int height, TextRenderer tabFont, boolean fixedHeight) {
        super(0, screenHeight - barHeight - height, screenWidth, height, fixedHeight);
        this.tabFont = tabFont;
        this.bottom = screenHeight - barHeight;
    }

    private int stripHeight() {
        return tabFont.getFontHeight() + 4;
    }

    public int contentTop() {
        return INSET + stripHeight();
    }

    public void setPaneHeight(int h) {
        setBounds(posX, bottom - h, width, h);
    }

    public final Vector getItems() {
        return items;
    }

    public final void setItems(Vector tabs) {
        items = tabs;
        index = -1;
        setSelectedIndex(0);
    }

    /**
     * Shows the tab at that index; an index without a tab changes nothing.
     */
    public final void setSelectedIndex(int tab) {
        if (tab < 0 || tab >= items.size() || tab == index) {
            return;
        }
        index = tab;
        setMenu((Menu) ((CanvasPainter) items.elementAt(tab)).target);
        invalidate();
    }

    /**
     * True when the tab labels do not fit side by side, so only the current one is shown.
     */
    public final boolean isPaged() {
        int total = 0;
        for (int i = 0; i < items.size(); i++) {
            total += ((CanvasPainter) items.elementAt(i)).getLabelWidth() + 8;
        }
        return items.size() > 1 && total > width - 2 * INSET;
    }

    public int handleKey(KeyEvent key) {
        int result = super.handleKey(key);
        if (result != -1 || items.size() < 2) {
            return result;
        }
        if (key.code == 3) {
            setSelectedIndex((index + items.size() - 1) % items.size());
            return -2;
        }
        if (key.code == 4) {
            setSelectedIndex((index + 1) % items.size());
            return -2;
        }
        return -1;
    }

    public void paintAt(CanvasPainter g, int x, int y) {
        super.paintAt(g, x, y);
        int[] palette = getPalette();
        int color = g.getColor();
        TextRenderer renderer = g.getTextRenderer();
        int stripY = y + INSET;
        g.setColor(palette[2]);
        g.fillRect(x + INSET, stripY, width - 2 * INSET, stripHeight());
        boolean paged = isPaged();
        int tabX = x + INSET;
        for (int i = 0; i < items.size(); i++) {
            if (paged && i != index) {
                continue;
            }
            CanvasPainter tab = (CanvasPainter) items.elementAt(i);
            int tabWidth = tab.getLabelWidth() + 8;
            if (i == index) {
                g.setColor(palette[3]);
                g.fillRect(tabX, stripY, tabWidth, stripHeight());
                g.setColor(palette[0]);
                g.drawRect(tabX, stripY, tabWidth - 1, stripHeight());
            }
            g.setColor(palette[0]);
            tab.shareLabelAt(g, tabX + 4, stripY + 2);
            tabX += tabWidth;
        }
        g.setColor(palette[0]);
        g.drawLine(x + INSET, stripY + stripHeight(), x + width - INSET - 1, stripY + stripHeight());
        g.setColor(color);
        g.setTextRenderer(renderer);
    }
}
