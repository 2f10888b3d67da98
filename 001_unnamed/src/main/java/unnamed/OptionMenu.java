package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Popup list of numbered entries drawn at the bottom of its bounds. Each entry may carry a submenu
 * that expands in place.
 */
public final class OptionMenu extends ScrollableList
{
	public boolean hasSoftKeys;
	// 2: more entries above, 5: more entries below, 7: both
	private int arrowFlags;
	private static int rowHeight2;
	public MenuListener listener;
	// type of the parent's active widget when the menu was opened
	private static int savedIndex = -1;

	public OptionMenu(int id, SoftKeyScreen parent, boolean hasS)
	{
		super(id, parent, 0, 0, MainCanvas2.canvasHeight - 10, MainCanvas2.canvasWidth - MainCanvas2.barHeight);
		this.listener = null;
		this.arrowFlags = 0;
		this.hasSoftKeys = hasS;
		// Computed from the bounds given to super, before placeAt below enlarges them to the full
		// screen height.
		capacity = (height / rowHeight - 2);
		placeAt(0, 0, MainCanvas2.canvasHeight - 10, MainCanvas2.canvasWidth);
		// Shared by every instance. It is the side of the row-number box and the extra width added
		// in updateWidth.
		rowHeight2 = defaultFont.getHeight();
	}

	public final int addItem(String string)
	{
		super.getPageOffset();
		if (hasSoftKeys)
			entries.addElement(new ContentActionItem(string, truncateText(string, width - 8 - posX - 25), string, pageOffset++));
		else
			entries.addElement(new ContentActionItem(string, truncateText(string, width - 8 - 20 - 15), string, pageOffset++));
		// pageOffset was post-incremented, so this is the id just given to the new entry.
		return pageOffset - 1;
	}

	private void updateWidth()
	{
		int num2 = 0;
		for (int num = 0; num < entries.size(); num++)
		{
			ContentActionItem entry = (ContentActionItem) entries.elementAt(num);
			int num3 = 0;
			if ((num3 = defaultFont.stringWidth(entry.label)) > num2)
			{
				num2 = num3;
			}
		}
		// Widest label plus padding, capped at canvasHeight. The number-box width is added after
		// the cap, so the result can exceed canvasHeight by rowHeight2.
		width = num2 + posX + 8 + 5;
		if (width > MainCanvas2.canvasHeight)
		{
			width = MainCanvas2.canvasHeight;
		}
		width += rowHeight2;
	}

	public final boolean canFocus()
	{
		return false;
	}

	private boolean activateSelected()
	{
		if (parent != null)
		{
			parent.activateChildById(savedIndex);
			return true;
		}
		return false;
	}

	private void drawArrows(Graphics g, int x, int y)
	{
		// Example: rowHeight 16 gives triangles 12 px wide and 6 px tall, centred on x / 2.
		int triangleSize = (rowHeight - 2 - 2) / 2;
		int x2 = x / 2 - triangleSize;
		int y2 = y - triangleSize * 2 - 1;
		g.setColor(colorBackground);
		if (arrowFlags == 5 || arrowFlags == 7)
		{
			g.fillTriangle(x2, y2 + triangleSize, x2 + 2 * triangleSize, y2 + triangleSize, x2 + triangleSize, y2 + 2 * triangleSize);
		}
		// The up arrow's base sits one pixel above the down arrow's, so with flag 7 the two
		// triangles don't share a row.
		y2--;
		if (arrowFlags == 2 || arrowFlags == 7)
		{
			g.fillTriangle(x2, y2 + triangleSize, x2 + 2 * triangleSize, y2 + triangleSize, x2 + triangleSize, y2);
		}
	}

	private void drawSubmenu(Graphics g, int x, int y)
	{
		if (entries == null || entries.size() == 0)
			return;
		ContentActionItem entry = (ContentActionItem) entries.elementAt(getCurrentIndex());
		if (entry.content != null && entry.content.entries != null && entry.expanded == true)
		{
			// Example: visibleCount 6, scrollIndex 1, 3 sub-entries gives 5 > 3, so num = 3 and
			// the submenu gets height - 3 * rowHeight.
			int num = visibleCount - scrollIndex;
			int num2 = entry.content.entries.size();
			if (num > num2)
				num = num - (num2 - 1);
			else
				num = 2;
			if (entry.content.posY != rowHeight + 2)
			{
				entry.content.placeAt(posX + 20, rowHeight + 2, width - 20 - 2, height - rowHeight * num);
			}
			entry.content.paintAt(g, x, y);
		}
	}

	public final boolean checkNeighbor(int keys)
	{
		System.out.println(keys);
		if (entries == null)
			return false;
		ContentActionItem entry = (ContentActionItem) entries.elementAt(getCurrentIndex());
		// If nothing is activated, 600 falls through to the switch and ends in handleOtherKey.
		if (keys == 600)
		{
			if (activateSelected())
			{
				return true;
			}
		}
		else
		{
			// An expanded submenu gets the first chance at every key except 600.
			if (null != entry.content && entry.expanded == true && entry.content.checkNeighbor(keys))
				return true;
		}
		switch (keys)
		{
		// With no submenu, the saved widget is activated and the listener is told the index. An
		// expanded submenu only reactivates the saved widget, and a collapsed one is expanded
		// through onActivated.
		case 700:
		case 500:
			if (entry.content == null)
			{
				activateSelected();
				notifyListener();
			}
			else
			{
				if (entry.expanded == true)
				{
					activateSelected();
				}
				else
				{
					entry.onActivated();
				}
			}

			break;
		// number keys select an entry directly, '0' being the tenth
		case 49:
			return selectIndex(0);
		case 50:
			return selectIndex(1);
		case 51:
			return selectIndex(2);
		case 52:
			return selectIndex(3);
		case 53:
			return selectIndex(4);
		case 54:
			return selectIndex(5);
		case 55:
			return selectIndex(6);
		case 56:
			return selectIndex(7);
		case 57:
			return selectIndex(8);
		case 48:
			return selectIndex(9);
		default:
			return handleOtherKey(keys, entry);
		}
		return true;
	}

	public final void onEnter()
	{
		resetPosition();
		// Recorded so activateSelected can return to this widget. Every submenu is collapsed, so
		// the menu always opens flat.
		savedIndex = ((Widget) parent.activeChild).id;
		for (int num = 0; num < entries.size(); num++)
			((ContentActionItem) entries.elementAt(num)).expanded = false;
	}

	private boolean handleOtherKey(int keys, ContentActionItem entry)
	{
		// Scroll keys are consumed before 300 and 400 are looked at.
		if (super.scrollByKey(keys))
			return true;
		switch (keys)
		{

		default:
			return false;
		case 300:
			if (hasSoftKeys)
				entry.expanded = false;
			else
				return false;
			break;
		// Returns true even when the entry has no submenu, so the key never reaches the parent.
		case 400:
			if (entry.content != null)
			{
				entry.onActivated();
			}
			break;
		}
		return true;
	}

	private void notifyListener()
	{
		if (listener != null)
			listener.onCommand(getCurrentIndex());
	}

	public final void paintAt(Graphics g, int x, int y)
	{
		if (entries == null)
			return;
		// The caller's clip is saved here and restored at the end, so painting the menu leaves it
		// unchanged.
		int x2 = g.getClipX();
		int y2 = g.getClipY();
		int width2 = g.getClipWidth();
		int height2 = g.getClipHeight();
		g.setClip(0, 0, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth);
		ContentActionItem entry = (ContentActionItem) entries.elementAt(getCurrentIndex());
		updateArrowFlags();
		// Top of the frame: visibleCount + 1 rows plus 8 px padding above the bottom edge.
		// Example: height 200, posY 0, rowHeight 20, 5 rows gives 72, with a 108 px frame ending
		// at 180.
		int y3 = height + posY - rowHeight * (visibleCount + 1) - 4 - 4;
		// Must precede paintFrame, which uses the new width.
		updateWidth();
		paintFrame(g, posX, y3, width, rowHeight * visibleCount + 4 + 4);
		if (hasSoftKeys)
		{
			parent.paintBottomBar(g, LanguageManager.getString("sec"), LanguageManager.getString("vazgec"));
			if (entry.expanded == false)
				drawArrows(g, width, height);
		}
		paintFrame(g, posX + 3, y3 + 4 + rowHeight * scrollIndex, width - 2 - 3, rowHeight);
		drawContent(g, x, y);
		// Drawn after the rows so an open submenu covers them.
		drawSubmenu(g, x, y);
		if (!hasSoftKeys)
		{
			g.setColor(colorShade);
			drawArrows(g, MainCanvas2.canvasHeight, MainCanvas2.canvasWidth);
		}
		g.setClip(x2, y2, width2, height2);
	}

	public final void drawContent(Graphics g, int x, int y)
	{
		g.setColor(colorShade);

		int x2, y2 = 0;
		x2 = posX + 4;
		// Rows are drawn with a BOTTOM anchor, so this is the bottom edge of the first row.
		y2 = height + posY - rowHeight * visibleCount - 4 - 2;
		for (int i2 = 0; i2 < this.visibleCount; i2++)
		{
			ContentActionItem entry = (ContentActionItem) entries.elementAt(topIndex + i2);
			if (topIndex + i2 == getCurrentIndex())
				g.setColor(colorPressed);
			else
				g.setColor(colorShade);
			int num;
			// Numbers follow the absolute index. The tenth entry shows 0, matching key 48, and
			// later entries get no box.
			if ((num = topIndex + i2 + 1) == 10)
				num = 0;
			if (num < 10)
				drawRowNumber(g, x2, y2 + rowHeight * i2, num);
			g.drawString(entry.label, x2 + rowHeight2 + 2, y2 + rowHeight * i2, g.BOTTOM | g.LEFT);
			if (entry.content != null)
			{
				int triangleSize = rowHeight / 2 - 1;
				g.fillTriangle(width - 4 - triangleSize, y2 + rowHeight * i2 - 2 * triangleSize, width - 4 - triangleSize, y2 + rowHeight * i2, width - 4, y2 + rowHeight * i2 - triangleSize);
			}
		}
	}

	private static void drawRowNumber(Graphics g, int x, int y, int i)
	{
		// The caller's colour is restored on return.
		int color = g.getColor();
		g.setColor(colorFocusTop);
		g.drawRect(x, y - rowHeight2, rowHeight2, rowHeight2);
		g.setColor(colorShade);
		g.drawString(""+i, x + (rowHeight2 - defaultFont.stringWidth(""+i))/2 + 1, y + (rowHeight2 - defaultFont.getHeight())/2+1, g.BOTTOM|g.LEFT);
		g.setColor(color);
	}

	public final boolean onPointerPressed(int x, int y)
	{
		int width2 = MainCanvas2.canvasWidth, height2 = MainCanvas2.canvasHeight;
		ContentActionItem entry = (ContentActionItem) entries.elementAt(getCurrentIndex());
		// A strip one row high split into two halves. A tap in the first half acts as key 700, in
		// the second as key 600.
		if (contains(x, y, 0, width2 - rowHeight, height2/2  , rowHeight))
		{
			return checkNeighbor(700);
		}
		else if (contains(x, y, height2/2, width2 - rowHeight, height2/2 , rowHeight))
		{
			return checkNeighbor(600);
		}
		if (entry.content != null && entry.expanded)
			if (entry.content.onPointerPressed(x, y))
				return true;
		// Offset from the top of the row area, the same top used for the highlight frame (y3 + 4).
		int i = (y - (height + posY - rowHeight * (visibleCount + 1) - 4));
		if (x < scrollBarX && i / rowHeight >= 0 && i / rowHeight < visibleCount)
		{
			scrollIndex = i / rowHeight;
			return checkNeighbor(500);
		}
		return false;
	}

	private boolean selectIndex(int k)
	{
		if (k >= entries.size())
			return false;
		else
		{
			// scrollIndex is counted from topIndex, not from the first entry.
			scrollIndex = k - topIndex;
			return checkNeighbor(500);
		}
	}

	private void updateArrowFlags()
	{
		arrowFlags = 0;
		if (entries == null)
			return;
		if (topIndex != 0)
			arrowFlags += 2;
		// Flags are summed, so both directions give 7, as drawArrows expects.
		if (topIndex + visibleCount < entries.size())
			arrowFlags += 5;
	}

	private void placeAt(int x, int y, int width2, int height2)
	{
		setBounds(x - parent.posX, y - parent.posY, width2, height2);
		// One row fewer than fits, and never more than the number of entries. Null entries give 0.
		visibleCount = height / rowHeight - 1;
		if (entries == null || entries.size() <= visibleCount)
		{
			this.visibleCount = entries == null ? 0 : entries.size();
		}
	}

	public final void layout()
	{
	}
}
