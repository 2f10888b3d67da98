/*
 * Shows a camera viewfinder drawn directly on the main canvas and hands captured frames to a
 * listener. The constructor checks for a capture device, builds a player once to learn the source
 * aspect ratio for the camera settings panel, and then closes that player again. startCamera
 * builds a fresh player for each preview. The video control is static and shared, and the worker
 * thread that takeSnapshot starts reads it to grab the frame.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraPreview {
    private byte[] imageData;
    public DataListener listener;
    private boolean hasCamera = false;
    private Player player;
    private int displayHeight;
    private int displayWidth;
    private int displayX;
    private int displayY;
    /**
     * Shared by all instances. Each successful createPlayer replaces it, and SnapshotThread reads
     * it through getVideoControl.
     */
    private static VideoControl videoControl;

    public static byte[] getImageData(CameraPreview preview) {
        return preview.imageData;
    }
    public static byte[] setImageData(CameraPreview preview, byte[] data) {
        return preview.imageData = data;
    }

    public static VideoControl getVideoControl() {
        return videoControl;
    }

    public CameraPreview(int x, int y, int width, int height) {
        // Camera support is decided once, here, from the content types of the capture protocol.
        // startCamera does nothing when there are none.
        if (Manager.getSupportedContentTypes("capture").length > 0) {
            hasCamera = true;
        }

        displayWidth = width;
        displayHeight = height;
        displayX = x;
        displayY = y;
        createPlayer();

        try {
            int sourceWidth = videoControl.getSourceWidth();
            int sourceHeight = videoControl.getSourceHeight();
            // A source wider than it is tall sets landscape. If the size cannot be read, for
            // instance because no video control was ever created, landscape is assumed.
            MainCanvas.instance.settingsForm.cameraPanel.setLandscape(sourceWidth > sourceHeight);
        } catch (Exception ignore) {
            MainCanvas.instance.settingsForm.cameraPanel.setLandscape(true);
        }

        // The player is closed again here, so a preview starts only through startCamera.
        stopPreview();
    }

    /**
     * Tries image capture, then video. If both fail, player and videoControl keep their previous
     * values.
     */
    private void createPlayer() {
        try {
            player = Manager.createPlayer("capture://image");
        } catch (Exception ignore) {
            try {
                player = Manager.createPlayer("capture://video");
            } catch (Exception ex) {
                return;
            }
        }

        try {
            player.realize();
            videoControl = (VideoControl)player.getControl("VideoControl");
            videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, MainCanvas.instance);
            layoutVideo();
        } catch (Exception ignored) {
        }

    }

    /**
     * Scales the source to fit inside the requested box while keeping its aspect ratio, using the
     * smaller whole-percent zoom, then centers it. Example: a 200x200 box and a 400x300 source
     * give zooms of 50 and 66, so 50 is used; the video is 200x150 and sits 25 pixels below the
     * box top. A zero source size throws before any display change, and the catch in createPlayer
     * absorbs it.
     */
    private void layoutVideo() {
        int sourceWidth = videoControl.getSourceWidth();
        int sourceHeight = videoControl.getSourceHeight();
        int paddingSide = 0;
        int zoomPercentWidth = this.displayWidth * 100 / sourceWidth;
        int zoomPercentHeight = this.displayHeight * 100 / sourceHeight;
        int zoomPercentFinal = zoomPercentWidth < zoomPercentHeight ? zoomPercentWidth : zoomPercentHeight;
        int displayWidth = sourceWidth * zoomPercentFinal / 100;
        int displayHeight = sourceHeight * zoomPercentFinal / 100;
        int displayX = this.displayX + (this.displayWidth - displayWidth) / 2;
        int displayY = this.displayY + (this.displayHeight - displayHeight) / 2;

        try {
            videoControl.setDisplayLocation(displayX, displayY);
            videoControl.setDisplaySize(displayWidth, displayHeight);
        } catch (Exception ignored) {
        }

    }

    /**
     * Builds a new player on every call, so a preview can start again after stopPreview has closed
     * the last one. Failures are swallowed.
     */
    private void restartPreview() {
        try {
            createPlayer();
            videoControl.setVisible(true);
            player.start();
        } catch (Exception ignore) {
        }

    }

    /**
     * Returns whether a capture device was found, not whether the preview actually started.
     */
    public final boolean startCamera() {
        if (hasCamera) {
            restartPreview();
        }

        return hasCamera;
    }

    public final void stopPreview() {
        if (player != null) {
            try {
                // Only a started player is stopped, but it is closed in every case.
                if (player.getState() == Player.STARTED) {
                    player.stop();
                }
            } catch (MediaException ignored) {
            }

            player.close();
        }

        if (videoControl != null) {
            try {
                videoControl.setVisible(false);
            } catch (Exception ignore) {
            }
        }

    }

    /**
     * The thread gets the listener as it is at this call, and it stops the preview when it is
     * done.
     */
    public final void takeSnapshot() {
        (new SnapshotThread(this, listener)).start();
    }

}
