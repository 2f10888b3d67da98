package unnamed;

/**
 * Classes of characters for text layout.
 */
public final class CharClass {
    /**
     * True for white space and for the punctuation that should not stand right before an
     * ellipsis: , . ; : - ( /
     */
    public static boolean isTrimmable(char c) {
        return c <= ' ' || ",.;:-(/".indexOf(c) >= 0;
    }
}
