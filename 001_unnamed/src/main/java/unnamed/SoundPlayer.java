package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Plays a sound file bundled in the JAR, such as an alert tone. One sound at a time; a device
 * without the format or without sound simply stays silent.
 */
public final class SoundPlayer {

    private Player player;

    public SoundPlayer() {
    }

    /**
     * Plays e.g. "/data/alert.wav", once or over and over. The type comes from the file extension.
     */
    public final void play(String resourcePath, boolean loop) {
        stopAndRelease();
        try {
            InputStream in = getClass().getResourceAsStream(resourcePath);
            if (in == null) {
                return;
            }
            player = Manager.createPlayer(in, mimeType(resourcePath));
            if (player == null) {
                return;
            }
            player.realize();
            player.prefetch();
            if (loop) {
                player.setLoopCount(-1);
            }
            player.start();
        } catch (Exception ignored) {
            stopAndRelease();
        }
    }

    public final void stopAndRelease() {
        if (player == null) {
            return;
        }
        try {
            player.stop();
        } catch (Exception ignored) {
        }
        try {
            player.close();
        } catch (Exception ignored) {
        }
        player = null;
    }

    private static String mimeType(String path) {
        String name = path.toLowerCase();
        if (name.endsWith(".mid") || name.endsWith(".midi")) {
            return "audio/midi";
        }
        if (name.endsWith(".mp3")) {
            return "audio/mpeg";
        }
        if (name.endsWith(".amr")) {
            return "audio/amr";
        }
        if (name.endsWith(".au")) {
            return "audio/basic";
        }
        return "audio/x-wav";
    }
}
