/*
 * Draws a collapsible group: a header row with an open or closed arrow and the title, and, while
 * the group is open, its ScrollingLabel children listed below. selectedIndex is -1 while the
 * header has focus; otherwise it is the index of the focused child, which is also held in
 * selectedChild. While the header has focus and the title is too wide, a Timer scrolls the title
 * left and wraps it, repainting the main menu screen on every tick. For that reason deselect and
 * unload stop the timer. Child positions are recomputed on every paint, and the height is
 * recomputed on every getHeight call.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TreeGroup extends Widget
{
    public  String  title;
    /**
     * True until the first paint, which starts scrollX at the label's left edge.
     */
    private boolean firstPaint;
    /**
     * Title width in the default font, measured again on every paint.
     */
    private int     labelWidth;
    /**
     * Absolute x just past the arrow icon, where the clipped title area begins. It is set during
     * paint.
     */
    private int     labelEnd;
    /**
     * Current x of the scrolling title. It is reset to labelEnd whenever scrolling stops or
     * restarts.
     */
    private int     scrollX;
    /**
     * With scrollPeriod, the title moves 2 px every 70 ms.
     */
    private int     scrollStep;
    private int     scrollPeriod;
    private Timer   scrollTimer;
    private Vector  children;
    public  int     selectedIndex;
    public  ScrollingLabel   selectedChild;
    /**
     * 0 means closed and 1 means open; setOpenState reduces its argument mod 2.
     */
    private int     openState;
    private Image   arrowIcon;
    /**
     * When true, an unselected header is painted in colorPressed. It is cleared whenever the
     * header paints as selected.
     */
    private boolean highlighted;
    
    public TreeGroup(final String title, final int id, final SoftKeyScreen parent) {
        super(id, parent);
        this.title = "";
        this.children = new Vector();
        this.selectedIndex = -1;
        this.openState = 0;
        this.scrollStep = 2;
        this.scrollPeriod = 70;
        this.firstPaint = true;
        this.arrowIcon = null;
        this.highlighted = false;
        this.title = title;
        this.labelWidth = Widget.defaultFont.stringWidth(title);
        this.arrowIcon = MainCanvas.imageCache.loadImage("local:/data/groupClosed.PNG", null);
        // The row grows to fit the arrow icon plus 4 px; for example, a 20 px icon with a 16 px
        // row makes the row 24 px.
        if (this.arrowIcon.getHeight() + 4 > super.rowHeight) {
            super.rowHeight = this.arrowIcon.getHeight() + 4;
        }
    }
    
    public final void addChild(final ScrollingLabel child) {
        this.children.addElement(child);
    }
    
    /**
     * Returns the distance from the group's top to the middle of the focused row. When closed,
     * that is half the header row. When open, it is the header row, plus the heights of the
     * children above the focused one, plus half of the focused child's height; with the header
     * focused it is the full header row. Example: a row of 24 and 20 px children with child 2
     * focused gives 24 + 40 + 10 = 74.
     */
    public final int getSelectionOffset() {
        int offset = super.rowHeight;
        if (this.isOpen()) {
            for (int i = 0; i < this.selectedIndex; ++i) {
                offset += ((ScrollingLabel)this.children.elementAt(i)).getHeight();
            }
            if (this.selectedIndex != -1) {
                offset += this.selectedChild.getHeight() / 2;
            }
        }
        else {
            offset /= 2;
        }
        return offset;
    }
    
    private void toggleOpen() {
        this.setOpenState(1 - this.openState);
    }
    
    public final int getHeight() {
        // Height is recomputed on each call because opening or closing changes it.
        this.updateHeight();
        return super.height;
    }
    
    public final int getChildCount() {
        return this.children.size();
    }
    
    private boolean isOpen() {
        return this.openState == 1;
    }
    
    public final boolean handleKey(final int key) {
        // Keys go to the focused child first. If the child consumes a key, this method returns
        // false without acting on it.
        if (this.selectedIndex != -1 && this.selectedChild.handleKey(key)) {
            return false;
        }
        // Codes 300 and 400 close and open, and 500 toggles, through setOpenState, which clears the
        // child selection on closing. 200 and 100 move down and up through the children, and moving
        // up from child 0 reaches -1, the header.
        if (300 == key && this.isOpen()) {
            this.setOpenState(0);
            // Opening or closing changes the group's height, so the whole current screen is
            // repainted.
            MainCanvas.instance.currentScreen.repaintArea();
            return true;
        }
        if (400 == key && !this.isOpen()) {
            this.setOpenState(1);
            MainCanvas.instance.currentScreen.repaintArea();
            return true;
        }
        if (500 == key) {
            this.toggleOpen();
            MainCanvas.instance.currentScreen.repaintArea();
            return true;
        }
        // Moving down stops at the last child; from the header (-1) it moves to child 0.
        if (this.isOpen() && 200 == key && this.selectedIndex != this.getChildCount() - 1) {
            this.selectChild(this.selectedIndex + 1);
            return true;
        }
        if (this.isOpen() && 100 == key && this.selectedIndex != -1) {
            this.selectChild(this.selectedIndex - 1);
            return true;
        }
        return false;
    }
    
    public final void onEnter() {
    }
    
    public final void deselect() {
        // Also removes focus from the child and stops the title scrolling. scrollX goes back to
        // labelEnd so the title shows from its start next time. Any IllegalStateException is
        // ignored.
        super.deselect();
        if (this.selectedChild != null) {
            this.selectedChild.deselect();
        }
        this.scrollX = this.labelEnd;
        try {
            this.stopScrolling();
        }
        catch (IllegalStateException ex) {}
    }
    
    public final void paintAt(final Graphics graphics, final int x, final int y) {
        // The header frame is drawn 2 px below the group's top, and updateHeight adds those 2 px
        // to the row height.
        paintFrame(graphics, this.posX + x, this.posY + y + 2, super.width, super.rowHeight);
        String iconPath = "local:/data/groupClosed.PNG";
        if (this.isOpen()) {
            iconPath = "local:/data/groupOpened.PNG";
        }
        final Image icon = MainCanvas.imageCache.loadImage(iconPath, null);
        // The title colour is the focus colour when selected, otherwise colorPressed if
        // highlighted, otherwise colorShade.
        if (super.selected) {
            graphics.setColor(super.colorFocusBottom);
            this.highlighted = false;
        }
        else if (this.highlighted) {
            graphics.setColor(Widget.colorPressed);
        }
        else {
            graphics.setColor(Widget.colorShade);
        }
        this.labelWidth = Widget.defaultFont.stringWidth(this.title);
        graphics.drawImage(icon, this.posX + x + 4, this.posY + y + 2 + (super.rowHeight - icon.getHeight()) / 2, 0);
        // Includes the paint offset x, so labelEnd is an absolute screen position.
        this.labelEnd = icon.getWidth() + this.posX + x + 4;
        if (this.firstPaint) {
            this.scrollX = this.labelEnd;
            this.firstPaint = false;
        }
        final int clipX = graphics.getClipX();
        final int clipY = graphics.getClipY();
        final int clipWidth = graphics.getClipWidth();
        final int clipHeight = graphics.getClipHeight();
        // Clips to the area right of the arrow so the scrolling title cannot draw over it. The old
        // clip is restored afterwards.
        graphics.setClip(this.labelEnd, clipY, super.width - this.labelEnd, clipHeight);
        graphics.drawString(this.title, this.scrollX + 4, this.posY + y + 4, 0);
        // A second copy of the title trails the first, so another copy follows in as the first one
        // leaves the left edge.
        graphics.drawString(this.title, this.scrollX + 2 + this.labelWidth - this.labelEnd + super.width - 7, this.posY + y + 4, 0);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
        if (this.isOpen()) {
            // childY is measured from the parent's top and starts below the header row plus 4 px.
            // Each child is indented 10 px and narrowed by 10. It is painted only if it lies
            // within the main menu contact list's height plus two child heights, no matter which
            // screen this group is on.
            int childY = this.posY - super.parent.posY + super.rowHeight + 4;
            for (int i = 0; i < this.children.size(); ++i) {
                final ScrollingLabel child;
                final int childHeight = (child = (ScrollingLabel)this.children.elementAt(i)).getHeight();
                child.arrange(this.posX + 10, childY, super.width - 10);
                if (childY + childHeight > 0 && childY < MainCanvas.instance.mainMenuScreen.contactList.height + 2 * childHeight) {
                    child.paintAt(graphics, x, y);
                }
                childY += childHeight;
            }
        }
    }
    
    public final void select() {
        super.select();
        // Arriving with key 100, which moves upward inside the group, focuses the last child when
        // the group is open. Arriving with 200 focuses the header. Otherwise, if a child was ever
        // chosen, the earlier selectedIndex is restored.
        if (MainCanvas.lastKey == 100 && this.isOpen()) {
            this.selectChild(this.children.size() - 1);
        }
        else if (MainCanvas.lastKey == 200) {
            this.selectChild(-1);
        }
        else if (this.selectedChild != null) {
            this.selectChild(this.selectedIndex);
        }
        this.scrollX = this.labelEnd;
        // Scrolling starts only when the header holds the focus and the title is wider than the
        // row minus the arrow and a 10 px margin. A width of 0 means the group has not been sized yet.
        if (this.selectedIndex == -1 && super.width != 0 && this.labelWidth > super.width - 10 - this.arrowIcon.getWidth()) {
            try {
                this.startScrolling();
            }
            catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * An index above -1 focuses that child, takes the header's own selected state away, and stops
     * the title scrolling. Index -1 returns focus to the header and restarts scrolling if the
     * title is too wide, but only when selectedChild is set. selectedChild keeps its last child
     * after a return to -1.
     */
    public final void selectChild(final int selectedIndex) {
        this.selectedIndex = selectedIndex;
        if (this.selectedChild != null) {
            this.selectedChild.deselect();
        }
        if (this.children != null && this.children.size() > 0 && selectedIndex > -1) {
            (this.selectedChild = (ScrollingLabel)this.children.elementAt(selectedIndex)).select();
            // Clears only the header's own selected state; the focused child stays selected.
            super.deselect();
            this.scrollX = this.labelEnd;
            try {
                this.stopScrolling();
            }
            catch (IllegalStateException ex) {}
        }
        if (selectedIndex == -1 && this.selectedChild != null) {
            this.selectedChild.deselect();
            super.select();
            this.scrollX = this.labelEnd;
            if (this.labelWidth > super.width - 10 - this.arrowIcon.getWidth()) {
                try {
                    this.startScrolling();
                }
                catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Height is the header row plus 2 px, plus each child's height when open; for example, a row
     * of 24 with three 20 px children gives 86.
     */
    private void updateHeight() {
        if (this.isOpen()) {
            int height = super.rowHeight + 2;
            for (int i = 0; i < this.children.size(); ++i) {
                height += ((ScrollingLabel)this.children.elementAt(i)).getHeight();
            }
            super.height = height;
        }
        else {
            super.height = super.rowHeight + 2;
        }
    }
    
    /**
     * Closing while a child has focus deselects that child and reselects the header through
     * select(), which may start the title scrolling. Opening leaves focus where it is.
     */
    public final void setOpenState(int openState) {
        openState %= 2;
        this.openState = openState;
        if (openState == 0 && this.selectedIndex != -1) {
            this.selectedChild.deselect();
            this.selectedIndex = -1;
            this.select();
        }
    }
    
    private void startScrolling() {
        // Any running timer is cancelled first, so starting again never leaves an extra timer
        // running. The first tick comes after 300 ms.
        this.stopScrolling();
        final TimerTask task = new TimerTask() {
            public final void run() {
                // shift the title left and wrap it around once it has scrolled past
                scrollX -= scrollStep;
                // Each tick repaints the main menu screen from the timer's thread.
                MainCanvas.instance.mainMenuScreen.repaintArea();
                // Example: with labelEnd 30 and labelWidth 100, once scrollX falls below -70 it
                // jumps to 30 plus the width, minus the arrow width, minus 14.
                if (labelEnd - scrollX > labelWidth) {
                    scrollX = labelEnd + TreeGroup.this.width - arrowIcon.getWidth() - 10 - 4;
                }
            }
        };
        (this.scrollTimer = new Timer()).scheduleAtFixedRate(task, 300L, this.scrollPeriod);
    }
    
    private void stopScrolling() {
        // When no timer exists, this only sets the field to null.
        if (this.scrollTimer != null) {
            this.scrollTimer.cancel();
        }
        this.scrollTimer = null;
    }
    
    /**
     * Stops the scroll timer and passes unload on to every child.
     */
    public final void unload() {
        System.out.println("treegroup unload");
        this.stopScrolling();
        for (int i = 0; i < this.children.size(); ++i) {
            ((ScrollingLabel)this.children.elementAt(i)).unload();
        }
    }
}
