package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Stand-in for the device API: the JSR-135 (MMAPI) video control, which MicroEmulator's jars lack
 * (they carry only ToneControl and VolumeControl). It shows a player's video on a Canvas or an
 * Item and takes snapshots from a camera. JSR-135 declares initDisplayMode and
 * USE_GUI_PRIMITIVE in a super-interface GUIControl, also absent from the jars; they are declared
 * here, so a VideoControl is a Control directly.
 */
public interface VideoControl extends Control {

    /** Display mode: the control returns an lcdui Item (or other GUI primitive) to show. */
    int USE_GUI_PRIMITIVE = 0;

    /** Display mode: the video is drawn straight onto the Canvas given as the container. */
    int USE_DIRECT_VIDEO = 1;

    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    int getDisplayX();

    int getDisplayY();

    void setVisible(boolean visible);

    void setDisplaySize(int width, int height) throws MediaException;

    void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

    int getSourceWidth();

    int getSourceHeight();

    int getDisplayWidth();

    int getDisplayHeight();

    /**
     * Returns an image of the current frame encoded as the type asks, e.g.
     * "encoding=jpeg&width=160&height=120"; null asks for the default encoding.
     */
    byte[] getSnapshot(String imageType) throws MediaException;
}
