package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Bitmap operations MIDP lacks as one call: cutting out a turned, see-through part of a bitmap,
 * and drawing a part of a bitmap stretched to another size.
 */
public final class ImageOps {

    /**
     * A new bitmap of the part x,y,width,height, turned clockwise by rotation degrees (0, 90, 180,
     * 270), mirrored first when mirror is not 0, with its alpha scaled by opacity (0-255).
     */
    public static Bitmap crop(Bitmap source, int x, int y, int width, int height, int opacity, int rotation, int mirror) {
        int transform;
        switch (((rotation % 360) + 360) % 360) {
            case 90:
                transform = mirror != 0 ? Sprite.TRANS_MIRROR_ROT90 : Sprite.TRANS_ROT90;
                break;
            case 180:
                transform = mirror != 0 ? Sprite.TRANS_MIRROR_ROT180 : Sprite.TRANS_ROT180;
                break;
            case 270:
                transform = mirror != 0 ? Sprite.TRANS_MIRROR_ROT270 : Sprite.TRANS_ROT270;
                break;
            default:
                transform = mirror != 0 ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE;
                break;
        }
        Image part = Image.createImage(source.image, x, y, width, height, transform);
        if (opacity >= 255) {
            return new Bitmap(part);
        }
        int w = part.getWidth();
        int h = part.getHeight();
        int[] pixels = new int[w * h];
        part.getRGB(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int alpha = (pixels[i] >>> 24) * Math.max(0, opacity) / 255;
            pixels[i] = (alpha << 24) | (pixels[i] & 0xFFFFFF);
        }
        return new Bitmap(Image.createRGBImage(pixels, w, h, true));
    }

    /**
     * Draws the part sx,sy,sw,sh of the bitmap into dx,dy,dw,dh, stretched by nearest pixels when
     * the sizes differ. False when there is nothing to draw.
     */
    public static boolean drawScaledRegion(Bitmap sprite, CanvasPainter g, int sx, int sy, int sw, int sh, int dx, int dy, int dw, int dh) {
        if (sprite == null || sprite.image == null || sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0) {
            return false;
        }
        if (sw == dw && sh == dh) {
            g.graphics.drawRegion(sprite.image, sx, sy, sw, sh, Sprite.TRANS_NONE, dx, dy, Graphics.TOP | Graphics.LEFT);
            return true;
        }
        int[] source = new int[sw * sh];
        sprite.image.getRGB(source, 0, sw, sx, sy, sw, sh);
        int[] scaled = new int[dw * dh];
        for (int row = 0; row < dh; row++) {
            int from = (row * sh / dh) * sw;
            for (int col = 0; col < dw; col++) {
                scaled[row * dw + col] = source[from + col * sw / dw];
            }
        }
        g.graphics.drawRGB(scaled, 0, dw, dx, dy, dw, dh, true);
        return true;
    }
}
