package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen shown as the page of a CardStack tab. defaultFocus is the child that gets focus when its
 * tab is selected.
 */
public abstract class Form extends SoftKeyScreen
{
	public SoftKeyScreen owner;
	public Widget defaultFocus;

	public Form(int id,int x,int y,int w,int h,int bgColor)
	{
		super(id, x, y, w, h, bgColor);
	}

	public void refresh()
	{
		if(activeChild != null) setActiveChild(activeChild);
	}

	/**
	 * Called when the tab holding this form is closed; stops the children's timers.
	 */
	public void onTabClosed()
	{
		unload();
	}
}
