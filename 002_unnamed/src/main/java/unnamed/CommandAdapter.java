package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Turns MIDP commands of the canvas and its alerts back into the program's soft-key commands and
 * passes them on.
 */
public final class CommandAdapter implements CommandListener {
    private final Notifiable listener;

    public CommandAdapter(Notifiable listener) {
        this.listener = listener;
    }

    public final void commandAction(Command command, Displayable source) {
        SoftCommand mode = MainCanvas.findKey(command);
        if (mode != null && listener != null) {
            listener.onCommand(mode, source);
        }
    }
}
