package unnamed;

/**
 * Implemented by screens whose navigation history can be collapsed to the
 * current entry.
 */
public interface HistoryCollapsible {
    /**
     * HtmlBrowser keeps only its current page.
     */
    void collapseHistory();
}
