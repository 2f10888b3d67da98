/*
 * Runs alice's contact requests against the stub server in name order, each test starting on the
 * screen the last one left. Dave exists before alice logs in, so his "added you" alert is waiting
 * at login; frank makes his request later as a raw protocol line. waitForContact checks the
 * server's record of alice's contacts, whose value per address combines the FL, AL and RL bits.
 */
package galmeVia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.ChatServer;
import stubs.Emulator;
import unnamed.LanguageManager;
import unnamed.MainCanvas;

/** For alice: accept dave's "added you" (over the version notice), decline frank's, add gina by e-mail. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AddContactTest {

    static MainCanvas canvas;
    /**
     * dave stays a field so that d_ can close his socket and take him offline.
     */
    static ChatSupport.Peer dave, frank;

    @BeforeClass
    public static void start() throws Exception {
        ChatSupport.startServer();
        dave = new ChatSupport.Peer("dave@hotmail.com", "secret4");
        // false makes this notice optional, so the login goes through.
        ChatSupport.server.setCurrentVersion("0.5", "Please update", false);
        canvas = ChatSupport.bootToLogin();
        ChatSupport.login("alice", "secret1");
    }

    @AfterClass
    public static void stop() {
        ChatSupport.server.stop();
    }

    /**
     * Polls until alice's server entry for email equals flags exactly; a missing entry reads as
     * null and never matches.
     */
    static void waitForContact(String email, int flags) throws Exception {
        Emulator.waitFor(email + " with flags " + flags,
                () -> Integer.valueOf(flags).equals(ChatSupport.server.contacts("alice@hotmail.com").get(email)), 5000);
    }

    @Test
    public void a_job6_acceptAddedYou() throws Exception {
        ChatSupport.waitForAlert("dave@hotmail.com " + LanguageManager.getString("kisiEklediUyarisi"));
        // The left soft key accepts, and the client returns to the contact list.
        Emulator.press(ChatSupport.LEFT_SOFT);
        assertSame(canvas.mainMenuScreen, canvas.currentScreen);
        // Accepting gives dave all three bits, FL|AL|RL.
        waitForContact("dave@hotmail.com", ChatServer.FL | ChatServer.AL | ChatServer.RL);
        Emulator.waitFor("dave listed online", () -> "Friends (1/1)".equals(ChatSupport.field(ChatSupport.group(0), "label")), 5000);
    }

    @Test
    public void b_job6_declineAddedYou() throws Exception {
        frank = new ChatSupport.Peer("frank@hotmail.com", "secret6");
        // frank asks to add alice by writing the protocol line himself.
        frank.write("0 ADD alice@hotmail.com");
        ChatSupport.waitForAlert("frank@hotmail.com " + LanguageManager.getString("kisiEklediUyarisi"));
        // The right soft key declines, so frank must be neither among alice's contacts on the
        // server nor in the client's entriesById, which still holds only dave.
        Emulator.press(ChatSupport.RIGHT_SOFT);
        assertSame(canvas.mainMenuScreen, canvas.currentScreen);
        assertFalse(ChatSupport.server.contacts("alice@hotmail.com").containsKey("frank@hotmail.com"));
        assertEquals(1, ((Hashtable) ChatSupport.field(canvas.mainMenuScreen.contactList, "entriesById")).size());
    }

    @Test
    public void c_job7_addByEmail() throws Exception {
        // down into the list (the Friends header), its menu: "kisiEkle"; the field holds "@hotmail.com"
        Emulator.press(ChatSupport.DOWN);
        ChatSupport.menu(3);
        assertSame(canvas.emailScreen, canvas.currentScreen);
        // Fire with only the prefilled domain fails the address check.
        Emulator.press(ChatSupport.FIRE);
        ChatSupport.waitForAlert(LanguageManager.getString("gecersizAdres"));
        Emulator.press(ChatSupport.LEFT_SOFT);
        assertSame(canvas.emailScreen, canvas.currentScreen);
        ChatSupport.login("gina", "");
        ChatSupport.waitForAlert(LanguageManager.getString("kisiEklemeTalebiGonderildi"));
        // A request alice sends herself gives FL and AL, without RL.
        waitForContact("gina@hotmail.com", ChatServer.FL | ChatServer.AL);
    }

    @Test
    public void d_job5_selectionFollowsItsContact() throws Exception {
        // Closes the alert that the request was sent.
        Emulator.press(ChatSupport.LEFT_SOFT);
        assertSame(canvas.mainMenuScreen, canvas.currentScreen);
        new ChatSupport.Peer("bob@hotmail.com", "secret2");      // listed after dave once online
        Emulator.waitFor("bob listed", () -> "Friends (2/2)".equals(ChatSupport.field(ChatSupport.group(0), "label")), 5000);
        Emulator.pressAll(ChatSupport.RIGHT, ChatSupport.DOWN, ChatSupport.DOWN);   // open Friends, down to bob
        assertEquals("bob@hotmail.com", ChatSupport.group(0).selectedItem.email);
        dave.close();                                             // dave goes offline: bob is the first row
        Emulator.waitFor("dave no longer listed", () -> "Friends (1/1)".equals(ChatSupport.field(ChatSupport.group(0), "label")), 5000);
        Emulator.press(ChatSupport.UP);                           // up from the first row: the header
        // A null selectedItem means the header is selected: the selection stayed on bob when
        // dave's row went, so a single UP from the first row reaches it.
        assertNull(ChatSupport.group(0).selectedItem);
    }
}
