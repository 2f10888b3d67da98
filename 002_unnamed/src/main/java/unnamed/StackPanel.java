package unnamed;

/**
 * A row or column of widgets: each one is placed after the previous with a gap, and the panel is
 * as long as they are together and as thick as the thickest.
 */
public final class StackPanel extends Container {
    private final boolean horizontal;
    private final int gap;
    private boolean laying;

    public StackPanel(boolean horizontal, int gap) {
        super(false);
        this.horizontal = horizontal;
        this.gap = gap;
    }

    /**
     * A column with that gap.
     */
    public static StackPanel create(int gap) {
        return new StackPanel(false, gap);
    }

    public final void add(Widget child) {
        super.add(child);
        layout();
    }

    public final void onChildBoundsChanged(Widget child) {
        if (!laying) {
            layout();
        }
    }

    /**
     * Asked to fit width by height: the panel takes the width and keeps the height its children
     * need, at most height.
     */
    public final void onMove(int requestedWidth, int requestedHeight) {
        int along = 0;
        for (int i = 0; i < getChildCount(); i++) {
            along = Math.max(along, horizontal ? itemAt(i).height : itemAt(i).getBottom());
        }
        setSize(requestedWidth, Math.min(requestedHeight, along));
    }

    private void layout() {
        laying = true;
        int pos = 0;
        int across = 0;
        for (int i = 0; i < getChildCount(); i++) {
            Widget child = itemAt(i);
            if (horizontal) {
                child.setPosX(pos);
                pos += child.width + gap;
                across = Math.max(across, child.posY + child.height);
            } else {
                child.setPosY(pos);
                pos += child.height + gap;
                across = Math.max(across, child.posX + child.width);
            }
        }
        pos = Math.max(0, pos - gap);
        laying = false;
        if (horizontal) {
            setSize(pos, across);
        } else {
            setSize(across, pos);
        }
    }
}
