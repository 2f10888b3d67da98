package unnamed;

// A tile representing a single selector, which may be swiped left/right to
// move between a set of possible items. Each item has some text, possibly
// accompanied by a direction indicator.
public final class PagedSelector extends TileRenderer {

    private StreetViewStep[] items;
    private int index;
    private int pendingIndex;
    private String title;
    private String text;
    private boolean hasArrow;  // a direction arrow might not always be present!
    private int heading;

    public PagedSelector(StreetViewScreen host, int id) {
        super(host, id);
    }

    // Draws the contents of the tile.
    public void drawCaption(Indicator g, CanvasPainter canvas, int left, int top,
        int width, int height, boolean selected, int viewHeading, boolean drawContents) {
        // Nothing is drawn without a model, or when the current item has no arrow.
        if (model != null && hasArrow) {
            int x = left + width / 2;
            // The arrow is centered horizontally at five-sixths of the height. For example, height
            // 60 puts it 50 below top.
            int y = top + (height - height / 6);
            // The mask keeps the difference non-negative. For example, heading 10 with viewHeading
            // 20 gives 65526.
            int relativeHeading = (heading - viewHeading) & 0xFFFF;
            Toolkit.drawArrow(canvas, x, y,
                IntMath.normalizeAngle(relativeHeading), selected);
        }
    }

    public void adjustHeading(PanoramaSession panorama, boolean visible) {

        // Apply any pending index that the user set by moving left or right.
        if (pendingIndex != -1) {
            applyPendingIndex();
        }
    }

    // Moves left or right to an adjacent item. Returns false if the move
    // is not possible.
    public boolean beginRequest(boolean rightward) {
        // The lock covers index, pendingIndex and items while moving.
        synchronized (lock) {

            // Refuse to move to an adjacent item that has no label.
            StreetViewStep adjacentItem = getNeighbor(rightward);
            // Past either end the neighbor is null and passes this check, so super.beginRequest decides.
            if (adjacentItem != null && !adjacentItem.hasLabel()) {
                host.showHint(Strings.getString(383));
                return false;
            }

            // A neighbor with the same label as the current model changes item in place, without a
            // swipe.
            boolean doSwipe = !model.name.equals(nameFor(rightward));
            int newIndex = (rightward ? index + 1 : index - 1);
            if (doSwipe) {

                // Swipe now; the new index is applied on the next state
                // change.
                boolean moved = super.beginRequest(rightward);
                if (moved) {
                    // The pending index is recorded only when the swipe happened.
                    pendingIndex = newIndex;
                }
                return moved;
            }

            // Apply the index update right away.
            pendingIndex = newIndex;
            applyPendingIndex();
            return true;
        }
    }

    // Sets the items and the index of the current one.
    public void setItems(int index, StreetViewStep[] newItems) {
        // index must be within newItems. It is read before the lock is taken.
        StreetViewStep item = newItems[index];
        synchronized (lock) {
            this.index = index;
            pendingIndex = index;
            items = newItems;
            asked = new PanoramaLink(super.heading, item.label);
            TileOverlay newOverlay = new TileOverlay(this, item.label);
            startWorker(newOverlay);
        }
    }

    // Applies the pending index change and updates the displayed item.
    private void applyPendingIndex() {

        index = pendingIndex;
        // -1 marks that no change is pending until the next move or setItems.
        pendingIndex = -1;

        StreetViewStep newItem = items[index];
        text = StringUtil.toPlainText(StringUtil.normalize(newItem.description), true, true, false);
        title = newItem.title;

        // Compute the selector's appearance: whether it has an arrow, and if
        // so, what angle at which it should be drawn.
        if (newItem.previousPoint == null) {
            if (newItem.nextPoint == null) {
                hasArrow = false;
                super.heading = 0;
                return;
            }
            super.heading = computeAngle(items[index].stepPoint, items[index].nextPoint);
            heading = super.heading;
            hasArrow = true;
        } else {
            // With a previousPoint, offset always runs from it to stepPoint. The arrow shows only
            // when a nextPoint gives a heading from stepPoint to nextPoint.
            if (newItem.nextPoint == null) {
                super.heading = computeAngle(items[index].previousPoint,
                                      items[index].stepPoint);
                heading = computeAngle(items[index].previousPoint,
                                       items[index].stepPoint);
                hasArrow = false;
            } else {
                super.heading = computeAngle(items[index].previousPoint,
                                      items[index].stepPoint);
                heading = computeAngle(items[index].stepPoint,
                                       items[index].nextPoint);
                hasArrow = true;
            }
        }
    }

    /**
     * Gets the item to the left or right, or null if none exists.
     */
    private StreetViewStep getNeighbor(boolean rightward) {

        // The position we seek, which may lie outside the array.
        int newIndex = (rightward ? index + 1 : index - 1);

        // Retrieve and return the item at that position, if any.
        if (newIndex < 0 || newIndex >= items.length) return null;
        return items[newIndex];
    }

    // Gets the appropriate display title for this tile.
    public String getLabel() {
        // A closed tile shows no title.
        return (closed ? null : title);
    }

    // Gets the appropriate display text for this tile.
    public String getText() {
        return text;
    }

    // Gets the label of the item to the left or right, or null if absent.
    public String nameFor(boolean rightward) {
        StreetViewStep neighbor = getNeighbor(rightward);
        return (neighbor != null && neighbor.hasLabel() ? neighbor.label : null);
    }

    // Always true; allows swipe events to reach this tile.
    public boolean canSwipe() {
        return true;
    }

    // Computes the direction of a vector from p to q.
    private static int computeAngle(GeoPoint p, GeoPoint q) {
        // atan2Degrees takes the y difference first, then x.
        return IntMath.angle(q.y - p.y, q.x - p.x);
    }
}
