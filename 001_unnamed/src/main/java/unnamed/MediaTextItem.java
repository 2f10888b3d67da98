/*
 * Lays out one line of text with embedded tags for pictures, video, audio and colour, splitting
 * the content on single spaces into segments when it is built. initSegments records where each
 * media segment sits in mediaSegmentIndexes and grows itemHeight to fit the tallest picture or
 * icon plus 4 px. paintAt then draws the segments left to right, bottom-aligned, with one space
 * between them. Key codes 300 and 400 step selectedIndex through the media segments, a green frame
 * marks the chosen one, and code 500 opens it in the image viewer, video player or audio player
 * screen held by MainCanvas.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MediaTextItem extends Widget
{
    /**
     * Row height in pixels. It is at least rowHeight, and initSegments raises it to the tallest
     * media height plus 4. paintAt aligns every segment against its bottom.
     */
    public int               itemHeight;
    public String             content;
    /**
     * Content split on single spaces, one element per word or tag, so a tag stays whole only if it
     * contains no space.
     */
    private Vector           segments;
    /**
     * The size bounds for scaled pictures. initSegments measures at these full bounds, while
     * paintAt asks for 4 px less in each direction.
     */
    private int             maxImageHeight;
    private int             maxImageWidth;
    private StatusItem owner;
    /**
     * Integer positions in segments of each media segment that was laid out, in order.
     * selectedIndex indexes this vector, not segments.
     */
    private Vector          mediaSegmentIndexes;
    /**
     * Stays -1 until select() picks the first media segment, and stays -1 when there is no media.
     */
    private int             selectedIndex;
    private String          videoIconPath;
    private String          audioIconPath;
    /**
     * Static, so it is shared by every instance. Colour tags change it while painting, so a colour
     * carries over to later segments and to items painted afterwards.
     */
    private static int      textColor;
    
    public MediaTextItem(final int id, final SoftKeyScreen parent, final String content, final int maxImageHeight, final int maxImageWidth, final StatusItem owner) {
        super(id, parent);
        this.content = "";
        this.segments = new Vector();
        this.mediaSegmentIndexes = new Vector();
        this.selectedIndex = -1;
        this.videoIconPath = "local:/data/play.png";
        this.audioIconPath = "local:/data/audio.png";
        this.content = content;
        this.maxImageHeight = maxImageHeight;
        this.maxImageWidth = maxImageWidth;
        this.owner = owner;
        this.initSegments();
    }
    
    public final int getContentWidth() {
        // Allows segments.size() - 2 space widths, clamped at 0 for one or no segment; for
        // example, 4 segments allow 2 spaces. Each segment, tags included, is then measured as a
        // raw string through owner.
        int contentWidth = Widget.defaultFont.stringWidth(" ") * (this.segments.size() - 2);
        if (contentWidth < 0) {
            contentWidth = 0;
        }
        for (int i = 0; i < this.segments.size(); ++i) {
            final String s = (String)this.segments.elementAt(i);
            contentWidth += this.owner.stringWidth(s);
        }
        return contentWidth;
    }
    
    public final int getHeight() {
        return this.itemHeight;
    }
    
    public final boolean hasMedia() {
        return this.mediaSegmentIndexes.size() > 0;
    }
    
    public final boolean handleKey(final int key) {
        if (super.handleKey(key)) {
            return true;
        }
        // Codes 300 and 400 move back and forward through the media segments. At either end
        // nothing moves and false is returned.
        if (300 == key) {
            if (this.selectedIndex > 0) {
                --this.selectedIndex;
                this.select();
                return true;
            }
        }
        else if (400 == key) {
            // With no media, size - 1 is -1, so the index cannot move forward.
            if (this.selectedIndex < this.mediaSegmentIndexes.size() - 1) {
                ++this.selectedIndex;
                this.select();
                return true;
            }
        }
        else if (500 == key && this.selectedIndex != -1) {
            // Maps the selected media position back to its segment string and opens that segment.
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
    
    /**
     * Dispatches on the tag prefix; a segment that starts with none of the three prefixes does
     * nothing. The raw segment is printed before it is trimmed.
     */
    private static void openMedia(String s) {
        System.out.println(s);
        s = s.trim();
        String path;
        // the media path sits between the tag's 10-character prefix and its 3-character suffix
        if (s.startsWith("<img")) {
            path = s.substring(10, s.length() - 3);
            // Each target screen gets its path before showScreen, so it opens on this media.
            MainCanvas.instance.imageViewerScreen.viewer.setImagePath(path);
            MainCanvas.instance.showScreen(MainCanvas.instance.imageViewerScreen);
        }
        else if (s.startsWith("<vid")) {
            path = s.substring(10, s.length() - 3);
            MainCanvas.instance.mediaPlayerScreen.mediaUrl = path;
            MainCanvas.instance.showScreen(MainCanvas.instance.mediaPlayerScreen);
        }
        else if (s.startsWith("<aud")) {
            path = s.substring(10, s.length() - 3);
            MainCanvas.instance.audioPlayerScreen.audioUrl = path;
            MainCanvas.instance.showScreen(MainCanvas.instance.audioPlayerScreen);
        }
    }
    
    /**
     * Draws each segment and then advances drawX by that segment's width plus one space width.
     * Colour tags, and pictures that fail to load, skip the space through continue. Depends on the
     * heights and indexes that initSegments built.
     */
    public final void paintAt(final Graphics graphics, final int offX, final int offY) {
        int drawX = this.posX + offX;
        for (int i = 0; i < this.segments.size(); ++i) {
            final String s = (String)this.segments.elementAt(i);
            if (s.startsWith("<img")) {
                final Image image = MainCanvas.imageCache.getScaledImage(s.substring(10, s.length() - 3), this.maxImageWidth - 4, this.maxImageHeight - 4, Widget.colorBackground, this.owner);
                // A picture that cannot be loaded at all is left out, as in initSegments.
                if (image == null) {
                    continue;
                }
                final int imageWidth = image.getWidth();
                if (super.selected && ((Integer)this.mediaSegmentIndexes.elementAt(this.selectedIndex)).intValue() == i) {
                    final int oldColor = graphics.getColor();
                    graphics.setColor(65280);
                    // The frame is 4 px larger than the media and starts 2 px up and left of it.
                    // It is drawn before the media, so the media sits inside it.
                    paintFrame(graphics, drawX - 2, this.posY + offY + this.itemHeight - image.getHeight() - 1 - 2, image.getWidth() + 4, image.getHeight() + 4);
                    graphics.setColor(oldColor);
                }
                // Pictures and icons are anchored by their bottom edge 1 px above the row bottom;
                // text is anchored at the row bottom itself.
                graphics.drawImage(image, drawX, this.posY + offY + this.itemHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
                drawX += imageWidth;
            }
            else if (s.startsWith("<vid")) {
                // Video and audio segments draw a fixed icon instead of their media.
                final Image icon = MainCanvas.imageCache.loadImage(this.videoIconPath, this.owner);
                final int iconWidth = icon.getWidth();
                if (super.selected && ((Integer)this.mediaSegmentIndexes.elementAt(this.selectedIndex)).intValue() == i) {
                    final int oldColor = graphics.getColor();
                    graphics.setColor(65280);
                    paintFrame(graphics, drawX - 2, this.posY + offY + this.itemHeight - icon.getHeight() - 1 - 2, icon.getWidth() + 4, icon.getHeight() + 4);
                    graphics.setColor(oldColor);
                }
                graphics.drawImage(icon, drawX, this.posY + offY + this.itemHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
                drawX += iconWidth;
            }
            else if (s.startsWith("<aud")) {
                final Image icon = MainCanvas.imageCache.loadImage(this.audioIconPath, this.owner);
                final int iconWidth = icon.getWidth();
                if (super.selected && ((Integer)this.mediaSegmentIndexes.elementAt(this.selectedIndex)).intValue() == i) {
                    final int oldColor = graphics.getColor();
                    graphics.setColor(65280);
                    paintFrame(graphics, drawX - 2, this.posY + offY + this.itemHeight - icon.getHeight() - 1 - 2, icon.getWidth() + 4, icon.getHeight() + 4);
                    graphics.setColor(oldColor);
                }
                graphics.drawImage(icon, drawX, this.posY + offY + this.itemHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
                drawX += iconWidth;
            }
            else {
                if (s.startsWith("<clr")) {
                    // colour tags only change the text colour and take no space
                    try {
                        // Reads six hex digits at characters 7 to 12 of the tag; for example,
                        // 00FF00 in that place sets green. A tag too short for this is printed and
                        // the colour is left as it was.
                        MediaTextItem.textColor = Integer.parseInt(s.substring(7, 13), 16);
                    }
                    catch (StringIndexOutOfBoundsException ex) {
                        System.out.println(s);
                    }
                    continue;
                }
                // Text uses the shared colour, which is whatever the last colour tag painted by
                // any instance set.
                graphics.setColor(MediaTextItem.textColor);
                graphics.drawString(s, drawX, this.posY + offY + this.itemHeight, Graphics.BOTTOM | Graphics.LEFT);
                drawX += Widget.defaultFont.stringWidth(s);
            }
            // Gap after every drawn segment.
            drawX += Widget.defaultFont.stringWidth(" ");
        }
    }
    
    public final void select() {
        super.select();
        // The first media segment is picked only on the first selection; later selections keep the
        // earlier choice.
        if (this.selectedIndex == -1 && this.mediaSegmentIndexes.size() > 0) {
            this.selectedIndex = 0;
        }
    }
    
    static {
        MediaTextItem.textColor = Widget.colorShade;
    }
    
    /**
     * Every part is added to segments even if its picture fails to load; only a picture that loads
     * gets an entry in mediaSegmentIndexes. Example: a picture 30 px tall with a rowHeight of 20
     * raises itemHeight to 34.
     */
    private void initSegments() {
        this.itemHeight = super.rowHeight;
        final String[] parts = splitSegments(this.content, ' ');
        for (int i = 0; i < parts.length; ++i) {
            this.segments.addElement(parts[i]);
            if (parts[i].startsWith("<img")) {
                final Image image = MainCanvas.imageCache.getScaledImage(parts[i].substring(10, parts[i].length() - 3), this.maxImageWidth, this.maxImageHeight, Widget.colorBackground, this.owner);
                if (image == null) {
                    continue;
                }
                final int imageHeight = image.getHeight();
                if (imageHeight + 4 > this.itemHeight) {
                    this.itemHeight = imageHeight + 4;
                }
                // Stores i, which equals the segment's position in segments because every part is
                // added there.
                this.mediaSegmentIndexes.addElement(new Integer(i));
            }
            else {
                if (parts[i].startsWith("<vid")) {
                    final Image icon = MainCanvas.imageCache.loadImage(this.videoIconPath, this.owner);
                    final int iconHeight = icon.getHeight();
                    if (iconHeight + 4 > this.itemHeight) {
                        this.itemHeight = iconHeight + 4;
                    }
                    this.mediaSegmentIndexes.addElement(new Integer(i));
                }
                // Parts that are neither a picture nor audio stop here; video parts were already
                // recorded just above.
                if (!parts[i].startsWith("<aud")) {
                    continue;
                }
                final Image icon = MainCanvas.imageCache.loadImage(this.audioIconPath, this.owner);
                final int iconHeight = icon.getHeight();
                if (iconHeight + 4 > this.itemHeight) {
                    this.itemHeight = iconHeight + 4;
                }
                this.mediaSegmentIndexes.addElement(new Integer(i));
            }
        }
    }
    
    /**
     * Trims the string, then cuts at every occurrence of c, so two separators in a row give an
     * empty part. For example, "a  b" gives "a", "", "b", and an empty string gives a single empty
     * part.
     */
    private static String[] splitSegments(final String str, final char c) {
        String rest = str.trim();
        int count = 0;
        for (int i = 0; i < rest.length(); ++i) {
            if (rest.charAt(i) == c) {
                ++count;
            }
        }
        final String[] parts = new String[count + 1];
        for (int j = 0; j < count; ++j) {
            final int index = rest.indexOf(c);
            parts[j] = rest.substring(0, index);
            rest = rest.substring(index + 1, rest.length());
        }
        parts[count] = rest;
        return parts;
    }
    
    public final void unload() {
    }
}
