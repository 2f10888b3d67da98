/*
 * Menu row that shows one line of text with a url. Unfocused, text too wide for the row is cut
 * with "..."; while top-level and too wide, a Marquee draws it instead. createMarquee decides this
 * at construction and whenever the width changes, and tick invalidates the row only while the
 * marquee is active.
 */
package unnamed;

/**
 * An item in a menu that contains truncated text.  When the menu is focused, the text is brought into
 * focus and marquee'd if needed.
 */
public final class TruncatedLabelItem extends Widget {

  private final int labelX;

  private final TextRenderer font;

  private final String ellipsisSuffix;

  public final String text;

  public final String url;

  private Marquee marquee;

  public final boolean isAnimating() {
	return true;
  }

  private int getAvailableWidth() {
	// Row width minus the label's left offset and a 2-pixel margin.
	return this.width - this.labelX - 2;
  }

  public static int measureDefaultWidth(TextRenderer font) {
	return font.stringWidth("XX");
  }

  public final int handleKey(KeyEvent key) {
	if (!isTopLevel()) {
	  return super.handleKey(key);
	}
	// While top-level, key code 7 returns -3, the activation result DirectionsScreen's handleKey
	// looks for.
	switch (key.code) {
	case 7:
	  return -3;
	}
	return super.handleKey(key);
  }

  private boolean isMarqueeActive() {
	return isTopLevel() && this.marquee != null;
  }

  public final void tick(int elapsed) {
	if (isMarqueeActive()) {
	  invalidate();
	}
  }

  public final void onResize(int oldX, int oldWidth) {
	if (oldWidth != this.width) {
	  createMarquee();
	}
  }

  public TruncatedLabelItem(int x, int y, int width, TextRenderer font,
      String text, String dest, int labelX) {
	// Height is the font height plus one item height above and below; paintAt draws the text one
	// item height down.
	super(x, y, width, font.getFontHeight() + LabelWidget.getItemHeight() * 2);
	this.font = font;
	this.text = text;
	this.labelX = labelX;
	// A url starting with "/" gets "gmm" plus the server url from its fifth character prefixed.
	if (dest.startsWith("/")) {
	  dest = "gmm" + Toolkit.getInstance().getServerUrl().substring(4) + dest;
	}
	this.url = dest;
	// gmm: urls get no suffix; other urls get a space, a \001 character and an icon character
	// after the text.
	if (this.url.startsWith("gmm:")) {
	  this.ellipsisSuffix = "";
	} else {
	  this.ellipsisSuffix = " \001" + '\ued09';
	}
	createMarquee();
  }

  public final void paintAt(CanvasPainter painter, int x, int y) {
	int availableWidth = getAvailableWidth();
	if (!isTopLevel()) {
	  if (this.marquee != null) {
		this.marquee.reset();
	  }
	} else {
	  WidgetSkin.paintFocus(painter, x, y, this);
	}
	this.font.setBaseColor(-14006936);
	String displayString;
	if (!isMarqueeActive()) {
	  int adjustedAvailableWidth =
		  availableWidth - this.font.stringWidth(this.ellipsisSuffix);
	  if (this.font.stringWidth(this.text) > adjustedAvailableWidth) {
		// Leaves room for "...": the first prefix length from 2 upward whose width exceeds this is
		// found, and one character fewer is kept. If prefixes of 2 to 5 characters fit and 6 does
		// not, the first 5 plus "..." are drawn; if no prefix exceeds it, the full text is drawn.
		int ellipsisWidth = adjustedAvailableWidth - this.font.stringWidth("...");
		int i = 2;
		displayString =
			new StringBuffer().append(this.text).append(this.ellipsisSuffix)
		.toString();

		do {
		  if (i >= this.text.length()) {
			break;
		  }
		  if (this.font.substringWidth(this.text, 0, i) > ellipsisWidth) {
			displayString =
				new StringBuffer().append(this.text.substring(0, i - 1))
			.append("...").append(this.ellipsisSuffix).toString();
			break;
		  }
		  i++;
		} while (true);
	  } else {
		displayString =
			new StringBuffer().append(this.text).append(this.ellipsisSuffix)
		.toString();
	  }
	  this.font.drawString(painter, displayString, x + this.labelX, y + LabelWidget.getItemHeight());
	} else {
	  this.marquee.draw(painter, x + this.labelX, y + LabelWidget.getItemHeight());
	}
	this.font.setBaseColor(-16777216);
  }

  private void createMarquee() {
	if (this.font.stringWidth(this.text) > getAvailableWidth()
		- this.font.stringWidth(this.ellipsisSuffix)) {
	  this.marquee = new Marquee(this.font,
		  new StringBuffer().append(this.text).append(this.ellipsisSuffix)
		  .toString(), getAvailableWidth(), -14006936);
	} else {
	  this.marquee = null;
	}
  }
}
