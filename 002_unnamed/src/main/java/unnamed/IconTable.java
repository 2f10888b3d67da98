package unnamed;

/**
 * The glyph of an icon the server names by number, such as the vehicle of a transit segment: the
 * number carries the code of one of the program's icon glyphs (IconGlyphs) in its low 16 bits.
 * A number whose glyph the program lacks shows the route glyph.
 */
public final class IconTable {
    static final IconTable INSTANCE = new IconTable();

    private static final char ROUTE = '\ued16';

    private IconTable() {
    }

    public char getIconChar(long id) {
        char c = (char) (id & 0xFFFF);
        return Toolkit.getCharMetrics().hasGlyph(c) ? c : ROUTE;
    }
}
