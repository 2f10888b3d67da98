package javax.microedition.location;

/**
 * Stand-in for the JSR-179 LocationProvider (MicroEmulator has no location API). The emulated
 * phone has a GPS only when the system properties location.latitude and location.longitude
 * (degrees) are set; it then reports that position, with location.accuracy metres (default 10).
 * Only the members the programs use.
 */
public abstract class LocationProvider {
    public static final int AVAILABLE = 1;
    public static final int TEMPORARILY_UNAVAILABLE = 2;
    public static final int OUT_OF_SERVICE = 3;

    protected LocationProvider() {
    }

    /** The emulated GPS, or null when the position properties are not set. */
    public static LocationProvider getInstance(Criteria criteria) throws LocationException {
        String lat = System.getProperty("location.latitude");
        String lon = System.getProperty("location.longitude");
        if (lat == null || lon == null) {
            return null;
        }
        String acc = System.getProperty("location.accuracy");
        return new FixedProvider(Double.parseDouble(lat), Double.parseDouble(lon),
                acc != null ? Float.parseFloat(acc) : 10f);
    }

    public abstract int getState();

    public abstract Location getLocation(int timeout) throws LocationException, InterruptedException;

    /** interval in seconds; -1 the provider's default; a null listener stops the updates. */
    public abstract void setLocationListener(LocationListener listener, int interval, int timeout,
            int maxAge);
}
