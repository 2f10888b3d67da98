package unnamed;

/**
 * A run of text on one line of an HTML page, in one font. Inside a link it can take the focus and
 * node is the link's element; a run of no width marks a named place of the page.
 */
public final class AnchorWidget extends Widget {
    public final DomNode node;
    /** True while the run has the focus. */
    public boolean selected;
    private final String text;
    private final TextRenderer font;

    public AnchorWidget(DomNode node, String text, TextRenderer font, boolean link) {
        super(0, 0, 0, 0);
        this.node = node;
        this.text = text;
        this.font = font;
        this.focusable = link;
    }

    public void paintAt(CanvasPainter g, int x, int y) {
        if (this.selected) {
            g.setColor(0xFFCCDDFF);
            g.fillRect(x, y, this.width, this.height);
        }
        this.font.drawString(g, this.text, x, y);
    }
}
