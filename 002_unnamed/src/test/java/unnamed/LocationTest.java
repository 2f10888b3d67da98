package unnamed;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.Emulator;
import stubs.MapsServer;

/**
 * My Location from the mobile cell: the phone publishes its cell in system properties, the
 * program asks the server for the cell's position (type 70) and key 0 centres the map on it.
 * After a pause in another cell the position is asked again and the map follows; once the GPS
 * (JSR-179 stand-in) gives fixes, the map centres on those.
 */
public class LocationTest {

    static MapsServer server;

    @BeforeClass
    public static void boot() throws Exception {
        cell("4660", "17");
        System.setProperty("com.nokia.mid.countrycode", "228");
        System.setProperty("com.nokia.mid.networkid", "1 (Net)");
        MapsSupport.bootToMap("LocationTest");
        server = MapsSupport.server;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    static void cell(String id, String lac) {
        System.setProperty("com.nokia.mid.cellid", id);
        System.setProperty("com.nokia.mid.lac", lac);
    }

    /** Where the server puts that cell. */
    static GeoPoint placeOf(int cellId, int lac) throws Exception {
        Method m = MapsServer.class.getDeclaredMethod("cellPoint", int.class, int.class, int.class, int.class);
        m.setAccessible(true);
        long[] p = (long[]) m.invoke(server, cellId, lac, 228, 1);
        return new GeoPoint((int) p[0], (int) p[1]);
    }

    static void centresOn(final GeoPoint expected) throws Exception {
        Emulator.waitFor("a fix at " + expected, new Emulator.Condition() {
            public boolean holds() throws Exception {
                return expected.equals(((TileOverlay) MapsSupport.field(MapsSupport.controller(), "tracker")).activePoint());
            }
        }, 10000);
        Emulator.press('0');
        MapView map = MapsSupport.map();
        assertEquals(expected, map.getCenter());
        Emulator.waitFor("the location dot at the centre", () -> (Emulator.screenshot().getRGB(map.width / 2, map.height / 2) & 0xFFFFFF) == 0x2A4568, 5000);
    }

    @Test
    public void mapFollowsTheCell() throws Exception {
        centresOn(placeOf(4660, 17));
        assertEquals(1, server.requestCount(70));

        MIDletBridge.getMIDletAccess().pauseApp();
        cell("4661", "18");
        MIDletBridge.getMIDletAccess().startApp();
        centresOn(placeOf(4661, 18));
        assertEquals(2, server.requestCount(70));

        // The phone's GPS (JSR-179) comes on: its fix is preferred to the cell's.
        MIDletBridge.getMIDletAccess().pauseApp();
        System.setProperty("location.latitude", "47.5");
        System.setProperty("location.longitude", "8.7");
        MIDletBridge.getMIDletAccess().startApp();
        centresOn(new GeoPoint(47500000, 8700000));
    }
}
