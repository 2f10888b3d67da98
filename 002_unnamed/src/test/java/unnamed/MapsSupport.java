package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.Emulator;
import stubs.MapsServer;

/** Test helper: the stand-in maps server, the client booted against it, and the way to its map. */
final class MapsSupport {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static MapsServer server;

    private MapsSupport() {
    }

    /** Starts the server and the client with a JAD copy naming the server's port. */
    static void boot(String name) throws Exception {
        server = new MapsServer(0, new File("../stubs/data"));
        server.start();
        String jad = new String(Files.readAllBytes(new File("src/main/resources/GoogleNav.jad").toPath()), StandardCharsets.UTF_8);
        File copy = new File("target/" + name + ".jad");
        Files.write(copy.toPath(), jad.replaceAll("(ServerURL: http://maps\\.example:)\\d+", "$1" + server.getPort()).getBytes(StandardCharsets.UTF_8));
        Emulator.boot("com.google.googlenav.GoogleNav", "--propertiesjad", copy.getAbsolutePath());
    }

    /** Boots, accepts the terms, closes What's New and waits for the map tiles. */
    static MapView bootToMap(String name) throws Exception {
        boot(name);
        Emulator.waitFor("the terms", new Emulator.Condition() {
            public boolean holds() throws Exception {
                HelpScreen help = (HelpScreen) screens().activeMode;
                return help.termsMode && ((Menu) field(help, "termsPage")).getChildCount() == 4;
            }
        }, 20000);
        Emulator.pressAll(DOWN, FIRE, LEFT_SOFT);
        final MapView map = (MapView) field(controller(), "map");
        Emulator.waitFor("the map", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return map.contains(map.getCenter(), true) && controller().isReady();
            }
        }, 20000);
        return map;
    }

    static Object field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (true) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
                if (c == null) {
                    throw e;
                }
            }
        }
    }

    static LinkHandler controller() throws Exception {
        return (LinkHandler) field(Emulator.current(), "controller");
    }

    static NavigationController screens() throws Exception {
        return (NavigationController) field(controller(), "screens");
    }
}
