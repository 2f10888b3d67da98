/*
 * Callback that receives the DropdownBox that raised an event and an index.
 */
package unnamed;

public interface ItemListener
{
    void onItemEvent(final DropdownBox box, final int index);
}
