package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.microedition.lcdui.Displayable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import stubs.Emulator;
import stubs.MapsServer;

/**
 * Start of the maps client against the stand-in server: the splash, then on a first run the terms
 * fetched from the server; accepting them leads over the What's New page to the map, whose tiles
 * come from the server.
 */
public class StartTest {

    static final int LEFT_SOFT = -6, DOWN = -2, FIRE = -5;

    static MapsServer server;
    /** Classes of the screens the display showed, in order. */
    static final Set<String> shown = Collections.synchronizedSet(new LinkedHashSet<String>());
    static volatile boolean watching = true;

    @BeforeClass
    public static void boot() throws Exception {
        server = new MapsServer(0, new File("../stubs/data"));
        server.start();
        // The program reads its server from the JAD: a copy names the port the server got.
        String jad = new String(Files.readAllBytes(new File("src/main/resources/GoogleNav.jad").toPath()), StandardCharsets.UTF_8);
        File copy = new File("target/StartTest.jad");
        Files.write(copy.toPath(), jad.replaceAll("(ServerURL: http://maps\\.example:)\\d+", "$1" + server.getPort()).getBytes(StandardCharsets.UTF_8));

        Thread watcher = new Thread() {
            public void run() {
                while (watching) {
                    try {
                        Displayable d = MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent();
                        if (d != null) {
                            shown.add(d.getClass().getSimpleName());
                        }
                    } catch (RuntimeException notYet) {
                    }
                    Thread.yield();
                }
            }
        };
        watcher.setDaemon(true);
        watcher.start();
        Emulator.boot("com.google.googlenav.GoogleNav", "--propertiesjad", copy.getAbsolutePath());
    }

    @AfterClass
    public static void stopServer() {
        watching = false;
        server.stop();
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static LinkHandler controller() throws Exception {
        return (LinkHandler) field(Emulator.current(), "controller");
    }

    static NavigationController screens() throws Exception {
        return (NavigationController) field(controller(), "screens");
    }

    @Test
    public void splashTermsThenMap() throws Exception {
        Emulator.waitFor("the terms with their Accept link", new Emulator.Condition() {
            public boolean holds() throws Exception {
                HelpScreen help = (HelpScreen) screens().activeMode;
                Menu terms = (Menu) field(help, "termsPage");
                return help.termsMode && terms.getChildCount() == 4;
            }
        }, 20000);
        assertEquals("SplashScreen", shown.iterator().next());
        assertTrue(shown.contains("GameCanvas"));
        assertTrue(server.requestCount(60) > 0);

        // Decline has the focus; Accept is the next link.
        Emulator.pressAll(DOWN, FIRE);
        assertNotNull(Strings.getInstance().getStorage().read("terms"));
        assertTrue(screens().activeMode instanceof WhatsNewScreen);
        Emulator.press(LEFT_SOFT);
        assertNull(screens().activeMode);

        final MapView map = (MapView) field(controller(), "map");
        Emulator.waitFor("the map tiles at the centre", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return map.contains(map.getCenter(), true) && controller().isReady();
            }
        }, 20000);
        assertTrue(server.requestCount(26) > 0);
        assertTrue(Emulator.current() instanceof GameCanvas);
        assertEquals("[]", server.crashReports().toString());
    }
}
