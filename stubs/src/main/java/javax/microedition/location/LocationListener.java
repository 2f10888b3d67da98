package javax.microedition.location;

/**
 * Stand-in for the JSR-179 LocationListener.
 */
public interface LocationListener {
    void locationUpdated(LocationProvider provider, Location location);

    void providerStateChanged(LocationProvider provider, int newState);
}
