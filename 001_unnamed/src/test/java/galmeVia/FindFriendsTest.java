package galmeVia;

import static galmeVia.ChatSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.Emulator;
import unnamed.ContactItem;
import unnamed.LanguageManager;
import unnamed.MainCanvas;
import unnamed.SearchFormScreen;

/** Find friends by profile and add one; then the rules of the search form. Runs in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FindFriendsTest {

    static MainCanvas c;

    @BeforeClass
    public static void start() throws Exception {
        startServer();
        c = loginAs("lara", "secret11");
        Emulator.press(DOWN);
        menu(1); // "arkadasBul"
        waitForScreen(c.findFriendsScreen);
        Emulator.press(DOWN); // from the tab strip into the search form
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** Moves down one row in the results and gives its text. */
    static String down() throws Exception {
        Emulator.press(DOWN);
        return c.findFriendsScreen.resultsPanel.resultList.selectedItem.selectedChild.text;
    }

    static void waitForPage(final String page, final int rows) throws Exception {
        Emulator.waitFor("page " + page + " with " + rows + " rows", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((String) field(c.findFriendsScreen.resultsPanel.resultLabel, "text")).endsWith(page)
                        && c.findFriendsScreen.resultsPanel.resultList.selectedItem.getChildCount() == rows;
            }
        }, 5000);
    }

    @Test
    public void a_searchShowsMatchingProfilesPageByPage() throws Exception {
        Emulator.pressAll(DOWN, FIRE, DOWN, FIRE); // country: Türkiye
        Emulator.pressAll(DOWN, DOWN, RIGHT, FIRE); // maximum age: 25 -> 35
        Emulator.pressAll(DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        Emulator.press(LEFT_SOFT); // "ara"
        waitForPage("1/2", 5);
        assertEquals(1, c.findFriendsScreen.page.selectedIndex);
        // Aged 18 to 35 in Türkiye, active, not Lara herself: Dave lives abroad, Erin is not active.
        assertEquals("Alice, 24, \u0130stanbul", down());
        assertEquals("Bobby, 27, Ankara", down());
        assertEquals("Caro, 22, Ankara", down());
        assertEquals("Frank, 35, \u0130stanbul", down());
        assertEquals("Gina, 19, \u0130stanbul", down());
        Emulator.pressAll(DOWN, FIRE); // the next-page arrow
        waitForPage("2/2", 3);
        assertEquals("Hank, 20, \u0130stanbul", down());
        assertEquals("Ida, 25, \u0130stanbul", down());
        assertEquals("\u00c7i\u011fdem, 21, \u0130zmir", down());   // Kim: her alias is held as UTF-8 in %XX escapes
        Emulator.pressAll(DOWN, LEFT, FIRE); // the previous-page arrow
        waitForPage("1/2", 5);
        assertEquals("Alice, 24, \u0130stanbul", down());
    }

    @Test
    public void b_addPersonFound() throws Exception {
        Emulator.pressAll(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE); // to page 2 again
        waitForPage("2/2", 3);
        assertEquals("Hank, 20, \u0130stanbul", down());
        Emulator.press(LEFT_SOFT); // "ekle": the details with his photo, and the question
        // Page 2 comes from the cache: Kim's empty comment and Hank's '%' read back as they came.
        assertTrue(alertText().contains("<img#src=\"http://www.chatclient.example/avatar/hank.jpg\"/>"));
        assertTrue(alertText().contains("(Has a photo, 100% real)"));
        Emulator.press(LEFT_SOFT);
        waitForScreen(c.mainMenuScreen);
        // He is listed (shown once online, as the contact list shows only those online by default).
        Emulator.waitFor("Hank in the contact list", new Emulator.Condition() {
            public boolean holds() throws Exception {
                Hashtable listed = (Hashtable) field(c.mainMenuScreen.contactList, "entriesById");
                return listed.size() == 1 && ((ContactItem) listed.elements().nextElement()).email.equals("hank@hotmail.com");
            }
        }, 5000);
        assertEquals(Integer.valueOf(3), server.contacts("lara@hotmail.com").get("hank@hotmail.com")); // forward and allow lists
    }

    @Test
    public void c_formRulesAndOwnProfileKept() throws Exception {
        menu(1);
        waitForScreen(c.findFriendsScreen);
        Emulator.pressAll(UP, UP, LEFT, DOWN); // out of the results, to the search tab
        SearchFormScreen form = c.findFriendsScreen.searchPanel;
        Emulator.pressAll(DOWN, DOWN, UP); // up from the city is the country
        assertSame(form.countryField, form.activeChild);
        Emulator.pressAll(DOWN, DOWN, FIRE); // minimum age: 18 -> 36, above the maximum 35
        for (int i = 0; i < 18; i++) {
            Emulator.press(DOWN);
        }
        Emulator.pressAll(FIRE, LEFT_SOFT);
        waitForAlert(LanguageManager.getString("gecersizYasAraligi"));
        Emulator.press(LEFT_SOFT);
        assertSame(c.findFriendsScreen, c.currentScreen);
        assertEquals(0, c.findFriendsScreen.page.selectedIndex);
        // The rows were worded with the profile tab's lists; Lara's own profile still holds her values.
        assertEquals("Female", c.findFriendsScreen.profilePanel.genderChoice.getCurrentName());
        assertEquals("Adana", c.findFriendsScreen.profilePanel.cityChoice.getCurrentName());
    }
}
