package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import org.microemu.MIDletBridge;

import stubs.Emulator;
import unnamed.LoginPage;
import unnamed.MainCanvas;
import unnamed.MsnConnection;

/** Logging in with name, password and status reaches the contact list; the login is remembered. */
public class LoginTest {

    @BeforeClass
    public static void start() throws Exception {
        ChatSupport.startServer();
    }

    @AfterClass
    public static void stop() {
        ChatSupport.server.stop();
    }

    @Test
    public void rightPasswordShowsContactListAndIsRemembered() throws Exception {
        ChatSupport.bootToLogin();
        ChatSupport.typeLogin("carol", "secret3");
        // the status list below the password: open it, one down ("busy"), close it; then "baglan"
        Emulator.pressAll(ChatSupport.DOWN, ChatSupport.FIRE, ChatSupport.DOWN, ChatSupport.FIRE);
        ChatSupport.menu(0);
        ChatSupport.waitForScreen("the contact list", "mainMenuScreen");
        ChatSupport.waitForOnline("carol", true);
        assertEquals("BSY", ChatSupport.server.status("carol@hotmail.com"));

        LoginPage next = ChatSupport.loginPageAtNextStart();
        assertEquals("carol@hotmail.com", next.usernameField.text);
        assertEquals("secret3", next.passwordField.text);
        assertEquals(1, next.statusChooser.getCurrentIndex());

        // a call pauses the app; once resumed it goes on where it was, on the same connection
        MainCanvas canvas = MainCanvas.instance;
        MsnConnection connection = galmeVia_2.pollThread;
        MIDletBridge.getMIDletAccess().pauseApp();
        MIDletBridge.getMIDletAccess().startApp();
        assertSame(canvas, MainCanvas.instance);
        assertSame(connection, galmeVia_2.pollThread);
        assertSame(canvas.mainMenuScreen, canvas.currentScreen);
    }
}
