package unnamed;

/**
 * One place found by the map-point lookup (CanvasPainter's view query): its id, title and note.
 */
public final class PlaceEntry {
    private final int id;
    private final String[] texts;

    public PlaceEntry(int id, String[] texts) {
        this.id = id;
        this.texts = texts;
    }

    /** The title, with the note on a second line when there is one. */
    public String getText() {
        String title = texts[0] != null ? texts[0] : "";
        if (texts.length > 1 && !StringUtil.isEmpty(texts[1])) {
            return title + "\n" + texts[1];
        }
        return title;
    }
}
