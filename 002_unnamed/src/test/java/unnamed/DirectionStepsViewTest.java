package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/**
 * Stepping through a route on the map: # switches the step list to the map, 6 and 4 (NextKey,
 * PrevKey) go to the next and previous step and centre it, # goes back to the list at that step;
 * the menu hides, shows and clears the trip.
 */
public class DirectionStepsViewTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.bootToMap("DirectionStepsViewTest");
    }

    @Test
    public void nextPreviousAndListMap() throws Exception {
        MapScreen steps = MapsSupport.driveRouteOnMap();
        Route route = (Route) steps.getSelectableCursor();
        MapView map = (MapView) MapsSupport.field(MapsSupport.controller(), "map");
        assertEquals(3, route.getDisplayMode());          // the step list
        Emulator.press('#');
        assertEquals(1, route.getDisplayMode());          // the map
        // The hint above a step names the keys that move from it: 6 from the first, 4 from the last.
        assertEquals("6 next", steps.getTitle().split("\n")[0]);
        Emulator.waitFor("the menu's soft key", () -> MapsSupport.rightSoftKeyInk() > 20, 5000);
        Emulator.waitFor("the route line drawn", () -> MapsSupport.count(Emulator.screenshot(), (r, g, b) -> b > r + 80 && b > g + 60) > 100, 10000);
        Emulator.pressAll('6', '6');
        assertEquals(2, route.getOffset());
        while (route.getOffset() < route.size() - 1) {
            Emulator.press('6');
        }
        assertEquals("4 previous", steps.getTitle().split("\n")[0]);
        while (route.getOffset() > 2) {
            Emulator.press('4');
        }
        Emulator.press('4');
        assertEquals(1, route.getOffset());
        Emulator.waitFor("step 1 centred", () -> route.getPoints()[1].encode().equals(map.getCenter().encode()), 10000);
        Emulator.press('#');
        assertEquals(3, route.getDisplayMode());
        assertEquals(1, route.getOffset());

        // The menu: Hide trip closes the steps and keeps the route, Show trip opens them again,
        // Clear directions drops the route.
        choose("Hide trip");
        assertNull(MapsSupport.field(MapsSupport.controller(), "mapScreen"));
        choose("Show trip");
        assertEquals(steps, MapsSupport.field(MapsSupport.controller(), "mapScreen"));
        choose("Hide trip");
        choose("Clear directions");
        assertNull(MapsSupport.field(MapsSupport.controller(), "route"));
        assertEquals("Directions", menuEntry(1));

        // Directions again: the form is laid out anew, its captions clear of their values; on foot
        // the walk's steps show over the map, as a drive's do.
        choose("Directions");
        DirectionsWizard form = (DirectionsWizard) MapsSupport.screens().activeMode;
        assertEquals("Start point|Choose a start point|Destination|Choose an end point|Get directions|", MapsSupport.texts(form.menu));
        Container row = (Container) ((Container) MapsSupport.field(form, "destinationLabel")).itemAt(0);
        TextBlock caption = (TextBlock) row.itemAt(0);
        assertTrue(caption.posX + caption.font.stringWidth(caption.text) < row.itemAt(1).posX);
        MapsSupport.walkRouteOnMap();
        assertNull(MapsSupport.screens().activeMode);
    }

    static String menuEntry(int i) throws Exception {
        ActionType actions = (ActionType) MapsSupport.field(MapsSupport.controller(), "actions");
        return ((SelectionList) MapsSupport.field(actions, "selectionList")).getLabel(i);
    }

    /** Opens the menu and chooses the entry. */
    static void choose(String label) throws Exception {
        Emulator.press(MapsSupport.RIGHT_SOFT);
        ActionType actions = (ActionType) MapsSupport.field(MapsSupport.controller(), "actions");
        SelectionList list = (SelectionList) MapsSupport.field(actions, "selectionList");
        for (int k = 0; k < 9 && !label.equals(list.getLabel(list.selectedIndex)); k++) {
            Emulator.press(MapsSupport.DOWN);
        }
        assertEquals(label, list.getLabel(list.selectedIndex));
        Emulator.press(MapsSupport.FIRE);
    }
}
