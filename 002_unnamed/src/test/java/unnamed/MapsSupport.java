package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.Emulator;
import stubs.MapsServer;

/**
 * Test helper: the stand-in maps server and the maps client booted against it (as StartTest
 * does), and the way from the start over the terms and What's New to the map.
 */
final class MapsSupport {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, CLEAR = -8;

    static MapsServer server;

    private MapsSupport() {
    }

    /** Starts the server and boots the client with a JAD naming the server's port. */
    static void boot(String name) throws Exception {
        server = new MapsServer(0, new File("../stubs/data"));
        server.start();
        String jad = new String(Files.readAllBytes(new File("src/main/resources/GoogleNav.jad").toPath()), StandardCharsets.UTF_8);
        File copy = new File("target/" + name + ".jad");
        Files.write(copy.toPath(), jad.replaceAll("(ServerURL: http://maps\\.example:)\\d+", "$1" + server.getPort()).getBytes(StandardCharsets.UTF_8));
        Emulator.boot("com.google.googlenav.GoogleNav", "--propertiesjad", copy.getAbsolutePath());
    }

    /** Accepts the terms, closes What's New and waits for the map tiles at the centre. */
    static MapView toMap() throws Exception {
        Emulator.waitFor("the terms with their Accept link", new Emulator.Condition() {
            public boolean holds() throws Exception {
                HelpScreen help = (HelpScreen) screens().activeMode;
                return help.termsMode && ((Menu) field(help, "termsPage")).getChildCount() == 4;
            }
        }, 20000);
        Emulator.pressAll(DOWN, FIRE, LEFT_SOFT);
        final MapView map = (MapView) field(controller(), "map");
        Emulator.waitFor("the map tiles at the centre", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return map.contains(map.getCenter(), true) && controller().isReady();
            }
        }, 20000);
        return map;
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
}
