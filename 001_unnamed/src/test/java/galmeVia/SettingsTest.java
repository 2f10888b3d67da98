package galmeVia;

import static galmeVia.ChatSupport.*;
import static org.junit.Assert.*;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.Emulator;
import unnamed.MainCanvas;
import unnamed.SettingsForm;
import unnamed.Widget;

/** The settings tabs, "kaydet" stores them, the theme applies at once, group content ALL asks for all contacts. */
public class SettingsTest {

    @BeforeClass
    public static void start() throws Exception {
        startServer();
        loginAs("carol", "secret3");
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    @Test
    public void savedSettingsApplyAndAreReadBack() throws Exception {
        MainCanvas c = MainCanvas.instance;
        Emulator.press(RIGHT_SOFT);
        assertSame(c.settingsForm, c.currentScreen);
        // General: auto login on, theme 1 (applied while choosing), font size large.
        Emulator.pressAll(DOWN, FIRE, DOWN, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE, DOWN, FIRE);
        assertEquals(galmeVia_2.colorThemes[1][0], Widget.colorHighlight);
        Emulator.pressAll(DOWN, FIRE, DOWN, DOWN, FIRE);
        // Messages: incoming colour 1; groups: content ALL, contacts by mail; camera: the largest size.
        Emulator.pressAll(RIGHT, FIRE, DOWN, FIRE);
        Emulator.pressAll(RIGHT, FIRE, DOWN, FIRE, DOWN, FIRE, DOWN, FIRE);
        Emulator.pressAll(RIGHT, FIRE, DOWN, DOWN, FIRE);
        Emulator.press(LEFT_SOFT);
        assertSame(c.helpScreen, c.currentScreen);
        Emulator.waitFor("the server lists all contacts", new Emulator.Condition() {
            public boolean holds() {
                return server.listsAll("carol@hotmail.com");
            }
        }, 5000);

        // Read back as the program does at its start.
        SettingsForm read = new SettingsForm(4, 0, MainCanvas.barHeight, MainCanvas.canvasWidth, MainCanvas.canvasHeight - MainCanvas.barHeight);
        assertTrue(read.generalPanel.autoLoginCheck.checked);
        assertFalse(read.generalPanel.vibrateCheck.checked);
        assertEquals(1, read.messagePanel.incomingColor.getCurrentIndex());
        assertEquals("ALL", read.groupPanel.groupContent.getCurrentValue());
        assertEquals("mail", read.groupPanel.personDisplay.getCurrentValue());
        assertEquals("width=640&height=480", read.cameraPanel.getSnapshotParams());
        galmeVia_2.loadSettings();
        assertEquals(1, galmeVia_2.themeIndex);
        assertEquals(16, galmeVia_2.fontSize);
        assertEquals("1", galmeVia_2.language);
    }
}
