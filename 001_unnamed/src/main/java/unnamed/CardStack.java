/*
 * Shows a horizontal strip of TabButton tabs, one selected at a time, and routes keys between the
 * strip and the selected tab's page. While expanded is true the strip takes the keys and switches
 * tabs. Once collapsed, each key goes first to the selected tab's page, and the stack acts only on
 * keys the page leaves unhandled. selectIndex and selectItem are the two paths that change the
 * selection, and both deselect and unload any old tab before activating, selecting and entering
 * the new one. Each paint recomputes a horizontal scroll that centres the selected tab, lays the
 * tabs out, and draws the rules and scroll arrows.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class CardStack extends Widget {

    /**
     * Kept equal to items.elementAt(selectedIndex) by selectIndex; stays null until the first tab
     * is added.
     */
    private TabButton selectedItem;
    /**
     * -1 means nothing has been selected yet, which is how addItem knows to select its first tab.
     */
    public int selectedIndex;
    private Vector items;
    /**
     * True while the tab strip handles keys; false while the selected tab's page gets them first.
     * canFocus returns this flag directly.
     */
    private boolean expanded;
    /**
     * Rebuilt from scratch by updateScroll on every paint, so any value set between paints is
     * lost.
     */
    private int scrollOffset;
    
    /**
     * Sum of every tab's width plus a 1-pixel gap after each tab.
     */
    private int contentWidth;
    
    /**
     * Height of the tab row, used for new tabs, arrow frames and rule placement.
     */
    public int tabHeight;
    
    /** Padding above and below the tab captions */
    public static int margin = 4;
    
    /**
     * Constructs a new CardStack.
     * 
     * @param id control ID
     * @param screen parent screen
     * @param x x position
     * @param y y position
     * @param w width
     * @param h height
     */
    public CardStack(int id, SoftKeyScreen screen, int x, int y, int w, int h) {
        super(id, screen);
        this.items = new Vector();
        this.selectedItem = null;
        this.selectedIndex = -1;
        this.expanded = true;
        // Provisional value only; it is replaced once setBounds has run.
        this.tabHeight = rowHeight;
        this.contentWidth = 0;
        this.scrollOffset = 0;
        super.setBounds(x, y, w, h);
        // Caption height plus padding on both sides, for example a 16-pixel font with margin 4
        // gives 24.
        this.tabHeight = defaultFont.getHeight() + 2 * margin;        
    }
    
    /**
     * Adds a new tab button to the stack.
     * 
     * @param caption button text
     * @param content associated content form
     * @param showCloseButton whether to show close button
     */
    public final TabButton addItem(String caption, Form content, boolean showCloseButton) {
        // The tab's id is its position when added; removeSelected does not renumber the tabs that
        // remain.
        TabButton tab = new TabButton(this.items.size(), this.parent, 0, 0, 
                this.width, this.tabHeight, caption, content, showCloseButton, this);
        this.items.addElement(tab);
        // Only the first tab added is selected automatically; later tabs leave the selection
        // alone.
        if (this.selectedIndex == -1) {
            this.selectIndex(0);
        }
        return tab;
    }
    
    /**
     * Checks if the stack can receive focus.
     * 
     * @return true if focus is possible
     */
    public final boolean canFocus() {
        return this.expanded;
    }
    
    /**
     * Removes the currently selected tab.
     */
    public final void removeSelected() {
        // Only a closable selected tab can be removed. The selection then moves back to the first
        // tab, so at least one tab must remain after the removal.
        if (this.selectedItem != null && this.selectedItem.closable) {
            this.selectedItem.deselect();
            this.selectedItem.onTabClosed();
            this.items.removeElementAt(this.selectedIndex);
            this.selectIndex(0);
        }
    }
    
    /**
     * Handles navigation between tabs.
     * 
     * @param direction navigation direction
     * @return true if the key was handled
     */
    public final boolean handleKey(int direction) {
        // Expanded mode: code 400 moves to the next tab, 300 to the previous one, and 200
        // collapses the strip by activating the selected tab's page. At either end of the strip
        // the key falls through to the widget's default handling.
        if (this.expanded) {
            if (400 == direction) {
                if (this.selectedIndex < this.items.size() - 1) {
                    this.selectIndex(this.selectedIndex + 1);
                    MainCanvas.instance.currentScreen.repaintArea();
                    return true;
                }
            } else if (300 == direction) {
                if (this.selectedIndex > 0) {
                    this.selectIndex(this.selectedIndex - 1);
                    MainCanvas.instance.currentScreen.repaintArea();
                    return true;
                }
            } else if (200 == direction) {
                // Needs a selected tab, which exists whenever at least one tab was added.
                this.expanded = false;
                this.selectedItem.setActive(true);
                MainCanvas.instance.currentScreen.repaintArea();
                return true;
            }
            return super.handleKey(direction);
        }
        
        // Collapsed mode: the page consumes the key if it can. Only unhandled keys reach the
        // stack, where 100 re-expands the strip and 300 or 400 switch tabs while staying
        // collapsed.
        if (!this.selectedItem.page.handleKey(direction)) {
            if (100 == direction) {
                this.expanded = true;
                this.selectedItem.setActive(false);
                return true;
            } else if (400 == direction) {
                if (this.selectedIndex < this.items.size() - 1) {
                    this.selectIndex(this.selectedIndex + 1);
                    MainCanvas.instance.currentScreen.repaintArea();
                    return true;
                }
            } else if (300 == direction) {
                if (this.selectedIndex > 0) {
                    this.selectIndex(this.selectedIndex - 1);
                    MainCanvas.instance.currentScreen.repaintArea();
                    return true;
                }
            }
            return super.handleKey(direction);
        }
        // The page handled the key, so the stack repaints and reports it as consumed.
        MainCanvas.instance.currentScreen.repaintArea();
        return true;
    }
    
    /**
     * Called when stack is entered.
     */
    public final void onEnter() {
    }
    
    /**
     * Called when stack loses focus.
     */
    public final void deselect() {
        // Stops any scrolling animation in the selected tab when the stack loses focus.
        super.deselect();
        if (this.selectedItem != null) {
            this.selectedItem.stopScroll();
        }
    }
    
    /**
     * Gets the number of tab items.
     * 
     * @return item count
     */
    public final int getItemCount() {
        return this.items.size();
    }
    
    /**
     * Paints the tab stack and all items.
     * 
     * @param g graphics context
     * @param offsetX x offset
     * @param offsetY y offset
     */
    public final void paintAt(Graphics g, int offsetX, int offsetY) {
        boolean hasLeftScroll = false;
        boolean hasRightScroll = false;
        // Tabs are placed without the paint offset: their paintAt adds offsetX itself.
        int xPos = this.posX;
        
        // Must run before the loop, because the tab positions below depend on the fresh
        // scrollOffset.
        this.updateScroll();
        // The top rule is drawn first, margin pixels above the bottom of the tab row, so the tabs
        // painted next cover it.
        this.drawRules(g, this.posX + offsetX, this.posY + offsetY + this.tabHeight - margin);
        
        // The clip is saved here because it is replaced before the arrows are drawn and restored
        // at the end.
        int currentClipX = g.getClipX();
        int currentClipY = g.getClipY();
        int currentClipWidth = g.getClipWidth();
        int currentClipHeight = g.getClipHeight();
        
        for (int i = 0; i < this.items.size(); i++) {
            TabButton item = (TabButton) this.items.elementAt(i);
            // Positions are reassigned on every paint, since the scroll offset can change whenever
            // the selection does.
            item.setPosition(xPos - this.scrollOffset, this.posY);
            
            // The selected tab is skipped here and painted after the loop so it overlaps its
            // neighbours. While no tab is selected, no tab is painted at all.
            if (this.selectedItem != null && !item.equals(this.selectedItem)) {
                item.paintAt(g, offsetX, offsetY);
            }
            
            // Set when a tab's centre lies left of x = 0. For example, a 40-wide tab placed at -25
            // has its right edge at 15, which is below 20, so the left arrow appears.
            if (xPos - this.scrollOffset + item.getWidth() < item.getWidth() / 2) {
                hasLeftScroll = true;
            }
            // Set when a tab's centre lies past the stack's right edge, that is, its left edge is
            // beyond posX + width minus half its width.
            if (xPos - this.scrollOffset > this.posX + this.width - item.getWidth() / 2) {
                hasRightScroll = true;
            }
            // Uses the same 1-pixel gap that updateScroll counts.
            xPos += item.getWidth() + 1;
        }
        
        if (this.selectedItem != null) {
            this.selectedItem.paintAt(g, offsetX, offsetY);
        }

        // Limits the arrows and the bottom rule to the stack's own rectangle, given without the
        // paint offsets.
        g.setClip(this.posX, this.posY, this.width, this.height);
        
        if (hasLeftScroll) {
            this.drawLeftArrow(g, this.posX + offsetX, this.posY + offsetY);
        }
        if (hasRightScroll) {
            // The 10-wide arrow frame ends flush with the stack's right edge.
            this.drawRightArrow(g, this.posX + offsetX + this.width - 10, this.posY + offsetY);
        }
        
        this.drawRules(g, this.posX + offsetX, this.posY + offsetY + this.height - margin);
        g.setClip(currentClipX, currentClipY, currentClipWidth, currentClipHeight);
    }

    /**
     * Draws left scroll arrow.
     */
    private void drawLeftArrow(Graphics g, int x, int y) {
        this.drawFrame(g, x, y, 10);
        
        int arrowSize = 7;
        int xPos = x + 2;
        // Centres the 9 arrow rows (7 body rows plus a cap line above and below) in the tab row;
        // with tabHeight 24 the arrow starts 7 pixels down.
        int yPos = y + (this.tabHeight - (arrowSize + 2)) / 2;
        
        g.setColor(colorLight);
        g.drawLine(xPos + 4, yPos, xPos + 4 + 2, yPos);
        
        for (int i = 0; i < arrowSize; i++) {
            // The row offsets run 3,2,1,0,1,2,3, so the middle row starts furthest left. Each row
            // is 3 pixels long (arrowSize / 2), which builds a left-pointing chevron.
            int offset = (i < 4) ? 3 - i : i - 3;
            g.drawLine(xPos + offset, yPos + 1 + i, xPos + offset + arrowSize / 2, yPos + 1 + i);
        }
        
        g.drawLine(xPos + 4, yPos + (arrowSize + 1), xPos + 4 + 2, yPos + (arrowSize + 1));
    }
    
    /**
     * Draws right scroll arrow.
     */
    private void drawRightArrow(Graphics g, int x, int y) {
        this.drawFrame(g, x, y, 10);
        
        int arrowSize = 7;
        int xPos = x + 2;
        int yPos = y + (this.tabHeight - (arrowSize + 2)) / 2;
        
        g.setColor(colorLight);
        g.drawLine(xPos, yPos, xPos + 2, yPos);
        
        for (int i = 0; i < arrowSize; i++) {
            // The row offsets run 0,1,2,3,2,1,0, so the middle row reaches furthest right, which
            // mirrors the left arrow.
            int offset = (i < arrowSize / 2) ? i : (arrowSize - 1) - i;
            g.drawLine(xPos + offset, yPos + 1 + i, xPos + offset + arrowSize / 2, yPos + 1 + i);
        }
        
        g.drawLine(xPos, yPos + (arrowSize + 1), xPos + 2, yPos + (arrowSize + 1));
    }
    
    /**
     * Draws the tab rules.
     */
    private void drawRules(Graphics g, int x, int y) {
        // Draws a 5-pixel band: one line of colorFocusBottom, one of colorFocusShadowA, two rows
        // of colorFocusTop and a final colorFocusBottom line.
        g.setColor(colorFocusBottom);
        g.drawLine(x, y, x + this.getWidth(), y);
        
        g.setColor(colorFocusShadowA);
        g.drawLine(x, y + 1, x + this.getWidth(), y + 1);
        
        g.setColor(colorFocusTop);
        g.fillRect(x, y + 2, this.getWidth() + 1, 2);
        
        g.setColor(colorFocusBottom);
        g.drawLine(x, y + 4, x + this.getWidth(), y + 4);
    }
    
    /**
     * Draws the frame of a scroll arrow button.
     */
    private void drawFrame(Graphics g, int x, int y, int frameWidth) {
        // The outline uses single-pixel corner dots at (x+1, y+1) and (x+frameWidth-1, y+1) to
        // round the top corners.
        int frameHeight = this.tabHeight - 4;
        
        g.setColor(colorFocusBottom);
        g.fillRect(x + 2, y, frameWidth - 3, 1);
        g.fillRect(x, y + 2, 1, frameHeight - 2);
        g.fillRect(x + 1, y + 1, 1, 1);
        g.fillRect(x + frameWidth, y + 2, 1, frameHeight - 2);
        g.fillRect(x + frameWidth - 1, y + 1, 1, 1);
        
        g.setColor(colorFocusShadowA);
        g.fillRect(x + 2, y + 1, frameWidth - 3, 1);
        g.fillRect(x + 1, y + 2, 1, frameHeight - 2);
        g.fillRect(x + frameWidth - 1, y + 2, 1, frameHeight - 2);
        
        // The frame is only filled in the highlight colour while the stack itself is selected.
        if (this.selected) {
            g.setColor(colorFocusTop);
            g.fillRect(x + 2, y + 2, frameWidth - 3, this.tabHeight - 3);
            
            g.setColor(colorFocusShadowA);
            g.fillRect(x + 1, y + frameHeight, 1, 1);
            g.fillRect(x + frameWidth - 1, y + frameHeight, 1, 1);
        }
    }

    /**
     * Updates scroll position.
     */
    private void updateScroll() {
        // Worked example: tabs 50, 60 and 40 wide, selectedIndex 2, width 100. contentWidth =
        // 51+61+41 = 153, and the offset = 51+61+20-50 = 82. That is then clamped to 153-100 = 53.
        this.contentWidth = 0;
        this.scrollOffset = 0;
        
        for (int i = 0; i < this.items.size(); i++) {
            TabButton item = (TabButton) this.items.elementAt(i);
            this.contentWidth += item.getWidth() + 1;
            
            if (i < this.selectedIndex) {
                this.scrollOffset += item.getWidth() + 1;
            }
        }
        
        if (this.selectedItem != null) {
            this.scrollOffset += this.selectedItem.getWidth() / 2;
        }
        
        // Subtracting half the strip width centres the selected tab. The upper clamp keeps the
        // last tab flush right, and the lower clamp runs last, so content narrower than the strip
        // always gets offset 0.
        this.scrollOffset -= this.width / 2;
        if (this.scrollOffset > this.contentWidth - this.width) {
            this.scrollOffset = this.contentWidth - this.width;
        }
        if (this.scrollOffset < 0) {
            this.scrollOffset = 0;
        }
    }
    
    /**
     * Handles selection event.
     */
    public final void select() {
        // The current tab goes through a full deselect, unload, select and enter cycle again.
        super.select();
        
        if (this.selectedItem != null) {
            this.selectItem(this.selectedItem);
        }
        
        // When the last key code was 200, the stack opens expanded, with the tab strip rather than
        // the page in control.
        if (MainCanvas.lastKey == 200) {
            this.expanded = true;
            if (this.selectedItem != null) {
                this.selectedItem.setActive(false);
            }
        }
        
        if (this.selectedItem != null) {
            this.selectedItem.select();
        } else if (this.items.size() > 0) {
            this.selectIndex(0);
            this.selectedItem = (TabButton) this.items.elementAt(0);
            this.selectedItem.select();
        }
    }
    
    /**
     * Layout implementation (no-op).
     */
    public final void unload() {
    }

    /**
     * Selects a tab by index.
     * 
     * @param index tab index to select
     */
    public final void selectIndex(int index) {
        // Precondition: 0 <= index < items.size(), otherwise Vector.elementAt throws.
        if (this.selectedItem != null) {
            this.selectedItem.deselect();
            this.selectedItem.unload();
        }
        
        this.selectedIndex = index;
        this.selectedItem = (TabButton) this.items.elementAt(index);
        // The tab's page is active only while the strip is collapsed.
        this.selectedItem.setActive(!this.expanded);
        this.selectedItem.select();
        this.selectedItem.onEnter();
    }
    
    /**
     * Selects a specific tab item.
     * 
     * @param tab tab item to select
     */
    public final void selectItem(TabButton tab) {
        if (this.selectedItem != null) {
            this.selectedItem.deselect();
            this.selectedItem.unload();
        }
        
        // If the tab is not in items, indexOf gives -1, so selectedIndex becomes -1 while
        // selectedItem still holds the tab.
        this.selectedIndex = this.items.indexOf(tab);
        this.selectedItem = tab;
        this.selectedItem.setActive(!this.expanded);
        this.selectedItem.select();
        this.selectedItem.onEnter();
    }
}
