package unnamed;

/**
 * Changing the search that is shown: an entry row holding the query of the shown results over the
 * recent queries. OK of the text entry, or choosing a recent query, searches again with the same
 * kind of query (NavigationController.pumpTasks); back cancels. mode is the part of the search
 * the bubble asked to change (the state of its "modifysearch:" link).
 */
public final class TripSession extends BaseScreen2 {
    public byte mode;
    public boolean cancelled;
    public int queryType;
    /** The search being changed. */
    public final Callback request;
    private String query;

    public TripSession(NavigationController host, Callback request, Graphics2 toolkit) {
        super(host, null, toolkit, Strings.getString(202), Strings.getString(202),
                Strings.getString(446), Strings.getString(188), "queryMemory", null);
        this.request = request;
    }

    public void init() {
        super.init();
        cancelled = true;
        query = request != null ? request.query : null;
        queryType = request != null ? request.type : 0;
        layoutItems();
    }

    public final void layoutItems() {
        renderer = Graphics2.createHolder(false, true);
        scene = renderer.getMenu();
        addSpacer(scene);
        buildContent(scene);
        scene.focusFirst();
    }

    public final TravelMode getLeftSoftKey() {
        return FontConstants.BUTTON_FONT;
    }

    public final TravelMode getRightSoftKey() {
        return FontConstants.BODY_FONT;
    }

    public final int handleKey(KeyEvent key) {
        if (key.code == 8 || key.code == 5) {
            cancelled = true;
            return 1;
        }
        if (scene.getChildIndex(key) == -3 || key.code == 6) {
            if (isTagged(scene)) {
                popupRoot.setText(query);
                popupRoot.edit();
                return 3;
            }
            String recent = readTextOf(scene);
            if (!StringUtil.isEmpty(recent)) {
                query = recent;
                cancelled = false;
                return 1;
            }
        }
        return 3;
    }

    public final void onCommand(TravelMode command, Object source) {
        if (FontConstants.STATUS_FONT.equals(command)) {
            String text = popupRoot.getText().trim();
            if (text.length() > 0) {
                hasSetting(text);
                query = text;
                cancelled = false;
                host.pumpTasks();
            }
        }
    }

    public String getQuery() {
        return query;
    }
}
