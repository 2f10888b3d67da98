package unnamed;

/**
 * An image or page kept with a place, under the key a page asks for it by.
 */
public final class PlaceResource {
    public final String key;
    public final byte[] data;

    public PlaceResource(String key, byte[] data) {
        this.key = key;
        this.data = data;
    }
}
