/*
 * Base for full screens that own a list of child widgets, an active child, soft-key labels and a
 * vertical scroll offset. Keys and pointer presses go to the active child first. Only when it
 * declines does the screen act: key codes 500, 600 and 700 map to the fire and soft-key handlers,
 * and presses on the two halves of the bottom bar map to the soft-key handlers that subclasses
 * supply. Painting clips to the screen bounds and draws the children shifted by scrollX and
 * scrollY with the active one last, followed by the scroll bar, labels and top bar. Activating a
 * child scrolls it toward the middle of the view.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class SoftKeyScreen extends Widget {
    public String          leftLabel;
    public String          rightLabel;
    public SoftKeyScreen returnScreen;
    public int             backgroundColor;
    public Widget          activeChild;
    public boolean         showTopBar;
    public ImageButton topRightBar    = null;
    public ImageButton     topBar             = null;
    public Vector          children;
    /**
     * Captured once when the class is initialized, so it holds whatever MainCanvas.instance was at
     * that moment. repaintRegion compares against it.
     */
    private static final MainCanvas canvas             = MainCanvas.instance;
    public OptionMenu    optionMenu;
    public int             scrollX;
    public int             scrollY;
    public int             scrollBarHeight;
    public int             scrollBarX;
    public int             scrollBarY;
    public static Image upButtonImage;
    public static Image downButtonImage;
    /**
     * Static, so each screen that is constructed overwrites this for all screens; every
     * constructor resets it to rowHeight.
     */
    public static int      bottomBarHeight;
    public static ImageButton bottomBar;
    public int             viewHeight;
    /**
     * Height of the children's extent measured from posY. It is set by layoutChildren and
     * scrollToChild, and the scroll bar appears only when it exceeds height.
     */
    private int            contentHeight;

    public SoftKeyScreen(int id, int posX, int posY, int width,
            int height, int backColor) {
        super(id, null);
        showTopBar = true;
        contentHeight = 0;
        scrollBarHeight = scrollBarX = scrollBarY = 0;
        // The bar height is set first because the bounds exclude it, and the images load before
        // setPosition because that method reads their sizes.
        bottomBarHeight = rowHeight;
        loadImages();
        // Example: with rowHeight 20 and a requested height of 320, the screen's own height
        // becomes 300, leaving the bottom strip for the soft keys.
        super.setBounds(posX, posY, width, height-bottomBarHeight);
        backgroundColor = backColor;
        rightLabel = "";
        leftLabel = "";
        viewHeight = this.height;
        setPosition(this.posX, this.posY);
        bottomBar = new ImageButton(1, null, 0, MainCanvas.canvasHeight - bottomBarHeight, MainCanvas.canvasWidth + 10, bottomBarHeight);
        bottomBar.setBarImagesLocal("local:/data/pageLayoutBottomTransparent.png","local:/data/pageLayoutBottomTransparent.png","local:/data/pageLayoutBottomTransparent.png");
        // The bar is placed again using its own reported height, which may differ from
        // bottomBarHeight once its images are set.
        bottomBar.setBounds(0, MainCanvas.canvasHeight - bottomBar.getHeight(), MainCanvas.canvasWidth + 10,bottomBar.getHeight());
    }

    public final void addChild(Widget child) {
        if (child == null) return;
        // The vector is created lazily, so children stays null on a screen with no children;
        // several methods check for that.
        if (children == null) children = new Vector();
        children.addElement(child);
        child.parent = this;
    }

    /**
     * -1 means "no child". Any other id returns true even when no child has that id; the
     * active child then becomes null.
     */
    public final boolean activateChildById(int id) {
        if (id != -1) {
            setActiveChild(findChildById(id));
            return true;
        }

        return false;
    }

    /**
     * Matches on id. Requires children to be created, that is, at least one addChild call.
     */
    public final Widget findChildById(int id) {
        Enumeration elements = children.elements();
        Widget child;

      // Returns the first child, in insertion order, whose id matches, or null once the
      // enumeration runs out.
      do {
         if (!elements.hasMoreElements()) {
            return null;
         }

         try {
            child = (Widget)elements.nextElement();
         } catch (Exception ex) {
            child = null;
         }
      } while(child.id != id);

      return child;
    }

    /**
     * The active child gets the key first. Only if it declines are 500 (fire), 600 (right soft
     * key) and 700 (left soft key) handled here.
     */
    public final boolean handleKey(int key) {
        if (activeChild != null && activeChild.handleKey(key)) {
            return true;
        } else {
            // Each handled code returns true whether or not the subclass handler did anything.
            switch (key) {
                case 500:
                    onFireKey();
                    return true;
                case 600:
                    onRightSoftKey();
                    return true;
                case 700:
                    onLeftSoftKey();
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * The three soft key codes always return false here. Any other key reaches only the active
     * child, since handleKey handles nothing else itself.
     */
    public final boolean dispatchCommand(int key) {
        return key != 600 && key != 700 && key != 500 ? this.handleKey(key) : false;
    }

    public void onEnter() {
        // Every child is entered, in insertion order, before the active child is selected and the
        // screen is repainted.
        if (children != null) {
            Enumeration elements = children.elements();

            while (elements.hasMoreElements()) {
                ((Widget) elements.nextElement()).onEnter();
            }
        }

        if (activeChild != null) {
            activeChild.select();
        }

        repaintArea();
    }

    /**
     * Static and shared by all screens. A failed load is ignored, and each image field keeps its
     * previous value.
     */
    public static void loadImages() {
        try {
            downButtonImage = MainCanvas.loadImage("local:/data/altOk.PNG", null);
            upButtonImage = MainCanvas.loadImage("local:/data/ustOk.PNG", null);
        } catch (Exception ignored) {
        }

    }

    public final void paintScreen(Graphics g) {
        // The whole canvas is cleared with colorHighlight only when this screen is current, before
        // the screen fills its own area.
        if (MainCanvas.instance.currentScreen.equals(this)) {
            g.setColor(colorHighlight);
            g.fillRect(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
        }

        // The caller's clip is saved here and restored at the very end, so painting leaves the
        // Graphics clip unchanged.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(this.posX, this.posY, this.width, this.height);
        g.setFont(defaultFont);
        g.setColor(backgroundColor);
        g.fillRect(this.posX, this.posY, this.width, this.height);
        Widget child;
        Enumeration elements;
        if (children != null) {
            elements = children.elements();

            while (elements.hasMoreElements()) {
                if ((child = (Widget) elements.nextElement()).equals(activeChild)) continue;

                child.paintAt(g, scrollX, scrollY);
            }
        }

        // the active child is painted last so it stays on top
        if (activeChild != null) {
            activeChild.paintAt(g, scrollX, scrollY);
        }

        paintScrollBar(g, scrollX, scrollY);
        g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
        // Soft-key labels are hidden while the active child cannot take focus. With no active
        // child they are always shown.
        if (activeChild != null) {
            if (activeChild.canFocus()) {
                paintLabels(g);
            }
        } else {
            paintLabels(g);
        }

        g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
        // When topBar exists, topRightBar is painted too; otherwise a 3-pixel strip is drawn if
        // showTopBar is set.
        if (topBar != null) {
            topBar.paintAt(g, 0, 0);
            topRightBar.paintAt(g, 0, 0);
        } else if (showTopBar) {
            g.setColor(colorHighlight);
            g.fillRect(0, 0, this.width, 3);
            g.setColor(colorHover);
            g.fillRect(1, 1, this.width - 2, 2);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Drawn only when the children overflow the screen. The thumb's offset and length scale the
     * track by the scroll position and by the visible share of the content. Example: height 200,
     * contentHeight 400, a track of 160 and scrollY -100 give a thumb that starts 40 pixels down
     * the track and is 80 pixels long.
     */
    private void paintScrollBar(Graphics g, int offsetX, int offsetY) {
        if (children != null && this.contentHeight > this.height) {
            g.setColor(colorText);
            g.fillRect(this.scrollBarX + offsetX + 2, this.scrollBarY + upButtonImage.getHeight(), 3, this.scrollBarHeight);
            g.setColor(colorFocusBottom);
            g.drawRect(this.scrollBarX + offsetX + 1, this.scrollBarY + upButtonImage.getHeight() + this.scrollBarHeight * (-1 * offsetY) / this.contentHeight, 4, this.scrollBarHeight * this.height / this.contentHeight);
            g.drawImage(upButtonImage, this.scrollBarX + offsetX - 1, this.scrollBarY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(downButtonImage, this.scrollBarX + offsetX - 1, this.height + this.posY, Graphics.BOTTOM | Graphics.LEFT);
        }

    }

    /**
     * Draws three-pixel borders down both sides from below the top bar, fills the bottom strip and
     * overlays bottomBar. It then writes the left label at the bottom left and the right label at
     * the bottom right, each 2 pixels in from the edges.
     */
    public final void paintBottomBar(Graphics g, String left, String right) {
        int top = 0;
        if (topBar != null) {
            top = topBar.getHeight();
        }

        g.setColor(colorHighlight);
        g.drawLine(0, top, 0, MainCanvas.canvasHeight - bottomBarHeight);
        g.drawLine(MainCanvas.canvasWidth - 1, top, MainCanvas.canvasWidth - 1, MainCanvas.canvasHeight - bottomBarHeight);
        g.setColor(colorHover);
        g.drawLine(1, top, 1, MainCanvas.canvasHeight - bottomBarHeight);
        g.drawLine(2, top, 2, MainCanvas.canvasHeight - bottomBarHeight);
        g.drawLine(MainCanvas.canvasWidth - 2, top, MainCanvas.canvasWidth - 2, MainCanvas.canvasHeight - bottomBarHeight);
        g.drawLine(MainCanvas.canvasWidth - 3, top, MainCanvas.canvasWidth - 3, MainCanvas.canvasHeight - bottomBarHeight);
        g.setColor(colorHighlight);
        g.fillRect(0, MainCanvas.canvasHeight - bottomBarHeight, MainCanvas.canvasWidth, bottomBarHeight);
        if (bottomBar != null) {
            bottomBar.paintAt(g, 0, 0);
        }

        g.setColor(colorAccent);
        g.drawString(left, 2, MainCanvas.canvasHeight - 2, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString(right, MainCanvas.canvasWidth - 2, MainCanvas.canvasHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
    }

    public final void paintLabels(Graphics g) {
        this.paintBottomBar(g, leftLabel, rightLabel);
    }

    /**
     * Called each time the canvas shows this screen, before onEnter.
     */
    public void onShow() {
    }

    public abstract void onLeftSoftKey();

    public abstract void onRightSoftKey();

    public abstract void onFireKey();

    /**
     * Clicks reach only the active child; unlike onPointerPressed, there is no fallback.
     */
    public final boolean handleClick(int x, int y) {
        if (activeChild != null && activeChild.handleClick(x, y)) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean onPointerPressed(int x, int y) {
        if (activeChild != null && activeChild.onPointerPressed(x, y)) {
            return true;
        } else {
            int screenHeight = MainCanvas.canvasHeight;
            int screenWidth = MainCanvas.canvasWidth;
            // left and right halves of the bottom bar act as soft keys
            if (contains(x, y, 0, screenHeight - bottomBarHeight, screenWidth / 2, bottomBarHeight)) {
                this.onLeftSoftKey();
                return true;
            } else if (contains(x, y, screenWidth / 2, screenHeight - bottomBarHeight, screenWidth / 2, bottomBarHeight)) {
                this.onRightSoftKey();
                return true;
            } else {
                // Every other child is offered the press, and the loop does not stop at the first
                // child that accepts it, so several children may react to one press.
                boolean handled = false;
                Widget child;
                if (children != null) {
                    for (Enumeration elements = children.elements(); elements.hasMoreElements();) {
                        try {
                            child = (Widget) elements.nextElement();
                        } catch (Exception ex) {
                            child = null;
                        }

                        if (child != null && child != activeChild && child.onPointerPressed(x, y)) {
                            handled = true;
                        }
                    }
                }

                return handled;
            }
        }
    }

    /**
     * True as soon as any child, active or not, reports that the point is over it. Null entries
     * are skipped.
     */
    public final boolean isOver(int x, int y) {
        if (this.children != null) {
            Enumeration elements = this.children.elements();

            Widget child;
            do {
                if (!elements.hasMoreElements()) {
                    return false;
                }

                try {
                    child = (Widget) elements.nextElement();
                } catch (Exception ex) {
                    child = null;
                }
            } while (child == null || !child.isOver(x, y));

            return true;
        } else {
            return false;
        }
    }

    public final void layoutChildren() {
        // Requires at least one child, since lastElement throws on an empty Vector. contentHeight
        // starts at the last child's bottom and grows to the lowest bottom of any child, measured
        // from posY.
        this.contentHeight = ((Widget)children.lastElement()).posY + ((Widget)children.lastElement()).getHeight() - this.posY;

        int index;
        Widget child;
        for(index = 0; index < children.size(); ++index) {
            int bottom;
            if ((bottom = (child = (Widget)children.elementAt(index)).posY + child.getHeight() - this.posY) > this.contentHeight) {
                this.contentHeight = bottom;
            }
        }

        // center the children vertically when they do not fill the view
        index = this.height - bottomBarHeight;
        // Here index holds the usable height. Example: height 300, bottomBarHeight 20 and
        // contentHeight 200 leave a gap of 80, so each child is given its y plus 40, less this
        // screen's posY.
        if (this.contentHeight < index) {
            index = (index - this.contentHeight) / 2;

            for(int i = 0; i < children.size(); ++i) {
                (child = (Widget)children.elementAt(i)).setPosition(child.posX, child.posY + index - this.posY);
            }
        }

    }

    /**
     * Does nothing without children or an active child. After recomputing contentHeight the same
     * way layoutChildren does, it aims the target's center at the middle of the view, clamps the
     * result to between 0 and contentHeight minus height, and negates it for painting. Example:
     * height 200, contentHeight 500, and a target whose top is 400 below posY with height 40 give
     * 420 - 100 = 320, clamped to 300, so scrollY becomes -300. Short content makes the upper
     * bound negative, and the later clamp at 0 wins.
     */
    public final void scrollToChild(Widget target) {
        if (children != null && activeChild != null) {
            this.contentHeight = ((Widget)children.lastElement()).posY + ((Widget)children.lastElement()).getHeight() - this.posY;
            for (int index = 0; index < children.size(); ++index) {
                Widget child;
                int bottom;
                if ((bottom = (child = (Widget)children.elementAt(index)).posY + child.getHeight() - this.posY) > this.contentHeight) {
                    this.contentHeight = bottom;
                }
            }

            this.scrollY = target.posY + target.getHeight() / 2 - this.posY;
            this.scrollY -= this.height / 2;
            if (this.scrollY > this.contentHeight - this.height) {
                this.scrollY = this.contentHeight - this.height;
            }

            if (this.scrollY < 0) {
                this.scrollY = 0;
            }

            this.scrollY *= -1;
        }
    }

    public final void repaintRegion(int x, int y, int width, int height) {
        // Repaint requests from a screen that is not the current one are dropped.
        if (canvas.currentScreen == this) {
            canvas.repaint(x, y, width, height);
        }

    }

    /**
     * The old child is deselected even when it is the new one. The view scrolls before select is
     * called on the new child, and null only clears the active child.
     */
    public final void setActiveChild(Widget child) {
        if (this.activeChild != null) {
            this.activeChild.deselect();
        }

        this.activeChild = child;
        if (child == null) return;
        scrollToChild(child);

        this.activeChild.select();

    }

    /**
     * Both bars span the canvas width plus 10 at the top. paintScreen paints both whenever topBar
     * is set, so they are created together here.
     */
    public final void initTopBar(String leftPath, String middlePath, String rightPath) {
        this.topBar = new ImageButton(0, null, 0, 0, MainCanvas.canvasWidth + 10, MainCanvas.barHeight);
        this.topBar.setBarImagePaths(leftPath, middlePath, rightPath);
        this.topRightBar = new ImageButton(1, null, 0, 0, MainCanvas.canvasWidth + 10, MainCanvas.barHeight);
        this.topRightBar.loadImage("local:/data/pageLayoutRightTop.png");
    }

    public abstract void handleResult(OptionMenu menu, String value);

    /**
     * The scroll bar sits at the right edge, as wide as upButtonImage. Its track is the height minus
     * both end images.
     */
    public final void setPosition(int x, int y) {
        // Children are not moved; only the screen origin and the scroll bar geometry change.
        this.posX = x;
        this.posY = y;
        this.scrollBarX = this.posX + this.width - upButtonImage.getWidth();
        this.scrollBarY = this.posY;
        this.scrollBarHeight = this.height - (upButtonImage.getHeight() + downButtonImage.getHeight());
    }

    public final void setLabels(String left, String right) {
        this.leftLabel = left;
        this.rightLabel = right;
    }

    /**
     * The option menu is shown only while this screen has an active child, which the menu
     * returns to. It is entered before it becomes this screen's active child.
     */
    public final boolean showOptionMenu() {
        if (this.optionMenu == null || this.optionMenu.parent.activeChild == null) {
            return false;
        }
        this.optionMenu.onEnter();
        this.setActiveChild(this.optionMenu);
        this.repaintArea();
        return true;
    }

    public void unload() {
        // Calls unload on each non-null child in order and returns when the enumeration ends. The
        // children vector itself is kept.
        if (this.children != null) {
            Enumeration elements = this.children.elements();

            while(true) {
                Widget child;
                do {
                    if (!elements.hasMoreElements()) {
                        return;
                    }

                    try {
                        child = (Widget)elements.nextElement();
                    } catch (Exception ex) {
                        child = null;
                    }
                } while(child == null);

                child.unload();
            }
        }
    }
}
