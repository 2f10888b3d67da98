package unnamed;

/**
 * Cell reader for phones whose vendor publishes the cell in system properties named
 * prefix + cellid, lac, mcc and mnc; cell id and area code in the given radix.
 */
public final class CellLocator implements KeyHandler {
    private final String prefix;
    private final int radix;

    /** Samsung phones: com.samsung.cellid etc., decimal. */
    public CellLocator() {
        this("com.samsung.", 10);
    }

    public CellLocator(String prefix, int radix) {
        this.prefix = prefix;
        this.radix = radix;
    }

    public CellSet getCellInfo() {
        int cellId = Registry.getInt(prefix + "cellid", radix);
        if (cellId == -1) {
            return CellSet.empty();
        }
        return CellSet.create(null, -1, cellId, Registry.getInt(prefix + "lac", radix), -1,
                Registry.getInt(prefix + "mcc", 10), Registry.getInt(prefix + "mnc", 10), -1, -1, -1);
    }
}
