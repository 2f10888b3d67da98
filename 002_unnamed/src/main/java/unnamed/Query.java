package unnamed;

/**
 * One end of a route as the user gave it. kind: 1 my location, 2 a point picked on the map,
 * 3 typed text, 4 a saved place, 5 a place from a link or a route candidate. name and label are
 * shown (DirectionsWizard.formatPlace), text is the query sent to the server, point the position
 * when known, value a second line and key the server's id of a route candidate.
 */
public final class Query {
    public final int kind;
    public final String name;
    public final String label;
    public final String text;
    public final String value;
    public final String key;
    public final GeoPoint point;

    public Query(int kind, String name, String label, String text, String value, String key,
                 GeoPoint point) {
        this.kind = kind;
        this.name = name;
        this.label = label;
        this.text = text;
        this.value = value;
        this.key = key;
        this.point = point;
    }

    public static Query fromLocation(GeoPoint point) {
        return new Query(1, null, null, null, null, null, point);
    }

    public static Query fromPoint(GeoPoint point) {
        return new Query(2, null, null, null, null, null, point);
    }

    public static Query fromString(String text) {
        return new Query(3, null, text, text, null, null, null);
    }

    public static Query fromSavedPlace(TextItem place) {
        return new Query(4, place.getText(), place.getText(), place.getText(), null, null,
                place.getPoint());
    }

    /** A place from a link: its name, position, label, query text and candidate key. */
    public static Query create(String name, GeoPoint point, String label, String text, String key) {
        return new Query(5, name, label, text == null ? name : text, null, key, point);
    }

    public boolean isCurrentLocation() {
        return this.kind == 1;
    }
}
