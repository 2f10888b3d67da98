package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A point on the earth: latitude and longitude in millionths of a degree, and its position x, y
 * on the Mercator world map in pixels at the finest zoom level (22, where the world is 2^29 pixels
 * wide; x grows east, y grows south). Written as text in the form "lat,lon" in degrees.
 */
public final class GeoPoint implements Geometry {
    private static final int MAX_LEVEL = 22;
    private static final long WORLD = 1L << 29;
    /** Mercator stops at this latitude, where the map is square. */
    private static final int MAX_LAT = 85051128;

    public final int lat;
    public final int lon;
    public final int x;
    public final int y;

    /** As the shape of a place: a point. */
    public int getShapeKind() {
        return 1;
    }

    public GeoPoint(int lat, int lon) {
        this.lat = lat;
        this.lon = lon;
        this.x = (int) (((long) lon + 180000000L) * WORLD / 360000000L);
        this.y = mercatorY(lat);
    }

    private static int mercatorY(int latE6) {
        latE6 = Math.max(-MAX_LAT, Math.min(MAX_LAT, latE6));
        double phi = Math.toRadians(latE6 / 1000000.0);
        double m = ln(Math.tan(Math.PI / 4 + phi / 2));
        return (int) ((1 - m / Math.PI) / 2 * WORLD);
    }

    /** Natural logarithm for positive x. */
    private static double ln(double x) {
        long bits = Double.doubleToLongBits(x);
        int exp = (int) ((bits >> 52) & 0x7FF) - 1023;
        double m = Double.longBitsToDouble((bits & 0x000FFFFFFFFFFFFFL) | 0x3FF0000000000000L);
        double s = (m - 1) / (m + 1);
        double s2 = s * s;
        double term = s;
        double sum = 0;
        for (int k = 1; k < 40; k += 2) {
            sum += term / k;
            term *= s2;
        }
        return 2 * sum + exp * 0.6931471805599453;
    }

    /** The point at world pixel (px, py) of the given zoom level. */
    public static GeoPoint fromPixel(int px, int py, ZoomLevel zoom) {
        int shift = MAX_LEVEL - zoom.zoomLevel;
        long wx = (long) px << shift;
        long wy = (long) py << shift;
        // Rounded up, so that the longitude maps back onto the same pixel.
        int lon = (int) ((wx * 360000000L + WORLD - 1) / WORLD - 180000000L);
        // Mercator y falls as latitude rises: search the latitude whose y is wy.
        int lo = -MAX_LAT;
        int hi = MAX_LAT;
        while (lo < hi) {
            int mid = (int) (((long) lo + hi + 1) / 2);
            if (mercatorY(mid) >= wy) {
                lo = mid;
            } else {
                hi = mid - 1;
            }
        }
        return new GeoPoint(lo, lon);
    }

    public int pixelX(ZoomLevel zoom) {
        return this.x >> (MAX_LEVEL - zoom.zoomLevel);
    }

    public int pixelY(ZoomLevel zoom) {
        return this.y >> (MAX_LEVEL - zoom.zoomLevel);
    }

    /** The point dx, dy pixels away at the given zoom level. */
    public GeoPoint offset(int dx, int dy, ZoomLevel zoom) {
        return fromPixel(pixelX(zoom) + dx, pixelY(zoom) + dy, zoom);
    }

    /** Distance in metres, on a sphere of the earth's equatorial radius. */
    public long distanceTo(GeoPoint other) {
        double midLat = Math.toRadians((this.lat + (double) other.lat) / 2000000.0);
        double dLon = (other.lon - (double) this.lon) * Math.cos(midLat);
        double dLat = other.lat - (double) this.lat;
        // 40075016 m per 360 degrees: 0.111319 m per millionth of a degree.
        return (long) (Math.sqrt(dLon * dLon + dLat * dLat) * 0.1113195);
    }

    public String encode() {
        return formatE6(this.lat) + "," + formatE6(this.lon);
    }

    public String toString() {
        return encode();
    }

    private static String formatE6(int v) {
        StringBuffer sb = new StringBuffer();
        if (v < 0) {
            sb.append('-');
            v = -v;
        }
        sb.append(v / 1000000).append('.');
        String frac = Integer.toString(v % 1000000);
        for (int i = frac.length(); i < 6; i++) {
            sb.append('0');
        }
        return sb.append(frac).toString();
    }

    /** Reads "lat,lon" in degrees; null when the text is not of that form. */
    public static GeoPoint parse(String text) {
        int comma = text.indexOf(',');
        if (comma < 0) {
            return null;
        }
        try {
            return new GeoPoint(parseE6(text.substring(0, comma).trim()),
                    parseE6(text.substring(comma + 1).trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int parseE6(String s) {
        boolean negative = s.startsWith("-");
        if (negative || s.startsWith("+")) {
            s = s.substring(1);
        }
        int dot = s.indexOf('.');
        String whole = dot < 0 ? s : s.substring(0, dot);
        String frac = dot < 0 ? "" : s.substring(dot + 1);
        if (frac.length() > 6) {
            frac = frac.substring(0, 6);
        }
        while (frac.length() < 6) {
            frac += "0";
        }
        int v = (whole.length() == 0 ? 0 : Integer.parseInt(whole)) * 1000000 + Integer.parseInt(frac);
        return negative ? -v : v;
    }

    /** Reads latitude and longitude as two ints. */
    public static GeoPoint read(DataInput in) throws IOException {
        int lat = in.readInt();
        return new GeoPoint(lat, in.readInt());
    }

    public static void write(GeoPoint point, DataOutput out) throws IOException {
        out.writeInt(point.lat);
        out.writeInt(point.lon);
    }

    public boolean equals(Object o) {
        if (!(o instanceof GeoPoint)) {
            return false;
        }
        GeoPoint p = (GeoPoint) o;
        return p.lat == this.lat && p.lon == this.lon;
    }

    public int hashCode() {
        return this.lat * 31 + this.lon;
    }
}
