/*
 * This screen lists contact details for the stops of a Route. It starts with a bold header, then
 * adds, for each distinct contact slot, an address-and-name block, an optional phone line, an
 * optional web link and a divider. onStart and init rebuild the menu only while the screen is
 * active, and they read the route set by bindRoute. Pressing code 7 on a phone line or a link
 * hands a tel: URI or the link's url to the controller's open, and every key then goes on to the
 * layout.
 */
package unnamed;

public final class ContactActions extends ScreenBase {

    private static final TextRenderer defaultRenderer;
    private static final TextRenderer smallBoldRenderer;

    /**
     * This is the template for phone lines, and handleKey also recognises phone lines by its
     * leading characters.
     */
    private static final String TEL_PREFIX = Strings.getString(18);

    private static final String CONTACT_DETAILS_LABEL = Strings.getString(4);

    private Route route;

    private Holder layout;
    private Menu menu;

    private MainController links;

    static {
        defaultRenderer = Palette.createDefault(false);
        smallBoldRenderer = Palette.createSmallBold();
    }

    public final SoftCommand getLeftSoftKey() {
        return Commands.BACK;
    }

    public final SoftCommand getRightSoftKey() {
        return Commands.SELECT;
    }

    /**
     * This is valid only after buildMenu has assigned menu.
     */
    private int getMenuWidth() {
        return menu.getInnerSize();
    }

    public ContactActions(NavigationController host, Toolkit preferences, MainController links) {
        super(host, null, preferences);
        this.links = links;
    }

    final public void onStart() {
        buildMenu();
    }

    final public void init() {
        buildMenu();
    }

    /**
     * The widgets are dropped here, and paint and tick dereference layout, so buildMenu must run
     * again before the next paint.
     */
    public final void reset() {
        layout = null;
        menu = null;
    }

    public final void paint(CanvasPainter g) {
        layout.paintIfVisible(g, 0, 0);
    }

    public final boolean tick(boolean animated) {
        return advance(layout);
    }

    /**
     * The route must be set before showing, because buildMenu dereferences it.
     */
    public final void bindRoute(Route route) {
        this.route = route;
        super.show();
    }

    /**
     * The item is made focusable before it is added, unlike the address blocks, which are added
     * without setting focusable.
     */
    private void markItem(Widget item) {
        item.focusable = true;
        menu.add(item);
    }

    private void buildMenu() {
        if (active) {
            layout = Toolkit.createHolder(false, true);
            menu = layout.getMenu();
            // Indexed by slot, so each pin is listed once even when several items share a slot.
            // Slots must stay below getContactCount.
            boolean[] added = new boolean[route.getContactCount()];
            int stepIndex = 0;
            String label = CONTACT_DETAILS_LABEL;
            markItem(new TextBlock(4, 0, getMenuWidth(), smallBoldRenderer, label));
            while (stepIndex < route.size()) {
                int slot = ((RouteStep) route.itemAt(stepIndex)).getSlot();
                ContactPin pin = route.getContact(slot);
                if ((pin != null) && (!added[slot])) {
                    added[slot] = true;
                    String key = ((RouteStep) route.itemAt(stepIndex)).getKey();
                    // The step's key is normalised and formatted into a display address, which is
                    // shown above the contact's name on a second line.
                    String address = Toolkit.getNormalizer().normalize(key);
                    address = Toolkit.formatAddress(address);
                    TextRenderer addressRenderer = Strings.styled(defaultRenderer, address, 1, 1);
                    label = new StringBuffer().append(address).append("\n").append(pin.displayName).toString();
                    menu.add(new TextBlock(4, 0, getMenuWidth(), addressRenderer, label));
                    if (!StringUtil.isEmpty(pin.phone)) {
                        label = StringUtil.format(TEL_PREFIX, pin.phone);
                        markItem(new RouteTracker(4, 0, getMenuWidth(), 4, 0, defaultRenderer, label, false, Toolkit.getCharMetrics()));
                    }
                    if (!StringUtil.isEmpty(pin.url)) {
                        String url = pin.url;
                        if (!StringUtil.isEmpty(url)) {
                            String link = url;
                            if (!url.toLowerCase().startsWith("http:") && !url.toLowerCase().startsWith("https:")) {
                                link = new StringBuffer().append("http://").append(link).toString();
                            }
                            String[] parts = PlaceBubbleBase.splitHttpUrl(link);
                            String path = parts[1];
                            String scheme = parts[0];
                            TruncatedLabelItem linkItem = new TruncatedLabelItem(4, 0, getMenuWidth(), defaultRenderer, path, scheme, 4);
                            linkItem.focusable = true;
                            menu.add(linkItem);
                        }
                    }
                    // A divider in 16777215 (0xFFFFFF, white) closes each contact's group.
                    markItem(new SplitDivider(0, 0, getMenuWidth(), true, 16777215, 4));
                }
                stepIndex++;
            }
            menu.finish();
        }
    }

    public final int handleKey(KeyEvent e) {
        // Code 8 is answered with 1 without passing the key to the layout.
        if (e.code == 8) {
            return 1;
        }
        if (e.code == 7) {
            Widget focused = layout.getFocused();
            String label;
            if (focused instanceof LabelWidget) {
                label = ((LabelWidget) focused).getLabel();
            } else {
                label = "";
            }
            Widget menuFocused = this.menu.getFocused();
            // Phone lines are recognised by starting with TEL_PREFIX minus its last four
            // characters, and the number is normalised out of that label to build the tel: URI.
            if (label.startsWith(TEL_PREFIX.substring(0, TEL_PREFIX.length() - 4))) {
                DirectionStepsView.logAction("ac");
                String tel = TextItem.normalizePhone(label);
                label = "tel:" + tel;
                links.open(label);
            } else if (menuFocused instanceof TruncatedLabelItem) {
                DirectionStepsView.logAction("al");
                TruncatedLabelItem linkItem = (TruncatedLabelItem) menuFocused;
                label = linkItem.url;
                links.open(label);
            }
        }
        // Every key other than code 8 reaches the layout, including handled selects, and the
        // screen then reports 3.
        layout.handleKey(e);
        return 3;
    }

}
