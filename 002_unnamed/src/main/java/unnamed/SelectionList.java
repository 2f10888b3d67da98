package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class SelectionList extends Widget {

  /**
   * Opens (true) or closes (false) the list; only an open list is painted and takes keys.
   */
  public final void setFocus(boolean open) {
    if (active != open) {
      active = open;
      invalidate();
    }
  }

  public final boolean isAnimating() {
    return true;
  }

  public final void paintAt(CanvasPainter g, int drawX, int drawY) {
    final TextRenderer prevFont = g.getTextRenderer();
    final int prevClr = g.getColor();

    // Draw the box
    g.setColor(backgroundColor);
    g.fillRect(drawX, drawY, width, height);
    g.setColor(borderColor);
    g.drawRect(drawX, drawY, width - 1, height - 1);

    // Draw the items, from the bottom up
    drawY += height;
    drawX += 4;
    int index = getItemCount2();
    while (index-- != 0) {
      final String label = getLabel(index);
      final TextRenderer txtRenderer =
        ((index == selectedIndex) ? selectedFont : font);
      drawY -= txtRenderer.getFontHeight() + padding;

      int clr;
      if (index == selectedIndex) {
        if (!roundedSelection) {
          g.setColor(selectionColor);
          g.fillRect(drawX - 4 + 1, drawY - (padding >> 1) + 1, width - 2,
              font.getFontHeight() + padding - 2);
        } else {
        	WidgetSkin.drawHighlight(g, drawX - 4 + 1, drawY - (padding >> 1),
              width - 2,
              font.getFontHeight() + padding);
        }

        clr = selectedTextColor;
      } else if (!isItemEnabled(index)){
        clr = disabledTextColor;
      } else {
        clr = textColor;
      }
      g.setColor(clr);
      g.setTextRenderer(txtRenderer);
      g.drawLabel(label, drawX, drawY);

      int labelOffset = drawX + width - 8 - labelOffsetX;
      Character keyChar = (Character)keys.elementAt(index);
      if (keyChar != null) {
        font.drawString(g,
            new StringBuffer().append('\u0001').
              append(keyChar.toString()).toString(),
            labelOffset + 4, drawY);
      }
    }

    // Restore the text renderer and the colour
    g.setColor(prevClr);
    g.setTextRenderer(prevFont);
  }

  public final SoftCommand getSelectedItem() {
    return getItem(selectedIndex);
  }

  public final String getLabel(int index) {
    final SoftCommand item = getItem(index);
    return item.label;
  }

  private SoftCommand getItem(int index) {
    return (SoftCommand)items.elementAt(index);
  }

  /**
   * Takes the item's disabled mark away: it stays in the list, enabled again.
   */
  public final void removeItem(SoftCommand item) {
    disabledItems.remove(item);
   }

  public SelectionList(TextRenderer titleRend, String label, TextRenderer itemRend,
      int y, int x, int anchor, int labelPadding, int labelOffsetX) {

    this(titleRend, label, itemRend, anchor, x, y, labelPadding);
    this.labelOffsetX = labelOffsetX;
  }

  public final int handleKey(KeyEvent keyEvent) {
    switch (keyEvent.code) {
      case 1:
      case 9:
      {
        int start = selectedIndex;
        do {
          int idx;
          if (selectedIndex > 0) {
            idx = selectedIndex - 1;
          } else {
            idx = getItemCount2() - 1;
          }
          setSelectedIndex(idx);
        } while(!isItemEnabled(selectedIndex) &&
                selectedIndex != start);
      }
      break;

      case 2:
      case 10:
      {
        int start = selectedIndex;
        do {
          int idx;
          if (selectedIndex < getItemCount2() - 1) {
            idx = selectedIndex + 1;
          } else {
            idx = 0;
          }
          setSelectedIndex(idx);
          if (isItemEnabled(selectedIndex)) {
            break;
          }
        } while(selectedIndex != start);
      }
      break;

      case 7:
      setFocus(true);
      return -3;
      case 8:
      setFocus(false);
      break;

      default:
        int index = 0;
        for (index = 0; index < keys.size(); index++) {
          Character currKey = (Character)keys.elementAt(index);
          if (currKey != null &&
              currKey.charValue() == keyEvent.getChar()) {
            break;
          }
        }
        if (index == keys.size()) {
          index = -1;
        }
        if (index != -1) {
          setSelectedIndex(index);
          return -3;
        }
      return super.handleKey(keyEvent);
    }
    return -2;
  }

  public final int getItemCount2() {
    return items.size();
  }

  public final void setSelectedIndex(int index) {
    if (selectedIndex != index) {
      selectedIndex = index;
      invalidate();
    }
  }

  public final boolean isItemEnabled(int index) {
    return !disabledItems.containsKey(getItem(index));
  }

  public final void disableItem(SoftCommand item) {
    if (items.indexOf(item) != -1) {
      disabledItems.put(item, item);
    }
  }

  public final void replaceItem(SoftCommand oldItem,
      SoftCommand newItem) {
    int index = items.indexOf(oldItem);
    if (index != -1) {
      items.removeElementAt(index);
      items.insertElementAt(newItem, index);
      disabledItems.remove(oldItem);
    }
  }

  public final void insertItem(SoftCommand newItem, Character key, int index) {
    items.insertElementAt(newItem, index);
    keys.insertElementAt(key, index);
    if (index < selectedIndex && getItemCount2() > 0) {
      selectedIndex++;
    }
    int nh = font.getFontHeight() + padding + height;
    setHeight(nh);
    layoutHeight();

    final int nw =
      font.stringWidth(getLabel(index)) + labelOffsetX + 8;
    if (width < nw) {
      setWidth(nw);
      layoutWidth();
    }
  }

  /** Creates a selection list given a title and an item renderer
   *
   * @param titleRend the title renderer
   * @param title The title to use in this select list
   * @param itemRend the item renderer to use in this select list
   * @param anchor alignment of the widget to x & y
   * @param x the x co-ordinate of the widget's anchor
   * @param y the y co-ordinate of the widget's anchor
   * @param padding height padding between the items
   */
  public SelectionList(TextRenderer titleRend, String title, TextRenderer itemRend,
      int anchor, int x, int y, int padding) {

    this.title = title;
    this.font = itemRend;
    this.selectedFont = itemRend;
    this.y = y;
    this.x = x;
    this.alignment = anchor;
    this.padding = padding;
    items = new Vector();
    keys = new Vector();
    disabledItems = new Hashtable();

    setHeight(padding);
    layoutWidth();
    layoutHeight();
  }

  private void layoutWidth() {
    if ((alignment & 4) != 0) {
      setPosX(x - width);
    } else if ((alignment & 2) != 0) {
      setPosX(x - (width >> 1));
    } else {
      setPosX(x);
    }

  }

  private void layoutHeight() {
    if ((alignment & 32) != 0) {
      setPosY(y - height);
    } else if ((alignment & 16) != 0) {
      setPosY(y - (height >> 1));
    } else {
      setPosY(y);
    }
  }

  // Appearance modifiers for the Select List
  public TextRenderer font;
  public TextRenderer selectedFont;
  private int alignment;

  public int backgroundColor = 0xffffff;
  private int disabledTextColor = 0xffc8c8c8;
  private int selectionColor = 0xffb5d5f9;
  public int borderColor = 0xff4b4b4b;
  public int textColor = 0xff000000;
  public int selectedTextColor = 0xffffffff;

  private boolean roundedSelection = true;

  public int selectedIndex;
  public boolean active;
  private Vector items;
  private Vector keys;
  private Hashtable disabledItems;
  private String title;
  private int labelOffsetX;
  private final int padding;
  private int x;
  private int y;

}
