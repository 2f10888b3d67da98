package unnamed;

/**
 * The traffic screen of the menu: a page that shows what the server answered to its Path request
 * (a label and an image, Path type 49) when onTaskDone brings it, "Loading..." until then. Back
 * closes it. Part 2 builds no such request from this screen (issue 13): nothing here sends one.
 */
public final class SettingsForm extends ScreenBase {
    private final NavigationController status;
    private Holder page;

    public SettingsForm(NavigationController host, Graphics2 toolkit, NavigationController status,
            Strings context) {
        super(host, null, toolkit);
        this.status = status;
    }

    public void init() {
        page = Graphics2.createHolder(false, true);
        page.getMenu().add(new TextBlock(4, 0, page.getInnerSize(), Palette.createDefault(false),
                Strings.getString(354)));
    }

    /** The answer of a Path request: its label and image replace the page. */
    public void onTaskDone(Path result) {
        if (page == null) {
            return;
        }
        Menu menu = page.getMenu();
        menu.clear();
        menu.add(new TextBlock(4, 0, page.getInnerSize(), Palette.createDefault(false), result.getLabel()));
        menu.add(new ImageItem(result.getImage()));
        status.setPendingText(result.getLabel());
    }

    public TravelMode getLeftSoftKey() {
        return FontConstants.BUTTON_FONT;
    }

    public int handleKey(KeyEvent key) {
        if (key.code == 8 || key.code == 5) {
            return 2;
        }
        page.getMenu().getChildIndex(key);
        return 3;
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
