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

  /** Colour (ARGB) of the line, or of an area's edge. */
  int getLineColor();

  /** Width of the line in pixels at the zoom level. */
  int getLineWidth(ZoomLevel zoom);

  /** Fill colour (ARGB) of an area, -1 for none. */
  int getFillColor();

  /** Colour (ARGB) of the markers at getSecondarySegments. */
  int getMarkerColor();

}
