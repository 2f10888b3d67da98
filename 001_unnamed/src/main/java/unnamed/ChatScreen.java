package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.media.Player;

/**
 * The sound player for an audio link in a message: set mediaField to the URL, then show the
 * screen. It starts playing on entry; the left soft key or fire stops and starts again, a bar
 * shows position and length.
 */
public final class ChatScreen extends SoftKeyScreen {

    public String mediaField = "";
    private StatusItem timeBar;
    private VideoScreen player;
    private Timer timer;

    public ChatScreen(int id, int x, int y, int w, int h) {
        super(id, x, y, w, h, 0xFFFFFF);
        super.initTopBar("local:/data/pageLayoutTopTransparent.png",
                "local:/data/pageLayoutTopTransparent.png",
                "local:/data/pageLayoutTopTransparent.png");
        timeBar = new StatusItem(1, this, 2, this.height - rowHeight - 4, this.width - 4, rowHeight + 4);
        timeBar.configure(1, 2, 32);
        player = new VideoScreen(2, this, 2, 0, this.width - 4, this.height - timeBar.getHeight2());
        addChild(timeBar);
        addChild(player);
        setLabels(LanguageManager.getString("baslat"), LanguageManager.getString("geri"));
        setActiveChild(timeBar);
    }

    public final void onEnter() {
        startPlayback();
    }

    public final void onLeftSoftKey() {
        onBackKey();
    }

    /** Fire toggles: the left label reads "baslat" exactly while nothing plays. */
    public final void onBackKey() {
        if (leftLabel.equals(LanguageManager.getString("baslat"))) {
            startPlayback();
        } else {
            stopPlayback();
        }
    }

    public final void onRightSoftKey() {
        stopPlayback();
        MainCanvas.instance2.showScreen(parent2);
    }

    private void startPlayback() {
        if (!player.play(mediaField, false)) {
            timeBar.setText(LanguageManager.getString("yukleniyor"));
            repaintArea();
            return;
        }
        startTimer();
        setLabels(LanguageManager.getString("durdur"), LanguageManager.getString("geri"));
        repaintArea();
    }

    private void stopPlayback() {
        updateTimeDisplay();
        stopTimer();
        player.stopMedia(true);
        setLabels(LanguageManager.getString("baslat"), LanguageManager.getString("geri"));
        repaintArea();
    }

    /** Leaving the screen stops the sound (through the player's layout) and the timer. */
    public final void layout() {
        super.layout();
        stopTimer();
        setLabels(LanguageManager.getString("baslat"), LanguageManager.getString("geri"));
    }

    private void updateTimeDisplay() {
        Player p = VideoScreen.player;
        if (p == null) {
            return;
        }
        try {
            timeBar.setText(new StringBuffer().append(formatTime(p.getMediaTime()))
                    .append(" / ").append(formatTime(p.getDuration())).toString());
            repaintArea();
        } catch (Exception ignored) {
            // the player was closed meanwhile
        }
    }

    /** Microseconds as minutes and two-digit seconds, e.g. 125000000 gives "2:05". */
    private static String formatTime(long micros) {
        long seconds = micros < 0 ? 0 : micros / 1000000L;
        long rest = seconds % 60;
        return new StringBuffer().append(seconds / 60).append(rest < 10 ? ":0" : ":").append(rest).toString();
    }

    private void startTimer() {
        stopTimer();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            public final void run() {
                updateTimeDisplay();
            }
        }, 0L, 1000L);
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    public final void handleResult(OptionMenu menu, String value) {
    }
}
