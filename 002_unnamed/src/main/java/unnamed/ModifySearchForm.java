package unnamed;

/**
 * Changing the search that is shown: the search form (SearchForm) with the query of the shown
 * results in its entry row. OK of the text entry, or choosing a recent query, searches again with
 * the same kind of query (NavigationController.pumpTasks); back cancels. mode is the part of the
 * search the bubble asked to change (the state of its "modifysearch:" link).
 */
public final class ModifySearchForm extends SearchForm {
    public byte mode;
    public int queryType;
    /** The search being changed. */
    public final SearchResults request;

    public ModifySearchForm(NavigationController host, SearchResults request, Toolkit toolkit) {
        super(host, null, toolkit, 202, null);
        this.request = request;
    }

    public void init() {
        super.init();
        query = request != null ? request.query : null;
        queryType = request != null ? request.type : 0;
    }
}
