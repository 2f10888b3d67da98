package unnamed;

import java.util.Vector;

/**
 * A widget holding child widgets: it keeps one focused (active) child, scrolls its content by an
 * offset, clips its children to its own box when painting and passes keys and ticks on. A
 * container built without a size grows to enclose what is added to it.
 */
public class Container extends Widget {
    private final Vector children = new Vector();
    private final boolean fixedSize;
    private Widget active;
    public int scrollX;
    public int scrollY;

    public Container(int x, int y, int width, int height) {
        super(x, y, width, height);
        this.fixedSize = true;
    }

    /**
     * With fixedSize false the container starts empty at 0,0 and takes the union of its children's
     * boxes as its size.
     */
    public Container(boolean fixedSize) {
        super();
        this.fixedSize = fixedSize;
    }

    public void add(Widget child) {
        child.parent = this;
        children.addElement(child);
        if (!fixedSize) {
            fitTo(child);
        }
        child.refresh();
    }

    private void fitTo(Widget child) {
        int w = Math.max(width, child.posX + child.width);
        int h = Math.max(height, child.posY + child.height);
        setSize(w, h);
    }

    /**
     * The width children can use.
     */
    public int getInnerSize() {
        return width;
    }

    public final int getChildCount() {
        return children.size();
    }

    /**
     * Null for an index outside the children.
     */
    public final Widget itemAt(int index) {
        if (index < 0 || index >= children.size()) {
            return null;
        }
        return (Widget) children.elementAt(index);
    }

    public final int indexOf(Widget child) {
        return child == null ? -1 : children.indexOf(child);
    }

    public final boolean contains(Widget child) {
        return indexOf(child) != -1;
    }

    public void removeItem(Widget child) {
        int index = indexOf(child);
        if (index != -1) {
            removeItemAt(index);
        }
    }

    public void removeItemAt(int index) {
        Widget child = itemAt(index);
        if (child != null) {
            invalidate();
            children.removeElementAt(index);
            child.parent = null;
            if (child == active) {
                active = null;
            }
        }
    }

    public void clear() {
        for (int i = 0; i < children.size(); i++) {
            ((Widget) children.elementAt(i)).parent = null;
        }
        children.removeAllElements();
        active = null;
        scrollX = 0;
        scrollY = 0;
        invalidate();
    }

    public final Widget getActiveChild() {
        return active;
    }

    /**
     * Makes child the focused one, repaints the old and the new focus and asks the parent to focus
     * this container, so the whole chain up to the root leads to child. Null clears the focus.
     */
    public void focus(Widget child) {
        if (child != null && child.parent != this) {
            return;
        }
        if (child != active) {
            Widget old = active;
            active = child;
            if (old != null) {
                old.onActivate(false);
            }
            if (child != null) {
                child.onActivate(true);
            }
        }
        if (child != null && parent != null) {
            parent.focus(this);
        }
    }

    public final int getContentOffsetX() {
        return -scrollX;
    }

    public final int getContentOffsetY() {
        return -scrollY;
    }

    /**
     * A box in content coordinates is visible when it overlaps this container's box and the
     * parents show that part too.
     */
    public boolean canMoveTo(int x, int y, int w, int h) {
        if (x >= width || y >= height || x + w <= 0 || y + h <= 0) {
            return false;
        }
        return super.canMoveTo(x, y, w, h);
    }

    /**
     * A child moved or changed size. A container without a fixed size grows to enclose it.
     */
    public void onChildBoundsChanged(Widget child) {
        if (!fixedSize) {
            fitTo(child);
        }
    }

    public void paintAt(CanvasPainter g, int x, int y) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        g.intersectClip(x, y, width, height);
        for (int i = 0; i < children.size(); i++) {
            ((Widget) children.elementAt(i)).paintIfVisible(g, x - scrollX, y - scrollY);
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }

    /**
     * A container can take the focus when one of its children can.
     */
    public boolean isAnimating() {
        for (int i = 0; i < children.size(); i++) {
            if (Menu.takesFocus((Widget) children.elementAt(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Keys go to the focused child; -1 when there is none.
     */
    public int handleKey(KeyEvent key) {
        if (active != null) {
            return active.handleKey(key);
        }
        return -1;
    }

    /**
     * The elapsed time reaches every child, so animated ones can mark themselves dirty.
     */
    public void tick(int elapsed) {
        for (int i = 0; i < children.size(); i++) {
            ((Widget) children.elementAt(i)).tick(elapsed);
        }
    }

    public void onActivate(boolean entering) {
        for (int i = 0; i < children.size(); i++) {
            ((Widget) children.elementAt(i)).refresh();
        }
        super.onActivate(entering);
    }
}
