/*
 * Drives carol's account through the stub chat server, with tests run in name order so that each
 * starts on the screen the one before left. start boots to the login page, and a_ logs in there;
 * every later test relies on carol staying online at the contact list. Waits poll for up to five
 * seconds, and the server stub is both set up and checked from here.
 */
package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.Emulator;
import unnamed.MainCanvas;
import unnamed.MainMenuScreen;

/** The server VER and SYS notices, the own status and name, and the traffic counter, for carol. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountTest {

    /**
     * Set once in start and shared by all tests.
     */
    static MainCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        ChatSupport.startServer();
        canvas = ChatSupport.bootToLogin();
    }

    @AfterClass
    public static void stop() {
        ChatSupport.server.stop();
    }

    @Test
    public void a_job27_versionNotices() throws Exception {
        // With true, the notice ends the login: the page stays on login and carol stays offline,
        // as the assertions after it check.
        ChatSupport.server.setCurrentVersion("ver.0.5", "Version 0.5 is required", true);
        ChatSupport.login("carol", "secret3");
        ChatSupport.waitForAlert("Version 0.5 is required");
        Emulator.press(ChatSupport.LEFT_SOFT);
        assertSame(canvas.loginPage, canvas.currentScreen);
        assertFalse(ChatSupport.server.isOnline("carol@hotmail.com"));

        ChatSupport.server.setCurrentVersion("ver.0.5", "Version 0.5 is out", false);
        // Fire on the login page logs in again; with the notice now optional, carol goes online
        // and the notice shows over the contact list.
        Emulator.press(ChatSupport.FIRE);
        ChatSupport.waitForOnline("carol", true);
        ChatSupport.waitForAlert("Version 0.5 is out");
        Emulator.press(ChatSupport.LEFT_SOFT);
        assertSame(canvas.mainMenuScreen, canvas.currentScreen);
    }

    @Test
    public void b_job27_systemMessage() throws Exception {
        // The server can deliver this only because carol is still online from a_.
        assertTrue(ChatSupport.server.sendSystemMessage("carol@hotmail.com", "Maintenance at noon"));
        ChatSupport.waitForAlert("Maintenance at noon");
        Emulator.press(ChatSupport.LEFT_SOFT);
        assertSame(canvas.mainMenuScreen, canvas.currentScreen);
    }

    @Test
    public void c_job20_ownStatusAndName() throws Exception {
        // down into the list (the Family header), its menu: "profilim"
        Emulator.press(ChatSupport.DOWN);
        // menu(2) presses the left soft key, DOWN twice, then FIRE.
        ChatSupport.menu(2);
        assertSame(canvas.statusSettingsForm, canvas.currentScreen);
        assertEquals("Carol", canvas.statusSettingsForm.nameField.text);
        Emulator.pressAll('#', '#', '#', '5');          // the device's text box
        Emulator.waitFor("the text box", () -> Emulator.current() instanceof TextBox, 5000);
        ((TextBox) Emulator.current()).setString("%100 carrie + m");
        // OK on the TextBox returns to the canvas with the new name in the field.
        ChatSupport.nativeCommand(Command.OK);
        Emulator.waitFor("the canvas", () -> Emulator.current() == canvas, 5000);
        // the status list: open, one down ("busy"), close; then "kaydet"
        Emulator.pressAll(ChatSupport.DOWN, ChatSupport.FIRE, ChatSupport.DOWN, ChatSupport.FIRE);
        ChatSupport.menu(0);
        assertSame(canvas.mainMenuScreen, canvas.currentScreen);
        // The name is checked twice: first as stored on the server, then as the client's poll
        // thread holds it after the server sends it back.
        Emulator.waitFor("the new name on the server", () -> "%100 carrie + m".equals(ChatSupport.server.nick("carol@hotmail.com")), 5000);
        Emulator.waitFor("the name as the server gives it back", () -> "%100 carrie + m".equals(galmeVia_2.pollThread.nickName), 5000);
        // Choosing "busy" in the list reaches the server as the status BSY.
        assertEquals("BSY", ChatSupport.server.status("carol@hotmail.com"));
    }

    @Test
    public void d_job25_trafficCounter() throws Exception {
        // totalBytes is static and already holds earlier traffic, so the test compares it with its
        // value before bob connects.
        int before = MainMenuScreen.totalBytes;
        new ChatSupport.Peer("bob@hotmail.com", "secret2");
        Emulator.waitFor("bob's lines counted", () -> MainMenuScreen.totalBytes > before, 5000);
        // The label shows whole kilobytes by integer division, e.g. 2500 bytes gives "2 K".
        assertEquals(MainMenuScreen.totalBytes / 1024 + " K", ChatSupport.field(canvas.mainMenuScreen.sizeLabel, "text"));
    }
}
