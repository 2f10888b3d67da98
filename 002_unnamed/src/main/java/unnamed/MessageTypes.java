package unnamed;

/**
 * Message schemas of the street-view panorama lookup (request type 40, TileOverlay). Field numbers
 * run in one sequence through a table and the tables nested in it.
 */
public final class MessageTypes {
    /** A point: 1 latitude, 2 longitude, both in millionths of a degree. */
    public static final SparseTable POINT = new SparseTable("POINT")
            .put(533, 1, null).put(533, 2, null);

    /** 16: the reply format version asked for (the callers send 2). */
    public static final SparseTable SEGMENT = new SparseTable("SEGMENT").put(533, 16, null);

    /**
     * Panorama description (reply field 3), read by PanoramaSession: 4 panorama id, 5 location
     * (POINT), 6 panorama width and 7 height in pixels at the finest level, 8 number of levels,
     * 9 tile size in pixels, 10 heading (0..65535) of the image's centre column, 11 repeated
     * neighbour link {12 heading 0..65535, 13 panorama id}, 14 true when there is no imagery,
     * 15 the imagery it comes from, 16 projection header (PanoramaSession).
     */
    public static final SparseTable PANORAMA = new SparseTable("PANORAMA")
            .put(537, 4, null).put(539, 5, POINT).put(533, 6, null).put(533, 7, null)
            .put(533, 8, null).put(533, 9, null).put(533, 10, null)
            .put(1051, 11, new SparseTable("LINK").put(533, 12, null).put(537, 13, null))
            .put(536, 14, null).put(537, 15, null).put(540, 16, null);

    /**
     * Request: 1 panorama id or 2 point; 17 ask for tiles; 33 tile options {34 SEGMENT, 35 tile
     * size, 36 level, 37 {39 record id, 40 index}}.
     */
    public static final SparseTable ROOT = new SparseTable("ROOT")
            .put(537, 1, null).put(539, 2, POINT).put(539, 17, new SparseTable("TILES"))
            .put(539, 33, new SparseTable("TILE_OPTIONS").put(539, 34, SEGMENT)
                    .put(533, 35, null).put(533, 36, null)
                    .put(539, 37, new SparseTable("OFFSET").put(533, 39, null).put(533, 40, null)));

    /**
     * Reply: 2 panorama id (empty when there is none), 3 PANORAMA, 17 tiles {19 level, 22 repeated
     * tile {23 column, 24 row, 25 image bytes}}.
     */
    public static final SparseTable STATE = new SparseTable("STATE")
            .put(537, 2, null).put(539, 3, PANORAMA)
            .put(539, 17, new SparseTable("TILES").put(533, 19, null)
                    .put(1051, 22, new SparseTable("TILE").put(533, 23, null).put(533, 24, null)
                            .put(540, 25, null)));
}
