/*
 * Goes to the map, presses FIRE for the panel at the centre, and waits until the panel is neither
 * busy nor closing. It then checks that requests of types 50 and 40 reached the server, checks the
 * address text, and checks the button labels in order. A second FIRE must open a directions wizard
 * whose destination is the point that was at the map centre before the press.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/** Select on the map asks what is at the centre: the address from the server, the coverage check, the buttons. */
public class WhatIsHereTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.boot("WhatIsHereTest");
    }

    @AfterClass
    public static void stop() {
        MapsSupport.server.stop();
    }

    @Test
    public void addressAndButtons() throws Exception {
        MapsSupport.toMap();
        Emulator.press(MapsSupport.FIRE);
        final ListPanel panel = (ListPanel) MapsSupport.screens().activeMode;
        Emulator.waitFor("both answers", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return !(Boolean) MapsSupport.field(panel, "busy") && !(Boolean) MapsSupport.field(panel, "closing");
            }
        }, 10000);
        Emulator.settle();
        assertTrue(MapsSupport.server.requestCount(50) > 0 && MapsSupport.server.requestCount(40) > 0);
        String address = (String) MapsSupport.field(panel, "pendingText");
        // With (?s), .* also matches line breaks, so a text such as "12 Main St" followed by the
        // town on a new line passes: digits, a space, then a word character.
        assertTrue(address, address.matches("(?s)\\d+ \\w.*"));
        StringBuilder labels = new StringBuilder();
        for (int i = 0; i < panel.container.getChildCount(); i++) {
            Widget w = panel.container.itemAt(i);
            // Only RouteTracker children add a label, so other widgets do not appear in the joined
            // string.
            labels.append(w instanceof RouteTracker ? ((RouteTracker) w).getLabel() + "|" : "");
        }
        // The stand-in has a panorama near every road: the coverage check gives Street View.
        assertEquals("Directions to here|Directions from here|Street View|Close|Search nearby|", labels.toString());

        GeoPoint here = ((MapView) MapsSupport.field(MapsSupport.controller(), "map")).getCenter();
        Emulator.press(MapsSupport.FIRE);
        DirectionsWizard wizard = (DirectionsWizard) MapsSupport.screens().activeMode;
        assertEquals(here, ((Item) MapsSupport.field(wizard, "request")).destination.point);
    }
}
