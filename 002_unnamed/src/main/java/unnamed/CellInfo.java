package unnamed;

/**
 * The mobile cell the phone is in: radio type, cell id, area code, channel, network codes of the
 * current and of the home network, signal. -1 marks an unknown value. Statics keep the current
 * cell: the installed vendor adaptor (CellReader) reads it; without one, refresh() reads the
 * generic system properties.
 */
public final class CellInfo {
    private static CellReader adaptor;
    private static CellInfo current;

    public final CellInfo[] neighbors;
    public final int radio;
    public final int cellId;
    public final int lac;
    public final int channel;
    public final int mcc;
    public final int mnc;
    public final int homeMcc;
    public final int homeMnc;
    public final int signal;

    private CellInfo(CellInfo[] neighbors, int radio, int cellId, int lac, int channel, int mcc,
            int mnc, int homeMcc, int homeMnc, int signal) {
        this.neighbors = neighbors;
        this.radio = radio;
        this.cellId = cellId;
        this.lac = lac;
        this.channel = channel;
        this.mcc = mcc;
        this.mnc = mnc;
        this.homeMcc = homeMcc;
        this.homeMnc = homeMnc;
        this.signal = signal;
    }

    public static CellInfo create(CellInfo[] neighbors, int radio, int cellId, int lac, int channel,
            int mcc, int mnc, int homeMcc, int homeMnc, int signal) {
        return new CellInfo(neighbors, radio, cellId, lac, channel, mcc, mnc, homeMcc, homeMnc, signal);
    }

    /** A cell with nothing known. */
    public static CellInfo empty() {
        return new CellInfo(null, -1, -1, -1, -1, -1, -1, -1, -1, -1);
    }

    public boolean isKnown() {
        return cellId != -1;
    }

    /** Installs the vendor adaptor; null leaves the generic reading. */
    public static synchronized void install(CellReader handler) {
        adaptor = handler;
        current = null;
    }

    public static synchronized void clear() {
        current = null;
    }

    /**
     * Reads the cell from the generic system properties (com.nokia.mid.cellid, .lac,
     * .countrycode, .networkid).
     */
    public static synchronized void refresh() {
        int cellId = Registry.getInt("com.nokia.mid.cellid", 10);
        if (cellId == -1) {
            current = null;
            return;
        }
        current = create(null, -1, cellId, Registry.getInt("com.nokia.mid.lac", 10), -1,
                Registry.getInt("com.nokia.mid.countrycode", 10),
                firstNumber(System.getProperty("com.nokia.mid.networkid")), -1, -1, -1);
    }

    /** The number a property value starts with ("23 (Operator)" gives 23); -1 if none. */
    private static int firstNumber(String value) {
        if (value == null) {
            return -1;
        }
        int end = 0;
        value = value.trim();
        while (end < value.length() && Character.isDigit(value.charAt(end))) {
            end++;
        }
        return end == 0 ? -1 : Integer.parseInt(value.substring(0, end));
    }

    public static synchronized CellInfo getCurrent() {
        return current;
    }

    /** Reads the cell now, through the adaptor when one is installed. */
    public static CellInfo read() {
        CellReader handler;
        synchronized (CellInfo.class) {
            handler = adaptor;
        }
        if (handler != null) {
            CellInfo cell = handler.getCellInfo();
            synchronized (CellInfo.class) {
                current = cell != null && cell.isKnown() ? cell : null;
            }
        } else {
            refresh();
        }
        return getCurrent();
    }
}
