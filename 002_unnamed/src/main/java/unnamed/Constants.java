package unnamed;

/**
 * Message schemas of the state blob (request type 43, Widget). Neither side names a field: the
 * request is empty and the reply is kept whole.
 */
public final class Constants {
    public static final SparseTable STATE_WRITE_FORMAT = new SparseTable("STATE_WRITE");
    public static final SparseTable STATE_READ_FORMAT = new SparseTable("STATE_READ");
}
