package galmeVia;

import static org.junit.Assert.assertEquals;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;
import unnamed.LoginPage;

/** Job 2: logging in with name, password and status reaches the contact list; the login is remembered. */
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
        ChatSupport.waitForScreen("the contact list", "mainMenu");
        ChatSupport.waitForOnline("carol", true);
        assertEquals("BSY", ChatSupport.server.status("carol@hotmail.com"));

        LoginPage next = ChatSupport.loginPageAtNextStart();
        assertEquals("carol@hotmail.com", next.usernameField.text);
        assertEquals("secret3", next.passwordField.text);
        assertEquals(1, next.statusChooser.getCurrentIndex());
    }
}
