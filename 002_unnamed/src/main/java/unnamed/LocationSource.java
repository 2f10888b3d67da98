package unnamed;

/**
 * A source of the phone's position for the location tracker (TileOverlay): the device's own
 * positioning (DeviceSource) or the position of the mobile cell (CellIdSource). It keeps the last
 * fix and tells the tracker of new fixes and of state changes (JSR-179 states: 1 available,
 * 2 temporarily unavailable, 3 out of service). The lower getPriority() is preferred.
 */
public abstract class LocationSource {
    protected final TileOverlay owner;
    private final String name;
    private final int rank;

    /** A fix is held. */
    public boolean active;
    /** Started and still waiting for a fix. */
    public boolean pending;
    public GeoPoint point;
    /** Accuracy of the fix in metres, -1 when unknown. */
    public int accuracy = -1;
    /** Age of the fix in seconds when it came. */
    public int age = -1;
    /** Time of the first fix since the source was started. */
    public long startedAt;

    protected LocationSource(TileOverlay owner, String name, int rank) {
        this.owner = owner;
        this.name = name;
        this.rank = rank;
    }

    public String getName() {
        return name;
    }

    public int getPriority() {
        return rank;
    }

    /** The source can give a position now. */
    public abstract boolean isAvailable();

    /** Each request is answered at once, instead of a stream of fixes. */
    public abstract boolean isInstant();

    /** One fix per request. */
    public abstract boolean isOnce();

    public abstract void start();

    public abstract void stop();

    /** Asks for a new fix. */
    public abstract void refresh();

    protected void onFix(GeoPoint p, int accuracy, int ageSeconds) {
        point = p;
        this.accuracy = accuracy;
        age = ageSeconds;
        if (!active) {
            active = true;
            startedAt = System.currentTimeMillis();
        }
        pending = false;
        owner.onPointChanged(p, this);
    }

    protected void onState(int state) {
        if (state != 1) {
            active = false;
            pending = false;
        }
        owner.onStateChange(state, this);
    }

    /** The device has its own positioning API (JSR-179). */
    public static boolean hasLocationApi() {
        try {
            Class.forName("javax.microedition.location.LocationProvider");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }

    /** Positioning by the mobile cell is on (app property UseCellid, on unless "false"). */
    public static boolean isCellIdEnabled() {
        return !"false".equals(Strings.getInstance().getProperty("UseCellid"));
    }
}
