package unnamed;

/**
 * A layer the overlay renderer draws: an area when isArea, else a line; hasItems and getCount
 * give the state the drawn tiles are checked against.
 */
public interface SizedSource {
    boolean isArea();

    boolean hasItems();

    int getCount();
}
