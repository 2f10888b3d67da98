package unnamed;

/**
 * One part of a public-transport trip in a trip list (MessageSchemas.segment): its kind (2 is a
 * walk), the id of its icon, distance, duration and label.
 */
public final class RouteSegment {
    private final MessageBuffer msg;

    public RouteSegment(MessageBuffer msg) {
        this.msg = msg;
    }

    public int getKind() {
        return this.msg.getInt(1);
    }

    public long getIconId() {
        return this.msg.getLong(2);
    }

    public int getDistance() {
        return this.msg.getInt(3);
    }

    public int getDuration() {
        return this.msg.getInt(4);
    }

    public String getLabel() {
        return this.msg.getString(5);
    }
}
