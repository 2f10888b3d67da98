package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

import org.microemu.MIDletBridge;

import stubs.Emulator;
import stubs.MapsServer;

/** Test helper: the maps client booted against the stand-in server, through its start to the map. */
final class MapsSupport {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, FIRE = -5, LEFT = -3, RIGHT = -4, CLEAR = -8;

    static MapsServer server;
    /** Classes of the screens the display showed, in order. */
    static final Set<String> shown = Collections.synchronizedSet(new LinkedHashSet<String>());
    static volatile boolean watching = true;

    private MapsSupport() {
    }

    /** Starts the stand-in server and the client (the JAD copy names the server's port, plus the extra lines). */
    static void boot(String name, String... jadLines) throws Exception {
        server = new MapsServer(0, new File("../stubs/data"));
        server.start();
        String jad = new String(Files.readAllBytes(new File("src/main/resources/GoogleNav.jad").toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < jadLines.length; i++) {
            jad += jadLines[i] + "\n";
        }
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

    /** From the splash over the terms (accepted) and What's New (closed) to the map with its tiles. */
    static MapView toMap() throws Exception {
        awaitTerms();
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
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The texts a widget shows (its rows' texts, row by row), each followed by '|'. */
    static String texts(Widget w) throws Exception {
        String s = "";
        for (int i = 0; w instanceof Container && i < ((Container) w).getChildCount(); i++) {
            s += texts(((Container) w).itemAt(i));
        }
        Object t = w instanceof TextBlock ? ((TextBlock) w).text : w instanceof LabelWidget ? ((LabelWidget) w).getLabel()
                : w instanceof RadioButton ? field(w, "text") : null;
        return t == null ? s : s + t + "|";
    }

    static MainController controller() throws Exception {
        Object d = Emulator.current();
        if (!(d instanceof MainCanvas)) {
            throw new AssertionError("the display shows " + d + (d instanceof javax.microedition.lcdui.Alert ? ": " + ((javax.microedition.lcdui.Alert) d).getString() : ""));
        }
        return (MainController) field(d, "controller");
    }

    static NavigationController screens() throws Exception {
        return (NavigationController) field(controller(), "screens");
    }

    /** Types the text into the text entry on the display and chooses its command labelled ok. */
    static void enter(String text, String ok) throws Exception {
        Emulator.waitFor("the text entry", new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() instanceof TextBox;
            }
        }, 5000);
        Displayable d = Emulator.current();
        ((TextBox) d).setString(text);
        Method commands = Displayable.class.getDeclaredMethod("getCommands");
        commands.setAccessible(true);
        Vector<?> all = (Vector<?>) commands.invoke(d);
        for (Object c : all) {
            if (((Command) c).getLabel().equals(ok)) {
                Emulator.display().commandAction((Command) c, d);
                Emulator.settle();
                return;
            }
        }
        throw new AssertionError("no command " + ok + " on " + d);
    }

    /** Boots, accepts the terms, closes What's New and waits for the map tiles. */
    static MapView bootToMap(String name, String... jadLines) throws Exception {
        boot(name, jadLines);
        return toMap();
    }

    static void stop() {
        watching = false;
        server.stop();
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

    /** Hands a command of the main menu to the screen manager on the UI thread, as choosing it does. */
    static void choose(final SoftCommand command) throws Exception {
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

    interface Rgb {
        boolean holds(int r, int g, int b);
    }

    /** Counts the pixels of the map area (below the top bar, above the soft keys) whose colour passes the test. */
    static int count(BufferedImage shot, Rgb test) {
        int n = 0;
        for (int x = 10; x < 166; x++) {
            for (int y = 30; y < 180; y++) {
                int c = shot.getRGB(x, y);
                n += test.holds(c >> 16 & 255, c >> 8 & 255, c & 255) ? 1 : 0;
            }
        }
        return n;
    }

    /** Pixels in the labels' white on the right half of the soft-key line: its label shows. */
    static int rightSoftKeyInk() throws Exception {
        BufferedImage shot = Emulator.screenshot();
        int n = 0;
        for (int x = shot.getWidth() / 2; x < shot.getWidth(); x++) {
            for (int y = shot.getHeight() - Toolkit.getBarHeight(); y < shot.getHeight(); y++) {
                n += (shot.getRGB(x, y) & 0xFFFFFF) == 0xFFFFFF ? 1 : 0;
            }
        }
        return n;
    }

    static MapView map() throws Exception {
        return (MapView) field(controller(), "map");
    }

    /** On the directions form: the start is the map centre, the end a point two pans east (picked on the map). */
    static void pickEndsOnMap() throws Exception {
        // Start row, "move the map to the place", confirm the centre; the preview lasts a second.
        Emulator.pressAll(FIRE, DOWN, FIRE, FIRE);
        previewEnded();
        Emulator.pressAll(DOWN, FIRE, DOWN, FIRE, RIGHT, RIGHT, DOWN, FIRE);
        previewEnded();
    }

    /** Waits until the directions form is back (mode 0) from its preview of the end just picked on the map. */
    static void previewEnded() throws Exception {
        Emulator.waitFor("the form again", () -> Integer.valueOf(0).equals(field(screens().activeMode, "mode")), 10000);
    }

    /** Plans a drive route between map points and waits until its steps show over the map; returns the steps view. */
    static MapScreen driveRouteOnMap() throws Exception {
        Emulator.press('2');
        pickEndsOnMap();
        Emulator.pressAll(DOWN, FIRE);
        Emulator.waitFor("the route", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return field(controller(), "mapScreen") instanceof DirectionStepsView;
            }
        }, 10000);
        Emulator.settle();                                              // the reply is handled on the UI thread
        return (MapScreen) field(controller(), "mapScreen");
    }

    /** On the directions form (drive tab): plans a walk between map points and waits until its steps show. */
    static void walkRouteOnMap() throws Exception {
        Emulator.pressAll(RIGHT, RIGHT);
        pickEndsOnMap();
        Emulator.pressAll(DOWN, FIRE);
        Emulator.waitFor("the walk's steps", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return ((MapScreen) field(controller(), "mapScreen")).getSelectableCursor() instanceof WalkingRoute;
            }
        }, 10000);
        Emulator.settle();
    }

    /** From the form on its transit tab: plans trips between map points and returns their list. */
    static DirectionsScreen transitTrips() throws Exception {
        pickEndsOnMap();
        Emulator.pressAll(DOWN, DOWN, FIRE);                            // past the time row to the plan button
        Emulator.waitFor("the trips", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return screens().activeMode instanceof DirectionsScreen;
            }
        }, 10000);
        Emulator.settle();
        return (DirectionsScreen) screens().activeMode;
    }

    /** On the trip list (no row focused): opens trip k (0 the first); returns the texts its steps show. */
    static String openTrip(int k) throws Exception {
        for (int i = 0; i <= k; i++) {
            Emulator.press(DOWN);
        }
        Emulator.press(FIRE);
        Emulator.waitFor("the trip's steps", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return field(controller(), "mapScreen") instanceof DirectionStepsView;
            }
        }, 10000);
        Emulator.settle();
        return texts(((MapScreen) field(controller(), "mapScreen")).selectionGroup);
    }
}
