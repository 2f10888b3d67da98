/*
 * CanvasPainter that raises requested text size 1 to 2 and 2 to 3 when the canvas is taller than
 * 18 lines of the small system font, and passes every other request through unchanged.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class SmallScreenMenu extends CanvasPainter {
	private final boolean compactLayout;

	public final TextRenderer createTextRenderer(final int requestedSize, boolean bold, boolean underlined, final int color, boolean fixedColor) {
		int size = requestedSize;
		if (compactLayout) {
			if (size == 1) size = 2;
			else if (size == 2) size = 3;
		}
		return super.createTextRenderer(size, bold, underlined, color, fixedColor);
	}

	public SmallScreenMenu(int canvasHeight) {
		this.compactLayout = canvasHeight > Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight() * 18;
	}

}
