package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/**
 * Start and end typed on the directions form (key 2) match several places each. Ambiguous ends:
 * the start/end form opens the candidates on the map (ChoiceView), 6 steps to
 * the next one and select picks it; Confirm asks for the route between the chosen places.
 */
public class DirectionsChoiceTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.bootToMap("DirectionsChoiceTest");
    }

    /** The candidate under the cursor of the choice view. */
    static int picked() throws Exception {
        return ((MapScreen) MapsSupport.field(MapsSupport.controller(), "mapScreen")).getSelectableCursor().getOffset();
    }

    @Test
    public void candidatesPickedOnTheMapGiveTheRoute() throws Exception {
        Emulator.press('2');
        Emulator.pressAll(MapsSupport.FIRE, MapsSupport.FIRE);
        MapsSupport.enter("corner coffee", Commands.OK.label);
        Emulator.pressAll(MapsSupport.DOWN, MapsSupport.FIRE, MapsSupport.FIRE);
        MapsSupport.enter("Central Library", Commands.OK.label);
        Emulator.pressAll(MapsSupport.DOWN, MapsSupport.FIRE);
        Emulator.waitFor("the start and end form", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return MapsSupport.screens().activeMode instanceof FormScreen;
            }
        }, 10000);
        Route asked = ((FormScreen) MapsSupport.screens().activeMode).model;
        byte[] rec = Strings.getInstance().getStorage().read("MRUMemory_locationMemory");
        // Both typed places join the recent strings the form offers next time.
        assertTrue(new String(rec, "UTF-8").indexOf("corner coffee") > 0 && new String(rec, "UTF-8").indexOf("central library") > 0);
        assertEquals("corner coffee", asked.origin.text);
        // The ends as typed, until a candidate is picked.
        assertEquals("Choose start and end|Start: corner coffee|End: Central Library|Confirm|",
                MapsSupport.texts((Widget) MapsSupport.field(MapsSupport.screens().activeMode, "container")));
        assertTrue(asked.startCandidates.length > 1 && asked.endCandidates.length > 1);

        Emulator.pressAll(MapsSupport.DOWN, MapsSupport.FIRE);
        assertTrue(MapsSupport.field(MapsSupport.controller(), "mapScreen") instanceof ChoiceView);
        Emulator.press('6');
        Query start = asked.startCandidates[picked()];
        assertEquals(start.name, ((ChoiceView) MapsSupport.field(MapsSupport.controller(), "mapScreen")).getSelectionText());
        Emulator.press(MapsSupport.FIRE);
        assertTrue(MapsSupport.screens().activeMode instanceof FormScreen);
        assertEquals(start, asked.origin);
        // The form is built again from its top: start row, end row.
        Emulator.pressAll(MapsSupport.DOWN, MapsSupport.DOWN, MapsSupport.FIRE, '6');
        Query end = asked.endCandidates[picked()];
        Emulator.press(MapsSupport.FIRE);
        assertEquals(end, asked.destination);

        Emulator.pressAll(MapsSupport.DOWN, MapsSupport.DOWN, MapsSupport.DOWN, MapsSupport.FIRE);
        Emulator.waitFor("the route", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return MapsSupport.field(MapsSupport.controller(), "mapScreen") instanceof DirectionStepsView;
            }
        }, 10000);
        assertEquals(2, MapsSupport.server.requestCount(21));
        Route route = (Route) ((MapScreen) MapsSupport.field(MapsSupport.controller(), "mapScreen")).getSelectableCursor();
        assertEquals(0, route.kind);
        // The ends of the line are the chosen places (to the stand-in's rounding).
        assertTrue(near(start.point, route.getPoints()[0]));
        assertTrue(near(end.point, route.getPoints()[route.getPoints().length - 1]));

        // The ends are listed places: the steps' contact row lists their contacts; the phone row calls.
        final MapScreen steps = (MapScreen) MapsSupport.field(MapsSupport.controller(), "mapScreen");
        Emulator.waitFor("the step list", new Emulator.Condition() {
            public boolean holds() {
                return steps.getSelectedText() != null;
            }
        }, 5000);
        Object contactRow = MapsSupport.field(steps, "contactDetailsText");
        for (int k = 0; k < 12 && !contactRow.equals(steps.getSelectedText()); k++) {
            Emulator.press(MapsSupport.DOWN);
        }
        Emulator.press(MapsSupport.FIRE);
        assertTrue(MapsSupport.screens().activeMode instanceof ContactActions);
        // Under the header, each place's address with its name on the next line.
        String contacts = MapsSupport.texts((Widget) MapsSupport.field(MapsSupport.screens().activeMode, "menu"));
        assertTrue(contacts, contacts.startsWith("Contact details|") && contacts.contains("\n" + start.name + "|"));
        Emulator.press(MapsSupport.FIRE);                     // the first place's phone row
        String phone = route.getContact(0).phone;
        RowsTest.platformAsked("tel:" + TextItem.normalizePhone(phone));
        // The end's web address is a secure one (places.txt): its row names the host and opens the address as given.
        Menu menu = (Menu) MapsSupport.field(MapsSupport.screens().activeMode, "menu");
        for (int k = 0; k < 8 && !(menu.getFocused() instanceof TruncatedLabelItem
                && "www.centrallibrary.example".equals(((TruncatedLabelItem) menu.getFocused()).text)); k++) {
            Emulator.press(MapsSupport.DOWN);
        }
        Emulator.press(MapsSupport.FIRE);
        RowsTest.platformAsked(route.getContact(1).url);
        Emulator.press(MapsSupport.LEFT_SOFT);
        assertEquals(null, MapsSupport.screens().activeMode);
    }

    static boolean near(GeoPoint a, GeoPoint b) {
        return Math.abs(a.lat - b.lat) < 10 && Math.abs(a.lon - b.lon) < 10;
    }
}
