/*
 * Screen that fills an ImageGridView with one emoticon image per entry of galmeVia_2.smileyCodes
 * and acts as that grid's listener. Choosing a cell by item action or by the left soft key appends
 * its code to target when target is set, then shows returnScreen. The right soft key shows
 * returnScreen without appending anything.
 */
package unnamed;

import galmeVia.galmeVia_2;

/**
 * A grid of smileys. The chosen code is appended to target, then the screen returns to returnScreen.
 */
public final class EmoticonPicker extends SoftKeyScreen implements ActionListener {
    private ImageGridView emoticonGrid;
    public T9TextInput target;

    public EmoticonPicker (final int id, final int x, final int y, final int w, final
                           int h) {
        super (id, x, y, w, h, 0xFFFFFF);
        super.initTopBar ( "local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png","local:/data/pageLayoutTopTransparent.png");

        // Grid cells take the size of image 1, so every emoticon is laid out at that size;
        // ImageCache slices them as equal 23px tiles.
        int imgWidth = (MainCanvas.imageCache.loadImage ("local:/data/emotions/1.png",null)).getWidth ();
        int imgHeight = (MainCanvas.imageCache.loadImage ("local:/data/emotions/1.png",null)).getHeight ();

        emoticonGrid = new ImageGridView (
                1,
                this.parent,
                3,
                this.posY,
                this.width - 6,
                this.height,
                imgWidth,
                imgHeight
        );

        emoticonGrid.listener = this;

        // Image i + 1 is paired with code i, so the file numbering and the order of the code array
        // must match.
        for (int i = 0; i < galmeVia_2.smileyCodes.length; i++) {
            emoticonGrid.addItem (
                    MainCanvas.imageCache.loadImage ("local:/data/emotions/" + (i + 1) + ".png",null),
                    galmeVia_2.smileyCodes[i]);
        }
        emoticonGrid.setNeighbors (1, 1, 1,
                1);
        this.addChild (emoticonGrid);
        this.setActiveChild (emoticonGrid);
        this.setLabels(LanguageManager.getString("ekle"), LanguageManager.getString("vazgec"));
    }

    public final void onItemAction () {
        // target may be left null, in which case choosing a cell only closes the screen.
        if (target != null) {
            target.appendText (emoticonGrid.getSelectedCode ());
        }
        MainCanvas.instance.showScreen (returnScreen);
    }

    /**
     * Does the same as onItemAction.
     */
    public final void onLeftSoftKey () {
        if (target != null) {
            target.appendText (emoticonGrid.getSelectedCode ());
        }
        MainCanvas.instance.showScreen (returnScreen);
    }

    public final void onRightSoftKey () {
        MainCanvas.instance.showScreen (returnScreen);
    }

    /**
     * The fire key is ignored.
     */
    public final void onFireKey () {}

    public final void handleResult (final OptionMenu source, final String menuTag) {}
}
