package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Soft keys of the street view screen (StreetViewScreen): back and menu are the commands every screen
 * shares; lock shows the panorama on the whole screen and unlock goes back to the window.
 */
public final class Actions {
    public static final SoftCommand BACK = Commands.BACK;
    public static final SoftCommand MENU = Commands.MENU;
    public static final SoftCommand LOCK = SoftCommand.create(Strings.getString(459), Command.ITEM, 5);
    public static final SoftCommand UNLOCK = SoftCommand.create(Strings.getString(460), Command.ITEM, 5);

    private Actions() {
    }
}
