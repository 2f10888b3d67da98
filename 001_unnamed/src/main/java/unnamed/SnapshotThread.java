/*
 * Grabs one frame from the shared video control off the calling thread, stores it on the preview,
 * passes it to the listener, and then stops the preview.
 */
package unnamed;

public final class SnapshotThread extends Thread {
    public DataListener listener;
   private final CameraPreview preview;

    public SnapshotThread(CameraPreview preview, DataListener listener) {
        this.preview = preview;
        this.listener = listener;
    }

    private void captureSnapshot() {
        try {
            try {
                // The request with JPEG encoding comes first. Any exception it throws triggers one
                // retry with only the panel's parameters.
                CameraPreview.setImageData(this.preview, CameraPreview.getVideoControl().getSnapshot("encoding=jpeg&" + MainCanvas.instance.settingsForm.cameraPanel.getSnapshotParams()));
            } catch (Exception ex) {
                // retry without the explicit jpeg encoding
                CameraPreview.setImageData(this.preview, CameraPreview.getVideoControl().getSnapshot(MainCanvas.instance.settingsForm.cameraPanel.getSnapshotParams()));
            }

            if (listener != null) {
                listener.onDataReceived(CameraPreview.getImageData(this.preview));
            }
        } catch (Exception ex) {
            // A failed retry or a failed listener call stops the preview and shows the
            // kameraErrText message with findFriendsScreen.
            preview.stopPreview();
            MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("kameraErrText"),
                    MainCanvas.instance.findFriendsScreen, LanguageManager.getString("tamam"), "");
        }

        try {
            // The preview is stopped here on every path, even after the error branch has already
            // stopped it.
            preview.stopPreview();
        } catch (Exception ex) {
            MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("kameraErrText"),
                    MainCanvas.instance.findFriendsScreen, LanguageManager.getString("tamam"), "");
        }

    }

    public final void run() {
        captureSnapshot();
    }
}
