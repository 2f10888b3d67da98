/*
 * Wraps a MIDP Image so other code can read its pixels, get its size, draw onto it through a
 * CanvasPainter, or cut out a region with ImageOps.crop.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class Bitmap {
    public final Image image;

    public Bitmap(Image bitmap) {
        image = bitmap;
    }

    /**
     * Image.getRGB fills rgbData from offset, stepping scanLength entries per row, so the array
     * must hold every row of the requested rectangle.
     */
    public final void getPixels(int[] rgbData, int offset, int scanLength, int x,
                                int y, int width, int height) {
        image.getRGB(rgbData, offset, scanLength, x, y, width, height);
    }

    public final Bitmap crop(int x, int y, int width, int height,
                             int opacity, int rotation) {
        return ImageOps.crop(this, x, y, width, height, opacity, rotation, 0);
    }

    public final CanvasPainter getGraphics() {
        return new CanvasPainter(image.getGraphics());
    }

    public final int getHeight() {
        return image.getHeight();
    }

    public final int getWidth() {
        return image.getWidth();
    }
}
