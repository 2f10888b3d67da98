package unnamed;

/**
 * Multi-line text widget. After every reflow its height equals lines.length times the line height.
 */
public class TextBlock
  extends Widget2
{
  private int indent;
  private int maxLines;
  private int lineHeight;
  private boolean truncate;
  public TextRenderer font;
  public String text;
  public String[] lines;
  public int color = -16777216;
  public int align;

  public String toString() {
    return super.toString(); }

  /**
   * Wraps before setBounds because the height depends on the line count. For example, 3 wrapped
   * lines at font height 12 give height 36.
   */
  public TextBlock(int x, int y, int w, int lineLimit, TextRenderer renderer, String str, int firstIndent) {
    this.text = str;
    this.lines = WidgetSkin.wrapText(w, lineLimit, renderer, str, firstIndent, true);
    setBounds(x, y, w, this.lines.length * renderer.getFontHeight());
    this.font = renderer;
    this.maxLines = lineLimit;
    this.indent = firstIndent;
    this.lineHeight = renderer.getFontHeight();
    this.align = 0;
  }

  public TextBlock(int x, int y, int w, int lineLimit, TextRenderer renderer, String str) {
    super(x, y, w, 0);
    this.text = str;
    this.lines = WidgetSkin.wrapText(w, lineLimit, renderer, str, 0, true);
    setHeight(this.lines.length * renderer.getFontHeight());
    this.font = renderer;
    this.maxLines = lineLimit;
    this.lineHeight = renderer.getFontHeight();
    this.align = 0;
  }

  public TextBlock(int x, int y, int w, TextRenderer renderer, String str)
  {
    super(x, y, w, 0);
    this.text = str;
    // 2147483647 means no line limit. getHeight returns it as is instead of multiplying it by the
    // font height.
    this.lines = WidgetSkin.wrapText(w, 2147483647, renderer, str, 0, true);
    setHeight(this.lines.length * renderer.getFontHeight());
    this.font = renderer;
    this.maxLines = 2147483647;
    this.lineHeight = renderer.getFontHeight();
    this.align = 0;
  }

  /**
   * Single-line block sized to the exact width and height of the string, with no wrapping.
   */
  public TextBlock(int x, int y, TextRenderer renderer, String str)
  {
    super(x, y, renderer.stringWidth(str), renderer.getFontHeight());
    this.text = str;
    this.lines = new String[] { str };
    this.font = renderer;
    this.maxLines = 1;
    this.lineHeight = renderer.getFontHeight();
    this.align = 0;
  }

  /**
   * Fields are set before setText because setText may call reflow, which reads font, maxLines,
   * truncate and lineHeight.
   */
  public TextBlock(int x, int y, int w, TextRenderer renderer, String str, boolean truncated)
  {
    super(x, y, w, renderer.getFontHeight());
    this.font = renderer;
    this.maxLines = 1;
    this.truncate = truncated;
    this.lineHeight = renderer.getFontHeight();
    setText(str);
  }

  /**
   * A null text leaves lines and height at their previous values.
   */
  public final void reflow() {
    if (this.text != null) {
      if (this.maxLines == 1) {
        String str = this.text;
        int i = this.width - 0;
        // Reserves the width of "..." and cuts at the first prefix that overflows. Width 100 with
        // "..." 12 wide leaves 88; if 10 chars measure 90, 9 chars plus "..." are kept.
        if ((this.truncate) && (this.font.stringWidth(str) > i)) {
          int j = i - this.font.stringWidth("...");
          // Starting at 2 keeps at least one character. If no shorter prefix exceeds the budget,
          // the text is left unchanged.
          for (int k = 2; k < str.length(); k++) {
            if (this.font.substringWidth(str, 0, k) > j) {
              str = str.substring(0, k - 1) + "...";
              break;
            }
          }
        }
        this.lines = new String[] { str };
      } else {
        this.lines = WidgetSkin.wrapText(this.width - 0, this.maxLines, this.font, this.text, this.indent, true); }
      setHeight(this.lines.length * this.lineHeight);
      invalidate();
    }
  }

  public final void paintAt(CanvasPainter canvasPainter, int x, int y) {
    int n = canvasPainter.getColor();
    TextRenderer savedRenderer = canvasPainter.getTextRenderer();

    // Lines below the widget's height are not drawn.
    int k = y + this.height;
    // i advances inside the lines[i++] calls, not in the loop header.
    for (int i = 0; (i < this.lines.length) && (y < k); y += this.lineHeight) {
      int j;
      switch (this.align) {
      case 1:
        // align 1 centres and 2 right-aligns. Width 100 with a 40-wide line gives offset 50 - 20 =
        // 30.
        j = x + (this.width - 0 >> 1) - (this.font.stringWidth(this.lines[i]) >> 1);
        break;
      case 2:
        j = x + (this.width - 0) - this.font.stringWidth(this.lines[i]);
        break;
      default:
        j = x;
      }
      // Only the first line gets the indent, and only when align is 0.
      if (i == 0) {
        switch (this.align) {
        case 0:
          drawLine(canvasPainter, this.lines[(i++)], j + 0 + this.indent, y);
          break;
        default:
          drawLine(canvasPainter, this.lines[(i++)], j + 0, y);
        }
      } else {
        drawLine(canvasPainter, this.lines[(i++)], j, y);
      }
    }
    // Restores the colour and renderer that drawLine changed.
    canvasPainter.setColor(n);
    canvasPainter.setTextRenderer(savedRenderer);
  }

  public final int getMaxLineWidth() {
    int k = 0;
    for (int j = 0; j < this.lines.length; j++) {
      // The first line's width includes the indent, matching paintAt.
      int i = TextLayout.measureChars(this.font, this.lines[j], null)[0] + (j != 0 ? 0 : this.indent);
      if (i > k) {
        k = i;
      }
    }
    return k;
  }

  /**
   * Widest hard line of the raw text split on "\n", ignoring wrapping and indent. A trailing
   * newline adds an empty segment.
   */
  public final int getWidth() {
    int i = 0;
    int k = 0;
    while (true) {
      int j = this.text.indexOf("\n", k);
      int m = j == -1 ? this.text.length() - k : j - k;
      String line = this.text.substring(k, k + m);
      int n = TextLayout.measureChars(this.font, line, null)[0];
      i = Math.max(i, n);
      if (j == -1) break;
      k = j + 1;
    }
    return i;
  }

  public final void onResize(int oldX, int oldWidth) {
    // Only multi-line or truncating blocks depend on width.
    if ((oldWidth != this.width) && ((this.maxLines > 1) || (this.truncate))) {
      reflow();
    }
  }

  public final void setText(String value) {
    String str = this.text;
    this.text = value;
    // Null or unchanged text skips reflow.
    if ((value != null) && (!value.equals(str))) {
      reflow();
    }
  }

  public final void onMove(int requestedWidth, int requestedHeight) {
    // Width never grows past the widest raw line.
    if (requestedWidth != this.width)
      setWidth(Math.min(requestedWidth, getWidth()));
  }

  public final int getHeight()
  {
    // Capacity from maxLines, not the current content height.
    return this.maxLines != 2147483647 ? this.maxLines * this.font.getFontHeight() : 2147483647;
  }

  public final void drawLine(CanvasPainter painter, String str, int x, int y) {
    painter.setColor(this.color);
    painter.setTextRenderer(this.font);
    // The renderer's base colour is swapped and restored, so other users of the same renderer keep
    // their colour.
    int i = this.font.getBaseColor();
    this.font.setBaseColor(this.color);
    painter.drawLabel(str, x, y);
    this.font.setBaseColor(i);
  }

  /**
   * Shows only the first count lines: the height becomes count line heights.
   */
  public final void setVisibleLines(int count) {
    setHeight(count * this.lineHeight);
  }

  public final void setMaxLines(int value)
  {
    this.maxLines = value;
    reflow();
  }

  public final void setTruncate(boolean value) {
    this.truncate = value;
    reflow();
  }
}
