/*
 * Abstract list widget that shows a window of visibleCount ListEntry rows from entries, starting
 * at topIndex, with the cursor at scrollIndex inside that window. The current entry is always
 * topIndex + scrollIndex. Subclasses draw the rows in drawContent, while paintAt adds the border
 * and the scroll bar. Keys move the cursor with wrap-around at both ends. Pointer presses step or
 * page through the scroll bar or start a thumb drag, which handleClick then follows from
 * dragStart. updatePageSize derives visibleCount from the height and caps it at the entry count;
 * the scroll bar geometry is computed once, in the constructor.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base class for scrollable list components
 */
public abstract class ScrollableList extends Widget {

    /**
     * Only read by prepareNewEntry; nothing here changes it from 0.
     */
    public int nextIndex;
    /**
     * Rows shown at once, at most height / rowHeight and at most the number of entries.
     */
    public int visibleCount;
    public int topIndex;
    /**
     * Cursor position within the visible window, kept in 0..visibleCount-1 by scrollByKey.
     */
    public int scrollIndex;
    /**
     * Upper bound for the growth of visibleCount in prepareNewEntry; with 0, no growth happens.
     */
    public int capacity = 0;
    public Vector entries;
    /**
     * topIndex at the moment of the press; handleClick measures drags relative to it.
     */
    public int dragStart;
    public boolean outlined;
    /**
     * Left edge of the scroll bar column, as an absolute position computed from posX.
     */
    public int scrollBarX;
    public int scrollBarY;
    /**
     * Pixel height of the track between the two arrow buttons.
     */
    public int trackHeight;
    public boolean dragging;

    public static Image downButtonImage;
    public static Image upButtonImage;

    public ScrollableList(int id, SoftKeyScreen parent, int x, int y, int w, int h) {
        super(id, parent);
        this.nextIndex = 0;
        this.visibleCount = 0;
        this.topIndex = 0;
        this.scrollIndex = 0;
        this.dragStart = 0;
        this.outlined = true;
        this.scrollBarX = 0;
        this.scrollBarY = 0;
        this.trackHeight = 0;

        // Must run first, because the geometry below reads the image sizes.
        loadImages();

        super.setBounds(x, y, w, h);

        updatePageSize();

        // For example, posX 0, width 176 and an 8-pixel button image give scrollBarX 166,
        // scrollBarY posY+10 and a track 20 pixels shorter than the list.
        scrollBarX = posX + width - upButtonImage.getHeight() - 2;
        scrollBarY = posY + upButtonImage.getHeight() + 2;
        trackHeight = height - (upButtonImage.getHeight() + downButtonImage.getHeight() + 4);
    }

    /**
     * Besides returning nextIndex, each call creates entries if missing and grows visibleCount by
     * one until it reaches capacity.
     */
    public final int prepareNewEntry() {
        if (entries == null) {
            entries = new Vector();
        }
        if (visibleCount < capacity) {
            visibleCount++;
        }
        return this.nextIndex;
    }

    public final int getCurrentIndex() {
        return topIndex + scrollIndex;
    }

    public final String getCurrentName() {
        // Returns "" when there are no entries or the current index is out of range.
        if (entries != null && entries.size() > getCurrentIndex() && getCurrentIndex() >= 0) {
            ListEntry contact = (ListEntry) entries.elementAt(getCurrentIndex());
            return contact.name;
        }
        return "";
    }

    public final String getCurrentValue() {
        if (entries != null && entries.size() > getCurrentIndex() && getCurrentIndex() >= 0) {
            ListEntry contact = (ListEntry) entries.elementAt(getCurrentIndex());
            return contact.value;
        }
        return "";
    }

    public final void resetPosition() {
        topIndex = 0;
        scrollIndex = 0;
    }

    public boolean handleKey(int direction) {
        if (entries == null) {
            return super.handleKey(direction);
        }
        
        // The key reaches super.handleKey when the cursor is on the last entry with code 200, on
        // the first entry with code 100, or for codes 300 and 400. Any other key returns false
        // while the list is visible.
        if ((topIndex + scrollIndex != entries.size() - 1 || direction != 200) 
            && (topIndex + scrollIndex != 0 || direction != 100) 
            && direction != 300 
            && direction != 400) {
            return !visible && super.handleKey(direction);
        }
        return super.handleKey(direction);
    }

    /**
     * Load failures are swallowed, and the images keep their previous values.
     */
    public static void loadImages() {
        try {
            downButtonImage = MainCanvas.loadImage("local:/data/altOk.PNG", null);
            upButtonImage = MainCanvas.loadImage("local:/data/ustOk.PNG", null);
        } catch (Exception e) {
        }
    }

    public final boolean scrollByKey(int key) {
        switch (key) {
            // Code 100 moves the cursor up, then the window, and from the very top it wraps to the
            // last entry. With 10 entries and 4 visible, that gives topIndex 6 and scrollIndex 3,
            // which is index 9.
            case 100:
                if (scrollIndex > 0) {
                    scrollIndex--;
                } else if (topIndex > 0) {
                    topIndex--;
                } else {
                    scrollIndex = visibleCount - 1;
                    topIndex = entries.size() - visibleCount;
                }
                return true;
                
            // Code 200 moves the cursor down, then the window, and after the last entry it wraps
            // to index 0.
            case 200:
                if (scrollIndex < visibleCount - 1) {
                    scrollIndex++;
                } else if (entries != null && topIndex < entries.size() - visibleCount) {
                    topIndex++;
                } else if (entries != null) {
                    topIndex = 0;
                    scrollIndex = 0;
                }
                return true;
        }
        return false;
    }

    public static String truncateText(String text, int maxWidth) {
        int i = 0;
        int len = text.length();
        
        // i ends one past the character whose width reaches maxWidth. For example, "abcdefgh" with
        // 6-pixel characters and maxWidth 30 stops at i = 5.
        for (int width = 0; width < maxWidth && i < len; i++) {
            width += defaultFont.charWidth(text.charAt(i));
        }
        
        if (i == len) {
            return text;
        }
        
        // Keeps i-3 characters and adds "..."; the example above gives "ab...". Texts or cut
        // points shorter than 4 collapse to "...".
        if (len >= 4 && i >= 4) {
            String truncated = text.substring(0, i - 2);
            return truncated.substring(0, truncated.length() - 1) + "...";
        }
        
        return "...";
    }

    public void paintAt(Graphics g, int parentX, int parentY) {
        super.paintAt(g, parentX, parentY);
        
        // The outline is drawn only while the list is not selected and outlined is set.
        if (!super.selected && outlined) {
            g.setColor(colorBorder);
            g.drawRect(parentX + posX, parentY + posY, width, height);
        }
        
        drawContent(g, parentX, parentY);
        drawScrollBar(g, parentX, parentY);
    }

    public abstract void drawContent(Graphics g, int parentX, int parentY);

    public void drawScrollBar(Graphics g, int parentX, int parentY) {
        // The bar is drawn only when entries overflow the window. With trackHeight 100, 20
        // entries, 5 visible and topIndex 10, the thumb starts 50 pixels down and is 25 pixels
        // tall.
        if (entries != null && entries.size() > visibleCount) {
            g.setColor(colorFocusBottom);
            g.drawRect(scrollBarX + 1, scrollBarY + trackHeight * topIndex / entries.size(), 
                      4, trackHeight * visibleCount / entries.size());
            
            g.setColor(colorText);
            g.fillRect(scrollBarX + 2, scrollBarY, 3, trackHeight);
            
            g.drawImage(upButtonImage, scrollBarX + parentX - 1, scrollBarY - 1, Graphics.BOTTOM | Graphics.LEFT);
            g.drawImage(downButtonImage, scrollBarX + parentX - 1, scrollBarY + 2 + trackHeight, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final boolean handleClick(int x, int y) {
        if (dragging) {
            // Converts the drag distance since touchY into rows, computing pixels per entry in
            // hundredths. With a 100-pixel track and 20 entries that is 500, so a 12-pixel drag
            // gives 1200 / 500 = 2 rows.
            int count = (y - touchY) * 100 / (trackHeight * 100 / entries.size());
            System.out.println(new StringBuffer().append("count : ").append(count).toString());
            
            // The new top is dragStart plus the row count, clamped to 0..entries.size() -
            // visibleCount.
            if (dragStart + count < 0) {
                topIndex = 0;
            } else if (dragStart + count > entries.size() - visibleCount) {
                if (topIndex != entries.size() - visibleCount) {
                    topIndex = entries.size() - visibleCount;
                }
            } else if (topIndex != dragStart + count) {
                topIndex = dragStart + count;
            }
            
            parent.repaintArea();
            return true;
        }
        return false;
    }

    public boolean onPointerPressed(int x, int y) {
        // Cleared on every press; handleTap sets it again only when the thumb is hit.
        dragging = false;
        if (!super.onPointerPressed(x, y)) {
            return false;
        }
        handleTap(x, y);
        // Recorded after handleTap, so a step taken by the tap itself is the base for any drag
        // that follows.
        dragStart = topIndex;
        return true;
    }

    public final void clearEntries() {
        if (entries != null) {
            // The same Vector is kept and emptied; updatePageSize then drops visibleCount to 0.
            entries.removeAllElements();
        }
        resetPosition();
        updatePageSize();
    }

    /**
     * Only taps at or right of the scroll bar column count, and only while there are entries. The
     * up and down buttons step by one, the thumb starts a drag, and the track above or below the
     * thumb pages by visibleCount.
     */
    public final boolean handleTap(int x, int y) {
        if (x >= scrollBarX && entries != null && entries.size() > 0) {
            if (contains(x, y, scrollBarX, scrollBarY - upButtonImage.getHeight() - 2, 
                        upButtonImage.getWidth() + 4, upButtonImage.getHeight())) {
                if (topIndex > 0) {
                    topIndex--;
                }
            } else if (contains(x, y, scrollBarX, scrollBarY + trackHeight, 
                              downButtonImage.getWidth() + 4, downButtonImage.getHeight())) {
                if (topIndex < entries.size() - visibleCount) {
                    topIndex++;
                }
            } else if (contains(x, y, scrollBarX, scrollBarY + trackHeight * topIndex / entries.size(), 
                              upButtonImage.getWidth() + 4, trackHeight * visibleCount / entries.size())) {
                dragging = true;
            } else if (y < scrollBarY + parent.scrollY + trackHeight * topIndex / entries.size() 
                      && y >= scrollBarY + parent.scrollY) {
                topIndex -= visibleCount;
                if (topIndex < 0) {
                    topIndex = 0;
                }
            } else if (y > scrollBarY + parent.scrollY + trackHeight * (topIndex + visibleCount) / entries.size() 
                      && y < scrollBarY + parent.scrollY + trackHeight) {
                // Pages forward by a full window but never past the last full window.
                topIndex += visibleCount;
                if (topIndex > entries.size() - visibleCount) {
                    topIndex = entries.size() - visibleCount;
                }
            } else {
                // The tap is in the scroll bar column but misses every zone, so it is not
                // consumed.
                return false;
            }
            return true;
        }
        return false;
    }

    public final void updatePageSize() {
        // For example, a height of 120 with rowHeight 20 gives 6 rows, cut to 4 when there are
        // only 4 entries. With entries null, no cap applies.
        visibleCount = height / rowHeight;
        if (entries != null && visibleCount > entries.size()) {
            visibleCount = entries.size();
        }
    }

    /**
     * Keeps visibleCount in step with the new height; the scroll bar geometry from the constructor
     * is not recomputed.
     */
    public final void setBounds(int x, int y, int w, int h) {
        super.setBounds(x, y, w, h);
        updatePageSize();
    }
}
