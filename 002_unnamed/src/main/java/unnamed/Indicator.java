package unnamed;

/**
 * The busy indicator: a ring of dots one of which is lit, the lit dot moving on every 100 ms.
 */
public final class Indicator {
    public static final Indicator DEFAULT = new Indicator();
    private static final int DOTS = 8;
    private long lastFrame = -1;

    private static long frame() {
        return System.currentTimeMillis() / 100;
    }

    /**
     * True when the lit dot has moved since the indicator was last drawn.
     */
    public final boolean isAnimating() {
        return frame() != lastFrame;
    }

    /**
     * Draws the ring with its top-left corner at x,y, Toolkit.getIndicatorWidth() square.
     */
    public final void draw(CanvasPainter g, int x, int y) {
        lastFrame = frame();
        int size = Toolkit.getIndicatorWidth();
        int r = size / 2;
        int dot = Math.max(2, size / 5);
        int lit = (int) (lastFrame % DOTS);
        int[] dx = {0, 7, 10, 7, 0, -7, -10, -7};
        int[] dy = {-10, -7, 0, 7, 10, 7, 0, -7};
        int color = g.getColor();
        for (int i = 0; i < DOTS; i++) {
            g.setColor(i == lit ? 0xFF2A4568 : 0xFFC8C8C8);
            int cx = x + r + dx[i] * (r - dot / 2) / 10;
            int cy = y + r + dy[i] * (r - dot / 2) / 10;
            g.fillArc(cx - dot / 2, cy - dot / 2, dot, dot, 0, 360);
        }
        g.setColor(color);
    }
}
