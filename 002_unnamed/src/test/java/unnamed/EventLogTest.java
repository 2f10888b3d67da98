package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import stubs.Emulator;
import stubs.MapsServer;

/** Events are kept in the EVENT_LOG record; a full log is uploaded to the server, which records them. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)   // the menu's events before the search's
public class EventLogTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.bootToMap("EventLogTest");
    }

    @AfterClass
    public static void stop() {
        MapsSupport.server.stop();
    }

    @Test
    public void menuEventsUploaded() throws Exception {
        Storage store = Strings.getInstance().getStorage();
        int before = store.read("EVENT_LOG").length;
        Emulator.pressAll(MapsSupport.RIGHT_SOFT, MapsSupport.CLEAR);
        assertTrue("the menu's events kept", store.read("EVENT_LOG").length > before);

        // Opening and closing the menu fills the log until it goes to the server.
        for (int i = 0; i < 40 && MapsSupport.server.events().isEmpty(); i++) {
            Emulator.pressAll(MapsSupport.RIGHT_SOFT, MapsSupport.CLEAR);
        }
        Emulator.waitFor("the events at the server", new Emulator.Condition() {
            public boolean holds() {
                return !MapsSupport.server.events().isEmpty();
            }
        }, 10000);
        assertTrue(MapsSupport.server.requestCount(10) > 0);
        boolean menuClosed = false;
        for (MapsServer.Event e : MapsSupport.server.events()) {
            menuClosed |= e.id == 16 && "m".equals(e.label) && "|a=c|i=|".equals(e.aux);
        }
        assertTrue(MapsSupport.server.events().toString(), menuClosed);
        assertTrue("a new log started", store.read("EVENT_LOG").length < 600);
    }

    /** A call the phone cannot place: the failure goes to the server as a crash report (type 8). */
    @Test
    public void reportsAFailure() throws Exception {
        Emulator.refusedScheme = "tel:";
        SearchTest.search("pizza");
        Emulator.pressAll('#', MapsSupport.FIRE, MapsSupport.FIRE);     // bubble, the phone row
        Emulator.waitFor("the crash report at the server", new Emulator.Condition() {
            public boolean holds() {
                return !MapsSupport.server.crashReports().isEmpty();
            }
        }, 10000);
        assertTrue(MapsSupport.server.requestCount(8) > 0);
        assertTrue(MapsSupport.server.crashReports().get(0).tag.startsWith("Platform Request"));
    }
}
