package javax.microedition.location;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The emulated GPS of the LocationProvider stand-in: a fixed position, sent to the listener every
 * interval seconds on a timer thread.
 */
final class FixedProvider extends LocationProvider {
    private final double latitude;
    private final double longitude;
    private final float accuracy;
    private Timer timer;

    FixedProvider(double latitude, double longitude, float accuracy) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
    }

    public int getState() {
        return AVAILABLE;
    }

    public Location getLocation(int timeout) {
        return new Location(new QualifiedCoordinates(latitude, longitude, accuracy),
                System.currentTimeMillis());
    }

    public synchronized void setLocationListener(final LocationListener listener, int interval,
            int timeout, int maxAge) {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (listener == null) {
            return;
        }
        // Intervals of 0 or -1 both give one-second updates here. JSR-179 instead takes -1 as the
        // provider's default interval and 0 as no location updates.
        long period = (interval > 0 ? interval : 1) * 1000L;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                listener.locationUpdated(FixedProvider.this, getLocation(-1));
            }
        }, 0, period);
    }
}
