package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static unnamed.MapsSupport.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/**
 * Job: favourites. A found place saved from its bubble, opened from the list ('*', its digit),
 * renamed, moved to another slot and deleted after the confirmation (by Right and select, or
 * by the right soft key's Edit and Select); each change is in the record store, where the next
 * start reads the favourites from.
 */
public class FavouritesTest {

    @BeforeClass
    public static void start() throws Exception {
        boot("FavouritesTest");
        toMap();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void saveOpenRenameMoveDelete() throws Exception {
        SearchHistory results = SearchTest.search("library");
        Emulator.pressAll('#', FIRE, DOWN, DOWN, DOWN, DOWN);           // bubble, the save row
        assertEquals("Save as favourite", ((LabelWidget) ((Menu) field(results, "selectionGroup")).getFocused()).getLabel());
        Emulator.press(FIRE);
        final FavouritesScreen favourites = screens().getFavourites();
        assertTrue(screens().activeMode == favourites);
        Emulator.waitFor("the place saved", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return screens().activeMode == null;
            }
        }, 5000);
        assertEquals("Central Library", kept(0).getText());
        assertEquals("Saved to favourites", field(field(controller(), "status"), "pendingQuery"));

        Emulator.pressAll(LEFT_SOFT, '*', '1');                         // open it from the list
        ListPlaceBubble shown = (ListPlaceBubble) field(controller(), "mapScreen");
        assertEquals(((TextItem) kept(0)).getPoint().toString(), ((MapView) field(controller(), "map")).getCenter().toString());
        assertEquals("Central Library", ((TextItem) shown.getSelectableCursor().currentItem()).getText());

        Emulator.pressAll('*', RIGHT_SOFT, DOWN, RIGHT_SOFT);           // Edit, Select: rename instead
        enter("Books", Commands.OK.label);
        assertNull(screens().activeMode);
        Emulator.waitFor("the soft-key line at the foot of the screen", () -> (Emulator.screenshot().getRGB(88, 218) & 0xFFFFFF) == 0x2A4568, 5000);
        assertEquals("Books", kept(0).getText());

        Emulator.pressAll('*', -4, DOWN, DOWN);                         // edit, move instead
        assertEquals("Move instead", ((LabelWidget) ((Menu) field(favourites, "subMenu")).getFocused()).getLabel());
        Emulator.press(RIGHT_SOFT);                                     // Select
        Menu prompt = (Menu) field(favourites, "mainMenu");
        assertEquals("Move favourite: Choose its new place", ((TextBlock) prompt.itemAt(0)).text + ": " + ((TextBlock) prompt.itemAt(1)).text);
        assertTrue(((LabelWidget) prompt.itemAt(3)).getLabel().endsWith(" (empty)"));   // slot 2
        Emulator.press('3');                                            // to 3
        assertNull(kept(0));
        assertEquals("Books", kept(2).getText());

        Emulator.pressAll('*', '3');
        Emulator.pressAll('*', DOWN, DOWN, -4, FIRE);                   // edit, yes, delete
        assertNull(kept(2));
        assertEquals("[]", server.crashReports().toString());
    }

    @Test
    public void placeMovedOntoTheRouteOnShow() throws Exception {
        SearchTest.search("library");
        Emulator.pressAll('#', FIRE, DOWN, DOWN, DOWN, DOWN, FIRE);     // the place to slot 1
        Emulator.waitFor("the place saved", () -> screens().activeMode == null && kept(0) != null, 5000);
        MapScreen steps = driveRouteOnMap();
        for (int k = 0; k < 12 && !Strings.getString(303).equals(steps.getSelectedText()); k++) {
            Emulator.press(DOWN);
        }
        Emulator.press(FIRE);                                           // the route on show to slot 2
        Emulator.waitFor("the route saved", () -> kept(1) instanceof DrivingRoute && screens().activeMode == null, 5000);
        Route route = (Route) steps.getSelectableCursor();
        String name = route.getText();
        Emulator.pressAll('*', -4, DOWN, DOWN, RIGHT_SOFT, '2');        // the place moved to slot 2: the route to 1
        assertEquals(name, route.getText());
        assertEquals(0, route.index);
        assertTrue(kept(0) instanceof DrivingRoute);
        Emulator.press('*');
        assertTrue("the favourites open again", screens().activeMode == screens().getFavourites());
    }

    /** The slot as the next start reads it from the record store. */
    static Item kept(int slot) {
        return new FavoritesStore(new Storage("Data")).getSlot(slot);
    }
}
