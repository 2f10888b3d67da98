/*
 * Opens Help from the map's menu and follows "Clear data and exit" twice: first the link on the
 * help home page, then the link at the foot of the page it opens. It then checks that the MIDlet
 * has ended and that a new Storage named "Data" no longer holds the terms or event log records.
 * Because the terms record is checked as present first, its later absence shows it was deleted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.Emulator;

/** Clear data and exit, the link at the foot of its help page: the MIDlet ends and its records are gone. */
public class ClearDataTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.boot("ClearDataTest");
    }

    @AfterClass
    public static void stop() {
        MapsSupport.server.stop();
    }

    /**
     * Treats more than two children as a loaded help page. It then presses down at most twelve
     * times until the focused link carries the label, asserts the label and fires the link.
     */
    static void focus(final HelpScreen help, final String label) throws Exception {
        Emulator.waitFor("the help page", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((Menu) MapsSupport.field(help, "currentPage")).getChildCount() > 2;
            }
        }, 5000);
        for (int i = 0; i < 12 && !label.equals(focused(help)); i++) {
            Emulator.press(MapsSupport.DOWN);
        }
        assertEquals(label, focused(help));
        Emulator.press(MapsSupport.FIRE);
    }

    /**
     * Returns a label only when the focused widget is a RouteTracker, otherwise null, so no other
     * widget ever matches.
     */
    static String focused(HelpScreen help) throws Exception {
        Widget w = ((Menu) MapsSupport.field(help, "currentPage")).getFocused();
        return w instanceof RouteTracker ? ((RouteTracker) w).getLabel() : null;
    }

    @Test
    public void clearDataAndExit() throws Exception {
        MapsSupport.toMap();
        assertNotNull(Strings.getInstance().getStorage().read("terms"));
        Emulator.press(MapsSupport.RIGHT_SOFT);
        SelectionList list = (SelectionList) MapsSupport.field(MapsSupport.field(MapsSupport.controller(), "actions"), "selectionList");
        while (!"Help".equals(list.getLabel(list.selectedIndex))) {
            Emulator.press(MapsSupport.DOWN);
        }
        Emulator.press(MapsSupport.FIRE);
        HelpScreen help = (HelpScreen) MapsSupport.screens().activeMode;
        focus(help, "Clear data and exit");         // the link on the help home page opens its page
        // The MIDlet is captured before the final link so the wait can tell the ended instance
        // apart from whatever is current afterwards.
        final Object app = MIDletBridge.getCurrentMIDlet();
        focus(help, "Clear data and exit");         // the link at the foot of that page
        Emulator.waitFor("the MIDlet ends", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // The cleared controller field and a different current MIDlet must both hold
                // before the records are read.
                return MapsSupport.field(app, "mainController") == null && MIDletBridge.getCurrentMIDlet() != app;
            }
        }, 10000);
        Storage store = new Storage("Data");
        assertNull(store.read("terms"));
        assertNull(store.read("EVENT_LOG"));
    }
}
