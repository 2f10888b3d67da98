package unnamed;

import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.util.Enumeration;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;
import stubs.MapsServer;

/**
 * Traffic on the map: zoomed in with key 3 to street level, the map asks the server for the
 * traffic of its tiles (layer 4 of type 26, TRAF payload) and draws it into the tiles it shows.
 */
public class TrafficTest {

    static MapsServer server;

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.bootToMap("TrafficTest");
        server = MapsSupport.server;
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void trafficDrawnOnTheTiles() throws Exception {
        final MapView map = MapsSupport.map();
        while (map.getZoom().zoomLevel < 14) {
            Emulator.press('3');
        }
        final TileOverlay overlay = (TileOverlay) MapsSupport.field(map, "overlay");
        final Hashtable tiles = (Hashtable) MapsSupport.field(map, "tiles");
        Emulator.waitFor("a street tile drawn with its traffic", new Emulator.Condition() {
            public boolean holds() throws Exception {
                Emulator.settle();
                for (Enumeration e = tiles.elements(); e.hasMoreElements();) {
                    Tile tile = (Tile) e.nextElement();
                    TrafficRecord traffic = (TrafficRecord) TrafficService.getRecords(overlay.cacheManager)
                            .get(new Key((byte) 4, tile.key));
                    if (tile.key.zoom == map.getZoom() && traffic != null && traffic.cells.length > 0
                            && tile.stateHash == (int) traffic.getTimestamp() * 29) {
                        return true;
                    }
                }
                return false;
            }
        }, 15000);
        assertTrue(server.requestCount(26) > 8);

        // Seen on the map: the traffic colours (free flow is green), and no dark blots where translucent strokes overlap.
        BufferedImage shot = Emulator.screenshot();
        int green = MapsSupport.count(shot, (r, g, b) -> g > r + 50 && g > b + 50);
        int dark = MapsSupport.count(shot, (r, g, b) -> Math.max(r, Math.max(g, b)) < 0x48);
        assertTrue("green traffic lines on the screen: " + green, green > 50);
        assertTrue("dark pixels on the map: " + dark, dark == 0);
    }
}
