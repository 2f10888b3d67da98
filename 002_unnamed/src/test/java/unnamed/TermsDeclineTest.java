/*
 * Boots to the first-run terms and presses FIRE on Decline, which has the focus. It then waits
 * until the MIDlet has no context and checks that no terms record was stored.
 */
package unnamed;

import static org.junit.Assert.assertNull;
import static unnamed.MapsSupport.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.Emulator;

/** Declining the terms on the first run ends the program; the terms stay unaccepted. */
public class TermsDeclineTest {

    @BeforeClass
    public static void boot() throws Exception {
        MapsSupport.boot("TermsDeclineTest");
    }

    @AfterClass
    public static void stopServer() {
        MapsSupport.stop();
    }

    @Test
    public void declineEndsTheProgram() throws Exception {
        awaitTerms();
        // The MIDlet is captured before the press, so that the wait below checks the context of
        // this MIDlet.
        final javax.microedition.midlet.MIDlet midlet = MIDletBridge.getCurrentMIDlet();
        Emulator.press(FIRE);       // Decline has the focus
        Emulator.waitFor("the program to end", new Emulator.Condition() {
            public boolean holds() {
                return MIDletBridge.getMIDletContext(midlet) == null;
            }
        }, 10000);
        assertNull(Strings.getInstance().getStorage().read("terms"));
    }
}
