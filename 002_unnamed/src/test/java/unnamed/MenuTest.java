/*
 * Opens the main menu with the right soft key and checks its labels, that the disabled entry is
 * marked, and that it fits on screen above the soft-key line. Each entry that has its own screen
 * is then opened in turn. The test checks the class of that screen, backs out with the left soft
 * key and checks that the map is bare again. It ends by pressing * on the bare map, which must
 * open the favourites.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/** The main menu: the right soft key opens it over the map; its entries lead to their screens. */
public class MenuTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.boot("MenuTest");
    }

    @AfterClass
    public static void stop() {
        MapsSupport.server.stop();
    }

    @Test
    public void entriesLeadToTheirScreens() throws Exception {
        MapsSupport.toMap();
        ActionType actions = (ActionType) MapsSupport.field(MapsSupport.controller(), "actions");
        Emulator.press(MapsSupport.RIGHT_SOFT);
        assertTrue(actions.isMenuOpen());
        SelectionList list = (SelectionList) MapsSupport.field(actions, "selectionList");
        StringBuilder labels = new StringBuilder();
        // All labels go into one string, with " (off)" after each disabled one, so a single
        // comparison checks both order and state.
        for (int i = 0; i < list.getItemCount2(); i++) {
            labels.append(list.getLabel(i)).append(list.isItemEnabled(i) ? "|" : " (off)|");
        }
        assertEquals("Search|Directions|Clear search results (off)|Show trip|Favourites|Cell info|Help|Exit|", labels.toString());
        // It opens on the screen, over the soft-key line.
        int x = (Integer) MapsSupport.field(list, "posX"), y = (Integer) MapsSupport.field(list, "posY");
        assertTrue(x >= 0 && x + list.width <= Toolkit.screenWidth && y >= 0 && y + list.height <= Toolkit.screenHeight - Toolkit.getBarHeight());
        Emulator.press(MapsSupport.CLEAR);
        assertFalse(actions.isMenuOpen());

        // Indexes match the menu rows. The null rows (the disabled clear entry and Show trip) are
        // skipped, and Exit lies past the end of the array.
        String[] screens = {"SearchForm", "DirectionsWizard", null, null, "FavouritesScreen", "SettingsForm", "HelpScreen"};
        for (int i = 0; i < screens.length; i++) {
            if (screens[i] == null) {
                continue;
            }
            Emulator.press(MapsSupport.RIGHT_SOFT);
            // At most nine down presses are made to reach row i, so if the focus never gets there
            // the next assertion fails instead of the loop running forever.
            for (int k = 0; k < 9 && list.selectedIndex != i; k++) {
                Emulator.press(MapsSupport.DOWN);
            }
            Emulator.press(MapsSupport.FIRE);
            assertFalse(actions.isMenuOpen());
            assertEquals(list.getLabel(i), screens[i], MapsSupport.screens().activeMode.getClass().getSimpleName());
            // Up to three left soft presses back out of nested screens. A screen that needs more
            // presses leaves activeMode set, and the assertion below fails.
            for (int k = 0; k < 3 && MapsSupport.screens().activeMode != null; k++) {
                Emulator.press(MapsSupport.LEFT_SOFT);
            }
            assertNull(list.getLabel(i) + " closes back to the map", MapsSupport.screens().activeMode);
        }

        // The key hint * works on the bare map.
        Emulator.press('*');
        assertEquals("FavouritesScreen", MapsSupport.screens().activeMode.getClass().getSimpleName());
    }
}
