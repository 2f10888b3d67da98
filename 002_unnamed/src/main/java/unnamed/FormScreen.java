/*
 * A confirmation screen for a Route: it lists a title, the formatted origin and destination, and
 * one centred button, and records in state which of them the user acted on. setModel and
 * updateModel store the route and note whether it has start and end candidates. buildLayout then
 * renders each place as a label when candidates exist, or as a truncated one-line message when
 * not. handleKey reads the focused item after the layout reports -3, logs an outcome code and sets
 * state 1 to 3; the back key (kind 8) instead confirms and refreshes the route and sets state 4.
 * reset drops the built layout, and init or onStart builds it again.
 */
package unnamed;

public final class FormScreen extends ScreenBase
{
  /**
   * Text for the title, button and the two place formats comes from Strings by index;
   * StringUtil.format fills each format with one formatted place.
   */
  private static final String titleText = Strings.getString(279);
  private static final String buttonText = Strings.getString(435);
  private static final String originFormat = Strings.getString(357);
  private static final String destinationFormat = Strings.getString(89);
  private Holder layout;
  private Menu container;
  private boolean hasLeftCommand;
  private boolean hasRightCommand;
  /**
   * 0 after setModel. handleKey sets 1 for the origin row, 2 for the destination row, 3 for any
   * other item such as the button, and 4 for back.
   */
  public int state;
  public Route model;

  public final SoftCommand getRightSoftKey()
  {
    return Commands.SELECT;
  }

  public final SoftCommand getLeftSoftKey()
  {
    return Commands.CANCEL;
  }

  public FormScreen(NavigationController navigation, MainCanvas canvas, Toolkit graphics)
  {
    super(navigation, canvas, graphics);
  }

  private void applyModel(Route item) {
    this.model = item;
    // A non-null candidate list makes buildLayout render that place as a RouteTracker label
    // instead of a plain message, and gives it a row number in handleKey.
    this.hasLeftCommand = (item.startCandidates != null);
    this.hasRightCommand = (item.endCandidates != null);
  }

  public final void onStart() {
    // Rebuilding replaces every widget, so the focused position is saved as an index and restored
    // on the new container; this relies on the rebuilt layout having the same item order.
    if (this.active) {
      int focusedIndex = -1;
      if (this.container != null) {
        focusedIndex = this.container.indexOf(this.container.getFocused());
      }
      buildLayout();
      if (focusedIndex != -1) {
        this.container.focus(this.container.itemAt(focusedIndex));
      }
    }
  }

  public final void init() {
    buildLayout();
  }

  public final void reset() {
    this.layout = null;
    this.container = null;
  }

  public final void paint(CanvasPainter painter) {
    this.layout.paintIfVisible(painter, 0, 0);
  }

  public final boolean tick(boolean active) {
    return advance(this.layout);
  }

  public final void setModel(Route item) {
    // A new route starts at state 0 with its selection cleared; updateModel keeps both.
    this.state = 0;
    item.clearSelection();
    applyModel(item);
    super.show();
  }

  public final void updateModel(Route item) {
    applyModel(item);
    super.show();
  }

  private static void logOutcome(String code) {
    EventLogger.appendEvent((short) 56, "ir", code);
  }

  private static Widget addToContainer(Menu menu, Widget widget, boolean centred) {
    // Every widget added this way, spacers and messages included, becomes focusable.
    widget.focusable = true;
    menu.add(widget, centred);
    return widget;
  }

  private RouteTracker addLabel(String str, TextRenderer renderer) {
    RouteTracker label = new RouteTracker(4, 0, this.container.getWidth(), 4, 0, renderer, str, false, Toolkit.getCharMetrics());
    addToContainer(this.container, label, false);

    return label;
  }

  private SplitDivider addSpacer(int size) {
    SplitDivider divider = new SplitDivider(0, 0, this.container.getWidth(), true, 16777215, size);
    addToContainer(this.container, divider, true);
    return divider;
  }

  private TextBlock addMessage(TextRenderer renderer, int textColor, String str, boolean truncated) {
    TextBlock message = new TextBlock(5, 0, this.container.getWidth(), renderer, str, truncated);
    message.color = textColor;
    addToContainer(this.container, message, true);
    return message;
  }

  /**
   * handleKey maps the index from Toolkit.indexOf to rows: left at 0, right at 1, or at 0 when
   * only the right has a command. Reordering items changes that mapping.
   */
  private void buildLayout() {
    this.layout = Toolkit.createHolder(false, true);
    this.container = ((Menu)this.layout.getMenu());

    TextRenderer titleFont = Palette.createSmallBold();
    TextRenderer bodyFont = Palette.createDefault(true);
    TextRenderer buttonFont = Palette.createDefault(true);

    // The title has no line limit (Integer.MAX_VALUE) and is added directly rather than through
    // addToContainer, though it is marked focusable the same way.
    TextBlock title = new TextBlock(0, 0, this.container.getWidth(), Integer.MAX_VALUE, titleFont, titleText);
    title.focusable = true;
    title.color = -16777216;

    this.container.add(title);
    addSpacer(4);

    String str = StringUtil.format(originFormat, DirectionsWizard.formatPlace(this.model.origin));
    // Origin and destination test their flags in opposite order but follow the same rule:
    // candidates give a label, no candidates give a truncated TextBlock.
    if (!this.hasLeftCommand) {
      addMessage(bodyFont, -16777216, str, true);
    }
    else {
      addLabel(str, bodyFont);
    }

    str = StringUtil.format(destinationFormat, DirectionsWizard.formatPlace(this.model.destination));
    if (this.hasRightCommand) {
      addLabel(str, bodyFont);
    }
    else {
      addMessage(bodyFont, -16777216, str, true);
    }

    addSpacer(4);

    // Alignment 1 centres the button within the container width.
    ButtonItem button = new ButtonItem(0, 0, buttonText, buttonFont, 1, this.container.getWidth());
    addToContainer(this.container, button, true);

    this.container.layoutItems();

    this.container.refresh();
  }

  public final int handleKey(KeyEvent event) {
    // Kind 8 is the clear or back key from MainCanvas.createKeyEvent, and it bypasses the layout.
    if (event.code != 8) {
      if (this.layout.handleKey(event) == -3) {
        Widget selected = this.container.getFocused();
        int focusedIndex = Toolkit.indexOf(this.container, selected);
        // With both flags set, the origin is row 0 and the destination row 1. With only the
        // destination, the destination is row 0. A missing side gets -1, which no index matches.
        int leftRow = this.hasLeftCommand ? 0 : -1;
        if (focusedIndex == leftRow)
        {
          logOutcome("s");
          this.state = 1;
          return 1;
        }
        int rightRow = this.hasRightCommand ? this.hasLeftCommand ? 1 : 0 : -1;
        if (focusedIndex == rightRow)
        {
          logOutcome("s");
          this.state = 2;
          return 1;
        }
        // Any other focused item, the button among them, logs "c" and sets state 3.
        logOutcome("c");
        this.state = 3;
        return 1;
      }

      // 3 is returned whenever the layout did not report -3.
      return 3;
    }

    logOutcome("b");
    // Back confirms and refreshes the route before setting state 4.
    this.model.confirm();
    this.model.refresh();
    this.state = 4;

    return 1;
  }
}
