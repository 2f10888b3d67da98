/*
 * A scrolling list of TreeGroup entries, each of which can hold ScrollingLabel children, with at
 * most one group selected. Keys go to the selected group first. When the group declines a key, the
 * list moves the selection up or down, and at the first or last group it passes the key to
 * Widget.handleKey instead. On each paint, computeScrollOffset keeps the selection near the middle
 * of the view. The groups are then repositioned and painted in order, and a scroll bar with static
 * arrow images is drawn when their total height exceeds the widget height.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ContactTreeList extends Widget {

    /**
     * Set together with selectedIndex in selectItem; null until a group is selected.
     */
    public TreeGroup selectedItem;
    public Vector items;
    public int selectedIndex;
    private ScrollingLabel lastChild;
    private ActionListener itemListener = null;
    public int scrollOffset;
    public int scrollBarHeight;
    public int scrollBarX;
    public int scrollBarY;
    public static Image downImage;
    public static Image upImage;
    /**
     * Sum of all group heights, recomputed on every paint by computeScrollOffset and read by
     * paintScrollBar.
     */
    public int totalHeight;

    public ContactTreeList(int id, SoftKeyScreen parent, int x, int y, int width, int height) {
        super(id, parent);
        this.lastChild = null;
        this.items = new Vector();
        this.selectedIndex = 0;
        this.scrollBarY = 0;
        this.scrollBarX = 0;
        this.scrollBarHeight = 0;
        // Must run before setPosition, which reads the image sizes; if loading throws, the static
        // fields keep their earlier values.
        ContactTreeList.loadImages();
        setBounds(x, y, width, height);
        // Recomputes the scroll bar geometry from the final position and size.
        this.setPosition(x, y);
    }

    public final void addItem(String text, int status) {
        TreeGroup item = new TreeGroup(text, status, parent);
        items.addElement(item);
        // The first group added while the list has focus and nothing is selected becomes the
        // selection.
        if (this.selected && selectedIndex == 0 && selectedItem == null) {
            selectedItem = (TreeGroup) items.elementAt(0);
            selectedItem.select();
        }
    }

    /**
     * The child gets the current listener. lastChild lets a later setItemListener reach only
     * the most recent child; earlier children added before it keep none.
     */
    public final ScrollingLabel addChildItem(int parentIndex, int id, SoftKeyScreen parent, String text) {
        TreeGroup parentItem = (TreeGroup) items.elementAt(parentIndex);
        ScrollingLabel childItem = new ScrollingLabel(id, parent, text);
        parentItem.addChild(childItem);
        lastChild = childItem;
        if (itemListener != null) {
            childItem.listener = itemListener;
        }
        return childItem;
    }

    public final int getSelectedIndex() {
        // With no selection the result is -1, although selectedIndex itself defaults to 0.
        if (selectedItem == null) {
            return -1;
        }
        return selectedIndex;
    }

    public final boolean handleKey(int command) {
        // With no selected group the key is not handled; otherwise the group gets the first chance
        // to consume it.
        if (selectedItem == null || selectedItem.handleKey(command)) {
            if (selectedItem == null) {
                return false;
            }
            return true;
        } else if (selectedIndex == 0 && command == 100
                || selectedIndex == items.size() - 1 && command == 200) {
            return super.handleKey(command);
        } else if (command == 100) {
            this.selectItem(selectedIndex - 1);
            MainCanvas.instance.currentScreen.repaintArea();
            return true;
        } else if (command == 200) {
            this.selectItem(selectedIndex + 1);
            MainCanvas.instance.currentScreen.repaintArea();
            return true;
        }
        return super.handleKey(command);
    }

    public final void onEnter() {
    }

    private static void loadImages() {
        try {
            downImage = MainCanvas.loadImage("local:/data/altOk.PNG", null);
            upImage = MainCanvas.loadImage("local:/data/ustOk.PNG", null);
            return;
        } catch (Exception e) {
        }
    }

    public final void deselect() {
        super.deselect();
        if (selectedItem != null) {
            selectedItem.deselect();
        }
    }

    public final void paintAt(Graphics g, int dx, int dy) {
        int barSpace;
        // Painting is clipped to the list; the clip is reset to the full canvas at the end.
        g.setClip(posX, posY, width, height);
        int itemCount = items.size();
        int yPos = 0;
        scrollOffset = this.computeScrollOffset();
        int i = 0;
        while (i < itemCount) {
            TreeGroup item = (TreeGroup) items.elementAt(i);
            // When the scroll bar shows, groups are drawn 10 pixels narrower to leave room for it.
            barSpace = 0;
            if (totalHeight > height) {
                barSpace = 10;
            }
            // The group's y is relative to the parent's posY and shifted up by the scroll offset.
            item.setBounds(posX, posY - parent.posY + yPos - scrollOffset, width - 2 - barSpace, height);
            item.paintAt(g, dx, dy);
            yPos += item.getHeight();
            i++;
        }
        if (totalHeight > height) {
            this.paintScrollBar(g, dx, dy, scrollOffset);
        }
        g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
    }

    private void paintScrollBar(Graphics g, int dx, int dy, int scrollOffset) {
        if (items != null && totalHeight > height) {
            g.setColor(Widget.colorText);
            g.fillRect(scrollBarX + dx + 2, scrollBarY + upImage.getHeight() + dy, 3, scrollBarHeight);
            g.setColor(Widget.colorFocusBottom);
            // The thumb position and length are the offset and the view height scaled to the
            // track. With a track of 80, an offset of 50, a total of 200 and a view of 100, the
            // thumb starts 20 pixels down and is 40 long.
            g.drawRect(scrollBarX + dx + 1, scrollBarY + upImage.getHeight() + dy + scrollBarHeight * scrollOffset / totalHeight, 4, scrollBarHeight * height / totalHeight);
            g.drawImage(upImage, scrollBarX + dx - 1, scrollBarY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(downImage, scrollBarX + dx - 1, height + posY, Graphics.BOTTOM | Graphics.LEFT);
        }
    }

    /**
     * Offset = heights of the groups above the selection + the selected group's own offset - half
     * the view, clamped to [0, total - view]. For example, 120 + 10 - 50 = 80; with a total of 150
     * and a view of 100 it is clamped to 50.
     */
    private int computeScrollOffset() {
        int selectionY = 0;
        int targetY = 0;
        this.totalHeight = 0;
        int i = 0;
        while (i < items.size()) {
            TreeGroup item = (TreeGroup) items.elementAt(i);
            this.totalHeight += item.getHeight();
            if (i < selectedIndex) {
                selectionY += item.getHeight();
            }
            i++;
        }
        if (selectedItem != null) {
            selectionY += selectedItem.getSelectionOffset();
        }
        targetY = selectionY - this.height / 2;
        // The upper clamp runs first; when the total is smaller than the view it goes negative,
        // and the lower clamp then sets it to 0.
        if (targetY > this.totalHeight - this.height) {
            targetY = this.totalHeight - this.height;
        }
        if (targetY < 0) {
            targetY = 0;
        }
        return targetY;
    }

    public final void clearItems() {
        // Only the vector is emptied; selectedItem and selectedIndex keep their values.
        items.removeAllElements();
    }

    public final void select() {
        super.select();
        // Entering with up selects the last group, with down or with no selection the first, and
        // otherwise the previous group is re-selected.
        if (MainCanvas.lastKey == 100) {
            this.selectItem(items.size() - 1);
        } else if (MainCanvas.lastKey == 200
                || selectedItem == null) {
            this.selectItem(0);
        } else {
            selectedItem.select();
        }
    }

    public final void selectItem(int index) {
        // An index past the end wraps to 0; a negative index is not handled, so callers must not
        // pass one.
        if (index >= items.size()) {
            selectedIndex = 0;
        } else {
            selectedIndex = index;
        }
        if (selectedItem != null) {
            selectedItem.deselect();
        }
        if (items != null && items.size() > 0) {
            selectedItem = (TreeGroup) items.elementAt(selectedIndex);
            selectedItem.select();
        }
    }

    public final void setItemListener(ActionListener listener) {
        this.itemListener = listener;
        if (lastChild != null) {
            lastChild.listener = listener;
        }
    }

    public final void setPosition(int x, int y) {
        super.setPosition(x, y);
        // The bar is placed against the right edge, as wide as the up image; the track height is
        // the list height minus both arrow heights.
        scrollBarX = posX + width - upImage.getWidth();
        scrollBarY = posY;
        scrollBarHeight = height - (upImage.getHeight() + downImage.getHeight());
    }

    public final void unload() {
        System.out.println("tree unload");
        int i = 0;
        while (i < items.size()) {
            TreeGroup item = (TreeGroup) items.elementAt(i);
            item.unload();
            i++;
        }
    }
}
