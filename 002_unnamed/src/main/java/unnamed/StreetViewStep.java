package unnamed;

/**
 * One route step as the street-view pager shows it: the panorama to open (label, the step's
 * place as GeoPoint text, which the server takes as "the panorama nearest this point"), its
 * title and description, and the points before (previousPoint), at (stepPoint) and after
 * (nextPoint) the step, from which the pager draws the direction of travel. Carried in a
 * "streetview_directionstep:" link as fields separated by '\002', points as GeoPoint text.
 */
public final class StreetViewStep {
    public final String label;
    public final String title;
    public final String description;
    public final GeoPoint stepPoint;
    public final GeoPoint nextPoint;
    public final GeoPoint previousPoint;

    private StreetViewStep(String label, String title, String description, GeoPoint stepPoint,
                           GeoPoint nextPoint, GeoPoint previousPoint) {
        this.label = label;
        this.title = title;
        this.description = description;
        this.stepPoint = stepPoint;
        this.nextPoint = nextPoint;
        this.previousPoint = previousPoint;
    }

    /** The step from one point to another, with the route points before and after it. */
    public StreetViewStep(GeoPoint from, GeoPoint to, String description, String title,
                          GeoPoint previous, GeoPoint next) {
        this(from == null ? null : from.encode(), title, description, from,
                next != null ? next : to, previous);
    }

    public boolean hasLabel() {
        return !StringUtil.isEmpty(this.label);
    }

    public void serialize(StringBuffer out) {
        out.append(text(this.label)).append('\002');
        out.append(text(this.title)).append('\002');
        out.append(text(this.description)).append('\002');
        out.append(point(this.stepPoint)).append('\002');
        out.append(point(this.nextPoint)).append('\002');
        out.append(point(this.previousPoint));
    }

    private static String text(String s) {
        return s == null ? "" : s;
    }

    private static String point(GeoPoint p) {
        return p == null ? "" : p.encode();
    }

    public static StreetViewStep parse(String s) {
        String[] f = StringUtil.split(s, '\002');
        return new StreetViewStep(field(f, 0), field(f, 1), field(f, 2), GeoPoint.parse(field(f, 3)),
                GeoPoint.parse(field(f, 4)), GeoPoint.parse(field(f, 5)));
    }

    private static String field(String[] f, int i) {
        return i < f.length ? f[i] : "";
    }
}
