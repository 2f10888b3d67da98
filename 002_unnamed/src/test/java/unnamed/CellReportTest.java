package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;
import stubs.MapsServer;

/**
 * The screen of the menu's map options (NavigationController.startTraffic): it sends the server
 * the place and the mobile cell the phone is in (type 49) and shows the label and image of the answer.
 */
public class CellReportTest {

    static MapsServer server;

    @BeforeClass
    public static void boot() throws Exception {
        // A Sony Ericsson phone: GoogleNav installs the adaptor that reads its cell (ids in hex).
        System.setProperty("com.sonyericsson.net.cellid", "1234");
        System.setProperty("com.sonyericsson.net.lac", "11");
        System.setProperty("com.sonyericsson.net.mcc", "228");
        System.setProperty("com.sonyericsson.net.mnc", "01");
        MapsSupport.bootToMap("CellReportTest", "PlatformID: Sony_Ericsson_K800i");
        server = MapsSupport.server;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void reportShown() throws Exception {
        final TileOverlay tracker = (TileOverlay) MapsSupport.field(MapsSupport.controller(), "tracker");
        Emulator.waitFor("My Location", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return tracker.hasActiveSource();
            }
        }, 10000);
        // The menu of the map, down to its Cell info.
        Emulator.press(MapsSupport.RIGHT_SOFT);
        SelectionList menu = (SelectionList) MapsSupport.field(MapsSupport.field(MapsSupport.controller(), "actions"), "selectionList");
        for (int i = 0; i < 9 && menu.getSelectedItem() != ActionType.cmdCellInfo; i++) {
            Emulator.press(MapsSupport.DOWN);
        }
        Emulator.press(MapsSupport.FIRE);
        Emulator.settle();
        final SettingsForm form = (SettingsForm) MapsSupport.screens().activeMode;
        Emulator.waitFor("the answer on the screen", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((Holder) MapsSupport.field(form, "page")).getMenu().getChildCount() == 2;
            }
        }, 10000);
        GeoPoint here = tracker.activePoint();
        assertEquals("[228/1/17/4660  @ " + here.encode() + "]", server.cellReports().toString());
        String label = ((TextBlock) ((Holder) MapsSupport.field(form, "page")).getMenu().itemAt(0)).text;
        assertTrue(label, label.startsWith("Cell 4660: "));
        Emulator.press(MapsSupport.LEFT_SOFT);
        assertEquals(null, MapsSupport.screens().activeMode);
        // The answer goes with its screen: it is not left on the map's status line.
        assertEquals(null, MapsSupport.field(MapsSupport.field(MapsSupport.controller(), "status"), "pendingText"));
    }
}
