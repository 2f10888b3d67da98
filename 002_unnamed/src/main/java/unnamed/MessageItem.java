/*
 * A single child widget is framed inside a container with a 4-pixel margin on every side. When the
 * frame is top level, it draws a focus highlight and turns a code 7 key that its children left
 * unhandled (-1) into -3.
 */
package unnamed;

public final class MessageItem extends Container {

    // ---- geometry ----

    private static final int PADDING = 4;

    /**
     * The height is the child's height plus both margins, so a 20-pixel child gives 28.
     */
    public MessageItem(int x, int y, int width, Widget content) {
        super(x, y, width, content.height + PADDING * 2);
        content.setPosX(PADDING);
        content.setPosY(PADDING);
        add(content);
    }

    /**
     * The previous child is removed and the height recomputed before the new child is positioned
     * and added.
     */
    public final void reload(Widget content) {
        clear();
        setHeight(content.height + PADDING * 2);
        content.setPosX(PADDING);
        content.setPosY(PADDING);
        add(content);
    }

    public final void paintAt(CanvasPainter g, int viewportLeft, int viewportTop) {
        if (isTopLevel()) {
            WidgetSkin.paintFocus(g, viewportLeft, viewportTop, this);
        }
        super.paintAt(g, viewportLeft, viewportTop);
    }

    @Override
    public final int handleKey(KeyEvent key) {
        int result = super.handleKey(key);
        if (result == -1) {
            if (isTopLevel()) {
                switch (key.code) {
                    case 7:
                        return -3;
                }
            }
            return -1;
        }
        return result;
    }

    public final boolean isAnimating() {
        return true;
    }

}
