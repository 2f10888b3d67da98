/*
 * Shows one image clipped to the widget's bounds and scrolls it by half a view per direction key.
 * While the image is larger than the view, it also draws a small overview: a green rectangle sized
 * by how many views the image spans, and a red square for the current position. setImagePath loads
 * the image, and centerImage sets both the image offset and the overview geometry. handleKey then
 * moves imageX/imageY and the red cursor together and clamps both at the image edges. Code 400
 * reveals more of the right side, 300 the left, 200 the bottom and 100 the top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageViewer extends Widget {

    private int virtualWidth;
    private int virtualHeight;
    private int originX;
    private int originY;
    private Image image;
    private int imageX;
    private int imageY;

    /**
     * scrollStep is both the side of the red cursor square and the overview's unit: one step per
     * whole view the image spans.
     */
    private static int scrollStep = 6;
    private int cursorX;
    private int cursorY;

    public ImageViewer(int id, SoftKeyScreen parent, int x, int y, int width, int height) {
        super(id, parent);

        setBounds(x, y, width, height);

        imageX = x;
        imageY = y;
    }

    public void onEnter() {
    }

    public void unload() {
    }

    public void paintAt(Graphics g, int offX, int offY) {
        // The clip keeps an image larger than the widget inside its bounds. It is reset to the
        // whole canvas at the end so later painting is not cut off.
        g.setClip(posX, posY, width, height);

        if (image != null) {
            g.drawImage(image, imageX, imageY, 0);
        }

        // virtualWidth and virtualHeight are 0 before any image is set. For an image no larger
        // than the view in either direction, both are exactly scrollStep, so no overview is drawn.
        if (virtualWidth > scrollStep || virtualHeight > scrollStep) {
            g.setColor(0x00FF00);
            g.drawRect(originX, originY, virtualWidth, virtualHeight);

            g.setColor(0xFF0000);
            g.drawRect(cursorX, cursorY, scrollStep, scrollStep);
        }

        g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
    }

    public boolean handleKey(int dir) {
        // keys not handled by the base class scroll the image by half a view
        if (super.handleKey(dir)) {
            repaintArea();
            return true;
        }
        // Without an image (none set yet, or it did not load) there is nothing to scroll.
        if (image == null) {
            return false;
        }
        // The cursor's rightmost position is originX + virtualWidth - scrollStep - 1; once it is
        // there, this direction is ignored. Example with a view 120 wide and an image 300 wide:
        // imageX starts at -90, and one press makes it -150. A second press makes it -210, and
        // -210 + 300 - 120 = -30 < 0, so it is clamped to -180 and the cursor snaps to its right
        // end.
        if (400 == dir && cursorX != ((originX + virtualWidth) - scrollStep - 1)) {
            // An image that fits horizontally is never scrolled sideways, and the key falls
            // through to the remaining tests.
            if (image.getWidth() > width) {
                imageX -= width / 2;
                cursorX += scrollStep / 2;

                if (imageX + image.getWidth() - width < 0) {
                    imageX = width - image.getWidth();
                    cursorX = ((originX + virtualWidth) - scrollStep - 1);
                }
                // Returns true even when the step was clamped to the edge.
                return true;
            }
        }

        if (300 == dir && cursorX != originX + 1) {
            if (image.getWidth() > width) {
                imageX += width / 2;
                cursorX -= scrollStep / 2;

                // A positive imageX would show empty space on the left, so the image is pinned to
                // 0 and the cursor to its leftmost spot.
                if (imageX > 0) {
                    imageX = 0;
                    cursorX = originX + 1;
                }
                return true;
            }
        }

        // The vertical case mirrors the horizontal one, using height and the Y fields.
        if (200 == dir && cursorY != ((originY + virtualHeight) - scrollStep - 1)) {
            if (image.getHeight() > height) {
                imageY -= height / 2;
                cursorY += scrollStep / 2;

                if (imageY + image.getHeight() - height < 0) {
                    imageY = height - image.getHeight();
                    cursorY = ((originY + virtualHeight) - scrollStep - 1);
                }
                return true;
            }
        }

        if (100 == dir && cursorY != originY + 1) {
            if (image.getHeight() > height) {
                imageY += height / 2;
                cursorY -= scrollStep / 2;

                if (imageY > 0) {
                    imageY = 0;
                    cursorY = originY + 1;
                }
                return true;
            }
        }
        return false;
    }

    public void setImagePath(String fileName) {
        // When loading fails, image is null, centerImage is skipped and handleKey returns false.
        image = MainCanvas.imageCache.loadImage(fileName, null);
        if (image != null) {
            centerImage();
        }
    }

    // centers the image and places the scroll indicator in the lower left corner
    private void centerImage() {
        imageX = (width - image.getWidth()) / 2;
        imageY = (height - image.getHeight()) / 2;

        // Example: an image 300 wide in a view 120 wide gives 300 / 120 = 2, so 6 * 3 = 18 pixels
        // of overview width.
        virtualWidth = scrollStep * ((image.getWidth() / width) + 1);
        virtualHeight = scrollStep * ((image.getHeight() / height) + 1);

        originX = 0;
        // The overview sits against the left side, with its bottom one pixel above the widget's
        // height.
        originY = height - virtualHeight - 1;
        // The cursor starts centered inside the overview. With an 18-pixel overview: 1 + (18 - 6)
        // / 2 = 7.
        cursorX = originX + 1 + (virtualWidth - scrollStep) / 2;

        cursorY = originY + 1 + (virtualHeight - scrollStep) / 2;
    }
}
