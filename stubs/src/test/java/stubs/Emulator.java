package stubs;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Test helper: boots a MIDlet in MicroEmulator inside the test JVM, as the emulator's Headless
 * start does, and drives it with key presses. The emulator is one per JVM, so each test class
 * boots it once.
 */
public final class Emulator {

    public interface Condition {
        boolean holds() throws Exception;
    }

    private static NoUiDisplayComponent displayComponent;

    /** The URLs the MIDlet asked the platform to open (MIDlet.platformRequest), in order. */
    public static final List<String> platformRequests = java.util.Collections.synchronizedList(new ArrayList<String>());

    /** Links of this scheme the phone cannot open (platformRequest fails), or null. */
    public static volatile String refusedScheme;

    private Emulator() {
    }

    public static void boot(String midletClass, String... extraArgs) throws Exception {
        displayComponent = new NoUiDisplayComponent();
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return displayComponent; }
            public InputMethod getDeviceInputMethod() { return inputMethod; }
            public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
            public FontManager getDeviceFontManager() { return fontManager; }
            public java.io.InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }
            public boolean platformRequest(String url) {
                platformRequests.add(url);
                if (refusedScheme != null && url.startsWith(refusedScheme)) {
                    throw new IllegalStateException("this phone cannot open " + url);
                }
                return false;
            }
        };
        Common common = new Common(context);
        List<String> params = new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system", midletClass));
        params.addAll(Arrays.asList(extraArgs));
        common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        common.initMIDlet(true);
        waitFor("the MIDlet shows a screen", new Condition() {
            public boolean holds() {
                return MIDletBridge.getMIDletAccess() != null && display().getCurrent() != null;
            }
        }, 20000);
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, then waits until the event queue has handled it. */
    public static void press(int keyCode) throws Exception {
        DisplayAccess display = display();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        settle();
    }

    /** Types the digits of a number on the keypad, one press per digit. */
    public static void pressAll(int... keyCodes) throws Exception {
        for (int i = 0; i < keyCodes.length; i++) {
            press(keyCodes[i]);
        }
    }

    /** Waits until the display's serial queue has run everything queued before (none once the MIDlet ended). */
    public static void settle() throws Exception {
        final Object done = new Object();
        final boolean[] ran = new boolean[1];
        DisplayAccess access = MIDletBridge.getMIDletAccess() == null ? null : display();
        if (access == null) {
            return;                 // the MIDlet has ended
        }
        Display display = access.getDisplay();
        display.callSerially(new Runnable() {
            public void run() {
                synchronized (done) {
                    ran[0] = true;
                    done.notifyAll();
                }
            }
        });
        synchronized (done) {
            long end = System.currentTimeMillis() + 5000;
            while (!ran[0] && System.currentTimeMillis() < end) {
                done.wait(100);
            }
        }
    }

    public static void waitFor(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        Throwable last = null;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) {
                    return;
                }
            } catch (Throwable t) {
                last = t;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out waiting until " + what + (last != null ? ": " + last : ""));
    }

    /** Paints the current screen and returns the emulator's display image. */
    public static BufferedImage screenshot() throws Exception {
        display().repaint();
        display().serviceRepaints();
        settle();
        return (BufferedImage) ((J2SEMutableImage) displayComponent.getDisplayImage()).getImage();
    }
}
