package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/**
 * Stepping through a route on the map: # switches the step list to the map, 6 and 4 (NextKey,
 * PrevKey) go to the next and previous step and centre it, # goes back to the list at that step.
 */
public class DirectionStepsViewTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.bootToMap("DirectionStepsViewTest");
    }

    @Test
    public void nextPreviousAndListMap() throws Exception {
        MapScreen steps = MapsSupport.driveRouteOnMap();
        ChoiceItem route = (ChoiceItem) steps.getSelectableCursor();
        MapView map = (MapView) MapsSupport.field(MapsSupport.controller(), "map");
        assertEquals(3, route.readByte());          // the step list
        Emulator.press('#');
        assertEquals(1, route.readByte());          // the map
        Emulator.pressAll('6', '6');
        assertEquals(2, route.getOffset());
        Emulator.press('4');
        assertEquals(1, route.getOffset());
        Thread.sleep(1000);
        Emulator.settle();
        assertEquals(route.getPoints()[1].encode(), map.getCenter().encode());
        Emulator.press('#');
        assertEquals(3, route.readByte());
        assertEquals(1, route.getOffset());
    }
}
