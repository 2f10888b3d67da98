package unnamed;

/**
 * Byte cursor with a seekable offset and indexed access to Cell entries.
 */
public abstract interface CursorStream
{
  public abstract void writeByte(byte value);

  public abstract int size();

  public abstract int getOffset();

  public abstract void seek(int offset);

  public abstract Cell itemAt(int index);

  public abstract Cell currentItem();

  public abstract int getValue(int index);

  public abstract byte readByte();
}
