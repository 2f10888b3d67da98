/*
 * Draws a one-line bar: an optional left label, a track filled by a percentage, and an optional
 * right label. The percentage is clamped to 0..100 when the bar is built. The height is the font
 * height plus 4.
 */
package unnamed;

public final class ProgressBar extends Widget {
    private int labelWidth;
    private int valueWidth;
    private TextRenderer renderer;
    private String leftLabel;
    private String rightLabel;
    private int percent;
    
    public ProgressBar(int width, TextRenderer renderer, int labelW, int valueW,
                       String left, String right, int pct) {
        super(0, 0, width, renderer.getFontHeight() + 4);

        if (pct < 0) {
            pct = 0;
        } else if (pct > 100) {
            pct = 100;
        }
        this.renderer = renderer;
        labelWidth = labelW;
        valueWidth = valueW;
        leftLabel = left;
        rightLabel = right;
        percent = pct;
    }
    
    public final void paintAt(CanvasPainter g, int originX, int originY) {
        final int yOffset = originY + 2;
        g.setTextRenderer(renderer);
        final int fillX = originX + 4 + labelWidth + 4;
        // The track starts after a 4-pixel margin, the label column and a 4-pixel gap; e.g. width
        // 200 with columns 40 and 30 gives a 114-pixel track at x+48, 57 pixels filled at 50%.
        final int fillWidth = width - labelWidth - valueWidth - 16;
        if (leftLabel != null) {
            g.setColor(-16777216);
            g.drawLabel(leftLabel, originX + 4, yOffset);
        }
        g.setColor(15199992);
        g.fillRect(fillX, yOffset, fillWidth, renderer.getFontHeight());
        g.setColor(4218283);
        // Integer division rounds the filled width down, so anything short of 100% never fills the
        // whole track.
        g.fillRect(fillX, yOffset, fillWidth * percent / 100, renderer.getFontHeight());
        if (rightLabel != null) {
            g.setColor(-16777216);
            g.drawLabel(rightLabel,
                    originX + width - valueWidth - 4, yOffset);
        }
    }
}
