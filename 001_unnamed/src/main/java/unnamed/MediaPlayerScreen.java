/*
 * Plays a media URL in a video area, with a status bar below it that shows the elapsed and total
 * time. Starting playback also starts a Timer that refreshes the time text once per updateInterval
 * ms on the timer's own thread. Stopping cancels that timer and refreshes the text one last time.
 * The left label's text doubles as the play state: the fire and left soft keys start playback
 * while it reads the "baslat" string and stop it otherwise.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

public class MediaPlayerScreen extends SoftKeyScreen {


    private StatusItem timeBar;
    private VideoScreen  player;
    public String mediaUrl = "";
    boolean showVideo = true;
    private int updateInterval = 1000;
    private Timer timer;
	private static String loadingText=LanguageManager.getString("yukleniyor");

    public MediaPlayerScreen(int id, int x, int y, int w, int h) {
        super(id, x, y, w, h, 16777215);
        super.initTopBar("local:/data/pageLayoutTopTransparent.png",
		"local:/data/pageLayoutTopTransparent.png",
		"local:/data/pageLayoutTopTransparent.png");
        // The time bar is one row plus 4 px tall and sits at the bottom. The video area fills the
        // height above it.
        timeBar = new StatusItem(1,this,2, this.height - 1 * rowHeight - 4, this.width - 4, rowHeight + 4);
		timeBar.configure(1,2,32);
        player = new VideoScreen(2, this, 2, 0, this.width - 4, this.height - timeBar.getHeight());

	  addChild(timeBar);
        addChild(player);
        setLabels(LanguageManager.getString("baslat"), LanguageManager.getString("geri"));
        setActiveChild(timeBar);
    }

    public void onEnter() {
       startPlayback();
    }

    public final void onLeftSoftKey() {
        onFireKey();
    }

    public final void onRightSoftKey() {
        stopPlayback();
        MainCanvas.instance.showScreen(this.returnScreen);
    }

    public final void onFireKey() {
        // The current label text decides whether a press starts or stops playback.
        if(leftLabel.compareTo(LanguageManager.getString("baslat"))==0)
		{
		startPlayback();
		return;
        }
		stopPlayback();
    }


    private static String formatTime(String time) {
        // Takes whole seconds as a decimal string. For example, "125" gives minutes "2" and
        // seconds "5", padded to "2:05".
        String minutes = new StringBuffer().append("").append(Integer.parseInt(time) / 60).toString();
        String seconds;
        if ((seconds = new StringBuffer().append("").append(Integer.parseInt(time) % 60).toString()).length() == 1) {
            seconds = new StringBuffer().append("0").append(seconds).toString();
        }
        return new StringBuffer().append(minutes).append(":").append(seconds).toString();
    }

	public final void handleResult(OptionMenu menu, String text) {}


    public final void updateTimeDisplay() {
        // Does nothing until both the screen's VideoScreen and its static player exist.
        if (player == null || VideoScreen.player == null) {
            return;
        }
        // Both the duration and the media time are divided by 1,000,000 and then formatted as
        // m:ss.
        String length = new StringBuffer().append("").append(VideoScreen.player.getDuration() / 1000000L).toString();
        String position = new StringBuffer().append("").append(VideoScreen.player.getMediaTime() / 1000000L).toString();
        setTimeText(new StringBuffer().append(formatTime(position)).append(" / ").append(formatTime(length)).toString());
    }


    private void setTimeText(String text) {
        timeBar.setText(text);
        repaintArea();
    }

    private void startTimer() {
        // Cancels any earlier timer first, so only one refresh task runs at a time.
        stopTimer();
        TimerTask task = new TimerTask() {
            private final MediaPlayerScreen screen;

            {
                this.screen = MediaPlayerScreen.this;
            }

            public final void run() {
                this.screen.updateTimeDisplay();
            }
        };
        timer = new Timer();
        // Runs the first refresh at once and then repeats it every updateInterval ms (1000 by
        // default).
        timer.scheduleAtFixedRate(task, 0L, updateInterval);
    }

    public final void startPlayback() {
        // When play fails, only the loading text is shown. The labels stay on start, so the next
        // press tries again.
        if (!player.play(mediaUrl, showVideo)) {
            setTimeText(loadingText);
            return;
        }
        startTimer();
        setLabels(LanguageManager.getString("durdur"), LanguageManager.getString("geri"));
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }
        timer = null;
    }

    private void stopPlayback() {
        // The media is stopped before the timer, and then the display is refreshed once so it
        // shows the final position.
        player.stopMedia(true);
        stopTimer();
        updateTimeDisplay();
        setLabels(LanguageManager.getString("baslat"), LanguageManager.getString("geri"));
    }
}
