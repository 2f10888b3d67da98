package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A grid of equal cells filled row by row, each with an item to paint (kept by the subclass's
 * paintAt) and a code to hand back. The arrow keys move a cursor cell, scrolling so its row stays
 * visible; when the rows do not all fit, the grid is "paged" and shows a scroll bar at its right.
 * Fire tells the listener.
 */
public abstract class IconGrid extends Widget
{
    public int cellWidth;
    public int cellHeight;
    public int columns;
    public int cursorCol;
    public int cursorRow;
    /** The left edge of the scroll bar, in the same coordinates as posX. */
    public int scrollBarX;
    /** True when the rows are taller than the grid, so it scrolls and shows a bar. */
    public boolean paged;
    /** The cell contents (Image or String), index = cell. */
    public Vector items;
    public ActionListener listener;
    /** The codes of the cells, parallel to items. */
    private Vector codes;
    /** The first row shown. */
    private int firstRow;
    private static Image topArrow;
    private static Image bottomArrow;

    /**
     * The parent is usually still null here (the screen's addChild sets it), so it is not used.
     */
    public IconGrid(int id, SoftKeyScreen parent, int x, int y, int w, int h, int cellW, int cellH)
    {
        super(id, parent);
        items = new Vector();
        codes = new Vector();
        cellWidth = cellW > 0 ? cellW : 1;
        cellHeight = cellH > 0 ? cellH : 1;
        if (topArrow == null)
        {
            try
            {
                topArrow = MainCanvas.loadImage("local:/data/ustOk.PNG", null);
                bottomArrow = MainCanvas.loadImage("local:/data/altOk.PNG", null);
            }
            catch (Exception e)
            {
            }
        }
        setBounds(x, y, w, h);
        updateColumns();
    }

    public final void addItem(Object item, String code)
    {
        items.addElement(item);
        codes.addElement(code);
        updateColumns();
    }

    /** The code of the cursor cell, or "" when the grid is empty. */
    public final String getSelectedCode()
    {
        int i = cursorRow * columns + cursorCol;
        if (i < 0 || i >= codes.size())
            return "";
        return (String) codes.elementAt(i);
    }

    /** How far, in pixels, the rows are scrolled up. */
    public final int getScrollOffset()
    {
        return firstRow * cellHeight;
    }

    private int rowCount()
    {
        return (items.size() + columns - 1) / columns;
    }

    private int visibleRows()
    {
        int rows = height / cellHeight;
        return rows > 0 ? rows : 1;
    }

    private int barWidth()
    {
        return topArrow != null ? topArrow.getWidth() : 7;
    }

    /**
     * Fills the width with columns; when the rows then overflow the height, the grid is paged and
     * the columns leave room for the scroll bar.
     */
    private void updateColumns()
    {
        scrollBarX = posX + width - barWidth();
        columns = width / cellWidth;
        if (columns < 1)
            columns = 1;
        paged = rowCount() * cellHeight > height;
        if (paged)
        {
            columns = (width - barWidth()) / cellWidth;
            if (columns < 1)
                columns = 1;
        }
        keepCursorVisible();
    }

    /**
     * Keeps the cursor on an existing cell and its row within the shown rows.
     */
    private void keepCursorVisible()
    {
        int count = items.size();
        if (count == 0)
        {
            cursorCol = cursorRow = firstRow = 0;
            return;
        }
        int i = cursorRow * columns + cursorCol;
        if (i >= count)
            i = count - 1;
        if (i < 0)
            i = 0;
        cursorRow = i / columns;
        cursorCol = i % columns;
        if (cursorRow < firstRow)
            firstRow = cursorRow;
        if (cursorRow >= firstRow + visibleRows())
            firstRow = cursorRow - visibleRows() + 1;
        int maxFirst = rowCount() - visibleRows();
        if (firstRow > maxFirst)
            firstRow = maxFirst;
        if (firstRow < 0)
            firstRow = 0;
    }

    /**
     * The bar is drawn only when the grid is paged: a track between the two arrow images and a
     * thumb whose place and length follow the shown rows.
     */
    public final void paintScrollBar(Graphics g, int x, int y, int scrollOffset)
    {
        if (!paged || topArrow == null || bottomArrow == null)
            return;
        int total = rowCount() * cellHeight;
        int trackTop = posY + y + topArrow.getHeight();
        int track = height - topArrow.getHeight() - bottomArrow.getHeight();
        g.setColor(colorText);
        g.fillRect(scrollBarX + x + 2, trackTop, 3, track);
        g.setColor(colorFocusBottom);
        g.drawRect(scrollBarX + x + 1, trackTop + track * scrollOffset / total, 4, track * height / total);
        g.drawImage(topArrow, scrollBarX + x - 1, posY + y, Graphics.TOP | Graphics.LEFT);
        g.drawImage(bottomArrow, scrollBarX + x - 1, posY + y + height, Graphics.BOTTOM | Graphics.LEFT);
    }

    /**
     * 100/200 move a row up/down and 300/400 a cell left/right. Left and right run on into the
     * previous or next row; every move wraps from one end of the grid to the other. Fire tells
     * the listener.
     */
    public boolean handleKey(int key)
    {
        int count = items.size();
        if (count == 0)
            return false;
        int i = cursorRow * columns + cursorCol;
        int rows = rowCount();
        switch (key)
        {
            case 100:
                if (cursorRow > 0)
                    i -= columns;
                else
                {
                    // From the top row to the same column in the last row, or the last cell.
                    i = (rows - 1) * columns + cursorCol;
                    if (i >= count)
                        i = count - 1;
                }
                break;
            case 200:
                if (i + columns < count)
                    i += columns;
                else if (cursorRow < rows - 1)
                    i = count - 1;
                else
                    i = cursorCol;
                break;
            case 300:
                i = i > 0 ? i - 1 : count - 1;
                break;
            case 400:
                i = i < count - 1 ? i + 1 : 0;
                break;
            case 500:
                if (listener == null)
                    return false;
                listener.onItemAction();
                return true;
            default:
                return false;
        }
        cursorRow = i / columns;
        cursorCol = i % columns;
        keepCursorVisible();
        return true;
    }

    /** A grid has no timers to stop when its screen is left. */
    public void unload()
    {
    }

    /** On showing, the cursor is put back on an existing cell and scrolled into view. */
    public void onEnter()
    {
        updateColumns();
    }
}
