package unnamed;

public class ListItemBox extends RouteTracker {

    public ListItemBox(int align, int width, int widgetType, int height, 
    		int kind, TextRenderer font, String text,
   		CharMetrics panelSize, 
    	int columnCount, TextRenderer[] spanGroup, 
    	Bitmap colGroup) {
        
	    super(align, width, widgetType, height, kind, font, text, false, panelSize,columnCount, spanGroup, colGroup);
        // Height is computed as if focused, so the box has a size before it is first activated.
        layoutSize(true);
    }

    /**
     * Height is recomputed for the new focus state before the superclass handles activation.
     */
    public final void onActivate(boolean containerFocused) {
    	layoutSize(containerFocused);
        super.onActivate(containerFocused);
    }

    /**
     * When focused, indexes past the end of renderers fall back to fallbackRenderer. When
     * unfocused, indexes past maxIndex give null.
     */
    public final TextRenderer getItem(int elementIndex, 
    	boolean containerFocused) {
        if (containerFocused) {
        	return elementIndex < renderers.length?
				renderers[elementIndex]: fallbackRenderer;
        } else {
        	return elementIndex <= maxIndex?
                super.getItem(elementIndex, containerFocused): null;
        }
    }

	/**
	 * Height is padding on both sides plus one line per row. For example, with padding 3, fallback
	 * height 12 and maxIndex 2, the unfocused height is 6 + 36 = 42.
	 */
	public void layoutSize(boolean containerFocused) {

        int newHeight = getPadding() * 2;

        if (containerFocused) {
            for (int i = 0; i < entries.length; i++) {
                newHeight += getItem(i, containerFocused).getFontHeight();
            }
        } else {
            newHeight += fallbackRenderer.getFontHeight() * (maxIndex + 1);
        }

        setHeight(newHeight);
    }
}
