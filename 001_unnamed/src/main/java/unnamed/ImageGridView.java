package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A grid view that displays images in a grid layout
 */
public final class ImageGridView extends IconGrid {
    
    /**
     * Constructs a new ImageGridView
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
    public ImageGridView(int id, SoftKeyScreen parent, int x, int y, int width, int height, int cellWidth, int cellHeight) {
        // Items must be Images, since paintAt casts each one.
        super(id, parent, x, y, width, height, cellWidth, cellHeight);
    }

    /**
     * Paints the grid of images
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
        // startX centres the columns, less the scroll bar when paged; startY moves rows up by the
        // scroll offset.
        int startY = parentY + this.posY - scrollOffset;
        
        // Initialize row/column counters
        int col = 0;
        int row = 0;
        
        // Items fill row by row. With 3 columns, item 4 sits at row 1, col 1.
        for (int i = 0; i < this.items.size(); i++) {
            // Calculate cell position
            int cellX = startX + col * this.cellWidth;
            int cellY = startY + row * this.cellHeight;
            
            // Get image
            Image image = (Image) this.items.elementAt(i);
            
            // Draw based on cursor position
            if (this.cursorCol == col && this.cursorRow == row) {
                // The frame starts 1 px into the cell and is 2 px larger than the image, which is
                // drawn at a 2 px inset, leaving a 1 px ring around it.
                this.paintFrame(g, cellX + 1, cellY + 1, image.getWidth() + 2, image.getHeight() + 2);
            } else {
                g.setColor(colorText);
            }
            
            // Draw the image
            g.drawImage(image, cellX + 2, cellY + 2, Graphics.LEFT | Graphics.TOP);
            
            // Update row/column
            row += (col + 1) / this.columns;
            col = (col + 1) % this.columns;
            
            // Update scroll bar
            this.paintScrollBar(g, parentX, parentY, scrollOffset);
        }
    }
}
