package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;

/** The map: tiles from the server, kept in the flash cache; arrows pan, 1 and 3 zoom. */
public class MapTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.boot("MapTest");
    }

    @AfterClass
    public static void stop() {
        MapsSupport.server.stop();
    }

    static void waitLoaded(final MapView map) throws Exception {
        Emulator.waitFor("the tiles at the centre", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return map.contains(map.getCenter(), true);
            }
        }, 20000);
    }

    @Test
    public void tilesPanAndZoom() throws Exception {
        final MapView map = MapsSupport.toMap();
        GeoPoint start = map.getCenter();
        ZoomLevel zoom = map.getZoom();
        // Tiles are addressed by pixel position divided by 128, so a pixelX of 1000 gives column
        // 7.
        Key key = new Key((byte) 0, zoom, start.pixelX(zoom) / 128, start.pixelY(zoom) / 128);
        Emulator.waitFor("the centre tile in the flash cache", new Emulator.Condition() {
            public boolean holds() throws Exception {
                // The key is rebuilt from the live centre and zoom on every check, so the tile
                // that counts is the one under the map's current centre.
                return TrafficRecord.cache.get(new Key((byte) 0, map.getZoom(), map.getCenter().pixelX(map.getZoom()) / 128,
                        map.getCenter().pixelY(map.getZoom()) / 128)) != null;
            }
        }, 20000);
        assertNotNull(TrafficRecord.cache.get(key));
        BufferedImage shot = Emulator.screenshot();
        assertTrue("a drawn tile, not the grey of a missing one", (shot.getRGB(88, 100) & 0xFFFFFF) != 0xE0E0E0);

        int tiles = MapsSupport.server.requestCount(26);
        Emulator.pressAll(MapsSupport.RIGHT, MapsSupport.RIGHT, MapsSupport.RIGHT, MapsSupport.RIGHT, MapsSupport.DOWN);
        // Each right press moves the centre by a quarter of the map's width, rounded down: a
        // 176-pixel width gives 4 × 44 = 176 pixels.
        assertEquals(start.pixelX(zoom) + 4 * (map.width / 4), map.getCenter().pixelX(zoom));
        assertEquals(start.pixelY(zoom) + map.height / 4, map.getCenter().pixelY(zoom));
        waitLoaded(map);
        assertTrue(MapsSupport.server.requestCount(26) > tiles);

        Emulator.press('3');
        assertTrue(map.getZoom().zoomLevel > zoom.zoomLevel);
        waitLoaded(map);
        Emulator.press('1');
        assertEquals(zoom.zoomLevel, map.getZoom().zoomLevel);
        waitLoaded(map);

        // A slow answer (the server holds it) comes while the next zoom's tiles wait in the queue: they still come.
        synchronized (MapsSupport.field(MapsSupport.server, "sessions")) {
            Emulator.press('3');
            Thread.sleep(600);
            Emulator.press('3');
        }
        Emulator.waitFor("no grey tile", () -> MapsSupport.count(Emulator.screenshot(), (r, g, b) -> r == 0xE0 && g == 0xE0 && b == 0xE0) == 0, 10000);
    }
}
