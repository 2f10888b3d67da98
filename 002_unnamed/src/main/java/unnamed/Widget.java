/*
 * Base screen element with a rectangle relative to its parent Container, a visibility flag and a
 * state buffer; subclasses override its empty hooks such as paintAt, tick, onResize and handleKey.
 * Each bounds setter does nothing when the value is unchanged; otherwise it saves the old geometry
 * and calls updateBounds. updateBounds marks the old and the new area dirty, fires onResize and
 * tells the parent. markDirty climbs the parent chain, shifting coordinates by each position and
 * content offset, until the root gathers a union in dirtyRegion, which takeDirtyRegion hands out
 * and clears.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public class Widget implements Storable {
    /**
     * Only filled on a widget without a parent; child widgets pass their dirty areas upward
     * instead.
     */
    private Rect dirtyRegion;
    public int posX;
    public int posY;
    public int width;
    public int height;
    public boolean visible;
    public boolean focusable;
    public Container parent;
    public MessageBuffer state;

    public void refresh() {
        // By default this ends in invalidate through onActivate.
        onActivate(false);
    }

    public void tick(int elapsed) {
    }

    public void paintAt(CanvasPainter painter, int x, int y) {
    }

    public void onMove(int requestedWidth, int requestedHeight) {
    }

    public void onResize(int oldX, int oldWidth) {
    }

    public boolean readState(DataInput dataInput) throws IOException {
        // Replaces the state field on every call and always reports success.
        this.state = MessageBuffer.read(Constants.STATE_READ_FORMAT, dataInput);
        return true;
    }

    public final Rect takeDirtyRegion() {
        // Returns null when nothing was marked dirty since the last call.
        Rect r = this.dirtyRegion;
        this.dirtyRegion = null;
        return r;
    }

    public void getBoundsInto(Rect rect) {
        rect.x = 0;
        rect.y = 0;
        rect.width = this.width;
        rect.height = this.height;
    }

    public final void paintIfVisible(CanvasPainter cp, int parentOffsetX, int parentOffsetY) {
        int absoluteX = parentOffsetX + this.posX;
        int absoluteY = parentOffsetY + this.posY;
        // The widget is painted only if it is visible and its absolute rectangle overlaps the clip
        // with strict bounds: with clipY 0 and clip height 100, a widget at absoluteY 100 fails
        // 100 < 100 and is skipped.
        if (this.visible) {
            boolean inView;
            int clipY = cp.getClipY();
            if (clipY < absoluteY + this.height && absoluteY < clipY + cp.getClipHeight()) {
                int clipX = cp.getClipX();
                inView = clipX < absoluteX + this.width && absoluteX < clipX + cp.getClipWidth();
            } else {
                inView = false;
            }
            if (inView) {
                paintAt(cp, absoluteX, absoluteY);
            }
        }
    }

    public void writeState(DataOutput dataOutput) throws IOException {
        // Serializes a new buffer built from the write format rather than the state field, writing
        // its length before its bytes; the cast requires dataOutput to also be an OutputStream.
        MessageBuffer tempBuffer = new MessageBuffer(Constants.STATE_WRITE_FORMAT);
        dataOutput.writeInt(tempBuffer.size());
        tempBuffer.writeTo((OutputStream) dataOutput);
    }

    public final boolean tryMove(int deltaX, int deltaY, boolean check) {
        // The offsets array is scratch space the caller never sees, and focus is requested on
        // success.
        return tryMoveWithOffsets(deltaX, deltaY, new int[]{0, 0}, true, check);
    }

    public final boolean tryCapture(int keyCode, Rect outBounds) {
        // Fills outBounds but does not activate; tryCaptureKey does the reverse.
        return tryCaptureAndHide(keyCode, outBounds, false);
    }

    public final boolean tryCaptureKey(int keyCode) {
        return tryCaptureAndHide(keyCode, null, true);
    }

    public int getItemCount() {
        return 43;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }

    public final int getRight() {
        return this.posX + this.width;
    }

    public final int getBottom() {
        return this.posY + this.height;
    }

    public Widget() {
        this.visible = true;
    }

    /**
     * Unlike the other constructors, this leaves visible false, and all bounds stay zero.
     */
    public Widget(boolean b) {
    }

    public void onActivate(boolean entering) {
        invalidate();
    }

    public int handleKey(KeyEvent keyEvent) {
        return -1;
    }

    public boolean isFocusable() {
        return true;
    }

    public boolean isAnimating() {
        return false;
    }

    public boolean isModal() {
        return false;
    }

    public boolean isSelectable() {
        return false;
    }

    public final boolean tryActivate() {
        // Only an animating widget takes focus here.
        if (isAnimating()) {
            requestFocus();
            return true;
        }
        return false;
    }

    public int getPriority() {
        return !isAnimating() ? 0 : 1000;
    }

    // The flag set is always empty here, so this never reports a flag.
    public final boolean hasFlag(int flagMask) {
        return (0 & flagMask) != 0;
    }

    public final boolean isTopLevel() {
        // True for the root and for the child its parent reports as active.
        return this.parent == null || this == this.parent.getActiveChild();
    }

    public final int offsetYTo(Widget target) {
        if (target != this) {
            // Sums each position plus the parent's content offset up to target; e.g. posY 5 in a
            // parent with offset 10 that is the target gives 15. Target must be this widget or one
            // of its ancestors, otherwise the walk reaches a null parent.
            return this.parent.offsetYTo(target) + this.posY + this.parent.getContentOffsetY();
        }
        return 0;
    }

    public final int offsetXTo(Widget target) {
        if (target != this) {
            return this.parent.offsetXTo(target) + this.posX + this.parent.getContentOffsetX();
        }
        return 0;
    }

    public final void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            // Repaints only on an actual change, using the current bounds.
            invalidate();
        }
    }

    public final void setHeight(int height) {
        if (this.height != height) {
            int oldHeight = this.height;
            this.height = height;
            // Passing the old height lets updateBounds repaint the area the widget no longer
            // covers.
            updateBounds(this.posX, this.posY, this.width, oldHeight);
        }
    }

    public final void setWidth(int width) {
        if (this.width != width) {
            int oldWidth = this.width;
            this.width = width;
            updateBounds(this.posX, this.posY, oldWidth, this.height);
        }
    }

    public final void setPosY(int posY) {
        if (this.posY != posY) {
            int oldPosY = this.posY;
            this.posY = posY;
            updateBounds(this.posX, oldPosY, this.width, this.height);
        }
    }

    public final void setPosX(int posX) {
        if (this.posX != posX) {
            int oldPosX = this.posX;
            this.posX = posX;
            updateBounds(oldPosX, this.posY, this.width, this.height);
        }
    }

    public final void invalidate() {
        markDirty(0, 0, this.width, this.height);
    }

    public final boolean isInView() {
        // A modal widget counts as in view even when it is not top level or its parent chain
        // rejects its area.
        return (isTopLevel() && canMoveTo(0, 0, this.width, this.height)) || isModal();
    }

    public Widget asVisible() {
        if (!isTopLevel()) {
            // Returns null for any widget that is not top level.
            return null;
        }
        return this;
    }

    public final Widget getRoot() {
        return this.parent != null ? this.parent.getRoot() : this;
    }

    public void requestFocus() {
        if (this.parent != null) {
            this.parent.focus(this);
        }
    }

    public void updateBounds(int x, int y, int w, int h) {
        // Arguments are the old bounds in parent coordinates, turned into local coordinates by
        // subtracting the current position: moving from posX 10 to 30 with width 20 marks x -20
        // for the old area, then 0 to 20 for the new one. onResize receives the old x and old
        // width.
        markDirty(x - this.posX, y - this.posY, w, h);
        markDirty(0, 0, this.width, this.height);
        onResize(x, w);
        if (this.parent != null) {
            this.parent.onChildBoundsChanged(this);
        }
    }

    public boolean canMoveTo(int x, int y, int w, int h) {
        // Shifts the rectangle into each parent's content coordinates on the way up; the root
        // accepts any rectangle.
        if (this.parent != null) {
            int absoluteX = x + this.posX;
            int absoluteY = y + this.posY;
            int worldX = absoluteX + this.parent.getContentOffsetX();
            int worldY = absoluteY + this.parent.getContentOffsetY();
            return this.parent.canMoveTo(worldX, worldY, w, h);
        }
        return true;
    }

    public final void markDirty(int localX, int localY, int w, int h) {
        if (this.parent != null) {
            int absoluteX = localX + this.posX;
            int absoluteY = localY + this.posY;
            int worldX = absoluteX + this.parent.getContentOffsetX();
            int worldY = absoluteY + this.parent.getContentOffsetY();
            this.parent.markDirty(worldX, worldY, w, h);
        } else if (this.dirtyRegion == null) {
            this.dirtyRegion = new Rect(localX, localY, w, h);
        } else {
            this.dirtyRegion.union(localX, localY, w, h);
        }
    }

    public final void alignTo(int x, int y, int w, int h) {
        int alignedX = x;
        int alignedY = y;
        // Flag 1 keeps x, 2 aligns right edges and 4 centers: x 10, w 100 and width 40 give 70 or
        // 40. hasFlag as written skips every branch, so the widget lands at (x, y).
        if (!hasFlag(1)) {
            if (!hasFlag(2)) {
                if (hasFlag(4)) {
                    alignedX += (w - this.width) / 2;
                }
            } else {
                alignedX = (x + w) - this.width;
            }
        }
        if (!hasFlag(8)) {
            if (!hasFlag(16)) {
                if (hasFlag(32)) {
                    alignedY += (h - this.height) / 2;
                }
            } else {
                alignedY = (y + h) - this.height;
            }
        }
        setPosition(alignedX, alignedY);
    }

    public boolean tryMoveWithOffsets(int dx, int dy, int[] outDistances, boolean shouldFocus, boolean checkRemaining) {
        boolean moved = false;
        // A widget that is not animating returns false and leaves outDistances unchanged.
        if (isAnimating()) {
            int cw = this.width;
            int ch = this.height;
            // Distance outside the span 0 to cw: with cw 50, dx 70 gives 20, dx -5 gives 5 and dx
            // 30 gives 0.
            int outsideX = dx >= 0 ? dx > cw ? dx - cw : 0 : -dx;
            int outsideY = dy >= 0 ? dy > ch ? dy - ch : 0 : -dy;
            outDistances[0] = outsideX;
            outDistances[1] = outsideY;
            // Without checkRemaining the move succeeds even when the point lies outside.
            moved = (outsideX == 0 && outsideY == 0) || !checkRemaining;
            if (moved && shouldFocus) {
                requestFocus();
            }
        }
        return moved;
    }

    public boolean tryCaptureAndHide(int keyCode, Rect outBounds, boolean shouldActivate) {
        // Only an animating widget that is not top level captures; outBounds then receives its
        // local rectangle.
        if (isTopLevel() || !isAnimating()) {
            return false;
        }
        if (outBounds != null) {
            outBounds.x = 0;
            outBounds.y = 0;
            outBounds.width = this.width;
            outBounds.height = this.height;
        }
        if (shouldActivate) {
            tryActivate();
        }
        return true;
    }

    /**
     * Sets bounds directly, with no dirty marking or parent notification.
     */
    public Widget(int x, int y, int width, int height) {
        this.visible = true;
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
    }

    public final void setBounds(int newX, int newY, int newW, int newH) {
        if (this.posX != newX || this.posY != newY || this.width != newW || this.height != newH) {
            int oldX = this.posX;
            int oldY = this.posY;
            int oldW = this.width;
            int oldH = this.height;
            this.posX = newX;
            this.posY = newY;
            this.width = newW;
            this.height = newH;
            // One updateBounds call covers all four changes.
            updateBounds(oldX, oldY, oldW, oldH);
        }
    }

    public final void setPosition(int newX, int newY) {
        if (this.posX != newX || this.posY != newY) {
            int oldX = this.posX;
            int oldY = this.posY;
            this.posX = newX;
            this.posY = newY;
            // Size is unchanged, so only the old and the new position are repainted.
            updateBounds(oldX, oldY, this.width, this.height);
        }
    }

    public final void setSize(int newW, int newH) {
        if (this.width != newW || this.height != newH) {
            int oldW = this.width;
            int oldH = this.height;
            this.width = newW;
            this.height = newH;
            // Position is unchanged; the old size is passed so any area that shrank away is
            // repainted.
            updateBounds(this.posX, this.posY, oldW, oldH);
        }
    }
}
