package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import com.google.googlenav.GoogleNav;

import stubs.Emulator;

/**
 * What persists: the program is left the way it ends (its exit saves the tile index, the settings
 * and the storage), then everything is read back the way a new start reads it. Before a large
 * screen is built the histories collapse; the recent strings read themselves back.
 */
public class PersistTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.bootToMap("PersistTest");
    }

    @AfterClass
    public static void stopServer() {
        MapsSupport.server.stop();
    }

    @Test
    public void keptAcrossExit() throws Exception {
        long start = System.currentTimeMillis();
        RecentStrings recent = RecentStrings.getInstance("queryMemory");
        recent.add("  Main Street");
        recent.add("Zoo");
        PlatformKeyStore.setPlatformKey("key-1");
        // Before a large screen (the directions form, key 2) is built, memory is freed: the histories collapse.
        Emulator.press('2');
        assertFalse((Boolean) MapsSupport.field(recent, "loaded"));
        assertEquals(2, recent.getSize());
        ((GoogleNav) MIDletBridge.getCurrentMIDlet()).exitApp();

        // A new start: settings store, tile index, platform key and recent strings from storage.
        Strings settings = new Strings(null, Strings.getStoreName());
        assertFalse(settings.isFirstLaunch());
        assertEquals("1", settings.getSetting("launches"));
        assertTrue(Long.parseLong(settings.getSetting("bytesReceived")) > 0);
        assertEquals("key-1", new String(Strings.getInstance().getStorage().read("GlsPlatformKey")));

        FlashCache tiles = new FlashCache(true, 1 << 20);
        tiles.load();
        Vector index = (Vector) MapsSupport.field(tiles, "index");
        assertTrue(index.size() > 0);
        for (int i = 0; i < index.size(); i++) {
            long kept = ((TimestampedRecord) index.elementAt(i)).getTimestamp();
            assertTrue("tile time " + kept, kept >= start - 120000 && kept <= System.currentTimeMillis());
        }

        recent.collapseHistory();
        assertEquals("zoo", recent.getItems()[0]);
        assertEquals("main street", recent.getItems()[1]);
    }
}
