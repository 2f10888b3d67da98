package unnamed;

public class ListItemBox extends RouteTracker {

    public ListItemBox(int x, int y, int width, int constraints, 
    		int style, TextRenderer font, String text,
   		IconGlyphs iconFont, 
    	int iconMargin, TextRenderer[] renderers, 
    	Bitmap menuStyle) {
        
	    super(x, y, width, constraints, style, font, text, false, iconFont,iconMargin, renderers, menuStyle);
        // Height is computed as if focused, so the box has a size before it is first activated.
        updateHeight(true);
    }

    /**
     * Height is recomputed for the new focus state before the superclass handles activation.
     */
    public final void onActivate(boolean containerFocused) {
    	updateHeight(containerFocused);
        super.onActivate(containerFocused);
    }

    /**
     * When focused, indexes past the end of renderers fall back to theme. When
     * unfocused, indexes past iconMargin give null.
     */
    public final TextRenderer getRenderer(int elementIndex, 
    	boolean containerFocused) {
        if (containerFocused) {
        	return elementIndex < renderers.length?
				renderers[elementIndex]: theme;
        } else {
        	return elementIndex <= iconMargin?
                super.getRenderer(elementIndex, containerFocused): null;
        }
    }

	/**
	 * Height is padding on both sides plus one line per row. For example, with padding 3, fallback
	 * height 12 and iconMargin 2, the unfocused height is 6 + 36 = 42.
	 */
	public void updateHeight(boolean containerFocused) {

        int newHeight = getItemHeight() * 2;

        if (containerFocused) {
            for (int i = 0; i < lines.length; i++) {
                newHeight += getRenderer(i, containerFocused).getFontHeight();
            }
        } else {
            newHeight += theme.getFontHeight() * (iconMargin + 1);
        }

        setHeight(newHeight);
    }
}
