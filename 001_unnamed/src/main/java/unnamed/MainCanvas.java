package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The one Canvas of the program: paints the current screen and turns keys and pointer events into
 * the codes the screens handle (100 up, 200 down, 300 left, 400 right, 500 fire, 600 right soft
 * key, 700 left soft key, 800 '*', 900 '#', digits as they are).
 * Holds every screen as a field. Other classes reach them through instance.
 */
public final class MainCanvas extends Canvas {

    public EmailScreen emailScreen;
    public LoginPage loginPage;
    public ProfileScreen profileScreen;
    public SymbolPickerScreen symbolPicker;
    public HelpScreen helpScreen;
    public TemplateScreen templateScreen;
    public BlockScreen blockScreen;
    public NotifyScreen notifyScreen;
    public StatusSettingsForm statusSettingsForm;
    public FindFriendsScreen findFriendsScreen;
    public SplashPage splashPage;
    public MainMenuScreen mainMenuScreen;
    public CameraScreen cameraScreen;
    public ImageViewerScreen imageViewerScreen;
    public MediaPlayerScreen mediaPlayerScreen;
    public AudioPlayerScreen audioPlayerScreen;
    public static MainCanvas instance;
    public InviteScreen inviteScreen;
    public EmoticonPicker emoticonPicker;
    public SettingsForm settingsForm;
    public NoticeDisplay noticeDisplay;

    public static int canvasHeight;
    public static int canvasWidth;
    public static int barHeight;
    public static int lastKey;
    public static ImageCache imageCache;
    public SoftKeyScreen currentScreen;

    public MainCanvas() {
        // Set first, so forms built later can reach the canvas through instance.
        instance = this;
        enableFullScreen();
        imageCache = new ImageCache();
        Image top = loadImage("local:/data/pageLayoutTopTransparent.png", null);
        barHeight = top != null ? top.getHeight() : Widget.defaultFont == null ? 20 : Widget.defaultFont.getHeight() + 6;
        repaint();
    }

    /**
     * These fields stay null until this runs, and soft-key handlers such as GroupSettingsForm's
     * depend on settingsForm. Only splashPage is added as a child here.
     */
    public final void initForms() {
        splashPage = new SplashPage(1, 0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
        splashPage.setBounds(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
        loginPage = new LoginPage(2, 3, barHeight, MainCanvas.canvasWidth - 6, MainCanvas.canvasHeight - barHeight);
        symbolPicker = new SymbolPickerScreen(3, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        // SettingsForm loads the saved settings while it is being built.
        settingsForm = new SettingsForm(4, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        helpScreen = new HelpScreen(5, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        blockScreen = new BlockScreen(6, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        mainMenuScreen = new MainMenuScreen(7, 0, 3, MainCanvas.canvasWidth, MainCanvas.canvasHeight - 3);
        imageViewerScreen = new ImageViewerScreen(8, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        mediaPlayerScreen = new MediaPlayerScreen(8, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        audioPlayerScreen = new AudioPlayerScreen(10, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        emoticonPicker = new EmoticonPicker(11, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        statusSettingsForm = new StatusSettingsForm(12, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        templateScreen = new TemplateScreen(13, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        profileScreen = new ProfileScreen(14, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        cameraScreen = new CameraScreen(15, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        notifyScreen = new NotifyScreen(16, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        emailScreen = new EmailScreen(17, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        inviteScreen = new InviteScreen(18, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        findFriendsScreen = new FindFriendsScreen(19, 0, barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - barHeight);
        // Must follow mainMenuScreen, whose label it takes.
        noticeDisplay = new NoticeDisplay(mainMenuScreen.nameLabel);
        addChild(splashPage);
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
        canvasHeight = getHeight();
        canvasWidth = getWidth();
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
        if (old != null && old != screen && screen != old.returnScreen) {
            screen.returnScreen = old;
        }
        replaceScreen(screen);
    }

    /**
     * Shows a screen without changing where it returns to.
     */
    public final void replaceScreen(SoftKeyScreen screen) {
        if (currentScreen != null) {
            currentScreen.unload();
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
        currentScreen.handleKey(lastKey);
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
