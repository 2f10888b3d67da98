package galmeVia;

import static galmeVia.ChatSupport.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;
import unnamed.HelpScreen;
import unnamed.MainCanvas;
import unnamed.SoftKeyScreen;

/**
 * Help and about from the menus of the contact list (group and contact), the tab row (contacts
 * and chat tab), chat, templates, status, invite and profile. The login menu is in StartTest.
 */
public class HelpTest {

    @BeforeClass
    public static void start() throws Exception {
        startServer();
        loginAs("carol", "secret3");
        new Peer("bob@hotmail.com", "secret2");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** Opens the current screen's menu, picks item n ('1' the first), checks the text, and goes back. */
    static void help(char item, String text, SoftKeyScreen back) throws Exception {
        MainCanvas c = MainCanvas.instance;
        Emulator.pressAll(LEFT_SOFT, item);
        assertSame(c.helpScreen, c.currentScreen);
        assertTrue(alertText(), alertText().indexOf(text) >= 0);
        Emulator.press(LEFT_SOFT);
        assertSame(back, c.currentScreen);
    }

    @Test
    public void helpAndAboutFromEveryMenu() throws Exception {
        MainCanvas c = MainCanvas.instance;
        Emulator.press(DOWN);                        // into the list: group "Family" selected
        help('6', HelpScreen.contactListHelp, c.mainMenuScreen);
        help('7', HelpScreen.aboutText, c.mainMenuScreen);
        Emulator.pressAll(RIGHT, DOWN);              // open it, select bob
        help('9', HelpScreen.contactListHelp, c.mainMenuScreen);
        help('0', HelpScreen.aboutText, c.mainMenuScreen);

        Emulator.pressAll(LEFT_SOFT, '1');           // chat with bob, a closable tab
        help('5', HelpScreen.chatHelp, c.mainMenuScreen);
        Emulator.pressAll(LEFT_SOFT, '3');           // its templates
        help('5', HelpScreen.templateHelp, c.templateScreen);
        Emulator.pressAll(RIGHT_SOFT, UP, UP);       // back, up to the tab row on the chat tab
        help('3', HelpScreen.profileHelp, c.mainMenuScreen);
        help('4', HelpScreen.aboutText, c.mainMenuScreen);
        Emulator.press(LEFT);                        // the contacts tab
        help('2', HelpScreen.profileHelp, c.mainMenuScreen);
        help('3', HelpScreen.aboutText, c.mainMenuScreen);

        Emulator.pressAll(LEFT_SOFT, '1');           // status ("profilim")
        help('3', HelpScreen.profileHelp, c.statusSettingsForm);
        Emulator.pressAll(LEFT_SOFT, '2', DOWN, LEFT_SOFT, '5');   // back, the group menu's invite
        assertSame(c.inviteScreen, c.currentScreen);
        help('2', HelpScreen.adviceHelp, c.inviteScreen);
        Emulator.pressAll(LEFT_SOFT, '3', LEFT_SOFT, '2');         // back, find friends
        assertSame(c.findFriendsScreen, c.currentScreen);
        Emulator.pressAll(RIGHT, RIGHT, DOWN);       // its profile tab
        help('5', HelpScreen.findFriendHelp, c.findFriendsScreen);
    }
}
