package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MapsSupport.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/**
 * The directions form with a favourite as its end and a transit time "arrive by" (now): the trips
 * the stand-in plans arrive by then; the form's rows, hints and titles read as getting directions.
 * A favourite as the start of a drive: its steps show, and re-route from a step routes the same ends again.
 */
public class DirectionsEndsTest {

    @BeforeClass
    public static void boot() throws Exception {
        bootToMap("DirectionsEndsTest");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void favouriteEndAndArrivalTime() throws Exception {
        SearchTest.search("library");
        Emulator.pressAll('#', FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);     // bubble, the save row
        Emulator.waitFor("the place saved", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return screens().activeMode == null;
            }
        }, 5000);
        Emulator.pressAll(LEFT_SOFT, '2', RIGHT, FIRE);                 // the directions form, transit; start
        DirectionsWizard form = (DirectionsWizard) screens().activeMode;
        String chooser = texts((Widget) field(form, "currentForm"));
        assertTrue(chooser, chooser.contains("|Type an address|") && chooser.endsWith("|No recent places|"));
        Emulator.pressAll(DOWN, FIRE);                                  // start: picked on the map
        assertEquals("Press select to confirm the start", field(field(controller(), "status"), "pendingText"));
        Emulator.pressAll(RIGHT, RIGHT, FIRE);                          // a point east of the place
        previewEnded();
        Emulator.pressAll(DOWN, FIRE, DOWN, DOWN, FIRE);                // end: the favourites
        assertEquals("Choose an end point", field(screens().getFavourites(), "title"));
        Emulator.pressAll(FIRE, DOWN, FIRE);                            // the first favourite; the time
        assertTrue(texts((Widget) field(form, "currentForm")).matches("Date and time\\|Leave at\\|Leave now\\|Arrive by\\|.*\\|Done\\|"));
        Emulator.pressAll(UP, FIRE, DOWN, DOWN, DOWN, FIRE);            // arrive by (now), done
        assertTrue(texts(form.menu).matches(".*\\|Time: \\|Arrive by \\d+:\\d\\d.*\\|Get transit directions\\|"));
        long now = System.currentTimeMillis() / 1000;
        Emulator.pressAll(DOWN, FIRE);
        Emulator.waitFor("the trips", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return screens().activeMode instanceof DirectionsScreen;
            }
        }, 10000);
        TransitRoute trips = (TransitRoute) ((DirectionsScreen) screens().activeMode).route;
        assertEquals("Central Library", trips.destination.text);
        assertTrue(trips.getEndMessage().getLong(1) <= now);

        // A favourite as the start of a drive to a point asked "what is here": the route's steps
        // show, and once closed 7 shows them again.
        Emulator.pressAll(LEFT_SOFT, RIGHT, RIGHT, FIRE);
        final ListPanel here = (ListPanel) screens().activeMode;
        Emulator.waitFor("the address", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return !(Boolean) field(here, "busy") && !(Boolean) field(here, "closing");
            }
        }, 10000);
        Emulator.pressAll(FIRE, LEFT, FIRE);                            // directions to here, drive; start
        chooser = texts((Widget) field(form, "currentForm"));
        assertTrue(chooser, chooser.contains("|Recent places|"));
        Emulator.pressAll(DOWN, DOWN, FIRE);                            // the favourites
        assertEquals("Choose a start point", field(screens().getFavourites(), "title"));
        Emulator.pressAll(FIRE, DOWN, DOWN, FIRE);                      // the first favourite; plan
        Emulator.waitFor("the route's steps", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return field(controller(), "mapScreen") instanceof DirectionStepsView;
            }
        }, 10000);
        Emulator.pressAll(LEFT_SOFT, '7');
        assertEquals("Central Library", ((Item) ((MapScreen) field(controller(), "mapScreen")).getSelectableCursor()).origin.text);

        // Re-route from a step asks again between the same two ends: the favourite and the point.
        final MapScreen steps = (MapScreen) field(controller(), "mapScreen");
        final Route before = (Route) steps.getSelectableCursor();
        for (int k = 0; k < 12 && !Strings.getString(143).equals(steps.getSelectedText()); k++) {
            Emulator.press(DOWN);
        }
        Emulator.press(FIRE);
        Emulator.waitFor("the same route again", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return server.requestCount(21) == 3 && steps.getSelectableCursor() instanceof DrivingRoute
                        && steps.getSelectableCursor() != before && ((Route) steps.getSelectableCursor()).isComplete();
            }
        }, 10000);
        Route after = (Route) steps.getSelectableCursor();
        assertEquals(before.getPoints()[0].encode(), after.getPoints()[0].encode());
        assertEquals(before.destination.point.encode(), after.destination.point.encode());
    }
}
