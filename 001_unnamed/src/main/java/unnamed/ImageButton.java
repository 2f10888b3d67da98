/*
 * Draws a widget that shows either one image centered in its bounds or a bar built from three
 * images, and draws nothing while it is not touchable. Each setter that fills image clears
 * barImages, and each one that fills barImages clears image, so paintAt draws whichever kind was
 * set last. loadImage and setBarImagesLocal also resize the widget to the images they load, while
 * the other setters scale images to the current bounds.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageButton extends Widget {

    public Image image;
    public Image[] barImages;
    public boolean drawBorder = false;

    public ImageButton(int id, SoftKeyScreen parent, int x, int y, int width, int height) {
        super(id, parent);

        setBounds(x, y, width, height);
    }

    public void onEnter() {
    }

    public void unload() {
    }

    public void paintAt(Graphics g, int offX, int offY) {
        // When the widget is not touchable, nothing is drawn, including the frame.
        if (touchable) {
            if (drawBorder) {
                paintFrame(g, posX + offX, posY + offY, width, height);
            }

            if (image != null) {
                // Centering example: a 40-pixel-wide image in a 100-pixel-wide button is drawn 30
                // pixels in. An image larger than the button gets a negative offset and overflows
                // both sides equally.
                g.drawImage(image, posX + offX + ((width - image.getWidth()) / 2), posY + offY + ((height - image.getHeight()) / 2), Graphics.TOP | Graphics.LEFT);
            } else if (barImages != null) {
                // The y passed here is shifted down by the height of the middle piece. The three
                // array slots are passed in the order left, middle, right.
                MainCanvas.drawBar(g, posX + offX, posY + offY + barImages[1].getHeight(), width, barImages[0], barImages[1], barImages[2]);
            }
        }
    }

    public boolean onPointerPressed(int x, int y) {
        return false;
    }

    public void setBarImagePaths(String leftPath, String middlePath, String rightPath) {
        barImages = new Image[3];
        // All three pieces are scaled to the full current width and height.
        barImages[0] = MainCanvas.imageCache.getScaledImage(leftPath, width, height, Widget.colorBackground, null);
        barImages[1] = MainCanvas.imageCache.getScaledImage(middlePath, width, height, Widget.colorBackground, null);
        barImages[2] = MainCanvas.imageCache.getScaledImage(rightPath, width, height, Widget.colorBackground, null);
        image = null;
    }

    public void setImage(Image image, int width, int height, int background) {
        this.image = ImageCache.scaleImage(image, width, height, background);
        barImages = null;
    }

    private void applyImage(Image image) {
        this.image = image;
        barImages = null;
    }

    public void setImagePath(String fileName) {
        applyImage(MainCanvas.imageCache.getScaledImage(fileName, width, height, Widget.colorBackground, null));
    }

    public void setBarImagesLocal(String leftPath, String middlePath, String rightPath) {
        barImages = new Image[3];
        barImages[0] = MainCanvas.imageCache.loadImage(leftPath, null);
        barImages[1] = MainCanvas.imageCache.loadImage(middlePath, null);
        barImages[2] = MainCanvas.imageCache.loadImage(rightPath, null);
        image = null;

        // The height follows the left piece's own height. The width is kept, and the pieces are
        // loaded unscaled.
        height = barImages[0].getHeight();
    }

    private void setImageAndSize(Image image) {
        applyImage(image);

        // Taking the image's own size makes both centering offsets in paintAt zero.
        this.width = image.getWidth();
        this.height = image.getHeight();
    }

    public void loadImage(String fileName) {
        setImageAndSize(MainCanvas.loadImage(fileName, null));
    }
}
