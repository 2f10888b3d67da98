/*
 * A widget with a text label placed between a left and a right inset inside its width, and a hook
 * that runs when the left inset changes.
 */
package unnamed;

public abstract class LabelWidget extends Widget {
    public final TextRenderer theme;
    public String label;
    public int leftInset;
    public int rightInset;

    public String getLabel() {
        return label;
    }

    public void onLabelChanged(String string) {
    }

    public static int getItemHeight() {
        if (Strings.isLargeScreen()) {
            return 8;
        }

        return 2;
    }

    public int getInnerWidth() {
        // For example, width 100 with insets 4 and 6 gives 88, after the fixed 2 is taken off;
        // nothing clamps the result, so it can go negative.
        return width - leftInset - rightInset - 2;
    }

    public LabelWidget(int x, int y, int w, int h, int leftPadding, int rightPadding, TextRenderer theme) {
        super(x, y, w, h);
        this.theme = theme;
        this.leftInset = leftPadding;
        this.rightInset = rightPadding;
    }

    public final void setLeftInset(int nextLeftInset) {
        // An equal value skips the hook, so onLabelChanged runs only on a real change.
        if (this.leftInset != nextLeftInset) {
            this.leftInset = nextLeftInset;
            onLabelChanged(label);
        }
    }
}
