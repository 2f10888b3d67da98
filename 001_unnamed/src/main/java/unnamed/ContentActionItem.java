package unnamed;

public final class ContentActionItem extends ContactInfo
{
	public OptionMenu content;

	public ContentActionItem(String text,String normalUrl,String activeUrl,int arg)
	{
	super(text, normalUrl, activeUrl, arg);
	}
	/**
	 * Marks the item selected and refreshes its content page when one is attached.
	 */
	public final void onActivated()
	{
		expanded=true;
		if(content!=null) content.resetPosition();
	}
}
