package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Makes bitmaps (blank mutable ones, or from ARGB pixels), and asks a location tracker for a new
 * fix when the device has moved.
 */
public class Job {
    public Bitmap blankImage(int width, int height) {
        return new Bitmap(Image.createImage(width, height));
    }

    public Bitmap fromPixels(int[] argb, int width, int height, boolean alpha) {
        return new Bitmap(Image.createRGBImage(argb, width, height, alpha));
    }

    /** Asks the tracker's location sources for a new fix. */
    public static void submit(TileOverlay track) {
        track.refresh();
    }

    /** As submit(track), but with reset the sources are stopped and started again. */
    public static void submit(TileOverlay track, boolean reset) {
        if (reset) {
            track.stop();
            track.start2();
        } else {
            track.refresh();
        }
    }

    // Image loading for the app context (Strings.getImages()).

    /** Loads the bundled image at that resource path (WidgetSkin.getResourceName). */
    public Bitmap loadImage(String path) throws IOException {
        return new Bitmap(Image.createImage(path));
    }

    /** Decodes image bytes (PNG, or any format the platform reads). */
    public Bitmap decode(byte[] data, int offset, int length) {
        return new Bitmap(Image.createImage(data, offset, length));
    }
}
