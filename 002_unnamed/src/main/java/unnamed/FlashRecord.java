package unnamed;

/**
 * The storage record that holds the image bytes of one cached tile.
 */
public final class FlashRecord {
    public final String name;

    public FlashRecord(String name) {
        this.name = name;
    }
}
