/*
 * Stand-in for the device: the player of a phone camera ("capture://image"), made by the Manager
 * stand-in. Its VideoControl shows no live picture; getSnapshot draws a plain picture of the asked
 * size ("width=W&height=H", default 160x120) and returns it as JPEG bytes. FilePlayer builds on its
 * life cycle.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.media.control.VideoControl;

class CameraPlayer implements Player, VideoControl {

    static final int SOURCE_WIDTH = 320, SOURCE_HEIGHT = 240;

    private int state = UNREALIZED;
    private int x, y, width = SOURCE_WIDTH, height = SOURCE_HEIGHT;
    private boolean visible;

    // ------------------------------------------------------------------ Player

    public void realize() throws MediaException {
        check();
        if (state < REALIZED) state = REALIZED;
    }

    public void prefetch() throws MediaException {
        realize();
        if (state < PREFETCHED) state = PREFETCHED;
    }

    public void start() throws MediaException {
        prefetch();
        state = STARTED;
    }

    public void stop() throws MediaException {
        check();
        if (state == STARTED) state = PREFETCHED;
    }

    public void deallocate() {
        if (state == PREFETCHED || state == STARTED) state = REALIZED;
    }

    public void close() {
        state = CLOSED;
        visible = false;
    }

    public long setMediaTime(long now) throws MediaException {
        throw new MediaException("a camera has no media time");
    }

    public long getMediaTime() { return TIME_UNKNOWN; }

    public int getState() { return state; }

    public long getDuration() { return TIME_UNKNOWN; }

    public String getContentType() { return "image/jpeg"; }

    /**
     * Any count is accepted and ignored here, even 0 or while the player is STARTED, where an
     * MMAPI player throws.
     */
    public void setLoopCount(int count) { }

    /**
     * Listeners are dropped here, so no player events are ever delivered, unlike an MMAPI player.
     */
    public void addPlayerListener(PlayerListener listener) { }

    public void removePlayerListener(PlayerListener listener) { }

    public Control getControl(String type) {
        // Only VideoControl is returned. Any other name, and also null, gives null, whereas MMAPI
        // throws IllegalArgumentException for a null type.
        if (state == UNREALIZED || state == CLOSED) throw new IllegalStateException("not realized");
        return "VideoControl".equals(type) || "javax.microedition.media.control.VideoControl".equals(type) ? this : null;
    }

    public Control[] getControls() {
        return new Control[] { this };
    }

    void check() {
        if (state == CLOSED) throw new IllegalStateException("closed");
    }

    // ------------------------------------------------------------------ VideoControl

    public Object initDisplayMode(int mode, Object arg) { return null; }

    public void setDisplayLocation(int x, int y) { this.x = x; this.y = y; }

    public int getDisplayX() { return x; }

    public int getDisplayY() { return y; }

    public void setVisible(boolean visible) { this.visible = visible; }

    public void setDisplaySize(int width, int height) throws MediaException {
        if (width < 1 || height < 1) throw new IllegalArgumentException("size " + width + "x" + height);
        this.width = width;
        this.height = height;
    }

    /**
     * Full-screen mode is ignored here, and the display size stays as last set.
     */
    public void setDisplayFullScreen(boolean fullScreenMode) throws MediaException { }

    public int getSourceWidth() { return SOURCE_WIDTH; }

    public int getSourceHeight() { return SOURCE_HEIGHT; }

    public int getDisplayWidth() { return width; }

    public int getDisplayHeight() { return height; }

    public byte[] getSnapshot(String imageType) throws MediaException {
        if (state != STARTED && state != PREFETCHED && state != REALIZED) throw new IllegalStateException("no camera");
        int w = param(imageType, "width", 160), h = param(imageType, "height", 120);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x3070B0));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(0xF0C040));
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new MediaException(e.toString());
        }
        return out.toByteArray();
    }

    private static int param(String type, String name, int dflt) {
        if (type == null) return dflt;
        String[] parts = type.split("&");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].startsWith(name + "=")) {
                try {
                    int v = Integer.parseInt(parts[i].substring(name.length() + 1).trim());
                    if (v > 0 && v <= 2048) return v;
                } catch (NumberFormatException e) {
                    // the default size
                }
            }
        }
        return dflt;
    }
}
