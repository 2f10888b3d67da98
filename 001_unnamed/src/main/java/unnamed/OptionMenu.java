/*
 * Shows a popup list of ContentActionItem entries in a frame anchored to the bottom of the screen.
 * Each of the first ten rows gets a numbered box, and arrow marks show when entries lie above or
 * below the visible window. Keys, digits and pointer taps pick an entry. An entry without content
 * reports its index to listener.onCommand, and an entry with content expands into a nested list
 * that is painted and given keys first while expanded. Key 600, or a choice made with key 700 or
 * 500, returns focus to the widget recorded by onEnter.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionMenu extends ScrollableList
{
	public boolean hasSoftKeys;
	// 2: more entries above, 5: more entries below, 7: both
	private int arrowFlags;
	/**
	 * Static, so it is shared by every menu; each constructor sets it from the font height.
	 */
	private static int numberBoxSize;
	public MenuListener listener;
	// id of the parent's active widget when the menu was opened
	private static int savedChildId = -1;

	public OptionMenu(int id, SoftKeyScreen parent, boolean hasSoftKeys)
	{
		super(id, parent, 0, 0, MainCanvas.canvasWidth - 10, MainCanvas.canvasHeight - MainCanvas.barHeight);
		this.listener = null;
		this.arrowFlags = 0;
		this.hasSoftKeys = hasSoftKeys;
		// Rows that fit in the height, less two.
		capacity = (height / rowHeight - 2);
		placeAt(0, 0, MainCanvas.canvasWidth - 10, MainCanvas.canvasHeight);
		numberBoxSize = defaultFont.getHeight();
	}

	public final int addItem(String text)
	{
		super.prepareNewEntry();
		if (hasSoftKeys)
			entries.addElement(new ContentActionItem(text, truncateText(text, width - 8 - posX - 25), text, nextIndex++));
		else
			entries.addElement(new ContentActionItem(text, truncateText(text, width - 8 - 20 - 15), text, nextIndex++));
		// nextIndex was post-incremented, so this is the id just given to the new entry.
		return nextIndex - 1;
	}

	private void updateWidth()
	{
		int widest = 0;
		for (int i = 0; i < entries.size(); i++)
		{
			ContentActionItem entry = (ContentActionItem) entries.elementAt(i);
			int labelWidth = 0;
			if ((labelWidth = defaultFont.stringWidth(entry.value)) > widest)
			{
				widest = labelWidth;
			}
		}
		// Widest label plus padding, capped at canvasWidth. The number-box width is added after
		// the cap, so the result can exceed canvasWidth by numberBoxSize.
		width = widest + posX + 8 + 5;
		if (width > MainCanvas.canvasWidth)
		{
			width = MainCanvas.canvasWidth;
		}
		width += numberBoxSize;
	}

	public final boolean canFocus()
	{
		return false;
	}

	/**
	 * Returns false only when there is no parent to refocus.
	 */
	private boolean returnToSavedChild()
	{
		if (parent != null)
		{
			parent.activateChildById(savedChildId);
			return true;
		}
		return false;
	}

	private void drawArrows(Graphics g, int areaWidth, int areaHeight)
	{
		// Example: rowHeight 16 gives triangles 12 px wide and 6 px tall, centred on areaWidth / 2.
		int triangleSize = (rowHeight - 2 - 2) / 2;
		int left = areaWidth / 2 - triangleSize;
		int top = areaHeight - triangleSize * 2 - 1;
		g.setColor(colorBackground);
		// Flags 5 and 7 draw a downward triangle at the bottom. Flags 2 and 7 draw an upward one
		// on the same base, one pixel higher.
		if (arrowFlags == 5 || arrowFlags == 7)
		{
			g.fillTriangle(left, top + triangleSize, left + 2 * triangleSize, top + triangleSize, left + triangleSize, top + 2 * triangleSize);
		}
		top--;
		if (arrowFlags == 2 || arrowFlags == 7)
		{
			g.fillTriangle(left, top + triangleSize, left + 2 * triangleSize, top + triangleSize, left + triangleSize, top);
		}
	}

	private void drawSubmenu(Graphics g, int x, int y)
	{
		if (entries == null || entries.size() == 0)
			return;
		ContentActionItem entry = (ContentActionItem) entries.elementAt(getCurrentIndex());
		if (entry.content != null && entry.content.entries != null && entry.expanded == true)
		{
			// Example: visibleCount 6, scrollIndex 1, 3 sub-entries gives 5 > 3, so keptRows = 3 and
			// the submenu gets height - 3 * rowHeight.
			int keptRows = visibleCount - scrollIndex;
			int subEntryCount = entry.content.entries.size();
			if (keptRows > subEntryCount)
				keptRows = keptRows - (subEntryCount - 1);
			else
				keptRows = 2;
			// The submenu is re-placed only if it isn't already at the row below the top, so its
			// layout is set once per opening.
			if (entry.content.posY != rowHeight + 2)
			{
				entry.content.placeAt(posX + 20, rowHeight + 2, width - 20 - 2, height - rowHeight * keptRows);
			}
			entry.content.paintAt(g, x, y);
		}
	}

	public final boolean handleKey(int key)
	{
		System.out.println(key);
		if (entries == null)
			return false;
		ContentActionItem entry = (ContentActionItem) entries.elementAt(getCurrentIndex());
		// Key 600 goes straight back to the saved widget. Other keys go first to an expanded
		// submenu, which may consume them.
		if (key == 600)
		{
			if (returnToSavedChild())
			{
				return true;
			}
		}
		else
		{
			if (null != entry.content && entry.expanded == true && entry.content.handleKey(key))
				return true;
		}
		switch (key)
		{
		// With no submenu, focus returns and the listener is told; with a collapsed submenu it
		// expands, and with an expanded one focus returns.
		case 700:
		case 500:
			if (entry.content == null)
			{
				returnToSavedChild();
				notifyListener();
			}
			else
			{
				if (entry.expanded == true)
				{
					returnToSavedChild();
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
			return handleOtherKey(key, entry);
		}
		return true;
	}

	public final void onEnter()
	{
		resetPosition();
		// Recorded so returnToSavedChild can return to this widget. Every submenu is collapsed, so
		// the menu always opens flat.
		savedChildId = parent.activeChild.id;
		for (int i = 0; i < entries.size(); i++)
			((ContentActionItem) entries.elementAt(i)).expanded = false;
	}

	private boolean handleOtherKey(int key, ContentActionItem entry)
	{
		if (super.scrollByKey(key))
			return true;
		switch (key)
		{

		default:
			return false;
		// With soft keys, key 300 collapses the current entry's submenu; without them it is left
		// unhandled.
		case 300:
			if (hasSoftKeys)
				entry.expanded = false;
			else
				return false;
			break;
		// Key 400 expands an entry with a submenu and is reported handled even when there is none.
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
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
		ContentActionItem entry = (ContentActionItem) entries.elementAt(getCurrentIndex());
		updateArrowFlags();
		// Example: height 300, posY 0, rowHeight 20 and visibleCount 5 give frameTop 300 - 120 - 8
		// = 172 and a frame 108 px tall.
		int frameTop = height + posY - rowHeight * (visibleCount + 1) - 4 - 4;
		updateWidth();
		paintFrame(g, posX, frameTop, width, rowHeight * visibleCount + 4 + 4);
		if (hasSoftKeys)
		{
			parent.paintBottomBar(g, LanguageManager.getString("sec"), LanguageManager.getString("vazgec"));
			if (entry.expanded == false)
				drawArrows(g, width, height);
		}
		// The highlight frame covers the row at scrollIndex within the visible window.
		paintFrame(g, posX + 3, frameTop + 4 + rowHeight * scrollIndex, width - 2 - 3, rowHeight);
		drawContent(g, x, y);
		drawSubmenu(g, x, y);
		if (!hasSoftKeys)
		{
			g.setColor(colorShade);
			drawArrows(g, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
		}
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public final void drawContent(Graphics g, int x, int y)
	{
		g.setColor(colorShade);

		int rowX, firstRowY = 0;
		rowX = posX + 4;
		// Rows are drawn anchored at their bottom edge, so this is the bottom of the first visible
		// row.
		firstRowY = height + posY - rowHeight * visibleCount - 4 - 2;
		for (int i = 0; i < this.visibleCount; i++)
		{
			// topIndex + i must stay below entries.size(); placeAt caps visibleCount at the entry
			// count for this.
			ContentActionItem entry = (ContentActionItem) entries.elementAt(topIndex + i);
			if (topIndex + i == getCurrentIndex())
				g.setColor(colorPressed);
			else
				g.setColor(colorShade);
			int number;
			// The tenth row is numbered 0; rows past the tenth get no number box.
			if ((number = topIndex + i + 1) == 10)
				number = 0;
			if (number < 10)
				drawRowNumber(g, rowX, firstRowY + rowHeight * i, number);
			g.drawString(entry.value, rowX + numberBoxSize + 2, firstRowY + rowHeight * i, g.BOTTOM | g.LEFT);
			if (entry.content != null)
			{
				int triangleSize = rowHeight / 2 - 1;
				// Entries with a submenu get a right-pointing triangle at the right edge, half a
				// row tall.
				g.fillTriangle(width - 4 - triangleSize, firstRowY + rowHeight * i - 2 * triangleSize, width - 4 - triangleSize, firstRowY + rowHeight * i, width - 4, firstRowY + rowHeight * i - triangleSize);
			}
		}
	}

	private static void drawRowNumber(Graphics g, int x, int y, int number)
	{
		int color = g.getColor();
		g.setColor(colorFocusTop);
		g.drawRect(x, y - numberBoxSize, numberBoxSize, numberBoxSize);
		g.setColor(colorShade);
		// The digit is centred in the box, and the caller's colour is restored afterwards.
		g.drawString(""+number, x + (numberBoxSize - defaultFont.stringWidth(""+number))/2 + 1, y + (numberBoxSize - defaultFont.getHeight())/2+1, g.BOTTOM|g.LEFT);
		g.setColor(color);
	}

	public final boolean onPointerPressed(int x, int y)
	{
		int screenHeight = MainCanvas.canvasHeight, screenWidth = MainCanvas.canvasWidth;
		ContentActionItem entry = (ContentActionItem) entries.elementAt(getCurrentIndex());
		// The left half of the bottom bar acts as key 700 and the right half as key 600.
		if (contains(x, y, 0, screenHeight - rowHeight, screenWidth/2  , rowHeight))
		{
			return handleKey(700);
		}
		else if (contains(x, y, screenWidth/2, screenHeight - rowHeight, screenWidth/2 , rowHeight))
		{
			return handleKey(600);
		}
		if (entry.content != null && entry.expanded)
			if (entry.content.onPointerPressed(x, y))
				return true;
		// Offset from the top of the row area, the same top used for the highlight frame (frameTop + 4).
		int offsetY = (y - (height + posY - rowHeight * (visibleCount + 1) - 4));
		// Example: offsetY 45 with rowHeight 20 selects visible row 2. Taps right of scrollBarX or
		// outside the visible rows are ignored.
		if (x < scrollBarX && offsetY / rowHeight >= 0 && offsetY / rowHeight < visibleCount)
		{
			scrollIndex = offsetY / rowHeight;
			return handleKey(500);
		}
		return false;
	}

	private boolean selectIndex(int index)
	{
		if (index >= entries.size())
			return false;
		else
		{
			// scrollIndex is relative to the window, so the digit maps to the row topIndex places
			// it on.
			scrollIndex = index - topIndex;
			return handleKey(500);
		}
	}

	private void updateArrowFlags()
	{
		arrowFlags = 0;
		if (entries == null)
			return;
		if (topIndex != 0)
			arrowFlags += 2;
		if (topIndex + visibleCount < entries.size())
			arrowFlags += 5;
	}

	private void placeAt(int x, int y, int w, int h)
	{
		setBounds(x - parent.posX, y - parent.posY, w, h);
		// One row is kept back from the height. If every entry fits, visibleCount is the entry
		// count, or 0 before entries exist.
		visibleCount = height / rowHeight - 1;
		if (entries == null || entries.size() <= visibleCount)
		{
			this.visibleCount = entries == null ? 0 : entries.size();
		}
	}

	public final void unload()
	{
	}
}
