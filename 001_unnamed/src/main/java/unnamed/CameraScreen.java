package unnamed;

/**
 * The camera viewfinder: the preview fills the screen, the left soft key or fire takes a picture
 * and hands the JPEG to the listener set beforehand (the profile form), the right soft key goes
 * back without one.
 */
public final class CameraScreen extends SoftKeyScreen {

    private static DataListener listener;
    private CameraPreview preview;
    /** True while the preview runs and no picture has been asked for yet. */
    private boolean capturing;

    public CameraScreen(int id, int x, int y, int w, int h) {
        super(id, x, y, w, h, 0x000000);
        super.initTopBar("local:/data/pageLayoutTopTransparent.png",
                "local:/data/pageLayoutTopTransparent.png",
                "local:/data/pageLayoutTopTransparent.png");
        setLabels(LanguageManager.getString("sec"), LanguageManager.getString("geri"));
    }

    /** The receiver of the next picture; call it before showing this screen. */
    public static void setListener(DataListener dataListener) {
        listener = dataListener;
    }

    /**
     * The preview is made on first use, since making it probes the camera. Without a camera the
     * error is shown and its OK leads back to where the camera was opened from.
     */
    public final void onEnter() {
        if (preview == null) {
            preview = new CameraPreview(posX, posY, width, height);
        }
        preview.listener = listener;
        capturing = preview.startCamera();
        if (!capturing) {
            MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("kameraErrText"), returnScreen,
                    LanguageManager.getString("geri"), "");
        }
    }

    /** The snapshot thread stops the preview itself once the picture is delivered. */
    private void capture() {
        if (!capturing) {
            return;
        }
        capturing = false;
        preview.takeSnapshot();
    }

    public final void onLeftSoftKey() {
        capture();
    }

    public final void onFireKey() {
        capture();
    }

    public final void onRightSoftKey() {
        stopCamera();
        MainCanvas.instance.showScreen(returnScreen);
    }

    private void stopCamera() {
        capturing = false;
        if (preview != null) {
            preview.stopPreview();
        }
    }

    /** Leaving the screen by any way frees the camera. */
    public final void unload() {
        super.unload();
        if (capturing) {
            stopCamera();
        }
    }

    public final void handleResult(OptionMenu menu, String value) {
    }
}
