/*
 * Gets position fixes from the JSR-179 provider, which is looked up on first use and then cached.
 * A lookup that throws LocationException or SecurityException leaves it null, so the source
 * reports unavailable and start does nothing. start registers this class as the listener with a
 * 5-second interval, and stop removes it. Each valid Location becomes microdegree coordinates, an
 * accuracy and an age passed to onFix, and provider state changes pass to onState.
 */
package unnamed;

import javax.microedition.location.Criteria;
import javax.microedition.location.Location;
import javax.microedition.location.LocationException;
import javax.microedition.location.LocationListener;
import javax.microedition.location.LocationProvider;
import javax.microedition.location.QualifiedCoordinates;

/**
 * Position from the device's own positioning (GPS) through the JSR-179 location API, with a fix
 * every 5 seconds while started.
 */
public final class DeviceSource extends LocationSource implements LocationListener {
    /**
     * Seconds between updates. The -1 timeout and maximum-age arguments ask the provider for its
     * defaults.
     */
    private static final int INTERVAL = 5;
    private LocationProvider provider;

    public DeviceSource(TileOverlay owner, String name) {
        super(owner, name, 0);
    }

    private LocationProvider provider() {
        if (provider == null) {
            try {
                provider = LocationProvider.getInstance(new Criteria());
            } catch (LocationException e) {
                provider = null;
            } catch (SecurityException e) {
                provider = null;
            }
        }
        return provider;
    }

    public boolean isAvailable() {
        LocationProvider p = provider();
        return p != null && p.getState() == LocationProvider.AVAILABLE;
    }

    public boolean isInstant() {
        return false;
    }

    public boolean isOnce() {
        return false;
    }

    public void start() {
        LocationProvider p = provider();
        if (p != null) {
            // pending is set only when the source is not already active.
            pending = !active;
            p.setLocationListener(this, INTERVAL, -1, -1);
        }
    }

    public void stop() {
        if (provider != null) {
            // A null listener stops the updates.
            provider.setLocationListener(null, -1, -1, -1);
        }
        active = false;
        pending = false;
    }

    /** Starting the updates again brings a fix at once. */
    public void refresh() {
        if (provider != null && (active || pending)) {
            provider.setLocationListener(this, INTERVAL, -1, -1);
        }
    }

    public void locationUpdated(LocationProvider p, Location location) {
        if (location == null || !location.isValid()) {
            return;
        }
        QualifiedCoordinates c = location.getQualifiedCoordinates();
        // Coordinates are truncated to millionths of a degree, so latitude 52.5201234 gives
        // 52520123.
        GeoPoint fix = new GeoPoint((int) (c.getLatitude() * 1000000), (int) (c.getLongitude() * 1000000));
        int ageSeconds = (int) ((System.currentTimeMillis() - location.getTimestamp()) / 1000);
        // Accuracy in metres is cut to an int, and an unknown (NaN) accuracy becomes 0.
        onFix(fix, (int) c.getHorizontalAccuracy(), ageSeconds);
    }

    public void providerStateChanged(LocationProvider p, int newState) {
        onState(newState);
    }
}
