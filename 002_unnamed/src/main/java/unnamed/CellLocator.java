package unnamed;

import java.util.Date;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

/**
 * Two roles: the cell reader for phones whose vendor publishes the cell in system properties named
 * prefix + cellid, lac, mcc and mnc (cell id and area code in the given radix); and a date and
 * time picker that shows a MIDP DateField on a form of its own with an OK and a cancel command and
 * tells its listener which was chosen.
 */
public final class CellLocator implements CellReader, CommandListener {
    private final String prefix;
    private final int radix;

    /** Samsung phones: com.samsung.cellid etc., decimal. */
    public CellLocator() {
        this("com.samsung.", 10);
    }

    public CellLocator(String prefix, int radix) {
        this.prefix = prefix;
        this.radix = radix;
    }

    public CellInfo getCellInfo() {
        int cellId = Registry.getInt(prefix + "cellid", radix);
        if (cellId == -1) {
            return CellInfo.empty();
        }
        return CellInfo.create(null, -1, cellId, Registry.getInt(prefix + "lac", radix), -1,
                Registry.getInt(prefix + "mcc", 10), Registry.getInt(prefix + "mnc", 10), -1, -1, -1);
    }

    // ---- date and time picker ----

    private MIDlet midlet;
    private Notifiable listener;
    private String title;
    private SoftCommand okCommand;
    private SoftCommand cancelCommand;
    private Date date = new Date();
    private int inputMode = DateField.DATE_TIME;
    private DateField field;
    private Command ok;
    private Displayable previous;

    public CellLocator(MIDlet midlet, Notifiable listener, String title, SoftCommand okCommand,
            SoftCommand cancelCommand) {
        this(null, 10);
        this.midlet = midlet;
        this.listener = listener;
        this.title = title;
        this.okCommand = okCommand;
        this.cancelCommand = cancelCommand;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /** DateField.DATE, TIME or DATE_TIME (1, 2, 3). */
    public void setInputMode(int mode) {
        this.inputMode = mode;
    }

    /** Shows the picker over the current screen; OK keeps the picked date, cancel drops it. */
    public void show() {
        Display display = Display.getDisplay(midlet);
        previous = display.getCurrent();
        field = new DateField(null, inputMode);
        field.setDate(date);
        Form form = new Form(title);
        form.append(field);
        ok = new Command(okCommand.label, okCommand.commandType, okCommand.priority);
        form.addCommand(ok);
        form.addCommand(new Command(cancelCommand.label, cancelCommand.commandType,
                cancelCommand.priority));
        form.setCommandListener(this);
        display.setCurrent(form);
    }

    public void commandAction(Command command, Displayable source) {
        boolean accepted = command == ok;
        if (accepted && field.getDate() != null) {
            date = field.getDate();
        }
        field = null;
        if (previous != null) {
            Display.getDisplay(midlet).setCurrent(previous);
        }
        listener.onCommand(accepted ? okCommand : cancelCommand, this);
    }
}
