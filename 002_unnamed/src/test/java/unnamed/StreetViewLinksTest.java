package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/**
 * Street view from the links a place row and a direction step hand on. A place's link names its
 * panorama. A route's (three steps along a lane, one crossing apart) opens the pager at the first
 * step; 6 and 4 page to the next and back, each page the panorama nearest its step.
 */
public class StreetViewLinksTest {

    static final double CROSSING = 360.0 / (1 << 17);   // degrees of longitude between lane crossings

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.bootToMap("StreetViewLinksTest");
    }

    @AfterClass
    public static void stop() {
        MapsSupport.server.stop();
    }

    static GeoPoint at(int crossing) {
        return new GeoPoint(0, (int) Math.round(crossing * CROSSING * 1e6));
    }

    static void waitForPage(final PagedSelector pager, final String id, final String title) throws Exception {
        Emulator.waitFor("the page of " + id, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return id.equals(pager.activeId) && title.equals(pager.getLabel());
            }
        }, 20000);
    }

    @Test
    public void opensThePanoramaOfAPlace() throws Exception {
        MapsSupport.controller().open("streetview_panoid:P65537-65535\u0003" + at(1).encode());
        final MapScreen2 sv = (MapScreen2) MapsSupport.screens().activeMode;
        Emulator.waitFor("the panorama of the place", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return sv.overlay != null && "P65537-65535".equals(sv.renderer.activeId);
            }
        }, 20000);
        // The view turns towards the place, one crossing south: ahead lies the crossing there.
        assertTrue(Math.abs(sv.renderer.heading - 16384) < 64);
        assertEquals("P65537-65536", sv.renderer.nameFor(true));
        Emulator.press(MapsSupport.LEFT_SOFT);
        assertNull(MapsSupport.screens().activeMode);
    }

    @Test
    public void pagesThroughTheSteps() throws Exception {
        StringBuffer link = new StringBuffer("streetview_directionstep:0");
        for (int i = 0; i < 3; i++) {
            link.append('\u0003');
            new StreetViewStep(at(i), at(i + 1), "Head east " + i, "Step " + i, i > 0 ? at(i - 1) : null, null).serialize(link);
        }
        MapsSupport.controller().open(link.toString());
        MapScreen2 sv = (MapScreen2) MapsSupport.screens().activeMode;
        PagedSelector pager = (PagedSelector) sv.renderer;
        waitForPage(pager, "P65536-65536", "Step 0");
        Emulator.press('6');
        waitForPage(pager, "P65537-65536", "Step 1");
        assertEquals("Head east 1", pager.getText());
        Emulator.press('6');
        waitForPage(pager, "P65538-65536", "Step 2");
        Emulator.press('4');
        waitForPage(pager, "P65537-65536", "Step 1");
        Emulator.press(MapsSupport.LEFT_SOFT);
        assertNull(MapsSupport.screens().activeMode);
        assertEquals("[]", MapsSupport.server.crashReports().toString());
    }
}
