package unnamed;

/**
 * One step of a route (MessageSchemas.step), as a map item: its kind, place, flags, what it says,
 * and for public transport its number within a ride, wait and walk, and whether its stops are
 * folded.
 */
public final class RouteStep implements Cell {
    public static final int ARRIVAL = 1;
    public static final int DEPARTURE = 2;
    public static final int TRANSFER = 4;
    public static final int NUMBERED = 8;
    public static final int ROUTE_SEGMENT = 16;
    public static final int SHORT_FORM = 32;
    public static final int LAST_STEP = 64;

    public final int kind;
    public final int segmentIndex;
    public final int stepNumber;
    public final int waitTime;
    public final int walkDistance;
    public final StepInfo details;
    public final String label;
    public final GeoPoint fromPoint;
    public final GeoPoint toPoint;
    /** True while the stops of the step are folded away. */
    public boolean compact = true;
    private final GeoPoint point;
    private final int flags;
    private final int slot;
    private final String key;

    public RouteStep(MessageBuffer msg) {
        this.kind = msg.getInt(1);
        this.point = readPoint(msg.getMessage(2));
        this.segmentIndex = msg.getInt(3);
        this.flags = msg.getInt(4);
        this.stepNumber = msg.getInt(5);
        this.waitTime = msg.getInt(6);
        this.walkDistance = msg.getInt(7);
        MessageBuffer info = msg.getMessage(8);
        this.details = info == null ? null : new StepInfo(info);
        this.label = msg.getString(9);
        this.fromPoint = readPoint(msg.getMessage(10));
        this.toPoint = readPoint(msg.getMessage(11));
        this.slot = msg.hasField(12) ? msg.getInt(12) : -1;
        this.key = msg.getString(13);
    }

    private static GeoPoint readPoint(MessageBuffer p) {
        return p == null ? null : new GeoPoint(p.getInt(1), p.getInt(2));
    }

    public byte getType() {
        return (byte) this.kind;
    }

    public GeoPoint getPosition() {
        return this.point;
    }

    public void expand() {
        this.compact = false;
    }

    public void collapse() {
        this.compact = true;
    }

    public boolean isArrival() {
        return (this.flags & ARRIVAL) != 0;
    }

    public boolean isDeparture() {
        return (this.flags & DEPARTURE) != 0;
    }

    public boolean isTransfer() {
        return (this.flags & TRANSFER) != 0;
    }

    public boolean isNumbered() {
        return (this.flags & NUMBERED) != 0;
    }

    public boolean isRouteSegment() {
        return (this.flags & ROUTE_SEGMENT) != 0;
    }

    public boolean isShortForm() {
        return (this.flags & SHORT_FORM) != 0;
    }

    public boolean isLastStep() {
        return (this.flags & LAST_STEP) != 0;
    }

    /** The route place whose contact the step shows, -1 for none. */
    public int getSlot() {
        return this.slot;
    }

    /** The address of the step's place. */
    public String getKey() {
        return this.key;
    }
}
