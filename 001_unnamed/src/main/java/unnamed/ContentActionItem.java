/*
 * A list entry that, when activated, marks itself expanded and resets the position of its attached
 * menu if one is set.
 */
package unnamed;

public final class ContentActionItem extends ListEntry
{
	public OptionMenu content;

	public ContentActionItem(String name,String shortName,String label,int index)
	{
	super(name, shortName, label, index);
	}
	public final void onActivated()
	{
		expanded=true;
		if(content!=null) content.resetPosition();
	}
}
