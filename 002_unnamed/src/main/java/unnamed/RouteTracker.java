/*
 * A focusable label widget that splits its label at each '\n' and draws every line with its own
 * renderer or the theme. Each line is truncated with "..." to the inner width and cached in
 * wrapped. A single line too wide for the widget becomes a Marquee instead, which tick repaints
 * while the widget is top level. When iconEnabled is set and the layout is not compact, an area on
 * the right is reserved for a glyph and caption, and an optional inline image can precede one
 * chosen line. onLabelChanged must run before updateHeight or painting, since it creates lines and
 * wrapped; the constructor calls it for that reason.
 */
package unnamed;

public class RouteTracker extends LabelWidget {
    public final boolean iconEnabled;
    /**
     * Index of the line before which inlineIcon is drawn.
     */
    private final int iconIndex;
    /**
     * Per-line renderers; lines past its end, or every line when it is null, use theme.
     */
    public final TextRenderer[] renderers;
    public final ImageItem inlineIcon;
    private final IconGlyphs iconFont;
    private final int iconWidth;
    public final int iconMargin;
    public boolean enabled;
    /**
     * Shortcut character, where 0 means none.
     */
    private char shortcut;
    private Marquee block;
    private int enabledTextColor;
    private int iconColor;
    private boolean closeOnKey;
    public int frameColor;
    public int backColor;
    public boolean framed;
    /**
     * Cell tables passed to WidgetSkin.drawFrame when the widget is framed and top level; set
     * through setCells.
     */
    private int[][] gridX;
    private int[] gridY;
    private int[][] cellX;
    private int[][] cellY;
    private int[] cellShades;
    public String[] lines;
    /**
     * wrapped[i] caches lines[i] truncated to fit, and null means it is computed again at the next
     * paint.
     */
    public String[] wrapped;

    public final boolean isEnabled() {
        return this.enabled;
    }

    /**
     * An enabled row can take the focus.
     */
    public final boolean isAnimating() {
        return this.enabled;
    }

    public final String getLabel() {
        return this.label;
    }

    public RouteTracker(int x, int y, int width, int constraints, int style,
                        TextRenderer theme, String label, boolean iconEnabled,
                        IconGlyphs iconFont) {
        // No per-line renderers and no inline image are passed, so every line uses the theme. A
        // margin of 0 puts any inline icon on line 0.
        this(x, y, width, constraints, style, theme, label, iconEnabled,
                iconFont, 0, null, null);
    }

    public RouteTracker(int x, int y, int width, int constraints, int style,
                        TextRenderer theme, String label, boolean iconEnabled,
                        IconGlyphs iconFont, int iconMargin,
                        TextRenderer[] renderers, Bitmap inlineImage) {
        this(x, y, width, constraints, style, theme, label, iconEnabled,
                iconFont, iconMargin, iconMargin, renderers, inlineImage);
    }

    /**
     * The height starts as one theme line plus two item heights, and updateHeight then sets it
     * from the real lines. onLabelChanged must come first because updateHeight reads lines.
     */
    public RouteTracker(int x, int y, int width, int constraints, int style,
                        TextRenderer theme, String label, boolean iconEnabled,
                        IconGlyphs iconFont, int iconMargin, int iconIndex,
                        TextRenderer[] renderers, Bitmap inlineImage) {
        super(x, y, width, theme.getFontHeight() + getItemHeight() * 2,
                constraints, style, theme);
        this.enabled = true;
        this.enabledTextColor = 0xFF025EC6;
        this.iconColor = 0xFF000000;
        this.frameColor = 0xFFFFF581;
        this.backColor = 0xFFFFF9DD;
        this.iconEnabled = iconEnabled;
        this.iconFont = iconFont;
        this.iconMargin = iconMargin;
        this.iconIndex = iconIndex;
        this.renderers = renderers;
        this.inlineIcon = new ImageItem(inlineImage);
        this.iconWidth = iconFont.getGlyphWidth('\uED23');

        onLabelChanged(label);
        updateHeight(false);
    }

    public final void setShortcut(char shortcutChar, boolean closeOnKey) {
        this.shortcut = shortcutChar;
        this.closeOnKey = closeOnKey;
    }

    public final void setColors(int textColor, int iconColor) {
        this.enabledTextColor = textColor;
        this.iconColor = iconColor;
    }

    public final void setCells(int[][] gridX, int[] gridY, int[][] cellX,
                                int[][] cellY, int[] cellShades) {
        this.gridX = gridX;
        this.gridY = gridY;
        this.cellX = cellX;
        this.cellY = cellY;
        this.cellShades = cellShades;
    }

    public void tick(int elapsed) {
        // Repaints only while a marquee exists and the widget is top level.
        if (hasBlock()) {
            invalidate();
        }
    }

    // Width reserved on the right edge for the icon and its caption.
    private int iconArea() {
        // Nothing is reserved when the icon is off or the layout is compact. Otherwise, with a
        // 16-wide glyph and a 30-wide caption, the area is 16+8+4+30 = 58.
        if (!this.iconEnabled || Strings.isCompact()) {
            return 0;
        }

        return this.iconWidth + 8 + 4
                + this.theme.stringWidth(Strings.getString(80));
    }

    public final boolean hasShortcut() {
        return this.shortcut != 0;
    }

    private boolean hasBlock() {
        return isTopLevel() && this.block != null;
    }

    public final void onResize(int height, int width) {
        // Only a width change splits the label again, which also rebuilds the marquee and empties
        // the wrap cache.
        if (width != this.width) {
            onLabelChanged(this.label);
        }
    }

    public TextRenderer getRenderer(int lineIndex, boolean focused) {
        if (this.renderers != null && lineIndex < this.renderers.length) {
            return this.renderers[lineIndex];
        }

        return this.theme;
    }

    public void updateHeight(boolean isNewSize) {
        // The height is two item heights plus each line's font height. With an item height of 4, a
        // 20-high first renderer and a 16-high theme for a two-line label, it is 8+20+16 = 44.
        int totalHeight = getItemHeight() * 2;

        for (int i = 0; i < this.lines.length; i++) {
            if (this.renderers != null && i < this.renderers.length) {
                totalHeight += this.renderers[i].getFontHeight();
            } else {
                totalHeight += this.theme.getFontHeight();
            }
        }

        setHeight(totalHeight);
    }

    public void onActivate(boolean requestRepaint) {
        // Clears the cached truncations so that each line is fitted again at the next paint.
        int count = this.wrapped.length;
        for (int i = 0; i < count; i++) {
            this.wrapped[i] = null;
        }

        super.onActivate(requestRepaint);
    }

    public final void onLabelChanged(String newLabel) {
        this.label = newLabel;
        // Each '\n' starts a new line, and wrapped is a fresh array of nulls, so every line is
        // truncated anew.
        this.lines = StringUtil.split(this.label, '\n');
        this.wrapped = new String[this.lines.length];

        // A single line that does not fit is shown as a scrolling block.
        if (this.lines.length == 1
                && this.theme.stringWidth(this.lines[0]) > getInnerWidth()) {
            // The marquee is narrowed by the icon area so that it does not run under the icon.
            int availableWidth = getInnerWidth() - iconArea();
            this.block = new Marquee(this.theme, this.label,
                    availableWidth, 0xFF2A4568);
        } else {
            this.block = null;
        }
    }

    public final int handleKey(KeyEvent keyEvent) {
        boolean wasFocused = false;

        if (this.shortcut != 0 && keyEvent.getChar() == this.shortcut) {
            // Read before tryActivate() so the result reflects focus before this key. An already
            // focused widget returns -3, the same as closeOnKey.
            wasFocused = isTopLevel();
            tryActivate();
            if (this.closeOnKey || wasFocused) {
                return -3;
            }
            return -2;
        }

        if (!isTopLevel()) {
            return super.handleKey(keyEvent);
        }

        // Once top level, codes 4 and 11 return -4 when the icon is enabled and -1 otherwise, code
        // 7 returns -3, and other keys go to the parent.
        switch (keyEvent.code) {
            case 4:
            case 11:
                if (!this.iconEnabled) {
                    return -1;
                }
                return -4;

            case 7:
                return -3;

            default:
                return super.handleKey(keyEvent);
        }
    }

    public final void paintAt(CanvasPainter painter, int x, int y) {
        int lineHeight = getItemHeight();
        int innerWidth = getInnerWidth();
        int w = this.width;
        int h = this.height;

        if (isTopLevel()) {
            if (this.framed) {
                WidgetSkin.drawFrame(painter, x, y, w, h, this.gridX, this.gridY,
                        this.cellX, this.cellY, this.cellShades);
                // The fill is inset 3 on each side, inside the frame.
                WidgetSkin.fillBox(painter, this.backColor, this.frameColor,
                        x + 3, y + 3, w - 6, h - 6);
            } else {
                WidgetSkin.paintFocus(painter, x, y, this);
            }

            if (this.iconEnabled && !Strings.isCompact()) {
                this.theme.setBaseColor(this.iconColor);
                int iconRegionWidth = iconArea();
                // The text loses the icon area minus 2: an inner width of 200 with an area of 58
                // leaves 144.
                innerWidth -= iconRegionWidth - 2;
                int iconLabelStart = x + w - iconRegionWidth;
                this.theme.drawString(painter, Strings.getString(80),
                        iconLabelStart, y + lineHeight);

                // The glyph is centred vertically and set 4 in from the right edge.
                int iconTop = y + (h - this.iconFont.getGlyphHeight('\uED23')) / 2;
                this.iconFont.drawGlyph('\uED23', painter,
                        x + w - this.iconWidth - 4, iconTop);
            }
        } else {
            if (!this.framed) {
                if (this.block != null) {
                    // Off the top level the marquee is reset, so it starts from the beginning when
                    // it is shown again.
                    this.block.reset();
                }
            } else {
                WidgetSkin.fillBox(painter, this.frameColor, this.backColor,
                        x, y, w, h);
            }
        }

        // Disabled rows are drawn in grey.
        this.theme.setBaseColor(this.enabled ? this.enabledTextColor : 0xFFC8C8C8);

        int textTop = y + lineHeight;
        int textLeft = x + this.leftInset;
        if (this.lines.length == 1 && hasBlock()) {
            this.block.draw(painter, textLeft, textTop);
        } else {
            for (int i = 0; i < this.lines.length; i++) {
                if (i == this.iconIndex && !this.inlineIcon.isEmpty()) {
                    int saveX = painter.getClipX();
                    int saveY = painter.getClipY();
                    int saveW = painter.getClipWidth();
                    int saveH = painter.getClipHeight();

                    // Draw the inline icon clipped to this widget's bounds.
                    painter.intersectClip(x, y, w, h);
                    this.inlineIcon.paintAt(painter, textLeft, textTop);
                    painter.setClip(saveX, saveY, saveW, saveH);

                    // textLeft and innerWidth are not restored, so this line and every later one
                    // stay shifted right by the icon width plus 4.
                    int iconShift = this.inlineIcon.getWidth() + 4;
                    innerWidth -= iconShift;
                    textLeft += iconShift;
                }

                TextRenderer renderer = getRenderer(i, isTopLevel());
                if (renderer != null) {
                    // The truncation uses innerWidth at the first paint, and it stays cached until
                    // onActivate or onLabelChanged clears it.
                    if (this.wrapped[i] == null) {
                        this.wrapped[i] = TextLayout.truncateWithSuffix(
                                this.lines[i], renderer, innerWidth, "...");
                    }

                    renderer.drawString(painter, this.wrapped[i],
                            textLeft, textTop);
                    textTop += renderer.getFontHeight();
                }
            }
        }

        this.theme.setBaseColor(0);
    }
}
