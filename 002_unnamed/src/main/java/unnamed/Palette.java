/*
 * Builds text renderers through the font factory of the Strings singleton, in fixed colours and
 * weights. Every named helper ends in create, and the size-aware helpers first go through
 * createStyled.
 */
package unnamed;

public final class Palette {

    private static final int defaultFontSize;

    static {
        defaultFontSize = Strings.isLargeScreen() ? 2 : 1;
    }

    public static TextRenderer createDefault(boolean defaultSize) {
        return createStyled(defaultSize, false, 0xff << 24);
    }

    public static TextRenderer createMuted(boolean defaultSize) {
        return createStyled(defaultSize, false, 0xff4B4B4B);
    }

    public static TextRenderer createBoldMuted(boolean defaultSize) {
        return createStyled(defaultSize, true, 0xff4B4B4B);
    }

    public static TextRenderer createBold(boolean defaultSize) {
        return createStyled(defaultSize, true,0xff << 24);
    }
    
    public static TextRenderer createBoldDefault() {
        return createStyled(false, true, 0xff << 24);
    }
    
    public static TextRenderer createSmall() {
        return create(2, false, 0xff << 24);
    }
        
    public static TextRenderer createSmallBold() {
    	return create(2, true, 0xff << 24);
    }
    
    /**
     * When defaultSize is true, the size chosen at class load is used: 2 on a large screen, 1
     * otherwise. When it is false, size 1 is always used. For example, createDefault(true) on a
     * large screen asks for size 2.
     */
    private static TextRenderer createStyled(boolean defaultSize, boolean boldFlag, int color) {
        int fontSize = defaultSize?
            Palette.defaultFontSize : 1;

        return create(fontSize, boldFlag, color);
    }
    
    public static TextRenderer create(int fontSize, boolean fontBold, int color) {
		return Strings.getInstance()
		.getFontFactory().createTextRenderer(fontSize, fontBold, false, color, true);
	}
}
