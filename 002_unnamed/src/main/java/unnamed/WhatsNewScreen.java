/*
 * One-time screen whose header image is drawn off-screen at layout. shouldShowWhatsNew returns
 * true only for the en, en_us, fr, fr_fr and ja languages while the first byte stored under
 * whatsnew is below 1; reset writes 1 there and flushes, so later checks return false. layout
 * draws the title, subtitle, caption and artwork into one bitmap shown as an ImageItem, followed
 * by two text lines.
 */
package unnamed;

import java.io.IOException;

public final class WhatsNewScreen extends BaseScreen {
  private final CanvasPainter styles = Strings.getInstance().getFontFactory();

  public final SoftCommand getRightSoftKey() {
    return null;
  }

  public final SoftCommand getLeftSoftKey() {
    return Commands.CLOSE;
  }

  public final int handleKey(KeyEvent key) {
    // Key code 8 returns 1; any other key goes to the container and returns 4.
    if (key.code == 8) {
      return 1;
    }
    container.handleKey(key);
    return 4;
  }

  private void addLink(String s) {
    addText(s, styles.getFont(1, false, false, -16777216, true)).align = 1;
  }

  public WhatsNewScreen(NavigationController host, Toolkit factory) {
    super(host, factory);
  }

  public final void reset() {
    super.reset();
    Storage storage = Strings.getInstance().getStorage();
    storage.write("whatsnew", new byte[]{1});
    storage.flush();
  }

  public static boolean shouldShowWhatsNew() {
    String language = Strings.getLanguage();
    if (language != null) {
      // Lowercased so case doesn't matter in the comparisons; a null language shows nothing.
      language = language.toLowerCase();
    }

    if ("en".equals(language) ||
        "en_us".equals(language) ||
        "fr".equals(language) ||
        "fr_fr".equals(language) ||
        "ja".equals(language)) {
      byte[] data = Strings.getInstance().getStorage().read("whatsnew");
      byte b = 0;
      // Missing or empty data counts as 0, so the screen is shown.
      if ((data != null) && (data.length != 0)) {
        b = data[0];
      }
      if (1 > b) {
        // Not marked as shown yet.
        return true;
      }
    }
    return false;
  }

  public final void layout() {
    content = Toolkit.createHolder(false, false);
    container = content.getMenu();

    this.styles.getFont(1, true, false, -16777216, true);

    // Page header.
    int w = getWidth();
    TextRenderer titleFont = this.styles.getFont(2, true, false, -16777216, true);
    TextRenderer subtitleFont = this.styles.getFont(1, false, false, -65536, true);
    TextRenderer captionFont = this.styles.getFont(1, false, false, -8355712, true);

    // Assemble string resources.
    String title = Strings.getString(380);
    String subtitle = Strings.getString(387);
    String caption = Strings.getString(384);

    // Load the artwork resource.
    String key = WidgetSkin.getResourceName("pegman");
    Bitmap artwork;
    try {
      artwork = Strings.getInstance().getImages().loadImage(key);
    } catch (IOException ex) {
      EventLogger.logError("WhatsNewScreen", ex);
      artwork = Strings.getInstance().getImages().blankImage(1, 1);
    }

    // Cap the part of the image that overlaps the text at 14 pixels.
    int paddedHeight = artwork.getHeight() + 1;
    // An artwork 30 pixels high gives curveHeight 14 and extraHeight 16; one 10 pixels high gives
    // curveHeight 11 and extraHeight -1.
    int curveHeight = Math.min(paddedHeight, 14);
    int extraHeight = artwork.getHeight() - curveHeight;

    // Obtain text dimensions for layout math.
    int titleWidth = titleFont.stringWidth(title);
    // Bitmap height: 4 above the title, the title, 1, the caption, 5, then extraHeight, which is
    // negative for artwork below 13 pixels.
    int height = 4 + titleFont.getFontHeight() + 1 + captionFont.getFontHeight() + 5 + extraHeight;
    int spaceWidth = subtitleFont.stringWidth(" ");

    // Render the header into an off-screen image.
    Bitmap canvasBitmap = Strings.getInstance().getImages().blankImage(w, height);
    CanvasPainter painter = canvasBitmap.getGraphics();
    painter.setTextRenderer(titleFont);
    painter.drawLabel(title, (w - titleWidth) / 2, 4);
    painter.setTextRenderer(subtitleFont);
    // The subtitle starts one space right of the centred title's right edge, 2 pixels lower than
    // the top.
    painter.drawLabel(subtitle, (w + titleWidth) / 2 + spaceWidth, 2);
    painter.setTextRenderer(captionFont);
    int captionWidth = captionFont.stringWidth(caption);
    painter.drawLabel(caption, (w - captionWidth) / 2, 4 + titleFont.getFontHeight() + 1);

    // Pegman.
    painter.drawImage(artwork, (w - artwork.getWidth()) / 2 + 13, 4 + titleFont.getFontHeight() + 1 + captionFont.getFontHeight() + 5);

    // Image item.
    ImageItem imageItem = new ImageItem(canvasBitmap);
    // The item is sized to the bitmap so the menu lays it out at full width and height.
    imageItem.setSize(canvasBitmap.getWidth(), canvasBitmap.getHeight());
    addChild(imageItem);

    // Footer.
    this.addLink(Strings.getString(424));
    this.addLink(Strings.getString(386));
  }
}
