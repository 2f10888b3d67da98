package unnamed;

/**
 * Told when the fire key acts on the item it listens to.
 */
public interface ActionListener
{
    public void onItemAction();
}
