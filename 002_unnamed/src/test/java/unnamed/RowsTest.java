package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.MapsSupport.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/**
 * Job: act on the rows of a place's bubble: call (after the event log went up), its web page, its reviews,
 * directions to it (the form filled), search nearby, and change the search from the list ('9').
 */
public class RowsTest {

    @BeforeClass
    public static void start() throws Exception {
        boot("RowsTest");
        toMap();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void callWebDirectionsNearbyModify() throws Exception {
        SearchHistory results = SearchTest.search("pizza");
        Emulator.pressAll('#', FIRE, FIRE);                             // bubble, the phone row
        final TextItem place = results.getBubbleItem();
        platformAsked("tel:" + place.getPhoneNumber());
        assertTrue(server.events().toString(), server.events().toString().contains("1 0 " + place.getId()));

        Emulator.pressAll(-4, DOWN, FIRE);                              // details tab, web page
        platformAsked(place.getExtra());

        int fetched = server.requestCount(60);
        Emulator.pressAll(-4, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE); // ratings tab, reviews
        assertTrue(screens().activeMode instanceof HtmlBrowser);
        Emulator.waitFor("the reviews page fetched", new Emulator.Condition() {
            public boolean holds() {
                return server.requestCount(60) > fetched;
            }
        }, 5000);
        Emulator.pressAll(LEFT_SOFT, -3, -3, DOWN, FIRE);               // main tab, directions to here
        DirectionsWizard form = (DirectionsWizard) screens().activeMode;
        Query to = ((Item) field(form, "request")).destination;
        assertEquals(place.getPoint().toString(), to.point.toString());
        assertEquals("Pizza Forno", to.text);
        Emulator.press(LEFT_SOFT);

        Emulator.pressAll(FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);    // bubble again, nearby
        assertTrue(screens().activeMode instanceof SearchForm);
        Emulator.pressAll(LEFT_SOFT, '#', '9');                         // the list, modify search
        assertTrue(screens().activeMode instanceof ModifySearchForm);
        Emulator.press(FIRE);
        enter("pizza forno", Commands.OK.label);
        Emulator.waitFor("the changed search answered", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return "pizza forno".equals(((SearchResults) ((SearchHistory) field(controller(), "mapScreen")).getSelectableCursor()).query);
            }
        }, 10000);
        assertEquals(null, screens().activeMode);
        assertEquals("[]", server.crashReports().toString());
    }

    static void platformAsked(final String url) throws Exception {
        Emulator.waitFor("the platform asked to open " + url, new Emulator.Condition() {
            public boolean holds() {
                return Emulator.platformRequests.contains(url);
            }
        }, 8000);
    }
}
