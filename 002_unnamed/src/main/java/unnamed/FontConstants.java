package unnamed;

/**
 * Every constant is created when this class is first initialised, reading StringTable at that
 * moment. So StringTable must be ready before any field here is used, and each field stays one
 * shared instance.
 */
public final class FontConstants {

  public static final TravelMode TITLE_FONT = TravelMode.create(Strings.getString(19), TravelMode.MODE_TRANSIT, 10);

  public static final TravelMode HEADER_FONT = TravelMode.create(Strings.getString(36), TravelMode.MODE_TRANSIT, 10);

  public static final TravelMode BODY_FONT = TravelMode.create(Strings.getString(323), TravelMode.MODE_BIKE, 5);

  public static final TravelMode CAPTION_FONT = TravelMode.create(Strings.getString(436), TravelMode.MODE_FLIGHT, 5);

  public static final TravelMode MENU_FONT = TravelMode.create(Strings.getString(457), TravelMode.MODE_BIKE, 5);

  public static final TravelMode LABEL_FONT = TravelMode.create(Strings.getString(200), TravelMode.MODE_BIKE, 10);

  public static final TravelMode BUTTON_FONT = TravelMode.create(Strings.getString(11), TravelMode.MODE_DRIVE, 15);

  public static final TravelMode TOOLTIP_FONT = TravelMode.create(Strings.getString(221), TravelMode.MODE_DRIVE, 15);

  public static final TravelMode STATUS_FONT = TravelMode.create(Strings.getString(231), TravelMode.MODE_BIKE, 5);

  public static final TravelMode DIALOG_FONT = TravelMode.create(Strings.getString(1), TravelMode.MODE_BIKE, 5);

  public static final TravelMode MONO_FONT = TravelMode.create(Strings.getString(48), TravelMode.MODE_TAXI, 7);

  public static final TravelMode HINT_FONT = TravelMode.create(Strings.getString(144), TravelMode.MODE_BIKE, 5);

  public static final TravelMode FOOTER_FONT = TravelMode.create(Strings.getString(80), TravelMode.MODE_FLIGHT, 7);

  public static final TravelMode NOTE_FONT = TravelMode.create(Strings.getString(134), TravelMode.MODE_FLIGHT, 5);

  public static final TravelMode ERROR_FONT = TravelMode.create(Strings.getString(154), TravelMode.MODE_FLIGHT, 5);
}
