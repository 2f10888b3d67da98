package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static unnamed.MapsSupport.*;

import java.awt.image.BufferedImage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/**
 * Job: search for a place from the menu; the results come from the stand-in server for the
 * query and the map view, show in the list and on the map (its foot hints the keys), next and
 * previous (6, 4) step through them, and paging brings the next page; a query that matches
 * nothing says so on the status line.
 */
public class SearchTest {

    @BeforeClass
    public static void start() throws Exception {
        boot("SearchTest");
        toMap();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void searchStepAndPage() throws Exception {
        int asked = server.requestCount(22);
        SearchHistory results = search("hotel");
        SearchResults page = (SearchResults) results.getSelectableCursor();
        assertEquals(3, page.getDisplayMode());                               // the list
        assertEquals(10, page.size());
        assertTrue(results.describeItem(0), results.describeItem(0).indexOf("Hotel") > 0);
        Emulator.waitFor("the list laid out", () -> ((Menu) field(results, "selectionGroup")).getFocused() != null, 5000);
        Menu list = (Menu) field(results, "selectionGroup");
        assertEquals(results.describeItem(0), ((LabelWidget) list.getFocused()).getLabel());
        rowHeights(results);
        assertTrue(texts(list), texts(list).endsWith("|Next page|Modify search|"));
        assertTrue(RecentStrings.getInstance("queryMemory").getSize() > 0);

        Emulator.press('#');                                            // the first on the map
        assertEquals(1, page.getDisplayMode());
        Menu bubble = ((Holder) field(results, "hoverLabel")).getMenu();  // a keypad phone: no tapping
        assertEquals("Press select for details", ((TextBlock) bubble.itemAt(bubble.getChildCount() - 1)).text);
        Emulator.waitFor("the menu's soft key", () -> rightSoftKeyInk() > 20, 5000);
        assertEquals("Press 6 for next result\nPress # to show list", results.getTitle());
        hintPainted(2);
        MapView map = (MapView) field(controller(), "map");
        Emulator.press('6');
        assertEquals(1, page.getOffset());
        assertEquals(((TextItem) page.itemAt(1)).getPoint().toString(), map.getCenter().toString());
        Emulator.press('4');
        assertEquals(0, page.getOffset());
        for (int i = 0; i < 11; i++) {                                  // to the last, then page on
            Emulator.press('6');
        }
        Emulator.waitFor("the second page", new Emulator.Condition() {
            public boolean holds() throws Exception {
                SearchResults next = (SearchResults) ((SearchHistory) field(controller(), "mapScreen")).getSelectableCursor();
                return next.getPageIndex() == 1 && next.size() == 7;
            }
        }, 10000);
        assertEquals(asked + 2, server.requestCount(22));
        Emulator.press('#');                                            // the second page's list
        rowHeights((SearchHistory) field(controller(), "mapScreen"));
        assertTrue(texts((Menu) field(field(controller(), "mapScreen"), "selectionGroup")).endsWith("|Previous page|Modify search|"));
        Emulator.press('#');
        Emulator.pressAll('4', '4');                                    // back to the first page, kept
        SearchResults first = (SearchResults) ((SearchHistory) field(controller(), "mapScreen")).getSelectableCursor();
        assertEquals(page, first);
        assertEquals(9, first.getOffset());
        assertEquals(asked + 2, server.requestCount(22));
        assertEquals("[]", server.crashReports().toString());
        DirectionStepsViewTest.choose("Clear search results");         // the menu clears them
        assertNull(field(controller(), "mapScreen"));
    }

    @Test
    public void nothingFound() throws Exception {
        search("zzzz");
        NavigationController status = (NavigationController) field(controller(), "status");
        assertEquals("No results for \u201czzzz\u201d near the map view", field(status, "pendingQuery"));
        assertEquals("[]", server.crashReports().toString());
    }

    @Test
    public void recentQuery() throws Exception {
        search("cinema");
        Emulator.press('#');                                            // the list, then the map
        final int asked = server.requestCount(22);
        Emulator.pressAll(RIGHT_SOFT, FIRE, DOWN, DOWN);                // the search form, a recent query
        SearchForm form = (SearchForm) screens().activeMode;
        assertEquals("cinema", form.getFocusedLabel(form.menu));
        Emulator.press(FIRE);
        Emulator.waitFor("the recent query searched again", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return server.requestCount(22) == asked + 1 && field(field(controller(), "status"), "pendingText") == null;
            }
        }, 10000);
        assertEquals("cinema", ((SearchResults) ((SearchHistory) field(controller(), "mapScreen")).getSelectableCursor()).query);
    }

    @Test
    public void oneResultOnTheMap() throws Exception {
        SearchHistory results = search("Birch Lane");                  // one street: the map and its bubble
        assertEquals(1, results.getSelectableCursor().getDisplayMode());
        assertTrue("no status line over the bubble's title", (Emulator.screenshot().getRGB(2, 5) & 0xFFFFFF) != 0x2A4568);
    }

    /**
     * The map screen's keypad hint over the foot of the map: a status-line bar for each line, with its text.
     * Read until it holds: the timer's repaint may be drawing the map under the shot.
     */
    static void hintPainted(final int lines) throws Exception {
        Emulator.waitFor("the keypad hint painted", () -> {
            BufferedImage shot = Emulator.screenshot();
            int bottom = shot.getHeight() - Toolkit.getBarHeight();
            for (int k = 1; k <= lines; k++) {
                int ink = 0;
                for (int y = bottom - k * Toolkit.titleHeight; y < bottom - (k - 1) * Toolkit.titleHeight; y++) {
                    assertEquals("the bar of hint line " + k + " from the foot", 0x2A4568, shot.getRGB(shot.getWidth() - 1, y) & 0xFFFFFF);
                    for (int x = 0; x < shot.getWidth(); x++) {
                        ink += (shot.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
                    }
                }
                assertTrue("the text of hint line " + k + " from the foot", ink > 20);
            }
            return true;
        }, 5000);
    }

    /** In the list the focused result row shows all its lines, every other one its name only. */
    static void rowHeights(SearchHistory results) throws Exception {
        Menu list = (Menu) field(results, "selectionGroup");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.itemAt(i) instanceof ListItemBox) {
                ListItemBox row = (ListItemBox) list.itemAt(i);
                int oneLine = 2 * LabelWidget.getItemHeight() + row.theme.getFontHeight();
                assertEquals(row.getLabel(), row != list.getFocused(), row.height == oneLine);
            }
        }
    }

    /** Menu, Search, the query typed in the entry row; waits for the server's answer. */
    static SearchHistory search(String query) throws Exception {
        final int requests = server.requestCount(22) + 1;
        Object shown = field(controller(), "mapScreen");
        if (shown instanceof SearchHistory && ((SearchHistory) shown).getSelectableCursor().getDisplayMode() == 3) {
            Emulator.press('#');                                        // from the list to the map
        }
        Emulator.pressAll(RIGHT_SOFT, FIRE);
        assertTrue(screens().activeMode instanceof SearchForm);
        Emulator.press(FIRE);
        enter(query, Commands.OK.label);
        Emulator.waitFor("the search answered", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return server.requestCount(22) == requests && field(field(controller(), "status"), "pendingText") == null;
            }
        }, 10000);
        Emulator.settle();                                              // the answer is shown on the UI thread
        return (SearchHistory) field(controller(), "mapScreen");
    }
}
