/*
 * Stores values by slot index, with a small code for each slot held as a char in a parallel
 * buffer, and grows both on demand. put returns the table, so calls can be chained.
 */
package unnamed;

import java.util.Vector;

public final class SparseTable
{
  private final StringBuffer codes = new StringBuffer();
  private final Vector values = new Vector();
  private final String name;

  public SparseTable()
  {
    this.name = null;
  }

  public SparseTable(String name)
  {
    this.name = name;
  }

  public final SparseTable put(int code, int index, Object value)
  {
    // Pad unused slots with code 16 and no value.
    while (this.codes.length() <= index) {
      this.codes.append('\020');
      this.values.addElement(null);
    }
    this.codes.setCharAt(index, (char)code);
    this.values.setElementAt(value, index);
    return this;
  }

  public final Object get(int index)
  {
    if ((index < 0) || (index >= this.values.size())) {
      return null;
    }
    return this.values.elementAt(index);
  }

  public final int charAt(int index)
  {
    // Slots out of range read as code 16, like padded ones.
    if ((index < 0) || (index >= this.codes.length())) {
      return 16;
    }
    // Only the low byte of the stored code is returned, so 300 reads back as 44.
    return this.codes.charAt(index) & 0xFF;
  }

  public final String toString()
  {
    return this.name;
  }
}
