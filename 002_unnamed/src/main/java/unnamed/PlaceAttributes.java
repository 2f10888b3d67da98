package unnamed;

import java.util.Hashtable;

/**
 * A group of named values of a place (names in order, attrs from name to value), with a title
 * link (key, value).
 */
public final class PlaceAttributes {
    public final String key;
    public final String value;
    public final String[] names;
    public final Hashtable attrs;

    public PlaceAttributes(String key, String value, String[] names, Hashtable attrs) {
        this.key = key;
        this.value = value;
        this.names = names;
        this.attrs = attrs;
    }
}
