/*
 * Keeps images and downloaded byte arrays in one static Hashtable keyed by string, shared by all
 * instances. Keys starting with "local:" load from application resources. Keys starting with
 * "http:" start an ImageDownloader and return a blank placeholder at once, while the caller's
 * ValueListener waits in pendingCallbacks until onResult or onError reports the outcome. Scaled
 * copies are cached under the source key plus a size and colour suffix, so cacheImage can drop
 * them together with the source. The constructor preloads slices of bundled sprite sheets under
 * local: keys before any lookup.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ImageCache implements Callback {
    private Image blankImage;

    private Hashtable pendingCallbacks;

    private ImageDownloader imageFetcher;

    public static Hashtable imageCache = new Hashtable ();

    public ImageCache () {
        this.pendingCallbacks = new Hashtable ();
        this.blankImage = null;

        // These must run before the next line: loadMultimediaIcons caches the blank slice, which
        // loadImage then finds instead of reading a separate resource.
        loadSmileys ();
        loadSexIcons ();
        loadMultimediaIcons ();

        blankImage = loadImage ("local:/data/blankImage.png", null);
    }

    public final void cacheImage (final String key, final Image img) {
        // Clears the old entry and every scaled copy derived from it, since those keys start with
        // key.
        removeByPrefix (key);
        imageCache.put (key, img);
    }

    public final Image getScaledImage (final String key, final int width, final int height, final
                                       int backgroundColor, final ValueListener callback){
        // Example: key "local:/a.png" at 40x30 on colour 0 is cached as
        // "local:/a.pngw=40xh=30_c=0".
        Image scaledImage = (Image) imageCache.get (key + "w=" + width + "xh=" + height + "_c=" + backgroundColor);
        if (scaledImage == null) {
            Image image;
            if ((image = (Image) imageCache.get (key)) == null) {
                image = loadImage (key, callback);
            }
            if (image != null) {
                scaledImage = scaleImage (image, width, height, backgroundColor);
                // A scaled placeholder is not cached, so once the download replaces the blank
                // entry, the next call scales the real image.
                if(!image.equals(blankImage))imageCache.put (key + "w=" + width + "xh=" + height + "_c=" + backgroundColor, scaledImage);
            }
        }

        return scaledImage;
    }

    public final Image loadImage (final String key, final ValueListener callback) {

        // Scaled-copy keys are refused here; they are read only through getScaledImage.
        if (key.indexOf ("w=") != -1 && key.indexOf ("xh=") != -1) {
            return null;
        }

        Image image = (Image) imageCache.get (key);
        if (image == null) {
            try {
                if (key.startsWith ("local:")) {
                    // Strips the 6-character prefix, so "local:/data/play.png" reads the resource
                    // "/data/play.png".
                    if ((image = Image.createImage (key.substring (6))) != null) {
                        imageCache.put (key, image);
                    }
                }
                else if (key.startsWith ("http:")) {
                    // With image loading turned off the blank is returned but not cached, so a
                    // later call checks the setting again.
                    image = blankImage;
                    if (MainCanvas.instance.settingsForm.generalPanel.imagesCheck.checked) {
                        // Later calls find the cached placeholder and return before reaching this
                        // branch, so one download runs per URL.
                        this.imageFetcher = new ImageDownloader ();
                        // 0: the result is an image
                        imageFetcher.configure (key, 0, this, MainCanvas.instance.mainMenuScreen);
                        imageFetcher.start ();

                        pendingCallbacks.put (key, callback);

                        // the placeholder stays cached until the downloaded result replaces it
                        imageCache.put (key, image);
                    }
                }
            }
            catch (IOException e) {
                // On failure image stays null and nothing is cached, so the key is tried again on
                // the next call.
                System.out.println ("MediaManagerda dosya resim oluşturulurken hata oluştu: " + e + key);
                System.err.println ();
            }
        }
        return image;
    }

    public final byte[] loadBytes (final String key, final ValueListener callback) {
        byte[] data = (byte[]) imageCache.get (key);

        // No placeholder is stored for raw data, so the pendingCallbacks check stops repeated
        // calls from starting a second download; null is returned until onResult stores the bytes.
        if (data == null && key.startsWith ("http:") && !pendingCallbacks.containsKey (key)) {
            if (MainCanvas.instance.settingsForm.generalPanel.imagesCheck.checked) {
                this.imageFetcher = new ImageDownloader ();
                // 1: the result is raw data
                imageFetcher.configure (key, 1, this, MainCanvas.instance.mainMenuScreen);
                imageFetcher.start ();

                pendingCallbacks.put (key, callback);
            }
        }
        return data;
    }

    private static void loadSexIcons ()
    {
        try
        {
            Image iconSheet = Image.createImage ("/data/girl_boy.png");

            // 20x20 tiles side by side: the girl icon at x 0 and the boy icon at x 20.
            Image girlIcon = Image.createImage (iconSheet, 0, 0, 20, 20, Sprite.TRANS_NONE);
            imageCache.put ("local:/data/sex/girl.png", girlIcon);

            Image boyIcon = Image.createImage (iconSheet, 20, 0, 20, 20, Sprite.TRANS_NONE);
            imageCache.put ("local:/data/sex/boy.png", boyIcon);

        }
        catch (Exception e) {
            System.out.println (e + " " + e.getMessage ());
        }
    }

    private static void loadMultimediaIcons ()
    {
        try
        {
            Image iconSheet = Image.createImage ("/data/multimediaIcons.png");

            // 30x30 tiles: blank at x 0, play at 30, audio at 60.
            Image blankImage = Image.createImage (iconSheet, 0, 0, 30, 30, Sprite.TRANS_NONE);
            imageCache.put ("local:/data/blankImage.png", blankImage);

            Image playIcon = Image.createImage (iconSheet, 30, 0, 30, 30, Sprite.TRANS_NONE);
            imageCache.put ("local:/data/play.png", playIcon);

            Image audioIcon = Image.createImage (iconSheet, 60, 0, 30, 30, Sprite.TRANS_NONE);
            imageCache.put ("local:/data/audio.png", audioIcon);

        }
        catch (Exception e) {
            System.out.println (e + " " + e.getMessage ());
        }
    }

    private static void loadSmileys ()
    {
        try {
            Image smileySheet = Image.createImage ("/data/smileys.png");
            // A 6x6 sheet of 23px tiles, numbered row by row from 1; for example row 1, column 2
            // becomes emotions/9.png.
            for (int y = 0; y < 6; y++) {
                for (int x = 0; x < 6; x++) {
                    Image img = Image.createImage (smileySheet, x * 23, y * 23, 23, 23,
                            Sprite.TRANS_NONE);
                    imageCache.put ("local:/data/emotions/" + (y * 6 + x + 1) + ".png", img);
                }
            }
        }
        catch (Exception e) {
            // A failure leaves the remaining smileys uncached, and loadImage then tries the
            // per-file resource path for them.
            ;
        }
    }

    public final void onResult (final Object result, final String url) {
        // there should be a callback attached...
        imageCache.remove (url);
        // result is an Image or a byte[], depending on the mode passed to configure, and it
        // replaces the placeholder under the same key.
        imageCache.put (url, result);
        ValueListener callback = (ValueListener) pendingCallbacks.get (url);
        pendingCallbacks.remove (url);

        if (callback != null) {
            callback.onDone ();
        }
    }

    public final void onError (final String url) {
        // The url is the lookup key, so the callback is found only when the url equals the
        // requested key.
        ValueListener callback = (ValueListener) pendingCallbacks.get (url);
        pendingCallbacks.remove (url);

        // The blank placeholder cached by loadImage stays in place, so later loadImage calls for
        // this URL return it without retrying.
        if (callback != null) {
            callback.onValue (url + " " + LanguageManager.getString ("resimBoyutAsimi"));
        }
    }

    private static void removeByPrefix (final String key)
    {
        if (imageCache.containsKey (key))
        {
            imageCache.remove (key);
        }

        Enumeration enumeration = imageCache.keys ();

        while (enumeration.hasMoreElements ())
        {
            String actualKey = (String) enumeration.nextElement ();
            if (actualKey.startsWith (key))
            {
                imageCache.remove (actualKey);
            }
        }
    }

    /**
     * Scales an image to fill an area as much as possible, keeping the aspect ratio.
     * @param original the original image
     * @param width the desired width
     * @param height the desired height
     * @param backgroundColor the background color to fill the bars
     */
    public static Image scaleImage(Image original,
            int width, int height, int backgroundColor) {
        if (original == null) {
            return null;
        }
        int ow = original.getWidth();
        int oh = original.getHeight();

        // Percent ratios in integer maths, rounded down. Example: 200x100 into 50x50 gives 25 and
        // 50, so 25 wins and the target is 50x25.
        int ratio100Width = width * 100 / ow;
        int ratio100Height = height * 100 / oh;
        int ratio100 = ratio100Width < ratio100Height ? ratio100Width : ratio100Height;
        if (ratio100 >= 100) { // never upscale
            return original;
        }

        int targetWidth = ow * ratio100 / 100;
        int targetHeight = oh * ratio100 / 100;

        // Scale image horizontally
        Image temp = Image.createImage(targetWidth, oh); // Create destination
        // image
        Graphics g = temp.getGraphics(); // Get graphics
        // 16.16 fixed-point step through source columns: from 200 to 50 it is 4.0, starting at
        // 2.0, so destination columns 0, 1, 2 sample source columns 2, 6, 10.
        int incrementFixed16 = 65536 * ow / targetWidth;
        int currentPositionFixed16 = incrementFixed16 / 2;

        // Each pass clips to one destination column and draws the whole source shifted so that the
        // sampled column lands in it.
        for (int x = 0; x < targetWidth; x++) {
            // Select a part of a column
            g.setClip(x, 0, 1, oh);

            // Draw the image
            g.drawImage(original, x - (currentPositionFixed16 >> 16), 0,
                    Graphics.TOP | Graphics.LEFT);

            currentPositionFixed16 += incrementFixed16;
        }

        // Scale image vertically
        original = temp;
        temp = Image.createImage(targetWidth, targetHeight); // Create
        // destination
        // image
        g = temp.getGraphics(); // Get graphics
        g.setColor(backgroundColor);
        // The background shows through wherever the drawn source pixels are transparent.
        g.fillRect(0, 0, targetWidth, targetHeight);

        // Same sampling as the horizontal pass, applied to the rows of the narrowed image.
        incrementFixed16 = 65536 * oh / targetHeight;
        currentPositionFixed16 = incrementFixed16 / 2;

        for (int y = 0; y < targetHeight; y++) {
            // Select a part of a row
            g.setClip(0, y, ow, 1);

            // Draw the image
            g.drawImage(original, 0, y - (currentPositionFixed16 >> 16),
                    Graphics.TOP | Graphics.LEFT);

            currentPositionFixed16 += incrementFixed16;
        }
        return temp;
    }
}
