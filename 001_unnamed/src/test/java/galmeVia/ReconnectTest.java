package galmeVia;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;
import unnamed.LanguageManager;
import unnamed.MainCanvas;

/** With "otomatikBaglan" on, the client logs in again after the server drops the connection. */
public class ReconnectTest {

    @BeforeClass
    public static void start() throws Exception {
        ChatSupport.startServer();
    }

    @AfterClass
    public static void stop() {
        ChatSupport.server.stop();
    }

    @Test
    public void reconnectsAfterDrop() throws Exception {
        MainCanvas canvas = ChatSupport.bootToLogin();
        // settings from the login menu; down into the first tab, whose first box is "otomatikBaglan";
        // five down to the language list, down from English to Turkish; save; the notice of the change
        ChatSupport.menu(1);
        Emulator.pressAll(ChatSupport.DOWN, ChatSupport.FIRE);
        Emulator.pressAll(ChatSupport.DOWN, ChatSupport.DOWN, ChatSupport.DOWN, ChatSupport.DOWN, ChatSupport.DOWN);
        Emulator.pressAll(ChatSupport.FIRE, ChatSupport.DOWN, ChatSupport.FIRE, ChatSupport.LEFT_SOFT);
        ChatSupport.waitForAlert(LanguageManager.getString("fontDegisikligiText"));
        Emulator.press(ChatSupport.LEFT_SOFT);
        assertTrue(canvas.settingsForm.generalPanel.autoLoginCheck.checked);
        assertSame(canvas.loginPage, canvas.currentScreen);
        ChatSupport.login("carol", "secret3");
        ChatSupport.waitForScreen("the contact list", "mainMenuScreen");
        ChatSupport.waitForOnline("carol", true);

        ChatSupport.server.dropConnection("carol@hotmail.com");
        ChatSupport.waitForOnline("carol", false);
        ChatSupport.waitForOnline("carol", true);
        ChatSupport.waitForScreen("the contact list again", "mainMenuScreen");
    }
}
