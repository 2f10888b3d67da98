package galmeVia;

import static galmeVia.ChatSupport.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;
import unnamed.LanguageManager;
import unnamed.MainCanvas;
import unnamed.RecordCache;

/** Choosing Turkish downloads Lang0.txt into RMS; the next start is in Turkish. */
public class LanguageTest {

    @BeforeClass
    public static void start() throws Exception {
        startServer();
        bootToLogin();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /** From the login menu to the settings, the language box set to Turkish, then "kaydet". */
    static void saveTurkish() throws Exception {
        Emulator.pressAll(LEFT_SOFT, '2');
        assertSame(MainCanvas.instance.settingsForm, MainCanvas.instance.currentScreen);
        // UP opens the tab row whether a tab kept the focus or not; DOWN enters the general tab.
        Emulator.pressAll(UP, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, UP, FIRE, LEFT_SOFT);
    }

    @Test
    public void turkishIsDownloadedStoredAndUsed() throws Exception {
        final MainCanvas c = MainCanvas.instance;
        int keys = LanguageManager.strings.size();
        saveTurkish();
        Emulator.waitFor("the download is stored", new Emulator.Condition() {
            public boolean holds() {
                return RecordCache.contains("Lang0.txt") && c.currentScreen == c.helpScreen;
            }
        }, 5000);
        Emulator.press(LEFT_SOFT);
        assertSame(c.loginPage, c.currentScreen);

        galmeVia_2.loadSettings();
        assertEquals("0", galmeVia_2.language);
        new LanguageManager(galmeVia_2.language);
        assertEquals(keys, LanguageManager.strings.size());
        assertEquals("Kaydet", LanguageManager.getString("kaydet"));
        assertEquals("\u00c7\u0131k\u0131\u015f", LanguageManager.getString("cikis"));
    }
}
