/*
 * Holds 22 shared zoom levels made at class load and converts distances and coordinates between
 * them. The tile width doubles with each level, starting from 256 at level 1. Instances come only
 * from fromLevel, which returns null outside 1 to 22.
 */
package unnamed;

public final class ZoomLevel
{
  public final int zoomLevel;
  public final int tileWidth;
  private static final ZoomLevel[] levels = new ZoomLevel[22];

  public final String toString()
  {
    return super.toString();
  }

  private ZoomLevel(int level, int width)
  {
    this.zoomLevel = level;
    this.tileWidth = width;
  }

  public final int pixelsRatioTo(ZoomLevel zoom)
  {
    // Uses integer division: level 3 (1024) to level 5 (4096) gives 4, and the reverse gives 0.
    return zoom.tileWidth / this.tileWidth;
  }

  /**
   * At level 1, 40076000 metres maps to 256 pixels. Any result below 1 becomes 1.
   */
  public final int metersToPixels(int length)
  {
    // 40076000 is the Earth's equatorial circumference in metres.
    return Math.max(1, (int)((long)length * this.tileWidth / 40076000L));
  }

  public static ZoomLevel fromLevel(int level)
  {
    if (level >= 1 && level <= 22) {
      return levels[(level - 1)];
    }
    return null;
  }

  public final int scaleTo(int value, int targetLevel)
  {
    // Scaling 1000 from level 10 to level 8 gives 250.
    if (this.zoomLevel >= targetLevel)
      return value >> this.zoomLevel - targetLevel;
    return value << targetLevel - this.zoomLevel;
  }

  public final boolean isFinerThan(ZoomLevel zoom)
  {
    if (this.zoomLevel > zoom.zoomLevel) {
      return true;
    }
    return false;
  }

  public final ZoomLevel zoomOut()
  {
    // Above level 7 the step is one level, otherwise two, so 7 zooms out to 5 and 6 zooms in to 8.
    // Level 2 out or level 22 in gives null.
    if (this.zoomLevel > 7)
      return fromLevel(this.zoomLevel - 1);
    return fromLevel(this.zoomLevel - 2);
  }

  public final ZoomLevel zoomIn()
  {
    if (this.zoomLevel >= 7)
      return fromLevel(this.zoomLevel + 1);
    return fromLevel(this.zoomLevel + 2);
  }

  static
  {
    int width = 256;
    for (int j = 1; j <= 22; j++) {
      levels[(j - 1)] = new ZoomLevel(j, width);
      width *= 2;
    }
  }
}
