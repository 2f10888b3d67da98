/*
 * Shows search results as child rows under a title row, with previous and next buttons around a
 * label that reads "current/total" pages. For each page, setPageInfo must come first: it parses
 * the page info and empties the list and the parallel vectors. addResult then appends one result
 * at a time, storing the user name, the detail markup and a raw record string at matching indexes.
 * Paging saves the shown page's raw records in pageCache. It then rebuilds the target page from
 * the cache or requests it with sendSearch. Selecting a row asks for confirmation, and onConfirm
 * sends an add request for that row's user name.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import galmeVia.galmeVia_2;

public final class SearchResultsScreen extends Form implements ActionListener, ResultListener {


    public static final String resultsTitle = LanguageManager.getString("sonuclar");
    public StatusItem resultLabel;
    /**
     * Total result count from the last setPageInfo, shown in the title row.
     */
    private int totalCount;
    /**
     * Detail markup for each result, in the same order as names.
     */
    private Vector displayLines;
    /**
     * Page the user has moved to, or -1 when there are no results.
     */
    private int currentPage;
    /** The page whose records rawRecords holds; currentPage moves on before a requested page arrives. */
    private int shownPage;
    /**
     * Number of pages, or -1 when there are no results.
     */
    private int pageCount;
    public SwitchItem prevButton;
    public SwitchItem nextButton;
    public ContactTreeList resultList;
    /**
     * User names of the listed results. Index i matches displayLines index i.
     */
    private Vector names = new Vector();
    /**
     * Raw record strings of the shown page, in addResult's nine-field format.
     */
    private Vector rawRecords;
    /**
     * Maps page numbers, as Integers, to Vectors of raw record strings.
     */
    private Hashtable pageCache;
    private String gender;
    private String city;
    private String country;
    private String ageRange;
    private int photoFlag;

    public SearchResultsScreen(int id, int x, int y, int w, int h) {
        super(id, x, y, w, h, 16777215);
        displayLines = new Vector();
        rawRecords = new Vector();
        pageCache = new Hashtable();
        totalCount = 0;
        prevButton = new SwitchItem(2, this, 0, 0, 0, 0, "local:/data/leftActive.png", "local:/data/leftPassive.png");
        nextButton = new SwitchItem(4, this, 0, 0, 0, 0, "local:/data/rightActive.png", "local:/data/rightPassive.png");
        prevButton.setPosition(2, this.height - prevButton.height - 2);
        nextButton.setPosition(this.width - nextButton.width - 2, this.height - prevButton.height - 2);
        resultLabel = new StatusItem(3, this, (prevButton.posX + prevButton.getWidth()) - this.posX + 2, this.height - 1 * rowHeight - 4, this.width - prevButton.getWidth() - nextButton.getWidth() - 8, rowHeight + 4);
        resultLabel.configure(1,2,16);
        // Centres each button vertically on the result label. For example, a label 24 px tall and
        // a button 16 px tall give a 4 px offset.
        prevButton.setPosition(2-touchX, resultLabel.posY + (resultLabel.getHeight() - prevButton.getHeight()) / 2 - this.posY);
        nextButton.setPosition((this.width - nextButton.width) - 2-touchX, resultLabel.posY + (resultLabel.getHeight() - nextButton.getHeight()) / 2 - this.posY);
        // The list height is the screen height minus the taller of the label and a button, minus 4
        // px.
        resultList = new ContactTreeList(1, this, 3, 2, this.width - 6, (this.height - (resultLabel.getHeight() > prevButton.getHeight() ? resultLabel.getHeight() : prevButton.getHeight())) - 4);
        resultList.setItemListener(this);
        // The list starts with only the title row.
        setResultsMessage("");
        // Child ids: 1 list, 2 previous, 3 label, 4 next. Arguments are left, right, up, down.
        resultList.setNeighbors(-1, -1, -1, 4);
        prevButton.setNeighbors(-1, 4, 1, 1);
        resultLabel.setNeighbors(2, 4, 1, 1);
        nextButton.setNeighbors(2, -1, 1, 1);
        addChild(resultList);
        addChild(prevButton);
        addChild(resultLabel);
        addChild(nextButton);
        defaultFocus = resultList;
        setLabels(LanguageManager.getString("ekle"), LanguageManager.getString("geri"));
    }

    public final void onReset() {
    }

	private void confirmAdd()
	{
		// A value of -1 means no result row is selected. Any other value is used directly as an
		// index into displayLines, and later into names.
		int index=resultList.selectedItem.selectedIndex;
		if(index!=-1)
			{
			String details=(String)displayLines.elementAt(index);
			// The row index travels as the callback data and comes back to onConfirm or onCancel.
			MainCanvas.instance.helpScreen.askWithCallback(details+" <clr#0x000000/> "+LanguageManager.getString("eklemeSoruText")+"?", this, LanguageManager.getString("ekle"), LanguageManager.getString("vazgec"), new Integer(index));
			}
        
	}


	/**
	 * Cancelling leaves this screen and returns to the find-friends screen.
	 */
	public final void onCancel(Object data){
	MainCanvas.instance.showScreen(MainCanvas.instance.findFriendsScreen);

	}
	public final void onConfirm(Object data)
	{	
	// The data is the Integer that confirmAdd passed in.
	int index=((Integer)data).intValue();
	galmeVia_2.pollThread.sendAdd((String)names.elementAt(index));
	MainCanvas.instance.showScreen(MainCanvas.instance.mainMenuScreen);
	}

    private void clearPageCache() {
        pageCache.clear();
    }

       
	/* Clears the results and shows the title line followed by the given text. */
    private void setResultsMessage(String message) {
        resultList.clearItems();
        resultList.addItem(new StringBuffer().append(resultsTitle).append(message).toString(), 0);
        // The parallel vectors are emptied together with the list so their indexes keep matching
        // the rows.
        names.removeAllElements();
        displayLines.removeAllElements();
        rawRecords.removeAllElements();
    }

    public final void onItemAction() {
		confirmAdd();
		return;
    }

    public final void onIdle() {
    }

    public final void handleResult(OptionMenu option, String text) {
    }

    public final void onEnter() {
        if (activeChild != null) {
            setActiveChild(activeChild);
        }
    }

    /**
     * Stores a copy of the shown page's records under its page number. Revisiting that page then
     * rebuilds it locally instead of requesting it again.
     */
    private void savePage() {
        Vector copy = new Vector();
        for (int i = 0; i < rawRecords.size(); i++) {
            copy.addElement(rawRecords.elementAt(i));
        }
        // Overwrites any earlier copy stored for the same page.
        pageCache.put(new Integer(shownPage), copy);
    }

    private void loadPage() {
        // On a cache miss the page is requested and the list is left unchanged.
        if (!pageCache.containsKey(new Integer(currentPage))) {
            galmeVia_2.pollThread.sendSearch(gender, city, country, ageRange, photoFlag, currentPage);
            return;
        }
        Vector records = (Vector) pageCache.get(new Integer(currentPage));
        // Rebuilds the page info, for example "2/5" for page 2 of 5. setPageInfo clears the list
        // and sets shownPage before the cached records are added back.
        setPageInfo(this.totalCount, new StringBuffer().append(currentPage).append("/").append(pageCount).toString());
        for (int i = 0; i < records.size(); i++) {
            String record = (String) records.elementAt(i);
            // Each cached record holds nine space-separated fields, in the order addResult writes
            // them. The name and comment are URL-encoded; addResult decodes them.
            String[] parts = split(record, ' ');
            addResult(parts[0], parts[1], Integer.parseInt(parts[2]), Integer.parseInt(parts[3]), Integer.parseInt(parts[4]), Integer.parseInt(parts[5]), parts[6], Integer.parseInt(parts[7]), parts[8]);
        }
    }

    /**
     * Splits on every delimiter, so n delimiters give n+1 fields. Adjacent delimiters give empty
     * fields, e.g. "a b  c" gives "a", "b", "", "c", and a trailing one an empty last field.
     */
    private static String[] split(String input, char delimiter) {
        String[] result = null;
        String text = input;
        // Counts the delimiters. The number of fields is that count plus one.
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == delimiter) {
                count++;
            }
        }
        count++;
        result = new String[count];
        // Each pass cuts off the text before the next delimiter and keeps the remainder. An empty
        // input yields one empty field.
        for (int j = 0; j < count - 1; j++) {
            int index = text.indexOf(delimiter);
            result[j] = text.substring(0, index);
            text = text.substring(index + 1, text.length());
        }
        result[count - 1] = text;
        return result;
    }

    public final void onLeftSoftKey() {
		// The left soft key only acts while the result list has focus.
		if(activeChild==resultList) confirmAdd();
    }

    public final void onRightSoftKey() {
        MainCanvas.instance.showScreen(MainCanvas.instance.mainMenuScreen);
    }

    public final void onFireKey() {
        // With no results both page values are -1, so neither button moves a page.
        if (activeChild == nextButton && currentPage < pageCount) {
            // The page being left is saved before the number changes, so it can be rebuilt later.
            savePage();
            currentPage++;
            loadPage();
            return;
        }
        if (activeChild == prevButton && currentPage > 1) {
            savePage();
            currentPage--;
            loadPage();
        }
    }

    public final void setSearchParams(String gender, String city, String country, String ageRange, int photoFlag) {
        this.gender = gender;
        this.city = city;
        this.country = country;
        this.ageRange = ageRange;
        this.photoFlag = photoFlag;
        // A new search restarts at page 1 and drops the cached pages, which belong to the old
        // criteria.
        currentPage = 1;
        pageCount = 1;
        clearPageCache();
    }

    public final void setPageInfo(int resultCount, String pageInfo) {
        totalCount = resultCount;
        // "-1/-1" marks an empty result and shows the not-found text instead of a page count.
        if (pageInfo.equals("-1/-1")) {
            currentPage = -1;
            pageCount = -1;
            resultLabel.setText(new StringBuffer().append("<clr#0x000000/> ").append(LanguageManager.getString("sonucBulunamadi")).append("!").toString());
        } else {
            // For example, "3/7" sets currentPage to 3 and pageCount to 7.
            currentPage = Integer.parseInt(pageInfo.substring(0, pageInfo.indexOf("/")));
            pageCount = Integer.parseInt(pageInfo.substring(pageInfo.indexOf("/") + 1));
            resultLabel.setText(new StringBuffer().append("<clr#0xF06000/> ").append(pageInfo).toString());
        }
        // Records which page the list now shows, so savePage files it under the right key.
        shownPage = currentPage;
        // Empties the list and vectors. The title row then reads the results title followed by ".
        // ", the "toplam" string, " :" and the count.
        setResultsMessage(new StringBuffer().append(". ").append(LanguageManager.getString("toplam")).append(" :").append(totalCount).toString());
        // Selects the title row and opens it, with focus on the list.
        resultList.selectItem((byte) 0);
        resultList.selectedItem.setOpenState(1);
        setActiveChild(resultList);
        MainCanvas.instance.repaint();
    }

    /**
     * Borrows the status form's dropdowns to turn codes into text, then puts their selection back.
     * Rows are numbered from 1 because the title takes index 0.
     */
    public final void addResult(String userName, String display, int gender, int cityIndex, int age, int photo, String avatar, int countryIndex, String comment) {
        String details;
        // The display name and the comment arrive URL-encoded.
        String displayName = MsnConnection.urlDecode(display);
        String decodedComment = MsnConnection.urlDecode(comment);
        ProfileForm own = MainCanvas.instance.findFriendsScreen.profilePanel;
        // Saves the profile panel's own selections, which the lookups below overwrite.
        int ownGender = own.genderChoice.getCurrentIndex(), ownCountry = own.countryChoice.getCurrentIndex(), ownCity = own.cityChoice.getCurrentIndex();
        MainCanvas.instance.findFriendsScreen.profilePanel.genderChoice.selectIndex(gender);
        MainCanvas.instance.findFriendsScreen.profilePanel.genderChoice.getCurrentName();
        MainCanvas.instance.findFriendsScreen.profilePanel.countryChoice.selectIndex(countryIndex);
        String countryName = MainCanvas.instance.findFriendsScreen.profilePanel.countryChoice.getCurrentName();
        MainCanvas.instance.findFriendsScreen.profilePanel.cityChoice.selectIndex(cityIndex);
        String cityName = MainCanvas.instance.findFriendsScreen.profilePanel.cityChoice.getCurrentName();
        // Restores the saved selections so the profile panel is left unchanged.
        own.countryChoice.selectIndex(ownCountry);
        own.cityChoice.selectIndex(ownCity);
        own.genderChoice.selectIndex(ownGender);
        ScrollingLabel row 
			= resultList.addChildItem(0, names.size() + 1, this, new StringBuffer().append(displayName).append(", ").append(age).append(", ").append(cityName).toString());
		// Gender 0 gets the girl icon. Any other value gets the boy icon.
		row.setIcon(MainCanvas.imageCache.loadImage(new StringBuffer().append("local:/data/sex/").append(gender == 0 ? "girl.png" : "boy.png").toString(), null));

        names.addElement(userName);
        // With photo 0 the details show the gender icon. Otherwise they show the avatar value as
        // the image source.
        if (photo == 0) {
            details = new StringBuffer().append(" <clr#0xCC3703/> ").append(displayName).append("\n").append(" <img#src=\"")
                    .append("local:/data/sex/").append(gender == 0 ? "girl.png" : "boy.png")
                    .append("\"/> \n").append(" <clr#0x000000/> ").append(age).append(" , ")
                    .append(countryName).append(" , ").append(cityName).append("\n").append(" <clr#0x717171/> (")
                    .append(decodedComment).append(")\n\n").toString();
        } else {
            details = new StringBuffer().append(" <clr#0xCC3703/> ").append(displayName).append("\n").append(" <img#src=\"").append(avatar).append("\"/> \n")
                    .append(" <clr#0x000000/> ").append(age).append(" , ")
                    .append(countryName).append(" , ").append(cityName).append("\n").append(" <clr#0x717171/> (")
                    .append(decodedComment).append(")\n\n").toString();
        }
        displayLines.addElement(details);
        MainCanvas.instance.repaint();
        // The name and comment are encoded again, matching the encoded form that loadPage passes
        // back into addResult. The field order here is the order loadPage reads.
        rawRecords.addElement(new StringBuffer().append(userName).append(" ").append(MsnConnection.urlEncode(displayName)).append(" ")
                .append(gender).append(" ").append(cityIndex).append(" ")
                .append(age).append(" ").append(photo).append(" ")
                .append(avatar).append(" ").append(countryIndex).append(" ")
                .append(MsnConnection.urlEncode(decodedComment)).toString());
    }
}
