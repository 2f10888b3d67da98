/*
 * Base class for the on-screen controls. It holds each control's absolute position and size, a
 * focus flag, neighbour ids for key navigation and the last touch point. All widgets share one
 * font and one colour set. Each widget belongs to a parent SoftKeyScreen: setPosition adds the
 * parent's position, and hit tests and repaints add the parent's scroll offsets. handleKey and
 * onPointerPressed move focus through the parent, by neighbour id or by hit test.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import galmeVia.galmeVia_2;

public abstract class Widget
{

	public int height;
	public int width;
	public int posX;
	public int posY;
	public boolean selected;
	/**
	 * The id other widgets name as a neighbour and that activateChildById looks up.
	 */
	public final int id;
	public SoftKeyScreen parent;
	/**
	 * Last touch point recorded for this widget, in screen coordinates.
	 */
	public int touchX;
	public int touchY;
	public boolean touchable;
	/**
	 * Neighbour child ids used by handleKey. A value of -1 means none.
	 */
	public int upNeighbor;
	public int downNeighbor;
	public int leftNeighbor;
	public int rightNeighbor;
	public static Font defaultFont;
	public int rowHeight;
	public boolean visible;
	public static int colorBackground = 16777215;
	public static int colorBorder;
	public static int colorFocusTop;
	public static int colorFocusShadowA;
	public static int colorFocusShadowB;
	public static int colorFocusShadowC;
	public static int colorFocusBottom;
	public static int colorHighlight;
	public static int colorText;
	public static int colorAccent;
	public static int colorPressed;
	public static int colorHover;
	public static int colorShade;
	public static int colorLight;
	public Widget(int id,SoftKeyScreen parent)
	{
		this.visible = true;
		this.id = id;
		this.parent = parent;
		touchable = true;
		rightNeighbor = leftNeighbor = downNeighbor = upNeighbor = -1;
		// Every new widget resets the shared font, sized by fontSize. Row height is the font
		// height plus 4 px.
		defaultFont = Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,galmeVia_2.fontSize);
		rowHeight = defaultFont.getHeight() + 4;
	}

	public boolean canFocus(){return true;}

	public static String colorMarkup(int color)
	{
		String s;
		// Pads the hex value to six digits. For example, 0xCC becomes "0000cc" and yields "
		// <clr#0x0000cc/> ". Longer values are not trimmed.
		for(s = Integer.toHexString(color);s.length() < 6;s = new StringBuffer().append("0").append(s).toString());
		return new StringBuffer().append(" <clr#0x").append(s).append("/> ").toString();
	}

	public abstract void unload();
	public int getHeight(){
	return height;
	}
	public int getWidth(){
	return width;
	}
	public abstract void onEnter();
	public static boolean contains(int x,int y,int rectX,int rectY,int width,int height)
	{
		// Edges are excluded because the comparisons are strict. For example, x == rectX is
		// outside.
		return x > rectX && x < rectX + width && y > rectY && y < rectY + height;
	}

	/**
	 * Direction codes: 100 up, 200 down, 300 left, 400 right. Any other code moves nowhere.
	 */
	public boolean handleKey(int direction)
	{
		switch(direction)
		{
			case 100:
				return parent.activateChildById(upNeighbor);
			case 200:
				return parent.activateChildById(downNeighbor);
			case 300:
				return parent.activateChildById(leftNeighbor);
			case 400:
				return parent.activateChildById(rightNeighbor);
			default:
				return false;
		}
	}

	public void deselect(){
		selected = false;
	}

	public void paintAt(Graphics graphics,int x,int y)
	{
		// Only a focused widget paints its frame. x and y offset the widget's own position.
		if(selected) paintFrame(graphics,x + posX,y + posY,width,height);
	}

	public void paintFrame(Graphics graphics,int x,int y,int width,int height)
	{
		// Clears the area first. A focused widget then gets light top and left edges, three shadow
		// bands near the bottom and closing bottom and right edges. An unfocused widget gets a
		// plain border.
		graphics.setColor(colorBackground);
		graphics.fillRect(x,y,width,height);
		if(selected)
		{
			graphics.setColor(colorFocusTop);
			graphics.drawRect(x + 1,y,width - 2,0);
			graphics.drawRect(x,y + 1,0,height - 2);
			graphics.setColor(colorFocusShadowA);
			graphics.drawRect(x + 1,y + height - 7,width - 1,1);
			graphics.setColor(colorFocusShadowB);
			graphics.drawRect(x + 1,y + height - 5,width - 1,1);
			graphics.setColor(colorFocusShadowC);
			graphics.drawRect(x + 1,y + height - 3,width - 1,2);
			graphics.setColor(colorFocusBottom);
			graphics.drawRect(x + 1,y + height,width - 1,0);
			graphics.drawRect(x + width,y + 1,0,height - 2);
		} else
		{
			graphics.setColor(colorBorder);
			graphics.drawRect(x,y,width,height);
		}
	}

	public boolean handleClick(int x, int y){return false;}

	public boolean onPointerPressed(int x, int y)
	{
		// The parent gets the touch point even when this widget is missed.
		parent.setTouchPoint(x, y);
		// The widget's bounds are shifted by the parent's scroll before the hit test.
		if(touchable && contains(x, y, posX + parent.scrollX, posY + parent.scrollY, width, height))
		{
			setTouchPoint(x, y);
			parent.setActiveChild(this);
			return true;
		} else
		{
			return false;
		}
	}

	public boolean isOver(int x, int y)
	{
		// Unlike onPointerPressed, this only counts a point while the widget is focused.
		if(touchable && selected && contains(x, y, posX + parent.scrollX, posY + parent.scrollY, width, height)) return true;
		else return false;
	}

	public final void repaintArea()
	{
		// Repaints only this widget's area, adjusted for scroll, or the whole canvas when there is
		// no parent.
		if(parent != null)
			parent.repaintRegion(posX + parent.scrollX, posY + parent.scrollY, width, height);
		else
			MainCanvas.instance.repaint();
	}

	public void select(){
	selected = true;
	}

	public final void setNeighbors(int left, int right, int up, int down)
	{
		upNeighbor = up;
		downNeighbor = down;
		leftNeighbor = left;
		rightNeighbor = right;
	}

	public final void setTouchPoint(int x, int y){
	touchX = x;
	touchY = y;
	}
	public void setPosition(int posX,int posY)
	{
		this.posX = posX;
		this.posY = posY;
		// The coordinates are taken as relative to the parent and stored as absolute. For example,
		// a parent at (10, 20) and setPosition(3, 0) give (13, 20). The parent's position must
		// therefore be set first.
		if(parent != null)
		{
			this.posX += parent.posX;
			this.posY += parent.posY;
		}
	}

	public void setBounds(int x,int y,int width,int height)
	{
		// Sets the position through setPosition, so the parent offset applies here too.
		setPosition(x, y);
		this.width = width;
		this.height = height;
	}

	static
	{
		// Text colour starts as 0, which is black.
		colorText = 0;
	}

       
}
