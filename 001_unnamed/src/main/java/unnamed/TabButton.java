/*
 * Draws and drives one tab header in a CardStack, pairing a label and optional icon with a Form
 * page. It paints a framed header sized from the label and, while selected, paints the page too. A
 * label too wide for its header scrolls sideways on a Timer while the tab is selected but not
 * active. select starts that scroll; deselect, setActive(true) and stopScroll end it. Selecting
 * also reports to the parent screen whether the tab is closable, passing the option menu, whose
 * items depend on closable.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TabButton extends Widget {

    private String label;
    /**
     * Full pixel width of label, measured once in the constructor.
     */
    private int labelTextWidth;
    /**
     * Header width, recomputed by updateLabelWidth before each use because it depends on
     * selection.
     */
    private int labelWidth;
    private int imageHeight;
    private int imageWidth;
    public Form page;
    private boolean active = false;
    /**
     * With scrollInterval, this moves the label 2 pixels every 70 ms once a 300 ms start delay has
     * passed.
     */
    private int scrollStep = 2;
    private int scrollInterval = 70;
    private int scrollX;
    private Timer scrollTimer;
    private boolean scrolling = false;
    /**
     * Makes the next paint reset scrollX to imageX, which paintAt recomputes on every paint.
     */
    private boolean firstPaint = true;
    private Image icon = null;
    private int imageX;
    private int imageOffsetY;
    /**
     * -1 until setIcon sets it to 1; paintIcon draws only for 0 or 1.
     */
    private int imageMode = -1;
    private CardStack cardStack;
    public boolean closable;
    public OptionMenu menu;

    /**
     * Sets page.owner and builds the menu, so page must not be null; initMenu reads closable,
     * which is assigned just before it.
     */
    public TabButton(int id, SoftKeyScreen parentScreen, int x, int y, int width, int height, String label, Form page, boolean closable, CardStack cardStack) {
        super(id, parentScreen);
        imageWidth = 0;
        imageHeight = 0;
        super.setBounds(x, y, width, height);
        this.cardStack = cardStack;
        this.label = label;
        this.labelTextWidth = Widget.defaultFont.stringWidth(label);
        this.page = page;
        this.closable = closable;
        this.page.owner = parentScreen;
        this.initMenu();
    }

    public final void onTabClosed() {
        this.page.onTabClosed();
    }

    /**
     * Removes whatever card the stack has selected, not necessarily this tab.
     */
    public final void onAction() {
        this.cardStack.removeSelected();
    }

    /**
     * Returns the header width rather than the bounds width, recomputing it first.
     */
    public final int getWidth() {
        this.updateLabelWidth();
        return this.labelWidth;
    }

    public final void onEnter() {
        if (this.page != null) {
            this.page.onEnter();
        }
    }

    public final void deselect() {
        super.deselect();
        this.stopScroll();
    }

    /**
     * Draws a one-pixel frame with cut corners and an inner shadow line, adds a filled body when
     * selected, then draws the icon and finally the label inside a clip. x and y are offsets added
     * to the widget's own position.
     */
    public final void paintAt(Graphics g, int x, int y) {
        this.updateLabelWidth();
        int frameHeight = this.height - 4;
        if (super.selected) {
            g.setColor(Widget.colorFocusBottom);
        } else {
            g.setColor(Widget.colorText);
        }
        //top
        g.fillRect(this.posX + x + 2, this.posY + y, this.labelWidth - 3, 1);
        //left
        g.fillRect(this.posX + x, this.posY + y + 2, 1, frameHeight - 2);
        //top left
        g.fillRect(this.posX + x + 1, this.posY + y + 1, 1, 1);
        //right
        g.fillRect(this.posX + x + this.labelWidth, this.posY + y + 2, 1, frameHeight - 2);
        //top right
        g.fillRect(this.posX + x + this.labelWidth - 1, this.posY + y + 1, 1, 1);
        //inner border
        g.setColor(Widget.colorFocusShadowA);
        g.fillRect(this.posX + x + 2, this.posY + y + 1, this.labelWidth - 3, 1);
        g.fillRect(this.posX + x + 1, this.posY + y + 2, 1, frameHeight - 2);
        g.fillRect(this.posX + x + this.labelWidth - 1, this.posY + y + 2, 1, frameHeight - 2);
        if (super.selected) {
            g.setColor(Widget.colorFocusTop);
            g.fillRect(this.posX + x + 2, this.posY + y + 2, this.labelWidth - 3, this.height - 3);
            g.setColor(Widget.colorFocusShadowA);
            g.fillRect(this.posX + x + 1, this.posY + y + frameHeight, 1, 1);
            g.fillRect(this.posX + x + this.labelWidth - 1, this.posY + y + frameHeight, 1, 1);
        }
        if (this.icon != null) {
            this.imageX = this.posX + x + this.imageWidth;
            // An icon taller than rowHeight - 1 is cut to that height and drawn at the top, as is
            // one of exactly that height. A shorter icon is centred, so a height of 20 with a
            // 10-pixel icon gives an offset of 5.
            if (this.imageHeight > this.rowHeight - 1) {
                this.imageHeight = this.rowHeight - 1;
                this.paintIcon(g, this.posX + x + 2, this.posY + 1);
            } else if (this.imageHeight == this.rowHeight - 1) {
                this.paintIcon(g, this.posX + x + 2, this.posY + 1);
            } else {
                this.paintIcon(g, this.posX + x + 2, this.posY + (this.height - this.imageHeight) / 2);
            }
        } else {
            this.imageX = this.posX + x;
        }
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipWidth = g.getClipWidth();
        int oldClipHeight = g.getClipHeight();
        // Leaves 2 pixels of margin and excludes the icon width, so long labels are cut at the
        // header edge.
        g.setClip(this.imageX + 2, this.posY + 2, this.labelWidth - this.imageWidth - 4, this.height - 2);
        g.setColor(Widget.colorText);
        if ((super.selected) && (!this.active)) {
            g.setColor(Widget.colorLight);
        }
        if (this.firstPaint) {
            this.scrollX = this.imageX;
            this.firstPaint = false;
        }
        // While scrolling, the label is drawn twice, the second copy offset further right, so text
        // still shows as the first copy moves out of the clip.
        if ((this.selected) && (this.scrolling)) {
            // (height - font height) / 4 puts the text a quarter of the free space below the top:
            // a height of 20 and a font of 12 give 2.
            g.drawString(this.label, (this.scrollX + 4), this.posY + (this.height - Widget.defaultFont.getHeight()) / 4 + y, 0);
            g.drawString(this.label, (this.scrollX + 2 + this.labelTextWidth - this.imageX + this.width - 7), this.posY + (this.height - Widget.defaultFont.getHeight()) / 4 + y, 0);
        } else {
            g.drawString(this.label, this.imageX + 4, this.posY + (this.height - Widget.defaultFont.getHeight()) / 4 + y, Graphics.LEFT | Graphics.TOP);
        }
        // Only the selected tab paints its page.
        if (super.selected) {
            this.page.paintScreen(g);
        }
        g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
    }

    /**
     * Mode 1 clips to imageWidth by imageHeight and shifts the image up by imageOffsetY, so only
     * the band starting that far down shows; mode 0 draws the whole image.
     */
    private void paintIcon(Graphics g, int x, int y) {
        if (this.imageMode == 0) {
            g.drawImage(this.icon, x, y, Graphics.LEFT | Graphics.TOP);
        } else if (this.imageMode == 1) {
            int oldClipX = g.getClipX();
            int oldClipY = g.getClipY();
            int oldClipWidth = g.getClipWidth();
            int oldClipHeight = g.getClipHeight();
            g.setClip(x, y, this.imageWidth, this.imageHeight);
            g.drawImage(this.icon, x, y - this.imageOffsetY, Graphics.LEFT | Graphics.TOP);
            g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
        }
    }

    /**
     * Activating moves focus into the first child of page, so a page must not be empty. Deactivating
     * clears focus.
     */
    public final void setActive(boolean active) {
        this.active = active;
        if (this.active == true) {
            this.page.setActiveChild((Widget) this.page.children.firstElement());
            this.stopScroll();
        } else {
            this.page.setActiveChild(null);
        }
    }

    /**
     * An active tab gets the page's defaultFocus back. The label scrolls only if it is wider than
     * the header minus the icon and the tab is not active: a 90-pixel label in a 60-pixel header
     * with a 16-pixel icon scrolls.
     */
    public final void select() {
        super.select();
        if (this.active) {
            this.page.setActiveChild(this.page.defaultFocus);
        }
        this.updateLabelWidth();
        if ((this.labelTextWidth > this.labelWidth - this.imageWidth) && (this.active != true)) {
            this.startScroll();
        }
        if (menu != null) {
            if (closable) {
                parent.handleResult(menu, "closableTab");
            } else {
                parent.handleResult(menu, "UnClosableTab");
            }
        }
        page.refresh();
    }

    /**
     * The "sohbetKapat" item is added first, and only for closable tabs, so every later item sits
     * one position further down in closable tabs.
     */
    private void initMenu() {
        menu = new OptionMenu(101, parent, true);
        if (closable) {
            menu.addItem(LanguageManager.getString("sohbetKapat"));
        }
        menu.addItem(LanguageManager.getString("profilim"));
        menu.addItem(LanguageManager.getString("yardim"));
        menu.addItem(LanguageManager.getString("hakkinda"));
        menu.addItem(LanguageManager.getString("oturumKapat"));
    }

    /**
     * Stores y relative to the parent's posY, so callers pass screen coordinates.
     */
    public final void setPosition(int x, int y) {
        super.setPosition(x, y - this.parent.posY);
    }

    /**
     * Switches to clipped drawing: the icon shows newWidth by newHeight pixels starting offsetY
     * down, and newWidth also narrows the label's clip.
     */
    public final void setIcon(Image image, int offsetY, int newHeight, int newWidth) {
        this.imageWidth = newWidth;
        this.imageHeight = newHeight;
        this.icon = image;
        this.imageOffsetY = offsetY;
        this.imageMode = 1;
    }

    /**
     * Label width plus 4, capped at half the tab width when selected and at a quarter otherwise.
     * With a width of 200, a 70-pixel label gives 74 when selected but 50 when not.
     */
    private void updateLabelWidth() {
        this.labelWidth = Widget.defaultFont.stringWidth(this.label) + 4;
        if (super.selected) {
            if (this.labelWidth > this.width / 2) {
                this.labelWidth = this.width / 2;
            }
        } else {
            if (this.labelWidth > this.width / 4) {
                this.labelWidth = this.width / 4;
            }
        }
    }

    /**
     * Cancels any earlier timer first, so this tab never runs two scroll tasks.
     */
    private void startScroll() {
        this.stopScroll();
        this.scrollX = this.imageX;
        this.firstPaint = true;
        this.scrolling = true;
        TimerTask scrollTask = new TimerTask() {

            public final void run() {
                scrollX -= scrollStep;
                MainCanvas.instance.mainMenuScreen.repaintArea();
                // Once the label has moved its own width left of imageX, it jumps to the right
                // edge of the label area and scrolls in again.
                if (imageX - scrollX > labelTextWidth) {
                    scrollX = imageX + labelWidth - 4 - imageWidth;
                }
            }
        };
        this.scrollTimer = new Timer();
        this.scrollTimer.scheduleAtFixedRate(scrollTask, 300, this.scrollInterval);
    }

    /**
     * Also works with no timer running, and resets the scroll state so the next paint draws the
     * label at rest.
     */
    public final void stopScroll() {
        if (this.scrollTimer != null) {
            this.scrollTimer.cancel();
        }
        this.scrollTimer = null;
        this.scrollX = this.imageX;
        this.firstPaint = true;
        this.scrolling = false;
    }

    public final void unload() {
        if (this.page != null) {
            this.page.unload();
        }
    }
}
