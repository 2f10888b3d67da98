package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.MapsSupport.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/**
 * A place's KML link (kmlload:) loads the overlay's placemarks from the server onto the map. The
 * device speaks a language What's new is not written in, so it is not shown at the start.
 */
public class KmlTest {

    @BeforeClass
    public static void boot() throws Exception {
        System.setProperty("microedition.locale", "de-DE");    // no What's new in this language
        MapsSupport.boot("KmlTest");
        toMap();
    }

    @AfterClass
    public static void stopServer() {
        MapsSupport.stop();
    }

    @Test
    public void kmlOverlayLoads() throws Exception {
        assertNull(Strings.getInstance().getStorage().read("whatsnew"));
        // The link of the Tourist Office's KML row, as the place bubble hands it on.
        controller().setLink("kmlload:http://maps.example/kml/citywalks.kml");
        Emulator.waitFor("the placemarks on the map and their list", new Emulator.Condition() {
            public boolean holds() throws Exception {
                Object shown = field(controller(), "mapScreen");
                return shown instanceof SearchHistory && field(shown, "selectionGroup") != null;
            }
        }, 20000);
        SearchHistory results = (SearchHistory) field(controller(), "mapScreen");
        SearchResults overlay = (SearchResults) results.getSelectableCursor();
        assertEquals(3, overlay.size());
        assertEquals("Walk start: Old Bridge", ((TextItem) overlay.itemAt(0)).getText());
        assertEquals("Walk end: Lake steps", ((TextItem) overlay.itemAt(2)).getText());
        SearchTest.rowHeights(results);                                 // the places' list
        assertTrue(server.requestCount(22) > 0);
    }
}
