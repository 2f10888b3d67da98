package javax.microedition.location;

/**
 * Stand-in for the JSR-179 QualifiedCoordinates: latitude and longitude in degrees with the
 * horizontal accuracy in metres.
 */
public class QualifiedCoordinates {
    private final double latitude;
    private final double longitude;
    private final float horizontalAccuracy;

    public QualifiedCoordinates(double latitude, double longitude, float horizontalAccuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }
}
