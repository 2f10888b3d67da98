package unnamed;

/**
 * The search form: an entry row for the query over the recent queries (RecentStrings
 * "queryMemory"). Choosing the entry row opens the text entry; OK there, or choosing a recent
 * query, submits the search through NavigationController.pumpTasks, which hands getQuery() to
 * the main controller. Back leaves the form cancelled, so nothing is searched.
 */
public class SearchForm extends RecentStringsScreen {
    protected String query;
    /** True while nothing is to be searched (back, or nothing chosen yet). */
    public boolean cancelled;

    public SearchForm(NavigationController host, Toolkit toolkit, MainCanvas canvas, boolean compact,
            FavouritesScreen favourites, ActionType menu) {
        this(host, canvas, toolkit, 140, menu);
    }

    /** The form with the title of string id title; ModifySearchForm uses it to change a search. */
    protected SearchForm(NavigationController host, MainCanvas canvas, Toolkit toolkit, int title, ActionType menu) {
        super(host, canvas, toolkit, Strings.getString(title), Strings.getString(title),
                Strings.getString(446), Strings.getString(188), "queryMemory", menu);
    }

    public void init() {
        super.init();
        query = null;
        cancelled = true;
        layoutItems();
    }

    public final void layoutItems() {
        layout = Toolkit.createHolder(false, true);
        menu = layout.getMenu();
        addEntryRow(menu);
        addRecentRows(menu);
        menu.focusFirst();
    }

    public final SoftCommand getLeftSoftKey() {
        return Commands.BACK;
    }

    public final SoftCommand getRightSoftKey() {
        return Commands.SELECT;
    }

    public final int handleKey(KeyEvent key) {
        if (key.code == 8 || key.code == 5) {
            cancelled = true;
            return 1;
        }
        if (menu.handleKey(key) == -3 || key.code == 6) {
            if (isEntryRow(menu)) {
                entryField.setText(query);
                entryField.edit();
                return 3;
            }
            String recent = getFocusedLabel(menu);
            if (!StringUtil.isEmpty(recent)) {
                query = recent;
                cancelled = false;
                return 1;
            }
        }
        return 3;
    }

    /** OK of the text entry submits the typed query and keeps it among the recent ones. */
    public final void onCommand(SoftCommand command, Object source) {
        if (Commands.OK.equals(command)) {
            String text = entryField.getText().trim();
            if (text.length() > 0) {
                addRecent(text);
                query = text;
                cancelled = false;
                host.pumpTasks();
            }
        }
    }

    public boolean isDismissed() {
        return cancelled;
    }

    public String getQuery() {
        return query;
    }

    /** The form offers no categories: -1, a plain query. */
    public int getCategoryId() {
        return -1;
    }
}
