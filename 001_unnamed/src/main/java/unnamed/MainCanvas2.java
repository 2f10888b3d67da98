package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one Canvas of the program: paints the current screen and turns keys and pointer events into
 * the codes the screens handle (100 up, 200 down, 300 left, 400 right, 500 fire, 600 right soft
 * key, 700 left soft key, 800 '*', 900 '#', digits as they are).
 */
public abstract class MainCanvas2 extends Canvas {

    public static MainCanvas2 instance;
    /** The vertical extent of the canvas. */
    public static int canvasWidth;
    /** The horizontal extent of the canvas. */
    public static int canvasHeight;
    public static int barHeight;
    public static int lastKey;
    public static ImageCache imageCache;
    public SoftKeyScreen currentScreen;

    protected MainCanvas2() {
        instance = this;
        enableFullScreen();
        imageCache = new ImageCache();
        Image top = loadImage("local:/data/pageLayoutTopTransparent.png", null);
        barHeight = top != null ? top.getHeight() : Widget.defaultFont == null ? 20 : Widget.defaultFont.getHeight() + 6;
    }

    public static Image loadImage(String key, ValueListener callback) {
        return imageCache.loadImage(key, callback);
    }

    /**
     * Draws a bar whose bottom edge is at y: the left and right images at the ends, the middle
     * image repeated between them.
     */
    public static void drawBar(Graphics g, int x, int y, int width, Image left, Image middle, Image right) {
        int end = x + width - right.getWidth();
        for (int i = x + left.getWidth(); i < end; i += middle.getWidth()) {
            g.drawImage(middle, i, y, Graphics.BOTTOM | Graphics.LEFT);
        }
        g.drawImage(left, x, y, Graphics.BOTTOM | Graphics.LEFT);
        g.drawImage(right, end, y, Graphics.BOTTOM | Graphics.LEFT);
    }

    public final void enableFullScreen() {
        setFullScreenMode(true);
        canvasWidth = getHeight();
        canvasHeight = getWidth();
    }

    public final void addChild(SoftKeyScreen screen) {
        showScreen(screen);
    }

    /**
     * Leaves the old screen (stopping its timers), remembers it as the new screen's way back unless
     * the new screen is where the old one returns to, and enters the new screen.
     */
    public final void showScreen(SoftKeyScreen screen) {
        SoftKeyScreen old = currentScreen;
        if (old != null && old != screen && screen != old.parent2) {
            screen.parent2 = old;
        }
        replaceScreen(screen);
    }

    /**
     * Shows a screen without changing where it returns to.
     */
    public final void replaceScreen(SoftKeyScreen screen) {
        if (currentScreen != null) {
            currentScreen.layout();
        }
        currentScreen = screen;
        screen.onShow();
        screen.onEnter();
        repaint();
    }

    protected void paint(Graphics g) {
        if (currentScreen == null) {
            g.setColor(Widget.colorBackground);
            g.fillRect(0, 0, getWidth(), getHeight());
            return;
        }
        currentScreen.paintScreen(g);
    }

    /**
     * Digits are tested before game actions, so the 2, 4, 6 and 8 keys still type.
     */
    public final int mapKey(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) return keyCode;
        if (keyCode == KEY_STAR) return 800;
        if (keyCode == KEY_POUND) return 900;
        if (keyCode == -6) return 700;
        if (keyCode == -7) return 600;
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception ignored) {
        }
        switch (action) {
            case UP: return 100;
            case DOWN: return 200;
            case LEFT: return 300;
            case RIGHT: return 400;
            case FIRE: return 500;
            default: return keyCode;
        }
    }

    protected void keyPressed(int keyCode) {
        if (currentScreen == null) return;
        lastKey = mapKey(keyCode);
        currentScreen.checkNeighbor(lastKey);
        repaint();
    }

    protected void keyRepeated(int keyCode) {
        keyPressed(keyCode);
    }

    protected void pointerPressed(int x, int y) {
        if (currentScreen == null) return;
        currentScreen.onPointerPressed(x, y);
        repaint();
    }

    protected void pointerDragged(int x, int y) {
        if (currentScreen == null) return;
        currentScreen.handleClick(x, y);
        repaint();
    }
}
