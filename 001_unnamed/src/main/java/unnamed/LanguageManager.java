package unnamed;

import java.io.InputStream;
import java.util.Hashtable;

import galmeVia.galmeVia_2;

/**
 * Language Manager
 * Handles multi-language string resources
 */
public final class LanguageManager implements ValueListener, Callback {
    // Available languages
    public static String[] languageNames = { "Türkçe", "English" };
    
    // Currently loaded language
    public static String loadedLanguage = "-1";
    
    // Name of the language file being downloaded
    public static String languageFile;
    
    // String table
    public static Hashtable strings;

    static {
        languageFile = "";
    }

    /**
     * Constructor
     */
    public LanguageManager(String language) {
        // Loading fills the shared static table, so any instance changes the language for the
        // whole program.
        setLanguage(language);
    }

    /**
     * ValueListener implementation (no-op)
     */
    public final void onValue(String value) {
    }

    /**
     * Shows the language change notice
     */
    public final void onDone() {
        MainCanvas.instance.helpScreen.showMessage(
            getString("fontDegisikligiText"),
            MainCanvas.instance.loginPage,
            getString("tamam"),
            ""
        );
    }

    /**
     * Gets a localized string
     */
    public static String getString(String key) {
        // Keys are upper-cased here and when parsed, so lookups ignore case. A missing key gives
        // null, and strings stays null until a file has been parsed.
        return (String) strings.get(key.toUpperCase());
    }

    /**
     * Loads language file from resources or local storage
     */
    public final String loadLanguageFile(String language) {
        String fileData = null;
        String resourceName = "/data/Lang" + language + ".txt";
        
        try {
            // getResourceAsStream returns null for a missing resource; the exception that follows
            // falls through to the stored copy.
            InputStream inputStream = getClass().getResourceAsStream(resourceName);
            byte[] data = new byte[inputStream.available()];
            inputStream.read(data);
            inputStream.close();
            fileData = new String(data);
        } catch (Exception e) {
            fileData = galmeVia_2.recordStore.readString("Lang" + language + ".txt");
        }
        
        // With no copy anywhere a download starts and this call returns null; the download writes
        // the file to storage, then stores the settings.
        if (fileData == null) {
            this.downloadLanguage("Lang" + language + ".txt");
        }
        
        return fileData;
    }

    /**
     * Downloads language file from server
     */
    private void downloadLanguage(String filename) {
        SoftKeyScreen returnScreen = MainCanvas.instance.currentScreen.returnScreen;
        
        MainCanvas.instance.blockScreen.showMessage(
            Widget.colorMarkup(Widget.colorShade) + getString("dilDosyasiIndiriliyor")
        );
        
        languageFile = filename;
        ImageDownloader downloader = new ImageDownloader();
        downloader.configure(
            "http://www.chatclient.example/lang/" + filename,
            3,
            this,
            returnScreen
        );
        downloader.start();
    }

    /**
     * Callback when download completes
     */
    public final void onResult(Object data, String url) {
        // Saved under the name set by downloadLanguage.
        galmeVia_2.recordStore.write(languageFile, (byte[]) data);
        MainCanvas.instance.settingsForm.storeSettings();
        MainCanvas.instance.helpScreen.showMessage(
            getString("fontDegisikligiText"),
            MainCanvas.instance.loginPage,
            getString("tamam"),
            ""
        );
    }

    /**
     * Callback implementation (no-op)
     */
    public final void onError(String url) {
    }

    /**
     * Parses language file into string table
     */
    private void parseStrings(String language) {
        String fileContent = this.loadLanguageFile(language);
        if (fileContent != null) {
            String content = fileContent.trim();
            strings = new Hashtable();
            
            // Entries are separated by '*' and split at the first '=', so values may contain '='.
            // Entries without '=' are dropped.
            String[] lines = galmeVia_2.splitString(content, '*');
            for (int i = 0; i < lines.length; i++) {
                lines[i] = galmeVia_2.fixTurkish(lines[i].trim());
                int equalsPos = lines[i].indexOf("=");
                if (equalsPos != -1) {
                    strings.put(
                        lines[i].substring(0, equalsPos).toUpperCase(),
                        lines[i].substring(equalsPos + 1)
                    );
                }
            }
        }
    }

    /**
     * Sets active language
     */
    private void setLanguage(String language) {
        // Parsing happens only when the language changes; the initial "-1" makes the first call
        // load. loadedLanguage changes even when no file was found.
        if (loadedLanguage.compareTo(language) != 0) {
            loadedLanguage = language;
            this.parseStrings(language);
        }
    }
}
