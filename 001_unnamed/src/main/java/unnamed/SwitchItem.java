package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Two-image toggle that paints firstItem while selected and secondItem otherwise. Nothing is
 * painted when not touchable.
 */
public final class SwitchItem extends Widget
{
    public ImageButton firstItem;
    public ImageButton secondItem;
    
    public SwitchItem(final int n, final SoftKeyScreen softKeyScreen, final int n2, final int n3, final int n4, final int n5, final String s, final String s2) {
        super(n, softKeyScreen);
        // Both buttons are created before setBounds runs. The item then takes its size from the
        // second image.
        this.firstItem = new ImageButton(1, softKeyScreen, super.posX, super.posY, super.width, super.height);
        this.firstItem.loadImage(s);
        this.secondItem = new ImageButton(2, softKeyScreen, super.posX, super.posY, super.width, super.height);
        this.secondItem.loadImage(s2);
        super.setBounds(n2, n3, n4, n5);
        super.height = this.secondItem.getHeight2();
        super.width = this.secondItem.getWidth2();
    }
    
    public final boolean checkNeighbor(final int n) {
        if (n != 500) {
            return super.checkNeighbor(n);
        }
        // Code 500 and a pointer press both forward to the parent's onRightCommand.
        super.parent.onBackKey();
        return true;
    }
    
    public final void onEnter() {
    }
    
    public final void paintAt(final Graphics graphics, final int n, final int n2) {
        if (!super.touchable) {
            return;
        }
        if (super.selected) {
            this.firstItem.paintAt(graphics, n, n2);
        }
        else {
            this.secondItem.paintAt(graphics, n, n2);
        }
    }
    
    public final boolean onPointerPressed(final int n, final int n2) {
        if (super.onPointerPressed(n, n2)) {
            super.parent.onBackKey();
            return true;
        }
        return false;
    }
    
    public final void setPosition(final int n, final int n2) {
        // Both buttons move with the item, so either one can be painted in place.
        super.setPosition(n, n2);
        this.firstItem.setPosition(n, n2);
        this.secondItem.setPosition(n, n2);
    }
    
    public final void layout() {
    }
}
