package unnamed;

/**
 * Reads the cell the phone is camped on through a vendor's own system properties.
 */
public interface CellReader {
    CellInfo getCellInfo();
}
