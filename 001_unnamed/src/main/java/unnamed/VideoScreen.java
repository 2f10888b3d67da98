package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Control;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * The area of a media screen that plays one URL: video is drawn by the device straight onto the
 * canvas, fitted into this widget with its aspect ratio kept; sound only shows an icon. One player
 * exists at a time, shared by every instance.
 */
public final class VideoScreen extends Widget {

    public static Player player;
    /** The instance that started the player, the only one that stops it when its screen is left. */
    private static VideoScreen owner;
    private static String playerUrl;
    private VideoControl videoControl;

    public VideoScreen(int id, SoftKeyScreen parent, int x, int y, int w, int h) {
        super(id, parent);
        setBounds(x, y, w, h);
    }

    /**
     * Plays the URL, resuming it if it was only stopped. With showVideo the picture is shown when
     * the player has one. Returns true when playback started.
     */
    public final boolean play(String url, boolean showVideo) {
        if (url == null || url.length() == 0) {
            return false;
        }
        if (player != null && owner == this && url.equals(playerUrl)) {
            try {
                player.start();
                setVideoVisible(true);
                return true;
            } catch (Exception e) {
                // falls through to a new player
            }
        }
        if (owner != null) {
            owner.stopMedia(true);
        }
        try {
            Player p = Manager.createPlayer(url);
            if (p == null) {
                return false;
            }
            player = p;
            owner = this;
            playerUrl = url;
            p.realize();
            if (showVideo) {
                Control control = p.getControl("VideoControl");
                if (control instanceof VideoControl) {
                    videoControl = (VideoControl) control;
                    videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, MainCanvas.instance);
                    fitVideo();
                    videoControl.setVisible(true);
                }
            }
            p.prefetch();
            p.start();
            repaintArea();
            return true;
        } catch (Exception e) {
            stopMedia(true);
            return false;
        }
    }

    /**
     * Stops playback; with release the player is closed as well and the next play starts over.
     */
    public final void stopMedia(boolean release) {
        if (player == null || owner != this) {
            return;
        }
        try {
            player.stop();
        } catch (Exception ignored) {
        }
        setVideoVisible(false);
        if (release) {
            player.close();
            player = null;
            owner = null;
            playerUrl = null;
            videoControl = null;
        }
        repaintArea();
    }

    private void setVideoVisible(boolean visible) {
        if (videoControl != null) {
            try {
                videoControl.setVisible(visible);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Scales the source to the largest size that fits this widget and centres it.
     */
    private void fitVideo() throws Exception {
        int sourceWidth = videoControl.getSourceWidth();
        int sourceHeight = videoControl.getSourceHeight();
        if (sourceWidth <= 0 || sourceHeight <= 0) {
            return;
        }
        int w = width;
        int h = sourceHeight * width / sourceWidth;
        if (h > height) {
            h = height;
            w = sourceWidth * height / sourceHeight;
        }
        videoControl.setDisplayLocation(posX + (width - w) / 2, posY + (height - h) / 2);
        videoControl.setDisplaySize(w, h);
    }

    /**
     * Draws the play icon while nothing plays, and the sound icon while a player without a picture
     * runs; a shown video covers this area.
     */
    public final void paintAt(Graphics g, int x, int y) {
        g.setColor(colorBackground);
        g.fillRect(x + posX, y + posY, width, height);
        boolean playing = player != null && owner == this;
        if (playing && videoControl != null) {
            return;
        }
        Image icon = MainCanvas.loadImage(playing ? "local:/data/audio.png" : "local:/data/play.png", null);
        if (icon != null) {
            g.drawImage(icon, x + posX + width / 2, y + posY + height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    public final void onEnter() {
    }

    /** Leaving the screen releases the player. */
    public final void unload() {
        stopMedia(true);
    }
}
