package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/**
 * The transit tab of the directions form (kept in tabFlagMemory), with its time row; the
 * stand-in's transit trips show on the directions screen's list, whose "next route" row asks for
 * the next trips; a trip's rides show on its steps and its route line on the map.
 */
public class DirectionsTransitTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.bootToMap("DirectionsTransitTest");
    }

    @Test
    public void transitTabGivesTripList() throws Exception {
        Emulator.press('2');
        Emulator.press(MapsSupport.RIGHT);
        DirectionsWizard form = (DirectionsWizard) MapsSupport.screens().activeMode;
        assertEquals(2, MapsSupport.field(form, "tabMode"));
        assertNotNull(MapsSupport.field(form, "timeLabel"));
        final DirectionsScreen list = MapsSupport.transitTrips();
        assertEquals(1, list.mode);
        assertTrue(list.route instanceof TransitRoute);
        assertEquals(3, list.route.tripCount);
        list.route.selectTrip(0);
        assertTrue(list.route.getSegmentCount() > 1);
        list.route.selectTrip(-1);
        assertTrue(list.route.hasAlternatives());
        assertNotNull(Strings.getInstance().getStorage().read("tabFlagMemory"));

        // Trips, previous, then "next route": the next trips between the same ends are asked for.
        for (int k = 0; k < 5; k++) {
            Emulator.press(MapsSupport.DOWN);
        }
        Emulator.press(MapsSupport.FIRE);
        Emulator.waitFor("the next route", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return MapsSupport.server.requestCount(21) == 2 && list.route.routeIndex == 1;
            }
        }, 10000);
        assertEquals(1, list.route.direction);
        assertTrue(list.route instanceof TransitRoute);
        Emulator.settle();
        String trips = MapsSupport.texts((Widget) MapsSupport.field(list, "menu"));
        assertEquals(trips, 3, trips.split("Departs", -1).length - 1);     // the next trips are listed

        // A trip with a change: each ride has its numbered row with its line; its route line is drawn on the map.
        String steps = MapsSupport.openTrip(0);
        assertTrue(steps, steps.contains("|1. Take Line ") && steps.contains("|1. Change to Line "));
        Emulator.press('#');
        Emulator.waitFor("the route line drawn", () -> MapsSupport.count(Emulator.screenshot(), (r, g, b) -> b > r + 80 && b > g + 60) > 100, 10000);
        // The hint above a ride's step names the key that moves from it: 6 from the first, 4 from the last.
        MapScreen trip = (MapScreen) MapsSupport.field(MapsSupport.controller(), "mapScreen");
        Route route = (Route) trip.getSelectableCursor();
        assertEquals("6 next", trip.getTitle().split("\n")[0]);
        while (route.getOffset() < route.size() - 1) {
            Emulator.press('6');
        }
        assertEquals("4 previous", trip.getTitle().split("\n")[0]);
    }
}
