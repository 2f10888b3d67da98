/*
 * A single-row widget with a text label on the left and a hand-drawn check box at the right edge.
 * Its mark toggles on the fire code 500, or on a tap while the widget is already selected. Keys go
 * to Widget.handleKey first. A tap on an unselected item only asks the parent to make it the
 * active child. The box and the mark are drawn from one-pixel drawRect calls sized from the widget
 * height, so their size follows the default font height read at construction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CheckBoxItem extends Widget {

    public String text = "";
    public boolean checked = true;
    /**
     * Font height plus 4 pixels, which leaves 2 pixels above the text; the value is fixed when the
     * object is built.
     */
    public int itemHeight = Widget.defaultFont.getHeight() + 4;

    public CheckBoxItem(int id, SoftKeyScreen parent, int x, int y, int width) {
        super(id, parent);

        setBounds(x, y, width, itemHeight);
    }

    public final boolean handleKey(int command) {
        // When the base class consumes the key, only this item repaints and the check state stays
        // as it was.
        if (super.handleKey(command)) {
            repaintArea();
            return true;
        } else if (command == 500) {
            checked = !checked;
            MainCanvas.instance.currentScreen.repaintArea();
            return true;
        }
        return false;
    }

    public final void onEnter() {
    }

    public final void paintAt(Graphics g, int dx, int dy) {
        super.paintAt(g, dx, dy);
        int xPos = dx + posX;
        int yPos = dy + posY;

        if (selected) {
            g.setColor(colorPressed);
        } else {
            g.setColor(colorText);
        }
        g.drawString(text, xPos + 5, yPos + 2, Graphics.TOP | Graphics.LEFT);
        drawCheckBox(g, xPos, yPos);
    }

    private void drawCheckBox(Graphics g, int xPos, int yPos) {
        // Box size is height minus 6; with a 14-pixel font the height is 18, so the box is 12.
        int checkBoxSize = height - 2 - 4;
        g.setColor(Widget.colorBackground);
        g.fillRect(xPos + width - checkBoxSize - 1, yPos + 3, checkBoxSize - 1, checkBoxSize - 1);
        g.setColor(Widget.colorBorder);
        if (selected) {
            g.setColor(Widget.colorFocusTop);
        }
        // Rectangles of width or height 0 draw single lines and dots, leaving the corners cut off.
        // When selected, the top and left edges take the focus-top color and the bottom and right
        // edges the focus-bottom color.
        g.drawRect(xPos + width - checkBoxSize, yPos + 2, checkBoxSize - 4, 0);
        g.drawRect(xPos + width - checkBoxSize - 1, yPos + 3, 0, 0);
        g.drawRect(xPos + width - 3, yPos + 3, 0, 0);
        g.drawRect(xPos + width - checkBoxSize - 2, yPos + 4, 0, checkBoxSize - 4);
        if (selected) {
            g.setColor(Widget.colorFocusBottom);
        }
        g.drawRect(xPos + width - checkBoxSize, yPos + 2 + checkBoxSize, checkBoxSize - 4, 0);
        g.drawRect(xPos + width - 2, yPos + 4, 0, checkBoxSize - 4);
        g.drawRect(xPos + width - checkBoxSize - 1, yPos + 1 + checkBoxSize, 0, 0);
        g.drawRect(xPos + width - 3, yPos + checkBoxSize + 1, 0, 0);
        if (checked) {
            drawCheckMark(g, checkBoxSize, xPos, yPos);
        }
    }

    private void drawCheckMark(Graphics g, int checkBoxSize, int xPos, int yPos) {
        // Centres a 7-pixel-wide mark in the box: with a size of 12 the offset is (12 - 7) / 2 =
        // 2.
        int checkMarkXPos = xPos + width - 1 - checkBoxSize + (checkBoxSize - 7) / 2;
        int checkMarkYPos = yPos + 5 + (checkBoxSize - 7) / 2;
        if (selected) {
            g.setColor(Widget.colorPressed);
        } else {
            g.setColor(Widget.colorText);
        }
        // Seven 3-pixel vertical strokes, each one column to the right: two step down (y0, y0+1),
        // then five step up (y0+2 down to y0-2), giving a short left arm and a long right arm.
        int i = 0;
        while (i < 2) {
            g.drawRect(checkMarkXPos++, checkMarkYPos, 0, 2);
            checkMarkYPos++;
            i++;
        }
        i = 0;
        while (i < 5) {
            g.drawRect(checkMarkXPos++, checkMarkYPos, 0, 2);
            checkMarkYPos--;
            i++;
        }
    }

    public final boolean onPointerPressed(int x, int y) {
        // Uses posX and posY directly, so x and y must be in the same coordinates as the widget
        // position.
        if (contains(x, y, posX, posY, width, height)) {
            if (selected) {
                checked = !checked;
                repaintArea();
            } else {
                parent.setActiveChild(this);
            }
            return true;
        }
        return false;
    }

    public final void setChecked(boolean enabled) {
        checked = enabled;
        repaintArea();
    }

    public final void unload() {
    }
}
