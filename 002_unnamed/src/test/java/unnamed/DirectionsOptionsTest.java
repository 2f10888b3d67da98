package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/**
 * The route options row of the trip list (after the previous/next rows) opens the options form;
 * "fewer transfers" is kept with the route and the trips are asked for again; a trip of the new
 * list opens with its own steps.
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

        // The list's second trip opens with its own number and departure and the new reply's steps
        // (one ride, no change with its 5 min wait); its ride row shows once.
        String listed = MapsSupport.texts((Widget) MapsSupport.field(list, "menu"));
        Matcher second = Pattern.compile("Departs \\d\\d:\\d\\d, .*?(Departs \\d\\d:\\d\\d)").matcher(listed);
        assertTrue(listed, second.find());
        String steps = MapsSupport.openTrip(1);
        assertTrue(steps, steps.matches("(?s)[^|]*Route 2\\|.*") && !steps.contains("5 min"));
        assertTrue(steps, steps.contains("|" + second.group(1) + "|"));
        assertEquals(steps, 1, steps.split("\\|1\\.", -1).length - 1);
    }
}
