/*
 * Shows one row of text in a framed box and, when the text is wider than the box, scrolls it left
 * on a Timer. A second copy is drawn behind the first so the text wraps around. setText and
 * onEnter start scrolling, and unload and setText stop it. The timer task moves scrollX by
 * scrollStep every scrollPeriod milliseconds and repaints the main menu screen. textStartX is set
 * only in paintAt, so scroll resets depend on the label having been painted. The static accessors
 * let the anonymous task reach the private fields.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public final class MarqueeLabel extends Widget {

	private int scrollX;
	private int textStartX;
	private int scrollStep;
	private String text;
	private int textWidth;
	private Timer scrollTimer;
	private int scrollPeriod;

	public MarqueeLabel(int id, SoftKeyScreen parent, int x, int y, int width)
	{
		super(id, parent);
		text = "";
		scrollStep = 3;
		scrollPeriod = 100;
		// The height is one text row plus 4 px of padding.
		super.setBounds(x, y, width, rowHeight + 2 + 2);

	}

	public static int getScrollX(MarqueeLabel label)
	{
		return label.scrollX;
	}

	public static int setScrollX(MarqueeLabel label, int value)
	{
		return label.scrollX = value;
	}

	public static int decrementScrollX(MarqueeLabel label, int delta)
	{
		return label.scrollX -= delta;
	}

	public static int getScrollStep(MarqueeLabel label)
	{
		return label.scrollStep;
	}

	public static int getTextStartX(MarqueeLabel label)
	{
		return label.textStartX;
	}

	public static int getTextWidth(MarqueeLabel label)
	{
		return label.textWidth;
	}

	public final void onEnter()
	{
		scrollX = textStartX;
		// Scrolling starts only if the text is wider than the box minus 10 px; shorter text stays
		// still at textStartX.
		if (textWidth > width - 5 - 5)
			try
			{
				scrollTimer = new Timer();
				scrollX = textStartX;
				startScrolling();
			}
			catch (IllegalStateException ise)
			{
				return;
			}
	}

	public final void paintAt(Graphics g, int offsetX, int offsetY)
	{
		super.paintAt( g, offsetX, offsetY);
		offsetX += posX + 5 - 3;
		offsetY += posY + 1 + 1;
		g.setColor(colorBackground);
		g.fillRect(offsetX, offsetY, width - 2, rowHeight + 1);
		if (selected)
		{

		}
		g.setColor(colorFocusTop);
		g.drawRect(offsetX, offsetY - 1, width - 4, height - 2);
		g.setColor(colorPressed);
		g.setClip(offsetX + 1, offsetY - 1, width - 4, height - 1);

		// The text is centred vertically in the box.
		g.drawString(text, scrollX + 4, offsetY + (height - rowHeight) / 2, 0);
		// second copy follows the first so the text wraps around while scrolling
		g.drawString(text,
				scrollX + 2 + textWidth + width - 7,
				offsetY + (height - rowHeight) / 2, 0);
		// The left edge of the inner box is recorded here, and the timer task and setText reset
		// scrollX to it.
		textStartX = offsetX;
		g.setClip(0, 0, MainCanvas.canvasWidth, MainCanvas.canvasHeight);
	}

	public final void setText(String text)
	{
		try
		{
			stopScrolling();
		}
		catch (IllegalStateException ise)
		{

		}
		this.text = text;
		textWidth = defaultFont.stringWidth(text);
		scrollX = textStartX;
		// A label whose screen isn't showing gets its text but doesn't scroll until onEnter.
		if (parent == MainCanvas.instance.currentScreen && textWidth > width - 5 - 1)
			try
			{
				scrollX = textStartX;
				startScrolling();
			}
			catch (IllegalStateException ise)
			{
				return;
			}
	}

	private void startScrolling()
	{
		stopScrolling();
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				MarqueeLabel.decrementScrollX(MarqueeLabel.this,
						MarqueeLabel.getScrollStep(MarqueeLabel.this));
				MainCanvas.instance.mainMenuScreen.repaintArea();
				// Example: textStartX 10, textWidth 50, width 100. Once scrollX drops below -40
				// the text has fully passed, and scrollX jumps to 10 + 89 = 99.
				if (MarqueeLabel.getTextStartX(MarqueeLabel.this)
						- MarqueeLabel.getScrollX(MarqueeLabel.this) > MarqueeLabel
						.getTextWidth(MarqueeLabel.this))
					MarqueeLabel.setScrollX(MarqueeLabel.this,
							MarqueeLabel.getTextStartX(MarqueeLabel.this)
									+ width - 11);
			}

		};
		scrollTimer = new Timer();
		// The first step comes one period after scheduling, then one every scrollPeriod (100 ms).
		scrollTimer.scheduleAtFixedRate(task, scrollPeriod, scrollPeriod);
	}

	private void stopScrolling()
	{
		if (scrollTimer != null)
			scrollTimer.cancel();
		scrollTimer = null;
	}

	public final void unload()
	{
		try
		{
			// Scrolling stops on every unload, and onEnter or setText starts it again.
			stopScrolling();
		}
		catch (IllegalStateException ise)
		{

		}
	}
}
