/*
 * A labelled selector widget drawn as a label row above a box row that shows the chosen entry's
 * name and an arrow button. Opening it draws a window of visibleCount rows from the inherited
 * entries list, below or above the box. computeLayout picks that direction from the room left on
 * the parent screen. Keys and taps open and close the list, move the selection and report it to
 * listener through onSelect. While the list is open a Timer thread moves scrollX, and
 * stopScrolling is what ends that thread.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

/**
 * A one-row selector that opens into a list of ListEntry entries above or below itself.
 * `visible` means the list is open. The selected entry marquee-scrolls while the list is open and
 * its name is wider than the box.
 */
public final class DropdownBox extends ScrollableList {

    /**
     * Left x and top y of the box row; computeLayout puts boxY one row plus 2 pixels below posY,
     * under the label row.
     */
    private int boxX;
    private int boxY;
    /**
     * Receives onItemEvent with this box and the current index whenever onSelect runs; when null,
     * selections are not reported.
     */
    public ItemListener listener = null;
    private String label;
    /**
     * True when the list is drawn below the box, false when it is drawn upward; computeLayout sets
     * it each time it runs.
     */
    public boolean opensDown;
    /**
     * True only while the marquee timer runs; drawContent then draws a second, trailing copy of
     * the selected name.
     */
    private boolean scrolling;
    /**
     * Current x at which the selected name is drawn; the timer lowers it by scrollStep each tick
     * and stopScrolling puts it back to scrollOrigin.
     */
    private int scrollX;
    /**
     * Set on every open or close toggle by key, and cleared only by command 500 through
     * handleCommand.
     */
    public boolean expanded = false;
    /**
     * Left x the marquee starts from and returns to; computeLayout sets it without the paint
     * offset and drawContent overwrites it with the offset included.
     */
    private int scrollOrigin;
    private int scrollStep;
    /**
     * Pixel width of the full selected name, measured in startScroll; the marquee wraps once the
     * text has moved this far left of scrollOrigin.
     */
    private int textWidth;
    private Timer scrollTimer;
    /**
     * Milliseconds between marquee ticks; with the 2-pixel step the text moves about 28 pixels per
     * second.
     */
    private int scrollPeriod;

    public DropdownBox(int id, SoftKeyScreen parent, int x, int y, int w, int h, String label) {
        super(id, parent, x, y, w, h);
        this.opensDown = false;
        this.scrollStep = 2;
        this.scrollPeriod = 70;
        this.scrollX = 0;
        this.scrolling = false;

        // Height is two rows of rowHeight plus 4, one for the label and one for the box; rowHeight
        // 16 gives 40, and half of that marks where an open list starts.
        super.setBounds(x, y, w, 2 * (this.rowHeight + 4));

        this.label = label;
        this.computeLayout();

        // The box starts closed with an empty window; visibleCount grows again in computeLayout
        // once entries exist and onEnter, select or setPosition runs.
        this.visible = false;
        this.visibleCount = 0;
    }

    /**
     * Stopping the marquee also snaps scrollX back, so the closed box shows the name from its
     * start.
     */
    private void onLeave() {
        this.stopScrolling();
    }

    private void onExpand() {
        this.startScroll();
    }

    /**
     * Called on close by key, on a row tap, on a focused tap and from selectIndex.
     */
    private void onSelect() {
        if (this.listener != null) {
            this.listener.onItemEvent(this, this.getCurrentIndex());
        }
    }

    /**
     * Returns true when the key was used; while the list is open every key is consumed, so the
     * parent screen cannot move focus off an open list.
     */
    public final boolean handleKey(int code) {
        // 500 or the 5 key toggles the list open or closed
        if (code == 500 || code == 53) {
            this.visible = !this.visible;
            this.expanded = true;
            if (this.visible) {
                this.onExpand();
            } else {
                // Closing by this key commits the choice: the marquee stops first, then the
                // listener hears the index now selected.
                this.onLeave();
                this.onSelect();
            }
            this.repaintArea();
            return true;
        } else if (code == 600) {
            if (this.visible) {
                this.visible = false;
                this.onLeave();
                this.repaintArea();
                return true;
            } else {
                return false;
            }
        } else if (this.visible) {
            // The marquee restarts only when the key actually moved the selection, so it measures
            // the newly selected name.
            if (this.scrollByKey(code)) {
                this.startScroll();
                this.repaintArea();
            }
            return true;
        } else {
            return super.handleKey(code);
        }
    }

    /**
     * Only command 500 changes state, by clearing expanded; 100 and 200 just repaint, and any
     * other command returns false.
     */
    private boolean handleCommand(int cmd) {
        switch (cmd) {
            case 100: {
                this.repaintArea();
                return true;
            }
            case 200: {
                this.repaintArea();
                return true;
            }
            case 500: {
                if (this.expanded) {
                    this.expanded = false;
                    this.repaintArea();
                }
                return true;
            }
            default: {
                return false;
            }
        }
    }

    /**
     * Direction and window size are recomputed on entry, because the parent's scroll may have
     * moved the box.
     */
    public final void onEnter() {
        this.computeLayout();
    }

    /**
     * Draws the frame, label, box row and button in that order; list rows and the scroll bar
     * appear only when selected and open, the box row with the current name only when closed or
     * not selected.
     */
    public final void paintAt(Graphics g, int ox, int oy) {
        int cx = ox + this.posX + 2;
        // cx and cy point just inside the frame, with cy one row lower, at the box row.
        int cy = oy + this.posY + 2 + (this.rowHeight + 4);

        if (this.selected) {
            if (this.visible) {
                if (this.opensDown) {
                    // Opening down, the frame keeps its top and grows by visibleCount minus 1 rows
                    // plus 2 pixels; opening up, it keeps its bottom and its top moves up by the
                    // same amount.
                    this.paintFrame(g, ox + this.posX, oy + this.posY, this.width, this.height + 2 + this.rowHeight * (this.visibleCount - 1));
                } else {
                    this.paintFrame(g, ox + this.posX, oy + this.posY - this.rowHeight * (this.visibleCount - 1) - 2, this.width, this.height + 2 + this.rowHeight * (this.visibleCount - 1));
                }
                this.drawScrollBar(g, ox, oy);

                if (this.selected) {
                    g.setColor(Widget.colorFocusTop);
                } else {
                    g.setColor(Widget.colorBorder);
                }

                if (this.opensDown) {
                    g.drawRect(cx + 2, cy - 4, this.width - (this.height / 2 + 6), this.rowHeight * this.visibleCount + 4);
                } else {
                    g.drawRect(cx + 2, cy - 6 - this.rowHeight * (this.visibleCount - 1), this.width - (this.height / 2 + 6), this.rowHeight * this.visibleCount + 4);
                }

                this.drawContent(g, ox, oy);
            } else {
                this.paintFrame(g, ox + this.posX, oy + this.posY, this.width, this.height);
            }
        }

        if (this.selected) {
            g.setColor(Widget.colorPressed);
        } else {
            g.setColor(Widget.colorText);
        }

        // The label stays on the top row unless the list opens upward; then it moves above the
        // list, centred in its row, so rowHeight 20 and font height 14 add 3 pixels.
        if (!this.visible || this.opensDown) {
            g.drawString(this.label, ox + this.posX + 8, oy + this.posY + 4, Graphics.TOP | Graphics.LEFT);
        }

        if (this.visible && !this.opensDown) {
            g.drawString(this.label, ox + this.posX + 8, oy + this.posY - this.rowHeight * (this.visibleCount - 1) + (this.rowHeight - Widget.defaultFont.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }

        // The name is clipped to the inside of the box border so a long name stays clear of the
        // arrow button, and the old clip is restored so later drawing is unaffected.
        if (!this.selected || !this.visible) {
            g.setColor(Widget.colorBackground);
            g.fillRect(cx + 2, oy + this.boxY, this.width - (this.height / 2 + 6), this.rowHeight);
            if (this.selected) {
                g.setColor(Widget.colorFocusTop);
            } else {
                g.setColor(Widget.colorBorder);
            }
            g.drawRect(cx + 2, oy + this.boxY, this.width - (this.height / 2 + 6), this.rowHeight);

            if (this.selected) {
                g.setColor(Widget.colorShade);
            } else {
                g.setColor(Widget.colorText);
            }
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipWidth = g.getClipWidth();
            int clipHeight = g.getClipHeight();
            g.setClip(cx + 4, clipY, this.width - (this.height / 2 + 8), clipHeight);
            g.drawString(this.getCurrentName(), cx + 6, oy + this.boxY + 4, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }

        // The arrow button is drawn in every state, after the box so it stays on top.
        this.drawButton(g, ox + this.boxX, oy + this.boxY);
    }

    /**
     * Draws a 9-column chevron, each column a 3-pixel-tall rectangle, centred in a size-wide
     * square at the right end; size 16 gives an inset of 3.
     */
    private void drawArrow(Graphics g, int size, int ox, int oy) {
        int x = ox + this.width - 2 - size + (size - 9) / 2;
        int y = oy + (size - 7) / 2;
        int sign = 1;
        // Opening up flips the step direction and starts 4 pixels lower, so the chevron points up
        // inside the same square.
        if (!this.opensDown) {
            sign = -1;
            y += 4;
        }

        if (this.selected) {
            g.setColor(Widget.colorPressed);
        } else {
            g.setColor(Widget.colorText);
        }

        // Five columns step one way, then four step back, so the point is the fifth column.
        for (int i = 0; i < 5; i++) {
            g.drawRect(x++, y += sign, 0, 2);
        }
        for (int i = 0; i < 4; i++) {
            g.drawRect(x++, y -= sign, 0, 2);
        }
    }

    /**
     * Draws a bevelled square at the right of the box row: a fill, top and left edges in the
     * focus-top colour and bottom and right in the focus-bottom colour when selected, single
     * pixels for the corners, then the arrow.
     */
    private void drawButton(Graphics g, int ox, int oy) {
        g.setColor(Widget.colorBackground);
        g.fillRect(ox + this.width - this.rowHeight - 1, oy + 1, this.rowHeight - 1, this.rowHeight - 1);

        g.setColor(Widget.colorBorder);
        if (this.selected) {
            g.setColor(Widget.colorFocusTop);
        }

        g.drawRect(ox + this.width - this.rowHeight, oy, this.rowHeight - 4, 0);
        g.drawRect(ox + this.width - this.rowHeight - 1, oy + 1, 0, 0);
        g.drawRect(ox + this.width - 3, oy + 1, 0, 0);
        g.drawRect(ox + this.width - this.rowHeight - 2, oy + 2, 0, this.rowHeight - 4);

        if (this.selected) {
            g.setColor(Widget.colorFocusBottom);
        }

        g.drawRect(ox + this.width - this.rowHeight, oy + this.rowHeight,
                this.rowHeight - 4, 0);
        g.drawRect(ox + this.width - 2, oy + 2, 0, this.rowHeight - 4);
        g.drawRect(ox + this.width - this.rowHeight - 1, oy - 1 + this.rowHeight, 0, 0);
        g.drawRect(ox + this.width - 3, oy + this.rowHeight - 1, 0, 0);
        this.drawArrow(g, this.rowHeight, ox, oy);
    }

    public final void drawContent(Graphics g, int ox, int oy) {
        if (!this.selected) {
            return;
        }

        int count = 0;
        int halfHeight = this.height / 2;
        int yoff = 0;
        int listHeight = this.rowHeight * this.visibleCount;

        // Opening down, rows start half the box height below posY, under the label row; opening
        // up, the window is raised so its last row lands where the first row would be when opening
        // down.
        if (this.opensDown) {
            yoff = this.posY + oy + halfHeight;
        } else {
            yoff = this.posY + oy - listHeight + halfHeight + this.rowHeight;
        }

        // Fewer rows than visibleCount are drawn when the list holds fewer entries, and none while
        // entries is null.
        if (this.entries != null) {
            if (this.entries.size() < this.visibleCount) {
                count = this.entries.size();
            } else {
                count = this.visibleCount;
            }
        }
        // scrollIndex is a position inside the window, not in the list, so it selects the framed
        // row directly.
        this.paintFrame(g, this.posX + ox + 6, yoff + this.scrollIndex * this.rowHeight,
                this.width - halfHeight - 16, this.rowHeight);
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(this.posX + ox + 8, yoff, this.width - halfHeight - 18, count * this.rowHeight);
        // Recording the origin with the paint offset here makes the timer's wrap test use the same
        // x as the drawing.
        this.scrollOrigin = this.posX + ox + 4;

        for (int i = 0; i < count; ++i) {
            if (this.entries != null) {
                // The entry index is topIndex plus the row, so topIndex plus count must stay
                // within the list size.
                ListEntry entry = (ListEntry) this.entries.elementAt(this.topIndex + i);
                if (this.topIndex + i == this.getCurrentIndex()) {
                    g.setColor(Widget.colorPressed);
                    if (entry != null) {
                        g.drawString(entry.name, this.scrollX + 4, yoff + this.rowHeight * i + 2, Graphics.TOP | Graphics.LEFT);
                        if (this.scrolling) {
                            // While scrolling, a second copy trails the first by about the text
                            // width plus the box width, so the name re-enters from the right as
                            // the first copy leaves.
                            g.drawString(entry.name, this.scrollX + 2 + this.textWidth - this.scrollOrigin + this.width - 7, yoff + this.rowHeight * i + 2, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                } else {
                    g.setColor(Widget.colorShade);
                    if (entry != null) {
                        g.drawString(entry.name, this.posX + ox + 8, yoff + this.rowHeight * i + 2, Graphics.TOP | Graphics.LEFT);
                    }
                }
            }
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * The scroll bar is hidden unless the box is selected.
     */
    public final void drawScrollBar(Graphics g, int ox, int oy) {
        if (this.selected) {
            super.drawScrollBar(g, ox, oy);
        }
    }

    /**
     * Returns true in every case except when the base list declines a tap on a closed box; then it
     * reports whether the tap lay inside the box.
     */
    public final boolean onPointerPressed(int x, int y) {
        Widget focused = this.parent.activeChild;
        // Turns the tap y into a window row: opening down with posY 50, scroll 0, height 48 and
        // rowHeight 20, a tap at y 100 gives 100 minus 76 = 24, so row 1.
        int yoff = y - (this.posY + this.parent.scrollY + this.height / 2 + 2);
        int index = yoff / this.rowHeight;
        if (!this.opensDown) {
            // Opening up, rows are counted from the top of the raised window, visibleCount minus 1
            // rows above posY, less 4 pixels.
            yoff = y - (this.posY + this.parent.scrollY - (this.visibleCount - 1) * this.rowHeight) - 4;
            index = yoff / this.rowHeight;
        }

        // A tap on a row left of the scroll bar while open selects that row within the current
        // window, reports it and closes the list, stopping the marquee as a key does.
        if (this.visible && x < this.scrollBarX && index >= 0 && index < this.visibleCount) {
            this.scrollIndex = index;
            this.onSelect();
            this.visible = false;
            this.onLeave();
            return true;
        }
        if (!super.onPointerPressed(x, y)) {
            if (!this.visible) {
                return Widget.contains(x, y, this.posX + this.parent.scrollX, this.posY + this.parent.scrollY, this.width, this.height);
            } else if (!this.opensDown && Widget.contains(x, y, this.posX + this.parent.scrollX, this.posY + this.parent.scrollY - (this.visibleCount - 1) * this.rowHeight, this.width, this.height + this.rowHeight * (this.visibleCount - 1))) {
                this.handleTap(x, y);
                this.dragStart = this.topIndex;
                this.setTouchPoint(x, y);
            } else if (this.opensDown && Widget.contains(x, y, this.posX + this.parent.scrollX, this.posY + this.parent.scrollY, this.width, this.height + this.rowHeight * (this.visibleCount - 1))) {
                this.handleTap(x, y);
                this.dragStart = this.topIndex;
                this.setTouchPoint(x, y);
            }
        } else {
            // When this box holds focus, the press commits and stops the marquee if open or starts
            // it if closed; the open state then flips only for a tap on one half of the box,
            // chosen by direction, or on the arrow button.
            if (focused.equals(this)) {
                if (this.visible) {
                    this.onSelect();
                    this.onLeave();
                } else {
                    this.onExpand();
                }
                if ((this.opensDown && Widget.contains(x, y, this.posX + this.parent.scrollX, this.posY, this.width, this.height / 2)) || (!this.opensDown && Widget.contains(x, y, this.posX + this.parent.scrollX, this.posY + this.parent.scrollY + this.height / 2, this.width, this.height / 2)) || Widget.contains(x, y, this.posX + this.parent.scrollX + this.width - this.rowHeight - 2, this.boxY, this.rowHeight, this.rowHeight)) {
                    this.visible = !this.visible;
                }
            } else {
                // A press the base list accepts while another child has focus just closes the
                // list.
                this.visible = false;
            }
            return true;
        }
        return true;
    }

    /**
     * Selecting re-runs computeLayout so the opening direction matches where the box now sits on
     * screen.
     */
    public final void select() {
        super.select();
        this.computeLayout();
    }

    private void computeLayout() {
        // py is the box's top within the parent's visible area: scrollY plus posY minus the
        // parent's own top.
        int py = this.parent.scrollY + this.posY - this.parent.posY;

        // open downwards when the space below holds more rows than the space above
        this.capacity = (this.parent.getHeight() - (py + this.rowHeight + 12)) / this.rowHeight;
        this.opensDown = true;
        // With parent height 200, rowHeight 20 and py 40, below gives (200 - 72) / 20 = 6 rows and
        // above 3, so it opens down with capacity 6; at py 140 below gives 1 and above 8, so it
        // opens up with capacity 8.
        if (this.capacity < py / this.rowHeight + 1) {
            this.capacity = py / this.rowHeight + 1;
            this.opensDown = false;
        }
        if (this.visibleCount > this.capacity) {
            this.visibleCount = this.capacity;
        }

        // The window then grows toward the entry count, never past capacity.
        if (this.entries != null && this.visibleCount < this.entries.size()) {
            if (this.capacity > this.entries.size()) {
                this.visibleCount = this.entries.size();
            } else {
                this.visibleCount = this.capacity;
            }
        }
        this.boxX = this.posX;
        this.boxY = this.posY + 2 + this.rowHeight;
        this.scrollBarX = this.posX + this.width - ScrollableList.upButtonImage.getHeight() - this.rowHeight / 2;
        if (this.opensDown) {
            this.scrollBarY = this.parent.scrollY + this.posY + ScrollableList.upButtonImage.getHeight() + 2 + this.height - 2;
        } else {
            this.scrollBarY = this.parent.scrollY + this.posY + ScrollableList.upButtonImage.getHeight() - this.rowHeight * (this.visibleCount - 2) + 2;
        }
        // The scroll bar track spans the window minus one row, less both button images and 4
        // pixels; its top depends on the direction just chosen.
        this.trackHeight = this.rowHeight * (this.visibleCount - 1) - (ScrollableList.upButtonImage.getHeight() + ScrollableList.downButtonImage.getHeight() + 4);
        // Resetting scrollX puts any marquee back to its start for the new layout.
        this.scrollOrigin = this.posX + 4;
        this.scrollX = this.scrollOrigin;
    }

    public final int addItem(String name, String value) {
        super.prepareNewEntry();
        // Each entry is built from the full name, a copy truncated to the box's inner width, the
        // value and its position; the returned index is that position.
        this.entries.addElement(new ListEntry(name, super.truncateText(name, this.width - this.height / 2 - 16), value, this.entries.size()));
        return this.entries.size() - 1;
    }

    public final void setPosition(int x, int y) {
        super.setPosition(x, y);
        this.computeLayout();
    }

    /**
     * Places index in the window: indexes from visibleCount minus 1 up sit in the last row, so
     * visibleCount 4 and index 6 give scrollIndex 3 and topIndex 3, while lower indexes use their
     * own row with topIndex 0.
     */
    public final void selectIndex(int index) {
        if (this.entries == null) {
            return;
        }

        if (index < this.entries.size()) {
            if (index >= this.visibleCount - 1) {
                this.scrollIndex = this.visibleCount - 1;
                this.topIndex = index - this.scrollIndex;
            } else {
                this.scrollIndex = index;
                this.topIndex = 0;
            }
        }
        // The listener is told even when index is out of range and the position was left
        // unchanged.
        this.onSelect();
    }

    /**
     * Runs the marquee only for a name wider than the inner width; width 100 and height 40 leave
     * 62 pixels.
     */
    private void startScroll() {
        // Stopping first keeps at most one timer alive per box.
        this.stopScrolling();
        this.textWidth = Widget.defaultFont.stringWidth(this.getCurrentName());

        if (this.textWidth <= this.width - this.height / 2 - 18) {
            return;
        }

        // marquee-scrolls the selected entry when it is wider than the box
        TimerTask task = new TimerTask() {
            private final DropdownBox dropdown;

            {
                this.dropdown = DropdownBox.this;
            }
            public final void run() {
                DropdownBox.decrementScrollX(dropdown, DropdownBox.getScrollStep(dropdown));
                MainCanvas.instance.mainMenuScreen.repaintArea();

                // Once the text has moved past its own width, as with origin 10 and width 100 when
                // scrollX reaches -92 after 51 steps, x jumps to origin plus box width minus 24,
                // to re-enter from the right.
                if (DropdownBox.getScrollOrigin(dropdown) - DropdownBox.getScrollX(dropdown) > DropdownBox.getTextWidth(dropdown)) {
                    DropdownBox.setScrollX(dropdown, DropdownBox.getScrollOrigin(dropdown) + DropdownBox.this.width - 20 - 4);
                }
            }
        };

        this.scrollTimer = new Timer();
        // The first tick waits 300 ms, then ticks run every scrollPeriod on the timer's own
        // thread, each repainting the main menu screen.
        this.scrollTimer.scheduleAtFixedRate(task, 300, this.scrollPeriod);
        this.scrolling = true;
    }

    private void stopScrolling() {
        if (this.scrollTimer != null) {
            this.scrollTimer.cancel();
        }
        this.scrollTimer = null;
        this.scrollX = this.scrollOrigin;
        this.scrolling = false;
    }

    /**
     * Clears expanded and ends the timer thread so no marquee keeps running after the screen is
     * left.
     */
    public final void unload() {
        this.handleCommand(500);
        this.stopScrolling();
    }

    /**
     * These static accessors let the anonymous timer task read and change the box's marquee
     * fields.
     */
    public static int getScrollX(DropdownBox box) {
        return box.scrollX;
    }

    public static int setScrollX(DropdownBox box, int value) {
        box.scrollX = value;
        return value;
    }

    public static int decrementScrollX(DropdownBox box, int delta) {
        return box.scrollX -= delta;
    }

    public static int getScrollStep(DropdownBox box) {
        return box.scrollStep;
    }

    public static int getScrollOrigin(DropdownBox box) {
        return box.scrollOrigin;
    }

    public static int getTextWidth(DropdownBox box) {
        return box.textWidth;
    }
}
