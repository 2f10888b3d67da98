package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A child row of a TreeGroup: an optional icon at the left, then one line of text. While the row
 * is selected and its text is wider than the room left for it, the text scrolls left on a timer
 * and wraps around. Fire tells the listener.
 */
public final class ScrollingLabel extends Widget
{
    /** Space in pixels between the end of the text and its trailing copy while scrolling. */
    private static final int GAP = 20;

    public ActionListener listener;
    public String text;
    /** The id given to the constructor; TemplateScreen stores the entry index in it. */
    public int index;
    private Image icon;
    private int textWidth;
    private int scrollPos;
    private int scrollStep;
    private int scrollPeriod;
    private Timer scrollTimer;

    public ScrollingLabel(int id, SoftKeyScreen parent, String text)
    {
        super(id, parent);
        this.index = id;
        this.text = text == null ? "" : text;
        this.textWidth = defaultFont.stringWidth(this.text);
        this.scrollStep = 2;
        this.scrollPeriod = 70;
        updateHeight();
    }

    /**
     * Places the row; y is relative to the parent screen, as setPosition expects. The height
     * follows the row height and the icon.
     */
    public final void arrange(int x, int y, int w)
    {
        setPosition(x, y);
        width = w;
        updateHeight();
        // The first arrange may come after select, when the width was still unknown.
        if (selected && scrollTimer == null && !fits())
            startScrolling();
    }

    public final void setIcon(Image icon)
    {
        this.icon = icon;
        updateHeight();
    }

    private void updateHeight()
    {
        height = rowHeight;
        if (icon != null && icon.getHeight() + 4 > height)
            height = icon.getHeight() + 4;
    }

    /** The x of the text, measured from the left edge of the row. */
    private int textOffset()
    {
        return icon != null ? icon.getWidth() + 6 : 4;
    }

    private boolean fits()
    {
        return width == 0 || textWidth <= width - textOffset() - 4;
    }

    public final void paintAt(Graphics g, int offX, int offY)
    {
        int x = posX + offX;
        int y = posY + offY;
        if (selected)
        {
            paintFrame(g, x, y, width, height);
            g.setColor(colorFocusBottom);
        }
        else
        {
            g.setColor(colorText);
        }
        if (icon != null)
            g.drawImage(icon, x + 2, y + (height - icon.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
        int textX = x + textOffset();
        int textY = y + (height - defaultFont.getHeight()) / 2;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // The text stays right of the icon and inside the row.
        g.clipRect(textX, y, width - textOffset() - 2, height);
        if (scrollTimer != null)
        {
            // A second copy follows the first, so the text wraps around like a marquee.
            g.drawString(text, textX - scrollPos, textY, Graphics.LEFT | Graphics.TOP);
            g.drawString(text, textX - scrollPos + textWidth + GAP, textY, Graphics.LEFT | Graphics.TOP);
        }
        else
        {
            g.drawString(text, textX, textY, Graphics.LEFT | Graphics.TOP);
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void select()
    {
        super.select();
        if (!fits())
            startScrolling();
    }

    public final void deselect()
    {
        super.deselect();
        stopScrolling();
    }

    /**
     * Fire tells the listener and is consumed. Every other key is left to the TreeGroup, which moves
     * between rows.
     */
    public final boolean handleKey(int key)
    {
        if (key == 500 && listener != null)
        {
            listener.onItemAction();
            return true;
        }
        return false;
    }

    /** Leaving the screen stops the marquee. */
    public final void unload()
    {
        stopScrolling();
    }

    /** Coming back to the screen restarts the marquee of a selected row. */
    public final void onEnter()
    {
        if (selected && !fits())
            startScrolling();
    }

    private void startScrolling()
    {
        // Only one task ever moves the text.
        stopScrolling();
        TimerTask task = new TimerTask()
        {
            public void run()
            {
                scrollPos += scrollStep;
                // After the text and the gap have passed, the trailing copy is where the first began.
                if (scrollPos >= textWidth + GAP)
                    scrollPos = 0;
                repaintArea();
            }
        };
        scrollTimer = new Timer();
        scrollTimer.scheduleAtFixedRate(task, 300L, scrollPeriod);
    }

    private void stopScrolling()
    {
        if (scrollTimer != null)
            scrollTimer.cancel();
        scrollTimer = null;
        scrollPos = 0;
    }
}
