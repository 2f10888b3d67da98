/*
 * Logs in as erin against the stub server and works through her dating profile on the find-friends
 * screen with key presses. It checks the profile loaded at login, then that a search is refused
 * while the profile is inactive. It then edits the age, takes a camera photo, and activates,
 * updates and deactivates the profile. After each step it reads what the server holds, polling
 * each condition for up to 5 s.
 */
package galmeVia;

import static galmeVia.ChatSupport.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.ChatServer;
import stubs.Emulator;
import unnamed.LanguageManager;
import unnamed.MainCanvas;
import unnamed.ProfileForm;

/** The own dating profile, filled from the server at login, edited, given a camera photo, activated and deactivated. */
public class ProfileTest {

    @BeforeClass
    public static void start() throws Exception {
        startServer();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void editPhotoActivateDeactivate() throws Exception {
        final MainCanvas c = loginAs("erin", "secret5");
        final ProfileForm p = c.findFriendsScreen.profilePanel;
        // The profile arrives from the server after login, and an age of "29" is the sign that it
        // has been filled in.
        Emulator.waitFor("the profile from the server", new Emulator.Condition() {
            public boolean holds() {
                return "29".equals(p.ageField.text);
            }
        }, 5000);
        assertEquals("Erin", p.aliasField.text);
        assertEquals("Ankara", p.cityChoice.getCurrentName());
        assertFalse(p.active);

        Emulator.press(DOWN);
        menu(1); // "arkadasBul"
        waitForScreen(c.findFriendsScreen);
        Emulator.press(DOWN);
        Emulator.press(LEFT_SOFT); // "ara" while the profile is not active
        waitForAlert(LanguageManager.getString("profilaktifDegil"));
        Emulator.press(LEFT_SOFT);
        // After the alert is closed, the page is back on entry 2.
        assertEquals(2, c.findFriendsScreen.page.selectedIndex);

        Emulator.pressAll(DOWN, DOWN, DOWN, DOWN, DOWN); // the nickname, then down to the age
        Emulator.pressAll(RIGHT_SOFT, RIGHT_SOFT, '3', '0'); // "29" -> "30"
        menu(0); // "profilResmi": the camera
        waitForScreen(c.cameraScreen);
        Emulator.press(FIRE);
        waitForScreen(c.findFriendsScreen);
        // The photo is uploaded first and then the profile; both are checked through the server
        // below.
        menu(1); // "aktiflestir": the photo goes up first, then the profile
        waitForAlert(LanguageManager.getString("profilyuklendi"));
        Emulator.waitFor("the server holds the profile as active", new Emulator.Condition() {
            public boolean holds() {
                return server.profile("erin@hotmail.com").active;
            }
        }, 5000);
        // City 1 is the server's number for the "Ankara" the choice showed. The age 30 comes from
        // the edit, and photoFlag 1 marks the uploaded photo.
        ChatServer.Profile s = server.profile("erin@hotmail.com");
        assertEquals(30, s.age);
        assertEquals(1, s.city);
        assertEquals(1, s.photoFlag);
        assertArrayEquals(p.photoBytes, Files.readAllBytes(
                server.uploadedFile("erin@hotmail.com", s.photoUrl.substring(s.photoUrl.lastIndexOf('/') + 1)).toPath()));

        Emulator.press(LEFT_SOFT);
        // Activating a profile that is already active gives the update alert instead.
        menu(1); // again, now as an update
        waitForAlert(LanguageManager.getString("profilGuncellendi"));
        Emulator.press(LEFT_SOFT);
        menu(2); // "pasiflestir"
        waitForAlert(LanguageManager.getString("profilPasiflestirildi"));
        Emulator.waitFor("the server holds the profile as not active", new Emulator.Condition() {
            public boolean holds() {
                return !server.profile("erin@hotmail.com").active;
            }
        }, 5000);
    }
}
