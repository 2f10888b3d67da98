package galmeVia;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import org.microemu.device.ui.CommandUI;

import stubs.ChatServer;
import stubs.Emulator;
import unnamed.ContactGroup;
import unnamed.ConversationForm;
import unnamed.LoginPage;
import unnamed.MainCanvas;
import unnamed.SoftKeyScreen;
import unnamed.StatusItem;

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
        waitForScreen("the splash", "splashPage");
        Emulator.press(LEFT_SOFT);
        return MainCanvas.instance;
    }

    /** Waits until the canvas shows the screen held in the named MainCanvas field. */
    public static void waitForScreen(final String what, final String field) throws Exception {
        Emulator.waitFor(what, new Emulator.Condition() {
            public boolean holds() throws Exception {
                MainCanvas c = MainCanvas.instance;
                Object s = MainCanvas.class.getField(field).get(c);
                return s != null && c.currentScreen == s;
            }
        }, 10000);
    }

    public static void waitForScreen(final SoftKeyScreen screen) throws Exception {
        Emulator.waitFor("screen " + screen.getClass().getSimpleName(), new Emulator.Condition() {
            public boolean holds() {
                return MainCanvas.instance.currentScreen == screen;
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

    /** On the login screen: the name before the prefilled domain, then the password. */
    public static void typeLogin(String name, String password) throws Exception {
        for (int i = 0; i < "@hotmail.com".length(); i++) {
            Emulator.press(LEFT);
        }
        type(name);
        Emulator.press(DOWN);
        type(password);
    }

    /** Logs in and waits for the contact list with its groups. */
    public static MainCanvas loginAs(String name, String password) throws Exception {
        final MainCanvas canvas = bootToLogin();
        login(name, password);
        waitForScreen("the contact list", "mainMenuScreen");
        Emulator.waitFor("the contact groups", () -> ((Vector) field(canvas.mainMenuScreen.contactList, "entries")).size() > 0, 10000);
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

    /** In the settings (right soft key on the contact list), toggles the general page's rows (1 auto
     *  login, 2 vibrate, 3 sound, 4 pictures, 5 chat log) and goes back (the boxes act at once). */
    public static void setChecks(int... rows) throws Exception {
        Emulator.press(RIGHT_SOFT);
        Emulator.press(DOWN);
        int at = 1;
        for (int row : rows) {
            for (; at < row; at++) Emulator.press(DOWN);
            Emulator.press(FIRE);
        }
        Emulator.press(RIGHT_SOFT);
    }

    /** Carol's contact list with bob online (a Peer): the only contact of her first group. */
    public static MainCanvas loginCarolWithBob() throws Exception {
        final MainCanvas canvas = loginAs("carol", "secret3");
        Emulator.waitFor("bob's presence notice", () -> field(canvas.mainMenuScreen.nameLabel, "text").toString().startsWith("bob@"), 10000);
        return canvas;
    }

    /** From the contact list (up to its tab row first): the first contact of the first group, its menu, "sohbetEt". */
    public static ConversationForm openChat() throws Exception {
        Emulator.pressAll(UP, UP, UP, DOWN, RIGHT, DOWN, LEFT_SOFT, FIRE);
        return (ConversationForm) field(field(MainCanvas.instance.mainMenuScreen.tabs, "selectedItem"), "page");
    }

    /** The text a conversation shows. */
    public static String logOf(ConversationForm chat) throws Exception {
        return ((StatusItem) field(chat, "log")).getText();
    }

    /** From the conversation's text field: its menu's last item, "sohbetKapat". */
    public static void closeChat() throws Exception {
        Emulator.pressAll(LEFT_SOFT, DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
    }

    /** Chooses the command of the given type on the shown native screen (a TextBox), as its soft key does. */
    public static void nativeCommand(int type) throws Exception {
        for (Object o : Emulator.display().getCurrentUI().getCommandsUI()) {
            Command c = ((CommandUI) o).getCommand();
            if (c.getCommandType() == type) Emulator.display().commandAction(c, Emulator.current());
        }
        Emulator.settle();
    }

    /** A field's value, also a private one (for what the screens hold but do not show otherwise). */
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

    /** The text the alert screen (helpScreen) shows. */
    public static String alertText() throws Exception {
        return (String) field(field(MainCanvas.instance.helpScreen, "textBox"), "text");
    }

    /** Waits until the alert screen shows a text that contains the given one. */
    public static void waitForAlert(final String text) throws Exception {
        Emulator.waitFor("the alert \"" + text + "\"", new Emulator.Condition() {
            public boolean holds() throws Exception {
                return MainCanvas.instance.currentScreen == MainCanvas.instance.helpScreen && alertText().contains(text);
            }
        }, 10000);
    }

    /** Waits until the server has the user (name before @hotmail.com) online, or offline. */
    public static void waitForOnline(String name, boolean online) throws Exception {
        Emulator.waitFor(name + (online ? " online" : " offline"), () -> server.isOnline(name + "@hotmail.com") == online, 10000);
    }

    /** Group i of the contact list, with its label as last painted (this paints the screen first). */
    public static ContactGroup group(int i) throws Exception {
        Emulator.screenshot();
        return (ContactGroup) ((Vector) field(MainCanvas.instance.mainMenuScreen.contactList, "entries")).elementAt(i);
    }

    /** The login page as the next start builds it, with what it reads from the record "loginFile". */
    public static LoginPage loginPageAtNextStart() {
        return new LoginPage(2, 3, MainCanvas.barHeight, MainCanvas.canvasWidth - 6, MainCanvas.canvasHeight - MainCanvas.barHeight);
    }

    /** Another user: a plain socket client speaking the chat protocol (gaps/001.md section 7). */
    public static final class Peer {
        private final Socket socket;
        private final OutputStream out;
        /** Lines received; a MSG line carries its body after a space. */
        private final List<String> lines = new ArrayList<String>();

        public Peer(String email, String password) throws Exception {
            socket = new Socket("127.0.0.1", 2222);
            out = socket.getOutputStream();
            final InputStream in = socket.getInputStream();
            Thread reader = new Thread(() -> {
                try {
                    String l;
                    while ((l = readLine(in)) != null) {
                        String[] t = l.split(" ");
                        if (t.length > 2 && t[1].equals("MSG")) {
                            byte[] body = new byte[Integer.parseInt(t[2])];
                            for (int n = 0; n < body.length; ) n += in.read(body, n, body.length - n);
                            l += " " + new String(body, StandardCharsets.UTF_8);
                        }
                        synchronized (lines) { lines.add(l); }
                    }
                } catch (Exception e) {
                    // the socket was closed
                }
            });
            reader.setDaemon(true);
            reader.start();
            await("SKY");
            write("This is key");
            await("XFR .*");
            write("CON " + email + " " + password + " NLN ALL 1 test ver 1");
            await("OK");
        }

        public void write(String line) throws Exception {
            out.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }

        /** Sends a chat message to the contact the server calls sid. */
        public void send(int sid, String text) throws Exception {
            byte[] body = text.getBytes(StandardCharsets.UTF_8);
            out.write((sid + " MSG " + body.length + " \r\n").getBytes(StandardCharsets.UTF_8));
            out.write(body);
            out.flush();
        }

        /** Waits for (and takes) the first line received that matches the pattern. */
        public String await(String regex) throws Exception {
            return find(regex, true);
        }

        private String find(final String regex, final boolean take) throws Exception {
            final String[] found = new String[1];
            Emulator.waitFor("a line " + regex, () -> {
                synchronized (lines) {
                    for (int i = 0; i < lines.size(); i++) {
                        if (lines.get(i).matches(regex)) {
                            found[0] = take ? lines.remove(i) : lines.get(i);
                            return true;
                        }
                    }
                    return false;
                }
            }, 10000);
            return found[0];
        }

        /** The session id the server gave this user for a contact. */
        public int sid(String email) throws Exception {
            return Integer.parseInt(find("0 LST \\d+ " + email + " .*", false).split(" ")[2]);
        }

        public void close() throws Exception {
            socket.close();
        }

        private static String readLine(InputStream in) throws Exception {
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            int c;
            while ((c = in.read()) != -1 && c != '\n') b.write(c);
            return c == -1 && b.size() == 0 ? null : new String(b.toByteArray(), StandardCharsets.UTF_8).trim();
        }
    }
}
