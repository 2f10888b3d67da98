/*
 * A widget that draws text in one colour. The text is either a single line, optionally cut with
 * "..." to fit, or wrapped by WidgetSkin.wrapText up to a line limit, with an optional indent on
 * the first line. The lines array is the shared result: the constructors and reflow fill it and
 * set the height to the line count times lineHeight, and paintAt draws it line by line within that
 * height. reflow runs again when the text, line limit or truncation changes through the setters,
 * and on a width change for wrapped or truncating blocks. Assigning the public text field directly
 * does not re-wrap.
 */
package unnamed;

public class TextBlock
  extends Widget
{
  /**
   * Extra x offset for the first line, used by wrapText, by paintAt (left alignment only) and by
   * getMaxLineWidth.
   */
  private int indent;
  /**
   * 1 selects single-line mode in reflow; Integer.MAX_VALUE means no limit.
   */
  private int maxLines;
  private int lineHeight;
  private boolean truncate;
  public TextRenderer font;
  public String text;
  public String[] lines;
  public int color = -16777216;
  /**
   * 0 is left, 1 is centre and 2 is right; any other value draws left-aligned without the indent.
   */
  public int align;

  public String toString() {
    return super.toString(); }

  /**
   * Unlike the other wrapping constructors, this one sets the bounds after wrapping and keeps
   * firstIndent; truncate stays false.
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
    // Integer.MAX_VALUE means no line limit. getHeight returns it as is instead of multiplying it by
    // the font height.
    this.lines = WidgetSkin.wrapText(w, Integer.MAX_VALUE, renderer, str, 0, true);
    setHeight(this.lines.length * renderer.getFontHeight());
    this.font = renderer;
    this.maxLines = Integer.MAX_VALUE;
    this.lineHeight = renderer.getFontHeight();
    this.align = 0;
  }

  /**
   * A single line sized exactly to the text. maxLines 1 with truncate false makes onResize leave
   * it alone.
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

  public TextBlock(int x, int y, int w, TextRenderer renderer, String str, boolean truncated)
  {
    super(x, y, w, renderer.getFontHeight());
    this.font = renderer;
    this.maxLines = 1;
    this.truncate = truncated;
    this.lineHeight = renderer.getFontHeight();
    // text is still null here, so setText reflows any non-null str, applying truncation against
    // width w.
    setText(str);
  }

  public final void reflow() {
    if (this.text != null) {
      if (this.maxLines == 1) {
        String str = this.text;
        int available = this.width;
        // Truncation applies only when the text is wider than the block.
        if ((this.truncate) && (this.font.stringWidth(str) > available)) {
          int budget = available - this.font.stringWidth("...");
          // Finds the first prefix wider than the budget and keeps one character less, plus "...".
          // With width 60 and "..." 9 wide, the budget is 51; if 7 characters measure 54, the line
          // becomes 6 characters and "...". If no prefix up to length - 1 exceeds the budget, the
          // text is kept whole.
          for (int k = 2; k < str.length(); k++) {
            if (this.font.substringWidth(str, 0, k) > budget) {
              str = str.substring(0, k - 1) + "...";
              break;
            }
          }
        }
        this.lines = new String[] { str };
      } else {
        this.lines = WidgetSkin.wrapText(this.width, this.maxLines, this.font, this.text, this.indent, true); }
      // Height follows the line count, so a truncated block is one line high.
      setHeight(this.lines.length * this.lineHeight);
      invalidate();
    }
  }

  public final void paintAt(CanvasPainter canvasPainter, int x, int y) {
    int savedColor = canvasPainter.getColor();
    TextRenderer savedRenderer = canvasPainter.getTextRenderer();

    int bottom = y + this.height;
    // Drawing stops at the widget's height, so setVisibleLines can hide later lines without
    // changing the lines array.
    for (int i = 0; (i < this.lines.length) && (y < bottom); y += this.lineHeight) {
      int lineX;
      switch (this.align) {
      case 1:
        lineX = x + (this.width >> 1) - (this.font.stringWidth(this.lines[i]) >> 1);
        break;
      case 2:
        lineX = x + this.width - this.font.stringWidth(this.lines[i]);
        break;
      default:
        lineX = x;
      }
      if (i == 0) {
        switch (this.align) {
        case 0:
          drawLine(canvasPainter, this.lines[(i++)], lineX + this.indent, y);
          break;
        default:
          drawLine(canvasPainter, this.lines[(i++)], lineX, y);
        }
      } else {
        drawLine(canvasPainter, this.lines[(i++)], lineX, y);
      }
    }
    // The painter's colour and renderer are restored, so later drawing is unaffected.
    canvasPainter.setColor(savedColor);
    canvasPainter.setTextRenderer(savedRenderer);
  }

  public final int getMaxLineWidth() {
    int widest = 0;
    for (int j = 0; j < this.lines.length; j++) {
      // Measures the wrapped lines and adds the indent to the first one; getWidth measures the raw
      // text instead.
      int lineWidth = TextLayout.measureChars(this.font, this.lines[j], null)[0] + (j != 0 ? 0 : this.indent);
      if (lineWidth > widest) {
        widest = lineWidth;
      }
    }
    return widest;
  }

  /**
   * Natural width of the text, ignoring wrapping: the widest segment between newlines. "ab\ncde"
   * gives the larger of the widths of "ab" and "cde". A trailing newline adds an empty segment of
   * width 0.
   */
  public final int getWidth() {
    int widest = 0;
    int start = 0;
    while (true) {
      int newline = this.text.indexOf("\n", start);
      int length = newline == -1 ? this.text.length() - start : newline - start;
      String line = this.text.substring(start, start + length);
      int lineWidth = TextLayout.measureChars(this.font, line, null)[0];
      widest = Math.max(widest, lineWidth);
      if (newline == -1) break;
      start = newline + 1;
    }
    return widest;
  }

  public final void onResize(int oldX, int oldWidth) {
    // Plain single lines keep their text as it is, so only wrapped or truncating blocks react to a
    // width change.
    if ((oldWidth != this.width) && ((this.maxLines > 1) || (this.truncate))) {
      reflow();
    }
  }

  public final void setText(String value) {
    String oldText = this.text;
    this.text = value;
    // Unchanged or null text skips reflow; a null value keeps the old lines.
    if ((value != null) && (!value.equals(oldText))) {
      reflow();
    }
  }

  public final void onMove(int requestedWidth, int requestedHeight) {
    // The width never grows past the natural text width from getWidth.
    if (requestedWidth != this.width)
      setWidth(Math.min(requestedWidth, getWidth()));
  }

  public final int getHeight()
  {
    // The maximum height allowed by the line limit, not the current height.
    return this.maxLines != Integer.MAX_VALUE ? this.maxLines * this.font.getFontHeight() : Integer.MAX_VALUE;
  }

  public final void drawLine(CanvasPainter painter, String str, int x, int y) {
    painter.setColor(this.color);
    painter.setTextRenderer(this.font);
    // The renderer's own base colour is swapped for this block's colour while drawing and put back
    // afterwards.
    int savedColor = this.font.getBaseColor();
    this.font.setBaseColor(this.color);
    painter.drawLabel(str, x, y);
    this.font.setBaseColor(savedColor);
  }

  /**
   * Shows only the first count lines: the height becomes count line heights.
   */
  public final void setVisibleLines(int count) {
    setHeight(count * this.lineHeight);
  }

  /**
   * Both this setter and setTruncate reflow at once, so the lines and height match the new
   * setting.
   */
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
