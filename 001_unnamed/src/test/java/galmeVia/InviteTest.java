/*
 * Logs in as carol, opens the invite screen from the contact-list menu, and types a phone number.
 * It then checks the one SMS recorded in Connection.sent, its address and its body.
 */
package galmeVia;

import static galmeVia.ChatSupport.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.cldc.sms.Connection;

import stubs.Emulator;
import unnamed.LanguageManager;
import unnamed.MainCanvas;

/** "tavsiyeEt" in the contact-list menu sends the recommendation by SMS to the typed number. */
public class InviteTest {

    @BeforeClass
    public static void start() throws Exception {
        startServer();
        loginAs("carol", "secret3");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void recommendationGoesToTheTypedNumber() throws Exception {
        MainCanvas c = MainCanvas.instance;
        // Down into the list, then item 5 of the menu.
        Emulator.pressAll(DOWN, LEFT_SOFT, '5');
        assertSame(c.inviteScreen, c.currentScreen);
        // The first FIRE leaves the invite screen open; the number is typed after it.
        Emulator.press(FIRE);
        assertSame(c.inviteScreen, c.currentScreen);

        // A Turkish national number: 11 digits with the leading 0.
        Emulator.pressAll('0', '5', '3', '2', '1', '2', '3', '4', '5', '6', '7', FIRE);
        Emulator.waitFor("the SMS is sent", new Emulator.Condition() {
            public boolean holds() {
                return Connection.sent.size() > 0;
            }
        }, 5000);
        assertEquals(1, Connection.sent.size());
        String[] sms = (String[]) Connection.sent.elementAt(0);
        // The leading 0 of the national number becomes +90, so "05321234567" is addressed as
        // "+905321234567".
        assertEquals("sms://+905321234567", sms[0]);
        assertEquals(LanguageManager.getString("tavsiyeMesaji"), sms[1]);
        // After sending, the help screen is shown, and the left soft key returns to the main menu.
        assertSame(c.helpScreen, c.currentScreen);
        Emulator.press(LEFT_SOFT);
        assertSame(c.mainMenuScreen, c.currentScreen);
    }
}
