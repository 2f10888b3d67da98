package unnamed;

/**
 * The page shown when the help screen closes without an answer to the terms: it says the program
 * is loading and closes with the next key (NavigationController.pumpTasks hides it).
 */
public final class LoadingScreen extends ScreenBase {
    private Holder page;

    public LoadingScreen(NavigationController host, Toolkit toolkit, String platformId, Strings context,
            MapView view) {
        super(host, null, toolkit);
    }

    public void init() {
        page = Toolkit.createHolder(true, false);
        page.getMenu().add(new TextBlock(4, 0, page.getInnerSize(), Palette.createDefault(false),
                Strings.getString(354)));
    }

    public int handleKey(KeyEvent key) {
        return 1;
    }

    public boolean tick(boolean second) {
        return advance(page);
    }

    public void paint(CanvasPainter g) {
        if (page != null) {
            page.paintIfVisible(g, 0, 0);
        }
    }

    public void reset() {
        page = null;
    }
}
