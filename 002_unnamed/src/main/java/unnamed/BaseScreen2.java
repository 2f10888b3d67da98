package unnamed;

/**
 * Base for screens that show the strings held in a RecentStrings set, under a header label.
 * Subclasses supply layoutItems, which builds the widgets.
 */
public abstract class BaseScreen2 extends ScreenBase implements Notifiable {

	private RecentStrings styleSet;
	private Strings toolkit2;
	
    private final String tagName;
    private final String altLabel;
    private final String label;
    private final String iconName;
    
    public Menu scene;
	public Field popupRoot;
	public Holder renderer;
	public final TextRenderer defaultFont;
	
	private static final String STAR_TAG = Strings.getString(321);

	public final boolean hasSetting(String k) {
		return styleSet.add(k);
	}
	
	public final void setSetting(String k) {
		styleSet.remove(k);
	}
	
	public final Widget2 addSpacer(Menu menu) {
		return addText(menu, tagName, false);
	}
	
	public final TextBlock addLabel(Menu menu, String title) {
		return addButton(menu, title, defaultFont);
	}
	
	public final ButtonItem addInput(Menu menu, String title) {
		ButtonItem item = new ButtonItem(0, 0, title, defaultFont, 1, heightOf(menu));

		attachChild(menu, item, true);
		
		return item;
	}
	
	public final TextBlock addButton(Menu menu, String title, TextRenderer font) {
		int height = heightOf(menu) - 0;
		TextBlock item = new TextBlock(0, 0, height, Integer.MAX_VALUE, font, title);
		item.color = 0xff << 24;
		attachChild(menu, item, true);
		
		return item;
	}

	public final RouteTracker addCheckBox(Menu menu, String title, boolean focus, int height) {
		RouteTracker item = new RouteTracker(4, 0, heightOf(menu), height, 0, defaultFont, title, focus, Graphics2.getCharMetrics());
		addChild(menu, item);
		
		return item;
	}

	public final StopItem addImageView(Menu menu, String title, Field id, TextRenderer tf) {
		StopItem item = new StopItem(0, 0, heightOf(menu), tf, title, id);
        item.color = 0xff2A4568;
		addChild(menu, item);

		return item;
	}
	
	public final SplitDivider addSeparator(Menu menu, int color) {
		SplitDivider sep = new SplitDivider(0, 0, heightOf(menu), true, 0xFFFFFF, color);
		addChild(menu, sep);
		
		return sep;
	}

	public final Widget2 addChild(Menu menu, Widget2 item) {

		return attachChild(menu, item, false);
	}

	/**
	 * Every child added through this class is made focusable before it goes into the menu. The
	 * delay flag is passed to Menu.add unchanged.
	 */
	public static Widget2 attachChild(Menu menu, Widget2 item, boolean delay) {
		item.focusable = true;
		menu.add(item, delay);
		
		return item;
	}

	public BaseScreen2(NavigationController null_, GameCanvas null_2, Graphics2 graphics2,
    	final String tagName, String baseTitle, String setName, String defName, String msgID, ActionType style) {
		super(null_, null_2, graphics2);
		
	
        this.tagName = tagName;
        this.iconName = baseTitle;
        this.label = setName;
        this.altLabel = defName;
        styleSet = RecentStrings.getInstance(msgID);
        
        Strings base = Strings.getInstance();
        defaultFont = Palette.createDefault(true);

        this.toolkit2 = base;
	}

	/**
	 * The header is label when the set is empty and altLabel otherwise. One text row follows for
	 * each stored string, in getItems order. Returns the last row added, or null when the set
	 * holds nothing.
	 */
	public final Widget2 buildContent(Menu menu) {
        String[] values = styleSet.getItems();
        String header = styleSet.getSize() == 0?
        	this.label: altLabel;
        addLabel(menu, header);

		RouteTracker first = null;
		for (int i = 0; i < values.length; i++) {
			first = addText(menu, values[i], true);
		}
		
		return first;
	}

	/**
	 * The selection is remembered by position, not by widget, because layoutItems rebuilds the
	 * items. It is restored only when something was selected before.
	 */
	public void onStart() {
		if (active) {
			// rebuild the items and keep the previous selection
			int prevIdx = -1;
			if (scene != null) {
				prevIdx = scene.indexOf(scene.getFocused());
			}
			this.layoutItems();

			if (prevIdx != -1) {
				scene.focus(scene.itemAt(prevIdx));
			}
		}
	}

    public static Widget2 findTopChild(Menu menu) {
		if (menu != null) {
			Widget2 first = menu.getFocused();
			if (first != null) {
				return first;
			}
		}
		return null;
    }

	public final String readTextOf(Menu menu) {
		Widget2 item = findTopChild(menu);
		// Only RouteTracker rows carry text. Any other focused widget, no focused widget or a null
		// menu all give null.
		if (item != null && (item instanceof RouteTracker)) {
			return ((RouteTracker) findTopChild(menu)).getLabel();
		}
		return null;
	}

	public final RouteTracker addText(Menu menu, String title, boolean focus) {
		// Every text row gets the default width measured from defaultFont.
		int boldWidth = TruncatedLabelItem.measureDefaultWidth(defaultFont);
		return addCheckBox(menu, title, focus, boldWidth);
	}
	
	/**
	 * The row's stored text is STAR_TAG and the row answers the '*' key. isStar matches against the
	 * same tag.
	 */
	public final Widget2 addStar(Menu menu) {
		RouteTracker item = addText(menu, STAR_TAG, false);
		item.setShortcut('*', true);
		return item;
	}
	
	public final boolean isStar(Menu menu) {
		String text = readTextOf(menu);
		return STAR_TAG.equals(text);
	}

	public final boolean isTagged(Menu menu) {
		return tagName.equals(readTextOf(menu));
	}
	
	/**
	 * paint and tick use renderer, so a layout must run again before either is called after reset.
	 */
	public void reset() {
		this.popupRoot = null;
		this.scene = null;
		this.renderer = null;
	}

	public void init() {
		this.popupRoot = toolkit2.createField
		(this, iconName, FontConstants.STATUS_FONT, FontConstants.TITLE_FONT);
		
		this.popupRoot.setWidth(200);
	}

	public boolean tick(boolean secondTick) {
		return advance(renderer);
	}

	public final void refreshLayout() {
		layoutItems();
	}

	public abstract void layoutItems();

	/**
	 * Row heights follow the menu's inner size.
	 */
	public static int heightOf(Menu menu) {
		return menu.getInnerSize();
	}

	public void paint(CanvasPainter graphics) {
		this.renderer.paintIfVisible(graphics, 0, 0);
	}
}
