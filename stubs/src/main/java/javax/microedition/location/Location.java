package javax.microedition.location;

/**
 * Stand-in for the JSR-179 Location: coordinates and the time they were measured.
 */
public class Location {
    private final QualifiedCoordinates coordinates;
    private final long timestamp;

    protected Location(QualifiedCoordinates coordinates, long timestamp) {
        this.coordinates = coordinates;
        this.timestamp = timestamp;
    }

    public boolean isValid() {
        return coordinates != null;
    }

    public QualifiedCoordinates getQualifiedCoordinates() {
        return coordinates;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
