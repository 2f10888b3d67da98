/*
 * A line widget that is either horizontal or vertical. Across its axis it is twice the margin
 * thick, and paintAt draws one line centred in that thickness, inset by the margin at both ends.
 * Along its axis, getWidth and getHeight report 0 or Integer.MAX_VALUE depending on a widget flag,
 * and onMove shrinks the actual size to those values.
 */
package unnamed;

public final class SplitDivider extends Widget {

  private final boolean horizontal;

  private final int color;

  private final int margin;

  public final void onMove(final int width, final int height) {
    // Clamps each dimension to the reported size; for example, a horizontal divider with margin 3
    // ends up at most 6 tall.
    setSize(Math.min(width, getWidth()), Math.min(height, getHeight()));
  }

  private int getThickness() {
    return margin * 2;
  }

  // the divider stretches along its axis only when the matching flag is set
  private int getStretchLimit() {
    int flag;
    if (horizontal) {
      flag = 256;
    } else {
      flag = 512;
    }
    // The flag is 256 for horizontal and 512 for vertical; when it is unset, the divider claims no
    // extent along its axis.
    if (!hasFlag(flag)) {
      return 0;
    }
    return Integer.MAX_VALUE;
  }

  public SplitDivider(final int x, final int y, final int length, final boolean horizontal, final int color, final int margin) {
    this.horizontal = horizontal;
    this.color = color;
    this.margin = margin;
    if (horizontal) {
      setBounds(x, y, length, margin * 2);
    } else {
      setBounds(x, y, margin * 2, length);
    }
  }

  public final void paintAt(final CanvasPainter g, final int x, final int y) {
    g.setColor(color);
    int x1;
    int y2;
    int y1;
    int x2;
    if (horizontal) {
      x1 = margin;
      y2 = height / 2;
      y1 = y2;
      x2 = width - margin;
    } else {
      x2 = width / 2;
      y1 = margin;
      y2 = height - margin;
      x1 = x2;
    }
    g.drawLine(x + x1, y + y1, x + x2, y + y2);
  }

  public final int getHeight() {
    if (!horizontal) {
      return getStretchLimit();
    }
    return getThickness();
  }

  public final int getWidth() {
    if (!horizontal) {
      return getThickness();
    }
    return getStretchLimit();
  }
}
