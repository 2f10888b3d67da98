package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The program's strings and its context. Statics: the string table (resource /strings.txt, sections
 * [main], [text] and [alt]), the device flags and the context singleton made by init(MIDlet), which
 * reads the app properties of the JAD and hands out the storage, the image factory (Job) and the
 * font factory. An instance made with (MIDlet, name) is the settings store kept in storage under that
 * name (launch count, server cookie, byte counts); one made with (CanvasPainter) holds the font
 * factory of the display.
 */
public class Strings {

    private static String[][] tables;

    private static Strings instance;
    private static Strings settings;

    /** Native MIDP commands serve the soft keys (app property SoftKeys=true); else full screen. */
    public static boolean softKeys;
    /** Raw key codes of the left and right soft keys (LeftSoftKey/RightSoftKey, -6/-7). */
    public static int keyLeft = -6;
    public static int keyRight = -7;
    /** Raw key codes of the clear and back keys (ClearKey/BackKey, -8/-11). */
    public static int keyClear = -8;
    public static int keyBack = -11;
    /** Screens narrower than 176 pixels. */
    public static boolean narrowScreen;

    private static int screenWidth = 176;
    private static int screenHeight = 208;
    private static boolean touch;

    private MIDlet midlet;
    private Storage storage;
    private Job images;
    private String clientId;

    /** Display holder of the context; its font factory serves every screen. */
    public Strings screen;
    /** Number of this launch, from the settings store. */
    public int session;

    private CanvasPainter fontFactory;

    private String storeName;
    private Hashtable values;
    private boolean firstLaunch;

    private Strings(MIDlet midlet) {
        this.midlet = midlet;
    }

    /**
     * The settings store: reads the settings kept under storeName and makes itself the store that
     * getSettings and saveAll use.
     */
    public Strings(MIDlet midlet, String storeName) {
        this.storeName = storeName;
        values = new Hashtable();
        byte[] data = getInstance().getStorage().read(storeName);
        firstLaunch = data == null;
        if (data != null) {
            try {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                int n = in.readUnsignedShort();
                for (int i = 0; i < n; i++) {
                    String key = in.readUTF();
                    values.put(key, in.readUTF());
                }
            } catch (IOException e) {
                EventLogger.logError("SETTINGS", e);
                values.clear();
            }
        }
        settings = this;
    }

    /** A display holder for the given font factory. */
    public Strings(CanvasPainter fontFactory) {
        this.fontFactory = fontFactory;
    }

    // ---- string table

    /**
     * Loads the string table once. Classes whose static initialisers read strings may call it
     * first; every lookup calls it too.
     */
    public static synchronized void ensureLoaded() {
        if (tables != null) {
            return;
        }
        String[][] t = new String[3][];
        for (int i = 0; i < 3; i++) {
            t[i] = new String[0];
        }
        try {
            byte[] data = FileLoadTask.read("strings.txt");
            if (data != null) {
                parseTable(new String(data, "UTF-8"), t);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        tables = t;
    }

    private static void parseTable(String text, String[][] t) {
        int section = 0;
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            String line = text.substring(start, end);
            start = end + 1;
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            if (line.length() == 0 || line.charAt(0) == '#') {
                continue;
            }
            if (line.charAt(0) == '[') {
                section = line.startsWith("[text]") ? 1 : line.startsWith("[alt]") ? 2 : 0;
                continue;
            }
            int eq = line.indexOf('=');
            if (eq <= 0) {
                continue;
            }
            int id = Integer.parseInt(line.substring(0, eq).trim());
            if (id >= t[section].length) {
                String[] grown = new String[id + 1];
                System.arraycopy(t[section], 0, grown, 0, t[section].length);
                t[section] = grown;
            }
            t[section][id] = unescape(line.substring(eq + 1));
        }
    }

    private static String unescape(String s) {
        if (s.indexOf('\\') < 0) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                if (n == 'n') {
                    sb.append('\n');
                } else if (n == 'u' && i + 4 < s.length()) {
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    sb.append(n);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String lookupIn(int section, int id) {
        ensureLoaded();
        String[] t = tables[section];
        if (id >= 0 && id < t.length && t[id] != null) {
            return t[id];
        }
        // A missing entry shows its number, so the gap is visible instead of an empty label.
        return "#" + id;
    }

    /** Text of the main table. */
    public static String getString(int id) {
        return lookupIn(0, id);
    }

    /** Text of the network-error table. */
    public static String lookupText(int id) {
        return lookupIn(1, id);
    }

    /** Text of the alternate table. */
    public static String lookupAlt(int id) {
        return lookupIn(2, id);
    }

    // ---- context

    /** Makes the context of the MIDlet; load() then reads what it needs. */
    public static void init(MIDlet midlet) {
        instance = new Strings(midlet);
    }

    public static Strings getInstance() {
        return instance;
    }

    /**
     * Reads the string table, the key codes and flags of the app properties and the size of a
     * full-screen canvas.
     */
    public void load() {
        ensureLoaded();
        softKeys = "true".equals(getProperty("SoftKeys"));
        keyLeft = getInt("LeftSoftKey", keyLeft);
        keyRight = getInt("RightSoftKey", keyRight);
        keyClear = getInt("ClearKey", keyClear);
        keyBack = getInt("BackKey", keyBack);
        Canvas probe = new Canvas() {
            protected void paint(Graphics g) {
            }
        };
        probe.setFullScreenMode(!softKeys);
        screenWidth = probe.getWidth();
        screenHeight = probe.getHeight();
        touch = isSet("TouchScreen");       // taps reach nothing (MainCanvas ignores the pointer)
        narrowScreen = screenWidth < 176;
    }

    /** App property of the JAD or manifest; null when absent. */
    public String getProperty(String name) {
        return midlet.getAppProperty(name);
    }

    /** App property as a number; def when absent or not a number. */
    public int getInt(String name, int def) {
        String value = getProperty(name);
        if (value != null) {
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
            }
        }
        return def;
    }

    /** App property as a flag: def when absent, else true unless it is "false". */
    public boolean getBoolean(String name, boolean def) {
        String value = getProperty(name);
        if (value == null) {
            return def;
        }
        return !"false".equals(value.trim());
    }

    private static boolean isSet(String name) {
        return instance != null && "true".equals(instance.getProperty(name));
    }

    /** The key to bytes store of the program, opened on first use. */
    public synchronized Storage getStorage() {
        if (storage == null) {
            storage = new Storage("Data");
        }
        return storage;
    }

    /** The image factory. */
    public synchronized Job getImages() {
        if (images == null) {
            images = new Job();
        }
        return images;
    }

    /** A text entry over a MIDP TextBox, with the given ok and cancel commands. */
    public Field createField(Notifiable listener, String title, SoftCommand ok, SoftCommand cancel) {
        return new Field(midlet, listener, title, ok, cancel);
    }

    /** A date and time picker over a MIDP DateField, with the given ok and cancel commands. */
    public CellLocator createTimePicker(Notifiable listener, String title, SoftCommand ok,
            SoftCommand cancel) {
        return new CellLocator(midlet, listener, title, ok, cancel);
    }

    private static OptionCatalog optionCatalog;

    /** The route options the program can offer. */
    public static synchronized OptionCatalog getOptionCatalog() {
        if (optionCatalog == null) {
            optionCatalog = new OptionCatalog();
        }
        return optionCatalog;
    }

    /** The font factory held by the display holder. */
    public CanvasPainter getFontFactory() {
        return screen.fontFactory;
    }

    /**
     * Id of this installation: app property ClientID, else a random id made on the first launch
     * and kept in storage.
     */
    public synchronized String getClientId() {
        if (clientId == null) {
            clientId = getProperty("ClientID");
            if (StringUtil.isEmpty(clientId)) {
                byte[] stored = getStorage().read("ClientID");
                if (stored != null) {
                    clientId = new String(stored);
                } else {
                    clientId = Long.toString(new Random(System.currentTimeMillis()).nextLong() & Long.MAX_VALUE, 16);
                    getStorage().write("ClientID", clientId.getBytes());
                    getStorage().flush();
                }
            }
        }
        return clientId;
    }

    /**
     * Frees memory before a large screen is built: every registered history is collapsed and the
     * garbage collector runs.
     */
    public void prepare() {
        Registry.collapseAll();
        System.gc();
    }

    /** MIDlet-Version of the JAD. */
    public static String getClientVersion() {
        String v = instance.getProperty("MIDlet-Version");
        return v != null ? v : "";
    }

    /** Storage name of the settings store. */
    public static String getStoreName() {
        return "Settings";
    }

    /** Build for China (app property China=true): requests carry cn=true. */
    public static boolean isChinaBuild() {
        return isSet("China");
    }

    /** Locale of the device in lower case with '_', e.g. "en_us"; "en" when unknown. */
    public static String getLanguage() {
        String locale = System.getProperty("microedition.locale");
        if (locale == null || locale.length() == 0) {
            return "en";
        }
        return locale.toLowerCase().replace('-', '_');
    }

    /**
     * Folder of the bundled data files: app property DataDir, else the language code. It holds no
     * '/' (HelpScreen matches the help file on the text after the first '/').
     */
    public static String getDataDir() {
        String dir = instance.getProperty("DataDir");
        if (StringUtil.isEmpty(dir)) {
            dir = getLanguage();
            if (dir.length() > 2) {
                dir = dir.substring(0, 2);
            }
        }
        return dir;
    }

    /** Build variant (app property Variant), "" for the plain build. */
    public static String variant() {
        String v = instance.getProperty("Variant");
        return v != null ? v : "";
    }

    /**
     * A renderer for text that may carry icon glyphs (char 1 followed by the glyph): the renderer
     * wrapped to draw them with the icon glyph set when the text has any, else the renderer itself.
     * The two numbers the callers pass (1, 1) change nothing.
     */
    public static TextRenderer styled(TextRenderer renderer, String text, int across, int down) {
        if (text != null && text.indexOf('\u0001') >= 0) {
            return new DecoratedRenderer(renderer, Toolkit.getCharMetrics());
        }
        return renderer;
    }

    // ---- keys

    /** Letters from full keyboards come in upper or lower case; both give the lower case code. */
    public static int toCode(int rawKey) {
        if (rawKey >= 'A' && rawKey <= 'Z') {
            return rawKey + ('a' - 'A');
        }
        return rawKey;
    }

    /** Game action of a key code; 0 where the platform knows none. */
    public int gameActionFor(Canvas canvas, int code) {
        try {
            return canvas.getGameAction(code);
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    /** The select key: game action FIRE on a key that is not a keypad digit. */
    public boolean isFunctionKey(Canvas canvas, int rawKey) {
        if (rawKey >= Canvas.KEY_NUM0 && rawKey <= Canvas.KEY_NUM9) {
            return false;
        }
        return gameActionFor(canvas, rawKey) == Canvas.FIRE;
    }

    // ---- device flags

    public static boolean isTouchScreen() {
        return touch;
    }

    /** Screens less than 160 pixels high. */
    public static boolean isCompact() {
        return screenHeight < 160;
    }

    /** Screens at least 240 pixels each way. */
    public static boolean isLargeScreen() {
        return screenWidth >= 240 && screenHeight >= 240;
    }

    /** Landscape screens. */
    public static boolean isWide() {
        return screenWidth > screenHeight;
    }

    /** Devices with a full keyboard (app property ExtendedKeys=true) need no key hint rows. */
    public static boolean isExtended() {
        return isSet("ExtendedKeys");
    }

    /** Devices showing on-screen arrow buttons: touch screens (their arrows are drawn over the map), or app property ArrowKeys=true. */
    public static boolean hasArrowKeys() {
        return touch || isSet("ArrowKeys");
    }

    /** Reduced build without warning rows (app property Lite=true). */
    public static boolean isLite() {
        return isSet("Lite");
    }

    /** Build that offers only My Location as the search origin (app property LocationOnly=true). */
    public static boolean isLocationOnly() {
        return isSet("LocationOnly");
    }

    /** Builds that may not use the phone's own location API (app property NoDeviceLocation=true). */
    public static boolean isRestricted() {
        return isSet("NoDeviceLocation");
    }

    // ---- settings store

    /** True when nothing was stored under the store name before this run. */
    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    /** Counts this launch (1 on the first) and returns the count. */
    public int createSession(boolean firstLaunch) {
        int count = firstLaunch ? 1 : parseInt(getSetting("launches"), 0) + 1;
        setSetting("launches", Integer.toString(count));
        return count;
    }

    public String getSetting(String key) {
        return (String) values.get(key);
    }

    public void setSetting(String key, String value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    private static long parseLong(String s, long def) {
        if (s != null) {
            try {
                return Long.parseLong(s);
            } catch (NumberFormatException e) {
            }
        }
        return def;
    }

    private static int parseInt(String s, int def) {
        return (int) parseLong(s, def);
    }

    /** The settings store, which also counts the bytes of all runs. */
    public static Strings getSettings() {
        return settings;
    }

    public void addBytesSent(long n) {
        setSetting("bytesSent", Long.toString(parseLong(getSetting("bytesSent"), 0) + n));
    }

    public void addBytesReceived(long n) {
        setSetting("bytesReceived", Long.toString(parseLong(getSetting("bytesReceived"), 0) + n));
    }

    /** Writes the settings store and flushes the storage. */
    public static void saveAll() {
        Strings s = settings;
        if (s == null) {
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        try {
            synchronized (s.values) {
                out.writeShort(s.values.size());
                Enumeration keys = s.values.keys();
                while (keys.hasMoreElements()) {
                    String key = (String) keys.nextElement();
                    out.writeUTF(key);
                    out.writeUTF((String) s.values.get(key));
                }
            }
        } catch (IOException e) {
            EventLogger.logError("SETTINGS", e);
            return;
        }
        Storage storage = getInstance().getStorage();
        storage.write(s.storeName, bytes.toByteArray());
        storage.flush();
    }
}
