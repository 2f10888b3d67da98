/*
 * Builds a static SparseTable when the class loads; one of its entries holds a nested table named
 * "TOKENS".
 */
package unnamed;

public final class TokenRegistry {
    public static final SparseTable tokens = new SparseTable();
    
    static {
        tokens.put(537, 1, null).put(1050, 2,
                (new SparseTable("TOKENS")).put(281, 3, null).put(281, 4, null));
    }
}
