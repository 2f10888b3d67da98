package javax.microedition.location;

/**
 * Stand-in for the JSR-179 LocationException.
 */
public class LocationException extends Exception {
    public LocationException(String message) {
        super(message);
    }
}
