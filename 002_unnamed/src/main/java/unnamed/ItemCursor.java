package unnamed;

/**
 * A cursor over the items the map screen shows: a seekable offset, the items by index, the order
 * they are drawn in and the screen's display mode.
 */
public abstract interface ItemCursor
{
  public abstract void setDisplayMode(byte value);

  public abstract int size();

  public abstract int getOffset();

  public abstract void seek(int offset);

  public abstract Cell itemAt(int index);

  public abstract Cell currentItem();

  public abstract int drawOrderAt(int index);

  public abstract byte getDisplayMode();
}
