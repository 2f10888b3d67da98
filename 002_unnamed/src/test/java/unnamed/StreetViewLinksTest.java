package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.awt.image.BufferedImage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.Emulator;

/**
 * Street view from a place's Street View row, and from a route's steps: 8 on the last step opens
 * the pager there, 4 pages back to the step before, each page the panorama nearest its step.
 */
// The route first: the search moves the map where a route's ends may lie too far from any panorama.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StreetViewLinksTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.bootToMap("StreetViewLinksTest");
    }

    @AfterClass
    public static void stop() {
        MapsSupport.server.stop();
    }

    static void waitForPanorama(final TileRenderer renderer, final String notId) throws Exception {
        Emulator.waitFor("a panorama other than " + notId, new Emulator.Condition() {
            public boolean holds() throws Exception {
                // The key that pages is refused while the request that set activeId is still open.
                return renderer.activeId != null && !renderer.activeId.equals(notId)
                        && !renderer.hasRequest();
            }
        }, 20000);
    }

    @Test
    public void streetViewRowOfAPlace() throws Exception {
        SearchHistory results = SearchTest.search("pizza");
        Emulator.pressAll('#', MapsSupport.FIRE);                       // the map, the place's bubble
        String row = Strings.getString(381);
        for (int k = 0; k < 9 && !row.equals(results.getSelectedText()); k++) {
            Emulator.press(MapsSupport.DOWN);
        }
        Emulator.press(MapsSupport.FIRE);
        final String id = results.getBubbleItem().getPanoId();
        StreetViewScreen sv = (StreetViewScreen) MapsSupport.screens().activeMode;
        waitForPanorama(sv.renderer, null);
        assertEquals(id, sv.renderer.activeId);
        Emulator.press(MapsSupport.LEFT_SOFT);
        assertNull(MapsSupport.screens().activeMode);
    }

    @Test
    public void pagesThroughTheSteps() throws Exception {
        MapScreen steps = MapsSupport.driveRouteOnMap();
        Emulator.pressAll('#', '6', '6', '8');                          // the map, the last step, street view
        StreetViewScreen sv = (StreetViewScreen) MapsSupport.screens().activeMode;
        PagedSelector pager = (PagedSelector) sv.renderer;
        waitForPanorama(pager, null);
        String last = pager.activeId;
        // Street view takes the keys: the steps' keypad hint is not painted at the foot of the map.
        BufferedImage shot = Emulator.screenshot();
        assertNotEquals(0x2A4568, shot.getRGB(shot.getWidth() - 1, shot.getHeight() - Toolkit.getBarHeight() - 1) & 0xFFFFFF);
        Emulator.press('4');
        waitForPanorama(pager, last);
        String before = pager.activeId;
        Emulator.press('6');
        waitForPanorama(pager, before);
        assertEquals(last, pager.activeId);
        Emulator.press('4');
        waitForPanorama(pager, last);
        Emulator.press(MapsSupport.LEFT_SOFT);
        assertNull(MapsSupport.screens().activeMode);
        // Back and # leave the steps at the one street view showed last; # opens their list.
        Route route = (Route) steps.getSelectableCursor();
        assertEquals(route.size() - 2, route.getOffset());
        SearchTest.hintPainted(2);
        Emulator.pressAll('6', '8');                                    // street view is the last step's
        pager = (PagedSelector) ((StreetViewScreen) MapsSupport.screens().activeMode).renderer;
        waitForPanorama(pager, null);
        before = pager.activeId;
        Emulator.press('4');
        waitForPanorama(pager, before);
        Emulator.press('#');
        assertNull(MapsSupport.screens().activeMode);
        assertEquals(3, route.getDisplayMode());
        assertEquals(route.size() - 2, route.getOffset());
        assertEquals("[]", MapsSupport.server.crashReports().toString());
    }
}
