package unnamed;

/**
 * Soft keys of the street view screen (MapScreen2): back and menu are the commands every screen
 * shares; lock shows the panorama on the whole screen and unlock goes back to the window.
 */
public final class Actions {
    public static final TravelMode BACK = FontConstants.BUTTON_FONT;
    public static final TravelMode MENU = FontConstants.LABEL_FONT;
    public static final TravelMode LOCK = TravelMode.create(Strings.getString(459), TravelMode.MODE_FLIGHT, 5);
    public static final TravelMode UNLOCK = TravelMode.create(Strings.getString(460), TravelMode.MODE_FLIGHT, 5);

    private Actions() {
    }
}
