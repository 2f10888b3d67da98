package unnamed;

/**
 * Counts what happens in one Street View session: the panoramas seen, the highest zoom level and
 * the menu openings. start() logs the finished session, if any, as event 60 "sv" with
 * "|p=panoramas|z=zoom|m=menus|s=seconds|" and begins a new one.
 */
public final class MapStats {
    private static long startTime;
    private static int panoramas;
    private static int maxZoom;
    private static int menus;
    private static String lastId;

    public static synchronized void start() {
        if (startTime != 0) {
            EventLogger.appendEvent((short) 60, "sv", EventLogger.escapeAndJoin(new String[] {
                "p=" + panoramas, "z=" + maxZoom, "m=" + menus,
                "s=" + (System.currentTimeMillis() - startTime) / 1000}));
        }
        startTime = System.currentTimeMillis();
        panoramas = 0;
        maxZoom = 0;
        menus = 0;
        lastId = null;
    }

    /** A panorama is shown; a new id counts as one more seen. */
    public static synchronized void setSource(String id, GeoPoint point, String key) {
        if (id != null && !id.equals(lastId)) {
            panoramas++;
            lastId = id;
        }
    }

    public static synchronized void setZoomLevel(int zoom) {
        if (zoom > maxZoom) {
            maxZoom = zoom;
        }
    }

    public static synchronized void setMenuPressed(boolean pressed) {
        if (pressed) {
            menus++;
        }
    }
}
