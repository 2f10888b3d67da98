package unnamed;

/**
 * A widget showing one bitmap at its top-left corner, as large as the bitmap.
 */
public final class ImageItem extends Widget {
    private final Bitmap image;

    public ImageItem(Bitmap image) {
        this(0, 0, image);
    }

    public ImageItem(int x, int y, Bitmap image) {
        super(x, y, isBlank(image) ? 0 : image.getWidth(), isBlank(image) ? 0 : image.getHeight());
        this.image = image;
    }

    private static boolean isBlank(Bitmap image) {
        return image == null || image.image == null;
    }

    /**
     * True when there is no picture to show.
     */
    public final boolean isEmpty() {
        return isBlank(image);
    }

    public final void paintAt(CanvasPainter g, int x, int y) {
        if (!isEmpty()) {
            g.drawImage(image, x, y);
        }
    }
}
