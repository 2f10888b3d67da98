/*
 * Declares an item that reports a one-byte type code and a GeoPoint position.
 */
package unnamed;

public interface Cell {
    byte getType();

    GeoPoint getPosition();
}
