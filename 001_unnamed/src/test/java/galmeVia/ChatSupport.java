package galmeVia;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Vector;

import stubs.ChatServer;
import stubs.Emulator;
import unnamed.ContactGroup;
import unnamed.LoginPage;
import unnamed.MainCanvas;
import unnamed.MainCanvas2;
import unnamed.SoftKeyScreen;

/**
 * Test helper for part 001: the stand-in chat server on the ports the client names, the MIDlet
 * booted in the emulator, and typing on the keypad as a user does (multi-tap).
 */
public final class ChatSupport {

    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    /** The letters of keys 0-9 in the client's lower-case multi-tap mode. */
    private static final String[] KEYS = { " 0", ".,?!'\"1-()@/:_", "abc\u00e72", "def3", "g\u011fh\u0131i4", "jkl5",
            "mno\u00f66", "pqrs\u015f7", "tu\u00fcv8", "wxyz9" };

    public static ChatServer server;

    private ChatSupport() {
    }

    /** Starts the chat server (2222, uploads 2223) with the accounts of stubs/data; HTTP goes to it as proxy. */
    public static ChatServer startServer() throws Exception {
        File data = new File("../stubs/data");
        server = new ChatServer(2222, 2223, 0, new File(data, "accounts.txt"), data);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getHttpPort());
        return server;
    }

    /** Boots the MIDlet and goes from the splash to the login screen. */
    public static MainCanvas bootToLogin() throws Exception {
        Emulator.boot("galmeVia.galmeVia_2");
        waitForScreen("the splash", "loginForm");
        Emulator.press(LEFT_SOFT);
        return MainCanvas.instance2;
    }

    /** Waits until the canvas shows the screen held in the named MainCanvas field. */
    public static void waitForScreen(final String what, final String field) throws Exception {
        Emulator.waitFor(what, new Emulator.Condition() {
            public boolean holds() throws Exception {
                MainCanvas c = MainCanvas.instance2;
                Object s = MainCanvas.class.getField(field).get(c);
                return s != null && c.currentScreen == s;
            }
        }, 10000);
    }

    public static void waitForScreen(final SoftKeyScreen screen) throws Exception {
        Emulator.waitFor("screen " + screen.getClass().getSimpleName(), new Emulator.Condition() {
            public boolean holds() {
                return MainCanvas.instance2.currentScreen == screen;
            }
        }, 10000);
    }

    /** Types text into the focused text field by multi-tap, committing each letter with RIGHT. */
    public static void type(String text) throws Exception {
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            int key = -1, presses = 0;
            for (int k = 0; k < KEYS.length && key < 0; k++) {
                int at = KEYS[k].indexOf(ch);
                if (at >= 0) {
                    key = k;
                    presses = at + 1;
                }
            }
            if (key < 0) {
                throw new IllegalArgumentException("no key types " + ch);
            }
            for (int p = 0; p < presses; p++) {
                Emulator.press('0' + key);
            }
            Emulator.press(RIGHT);
        }
    }

    /** On the login screen: the name before the prefilled domain, the password, then fire. */
    public static void login(String name, String password) throws Exception {
        typeLogin(name, password);
        Emulator.press(FIRE);
    }

    /** On the login screen: types the name before the prefilled domain, then the password. */
    public static void typeLogin(String name, String password) throws Exception {
        for (int i = 0; i < "@hotmail.com".length(); i++) {
            Emulator.press(LEFT);
        }
        type(name);
        Emulator.press(DOWN);
        type(password);
    }

    /** Logs in and waits for the contact list. */
    public static MainCanvas loginAs(String name, String password) throws Exception {
        MainCanvas canvas = bootToLogin();
        login(name, password);
        waitForScreen("the contact list", "mainMenu");
        return canvas;
    }

    /** Opens the left soft key menu and chooses the entry at index (0 first, -1 last: the menu wraps). */
    public static void menu(int index) throws Exception {
        Emulator.press(LEFT_SOFT);
        for (int i = 0; i < Math.abs(index); i++) {
            Emulator.press(index > 0 ? DOWN : UP);
        }
        Emulator.press(FIRE);
    }

    /** A field of a program object, also a private one, for reading what a screen holds. */
    public static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The text the alert screen (alertManager) shows. */
    public static String alertText() throws Exception {
        return (String) field(field(MainCanvas.instance2.alertManager, "textBox"), "text");
    }

    /** Waits until the alert screen shows a text that contains the given one. */
    public static void waitForAlert(String text) throws Exception {
        Emulator.waitFor("the alert \"" + text + "\"",
                () -> MainCanvas.instance2.currentScreen == MainCanvas.instance2.alertManager && alertText().contains(text), 10000);
    }

    /** Logs another user in to the stand-in server over the chat protocol, as a second client does. */
    public static Socket otherClient(String email, String password) throws Exception {
        Socket s = new Socket("127.0.0.1", 2222);
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
        in.readLine();
        s.getOutputStream().write("This is key\r\n".getBytes("UTF-8"));
        in.readLine();
        s.getOutputStream().write(("CON " + email + " " + password + " NLN NLN 1 test 1 1\r\n").getBytes("UTF-8"));
        in.readLine();
        in.readLine();
        return s;
    }

    /** Waits until the server has the user (name before @hotmail.com) online, or offline. */
    public static void waitForOnline(String name, boolean online) throws Exception {
        Emulator.waitFor(name + (online ? " online" : " offline"), () -> server.isOnline(name + "@hotmail.com") == online, 10000);
    }

    /** Group i of the contact list, with its label as last painted (this paints the screen first). */
    public static ContactGroup group(int i) throws Exception {
        Emulator.screenshot();
        return (ContactGroup) ((Vector) field(MainCanvas.instance2.mainMenu.contactPicker, "entries")).elementAt(i);
    }

    /** The login page as the next start builds it, with what it reads from the record "loginFile". */
    public static LoginPage loginPageAtNextStart() {
        return new LoginPage(2, 3, MainCanvas2.barHeight, MainCanvas2.canvasHeight - 6, MainCanvas2.canvasWidth - MainCanvas2.barHeight);
    }
}
