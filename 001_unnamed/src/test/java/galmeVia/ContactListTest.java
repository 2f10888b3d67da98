/*
 * Tests carol's contact list while bob logs in from a socket peer, changes status, is blocked,
 * unblocked and deleted, and then has carol log out and frank log in. The methods run in name
 * order because each one depends on the previous one: bob, the selection and the login all carry
 * over. The helpers poll a condition for up to 5000 ms, either on the client's widgets or on the
 * server's per-user contact flags.
 */
package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.ChatServer;
import stubs.Emulator;
import unnamed.ContactGroup;
import unnamed.ContactItem;
import unnamed.LanguageManager;
import unnamed.MainCanvas;

/** Carol's contact list, with bob coming online from another client. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactListTest {

    static MainCanvas canvas;
    /**
     * Created in the first test and used by the later tests in name order.
     */
    static ChatSupport.Peer bob;

    @BeforeClass
    public static void start() throws Exception {
        ChatSupport.startServer();
        canvas = ChatSupport.loginAs("carol", "secret3");
    }

    @AfterClass
    public static void stop() {
        ChatSupport.server.stop();
    }

    /**
     * Polls the label field of the first group until it equals the given text exactly.
     */
    static void waitForLabel(String label) throws Exception {
        Emulator.waitFor(label, () -> label.equals(ChatSupport.field(ChatSupport.group(0), "label")), 5000);
    }

    /**
     * The notice is bob's address followed by the localized text for the status key, compared with
     * the text of the name label.
     */
    static void waitForNotice(String status) throws Exception {
        String notice = "bob@hotmail.com: " + LanguageManager.getString(status);
        Emulator.waitFor(notice, () -> notice.equals(ChatSupport.field(canvas.mainMenuScreen.nameLabel, "text")), 5000);
    }

    /** Waits until carol's list on the server has the flag set (or clear) for bob. */
    static void waitForFlag(int flag, boolean set) throws Exception {
        Emulator.waitFor("bob's flag " + flag + " " + set, () -> {
            // A missing entry counts as the flag being clear. For example, waitForFlag(BL, false)
            // is also satisfied once bob is gone from carol's list.
            Integer f = ChatSupport.server.contacts("carol@hotmail.com").get("bob@hotmail.com");
            return (f != null && (f & flag) != 0) == set;
        }, 5000);
    }

    @Test
    public void a_job5_groupsPresenceAndNotice() throws Exception {
        // Before bob logs in, the group label shows zero for both counts.
        waitForLabel("Family (0/0)");
        bob = new ChatSupport.Peer("bob@hotmail.com", "secret2");
        waitForNotice("cevrimici");
        waitForLabel("Family (1/1)");
        // down into the list (the Family header), right opens, left closes, right again, down to bob
        Emulator.pressAll(ChatSupport.DOWN, ChatSupport.RIGHT);
        assertTrue(ChatSupport.group(0).isOpen());
        Emulator.press(ChatSupport.LEFT);
        assertFalse(ChatSupport.group(0).isOpen());
        Emulator.pressAll(ChatSupport.RIGHT, ChatSupport.DOWN);
        assertEquals("bob@hotmail.com", ChatSupport.group(0).selectedItem.email);

        // Bob sends a raw protocol line, and carol's client must show the notice and store "BSY"
        // as the presence code.
        bob.write("0 CHG BSY");
        waitForNotice("mesgul");
        assertEquals("BSY", ChatSupport.group(0).selectedItem.presenceCode);
    }

    @Test
    public void b_job10_viewContactInfo() throws Exception {
        // Bob is still selected from the previous test, so the menu item applies to him.
        ChatSupport.menu(2);
        ChatSupport.waitForAlert("bob@hotmail.com");
        assertTrue(ChatSupport.alertText().contains("Bob B."));
        assertTrue(ChatSupport.alertText().contains(LanguageManager.getString("mesgul")));
        Emulator.press(ChatSupport.LEFT_SOFT);
        assertSame(canvas.mainMenuScreen, canvas.currentScreen);
    }

    @Test
    public void c_job9_blockAndUnblock() throws Exception {
        // The item is captured before the list changes, because the selection moves back to the
        // group header after a change.
        ContactItem item = ChatSupport.group(0).selectedItem;
        ChatSupport.menu(4);
        waitForFlag(ChatServer.BL, true);
        Emulator.waitFor("bob shown blocked", () -> item.isBlocked(), 5000);
        // a list change selects the group header again: down to bob first
        Emulator.press(ChatSupport.DOWN);
        ChatSupport.menu(4);
        waitForFlag(ChatServer.BL, false);
        // After unblocking, the item must also carry the AL bit in its list flags, not only be
        // unblocked.
        Emulator.waitFor("bob shown unblocked and allowed", () -> !item.isBlocked() && (item.listFlags & ChatServer.AL) != 0, 5000);
    }

    @Test
    public void d_job8_deleteContact() throws Exception {
        // The previous test's list changes left the header selected, so this moves down to bob
        // before deleting.
        Emulator.press(ChatSupport.DOWN);
        ChatSupport.menu(6);
        waitForFlag(ChatServer.FL, false);
        waitForLabel("Family (0/0)");
    }

    @Test
    public void e_job4_logOut() throws Exception {
        Emulator.press(ChatSupport.DOWN);   // to the second group, School
        ChatSupport.menu(-1);
        ChatSupport.waitForAlert(LanguageManager.getString("izninizleBaglantiSonlandirildi"));
        ChatSupport.waitForOnline("carol", false);
        // Logging out empties the contact list's entries.
        assertEquals(0, ((Vector) ChatSupport.field(canvas.mainMenuScreen.contactList, "entries")).size());
        Emulator.press(ChatSupport.LEFT_SOFT);
        assertSame(canvas.loginPage, canvas.currentScreen);
    }

    @Test
    public void f_job4_nextUserHasFewerGroups() throws Exception {
        // carol's name and password are remembered: cleared, then frank's, who has one group
        Emulator.press(ChatSupport.UP);
        // Twenty presses of key -8, enough to clear the remembered name.
        for (int i = 0; i < 20; i++) Emulator.press(-8);
        ChatSupport.type("frank");
        Emulator.press(ChatSupport.DOWN);
        for (int i = 0; i < 20; i++) Emulator.press(-8);
        ChatSupport.type("secret6");
        Emulator.press(ChatSupport.FIRE);
        ChatSupport.waitForScreen("frank's contact list", "mainMenuScreen");
        // The vector is fetched once and then polled while frank's groups arrive.
        Vector groups = (Vector) ChatSupport.field(canvas.mainMenuScreen.contactList, "entries");
        Emulator.waitFor("frank's group", () -> groups.size() == 1, 5000);
        Emulator.pressAll(ChatSupport.RIGHT, ChatSupport.DOWN);   // the list kept the focus: its group opens
        assertTrue(((ContactGroup) groups.elementAt(0)).isOpen());
    }
}
