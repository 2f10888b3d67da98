/*
 * Draws a push button whose label is wrapped to fit, with a frame built from shared colour tables
 * when the button is top-level and selected. The constructor sets a starting width from the label
 * and the container. onResize then wraps the label into lines, sizes the height and width to those
 * lines, and repositions the button by its alignment. The laidOut flag links onResize and
 * placeButton: both raise it before changing the button's size or position, and the next onResize
 * call only clears it. paintAt draws the lines that onResize computed, and handleKey turns key
 * kind 7 into -3 while the button is top-level.
 */
package unnamed;

public final class ButtonItem extends LabelWidget
{
  private final int maxWidth;
  /**
   * Three base colours. paletteReversed holds the same values in reverse order, and the static
   * tables below are built from both for WidgetSkin.drawFrame.
   */
  private static int[] palette = { -4860423, 4347539, 155334 };
  private static int[] paletteReversed = { 155334, 4347539, -4860423 };
  /**
   * Filled in the static block: entry [0][0] is a separate constant, and the other entries step
   * through palette entries 0 to 2 toward the lower right.
   */
  private static int[][] shadowTable = new int[3][3];
  private static int[][] borderTable;
  private static int[][] highlightTable;
  private int originX;
  private int align;
  private int parentWidth;
  private int textColor = -14006936;

  private String[] lines;
  /**
   * Raised by onResize and placeButton before they change size or position; the next onResize call
   * clears it instead of laying out again.
   */
  private boolean laidOut;
  public boolean selected = true;

  static { shadowTable[0][0] = 16777215; shadowTable[0][1] = palette[0]; shadowTable[0][2] = palette[0];
    shadowTable[1][0] = palette[0]; shadowTable[1][1] = palette[0]; shadowTable[1][2] = palette[1];
    shadowTable[2][0] = palette[0]; shadowTable[2][1] = palette[1]; shadowTable[2][2] = palette[2];

    // Each borderTable row repeats one palette entry twice.
    borderTable = new int[3][2];
    borderTable[0][0] = palette[0]; borderTable[0][1] = palette[0];
    borderTable[1][0] = palette[1]; borderTable[1][1] = palette[1];
    borderTable[2][0] = palette[2]; borderTable[2][1] = palette[2];

    highlightTable = new int[3][3];
    // highlightTable holds the rows of shadowTable in reverse order, because paletteReversed[2]
    // equals palette[0] and paletteReversed[0] equals palette[2].
    highlightTable[0][0] = paletteReversed[2]; highlightTable[0][1] = paletteReversed[1]; highlightTable[0][2] = paletteReversed[0];
    highlightTable[1][0] = paletteReversed[2]; highlightTable[1][1] = paletteReversed[2]; highlightTable[1][2] = paletteReversed[1];
    highlightTable[2][0] = 16777215; highlightTable[2][1] = paletteReversed[2]; highlightTable[2][2] = paletteReversed[2]; }

  public final boolean isAnimating()
  {
    return this.selected;
  }
  public final int getInnerWidth() {
    // The 14 matches the 6 + 8 added to the text width in the constructor and in onResize, so a
    // label measured against this width fits inside the button.
    return this.width - 14;
  }

  public final void paintAt(CanvasPainter painter, int x, int y) {
    // The frame and the -1 text colour apply only when the button is both top-level and selected;
    // otherwise the plain background is drawn.
    boolean framed = (isTopLevel()) && (this.selected);
    if (framed)
      WidgetSkin.drawFrame(painter, x, y, this.width, this.height, shadowTable, palette, borderTable, highlightTable, paletteReversed);
    else {
      WidgetSkin.drawPlain(painter, x, y, this.width, this.height);
    }

    // Selected buttons get a gradient whose colours depend on isTopLevel; unselected ones pass -1
    // for both ends.
    int topColor = this.selected ? !isTopLevel() ? 16579836 : 8104929 : -1;
    int bottomColor = this.selected ? isTopLevel() ? 155334 : 15658734 : -1;
    int textX = x + 4 + 3;
    int textY = y + 4 + 3;
    WidgetSkin.drawGradient(painter, topColor, bottomColor, x + 3, y + 3, this.width - 6, this.height - 6);

    this.theme.setBaseColor(framed ? -1 : this.selected ? this.textColor : -3618616);

    for (int line = 0; line < this.lines.length; line++) {
      int lineX = textX + (getInnerWidth() - this.theme.stringWidth(this.lines[line])) / 2;
      int lineY = textY + line * this.theme.getFontHeight();

      this.theme.drawString(painter, this.lines[line], lineX, lineY);
    }
    // Top-level buttons also get a one-pixel line at y + 2 across the inner width.
    if (isTopLevel()) {
      painter.setColor(12638193);
      painter.fillRect(x + 3, y + 2, this.width - 6, 1);
    }
  }

  public final void onResize(int oldX, int oldWidth) {
    if (!this.laidOut) {
      if (oldX != this.posX)
        placeButton();
      int widest;
      // Layout happens only when the width changed. With inner width 100 and a label 130 wide,
      // wrapText splits the label into lines; otherwise it stays on one line.
      if (oldWidth != this.width) {
        if (this.theme.stringWidth(this.label) <= getInnerWidth())
          this.lines = new String[] { this.label };
        else
          this.lines = WidgetSkin.wrapText(getInnerWidth(), 6, this.theme, this.label, 0, false);
        this.laidOut = true;
        // Height is 14 pixels of padding plus one font height per line, e.g. 8 + 16 * 2 + 6 = 46
        // for two 16-pixel lines.
        setHeight(8 + this.theme.getFontHeight() * this.lines.length + 6);
        int j = 0; for (widest = 0; j < this.lines.length; j++) {
          int lineWidth = this.theme.stringWidth(this.lines[j]);
          if (widest < lineWidth) {
            widest = lineWidth;
          }
        }
        this.laidOut = true;
        // Width shrinks to the widest wrapped line plus the same 14 pixels, so a wrapped button
        // fits its text rather than its starting width.
        setWidth(6 + widest + 8);
        // Centre and right positions depend on the width, so the button is placed again after
        // setWidth.
        placeButton();
      }
    } else {
      // the callback caused by our own resize is swallowed once
      this.laidOut = false;
    }
  }

  public ButtonItem(int x, int y, String label, TextRenderer renderer, int alignment, int containerWidth)
  {
    super(x, y, 0, 0, 0, 0, renderer);
    this.label = label;
    this.align = alignment;
    this.parentWidth = containerWidth;
    this.originX = x;
    this.maxWidth = (containerWidth - 8);
    // Starting width is the label width plus 14, capped at containerWidth - 8. With container 240
    // and a label 250 wide, the width is 232, which leaves an inner width of 218, so the label
    // will be wrapped.
    setWidth(Math.min(this.maxWidth, this.theme.stringWidth(this.label) + 6 + 8));
  }

  private void placeButton()
  {
    this.laidOut = true;
    // Align 0 keeps originX, 1 centres the button in parentWidth, and 2 right-aligns it. For
    // parent 240 and width 114, centring gives originX + 63. Other values leave posX unchanged.
    switch (this.align) {
    case 0:
      setPosX(this.originX);
      return;
    case 1:
      setPosX(this.originX + (this.parentWidth - this.width) / 2);
      return;
    case 2:
      setPosX(this.originX + this.parentWidth - this.width);
    }
  }

  public final int handleKey(KeyEvent event)
  {
    int i;
    // -3 is the result FormScreen.handleKey looks for from its layout before acting on the focused
    // row. Other keys, and every key when the button is not top-level, use LabelWidget's handling.
    if (isTopLevel())
      switch (event.code) {
      // Key 7, a function key in MainCanvas, activates only when the button is top-level.
      case 7:
        i = -3;
        break;
      default:
        i = super.handleKey(event);
      }
    else {
      i = super.handleKey(event);
    }
    return i;
  }
}
