/*
 * Runs the MIDlet and acts as a static hub for the rest of the app. On first start it builds the
 * main canvas and record cache, then restores a stored device id and the saved font size, language
 * and theme. It then shows the canvas and starts the connection thread, with form setup running on
 * a second thread. Its static fields hold the shared canvas, store, language resources, connection
 * and sound player. Its static helpers pass contact-list updates into the canvas's main menu
 * screen and offer string, time and display utilities.
 */
package galmeVia;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

import unnamed.RecordCache;
import unnamed.MainCanvas;
import unnamed.MsnConnection;
import unnamed.Widget;
import unnamed.SoundPlayer;
import unnamed.LanguageManager;
import unnamed.SoftKeyScreen;

public class galmeVia_2 extends MIDlet {

    static public galmeVia_2 instance;
    public static MainCanvas mainCanvas;
    public static RecordCache recordStore;
    public static LanguageManager resources;
    public static String[] smileyCodes = new String[]{":)", ":D", ";)", ":-O", ":P", "(H)", ":@",
                ":S", ":$", ":(", ":\'(", ":|", "8o|", "8-|", "+o(", "<:o)", "|-)", "*-)", "(L)",
                "(U)", "(K)", "(F)", "(W)", "(})", "({)", "*-)", ":-#", ":-*", "^o)", "(A)", "(@)",
                "(&)", "(S)", "(*)", "(#)", "(R)"};
    public static String[] countryNames = new String[]{"T\u00fcrkiye", "Algeria", "Argentina", "Brazil",
                "Britain", "Bulgaria", "Canada", "Cuba", "Denmark", "Egypt", "England", "Estonia",
                "Finland", "France", "Germany", "Greece", "Hungary", "Iraq", "Israel", "Italy",
                "india", "Jamaica", "Japan", "Jordan", "Kawait", "Lethonia", "Mexico ", "Morocco",
                "Nederland", "Nicaragua", "Norway", "Pakistan", "Persia", "Poland", "Portugal",
                "Romania", "Russia", "Scotland", "South Africa", "Spain", "Sweden", "Syria", "Thailand",
                "USA"};
    public static String[] cityNames = new String[]{"\u0130stanbul", "Ankara", "\u0130zmir", "Adana",
                "Ad\u0131yaman", "Afyon", "A\u011fr\u0131", "Aksaray", "Amasya", "Antalya", "Ardahan", "Artvin",
                "Ayd\u0131n", "Bal\u0131kesir", "Bart\u0131n", "Batman", "Bayburt", "Bilecik", "Bing\u00f6l", "Bitlis",
                "Bolu", "Burdur", "Bursa", "\u00c7anakkale", "\u00c7ank\u0131r\u0131", "\u00c7orum", "Denizli", "Diyarbak\u0131r",
                "D\u00fczce", "Edirne", "Elaz\u0131\u011f", "Erzincan", "Erzurum", "Eski\u015fehir", "Gaziantep", "Giresun",
                "G\u00fcm\u00fc\u015fhane", "Hakkari", "Hatay", "I\u011fd\u0131r", "Isparta", "\u0130\u00e7el-Mersin", "Kahramanmara\u015f",
                "Karab\u00fck", "Karaman", "Kars", "Kastamonu", "Kayseri", "K\u0131r\u0131kkale", "K\u0131rklareli",
                "K\u0131r\u015fehir", "Kilis", "Kocaeli(\u0130zmit)", "Konya", "K\u00fctahya", "Malatya", "Manisa", "Mardin",
                "Mu\u011fla", "Mu\u015f", "Nev\u015fehir", "Ni\u011fde", "Ordu", "Osmaniye", "Rize", "Sakarya", "Samsun",
                "Siirt", "Sinop","Sivas", "\u015eanl\u0131urfa", "\u015e\u0131rnak", "Tekirda\u011f", "Tokat", "Trabzon",
                "Tunceli", "U\u015fak", "Van", "Yalova", "Yozgat", "Zonguldak"};
    /**
     * Device id that loadSystemFile reads from, or creates in, the "systemFile" record; it stays
     * empty until then.
     */
    public static String systemId = "";
    public static MsnConnection pollThread;
    public static SoundPlayer soundPlayer;
    /**
     * Language code handed to LanguageManager in initApp; loadSettings may overwrite it before
     * that happens.
     */
    public static String language = "1";
    /**
     * One row per theme with twelve colour values each. applyTheme copies entries 0 to 11 into
     * fixed Widget colour fields in that order, so every new row must fill all twelve positions.
     */
    public static int[][] colorThemes = new int[][]{{16745474, 16038447, 8138242, 16711680, 15753216, 14737632, 8421504, 2772624, 11127788, 12902911, 13821690, 14807290},
        {0, 7763574, 1048346, 1048346, 3526716, 14737632, 11974069, 5263440, 0, 11709612, 13882066, 15855856},
        {4317474, 5484865, 8138242, 552326, 5088442, 14737632, 11974069, 3903530, 11136171, 13631428, 14351058, 14809826},
        {16400448, 16658223, 16777215, 16777215, 16658223, 14737632, 11974069, 12388874, 16658223, 16746118, 16763080, 16640232},
        {16773940, 16178438, 8138242, 16015899, 15971140, 14737632, 11974069, 16095767, 16511854, 16513713, 16382674, 16777185},
        {9432917, 2876868, 1098659, 369691, 1098659, 14148577, 6796402, 633375, 2220736, 9500645, 13301486, 15203320},
        {2652628, 1663926, 16777215, 1663926, 2652628, 14737632, 11974069, 14905120, 16561541, 16437169, 16377304, 16577260},
        {16662959, 15603861, 16777215, 16777215, 5460306, 14737632, 11974069, 13763965, 16540348, 16489940, 16436968, 16640757},
        {15604977, 13173452, 16777215, 16775302, 11731638, 14737632, 11974069, 11731638, 15604977, 16352763, 16498428, 16572668},
        {13684686, 12302527, 5988730, 5988730, 11122112, 14672109, 11514307, 12302527, 13684686, 14408673, 15000809, 15921908}};
    /**
     * Must stay within 0 to 9, because applyTheme uses it to index colorThemes directly.
     */
    public static int themeIndex = 0;
    /**
     * Filled by initApp with the platform property, an ampersand, then version.
     */
    public static String clientInfo = "";
    public static String version = "ver.0.4 Beta";
    /**
     * The default is the size loadSettings picks for a stored size index of 0.
     */
    public static int fontSize = Font.SIZE_SMALL;
    /**
     * Guards startApp so that initApp runs only once for this instance.
     */
    private boolean started = false;

    public galmeVia_2() {
        instance = this;
    }

    /**
     * Builds a new string one char at a time and swaps five specific characters for others, for
     * example U+00FD becomes U+0131. Every other character is copied unchanged, and an empty input
     * gives an empty string.
     */
    public static String fixTurkish(String text) // karakter sorunu için düzeltme metodu.
    {
        String fixed = "";

        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00fd') {
                fixed += '\u0131';
            } else if (text.charAt(i) == '\u00f0') {
                fixed += '\u011f';
            } else if (text.charAt(i) == '\u00fe') {
                fixed += '\u015f';
            } else if (text.charAt(i) == '\u00dd') {
                fixed += '\u0130';
            } else if (text.charAt(i) == '\u00de') {
                fixed += '\u015e';
            } else {
                fixed += text.charAt(i);
            }
        }

        return fixed;
    }

    /**
     * Like deliverMessage and addContact below, this forwards straight to the contact list of
     * mainCanvas's main menu screen, so it must not be called before that screen exists.
     */
    public static void addGroup(String name, int id)
    {
        mainCanvas.mainMenuScreen.contactList.addGroup(name, id);
    }

    public static void deliverMessage(int sessionId, String text)
    {
        mainCanvas.mainMenuScreen.contactList.deliverMessage(sessionId, text);
    }

    public static void addContact(String email, String nick, String presenceCode, int sessionId, int groupIndex, int listFlags) {
        mainCanvas.mainMenuScreen.contactList.addContact(email, nick, presenceCode, sessionId, groupIndex, listFlags);
    }

    /**
     * Empties the contact list, then removes every card except index 0. It always removes index 1,
     * so the loop stops once only the first card is left.
     */
    public static void clearContactList() {
        MainCanvas.instance.mainMenuScreen.contactList.clearEntries();
        while (MainCanvas.instance.mainMenuScreen.tabs.getItemCount() > 1) {
            MainCanvas.instance.mainMenuScreen.tabs.selectIndex(1);
            MainCanvas.instance.mainMenuScreen.tabs.removeSelected();
        }
    }

    public void destroyApp(boolean unconditional) {
    }

    /**
     * Pads a single digit with a leading zero for clock display: 7 gives "07", while 12 gives
     * "12".
     */
    public static String twoDigits(int number) {
        if (number > 9) {
            return "" + number;
        } else {
            return "0" + number;
        }
    }

    /**
     * Formats the current local time as HH:MM in 24-hour form, so 9:05 in the evening gives
     * "21:05".
     */
    public static String currentTime() {
        Date date = new Date();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return twoDigits(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + twoDigits(calendar.get(Calendar.MINUTE));
    }

    /**
     * Order matters here. recordStore must exist before either load runs, and loadSettings must
     * run before applyTheme and the LanguageManager constructor, since both use the themeIndex and
     * language it restores.
     */
    public final void initApp() {
        instance = this;
        mainCanvas = new MainCanvas();
        recordStore = new RecordCache();

        clientInfo = System.getProperty("microedition.platform") + "&" + version;
        loadSystemFile();
        loadSettings();
        applyTheme(themeIndex);
        resources = new LanguageManager(language);
        setDisplay(mainCanvas);

        // Started once the canvas is on screen; the connection thread then runs alongside the form
        // setup below.
        pollThread = new MsnConnection();
        pollThread.start();

        // mainCanvas.initForms runs on its own thread, so startApp returns without waiting for the
        // forms to be built.
        Thread loader = new Thread() {

            public final void run() {
                mainCanvas.initForms();
            }
        };
        loader.start();
    }

    /**
     * Keeps one id per install. If the record exists and reads, its UTF string becomes systemId.
     * If the record is missing, readStream returns null or reading throws, a new id made from the
     * current time in milliseconds is stored under the same name.
     */
    public static void loadSystemFile() {
        if (RecordCache.contains("systemFile")) {
            try {
                DataInputStream dataStream;
                dataStream = recordStore.readStream("systemFile");
                if (dataStream != null) {
                    systemId = dataStream.readUTF();
                    return;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        ByteArrayOutputStream byteStream;
        DataOutputStream dataStream;
        byteStream = new ByteArrayOutputStream();
        dataStream = new DataOutputStream(byteStream);
        try {
            systemId = "" + System.currentTimeMillis();
            dataStream.writeUTF(systemId);
            recordStore.write("systemFile", byteStream.toByteArray());
            dataStream.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void pauseApp() {
    }

    /**
     * Creates the player on first use; later calls stop and release the current sound first, so
     * the single shared player starts each sound fresh.
     */
    public static void playSound(String soundPath) {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer();
        } else {
            soundPlayer.stopAndRelease();
        }
        soundPlayer.play(soundPath, false);
    }

    /**
     * After this, instance is null, so statics that use it (setDisplay, vibrate) must not be
     * called.
     */
    public static void exitApp() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;
    }

    /**
     * Record layout, in read order: int font size, UTF language, int theme index. The writer must
     * use the same order. If a read fails partway, the fields read before it keep their new values
     * and the rest keep their defaults.
     */
    public static void loadSettings() {
        try {
            DataInputStream dataStream;
            if (!RecordCache.contains("settingFile")) {
                return;
            }
            dataStream = recordStore.readStream("settingFile");
            if (dataStream == null) {
                return;
            }
            int sizeIndex;
            sizeIndex = dataStream.readInt();
            language = dataStream.readUTF();
            themeIndex = dataStream.readInt();
            // Maps the stored index to fontSize: 0 small, 1 medium, 2 large. Any other value
            // leaves fontSize as it was.
            if (sizeIndex == 0) {
                fontSize = Font.SIZE_SMALL;
            } else if (sizeIndex == 1) {
                fontSize = Font.SIZE_MEDIUM;
            } else if (sizeIndex == 2) {
                fontSize = Font.SIZE_LARGE;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void repaintMain() {
        mainCanvas.repaint();
    }

    /**
     * Restarts the search at index 0 after every replacement, so oldSubString must not be empty
     * and newSubString must not contain it. For example, replaceAll("a-b-c", "-", "+") gives
     * "a+b+c" after two passes.
     */
    public static String replaceAll(String string, String oldSubString, String newSubString) {
        String result;
        int foundIndex;
        result = string;

        while ((foundIndex = result.indexOf(oldSubString)) != -1) {
            result = result.substring(0, foundIndex) + newSubString + result.substring(foundIndex + oldSubString.length(), result.length());
        }

        return result;
    }

    /**
     * Switching to mainCanvas turns on its full-screen mode before it is shown; every other
     * displayable is passed on unchanged.
     */
    public static void setDisplay(Displayable display) {
        if (display != null) {
            if (display.equals(mainCanvas)) {
                MainCanvas.instance.enableFullScreen();
            }
        }

        Display.getDisplay(instance).setCurrent(display);
    }

    /**
     * theme must be between 0 and 9, the rows of colorThemes; the twelve row entries go into fixed
     * Widget colour fields.
     */
    public static void applyTheme(int theme) {
        // tema renklerinin uygulanması.
        Widget.colorHighlight = colorThemes[theme][0];
        Widget.colorHover = colorThemes[theme][1];
        Widget.colorAccent = colorThemes[theme][2];
        Widget.colorLight = colorThemes[theme][3];
        Widget.colorPressed = colorThemes[theme][4];
        Widget.colorBorder = colorThemes[theme][5];
        Widget.colorText = colorThemes[theme][6];
        Widget.colorFocusBottom = colorThemes[theme][7];
        Widget.colorFocusTop = colorThemes[theme][8];
        Widget.colorFocusShadowC = colorThemes[theme][9];
        Widget.colorFocusShadowB = colorThemes[theme][10];
        Widget.colorFocusShadowA = colorThemes[theme][11];
    }

    /**
     * Shows message on the help screen with the "geri" string as one label and an empty string as
     * the other; pageAfter is passed on with it.
     */
    public static void showWithBack(String message, SoftKeyScreen pageAfter) {
        MainCanvas.instance.helpScreen.showMessage(message, pageAfter, LanguageManager.getString("geri"), "");
    }

    /**
     * Logs out on the connection first, then empties the contact list and removes every card
     * except the first.
     */
    public static void logOut() {
        pollThread.logOut();
        clearContactList();
    }

    /**
     * Trims the input, counts the separators, then cuts one part per separator. For example, "
     * a,b,,c " with ',' gives "a", "b", "" and "c". Text with no separator gives a one-element
     * array holding the trimmed text.
     */
    public static String[] splitString(String original, char ch) {
        String splitOriginal = null;
        splitOriginal = original.trim();
        int size = 0;
        for (int i = 0; i < splitOriginal.length(); i++) {
            if (splitOriginal.charAt(i) == ch) {
                size++;
            }
        }
        size += 1;
        String[] parts = new String[size];
        int separatorIndex = 0;
        // Each pass keeps the text before the next separator and drops it together with that
        // separator; the count from the first loop guarantees indexOf finds one.
        for (int i = 0; i < size - 1; i++) {
            separatorIndex = splitOriginal.indexOf(ch);
            parts[i] = splitOriginal.substring(0, separatorIndex);
            splitOriginal = splitOriginal.substring(separatorIndex + 1, splitOriginal.length());
        }
        // What follows the last separator, or the whole trimmed text if there was no separator.
        parts[size - 1] = splitOriginal;
        return parts;
    }

    /**
     * The platform calls this again when the app resumes after pauseApp; the app is built on the
     * first call only.
     */
    public void startApp() {
        if (!started) {
            started = true;
            initApp();
        }
    }

    /**
     * Any exception from the display is swallowed, so a failed vibration never reaches the caller.
     */
    static public void vibrate(int timeOut) {
        try {
            Display.getDisplay(instance).vibrate(timeOut);
        } catch (Exception e) {
        }
    }
}
