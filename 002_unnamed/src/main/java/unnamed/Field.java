package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

/**
 * Two kinds of input: a text entry that edits its text on a full-screen MIDP TextBox with an OK
 * and a cancel command and tells its listener which was chosen; and a group of radio buttons
 * (RadioButton) of which one is selected.
 */
public final class Field implements CommandListener {

    // ---- text entry ----

    private MIDlet midlet;
    private Notifiable listener;
    private String title;
    private SoftCommand okCommand;
    private SoftCommand cancelCommand;
    private String text = "";
    private int constraints;
    private int maxSize = 100;
    private Displayable previous;
    private TextBox box;
    private Command ok;

    public Field(MIDlet midlet, Notifiable listener, String title, SoftCommand okCommand, SoftCommand cancelCommand) {
        this.midlet = midlet;
        this.listener = listener;
        this.title = title;
        this.okCommand = okCommand;
        this.cancelCommand = cancelCommand;
    }

    public final String getText() {
        return text;
    }

    public final void setText(String text) {
        this.text = text == null ? "" : text;
    }

    /**
     * The MIDP input constraints of the entry (TextField.ANY, NUMERIC, ...).
     */
    public final void setConstraints(int constraints) {
        this.constraints = constraints;
    }

    /**
     * The most characters the entry takes.
     */
    public final void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    /**
     * Shows the entry over the current screen; OK keeps the edited text, cancel drops it, and
     * either returns to the screen shown before.
     */
    public final void edit() {
        Display display = Display.getDisplay(midlet);
        previous = display.getCurrent();
        String start = text.length() > maxSize ? text.substring(0, maxSize) : text;
        box = new TextBox(title, start, maxSize, constraints);
        ok = new Command(okCommand.label, okCommand.commandType, okCommand.priority);
        box.addCommand(ok);
        box.addCommand(new Command(cancelCommand.label, cancelCommand.commandType, cancelCommand.priority));
        box.setCommandListener(this);
        display.setCurrent(box);
    }

    public final void commandAction(Command command, Displayable source) {
        boolean accepted = command == ok;
        if (accepted) {
            text = box.getString();
        }
        box = null;
        // The listener acts first, so the screen shown again (showNotify) finds its outcome.
        listener.onCommand(accepted ? okCommand : cancelCommand, this);
        if (previous != null) {
            Display.getDisplay(midlet).setCurrent(previous);
        }
    }

    // ---- group of radio buttons ----

    private Vector options;
    private int selected = -1;

    public Field() {
        options = new Vector();
    }

    /**
     * Called by a radio button made for this group.
     */
    final void addOption(RadioButton option) {
        options.addElement(option);
        if (selected == -1) {
            selected = 0;
        }
    }

    public final RadioButton getOption(int index) {
        return (RadioButton) options.elementAt(index);
    }

    public final int getSelectedIndex() {
        return selected;
    }

    /**
     * Selects the option and repaints the one selected before.
     */
    final void select(RadioButton option) {
        int index = options.indexOf(option);
        if (index != -1 && index != selected) {
            if (selected >= 0 && selected < options.size()) {
                getOption(selected).invalidate();
            }
            selected = index;
            option.invalidate();
        }
    }

    public final void clear() {
        options.removeAllElements();
        selected = -1;
    }
}
