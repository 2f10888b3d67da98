/*
 * Base for screens that list strings from a RecentStrings store found by memoryName, under a
 * header. Subclasses implement layoutItems and fill menu and layout with the add helpers. Each
 * helper builds a widget as wide as the menu's inner size, marks it focusable and appends it. The
 * focused row's label is compared with entryLabel or the favourites tag to tell which row was
 * picked. init creates the text entry field, reset drops the menu, layout and field, and onStart
 * rebuilds the rows while keeping the focused position.
 */
package unnamed;

public abstract class RecentStringsScreen extends ScreenBase implements Notifiable {

	private RecentStrings recentSet;
	private Strings context;
	
    private final String entryLabel;
    private final String recentHeader;
    private final String emptyHeader;
    private final String entryTitle;
    
    public Menu menu;
	public Field entryField;
	public Holder layout;
	public final TextRenderer defaultFont;
	
	/**
	 * Read once when the class loads. It is both the favourites row text and the tag that
	 * isFavouritesRow compares against.
	 */
	private static final String FAVOURITES_LABEL = Strings.getString(321);

	public final boolean addRecent(String text) {
		return recentSet.add(text);
	}
	
	public final void removeRecent(String text) {
		recentSet.remove(text);
	}
	
	/**
	 * The row's text is entryLabel, which is how isEntryRow later recognises it when focused.
	 */
	public final Widget addEntryRow(Menu menu) {
		return addText(menu, entryLabel, false);
	}
	
	public final TextBlock addLabel(Menu menu, String title) {
		return addTextBlock(menu, title, defaultFont);
	}
	
	public final ButtonItem addButton(Menu menu, String title) {
		ButtonItem item = new ButtonItem(0, 0, title, defaultFont, 1, widthOf(menu));

		attachChild(menu, item, true);
		
		return item;
	}
	
	public final TextBlock addTextBlock(Menu menu, String title, TextRenderer font) {
		TextBlock item = new TextBlock(0, 0, widthOf(menu), Integer.MAX_VALUE, font, title);
		item.color = 0xff << 24;
		attachChild(menu, item, true);
		
		return item;
	}

	public final RouteTracker addRow(Menu menu, String title, boolean focus, int leftPadding) {
		// Each row is placed at x 4 and gets the caller's focus flag and leftPadding.
		RouteTracker item = new RouteTracker(4, 0, widthOf(menu), leftPadding, 0, defaultFont, title, focus, Toolkit.getCharMetrics());
		addChild(menu, item);
		
		return item;
	}

	public final RadioButton addRadioButton(Menu menu, String title, Field group, TextRenderer font) {
		RadioButton item = new RadioButton(0, 0, widthOf(menu), font, title, group);
        item.color = 0xff2A4568;
		addChild(menu, item);

		return item;
	}
	
	public final SplitDivider addSeparator(Menu menu, int color) {
		SplitDivider sep = new SplitDivider(0, 0, widthOf(menu), true, 0xFFFFFF, color);
		addChild(menu, sep);
		
		return sep;
	}

	public final Widget addChild(Menu menu, Widget item) {

		return attachChild(menu, item, false);
	}

	/**
	 * Every add helper ends here, and focusable is set before the item goes to the menu. Buttons
	 * and text blocks pass delay as true. Rows, radio buttons and separators go through addChild
	 * and pass false.
	 */
	public static Widget attachChild(Menu menu, Widget item, boolean delay) {
		item.focusable = true;
		menu.add(item, delay);
		
		return item;
	}

	public RecentStringsScreen(NavigationController host, MainCanvas canvas, Toolkit toolkit,
    	final String entryLabel, String entryTitle, String emptyHeader, String recentHeader, String memoryName, ActionType menu) {
		super(host, canvas, toolkit);
		
	
        this.entryLabel = entryLabel;
        this.entryTitle = entryTitle;
        this.emptyHeader = emptyHeader;
        this.recentHeader = recentHeader;
        recentSet = RecentStrings.getInstance(memoryName);
        
        defaultFont = Palette.createDefault(true);

        this.context = Strings.getInstance();
	}

	/**
	 * The header is emptyHeader when the set is empty and recentHeader otherwise. One text row
	 * follows for each stored string, in getItems order. Returns the last row added, or null when
	 * the set holds nothing.
	 */
	public final Widget addRecentRows(Menu menu) {
        String[] values = recentSet.getItems();
        String header = recentSet.getSize() == 0?
        	this.emptyHeader: recentHeader;
        addLabel(menu, header);

		RouteTracker last = null;
		for (int i = 0; i < values.length; i++) {
			last = addText(menu, values[i], true);
		}
		
		return last;
	}

	public void onStart() {
		if (active) {
			// rebuild the items and keep the previous selection
			int prevIdx = -1;
			// The index is read from the old menu before layoutItems runs, then applied to
			// whatever menu holds afterwards. A null menu leaves prevIdx at -1, so focus is not
			// restored.
			if (menu != null) {
				prevIdx = menu.indexOf(menu.getFocused());
			}
			this.layoutItems();

			if (prevIdx != -1) {
				menu.focus(menu.itemAt(prevIdx));
			}
		}
	}

    /**
     * Returns null both when menu is null and when nothing in it is focused.
     */
    public static Widget getFocusedChild(Menu menu) {
		if (menu != null) {
			Widget focused = menu.getFocused();
			if (focused != null) {
				return focused;
			}
		}
		return null;
    }

	public final String getFocusedLabel(Menu menu) {
		Widget item = getFocusedChild(menu);
		// Items that are not RouteTracker instances give null. String.equals(null) is false, so
		// isFavouritesRow and isEntryRow never match them.
		if (item != null && (item instanceof RouteTracker)) {
			return ((RouteTracker) getFocusedChild(menu)).getLabel();
		}
		return null;
	}

	public final RouteTracker addText(Menu menu, String title, boolean focus) {
		// Every text row gets the same left padding, measured from defaultFont.
		int leftPadding = TruncatedLabelItem.measureDefaultWidth(defaultFont);
		return addRow(menu, title, focus, leftPadding);
	}
	
	/**
	 * The row's stored text is FAVOURITES_LABEL and the row answers the '*' key. isFavouritesRow
	 * matches against the same tag.
	 */
	public final Widget addFavouritesRow(Menu menu) {
		RouteTracker item = addText(menu, FAVOURITES_LABEL, false);
		item.setShortcut('*', true);
		return item;
	}
	
	public final boolean isFavouritesRow(Menu menu) {
		return FAVOURITES_LABEL.equals(getFocusedLabel(menu));
	}

	public final boolean isEntryRow(Menu menu) {
		return entryLabel.equals(getFocusedLabel(menu));
	}
	
	/**
	 * paint and tick use layout, so a layout must run again before either is called after reset.
	 */
	public void reset() {
		this.entryField = null;
		this.menu = null;
		this.layout = null;
	}

	public void init() {
		// The field is owned by this screen and offers OK and CANCEL. Its size is then capped at
		// 200.
		this.entryField = context.createField
		(this, entryTitle, Commands.OK, Commands.CANCEL);
		
		this.entryField.setMaxSize(200);
	}

	public boolean tick(boolean secondTick) {
		return advance(layout);
	}

	public final void refreshLayout() {
		layoutItems();
	}

	public abstract void layoutItems();

	/**
	 * Row widths follow the menu's inner size.
	 */
	public static int widthOf(Menu menu) {
		return menu.getInnerSize();
	}

	public void paint(CanvasPainter graphics) {
		this.layout.paintIfVisible(graphics, 0, 0);
	}
}
