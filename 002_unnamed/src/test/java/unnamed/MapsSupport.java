package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;

import stubs.Emulator;
import stubs.MapsServer;

/** Test helper: boots the maps client against the stand-in maps server and reaches its parts. */
final class MapsSupport {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, FIRE = -5;

    static MapsServer server;
    /** Classes of the screens the display showed, in order. */
    static final Set<String> shown = Collections.synchronizedSet(new LinkedHashSet<String>());
    static volatile boolean watching = true;

    private MapsSupport() {
    }

    /** Starts the server and the program, whose JAD names the port the server got. */
    static void boot(String name) throws Exception {
        server = new MapsServer(0, new File("../stubs/data"));
        server.start();
        String jad = new String(Files.readAllBytes(new File("src/main/resources/GoogleNav.jad").toPath()), StandardCharsets.UTF_8);
        File copy = new File("target/" + name + ".jad");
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

    static void stop() {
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

    /** Waits for the terms with their Accept and Decline links (Decline has the focus). */
    static void awaitTerms() throws Exception {
        Emulator.waitFor("the terms with their Accept link", new Emulator.Condition() {
            public boolean holds() throws Exception {
                HelpScreen help = (HelpScreen) screens().activeMode;
                Menu terms = (Menu) field(help, "termsPage");
                return help.termsMode && terms.getChildCount() == 4;
            }
        }, 20000);
    }

    /** From the start: accepts the terms, closes What's new, waits for the map. */
    static void startToMap() throws Exception {
        awaitTerms();
        Emulator.pressAll(DOWN, FIRE, LEFT_SOFT);
        Emulator.waitFor("the map", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return screens().activeMode == null && controller().isReady();
            }
        }, 20000);
    }

    /** Hands a command of the main menu to the screen manager on the UI thread, as choosing it does. */
    static void choose(final TravelMode command) throws Exception {
        Emulator.display().getDisplay().callSerially(new Runnable() {
            public void run() {
                try {
                    screens().handleAction(command, null);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        Emulator.settle();
    }
}
