/*
 * Wraps each label from the current x into one TextBlock per line, and starts the next label 4
 * pixels after its last line. All lines share one line height and one baseline, each the largest
 * over all fonts, so mixed fonts sit on a common baseline. Each finished row goes to alignRow,
 * which shifts every item in the row by one offset.
 */
package unnamed;

/**
 * Lays out runs of text, each in its own font, wrapping them into lines that
 * flow one after another.
 */
public final class WrappedTextLayout extends Container {
    /**
     * fonts[i] is the font for labels[i], so fonts must be at least as long as labels.
     */
    private TextRenderer[] fonts;
    private String[] labels;
    
    public WrappedTextLayout(int x, int y, int width,
                             TextRenderer[] fonts, String[] labels) {
        super(x, y, width, 0);
        this.fonts = fonts;
        this.labels = labels;
        layoutItems();
    }
    
    public final void onResize(int oldX, int oldWidth) {
        // Layout is redone only when the width has changed.
        if (oldWidth != width) {
            layoutItems();
        }
    }
    
    private void layoutItems() {
        final int maxWidth = width;
        clear();
        // Null labels give an empty layout with zero height.
        if (labels == null) {
            setHeight(0);
            return;
        }
        int maxBaseline = 0;
        int lineHeight = 0;
        // This loops over fonts, not labels, so fonts beyond the labels still raise the shared
        // metrics.
        for (int i = 0; i < fonts.length; i++) {
            lineHeight = Math.max(lineHeight, fonts[i].getFontHeight());
            maxBaseline = Math.max(maxBaseline, fonts[i].getBaseline());
        }
        int x = 0;
        int firstLineItem = -1;
        int y = 0;
        int index = 0;
        int nextX = 0;
        for (int i = 0; i < labels.length; i++) {
            final String[] lines = WidgetSkin.wrapText(maxWidth,
                    Integer.MAX_VALUE, fonts[i], labels[i], x,
                    true);
            for (int j = 0; j < lines.length; j++) {
                // Each line sits on the shared baseline: with maxBaseline 12, a font baseline of 9
                // and line height 16, the second line of a label starting at y 0 has its top at
                // 19.
                final int yOffset = y + j * lineHeight + maxBaseline - fonts[i].getBaseline();
                final Widget textBlock = new TextBlock(x, yOffset, fonts[i],
                        lines[j]);
                add(textBlock);
                // An item at x 0 starts a new row, so the previous row, firstLineItem through
                // index-1, is aligned first.
                if (x == 0) {
                    if (firstLineItem != -1) {
                        alignRow(firstLineItem, index - 1);
                        firstLineItem = index;
                    } else {
                        firstLineItem = index;
                    }
                }
                index++;
                // only the first line continues from the current x position
                nextX = j != 0 ? textBlock.width + 4 : x + textBlock.width + 4;
                x = 0;
            }
            // y grows only by the extra lines, because a label's first line shares the row it
            // started on; a label wrapped into 3 lines adds 2 line heights.
            y += (lines.length - 1) * lineHeight;
            x = nextX;
        }
        // The last row is aligned after the loop, and the height covers its line.
        alignRow(firstLineItem, index - 1);
        setHeight(y + lineHeight);
    }
    
    private void alignRow(int row0, int row1) {
        final Widget lastInRow = itemAt(row1);
        // The offset comes from the right edge of the row's last item and is applied to every item
        // from row0 to row1.
        int dx = 0;
        switch (0) {
            case 1:
                dx = (width - lastInRow.posX - lastInRow.width) / 2;
                break;
            case 2:
                dx = width - lastInRow.posX - lastInRow.width;
                break;
        }
        if (dx != 0) {
            while (row0 <= row1) {
                final Widget inRow = itemAt(row0);
                inRow.setPosX(inRow.posX + dx);
                row0++;
            }
        }
    }
}
