/*
 * Shows a list of results held by an ItemCursor on the map and uses the tabbed bubble of
 * PlaceBubbleBase for the selected one. paintAll draws every result in the cursor's draw order,
 * while paintItem draws the current result again on top in display mode 1. The key, center and
 * reload handlers move the selection through selectIndex, deselect and onEscape.
 */
package unnamed;

public final class ListPlaceBubble extends PlaceBubbleBase
{
  private static final String viewKey = Strings.getString(81);

  public final String getKey()
  {
    return viewKey;
  }

  public final String getTitle()
  {
    return null;
  }

  public final int getOffsetX(Cell cell)
  {
    return 1;
  }

  public final int getOffsetY(Cell cell)
  {
    // A cell 20 high gets -18, which lifts it above its point.
    return 2 - getHeight(cell);
  }

  public ListPlaceBubble(MainController linkHandler, MapView map, NavigationController navigation, Toolkit toolkit, ItemCursor results)
  {
    super(linkHandler, map, navigation, toolkit, null);
    this.cursor = results;
  }

  public final void paintItemAt(CanvasPainter mapPainter, Cell cell, int x, int y, int index) {
    toolkit.drawCell(mapPainter, cell.getType(), x, y, index);
  }

  public final void paintArrows(CanvasPainter mapPainter){

  }

  public final void clearState(){
    cursor.setDisplayMode((byte) 0);
  }

  public final void applyCursor(ItemCursor newCursor)
  {
    // Only null clears the selection, by seeking to -1; any other cursor is ignored.
    if (newCursor == null) {
      cursor.seek(-1);
    }
  }

  public final Holder createHoverLabel(){
    // The digit key of the current result, starting at '1'.
    char digit = (char)(49 + cursor.getOffset());
    String label;
    if (!Strings.isTouchScreen())
      label = Strings.getString(164);
    else {
      label = Strings.getString(420);
    }
    // The label's '?' becomes the digit, so offset 2 gives '3'.
    return buildNavigationMenu(label.replace('?', digit));
  }

  public final boolean handleUnhandledKey(KeyEvent key)
  {
    // Key code 8 or '#' in display mode 2 closes the bubble, and key code 7 in mode 1 escapes.
    // Anything else returns false so the caller can handle it.
    if (key.code != 8 && key.getChar() != '#' || cursor.getDisplayMode() != 2) {
      if (cursor.getDisplayMode() != 0
        && key.code == 7
        && cursor.getDisplayMode() == 1) {
        onEscape();
        refreshSelection();
        return true;
      }
      return false;
    }
    deselect();
    refreshSelection();
    return true;
  }

  public final boolean selectAtCenter()
  {
    int selected = findItemAt(camera.getCenter());
    if (selected >= 0) {
      selectIndex(selected);
      return true;
    }
    return false;
  }

  public final void onReload()
  {
    int selected = findItemAt(camera.getCenter());
    // The selection survives a reload only if the item at the center is still the cursor's current
    // one.
    if (selected == cursor.getOffset())
      selectIndex(selected);
    else
      selectIndex(-1);
  }

  public final void paintAll(CanvasPainter mapPainter){
    for (int i = 0; i < cursor.size(); i++) {
      int index = cursor.drawOrderAt(i);
      TextItem textItem = (TextItem)cursor.itemAt(index);
      if (textItem == null) continue;
      // projectTo fills the shared viewport, which the next call reads, so these two calls must
      // stay in this order.
      camera.projectTo(textItem.getPoint(), viewport);
      paintItemAt(mapPainter, textItem, viewport.x, viewport.y, index);
    }
  }

  public final void paintItem(CanvasPainter mapPainter){
    TextItem item = (TextItem)cursor.currentItem();
    if (item != null && cursor.getDisplayMode() == 1) {
      camera.projectTo(item.getPoint(), viewport);
      paintItemAt(mapPainter, item, viewport.x, viewport.y, cursor.getOffset());
      if (item.type != 0)
        paintItemAnchor(mapPainter, item);
    }
  }
}
