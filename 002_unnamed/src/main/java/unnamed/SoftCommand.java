package unnamed;

/**
 * A soft-key command: a label, the MIDP Command type and a priority; toString gives the label.
 */
public final class SoftCommand
{
  public final String label;
  public final int commandType;
  public final int priority;

  private SoftCommand(String label, int commandType, int priority)
  {
    this.label = label;
    this.commandType = commandType;
    this.priority = priority;
  }

  public static SoftCommand create(String label, int commandType, int priority)
  {
    return new SoftCommand(label, commandType, priority);
  }

  public final String toString()
  {
    return this.label;
  }
}
