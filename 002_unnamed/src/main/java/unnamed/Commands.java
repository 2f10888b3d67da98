/*
 * Builds the program's shared soft-key commands, each from a label fetched with Strings.getString,
 * a MIDP command type and a priority. Several share the same type and priority and differ only in
 * their label.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Every constant is created when this class is first initialised, reading StringTable at that
 * moment. So StringTable must be ready before any field here is used, and each field stays one
 * shared instance.
 */
public final class Commands {

  /**
   * In MIDP a lower priority number marks a more important command. So the OK and ITEM commands at
   * 5 rank ahead of CANCEL and MENU at 10, and BACK and DONE at 15.
   */
  public static final SoftCommand CANCEL = SoftCommand.create(Strings.getString(19), Command.CANCEL, 10);

  public static final SoftCommand CLOSE = SoftCommand.create(Strings.getString(36), Command.CANCEL, 10);

  public static final SoftCommand SELECT = SoftCommand.create(Strings.getString(323), Command.OK, 5);

  public static final SoftCommand OPTIONS = SoftCommand.create(Strings.getString(436), Command.ITEM, 5);

  public static final SoftCommand SAVE = SoftCommand.create(Strings.getString(457), Command.OK, 5);

  public static final SoftCommand MENU = SoftCommand.create(Strings.getString(200), Command.OK, 10);

  public static final SoftCommand BACK = SoftCommand.create(Strings.getString(11), Command.BACK, 15);

  public static final SoftCommand DONE = SoftCommand.create(Strings.getString(221), Command.BACK, 15);

  public static final SoftCommand OK = SoftCommand.create(Strings.getString(231), Command.OK, 5);

  public static final SoftCommand ACCEPT = SoftCommand.create(Strings.getString(1), Command.OK, 5);

  /**
   * DECLINE is the only EXIT command. At priority 7, like GO, it sits between the commands at 5
   * and those at 10.
   */
  public static final SoftCommand DECLINE = SoftCommand.create(Strings.getString(48), Command.EXIT, 7);

  public static final SoftCommand EDIT = SoftCommand.create(Strings.getString(144), Command.OK, 5);

  public static final SoftCommand GO = SoftCommand.create(Strings.getString(80), Command.ITEM, 7);

  public static final SoftCommand OPEN = SoftCommand.create(Strings.getString(134), Command.ITEM, 5);

  public static final SoftCommand REMOVE = SoftCommand.create(Strings.getString(154), Command.ITEM, 5);
}
