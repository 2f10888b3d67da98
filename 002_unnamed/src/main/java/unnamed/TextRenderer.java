/*
 * This is the contract for drawing and measuring text. Implementations draw into the CanvasPainter
 * passed in, as CanvasPainter does with its own font and colour.
 */
package unnamed;

public interface TextRenderer {

    void drawSubstring(CanvasPainter g, String str, int offset, int len, int x, int y);

    void drawString(CanvasPainter g, String str, int x, int y);

    // Font-level metrology delegated to the underlying font.
    int stringWidth(String str);

    int substringWidth(String str, int idx, int len);

    int charWidth(char ch);

    int getBaseColor();

    void setBaseColor(int colour);

    int getBaseline();

    int getFontHeight();

}
