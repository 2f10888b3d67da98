/*
 * Draws one collapsible contact group: a header row with an open or closed arrow and a label made
 * of the group name and member counts, and, when open, its members laid out below it. addItem
 * stores members in allItems, and sortItems rebuilds visibleItems from them: members not hidden,
 * with those not on "FLN" first. selectedIndex indexes visibleItems, and -1 means the header
 * itself holds the selection. handleKey, select and selectItem move the selection between the
 * header and the members. While the header is selected, a Timer started by startScrolling shifts
 * scrollX so that a label too wide for the row scrolls across it.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ContactGroup extends Widget
{
    /**
     * Members not hidden, in display order; rebuilt by sortItems and indexed by selectedIndex.
     */
    private Vector visibleItems;

    public ContactItem selectedItem;

    /**
     * -1 while the header is selected; otherwise the index of selectedItem in visibleItems.
     */
    public int selectedIndex;

    private String label; // etiketin kendisi
    private String groupName ="";
    private int labelWidth; // etiketin genişliği

    private Image arrowIcon;
    private boolean highlighted;

    /**
     * 0 is closed and 1 is open; setOpen keeps it to these two values with state % 2, and
     * toggleOpen flips it as 1 - openState.
     */
    private int openState;
    /**
     * Left x of the first label copy; the scroll task decreases it, and deselect, select and
     * selectItem reset it to textEndX.
     */
    private int scrollX;
    private Vector allItems = new Vector ();
    private Vector sortedItems = new Vector ();
    /**
     * Left edge of the label area just right of the arrow, recomputed on each paint.
     */
    private int textEndX;

    private int scrollStep; // scroller kaydırma adımı
    private Timer scrollTimer;
    private int scrollInterval;

    /**
     * Lets the first paintAt set scrollX, because textEndX is only computed while painting.
     */
    private boolean firstDraw;

    public ContactGroup (final String name, final int id, final SoftKeyScreen screen)
    {
        super (id, screen);
        visibleItems = new Vector ();
        groupName = name;
        openState = 0;
        selectedIndex = -1;
        arrowIcon = null;

        scrollStep = 2;
        scrollInterval = 70;
        firstDraw = true;

        highlighted = false;

        // No members have been added yet, so the counts read (0/0) until the next paint rebuilds
        // the label.
        label = groupName + " " + buildLabel ();

        labelWidth = Widget.defaultFont.stringWidth(label);
        arrowIcon = MainCanvas.imageCache.loadImage ("local:/data/groupClosed.PNG", null);

        // Increase rowheight to fit the arrow icon:
        if (arrowIcon.getHeight () + 4 > rowHeight)
        {
            // Example: a 20px tall arrow on a 16px row raises rowHeight to 24.
            rowHeight = arrowIcon.getHeight () + 4;
        }
    }
    /**
     * These static accessors are how the scroll TimerTask in startScrolling reads and changes this
     * group's scroll state.
     */
    public static int getScrollX(ContactGroup group){
        return group.scrollX;
    }
    public static int setScrollX(ContactGroup group,int value){
        group.scrollX=value;
        return value;
    }
    public static int scrollBy(ContactGroup group,int value){
        // Subtracts, so a positive step moves the label left; returns the new scrollX.
        group.scrollX-=value;
        return group.scrollX;
    }
    public static int getScrollStep(ContactGroup group){
        return group.scrollStep;
    }
    public static int getTextEndX(ContactGroup group){
        return group.textEndX;
    }
    public static int getLabelWidth(ContactGroup group){
        return group.labelWidth;
    }
    public static Image getArrowIcon(ContactGroup group){
        return group.arrowIcon;
    }

    /**
     * Each addition re-sorts, so a selected member keeps the selection at its new row.
     */
    public final void addItem (final ContactItem item){
        allItems.addElement (item);
        item.group = this;
        sortItems();
    }

    /**
     * When open, this sums members not hidden up to selectedIndex, plus half of the
     * selected member. When closed, it is half a row.
     */
    public final int getSelectionOffset ()
    {
        // Example: rowHeight 20, selectedIndex 2 and members 30px tall give 20 + 30 + 30 + 15 =
        // 95; with the header selected the open result is just rowHeight.
        int result = rowHeight;
        if (this.isOpen ())
        {
            for (int i = 0; i < selectedIndex; i++)
            {
                ContactItem item = (ContactItem) visibleItems.elementAt (i);
                if (!item.isHidden())result += item.getHeight ();
            }

            if (selectedIndex != -1)
            {
                result += selectedItem.getHeight () / 2;
            }
            return result;
        }
        return rowHeight / 2;
    }

    public final void toggleOpen ()
    {
        // Flips the state without touching the selection, unlike setOpen, which hands a member's
        // selection back to the header when closing.
        openState = 1 - openState;
    }

    public final int getHeight (){
        updateHeight();
        return height;
    }
    private int getItemCount (){
        return visibleItems.size ();
    }

    public final boolean isOpen ()
    {
        if (openState == 1)
        {
            return true;
        }

        return false;
    }

    public final boolean handleKey (final int key)
    {
        // A selected member gets the key first; the group acts only when the header is selected or
        // the member leaves the key unhandled.
        if (selectedIndex == -1 || !selectedItem.handleKey (key))
        {
            if (key == 300 && isOpen ())
            {
                setOpen (0);
                MainCanvas.instance.mainMenuScreen.repaintArea ();
                return true;
            }
            else if (key == 400 && !isOpen ())
            {
                setOpen (1);
                MainCanvas.instance.mainMenuScreen.repaintArea ();
                return true;
            }
            else if (key == 500)
            {
                this.toggleOpen ();
                MainCanvas.instance.mainMenuScreen.repaintArea ();
                return true;
            }
            else if (isOpen () && key == 200)
            {
                // Key 200 steps down, from the header (-1) onto member 0; at the last member it is
                // left unhandled and false is returned.
                if (selectedIndex != this.getItemCount () - 1)
                {
                    selectItem (selectedIndex + 1);
                    return true;
                }
            }
            else if (isOpen () && key == 100)
            {
                // Key 100 steps up; from member 0 it lands on -1 and selects the header again, and
                // with the header already selected it returns false.
                if (selectedIndex != -1)
                {
                    selectItem (selectedIndex - 1);
                    return true;
                }
            }
        }
        return false;
    }


    public final void onEnter () {}

    public final void deselect ()
    {
        super.deselect ();

        if (selectedItem != null)
        {
            selectedItem.deselect ();
        }

        // Puts the label back at its unscrolled position before the timer stops.
        scrollX = textEndX;

        try
        {
            // An IllegalStateException from cancelling the timer is ignored so deselection still
            // completes.
            stopScrolling();
        }
        catch (IllegalStateException e)
        {
        }

    }

    /**
     * Counts members whose presenceCode is not "FLN", minus those hidden, over all members minus
     * those hidden. For example, 5 members, 1 hidden, 3 not "FLN" gives "(2/4)".
     */
    private String buildLabel ()
    {
        int children = visibleItems.size ();

        int presentCount = 0;
        int hiddenCount = 0;
        for (int i = 0; i < children; i++)
        {
            ContactItem currentItem = (ContactItem) visibleItems.elementAt (i);

            if (currentItem.isHidden ())
            {
                hiddenCount++;
            }
            if (!currentItem.presenceCode.equals ("FLN"))
            {
                presentCount++;
            }
        }
        return
                "(" + ((presentCount - hiddenCount)) + "/" + (children - hiddenCount) +")";
    }

    public final void paintAt(Graphics g, final int x, final int y)
    {
        // The header frame and arrow are offset 2px down; updateHeight counts those 2px in the
        // group's height.
        paintFrame(g, posX + x, posY + y + 2, width, rowHeight);
        String arrow = "local:/data/groupClosed.PNG";

        if (isOpen ())
        {
            arrow = "local:/data/groupOpened.PNG";
        }

        // Loaded through the cache on each paint, so after the first load switching arrows costs
        // only a table lookup.
        Image arrowImage = MainCanvas.imageCache.loadImage (arrow, null);

        // Selection wins over a pending highlight and clears it, so the colour set by
        // markHighlighted lasts only until the header is selected.
        if (super.selected)
        {
            g.setColor(Widget.colorFocusBottom);
            highlighted = false;
        }
        else if (highlighted)
        {
            g.setColor(Widget.colorPressed);
        }
        else
        {
            g.setColor(Widget.colorShade);
        }

        // Rebuilt on each paint so the counts follow presence changes.
        label = groupName + " " + this.buildLabel ();
        labelWidth = Widget.defaultFont.stringWidth(label);

        g.drawImage (arrowImage, posX + x + 4, posY + y + 2 + ((rowHeight - arrowImage.getHeight
                ()) / 2), 0);

        // sol kısmı kes

        textEndX = arrowImage.getWidth ()+posX+x+4;
        // scrollX is set here only once; later resets go through select, selectItem and deselect.
        if (firstDraw)
        {
            scrollX = textEndX;
            firstDraw = false;
        }


        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();

        // Clips to the label area right of the arrow so the scrolling text is cut at the icon's
        // edge; the old clip is restored afterwards.
        g.setClip(textEndX, oldClipY, width - textEndX, oldClipHeight);
        g.drawString(label, scrollX+4, posY + y+4, 0);
        // A second copy trails the first by labelWidth + width - textEndX - 9 px, so text coming
        // in from the right follows the part scrolling off to the left.
        g.drawString(label, scrollX+2+labelWidth - textEndX+ width-7, posY + y + 4,
                0);
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);

        if (this.isOpen ())
        {
            // Only members not hidden are laid out. Rows outside the list height plus two
            // rows are positioned but not painted.
            int py = posY - parent.posY + rowHeight + 4;
            // py starts 4px below the header row, relative to the parent's top, and grows by each
            // laid-out member's height.
            for (int i = 0; i < visibleItems.size (); i++)
            {
                ContactItem item = (ContactItem) visibleItems.elementAt (i);
                if (!item.isHidden ())
                {
                    int itemHeight = item.getHeight ();
                    item.setBounds(posX + 5, py, width - 5);

                    // Example: with list height 200 and members 30px tall, a member is painted
                    // while its top is under 260 and its bottom is above 0.
                    if ((py + itemHeight > 0) &&
                            (py < (((EntryList) MainCanvas.instance.mainMenuScreen.contactList).height + 2 * itemHeight)))
                    {
                        item.paintAt(g,x,y);
                    }
                    py += itemHeight;
                }
            }
        }
    }

    public final void markHighlighted()
    {
        highlighted = true;
    }

    public final void select()
    {
        super.select();

        // Entering with key 100 while open lands on the last member, with key 200 on the header,
        // and otherwise on the member selected before, if any.
        if (MainCanvas.lastKey == 100 && this.isOpen ())
        {
            selectItem (this.getItemCount () - 1);
        }
        else if (MainCanvas.lastKey == 200)
        {
            selectItem (-1);
        }
        else if (selectedItem != null)
        {
            selectItem (selectedIndex);
        }

        scrollX = textEndX;

        // Scrolls only when the header holds the selection and the label is wider than the row
        // minus the arrow and a 10px margin.
        if (selectedIndex == -1 && labelWidth > (width - 10 - arrowIcon.getWidth()))
        {
            // Example: width 176 and a 16px arrow start scrolling once the label is wider than
            // 150px.
            try
            {
                this.startScrolling();
            }
            catch (IllegalStateException e)
            {
                e.printStackTrace();
            }
        }
    }

    public final void selectItem (final int index)
    {
        // Precondition: index is -1 or below visibleItems.size(); a larger index throws from
        // elementAt.
        selectedIndex = index;

        if (selectedItem != null)
        {
            selectedItem.deselect ();
        }

        if (visibleItems != null &&
                visibleItems.size () > 0 &&
                selectedIndex > -1)
        {
            selectedItem = (ContactItem) visibleItems.elementAt (selectedIndex);

            selectedItem.select ();
            // The group drops its own focus so only the member draws as selected, and the header
            // scroll stops.
            super.deselect ();
            scrollX = textEndX;
            try
            {
                this.stopScrolling();
            }
            catch (IllegalStateException e)
            {

            }
        }

        if (selectedIndex == -1)
        {
            selectedItem = null;

            // With -1 the group takes the selection back; startScrolling cancels any running timer
            // first, so calling it here and again from select leaves one timer.
            super.select ();
            scrollX = textEndX;
            if (labelWidth > (width - 10 - arrowIcon.getWidth()))
            {
                try
                {
                    this.startScrolling();
                }
                catch (IllegalStateException e)
                {
                    e.printStackTrace();
                }
            }
        }


    }
    /**
     * Height includes 2px of padding; only members not hidden add to it.
     */
    private void updateHeight(){
        if (this.isOpen ())
        {
            // Example: rowHeight 24 with two visible members of 30px gives 86 when open and 26
            // when closed.
            int result = rowHeight + 2;
            for (int i = 0; i < visibleItems.size (); i++)
            {
                ContactItem subItem = (ContactItem) visibleItems.elementAt (i);
                if (!subItem.isHidden()) result += subItem.getHeight ();
            }

            height = result;
        }
        else
        {
            height = rowHeight + 2;
        }
    }

    /**
     * Members not on "FLN" come first, then those on "FLN". Hidden members are left out
     * entirely. A selected member keeps the selection at its new row; one left out gives it up.
     */
    public final void sortItems ()
    {
        // After the first call visibleItems refers to this same Vector, so it is rebuilt in place
        // rather than replaced.
        sortedItems.removeAllElements ();
        for (int i = 0; i < allItems.size (); i++)
        {
            ContactItem current = (ContactItem) allItems.elementAt (i);
            if (!current.presenceCode.equals ("FLN") && !current.isHidden())
            {
                sortedItems.addElement( current );
            }
        }

        // Both passes walk allItems in addition order, so members keep that order within each
        // presence group.
        for (int i = 0; i < allItems.size (); i++)
        {
            ContactItem current = (ContactItem) allItems.elementAt (i);
            if (current.presenceCode.equals ("FLN") && !current.isHidden())
            {
                sortedItems.addElement( current );
            }
        }

        visibleItems = sortedItems;
        // indexOf restores selectedIndex for a member that moved, and gives -1 for one no longer
        // listed.
        if (selectedItem != null && (selectedIndex = visibleItems.indexOf (selectedItem)) == -1)
        {
            selectedItem.deselect ();
            selectedItem = null;
        }
    }

    private void setOpen(final int state)
    {
        // Closing with a member selected: select() then runs with selectedIndex -1 and
        // selectedItem still set, and lastKey 100 fails the open check, so every path reaches
        // selectItem(-1), which clears selectedItem and selects the header.
        openState = state % 2;
        if (openState == 0)
        {
            if (selectedIndex != -1) {
                selectedItem.deselect ();
                selectedIndex = -1;
                this.select();
            }
        }
    }
    private void startScrolling()
    {
        this.stopScrolling();

        TimerTask scrollTimerTask = new TimerTask()
        {
            public final void run()
            {
                // Runs on the Timer thread every scrollInterval ms after a 300ms delay, 2px per
                // 70ms by default, and then requests a repaint.
                ContactGroup.scrollBy(ContactGroup.this, getScrollStep (ContactGroup.this));
                MainCanvas.instance.mainMenuScreen.repaintArea();


                // grubun ismi bitti
                if (getTextEndX (ContactGroup.this) - getScrollX (ContactGroup.this) > getLabelWidth (ContactGroup.this))
                {
                    // Once textEndX - scrollX exceeds labelWidth the whole label has passed the
                    // arrow's edge, and it restarts at textEndX + width - arrowWidth - 14, to the
                    // right.
                    ContactGroup.setScrollX(ContactGroup.this, getTextEndX (ContactGroup.this) + width - getArrowIcon(ContactGroup.this).getWidth () - 10 - 4);
                }
            }
        };
        scrollTimer = new Timer();
        scrollTimer.scheduleAtFixedRate( scrollTimerTask, 300, scrollInterval );
    }
    private void stopScrolling()
    {
        // Works with no timer running; the field is cleared either way so startScrolling creates a
        // fresh Timer, since a cancelled Timer accepts no new tasks.
        if(scrollTimer != null)
            scrollTimer.cancel();
        scrollTimer = null;
    }

    public final void unload() {
        // Stops the timer first so no scroll task runs after unloading, then unloads every member
        // in allItems, hidden ones included.
        stopScrolling ();
        Enumeration enumeration = allItems.elements ();
        while (enumeration.hasMoreElements ()) {
            ContactItem current =(ContactItem)enumeration.nextElement ();
            current.unload ();
        }
    }
}
