package unnamed;

/**
 * Message schemas of the map-view query (request type 50, CanvasPainter).
 */
public final class Protocol {
    /** A point: 1 latitude, 2 longitude, both in ten-millionths of a degree. */
    public static final SparseTable POINT = new SparseTable("POINT")
            .put(533, 1, null).put(533, 2, null);

    /** The visible map: 1 centre (POINT), 2 width, 3 height in pixels, 4 top edge (GeoPoint.y). */
    public static final SparseTable VIEW = new SparseTable("VIEW")
            .put(539, 1, POINT).put(533, 2, null).put(533, 3, null).put(533, 4, null);

    /** Request: 1 point (POINT), 3 view (VIEW), 4 flag. */
    public static final SparseTable STATE_OUT = new SparseTable("STATE_OUT")
            .put(539, 1, POINT).put(539, 3, VIEW).put(536, 4, null);

    /** Reply: 1 state, 2 repeated entry {1 {1 id}, 2 repeated text}. */
    public static final SparseTable STATE_IN = new SparseTable("STATE_IN")
            .put(533, 1, null)
            .put(1051, 2, new SparseTable("ENTRY")
                    .put(539, 1, new SparseTable("ENTRY_ID").put(533, 1, null))
                    .put(1049, 2, null));
}
