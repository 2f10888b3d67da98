package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.MapsSupport.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/**
 * Help from the menu: the pages of help12.dat, a section page and back, the privacy link that opens
 * the server's page in the browser, and the home page link.
 */
public class HelpTest {

    @BeforeClass
    public static void boot() throws Exception {
        System.setProperty("location.latitude", "47.3769");     // a phone with a GPS
        System.setProperty("location.longitude", "8.5417");
        MapsSupport.boot("HelpTest");
        toMap();
    }

    @AfterClass
    public static void stopServer() {
        MapsSupport.stop();
    }

    static HelpScreen help() throws Exception {
        return (HelpScreen) screens().activeMode;
    }

    static Menu page() throws Exception {
        return (Menu) field(help(), "currentPage");
    }

    /** Moves the focus down (then up) the current help page to the link of that label and selects it. */
    static void follow(String label) throws Exception {
        for (int i = 0; i < 60; i++) {
            Widget w = page().getFocused();
            if (w instanceof RouteTracker && ((RouteTracker) w).getLabel().equals(label)) {
                Emulator.press(FIRE);
                return;
            }
            Emulator.press(i < 30 ? DOWN : UP);
        }
        throw new AssertionError("no link " + label);
    }

    @Test
    public void helpPagesFromTheMenu() throws Exception {
        Emulator.waitFor("a location fix", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((TileOverlay) field(controller(), "tracker")).hasActiveSource();
            }
        }, 20000);
        choose(ActionType.cmdHelp);
        assertTrue(screens().activeMode instanceof HelpScreen);
        final Menu main = (Menu) field(help(), "mainPage");
        assertEquals(main, page());

        follow("Search");
        assertTrue(page() != main);
        assertEquals("Use 4 and 6 to step through the results, # to open or close a result.", ((TextBlock) page().itemAt(page().getChildCount() - 1)).text);
        for (int i = 0; i < page().getChildCount(); i++) {               // the text wraps inside the page
            assertTrue(page().itemAt(i).getRight() <= page().width);
        }
        Emulator.press(LEFT_SOFT);
        assertEquals(main, page());

        // My Location on, then off again: the page is built again with the other link.
        follow("My Location");
        follow("Turn on My Location");
        assertNotNull(Strings.getInstance().getStorage().read("EnableMyLocation"));
        follow("Turn off My Location");
        assertNull(Strings.getInstance().getStorage().read("EnableMyLocation"));
        Emulator.press(LEFT_SOFT);

        // The privacy link opens the server's privacy page in the browser.
        follow("Privacy policy");
        assertTrue(screens().activeMode instanceof HtmlBrowser);
        assertEquals("gmm://www.google.com/gmm/privacy.html", BrowserTest.loaded("gmm://www.google.com/gmm/privacy.html").url);
        Emulator.press(LEFT_SOFT);
        assertEquals(field(help(), "mainPage"), page());

        // The home link shows the main page (help stays open); then the exit page ends the program.
        follow("Help home");
        assertEquals(field(help(), "mainPage"), page());
        assertTrue(screens().activeMode instanceof HelpScreen);
        follow("Clear data and exit");
        final javax.microedition.midlet.MIDlet midlet = org.microemu.MIDletBridge.getCurrentMIDlet();
        follow("Clear data and exit");
        Emulator.waitFor("the program to end", new Emulator.Condition() {
            public boolean holds() {
                return org.microemu.MIDletBridge.getMIDletContext(midlet) == null;
            }
        }, 10000);
        assertNull(Strings.getInstance().getStorage().read("terms"));
    }
}
