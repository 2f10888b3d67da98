/*
 * Lets a map result report its zoom level, segments, points and message buffer, and read or
 * replace its origin and destination queries.
 */
package unnamed;

public interface ResultItem {
    public ZoomLevel zoomFor(MapView view);

    public int getSegment(int index);

    public GeoPoint[] getPoints();

    public MessageBuffer getBuffer();

    public Query getOrigin();

    public void setOrigin(Query origin);

    public Query getDestination();

    public void setDestination(Query destination);
}
