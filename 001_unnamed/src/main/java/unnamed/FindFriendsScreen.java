/*
 * Builds a screen of three panels (a search form, search results and a profile form) held in one
 * CardStack sized to the screen's width minus 6 and height minus 1. The three tab captions are
 * looked up through LanguageManager once, when the class is loaded. The stack is added as a child
 * and made the active child. Only the right soft key does anything: it returns to the main menu
 * screen. The left soft key, the fire key and option-menu results are left empty.
 */
package unnamed;

public final class FindFriendsScreen extends SoftKeyScreen
{
    public static final String searchLabel;
    public static final String profileLabel;
    public static final String resultsLabel;
    public CardStack page;
    public SearchFormScreen searchPanel;
    public SearchResultsScreen resultsPanel;
    public ProfileForm profilePanel;
    
    static {
        // These run in a static block and the fields are final, so the captions keep whatever
        // LanguageManager returned when the class was first loaded.
        searchLabel = LanguageManager.getString("arama");
        profileLabel = LanguageManager.getString("profilim");
        resultsLabel = LanguageManager.getString("sonuclar");
    }
    
    public FindFriendsScreen(final int id, final int x, final int y, final int w, final int h) {
        super(id, x, y, w, h, 16777215);
        super.initTopBar("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");
        (this.page = new CardStack(3, this, 3, 1, super.width - 6, super.height - 1)).setNeighbors(-1, -1, -1, -1);
        // All three panels share the area below the tab row, which is the page height minus the
        // tab row, CardStack.margin and 4 px, plus SoftKeyScreen.bottomBarHeight.
        this.searchPanel = new SearchFormScreen(10, this.page.posX, this.page.posY + this.page.tabHeight + 2, this.page.width, this.page.height - this.page.tabHeight - CardStack.margin - 4 + SoftKeyScreen.bottomBarHeight);
        // Panels are added in the order search, results, profile, which differs from the order the
        // label constants are declared.
        this.page.addItem(FindFriendsScreen.searchLabel, this.searchPanel, false);
        this.resultsPanel = new SearchResultsScreen(10, this.page.posX, this.page.posY + this.page.tabHeight + 2, this.page.width, this.page.height - this.page.tabHeight - CardStack.margin - 4 + SoftKeyScreen.bottomBarHeight);
        this.page.addItem(FindFriendsScreen.resultsLabel, this.resultsPanel, false);
        this.profilePanel = new ProfileForm(10, this.page.posX, this.page.posY + this.page.tabHeight + 2, this.page.width, this.page.height - this.page.tabHeight - CardStack.margin - 4 + SoftKeyScreen.bottomBarHeight);
        this.page.addItem(FindFriendsScreen.profileLabel, this.profilePanel, false);
        this.addChild(this.page);
        this.setActiveChild(this.page);
        // The left label is empty, matching the empty onLeftSoftKey; only the right key gets a
        // caption.
        this.setLabels("", LanguageManager.getString("geri"));
    }
    
    public final void onLeftSoftKey() {
    }
    
    public final void onRightSoftKey() {
        // Goes back by showing the main menu screen held on the shared MainCanvas instance, no
        // matter which screen opened this one.
        MainCanvas.instance.showScreen(MainCanvas.instance.mainMenuScreen);
    }
    
    public final void onFireKey() {
    }
    
    public final void handleResult(final OptionMenu optionMenu, final String s) {
    }
}
