package unnamed;

public interface RouteListing extends SizedSource {

  int getRouteCount();

  int getStepCount();

  /**
   * One point array per segment.
   */
  GeoPoint[][] getSegments();

  int getSegment(int n);

  GeoPoint[] getPrimarySegments();

  GeoPoint[] getSecondarySegments();

}
