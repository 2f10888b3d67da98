package unnamed;

/**
 * Shows short notices, such as a contact's new presence, on the one-line label at the top of the
 * main screen.
 */
public final class NoticeDisplay
{
    private final MarqueeLabel label;

    public NoticeDisplay(MarqueeLabel label)
    {
        this.label = label;
    }

    /**
     * Puts the text on the label (it scrolls there when too wide) and repaints the label.
     */
    public final void showNotice(String text)
    {
        if (label == null)
            return;
        label.setText(text == null ? "" : text);
        label.repaintArea();
    }
}
