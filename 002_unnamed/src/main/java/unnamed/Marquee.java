package unnamed;

/**
 * A single line of text too wide for its space, shown scrolling from right to left inside that
 * width: it rests for a second at the start, moves one pixel every 40 ms until its end shows,
 * rests again and starts over. reset() brings it back to the start.
 */
public final class Marquee {
    private static final int PAUSE_MS = 1000;
    private static final int STEP_MS = 40;

    private final TextRenderer renderer;
    private final String text;
    private final int width;
    private final int color;
    private long startTime;

    public Marquee(TextRenderer renderer, String text, int width, int color) {
        this.renderer = renderer;
        this.text = text;
        this.width = width;
        this.color = color;
        reset();
    }

    public void reset() {
        startTime = System.currentTimeMillis();
    }

    /** Pixels the text is moved left by now. */
    private int offset() {
        int travel = renderer.stringWidth(text) - width;
        if (travel <= 0) {
            return 0;
        }
        long cycle = PAUSE_MS + (long) travel * STEP_MS + PAUSE_MS;
        long t = (System.currentTimeMillis() - startTime) % cycle;
        if (t < PAUSE_MS) {
            return 0;
        }
        return (int) Math.min(travel, (t - PAUSE_MS) / STEP_MS);
    }

    /** Draws the visible part with its top-left corner at (x, y). */
    public void draw(CanvasPainter painter, int x, int y) {
        int cx = painter.getClipX();
        int cy = painter.getClipY();
        int cw = painter.getClipWidth();
        int ch = painter.getClipHeight();
        painter.intersectClip(x, y, width, renderer.getFontHeight());
        int saved = renderer.getBaseColor();
        renderer.setBaseColor(color);
        renderer.drawString(painter, text, x - offset(), y);
        renderer.setBaseColor(saved);
        painter.setClip(cx, cy, cw, ch);
    }
}
