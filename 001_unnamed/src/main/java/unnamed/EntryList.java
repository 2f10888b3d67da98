/*
 * Keeps a vertical list of ContactGroup entries, each holding ContactItem rows, and paints them
 * inside its bounds with a scroll offset that keeps the selection near the middle. Contacts are
 * indexed by session id in entriesById so that presence, message and list-flag updates can find
 * them, and addToList, updateEntryPresence and removeFromList re-sort the owning group after each
 * change. Contacts that need confirmation are queued in pendingRequests and shown one at a time
 * through the help screen's callback dialog. onConfirm or onCancel then restores the earlier
 * screen and opens the next queued request. Groups must be added with addGroup before addContact
 * refers to them by index.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galmeVia.galmeVia_2;

public final class EntryList extends Widget implements ResultListener {

	/**
	 * Groups in display order; a contact's groupIndex is an index into this vector.
	 */
	private Vector entries;
	/**
	 * Index into entries of the group holding focus; computeScrollOffset adds up the heights of
	 * every group before it.
	 */
	public int selectedIndex;
	public ContactGroup selectedGroup;
	/**
	 * Maps an Integer session id to its ContactItem. Only contacts placed in a group are stored,
	 * so a contact waiting for confirmation can't be found by id until onConfirm registers it.
	 */
	private Hashtable entriesById;
	/**
	 * True while a confirmation dialog is open; further requests only queue until onConfirm or
	 * onCancel clears it.
	 */
	private boolean pending;
	private Vector pendingRequests = new Vector();
	private SoftKeyScreen returnScreen;
	/**
	 * Scrollbar geometry, derived from the bounds and arrow image sizes in setPosition.
	 */
	public int scrollX, scrollY, scrollTrackHeight;
	private int scrollOffset;
	public static Image upButtonImage, downButtonImage;
	/**
	 * Sum of all group heights, recomputed by computeScrollOffset on each paint; paintScrollbar
	 * reads it, so it is current only after paintAt has run.
	 */
	private int contentHeight;

	public EntryList(int id, SoftKeyScreen parent, int x, int y, int width, int height) {
		super(id, parent);
		pending = false;
		entries = new Vector();
		entriesById = new Hashtable();
		selectedIndex = 0;
		scrollX = 0;
		scrollY = 0;
		scrollTrackHeight = 0;
		// setPosition reads the arrow image sizes and the width and height, so the images and the
		// bounds must both be set before it runs.
		loadImages();
		setBounds(x, y, width, height);
		setPosition(x, y);
	}

	public final void addGroup(String name, int id) {
		ContactGroup group = new ContactGroup(name, id, parent);
		entries.addElement(group);
		// Only the first group is selected automatically here, and only while this widget has
		// focus; otherwise select() picks a group when focus arrives.
		if (selected && selectedIndex == 0 && selectedGroup == null) {
			selectedGroup = (ContactGroup) entries.elementAt(0);
			selectedGroup.select();
		}

	}

	public final void addToList(int sessionId, String list) {
		// The session id must be known, or contact is null and the next line throws.
		// contact.groupIndex is the group's index in entries.
		ContactItem contact = (ContactItem) entriesById.get(new Integer(sessionId));
		contact.addFlag(list);
		ContactGroup group = (ContactGroup) entries.elementAt(contact.groupIndex);
		group.sortItems();
	}

	public final void deliverMessage(int sessionId, String text) {
		// Unlike addToList, an unknown id is ignored here.
		ContactItem contact = (ContactItem) entriesById.get(new Integer(sessionId));
		if (contact != null)
			contact.receiveMessage(text);
	}

	public final void addContact(String email, String nick, String presenceCode, int sessionId, int groupIndex, int listFlags) {
		ContactGroup group = null;
		// With groupIndex -1 there is no group, so the item is never added to a group or to
		// entriesById.
		if (groupIndex != -1)
			group = (ContactGroup) entries.elementAt(groupIndex);
		else
			groupIndex = 0;
		// When groupIndex was -1 the item carries 0, so if such a contact is confirmed, onConfirm
		// puts it into the first group.
		ContactItem item = new ContactItem(email, nick, presenceCode, sessionId, groupIndex, listFlags, parent);
		// contacts that added us wait for the user's confirmation
		if ((listFlags & 14) == 8)
			requestAccept(item);
		else {
			if (group != null) {
				group.addItem(item);
				entriesById.put(new Integer(item.sessionId), item);
			}
		}
	}

	private void requestAccept(ContactItem item) {
		// A null item means re-ask the newest request still queued, so queued requests are
		// answered newest first.
		if (item != null)
			pendingRequests.addElement(item);
		else
			item = (ContactItem) pendingRequests.lastElement();
		if (!pending) {
			pending = true;
			// If the help screen is already showing, the dialog returns to the screen the help
			// screen would return to, not to the help screen itself.
			returnScreen = MainCanvas.instance.currentScreen == MainCanvas.instance.helpScreen ? MainCanvas.instance.helpScreen.returnScreen : MainCanvas.instance.currentScreen;
			MainCanvas.instance.helpScreen.askWithCallback(item.email + " " + LanguageManager.getString("kisiEklediUyarisi"), this, LanguageManager.getString("ekle"), LanguageManager.getString("vazgec"), item);
		}
	}

	public final void onCancel(Object param) {
		pending = false;
		MainCanvas.instance.showScreen(returnScreen);
		// param is the same item passed to askWithCallback, so this removes exactly the request
		// just answered before the next one is shown.
		pendingRequests.removeElement(param);
		if (pendingRequests.size() > 0) {
			requestAccept(null);
		}
	}

	public final void onConfirm(Object param) {
		ContactItem contact = (ContactItem) param;
		ContactGroup group = (ContactGroup) entries.elementAt(contact.groupIndex);
		group.addItem(contact);
		entriesById.put(new Integer(contact.sessionId), param);
		// The contact is placed in its group and made reachable by id before the add is sent
		// through the poll thread.
		galmeVia_2.pollThread.sendAdd(contact.email);
		pending = false;
		MainCanvas.instance.showScreen(returnScreen);
		pendingRequests.removeElement(param);
		if (pendingRequests.size() > 0) {
			requestAccept(null);
		}
	}

	public final void updateEntryPresence(int sessionId, String status, String message, int flags) {
		ContactItem contact = (ContactItem) entriesById.get(new Integer(sessionId));
		// As in addToList, an unknown session id leaves contact null and this call throws.
		contact.setStatus(status);
		// "#" leaves the message as it is
		if (!message.equals("#"))
			contact.setPersonalMessage(message);
		contact.flags = flags;
		ContactGroup group = (ContactGroup) entries.elementAt(contact.groupIndex);
		group.sortItems();
		group.repaintArea();
		MainCanvas.instance.noticeDisplay.showNotice(contact.email + ": " + MainCanvas.instance.loginPage.statusLabels.get(status));
	}

	/**
	 * The selection goes with the groups, so addGroup selects the first group of the new list.
	 */
	public final void clearEntries() {
		entriesById.clear();
		entries.removeAllElements();
		if (selectedGroup != null)
			selectedGroup.deselect();
		selectedGroup = null;
		selectedIndex = 0;
	}

	public final boolean handleKey(int key) {
		// If the selected group consumes the key, the list reports it handled. With no group
		// selected, the key is refused outright.
		if (selectedGroup == null || selectedGroup.handleKey(key)) {
			if (selectedGroup == null)
				return false;
			else
				return true;
		}
		// Moving past either end goes to super so focus can leave the list instead of moving the
		// selection.
		if (selectedIndex == 0 && key == 100
				|| (selectedIndex == entries.size() - 1
				&& key == 200))
			return super.handleKey(key);
		switch (key) {
		case 100:
			select(selectedIndex - 1);
			MainCanvas.instance.currentScreen.repaintArea();
			return true;
		case 200:
			select(selectedIndex + 1);
			MainCanvas.instance.currentScreen.repaintArea();
			return true;
		}
		return super.handleKey(key);
	}

	public final void onEnter() {
	}

	public final void unload() {
		Enumeration en = entries.elements();
		while (en.hasMoreElements()) {
			((ContactGroup) en.nextElement()).unload();
		}
	}

	private static void loadImages() {
		try {
			downButtonImage = MainCanvas.loadImage("local:/data/altOk.PNG", null);
			upButtonImage = MainCanvas.loadImage("local:/data/ustOk.PNG", null);
		} catch (Exception e) {
		}
	}

	public final void deselect() {
		super.deselect();
		if (selectedGroup != null)
			selectedGroup.deselect();
	}

	public final void paintAt(Graphics g, int x, int y) {
		g.setClip(posX, posY, width, height);
		int currentY = 0;
		int count = entries.size();
		scrollOffset = computeScrollOffset();
		for (int i = 0; i < count; i++) {
			ContactGroup group = (ContactGroup) entries.elementAt(i);
			int w = 0;
			// Ten pixels are reserved for the scrollbar only when the content is taller than the
			// visible area.
			if (contentHeight > height)
				w = 10;
			// Group y is relative to the parent, pushed down by the heights already laid out and
			// up by the scroll offset.
			group.setBounds(posX, posY - parent.posY + currentY - scrollOffset, width - 6 - w, height);
			group.paintAt(g, x, y);
			currentY += group.getHeight();
		}
		if (entriesById.size() > 0) {
			paintScrollbar(g, x, y, scrollOffset);
		}
		g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
	}

	private void paintScrollbar(Graphics g, int x, int y, int scrollOffset) {
		if(entries == null) return;
		if (contentHeight > height) {
			g.setColor(colorText);
			g.fillRect(scrollX + x+2, scrollY + upButtonImage.getHeight() + y, 3, scrollTrackHeight);
			g.setColor(colorFocusBottom);

			// Example: scrollTrackHeight 100, scrollOffset 50, contentHeight 400 and height 200
			// put the thumb 12 px down the track, 50 px tall.
			g.drawRect(scrollX + x+1, scrollY + upButtonImage.getHeight() + y + (scrollTrackHeight * scrollOffset )
					/ contentHeight, 4, (scrollTrackHeight * height)
				/ contentHeight);
			g.drawImage(upButtonImage, scrollX+x-1, scrollY, g.TOP|g.LEFT);
			g.drawImage(downButtonImage, scrollX+x-1, height + posY, g.BOTTOM|g.LEFT);
		}
	}

	/**
	 * Example: group heights 60, 80 and 100, selectedIndex 2, selection offset 20 and height 120
	 * give 140 + 20 - 60 = 100. contentHeight is 240, so the cap is 120 and the offset stays 100.
	 */
	private int computeScrollOffset() {
		int offset = 0;
		contentHeight = 0;
		for (int i = 0; i < entries.size(); i++) {
			ContactGroup group = (ContactGroup) entries.elementAt(i);
			contentHeight += group.getHeight();
			if (i < selectedIndex)
				offset += group.getHeight();
		}
		if(selectedGroup!=null)
			offset += selectedGroup.getSelectionOffset();
		offset -= height / 2;
		if (offset > contentHeight - height)
			offset = contentHeight - height;
		if (offset < 0)
			offset = 0;
		return offset;
	}

	public final void removeFromList(int sessionId, String list) {
		ContactItem contact = (ContactItem) entriesById.get(new Integer(sessionId));
		contact.removeFlag(list);
		ContactGroup group = (ContactGroup) entries.elementAt(contact.groupIndex);
		group.sortItems();
		// After re-sorting, the group's item selection is set to -1.
		group.selectItem(-1);
	}

	public final void select() {
		super.select();
		// Entering with key 100 picks the last group, and key 200 or no earlier selection picks
		// the first; otherwise the earlier group is reselected.
		if (MainCanvas.lastKey == 100) {
			select(entries.size() - 1);
		} else if (MainCanvas.lastKey == 200 || selectedGroup == null) {
			select(0);
		} else
			selectedGroup.select();
	}
	
	/**
	 * The index isn't range-checked; handleKey's end checks keep it in range. With an empty list
	 * the index is stored but no group is selected.
	 */
	private void select(int index){
		selectedIndex = index;
		if (selectedGroup != null)
			selectedGroup.deselect();
		if (entries != null && entries.size() > 0) {
			selectedGroup = (ContactGroup) entries.elementAt(index);
			selectedGroup.select();
		}
	}
	
	public final void setPosition(int x, int y){
		super.setPosition(x, y);
		// The scrollbar sits at the right edge, as wide as the up arrow. The track is the height
		// left between the two arrow images.
		scrollX = posX + width - upButtonImage.getWidth();
		scrollY = posY;
		scrollTrackHeight = height - (upButtonImage.getHeight() + downButtonImage
				.getHeight());
	}
}
