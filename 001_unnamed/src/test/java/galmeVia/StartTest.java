package galmeVia;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;
import unnamed.HelpScreen;
import unnamed.MainCanvas;

/** Start: the splash (nothing thrown while it is up), then the left soft key leads to the login screen; help, about and exit from its menu. */
public class StartTest {

    static final int LEFT_SOFT = -6, DOWN = -2, FIRE = -5;
    /** What the program's threads threw and did not catch (printed on the console). */
    static final java.util.Vector<Throwable> thrown = new java.util.Vector<>();

    @BeforeClass
    public static void boot() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> thrown.add(e));
        Emulator.boot("galmeVia.galmeVia_2");
        Emulator.waitFor("the splash is shown", new Emulator.Condition() {
            public boolean holds() {
                return MainCanvas.instance.currentScreen != null && MainCanvas.instance.currentScreen == MainCanvas.instance.splashPage;
            }
        }, 20000);
    }

    @Test
    public void splashLeadsToLoginThenHelpAndAbout() throws Exception {
        MainCanvas canvas = MainCanvas.instance;
        assertSame(canvas, Emulator.current());
        Emulator.press(LEFT_SOFT);
        assertSame(canvas.loginPage, canvas.currentScreen);
        assertTrue(thrown.toString(), thrown.isEmpty());

        // Menu entries: 0 connect, 1 settings, 2 help, 3 about, 4 exit.
        Emulator.press(LEFT_SOFT);
        Emulator.pressAll(DOWN, DOWN, FIRE);
        assertSame(canvas.helpScreen, canvas.currentScreen);
        assertSame(canvas.loginPage, canvas.helpScreen.returnScreen);
        assertTrue(ChatSupport.alertText().indexOf(HelpScreen.settingsHelp) > 0);
        Emulator.press(LEFT_SOFT);
        assertSame(canvas.loginPage, canvas.currentScreen);

        Emulator.press(LEFT_SOFT);
        Emulator.pressAll(DOWN, DOWN, DOWN, FIRE);
        assertSame(canvas.helpScreen, canvas.currentScreen);
        Emulator.press(LEFT_SOFT);
        assertSame(canvas.loginPage, canvas.currentScreen);

        Emulator.press(LEFT_SOFT);
        Emulator.pressAll(DOWN, DOWN, DOWN, DOWN, FIRE);
        assertNull(galmeVia_2.instance);
    }
}
