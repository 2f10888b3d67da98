package unnamed;

/**
 * A travel mode holds a label and two codes; toString gives the label. The MODE_ fields hold mode
 * numbers 2 to 8.
 */
public final class TravelMode
{
  public final String label;
  public final int primaryCode;
  public final int secondaryCode;
  public static int MODE_DRIVE = 2;
  public static int MODE_TRANSIT;
  public static int MODE_BIKE = 4;
  public static int MODE_WALK = 5;
  public static int MODE_TAXI = 7;
  public static int MODE_FLIGHT = 8;

  private TravelMode(String label, int commandType, int priority)
  {
    this.label = label;
    this.primaryCode = commandType;
    this.secondaryCode = priority;
  }

  public static TravelMode create(String label, int commandType, int priority)
  {
    return new TravelMode(label, commandType, priority);
  }

  public final String toString()
  {
    return this.label;
  }

  static
  {
    MODE_TRANSIT = 3;
  }
}
