/*
 * Builds its symbol grid in the constructor, using each symbol as both its label and its returned
 * code, and listens to the grid for item actions. An item action and the left soft key follow the
 * same path: they append only when target is set, then return. The right soft key returns without
 * appending anything.
 */
package unnamed;

/**
 * A grid of punctuation symbols. The chosen symbol is appended to target, then returnScreen is
 * shown again.
 */
public final class SymbolPickerScreen extends SoftKeyScreen implements ActionListener {

    private TextGridView symbolGrid;
    public T9TextInput target;

    public SymbolPickerScreen(int id, int x, int y, int width, int height) {
        super(id, x, y, width, height, 0xffffff);
        super.initTopBar("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png",
                "local:/data/pageLayoutTopTransparent.png");
        // Cells are square, one "w" wide plus 2 pixels, so each single symbol fits inside a cell.
        int cellSize = Widget.defaultFont.stringWidth("w") + 2;
        // Starts at posY, inset 3 pixels from the left, 6 pixels narrower than the screen and as
        // tall as it.
        this.symbolGrid = new TextGridView(1, this.parent, 3, posY, this.width - 6, this.height, cellSize, cellSize);
        this.symbolGrid.listener = this;
        this.symbolGrid.addItem(".", ".");
        this.symbolGrid.addItem(",", ",");
        this.symbolGrid.addItem("'", "'");
        this.symbolGrid.addItem("?", "?");
        this.symbolGrid.addItem("!", "!");
        this.symbolGrid.addItem("\"", "\"");
        this.symbolGrid.addItem("-", "-");
        this.symbolGrid.addItem("(", "(");
        this.symbolGrid.addItem(")", ")");
        this.symbolGrid.addItem("@", "@");
        this.symbolGrid.addItem("/", "/");
        this.symbolGrid.addItem(":", ":");
        this.symbolGrid.addItem("_", "_");
        this.symbolGrid.addItem(";", ";");
        this.symbolGrid.addItem("+", "+");
        this.symbolGrid.addItem("&", "&");
        this.symbolGrid.addItem("%", "%");
        this.symbolGrid.addItem("*", "*");
        this.symbolGrid.addItem("=", "=");
        this.symbolGrid.addItem("<", "<");
        this.symbolGrid.addItem(">", ">");
        this.symbolGrid.addItem("\u20ac", "\u20ac");
        this.symbolGrid.addItem("$", "$");
        this.symbolGrid.addItem("[", "[");
        this.symbolGrid.addItem("]", "]");
        this.symbolGrid.addItem("{", "{");
        this.symbolGrid.addItem("\\", "\\");
        this.symbolGrid.addItem("~", "~");
        this.symbolGrid.addItem("^", "^");
        this.symbolGrid.addItem("`", "`");
        this.symbolGrid.addItem("i", "i");
        this.symbolGrid.addItem("#", "#");
        this.symbolGrid.addItem("|", "|");
        this.symbolGrid.setNeighbors(1, 1, 1, 1);
        super.addChild(this.symbolGrid);
        // Gives the grid focus at once so keys move through the symbols as soon as the screen
        // opens.
        this.setActiveChild(this.symbolGrid);
        this.setLabels(LanguageManager.getString("ekle"), LanguageManager.getString("vazgec"));
    }

    /**
     * Called by the grid when an item is chosen; with no target set, the symbol is dropped but the
     * screen still closes.
     */
    public final void onItemAction() {
        if (target != null) {
            this.target.appendText(this.symbolGrid.getSelectedCode());
        }
        MainCanvas.instance.showScreen(returnScreen);
    }

    public final void onLeftSoftKey() {
        if (target != null) {
            this.target.appendText(this.symbolGrid.getSelectedCode());
        }
        MainCanvas.instance.showScreen(returnScreen);
    }

    public final void onRightSoftKey() {
        MainCanvas.instance.showScreen(returnScreen);
    }

    /**
     * The fire key is ignored, so only the right soft key cancels.
     */
    public final void onFireKey() {
    }

    /**
     * Option menu results are ignored on this screen.
     */
    public final void handleResult(OptionMenu sender, String param) {
    }
}
