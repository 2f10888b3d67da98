package unnamed;

/**
 * Message schemas of the cell-tower report (request type 49, Path).
 */
public final class Tags {
    /** 16: the reply format version asked for (the callers send 2). */
    public static final SparseTable item = new SparseTable("item").put(533, 16, null);

    /** 1 item, 2 location area {3 area code, 4 signal level}. */
    public static final SparseTable group = new SparseTable("group")
            .put(539, 1, item)
            .put(539, 2, new SparseTable("area").put(537, 3, null).put(537, 4, null));

    /**
     * 1 group, 2 cell {3 text, 4 position (GeoPoint.encode), 5 sequence number, 6 country code,
     * 7 network code, 8 cell id, 9 age}.
     */
    public static final SparseTable container = new SparseTable("container")
            .put(539, 1, group)
            .put(539, 2, new SparseTable("cell").put(537, 3, null).put(537, 4, null)
                    .put(533, 5, null).put(537, 6, null).put(537, 7, null).put(537, 8, null)
                    .put(533, 9, null));

    /** One chosen option: 1 option id, 2 value. */
    public static final SparseTable cell = new SparseTable("option")
            .put(533, 1, null).put(533, 2, null);

    /**
     * Reply: 1 flag, 2 info {1 length, 2 {3 image bytes, 4 label}}, 3 extra {4 extent}.
     */
    public static final SparseTable root = new SparseTable("root")
            .put(536, 1, null)
            .put(539, 2, new SparseTable("info").put(531, 1, null)
                    .put(539, 2, new SparseTable("image").put(540, 3, null).put(537, 4, null)))
            .put(539, 3, new SparseTable("extra").put(531, 4, null));
}
