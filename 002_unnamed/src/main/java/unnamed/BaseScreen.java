/*
 * Base for screens that lay widgets out top to bottom in a container Menu and paint a content
 * Holder. Subclasses supply layout(), which init() calls and onStart() calls again only while the
 * screen is active. The add helpers size each widget to the container width and attach it as
 * focusable. reset() drops content and container, so a subclass must set them again before
 * getWidth, an add helper or paint is used.
 */
package unnamed;

public abstract class BaseScreen extends ScreenBase {

  public final TextRenderer smallBoldFont;
  public final TextRenderer plainFont;
  public final TextRenderer boldFont;

  public String title;

  public Holder content;

  public Menu container;

  /**
   * Needs container to be set; after reset() this throws.
   */
  public final int getWidth() {
    return container.getWidth();
  }

  public BaseScreen(NavigationController screenController, Toolkit layerController) {
    super(screenController, null, layerController);

    this.smallBoldFont = Palette.createSmallBold();
    this.plainFont = Palette.createDefault(true);
    this.boldFont = Palette.createBold(true);
  }

  public void reset() {
    content = null;
    container = null;
  }

  public final Widget addChild(Widget widget) {
    return attach(container, widget);
  }

  public final ButtonItem addLabel(String label) {
    ButtonItem button =
      new ButtonItem
        (0, 0, label, plainFont, 1, getWidth());
    attach(container, button);
    return button;
  }

  public final RouteTracker addLink(String label, int leftPadding) {
    RouteTracker link =
      new RouteTracker
        (0x01 << 2, 0, getWidth(), leftPadding, 0, plainFont, label,
          false, Toolkit.getCharMetrics());
    addChild(link);
    return link;
  }

  public final TextBlock addText(String text, TextRenderer font) {
    final TextBlock stringBox =
      new TextBlock(0x01 << 2, 0, getWidth(), font, text);
    stringBox.color = font.getBaseColor();
    addChild(stringBox);
    return stringBox;
  }

  public void init() {
    layout();
  }

  public abstract void layout();

  public void onStart() {
    if (active) {
      layout();
    }
  }

  public SoftCommand getRightSoftKey() {
    return Commands.SELECT;
  }

  /**
   * Ticking just advances the content holder; the flag passed in is ignored.
   */
  public boolean tick(boolean ticked) {
    return advance(content);
  }

  public static Widget attach(Menu container, Widget item) {
    // Every attached widget is made focusable before it joins the container.
    item.focusable = true;
    container.add(item);
    return item;
  }

  public void paint(CanvasPainter painter) {
    content.paintIfVisible(painter, 0, 0);
  }

}
