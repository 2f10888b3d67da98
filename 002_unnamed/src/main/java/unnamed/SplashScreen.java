package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas shown while the program starts: a place pin over a progress bar that
 * grows with every start-up step, or the message of an error that stopped the start.
 */
public final class SplashScreen extends Canvas {
    private static final int STEPS = 4;
    private int step;
    private String error;

    public SplashScreen() {
        setFullScreenMode(true);
    }

    /**
     * Marks one more start-up step done and repaints at once.
     */
    public final void refresh() {
        if (step < STEPS) {
            step++;
        }
        repaint();
        serviceRepaints();
    }

    public final void showError(RuntimeException e) {
        error = e.toString();
        repaint();
        serviceRepaints();
    }

    protected final void paint(Graphics g) {
        int w = getWidth();
        int h = getHeight();
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, w, h);
        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        g.setFont(font);
        if (error != null) {
            g.setColor(0xCC2222);
            String[] lines = WidgetSkin.wrapText(w - 8, 0, new CanvasPainter(font), error, 0, true);
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 4, 4 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
        Toolkit.drawCentered(new CanvasPainter(g), w / 2, h / 2 - font.getHeight(), '\ued1f');
        int barW = w / 2;
        int barX = (w - barW) / 2;
        int barY = h / 2 + font.getHeight();
        g.setColor(0x4B4B4B);
        g.drawRect(barX, barY, barW, 6);
        g.setColor(0x2A4568);
        g.fillRect(barX + 1, barY + 1, (barW - 1) * step / STEPS, 5);
    }
}
