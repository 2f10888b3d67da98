/*
 * Drives the emulated client, logged in as carol, against a local server, with bob as a socket
 * peer. It checks that typed text reaches bob, that bob's reply shows in the conversation log and
 * is saved, and that a camera picture is uploaded and sent as an img tag. Both tests share the
 * canvas and peer that start creates once. Each test opens its own chat and closes it again, so
 * the tab row is back to one tab for the next test.
 */
package galmeVia;

import static galmeVia.ChatSupport.*;
import static org.junit.Assert.*;

import java.io.File;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;
import unnamed.ConversationForm;
import unnamed.MainCanvas;
import unnamed.Widget;

/** A conversation with another user (a socket client), and a camera picture in it. */
public class ChatTest {

    static MainCanvas canvas;
    static Peer bob;

    @BeforeClass
    public static void start() throws Exception {
        startServer();
        bob = new Peer("bob@hotmail.com", "secret2");
        canvas = loginCarolWithBob();
        // The later checks on soundPlayer and on the chatLog record depend on these two settings
        // being on.
        setChecks(3, 5);   // settings: sound and chat log on
    }

    @AfterClass
    public static void stop() throws Exception {
        bob.close();
        server.stop();
    }

    @Test
    public void messagesGoBothWaysAndTheTabCloses() throws Exception {
        final ConversationForm chat = openChat();
        type("hi bob");
        Emulator.press(FIRE);
        // The peer waits for a line with a numeric prefix and MSG, and the typed text must be at
        // its end.
        assertTrue(bob.await("\\d+ MSG .*").endsWith(" hi bob"));

        bob.send(bob.sid("carol@hotmail.com"), "hello carol");
        // incoming colour blue, preview: the time
        final String line = Widget.colorMarkup(0x0000FF) + galmeVia_2.currentTime() + ": hello carol";
        // Delivery to the log is asynchronous, so the test polls for up to 5000 ms instead of
        // asserting at once.
        Emulator.waitFor("the message in the log", () -> logOf(chat).endsWith(line), 5000);
        assertEquals(true, field(canvas.mainMenuScreen.contactList.selectedGroup, "highlighted"));
        assertNotNull(galmeVia_2.soundPlayer);
        // The record name is "chatLog" followed by the other user's address, and it is read back
        // as UTF-8.
        String log = new String(galmeVia_2.recordStore.read("chatLogbob@hotmail.com"), "UTF-8");
        assertTrue(log, log.endsWith("bob@hotmail.com: hello carol\n"));

        closeChat();
        // Only the contacts tab remains once the chat tab is closed.
        assertEquals(1, canvas.mainMenuScreen.tabs.getItemCount());
    }

    @Test
    public void pictureFromTheCameraReachesTheOtherUser() throws Exception {
        final ConversationForm chat = openChat();
        Emulator.pressAll(LEFT_SOFT, DOWN, DOWN, DOWN, FIRE);   // menu item 3: "resimGonder"
        assertSame(canvas.cameraScreen, canvas.currentScreen);
        Emulator.press(FIRE);
        final String msg = bob.await("\\d+ MSG .*<img.*");
        assertTrue(msg, msg.matches(".*<img#src=\"http://server.example:\\d+/files/carol@hotmail.com/bob@hotmail.com.jpg\"/>"));
        File jpeg = server.uploadedFile("carol@hotmail.com", "bob@hotmail.com.jpg");
        assertEquals(160, ImageIO.read(jpeg).getWidth());
        assertSame(canvas.mainMenuScreen, canvas.currentScreen);
        // The own log must end with the img markup, which is the part of bob's line from its first
        // '<'.
        Emulator.waitFor("the picture in the own log", () -> logOf(chat).endsWith(msg.substring(msg.indexOf('<'))), 5000);
        closeChat();
        assertEquals(1, canvas.mainMenuScreen.tabs.getItemCount());
    }
}
