package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/**
 * The route options row of the trip list (after the previous/next rows) opens the options form;
 * "fewer transfers" is kept with the route and the trips are asked for again.
 */
public class DirectionsOptionsTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.bootToMap("DirectionsOptionsTest");
    }

    @Test
    public void optionsFormAsksAgainWithTheChoice() throws Exception {
        Emulator.press('2');
        Emulator.press(MapsSupport.RIGHT);
        final DirectionsScreen list = MapsSupport.transitTrips();
        // Trips, previous, next, then the options row.
        for (int k = 0; k < 6; k++) {
            Emulator.press(MapsSupport.DOWN);
        }
        Emulator.press(MapsSupport.FIRE);
        assertEquals(2, list.mode);
        Emulator.pressAll(MapsSupport.DOWN, MapsSupport.DOWN, MapsSupport.FIRE, MapsSupport.RIGHT_SOFT);
        Emulator.waitFor("the trips asked again", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return MapsSupport.server.requestCount(21) == 2 && list.mode == 1 && list.route.kind == 0;
            }
        }, 10000);
        MessageBuffer[] chosen = list.route.chosenOptions;
        assertEquals(1, chosen.length);
        assertEquals(3, chosen[0].getInt(1));
        assertEquals(1, chosen[0].getInt(2));
    }
}
