package unnamed;

/**
 * Message schemas of the posted item (request type 45, Item).
 */
public final class MessageTags {
    /** 1 {2 text, 3 position (GeoPoint.encode)}. */
    public static final SparseTable ITEM = new SparseTable("ITEM")
            .put(539, 1, new SparseTable("ITEM_BODY").put(537, 2, null).put(537, 3, null));

    /** The reply carries no field the client reads. */
    public static final SparseTable READ = new SparseTable("READ");
}
