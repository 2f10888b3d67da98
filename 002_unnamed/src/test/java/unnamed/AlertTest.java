/*
 * Stops the stub maps server and pans the map so it must reach the network. It checks the failure
 * alert's title and message, then starts a new server on the same port and data directory and
 * dismisses the alert. Last, it waits for the map to return and for the server to log a request
 * while the map holds its centre tile. The test replaces the shared MapsSupport.server partway
 * through, so the stop hook stops the new server.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.microedition.lcdui.Alert;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;
import stubs.MapsServer;

/** With the server stopped a request fails with the failure dialog; once it runs again the retry gets the tiles. */
public class AlertTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.boot("AlertTest");
    }

    @AfterClass
    public static void stop() {
        MapsSupport.server.stop();
    }

    @Test
    public void failureDialogThenRetry() throws Exception {
        final MapView map = MapsSupport.toMap();
        // The port is read before stopping so the replacement server listens where the program
        // already connects.
        int port = MapsSupport.server.getPort();
        MapsSupport.server.stop();
        // Four presses to the right pan the map while the server is down, so its requests can only
        // fail.
        Emulator.pressAll(MapsSupport.RIGHT, MapsSupport.RIGHT, MapsSupport.RIGHT, MapsSupport.RIGHT);
        Emulator.waitFor("the failure dialog", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof Alert;
            }
        }, 15000);
        Alert alert = (Alert) Emulator.current();
        assertEquals("Connection failed", alert.getTitle());
        assertEquals("The network could not be reached. Check your connection and try again.", alert.getString());

        MapsSupport.server = new MapsServer(port, new File("../stubs/data"));
        MapsSupport.server.start();
        // The alert's soft key: its default dismiss command leads back to the map.
        Emulator.display().commandAction(Alert.DISMISS_COMMAND, alert);
        Emulator.waitFor("the map again", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof MainCanvas;
            }
        }, 5000);
        Emulator.waitFor("the retry reaching the server, and the tiles", new Emulator.Condition() {
            public boolean holds() {
                return !MapsSupport.server.requestCounts().isEmpty() && map.contains(map.getCenter(), true);
            }
        }, 30000);
    }
}
