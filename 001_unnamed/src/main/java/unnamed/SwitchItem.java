/*
 * Holds two ImageButtons at one position and paints one or the other according to the widget's
 * selection state. Both buttons are built before setBounds runs, and the switch then takes the
 * passive image's size. A press, by key code 500 or by pointer, calls the parent screen's
 * onFireKey instead of changing any state here, so the effect of a press is decided by the parent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Two-image toggle that paints activeButton while selected and passiveButton otherwise. Nothing is
 * painted when not touchable.
 */
public final class SwitchItem extends Widget
{
    public ImageButton activeButton;
    public ImageButton passiveButton;
    
    public SwitchItem(final int id, final SoftKeyScreen parent, final int x, final int y, final int w, final int h, final String activeImagePath, final String passiveImagePath) {
        super(id, parent);
        // The buttons take the widget's bounds as they are before setBounds below. Afterwards only
        // setPosition moves them.
        this.activeButton = new ImageButton(1, parent, super.posX, super.posY, super.width, super.height);
        this.activeButton.loadImage(activeImagePath);
        this.passiveButton = new ImageButton(2, parent, super.posX, super.posY, super.width, super.height);
        this.passiveButton.loadImage(passiveImagePath);
        super.setBounds(x, y, w, h);
        // Replaces the w and h passed in with the passive image's size.
        super.height = this.passiveButton.getHeight();
        super.width = this.passiveButton.getWidth();
    }
    
    public final boolean handleKey(final int key) {
        if (key != 500) {
            return super.handleKey(key);
        }
        // Code 500 and a pointer press both forward to the parent's onFireKey.
        super.parent.onFireKey();
        return true;
    }
    
    public final void onEnter() {
    }
    
    public final void paintAt(final Graphics graphics, final int x, final int y) {
        if (!super.touchable) {
            return;
        }
        if (super.selected) {
            this.activeButton.paintAt(graphics, x, y);
        }
        else {
            this.passiveButton.paintAt(graphics, x, y);
        }
    }
    
    public final boolean onPointerPressed(final int x, final int y) {
        // The fire action runs only for a press the base class reports as handled.
        if (super.onPointerPressed(x, y)) {
            super.parent.onFireKey();
            return true;
        }
        return false;
    }
    
    public final void setPosition(final int x, final int y) {
        // Keeps both buttons aligned with the switch, so whichever one is painted appears in
        // place.
        super.setPosition(x, y);
        this.activeButton.setPosition(x, y);
        this.passiveButton.setPosition(x, y);
    }
    
    public final void unload() {
    }
}
