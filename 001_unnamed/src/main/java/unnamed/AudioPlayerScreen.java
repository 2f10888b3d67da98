package unnamed;

/**
 * The sound player for an audio link in a message: set audioUrl to the URL, then show the
 * screen. It is the video player screen (MediaPlayerScreen) playing audioUrl without a picture.
 */
public final class AudioPlayerScreen extends MediaPlayerScreen {

    public String audioUrl = "";

    public AudioPlayerScreen(int id, int x, int y, int w, int h) {
        super(id, x, y, w, h);
        showVideo = false;
    }

    public final void onEnter() {
        mediaUrl = audioUrl;
        super.onEnter();
    }
}
