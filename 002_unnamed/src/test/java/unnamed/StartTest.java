package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;
import static unnamed.MapsSupport.*;

/**
 * Start of the maps client against the stand-in server: the splash, then on a first run the terms
 * fetched from the server; accepting them leads over the What's New page to the map, whose tiles
 * come from the server.
 */
public class StartTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.boot("StartTest");
    }

    @AfterClass
    public static void stopServer() {
        MapsSupport.stop();
    }

    @Test
    public void splashTermsThenMap() throws Exception {
        awaitTerms();
        assertEquals("SplashScreen", shown.iterator().next());
        assertTrue(shown.contains("MainCanvas"));
        assertTrue(server.requestCount(60) > 0);

        // Decline has the focus; Accept is the next link.
        Emulator.pressAll(DOWN, FIRE);
        assertNotNull(Strings.getInstance().getStorage().read("terms"));
        assertTrue(screens().activeMode instanceof WhatsNewScreen);
        Emulator.press(LEFT_SOFT);
        assertNull(screens().activeMode);
        screens().showWhatsNew();    // as a later start after the terms: not shown again
        assertNull(screens().activeMode);

        final MapView map = (MapView) field(controller(), "map");
        Emulator.waitFor("the map tiles at the centre", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return map.contains(map.getCenter(), true) && controller().isReady();
            }
        }, 20000);
        assertTrue(server.requestCount(26) > 0);
        assertTrue(Emulator.current() instanceof MainCanvas);
        assertEquals("[]", server.crashReports().toString());
    }
}
