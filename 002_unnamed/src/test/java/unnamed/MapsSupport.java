package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.Emulator;
import stubs.MapsServer;

/** Boot of the maps client against the stand-in server (as StartTest does), up to the map. */
final class MapsSupport {
    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, DOWN = -2, FIRE = -5;

    static MapsServer server;

    private MapsSupport() {
    }

    /**
     * Starts the server and the program (its JAD with the extra lines), accepts the terms, closes
     * What's New, waits for the map.
     */
    static MapsServer bootToMap(String name, String... jadLines) throws Exception {
        server = new MapsServer(0, new File("../stubs/data"));
        server.start();
        String jad = new String(Files.readAllBytes(new File("src/main/resources/GoogleNav.jad").toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < jadLines.length; i++) {
            jad += jadLines[i] + "\n";
        }
        File copy = new File("target/" + name + ".jad");
        Files.write(copy.toPath(), jad.replaceAll("(ServerURL: http://maps\\.example:)\\d+", "$1" + server.getPort()).getBytes(StandardCharsets.UTF_8));
        Emulator.boot("com.google.googlenav.GoogleNav", "--propertiesjad", copy.getAbsolutePath());
        Emulator.waitFor("the terms", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return screens().activeMode instanceof HelpScreen && ((Menu) field(screens().activeMode, "termsPage")).getChildCount() == 4;
            }
        }, 20000);
        Emulator.pressAll(DOWN, FIRE, LEFT_SOFT);
        Emulator.waitFor("the map", new Emulator.Condition() {
            public boolean holds() throws Exception {
                MapView map = map();
                return screens().activeMode == null && map.contains(map.getCenter(), true) && controller().isReady();
            }
        }, 20000);
        return server;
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

    static MapView map() throws Exception {
        return (MapView) field(controller(), "map");
    }
}
