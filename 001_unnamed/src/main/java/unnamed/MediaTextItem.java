package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows a line of space-separated segments, in which tags starting "<img", "<vid" and "<aud" are
 * drawn as pictures or icons and can be selected, and "<clr" tags change the text colour.
 */
public final class MediaTextItem extends Widget
{
    public int               itemHeight;
    public String             content;
    private Vector           segments;
    private int             height2;
    private int             width2;
    private StatusItem textStyle;
    /**
     * Holds positions into segments, in display order, for media segments only. An image that
     * failed to load is still drawn but is never selectable.
     */
    private Vector          mediaSegmentIndexes;
    private int             selectedIndex;
    private String          videoIconPath;
    private String          audioIconPath;
    private static int      textColor;
    
    public MediaTextItem(final int id, final SoftKeyScreen parent, final String content, final int height2, final int width2, final StatusItem textStyle) {
        super(id, parent);
        this.content = "";
        this.segments = new Vector();
        this.mediaSegmentIndexes = new Vector();
        this.selectedIndex = -1;
        this.videoIconPath = "local:/data/play.png";
        this.audioIconPath = "local:/data/audio.png";
        this.content = content;
        this.height2 = height2;
        this.width2 = width2;
        this.textStyle = textStyle;
        this.initSegments();
    }
    
    public final int getContentWidth() {
        // One space width is counted per segment beyond the second, clamped to zero when there are
        // fewer than two. With 4 segments, 2 space widths are added. Tag text is measured as text
        // here.
        int n = Widget.defaultFont.stringWidth(" ") * (this.segments.size() - 2);
        if (n < 0) {
            n = 0;
        }
        for (int i = 0; i < this.segments.size(); ++i) {
            final String s = (String)this.segments.elementAt(i);
            n += this.textStyle.stringWidth(s);
        }
        return n;
    }
    
    public final int getHeight2() {
        return this.itemHeight;
    }
    
    public final boolean hasMedia() {
        return this.mediaSegmentIndexes.size() > 0;
    }
    
    /**
     * Key code 300 steps to the previous media segment and 400 to the next, stopping at the first
     * and last. 500 opens the selected one. These apply only after the base class declines the
     * code.
     */
    public final boolean checkNeighbor(final int n) {
        if (super.checkNeighbor(n)) {
            return true;
        }
        if (300 == n) {
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
                this.select();
                return true;
            }
        }
        else if (400 == n) {
            if (this.selectedIndex < this.mediaSegmentIndexes.size() - 1) {
                ++this.selectedIndex;
                this.select();
                return true;
            }
        }
        else if (500 == n && this.selectedIndex != -1) {
            // The selected index is mapped through mediaSegmentIndexes back to the full tag
            // string.
            openMedia((String)this.segments.elementAt(((Integer)this.mediaSegmentIndexes.elementAt(this.selectedIndex)).intValue()));
            return true;
        }
        return false;
    }
    
    public final void onEnter() {
    }
    
    public final void deselect() {
        super.deselect();
    }
    
    private static void openMedia(String s) {
        System.out.println(s);
        s = s.trim();
        String substring;
        // the media path sits between the tag's 10-character prefix and its 3-character suffix
        if (s.startsWith("<img")) {
            // A tag shorter than 13 characters makes substring throw
            // StringIndexOutOfBoundsException.
            substring = s.substring(10, s.length() - 3);
            MainCanvas.instance2.listForm.menuList.setImagePath(substring);
            MainCanvas.instance2.showScreen(MainCanvas.instance2.listForm);
        }
        else if (s.startsWith("<vid")) {
            substring = s.substring(10, s.length() - 3);
            MainCanvas.instance2.historyForm.mediaUrl = substring;
            MainCanvas.instance2.showScreen(MainCanvas.instance2.historyForm);
        }
        else if (s.startsWith("<aud")) {
            substring = s.substring(10, s.length() - 3);
            MainCanvas.instance2.chatForm.mediaField = substring;
            MainCanvas.instance2.showScreen(MainCanvas.instance2.chatForm);
        }
    }
    
    /**
     * Lays segments out left to right from posX. Every item is bottom-aligned on the item's last
     * row; anchor 36 is Graphics.BOTTOM | Graphics.LEFT.
     */
    public final void paintAt(final Graphics graphics, final int n, final int n2) {
        int n3 = this.posX + n;
        for (int n4 = 0; n4 < this.segments.size(); ++n4) {
            final String s = (String)this.segments.elementAt(n4);
            if (s.startsWith("<img")) {
                final Image image = MainCanvas2.imageCache.getScaledImage(s.substring(10, s.length() - 3), this.width2 - 4, this.height2 - 4, Widget.colorBackground, this.textStyle);
                // A picture that cannot be loaded at all is left out, as in initSegments.
                if (image == null) {
                    continue;
                }
                final int width = image.getWidth();
                if (super.selected && ((Integer)this.mediaSegmentIndexes.elementAt(this.selectedIndex)).intValue() == n4) {
                    final int color = graphics.getColor();
                    // The selection frame is drawn in green, 2 px outside the image. The caller's
                    // colour is restored afterwards.
                    graphics.setColor(65280);
                    paintFrame(graphics, n3 - 2, this.posY + n2 + this.itemHeight - image.getHeight() - 1 - 2, image.getWidth() + 4, image.getHeight() + 4);
                    graphics.setColor(color);
                }
                graphics.drawImage(image, n3, this.posY + n2 + this.itemHeight - 1, 36);
                n3 += width;
            }
            else if (s.startsWith("<vid")) {
                final Image loadImage2 = MainCanvas2.imageCache.loadImage(this.videoIconPath, this.textStyle);
                final int width2 = loadImage2.getWidth();
                if (super.selected && ((Integer)this.mediaSegmentIndexes.elementAt(this.selectedIndex)).intValue() == n4) {
                    final int color2 = graphics.getColor();
                    graphics.setColor(65280);
                    paintFrame(graphics, n3 - 2, this.posY + n2 + this.itemHeight - loadImage2.getHeight() - 1 - 2, loadImage2.getWidth() + 4, loadImage2.getHeight() + 4);
                    graphics.setColor(color2);
                }
                graphics.drawImage(loadImage2, n3, this.posY + n2 + this.itemHeight - 1, 36);
                n3 += width2;
            }
            else if (s.startsWith("<aud")) {
                final Image loadImage3 = MainCanvas2.imageCache.loadImage(this.audioIconPath, this.textStyle);
                final int width3 = loadImage3.getWidth();
                if (super.selected && ((Integer)this.mediaSegmentIndexes.elementAt(this.selectedIndex)).intValue() == n4) {
                    final int color3 = graphics.getColor();
                    graphics.setColor(65280);
                    paintFrame(graphics, n3 - 2, this.posY + n2 + this.itemHeight - loadImage3.getHeight() - 1 - 2, loadImage3.getWidth() + 4, loadImage3.getHeight() + 4);
                    graphics.setColor(color3);
                }
                graphics.drawImage(loadImage3, n3, this.posY + n2 + this.itemHeight - 1, 36);
                n3 += width3;
            }
            else {
                if (s.startsWith("<clr")) {
                    // colour tags only change the text colour and take no space
                    try {
                        // Characters 7 to 12 are read as six hex digits. The colour is static, so
                        // it carries over to later segments, later paints and other items. A tag
                        // that is too short only logs and keeps the previous colour.
                        MediaTextItem.textColor = Integer.parseInt(s.substring(7, 13), 16);
                    }
                    catch (StringIndexOutOfBoundsException ex) {
                        System.out.println(s);
                    }
                    // The continue skips the trailing space, so a colour tag adds no width.
                    continue;
                }
                // The colour is set for every text segment because the frame drawing may have
                // changed it.
                graphics.setColor(MediaTextItem.textColor);
                graphics.drawString(s, n3, this.posY + n2 + this.itemHeight, 36);
                n3 += Widget.defaultFont.stringWidth(s);
            }
            // Every drawn segment, media included, is followed by one space width.
            n3 += Widget.defaultFont.stringWidth(" ");
        }
    }
    
    public final void select() {
        super.select();
        // The first media segment is chosen on first focus only. Later focus keeps the earlier
        // choice.
        if (this.selectedIndex == -1 && this.mediaSegmentIndexes.size() > 0) {
            this.selectedIndex = 0;
        }
    }
    
    static {
        // Every item starts in the shade colour until a "<clr" tag is painted.
        MediaTextItem.textColor = Widget.colorShade;
    }
    
    /**
     * itemHeight starts at rowHeight and grows to the tallest media plus 4 px. For example,
     * rowHeight 20 and an image 30 high give 34.
     */
    private void initSegments() {
        this.itemHeight = super.rowHeight;
        final String[] segments = splitSegments(this.content, ' ');
        for (int i = 0; i < segments.length; ++i) {
            this.segments.addElement(segments[i]);
            if (segments[i].startsWith("<img")) {
                final Image image = MainCanvas2.imageCache.getScaledImage(segments[i].substring(10, segments[i].length() - 3), this.width2, this.height2, Widget.colorBackground, this.textStyle);
                if (image == null) {
                    continue;
                }
                final int height = image.getHeight();
                if (height + 4 > this.itemHeight) {
                    this.itemHeight = height + 4;
                }
                this.mediaSegmentIndexes.addElement(new Integer(i));
            }
            else {
                // A "<vid" segment then falls to the "<aud" test, fails it and continues, so it is
                // counted once.
                if (segments[i].startsWith("<vid")) {
                    final Image loadImage = MainCanvas2.imageCache.loadImage(this.videoIconPath, this.textStyle);
                    final int height2 = loadImage.getHeight();
                    if (height2 + 4 > this.itemHeight) {
                        this.itemHeight = height2 + 4;
                    }
                    this.mediaSegmentIndexes.addElement(new Integer(i));
                }
                if (!segments[i].startsWith("<aud")) {
                    continue;
                }
                final Image loadImage2 = MainCanvas2.imageCache.loadImage(this.audioIconPath, this.textStyle);
                final int height3 = loadImage2.getHeight();
                if (height3 + 4 > this.itemHeight) {
                    this.itemHeight = height3 + 4;
                }
                this.mediaSegmentIndexes.addElement(new Integer(i));
            }
        }
    }
    
    /**
     * Splits on every occurrence of c after trimming the ends. Consecutive separators give empty
     * pieces: "a  b" becomes "a", "", "b". An empty input gives one empty string. The result is
     * never empty.
     */
    private static String[] splitSegments(final String str, final char c) {
        String trim = str.trim();
        int n = 0;
        for (int i = 0; i < trim.length(); ++i) {
            if (trim.charAt(i) == c) {
                ++n;
            }
        }
        final String[] array = new String[n + 1];
        for (int j = 0; j < n; ++j) {
            final int index = trim.indexOf(c);
            array[j] = trim.substring(0, index);
            trim = trim.substring(index + 1, trim.length());
        }
        array[n] = trim;
        return array;
    }
    
    public final void layout() {
    }
}
