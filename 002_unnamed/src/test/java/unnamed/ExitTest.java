/*
 * Drives the program from its map to the last row of the main menu, selects it, waits for the
 * MIDlet to end, then reads the Data record store for the terms record and a saved view whose
 * centre matches the map's before exit.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.Emulator;

/** Exit from the main menu: the MIDlet ends and keeps its settings and map view for the next run. */
public class ExitTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.boot("ExitTest");
    }

    @AfterClass
    public static void stop() {
        MapsSupport.server.stop();
    }

    @Test
    public void exitFromMenu() throws Exception {
        MapView map = MapsSupport.toMap();
        Emulator.press(MapsSupport.RIGHT);
        // The centre is read after the key press, so it is the map as it stands when the exit is
        // chosen.
        GeoPoint centre = map.getCenter();
        ActionType actions = (ActionType) MapsSupport.field(MapsSupport.controller(), "actions");
        SelectionList list = (SelectionList) MapsSupport.field(actions, "selectionList");
        Emulator.press(MapsSupport.RIGHT_SOFT);
        // Walks the focus to the menu's last row; the next assertion checks that row is Exit.
        while (list.selectedIndex != list.getItemCount2() - 1) {
            Emulator.press(MapsSupport.DOWN);
        }
        assertEquals("Exit", list.getLabel(list.selectedIndex));
        final Object app = MIDletBridge.getCurrentMIDlet();
        Emulator.press(MapsSupport.FIRE);
        // Both tests are needed: the controller field cleared and another current MIDlet mean the
        // shutdown has finished, not just begun.
        Emulator.waitFor("the MIDlet ends", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return MapsSupport.field(app, "mainController") == null && MIDletBridge.getCurrentMIDlet() != app;
            }
        }, 10000);

        // A fresh Storage reads the records as the next run would.
        Storage store = new Storage("Data");
        assertNotNull(store.read("terms"));
        TileOverlay view = TileOverlay.readPoint(new java.io.DataInputStream(new java.io.ByteArrayInputStream(store.read("view"))));
        assertEquals(centre, view.centre);
    }
}
