package unnamed;

/**
 * The traffic screen of the menu: a page that shows what the server answered to its Path request
 * (a label and an image, Path type 49) when onTaskDone brings it, "Loading..." until then. Back
 * closes it. Each opening sends the request: the place (My Location, else the map centre) and the
 * mobile cell the phone is in.
 */
public final class SettingsForm extends ScreenBase {
    private Holder page;
    private int sequence;

    public SettingsForm(NavigationController host, Toolkit toolkit, NavigationController status,
            Strings context) {
        super(host, null, toolkit);
    }

    public void init() {
        page = Toolkit.createHolder(false, true);
        page.getMenu().add(new TextBlock(4, 0, page.getInnerSize(), Palette.createDefault(false),
                Strings.getString(354)));
        CellInfo cell = CellInfo.read();
        if (cell == null) {
            cell = CellInfo.empty();
        }
        Query at = host.resolveTarget(new Toolkit(2, false));
        if (at.point == null) {
            at = host.resolveTarget(new Toolkit(3, false));
        }
        Dispatcher.getInstance().submit(Path.newInstance(this, "", at.point, 0, ++sequence,
                number(cell.mcc != -1 ? cell.mcc : cell.homeMcc), number(cell.mnc != -1 ? cell.mnc : cell.homeMnc),
                number(cell.cellId), number(cell.lac), number(cell.signal)));
    }

    private static String number(int value) {
        return value == -1 ? "" : Integer.toString(value);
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
    }

    public SoftCommand getLeftSoftKey() {
        return Commands.BACK;
    }

    public int handleKey(KeyEvent key) {
        if (key.code == 8 || key.code == 5) {
            return 2;
        }
        page.getMenu().handleKey(key);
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
