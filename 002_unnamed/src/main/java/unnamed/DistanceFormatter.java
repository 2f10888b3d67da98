package unnamed;

/**
 * Writes a distance in metres for reading: metres and kilometres, or with unit system 1 feet and
 * miles; one decimal below ten kilometres or miles.
 */
public final class DistanceFormatter {

    public static String format(int meters, int unitSystem) {
        if (unitSystem == 1) {
            // 1 foot = 0.3048 m; 1 mile = 5280 feet.
            int feet = (int) ((long) meters * 10000 / 3048);
            if (feet < 528) {
                return feet + " ft";
            }
            return tenths((int) ((long) feet * 10 / 5280)) + " mi";
        }
        if (meters < 1000) {
            return meters + " m";
        }
        return tenths(meters / 100) + " km";
    }

    /** A count of tenths as "12.3", or without the decimal from 100 (10.0) up. */
    private static String tenths(int t) {
        if (t >= 100) {
            return Integer.toString(t / 10);
        }
        return (t / 10) + "." + (t % 10);
    }
}
