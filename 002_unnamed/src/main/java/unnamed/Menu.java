package unnamed;

/**
 * A vertical list of rows in a pane: rows are stacked top to bottom with a gap, an interactive row
 * holds the focus, the up and down keys move it and the list scrolls to keep it in view. The list
 * is as tall as its rows, up to the height of the view it was made for.
 */
public class Menu extends Container {
    public int spacing;
    private final int maxHeight;
    private int contentHeight;
    private boolean laying;

    public Menu(int x, int y, int width, int maxHeight) {
        super(x, y, width, 0);
        this.maxHeight = maxHeight;
    }

    /**
     * A row can take the focus when it is shown, marked focusable and answers keys.
     */
    public static boolean takesFocus(Widget w) {
        return w != null && w.visible && w.focusable && w.isAnimating();
    }

    public void add(Widget row) {
        add(row, false);
    }

    /**
     * Appends the row under the last one; centred rows are placed in the middle of the width.
     */
    public void add(Widget row, boolean centred) {
        if (centred) {
            row.setPosX((width - row.width) / 2);
        }
        row.setPosY(getChildCount() == 0 ? 0 : contentHeight + spacing);
        super.add(row);
        contentHeight = row.posY + row.height;
        updateHeight();
    }

    public void removeItemAt(int index) {
        super.removeItemAt(index);
        layoutItems();
    }

    public void clear() {
        super.clear();
        contentHeight = 0;
        updateHeight();
    }

    /**
     * Stacks every shown row again, after rows changed height, and keeps the focus in view.
     */
    public void layoutItems() {
        laying = true;
        int y = 0;
        boolean first = true;
        for (int i = 0; i < getChildCount(); i++) {
            Widget row = itemAt(i);
            if (!row.visible) {
                continue;
            }
            if (!first) {
                y += spacing;
            }
            row.setPosY(y);
            y += row.height;
            first = false;
        }
        laying = false;
        contentHeight = y;
        updateHeight();
        scrollBy(0);
        ensureVisible(getActiveChild());
    }

    /**
     * Ends building: lays the rows out and focuses the first interactive row unless one is
     * focused already.
     */
    public void finish() {
        layoutItems();
        if (getActiveChild() == null) {
            focusFirst();
        }
    }

    public final int getContentHeight() {
        return contentHeight;
    }

    private void updateHeight() {
        setHeight(maxHeight > 0 ? Math.min(contentHeight, maxHeight) : contentHeight);
    }

    public void onChildBoundsChanged(Widget child) {
        if (!laying) {
            layoutItems();
        }
    }

    public Widget getFocused() {
        return getActiveChild();
    }

    public void focus(Widget row) {
        super.focus(row);
        ensureVisible(row);
    }

    /**
     * Focuses the row at that index; an index without a row changes nothing.
     */
    public void focus(int index) {
        Widget row = itemAt(index);
        if (row != null) {
            focus(row);
        }
    }

    public void focusFirst() {
        scrollY = 0;
        invalidate();
        for (int i = 0; i < getChildCount(); i++) {
            if (takesFocus(itemAt(i))) {
                focus(itemAt(i));
                return;
            }
        }
        clearFocus();
    }

    public void clearFocus() {
        super.focus(null);
    }

    /**
     * Keys go to the focused row first; up and down then move the focus, or scroll when the next
     * interactive row is not near the view. -2 when something moved, -1 when nothing did.
     */
    public int handleKey(KeyEvent key) {
        int result = super.handleKey(key);
        if (result != -1) {
            return result;
        }
        // Rows with a shortcut key (RouteTracker.setShortcut) answer it without the focus, and
        // take the focus, so the row chosen is the focused one.
        for (int i = 0; i < getChildCount(); i++) {
            Widget row = itemAt(i);
            if (row instanceof RouteTracker && ((RouteTracker) row).hasShortcut()) {
                result = row.handleKey(key);
                if (result != -1) {
                    focus(row);
                    return result;
                }
            }
        }
        switch (key.code) {
            case 1:
                return move(-1) ? -2 : -1;
            case 2:
                return move(1) ? -2 : -1;
            default:
                return -1;
        }
    }

    private boolean move(int dir) {
        int step = Math.max(height / 3, 8);
        Widget current = getActiveChild();
        // A focused row taller than the view is scrolled through first.
        if (current != null && (dir > 0 ? current.getBottom() > scrollY + height : current.posY < scrollY)) {
            return scrollBy(dir * step);
        }
        Widget next = nextStop(current, dir);
        if (next != null && (dir > 0 ? next.posY < scrollY + height + step : next.getBottom() > scrollY - step)) {
            focus(next);
            return true;
        }
        return scrollBy(dir * step);
    }

    private Widget nextStop(Widget from, int dir) {
        int i = from == null ? (dir > 0 ? -1 : getChildCount()) : indexOf(from);
        for (i += dir; i >= 0 && i < getChildCount(); i += dir) {
            if (takesFocus(itemAt(i))) {
                return itemAt(i);
            }
        }
        return null;
    }

    private boolean scrollBy(int dy) {
        int y = Math.max(0, Math.min(scrollY + dy, contentHeight - height));
        if (y == scrollY) {
            return false;
        }
        scrollY = y;
        invalidate();
        return true;
    }

    private void ensureVisible(Widget row) {
        if (row == null || row.parent != this) {
            return;
        }
        int y = scrollY;
        if (row.getBottom() > y + height) {
            y = row.getBottom() - height;
        }
        if (row.posY < y) {
            y = row.posY;
        }
        scrollBy(y - scrollY);
    }
}
