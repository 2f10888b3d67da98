package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A grid view that displays text items
 */
public final class TextGridView extends IconGrid {
    
    /**
     * Constructs a new TextGridView
     * 
     * @param id The control ID
     * @param parent The parent screen
     * @param x X position
     * @param y Y position
     * @param width Width of the grid
     * @param height Height of the grid
     * @param cellWidth Width of each cell
     * @param cellHeight Height of each cell
     */
    public TextGridView(int id, SoftKeyScreen parent, int x, int y, int width, int height, int cellWidth, int cellHeight) {
        // Items must be Strings, since paintAt casts each one.
        super(id, parent, x, y, width, height, cellWidth, cellHeight);
    }

    /**
     * Paints the grid of text items
     * 
     * @param g The Graphics context
     * @param parentX X offset from parent
     * @param parentY Y offset from parent
     */
    public final void paintAt(Graphics g, int parentX, int parentY) {
        // Calculate scroll offset
        int scrollOffset = this.getScrollOffset();
        
        // Calculate starting position
        int startX = parentX + this.posX + (this.width - this.columns * this.cellWidth - 
                    (this.paged ? this.posX + this.width - this.scrollBarX : 0)) / 2;
        // startX centres the columns in the width, less the scroll bar when paged. Width 120 with
        // 3 unpaged columns of 36 gives an inset of 6. Rows shift up by the scroll offset.
        int startY = parentY + this.posY - scrollOffset;
        
        // Initialize row/column counters
        int col = 0;
        int row = 0;
        
        // Items fill row by row: col wraps to 0 after the last column, and row then grows by one.
        // With 3 columns, item 4 sits at row 1, col 1.
        for (int i = 0; i < this.items.size(); i++) {
            // Calculate cell position
            int cellX = startX + col * this.cellWidth;
            int cellY = startY + row * this.cellHeight;
            
            // Get text item
            String text = (String) this.items.elementAt(i);
            
            // Draw based on cursor position
            if (this.cursorCol == col && this.cursorRow == row) {
                // The cursor cell gets a frame and the pressed colour; other cells use the shade
                // colour.
                this.paintFrame(g, cellX, cellY + 1, this.cellWidth, this.cellHeight);
                g.setColor(colorPressed);
            } else {
                g.setColor(colorShade);
            }
            
            // Draw text centered in cell
            g.drawString(text, cellX + (this.cellWidth - defaultFont.stringWidth(text)) / 2, 
                        cellY + 1 + (this.cellHeight - defaultFont.getHeight()) / 2, 
                        Graphics.LEFT | Graphics.TOP);
            
            // Update row/column
            row += (col + 1) / this.columns;
            col = (col + 1) % this.columns;
            
            // Update scroll bar
            this.paintScrollBar(g, parentX, parentY, scrollOffset);
        }
    }
}
