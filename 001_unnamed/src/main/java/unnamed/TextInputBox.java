/*
 * Edits text on behalf of a T9TextInput. showWithText optionally preloads the box and shows it
 * through galmeVia_2.setDisplay. commandAction then applies or discards the text, switches back to
 * mainCanvas and repaints the current screen.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import galmeVia.galmeVia_2;

/**
 * Full-screen text entry. OK hands the text to target, any other command empties the box, and
 * both return to the main canvas.
 */
public final class TextInputBox extends TextBox implements CommandListener {

    public T9TextInput target;

    /**
     * Failures while adding commands are only printed, so the box can then appear without its
     * commands.
     */
    public TextInputBox(SoftKeyScreen parent, T9TextInput target, String title, String text, int maxSize, int constraints) {
        super(title, text, maxSize, constraints);
        this.target = target;
        try {
            this.addCommands();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void commandAction(Command command, Displayable display) {
        if (command.getCommandType() == Command.OK) {
            if (target != null) {
                // setTextAtEnd receives the whole box text, including any preloaded text.
                target.setTextAtEnd(this.getString());
            }
        } else {
            // Clearing on cancel keeps the discarded text out of a later showWithText(null), which
            // leaves the box text as it is.
            this.setString("");
        }
        galmeVia_2.setDisplay(galmeVia_2.mainCanvas);
        MainCanvas.instance.currentScreen.repaintArea();
    }

    private void addCommands() throws Exception {
        this.setCommandListener(this);
        this.addCommand(new Command(LanguageManager.getString("vazgec"), Command.CANCEL, 1));
        this.addCommand(new Command(LanguageManager.getString("tamam"), Command.OK, 1));
    }

    public final void showWithText(String text) {
        if (text != null) {
            this.setString(text);
        }
        galmeVia_2.setDisplay(this);
    }
}
