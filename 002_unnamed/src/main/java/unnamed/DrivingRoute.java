package unnamed;

/**
 * A driving route (type code "dd").
 */
public final class DrivingRoute extends Route {
    public DrivingRoute(Item request) {
        super(request);
    }

    /** Seconds of driving left as the server last said, -1 when it has not. */
    public int getSecondsLeft() {
        return this.route != null && this.route.hasField(24) ? this.route.getInt(24) : -1;
    }

    /** True when the route has a line to draw. */
    public boolean isRoutable() {
        return getPoints().length > 1;
    }
}
