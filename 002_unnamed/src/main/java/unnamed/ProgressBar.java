package unnamed;

public final class ProgressBar extends Widget2 {
    private int labelWidth;
    private int valueWidth;
    private TextRenderer barImage;
    private String leftLabel;
    private String rightLabel;
    private int percent;
    
    public ProgressBar(int width, TextRenderer image, int labelW, int rightW,
                       String left, String right, int pct) {
        // Height is the font height plus 2 px above and below.
        super(0, 0, width, image.getFontHeight() + 4);

        // The percentage is clamped to 0..100 before it is stored.
        if (pct < 0) {
            pct = 0;
        } else if (pct > 100) {
            pct = 100;
        }
        barImage = image;
        labelWidth = labelW;
        valueWidth = rightW;
        leftLabel = left;
        rightLabel = right;
        percent = pct;
    }
    
    public final void paintAt(CanvasPainter g, int originX, int originY) {
        final int yOffset = originY + 2;
        g.setTextRenderer(barImage);
        final int fillX = originX + 4 + labelWidth + 4;
        // Example: width 200, labelWidth 40, valueWidth 30 gives a fill of 114 px.
        final int fillWidth = width - labelWidth - valueWidth - 16;
        if (leftLabel != null) {
            g.setColor(-16777216);
            g.drawLabel(leftLabel, originX + 4, yOffset);
        }
        g.setColor(15199992);
        g.fillRect(fillX, yOffset, fillWidth, barImage.getFontHeight());
        g.setColor(4218283);
        // Integer division truncates: 114 * 50 / 100 = 57 px filled.
        g.fillRect(fillX, yOffset, fillWidth * percent / 100, barImage.getFontHeight());
        if (rightLabel != null) {
            g.setColor(-16777216);
            g.drawLabel(rightLabel,
                    originX + width - valueWidth - 4, yOffset);
        }
    }
}
