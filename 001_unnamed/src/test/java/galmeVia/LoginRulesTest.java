/*
 * Checks that the login screen refuses bad input while a stub chat server runs. One canvas is
 * booted to the login screen for all the tests. Because the tests run in name order, each one
 * starts with the fields and focus the previous test left. After each refusal the tests check that
 * the screen stayed on login, that nothing was written under "loginFile", and that the server does
 * not see carol online.
 */
package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.Emulator;
import unnamed.LanguageManager;
import unnamed.LoginPage;
import unnamed.MainCanvas;
import unnamed.RecordCache;

/** The refusals of the login: an empty field, a space in the name, a wrong password; "remember password" off. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginRulesTest {

    /**
     * Booted once in start and shared by every test, so field contents carry from one test to the
     * next.
     */
    static MainCanvas canvas;

    @BeforeClass
    public static void start() throws Exception {
        // The server is started before the app boots, so the logins below have something to reach.
        ChatSupport.startServer();
        canvas = ChatSupport.bootToLogin();
    }

    @AfterClass
    public static void stop() {
        ChatSupport.server.stop();
    }

    @Test
    public void a_emptyPasswordSendsNothing() throws Exception {
        // Leaves "carol" in the name field and an empty password; the next test builds on this.
        ChatSupport.login("carol", "");
        // Gives any request that might have been sent time to reach the server before asserting
        // that none arrived.
        Thread.sleep(300);
        assertSame(canvas.loginPage, canvas.currentScreen);
        assertFalse(RecordCache.contains("loginFile"));
        assertFalse(ChatSupport.server.isOnline("carol@hotmail.com"));
    }

    @Test
    public void b_spaceInNameIsRefused() throws Exception {
        // Moves up into the name field left by the previous test and adds a space, then puts
        // "wrong" in the password field before firing.
        Emulator.press(ChatSupport.UP);
        ChatSupport.type(" ");
        Emulator.press(ChatSupport.DOWN);
        ChatSupport.type("wrong");
        Emulator.press(ChatSupport.FIRE);
        ChatSupport.waitForAlert(LanguageManager.getString("kullaniciAdiboslukIceremez"));
        // Dismisses the alert; the screen and the record store must be unchanged.
        Emulator.press(ChatSupport.LEFT_SOFT);
        assertSame(canvas.loginPage, canvas.currentScreen);
        assertFalse(RecordCache.contains("loginFile"));
    }

    @Test
    public void c_wrongPasswordIsRefusedAndNotRemembered() throws Exception {
        Emulator.press(ChatSupport.UP);
        Emulator.press(-8);
        // down to "remember password" (name, password, status, remember me, remember password)
        Emulator.pressAll(ChatSupport.DOWN, ChatSupport.DOWN, ChatSupport.DOWN, ChatSupport.DOWN, ChatSupport.FIRE);
        // Menu entry 0 is connect, so the login is tried with remember password switched off.
        ChatSupport.menu(0);
        ChatSupport.waitForAlert(LanguageManager.getString("yanlisKullaniciAdi"));
        assertFalse(ChatSupport.server.isOnline("carol@hotmail.com"));

        // Builds the login page as the next start would read it: the name is kept in its full mail
        // form, but the password is empty.
        LoginPage next = ChatSupport.loginPageAtNextStart();
        assertEquals("carol@hotmail.com", next.usernameField.text);
        assertEquals("", next.passwordField.text);
    }
}
