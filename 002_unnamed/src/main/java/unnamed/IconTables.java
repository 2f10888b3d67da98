/*
 * Builds two fixed SparseTables at class load. Both hold a zero Long in slot 1 and differ only in
 * slot 2's code and record value.
 */
package unnamed;

public final class IconTables
{
  public static final SparseTable menuStyles;
  public static final SparseTable menuStylesAlt;

  static
  {
    menuStyles = new SparseTable().put(277, 1, new Long(0L)).put(283, 2, ProtocolSchemas.chatRecord);

    menuStylesAlt = new SparseTable().put(277, 1, new Long(0L)).put(539, 2, ProtocolSchemas.itemListRecord);
  }
}
