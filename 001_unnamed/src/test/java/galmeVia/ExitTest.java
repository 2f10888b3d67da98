/*
 * Boots the MIDlet by class name and waits up to 20 s for the splash screen. It then presses key
 * -7 and waits up to 10 s for galmeVia_2.instance to become null.
 */
package galmeVia;

import org.junit.Test;

import stubs.Emulator;
import unnamed.MainCanvas;

/** Exit: the right soft key on the splash ends the MIDlet. */
public class ExitTest {

    @Test
    public void rightSoftKeyOnSplashExits() throws Exception {
        Emulator.boot("galmeVia.galmeVia_2");
        Emulator.waitFor("the splash is shown", new Emulator.Condition() {
            public boolean holds() {
                return MainCanvas.instance.currentScreen != null && MainCanvas.instance.currentScreen == MainCanvas.instance.splashPage;
            }
        }, 20000);
        Emulator.press(-7);
        Emulator.waitFor("the MIDlet ends", new Emulator.Condition() {
            public boolean holds() {
                return galmeVia_2.instance == null;
            }
        }, 10000);
    }
}
