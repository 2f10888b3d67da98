/*
 * Checks what happens when a scripted peer, bob, sends picture, sound and video tags into carol's
 * open chat. The stub server's HTTP upload folder holds the files the tags point to. One setup
 * logs carol in with bob, turns on picture receiving, opens the chat and writes the files. The
 * tests then check which screen firing on a tag opens, how the players count and stop, and that an
 * oversized picture leaves a notice in the log.
 */
package galmeVia;

import static galmeVia.ChatSupport.*;
import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;
import unnamed.ConversationForm;
import unnamed.ImageCache;
import unnamed.LanguageManager;
import unnamed.MainCanvas;
import unnamed.MediaPlayerScreen;
import unnamed.VideoScreen;

/** Pictures, sound and video named in a received message open their viewer and players. */
public class MediaTest {

    /**
     * Shared by both tests: the canvas, the peer, the one open conversation and bob's file folder
     * on the server.
     */
    static MainCanvas canvas;
    static Peer bob;
    static ConversationForm chat;
    static File files;

    @BeforeClass
    public static void start() throws Exception {
        startServer();
        bob = new Peer("bob@hotmail.com", "secret2");
        canvas = loginCarolWithBob();
        setChecks(4);   // settings: receive pictures
        chat = openChat();
        // Files bob has on the server: a small and a too large picture (over 20 KB), a 1 s sound, a video.
        files = new File(server.getUploadDir(), "bob@hotmail.com");
        files.mkdirs();
        BufferedImage big = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        // Random pixels compress badly, so this 200×200 JPEG ends up over the 20 KB limit; seed 1
        // makes the same file on every run.
        Random r = new Random(1);
        for (int i = 0; i < 200 * 200; i++) big.setRGB(i % 200, i / 200, r.nextInt());
        ImageIO.write(big, "jpg", new File(files, "big.jpg"));
        // An all-black 120×90 picture; its width of 120 is how the tests tell that it has loaded.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "jpg", new File(files, "small.jpg"));
        // 8000 bytes at 8000 Hz, 8 bit and mono make 8000 frames, which is exactly 1 s of sound.
        AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[8000]), new AudioFormat(8000, 8, 1, false, false), 8000),
                AudioFileFormat.Type.WAVE, new File(files, "tone.wav"));
        Files.write(new File(files, "clip.3gp").toPath(), new byte[64]);
    }

    @AfterClass
    public static void stop() throws Exception {
        bob.close();
        server.stop();
    }

    static String url(String name) {
        return "http://server.example:" + server.getHttpPort() + "/files/bob@hotmail.com/" + name;
    }

    /** Bob sends the tag; once it shows (a picture: once it is fetched), fire on the newest media in the log. */
    static void receiveAndOpen(String tag, final String name) throws Exception {
        // The tag takes the form <img#src="…/small.jpg"/>; the wait below matches the whole text
        // at the end of the log.
        final String text = "<" + tag + "#src=\"" + url(name) + "\"/>";
        bob.send(bob.sid("carol@hotmail.com"), text);
        Emulator.waitFor("the tag in the log", () -> logOf(chat).endsWith(text), 5000);
        // Pictures are fetched after the tag appears, so this waits until the cache holds the
        // image at that URL with width 120; only small.jpg passes this check.
        if (tag.equals("img")) Emulator.waitFor("the picture", () -> ((Image) ImageCache.imageCache.get(url(name))).getWidth() == 120, 5000);
        Emulator.pressAll(UP, UP, FIRE);
    }

    /** The screen plays at once: "durdur" on the left key, the bar showing each position / length in turn; the left key stops. */
    static void playsAndStops(MediaPlayerScreen screen, String... times) throws Exception {
        // Each time string must show in turn in the time bar's private text, read through field,
        // while the left label still reads "durdur"; each one gets up to 5 s.
        for (String time : times) {
            Emulator.waitFor(time, () -> screen.leftLabel.equals(LanguageManager.getString("durdur"))
                    && time.equals(field(field(screen, "timeBar"), "text")), 5000);
        }
        Emulator.press(LEFT_SOFT);
        // Stopping switches the left key to "baslat" and clears the static VideoScreen.player, for
        // the audio screen as well as the media screen.
        assertEquals(LanguageManager.getString("baslat"), screen.leftLabel);
        assertNull(VideoScreen.player);
    }

    @Test
    public void pictureSoundAndVideoOpenTheirScreens() throws Exception {
        receiveAndOpen("img", "small.jpg");
        assertSame(canvas.imageViewerScreen, canvas.currentScreen);
        assertEquals(120, ((Image) field(canvas.imageViewerScreen.viewer, "image")).getWidth());
        // The right soft key closes the viewer before the next tag is sent.
        Emulator.press(RIGHT_SOFT);

        receiveAndOpen("aud", "tone.wav");
        assertSame(canvas.audioPlayerScreen, canvas.currentScreen);
        assertEquals(url("tone.wav"), canvas.audioPlayerScreen.audioUrl);
        playsAndStops(canvas.audioPlayerScreen, "0:00 / 0:01", "0:01 / 0:01");   // the sound ends after 1 s
        Emulator.press(RIGHT_SOFT);

        receiveAndOpen("vid", "clip.3gp");
        assertSame(canvas.mediaPlayerScreen, canvas.currentScreen);
        assertEquals(url("clip.3gp"), canvas.mediaPlayerScreen.mediaUrl);
        // The player must have a video control, which shows it was opened as video.
        assertNotNull(field(field(canvas.mediaPlayerScreen, "player"), "videoControl"));
        playsAndStops(canvas.mediaPlayerScreen, "0:00 / 0:00");   // a video's length is unknown
        Emulator.press(RIGHT_SOFT);
        // Leaving the video player returns to the main menu, not to the chat.
        assertSame(canvas.mainMenuScreen, canvas.currentScreen);
    }

    @Test
    public void tooLargePictureIsReplacedByANoticeThatStays() throws Exception {
        int sid = bob.sid("carol@hotmail.com");
        bob.send(sid, "<img#src=\"" + url("big.jpg") + "\"/>");
        // The notice expected in the log is the URL, a space, and the localised "resimBoyutAsimi"
        // text.
        final String notice = url("big.jpg") + " " + LanguageManager.getString("resimBoyutAsimi");
        Emulator.waitFor("the notice", () -> logOf(chat).contains(notice), 5000);
        // A later message must not remove or replace the notice.
        bob.send(sid, "next");
        Emulator.waitFor("the next message", () -> logOf(chat).endsWith("next"), 5000);
        assertTrue(logOf(chat).contains(notice));
    }
}
