package unnamed;

/**
 * Receives the id of the OptionMenu entry that was chosen.
 */
public interface MenuListener
{
    public void onCommand(int id);
}
