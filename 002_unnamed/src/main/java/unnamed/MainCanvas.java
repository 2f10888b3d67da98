/*
 * Connects the MIDP Canvas to a MainController: it forwards show, hide, size, paint and key
 * callbacks, turning each raw key code into a KeyEvent with a kind from 0 to 8. Soft commands are
 * mapped to LCDUI Commands through two static tables, so a SoftCommand keeps one Command and the
 * command listener can look it up again through findKey. When Strings.softKeys is false, the
 * canvas runs full screen and the left and right soft keys arrive as key kinds 5 and 6; when it is
 * true, setSoftKeys adds real Commands. Most callbacks call the controller directly, so
 * setController has to come first; only sizeChanged checks for null.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends Canvas
{
  private final MIDlet midlet;
  /**
   * The two maps are kept in step: one Command per SoftCommand, plus the reverse lookup used by
   * findKey.
   */
  private static Hashtable commandsByKey = new Hashtable();
  private static Hashtable keysByCommand = new Hashtable();
  private MainController controller;
  /**
   * Cached by keyRepeated, so repeated events for the same key reuse one KeyEvent.
   */
  private KeyEvent lastEvent;
  /**
   * Cleared on the first paint, which passes the real canvas size to Toolkit before anything is
   * drawn.
   */
  private boolean firstPaint = true;
  public SoftCommand leftCommand = null;
  public SoftCommand rightCommand = null;

  /**
   * Returns null for a Command that getCommand did not create.
   */
  public static SoftCommand findKey(Command command) { return (SoftCommand)keysByCommand.get(command); }

  public final void pointerDragged(int x, int y)
  {
  }

  public final void pointerReleased(int x, int y)
  {
  }

  public final void pointerPressed(int x, int y)
  {
  }

  public final void showNotify() {
    this.controller.onShow();
  }

  public final void hideNotify() {
    this.controller.onHide();
  }

  public final void sizeChanged(int w, int h) {
    Toolkit.setScreenSize(w, h);
    // The platform can call this before setController has run; Toolkit still receives the size in
    // that case.
    if (this.controller != null)
      this.controller.onResize(w, h);
  }

  private KeyEvent createKeyEvent(int rawKey, boolean repeated)
  {
    int charCode = Strings.toCode(rawKey);

    int gameAction = Strings.getInstance().gameActionFor(this, charCode);

    int kind = 0;

    // -9999 gives kind 0 without checking the other rules.
    if (rawKey == -9999) {
      kind = 0;
    } else {
      // Checks run in order: function key gives 7, left and right soft keys give 5 and 6 (only in
      // full-screen mode), clear or back gives 8, then game actions.
      if (Strings.getInstance().isFunctionKey(this, rawKey))
        kind = 7;
      else if ((rawKey == (Strings.keyLeft) ) && (!Strings.softKeys))
        kind = 5;
      else if ((rawKey == (Strings.keyRight) ) && (!Strings.softKeys))
        kind = 6;
      else if ((rawKey == (Strings.keyClear) ) || (rawKey == (Strings.keyBack) ))
        kind = 8;
      else {
        // Game actions 1, 6, 2 and 5 match Canvas.UP, DOWN, LEFT and RIGHT and become kinds 1 to
        // 4; anything else, Canvas.FIRE included, is kind 0.
        switch (gameAction) {
        case 1:
          kind = 1;
          break;
        case 6:
          kind = 2;
          break;
        case 2:
          kind = 3;
          break;
        case 5:
          kind = 4;
          break;
        default:
          kind = 0;
        }
      }
    }

    return new KeyEvent(rawKey, charCode, kind, repeated);
  }

  /**
   * Creates one Command per SoftCommand on first use and records it in both tables. The tables are
   * static, so every canvas shares the same Commands.
   */
  private static Command getCommand(SoftCommand mode)
  {
    Command command = (Command)commandsByKey.get(mode);
    if (command == null) {
      command = new Command(mode.label, mode.commandType, mode.priority);

      commandsByKey.put(mode, command);
      keysByCommand.put(command, mode);
    }
    return command;
  }

  public MainCanvas(MIDlet midlet) {
    this.midlet = midlet; } 
  public final void removeSoftKey(SoftCommand mode) { removeCommand(getCommand(mode)); } 
  public final void addSoftKey(SoftCommand mode) { addCommand(getCommand(mode)); } 
  public final void show() { Display.getDisplay(this.midlet).setCurrent(this); } 
  public final void runLater(Runnable runnable) { Display.getDisplay(this.midlet).callSerially(runnable); }

  private void dispatchKey(KeyEvent event)
  {
    this.controller.dispatch(event);
    System.currentTimeMillis();
  }

  public final void keyReleased(int keyCode)
  {
    KeyEvent event = createKeyEvent(keyCode, false);
    // Releases skip dispatchKey and go straight to controller.handleKey.
    this.controller.handleKey(event);
  }

  public final void keyPressed(int keyCode)
  {
    KeyEvent event = createKeyEvent(keyCode, false);
    dispatchKey(event);
  }

  public final void keyRepeated(int keyCode)
  {
    // A new event, with its repeated flag set, is built only when the key differs from the cached
    // one.
    if ((this.lastEvent == null) || (keyCode != this.lastEvent.keyCode)) {
      this.lastEvent = createKeyEvent(keyCode, true);
    }
    dispatchKey(this.lastEvent);
  }

  public final void paint(Graphics g)
  {
    if (this.firstPaint) {
      this.firstPaint = false;
      sizeChanged(getWidth(), getHeight());
    }
    this.controller.onPaint(new CanvasPainter(g));
  }

  public final void setSoftKeys(SoftCommand left, SoftCommand right) {
    // In full-screen mode no Commands are shown, so the soft key state is left untouched.
    if (!Strings.softKeys)
      return;
    // Each side is handled on its own: null removes the current command, a different one replaces
    // it, and an equal one changes nothing.
    if ((left == null) && (this.leftCommand != null)) {
      removeSoftKey(this.leftCommand);
      this.leftCommand = null;
    }
    else if ((left != null) && (!left.equals(this.leftCommand))) {
      if (this.leftCommand != null)
        removeSoftKey(this.leftCommand);
      this.leftCommand = left;
      addSoftKey(this.leftCommand);
    }

    if ((right == null) && (this.rightCommand != null)) {
      removeSoftKey(this.rightCommand);
      this.rightCommand = null;
    }
    else if ((right != null) && (!right.equals(this.rightCommand))) {
      if (this.rightCommand != null)
        removeSoftKey(this.rightCommand);
      this.rightCommand = right;
      addSoftKey(this.rightCommand);
    }
  }

  public final void showAlert(String title, String message, boolean cancellable, SoftCommand[] modes, Notifiable listener)
  {
    Display display = Display.getDisplay(this.midlet);
    Displayable current = display.getCurrent();
    // If an Alert is already showing, the new one is dropped rather than stacked.
    if ((current instanceof Alert))
      return;
    Alert alert = new Alert(title, message, null, AlertType.ERROR);
    // FOREVER keeps the alert up until the user dismisses it.
    alert.setTimeout(Alert.FOREVER);

    boolean hasCommands = false;
    if (modes != null) {
      hasCommands = true;
      for (int i = 0; i < modes.length; i++) {
        alert.addCommand(getCommand(modes[i]));
      }
    }
    // The cancel command comes from the controller's cancelAction and is added after any given
    // modes.
    if (cancellable) {
      hasCommands = true;
      alert.addCommand(getCommand(this.controller.cancelAction));
    }

    // The listener is attached only when commands were added; otherwise the alert keeps its
    // default dismiss behaviour.
    if (hasCommands)
    {
      alert.setCommandListener(new CommandAdapter(listener));
    }

    Display.getDisplay(this.midlet).setCurrent(alert);
  }

  public final void setController(MainController handler) {
    this.controller = handler;
    new ScreenBase();
    // The two settings are exclusive: without soft keys the canvas goes full screen, and with them
    // the controller receives Commands through a CommandAdapter.
    if (!Strings.softKeys)
      setFullScreenMode(true);
    if (Strings.softKeys)
      setCommandListener(new CommandAdapter(handler));
  }
}
