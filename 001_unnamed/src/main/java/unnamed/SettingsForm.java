/*
 * The settings screen: a CardStack of four tabs (general, message, group, camera) whose panels
 * hold the controls, and one record, "settingFile", that stores their values. The fields mirror
 * the controls. loadSettings reads the record into the fields and applySettingsToPanels pushes
 * them into the controls; storeSettings reads the controls back into the fields and writes the
 * record in the same order. saveAndApply runs from the left soft key of this form and of the group
 * tab. It chooses between a notice and going back, then stores the settings and may request the
 * contact list.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import galmeVia.galmeVia_2;

public final class SettingsForm extends SoftKeyScreen {

    public CameraSettingsScreen cameraPanel;
    public SettingsPage generalPanel;
    public ChatColorScreen messagePanel;
    public GroupSettingsForm groupPanel;
    public CardStack settingsTabs;
    public int fontSize;
    public int groupContentIndex;
    public int previewIndex;
    public int personDisplayIndex;
    public int snapshotSizeIndex;
    public int outgoingColorIndex;
    public int incomingColorIndex;
    /**
     * Written from themeChoice's value but restored with selectIndex, so that choice's values must
     * equal their indices.
     */
    public int theme;
    public boolean vibrate;
    public boolean chatLog;
    public boolean autoLogin;
    public boolean sound;
    public boolean images;
    /**
     * language value read from the settings file
     */
    public static String savedLanguage = "-1";
    /**
     * font size as first applied, -1 until then
     */
    public static int initialFontSize = -1;
    /**
     * Stored as a string. applySettingsToPanels parses it as an index into languageChoice, while
     * storeSettings takes it from that choice's value.
     */
    public String language;

    public SettingsForm(int id, int x, int y, int width, int height) {
        super(id, x, y, width, height, 0xffffff);

        theme = 0;
        // Starting from the running language means an absent record keeps it.
        language = galmeVia_2.language;
        // The language running now; a stored settings record sets it again in loadSettings.
        savedLanguage = language;

        super.initTopBar("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");

        settingsTabs = new CardStack(3, this, 3, 2, this.width - 6, this.height - 2);
        settingsTabs.setNeighbors(-1, -1, -1, -1);

        // All four panels share one rectangle below the tab row and the same id, 10.
        generalPanel = new SettingsPage(10, settingsTabs.posX, settingsTabs.posY + settingsTabs.tabHeight + 2, settingsTabs.width, settingsTabs.height - settingsTabs.tabHeight - CardStack.margin - 4 + bottomBarHeight);
        messagePanel = new ChatColorScreen(10, settingsTabs.posX, settingsTabs.posY + settingsTabs.tabHeight + 2, settingsTabs.width, settingsTabs.height - settingsTabs.tabHeight - CardStack.margin - 4 + bottomBarHeight);
        groupPanel = new GroupSettingsForm(10, settingsTabs.posX, settingsTabs.posY + settingsTabs.tabHeight + 2, settingsTabs.width, settingsTabs.height - settingsTabs.tabHeight - CardStack.margin - 4 + bottomBarHeight);
        cameraPanel = new CameraSettingsScreen(10, settingsTabs.posX, settingsTabs.posY + settingsTabs.tabHeight + 2, settingsTabs.width, settingsTabs.height - settingsTabs.tabHeight - CardStack.margin - 4 + bottomBarHeight);

        settingsTabs.addItem(LanguageManager.getString("genelAyarlar"), generalPanel, false);
        settingsTabs.addItem(LanguageManager.getString("mesajAyarlari"), messagePanel, false);
        settingsTabs.addItem(LanguageManager.getString("grupAyarlari"), groupPanel, false);
        settingsTabs.addItem(LanguageManager.getString("kameraAyarlari"), cameraPanel, false);

        addChild(settingsTabs);
        setActiveChild(settingsTabs);
        setLabels(LanguageManager.getString("kaydet"), LanguageManager.getString("geri"));
        // Runs last, after the panels exist, because a loaded record is applied to them at once.
        loadSettings();
    }

    public final void onShow() {
        applySettingsToPanels();
    }

    public final void onLeftSoftKey() {
        this.saveAndApply();
    }

    public final void onRightSoftKey() {
        MainCanvas.instance.showScreen(returnScreen);
    }

    public final void onFireKey() {
    }

    private void loadSettings() {
        try {
            // With no record, the fields keep their defaults (zeros, false, theme 0) until onShow
            // applies them.
            if (!RecordCache.contains("settingFile")) {
                return;
            }
            DataInputStream input;
            if ((input = galmeVia_2.recordStore.readStream("settingFile")) != null) {
                // The read order must match storeSettings exactly: int, UTF, int, five booleans,
                // six ints.
                this.fontSize = input.readInt();
                this.language = input.readUTF();
                this.theme = input.readInt();

                this.autoLogin = input.readBoolean();
                this.vibrate = input.readBoolean();
                this.sound = input.readBoolean();
                this.images = input.readBoolean();
                this.chatLog = input.readBoolean();

                this.incomingColorIndex = input.readInt();
                this.outgoingColorIndex = input.readInt();
                this.previewIndex = input.readInt();

                this.groupContentIndex = input.readInt();
                this.personDisplayIndex = input.readInt();
                this.snapshotSizeIndex = input.readInt();
                // Only here and in the constructor is savedLanguage set. The language compared in
                // saveAndApply therefore stays the one loaded at start-up, even after later saves.
                savedLanguage = this.language;
                this.applySettingsToPanels();
            }
            return;
        } catch (Exception e) {
            // A short or damaged record throws partway, leaving the fields read so far changed and
            // the panels untouched.
            e.printStackTrace();
        }
    }

    /**
     * A notice is shown instead of returning when the chosen font size differs from the first
     * applied size or the chosen language differs from the loaded one. A NullPointerException at
     * any step ends the method silently and skips the steps after it.
     */
    public final void saveAndApply() {
        try {
            // For example, with a first applied size index of 1 and a choice of 2, the notice is
            // shown and returnScreen becomes its target.
            if (initialFontSize != -1 && initialFontSize != this.generalPanel.fontSizeChoice.getCurrentIndex()) {
                MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("fontDegisikligiText"), returnScreen, LanguageManager.getString("tamam"), "");
            } else if (savedLanguage.compareTo(this.generalPanel.languageChoice.getCurrentValue()) != 0) {
                MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("fontDegisikligiText"), returnScreen, LanguageManager.getString("tamam"), "");
            } else {
                MainCanvas.instance.showScreen(returnScreen);
            }
            // Settings are stored when the chosen language loads, else when its download arrives.
            if (galmeVia_2.resources.loadLanguageFile(this.generalPanel.languageChoice.getCurrentValue()) != null) {
                this.storeSettings();
            }
            // Choosing "ALL" requests the contact list on every save, whether or not it changed.
            if (this.groupPanel.groupContent.getCurrentValue().equals("ALL")) {
                galmeVia_2.pollThread.requestList();
            }
            return;
        } catch (NullPointerException e) {
        }
    }

    public final void handleResult(OptionMenu menu, String item) {
    }

    private void applySettingsToPanels() {
        this.generalPanel.autoLoginCheck.checked = this.autoLogin;
        this.generalPanel.vibrateCheck.checked = this.vibrate;
        this.generalPanel.soundCheck.checked = this.sound;
        this.generalPanel.imagesCheck.checked = this.images;
        this.generalPanel.chatLogCheck.checked = this.chatLog;

        // Every stored value is pushed into its control, overwriting any choices that were not
        // saved.
        this.generalPanel.fontSizeChoice.selectIndex(this.fontSize);
        this.messagePanel.incomingColor.selectIndex(this.incomingColorIndex);
        this.messagePanel.outgoingColor.selectIndex(this.outgoingColorIndex);
        this.messagePanel.previewBox.selectIndex(this.previewIndex);

        this.groupPanel.groupContent.selectIndex(this.groupContentIndex);
        this.groupPanel.personDisplay.selectIndex(this.personDisplayIndex);
        this.cameraPanel.resolutionSelector.selectIndex(this.snapshotSizeIndex);

        // language must be an integer string, because it is used here as an index.
        this.generalPanel.languageChoice.selectIndex(Integer.parseInt(this.language));
        this.generalPanel.themeChoice.selectIndex(this.theme);

        // Only the first call records the font size, so later saves compare against the size in
        // effect at start-up.
        if (initialFontSize == -1) {
            initialFontSize = this.fontSize;
        }
    }

    final void storeSettings() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(buffer);
        try {
            // The fields are refreshed from the controls before writing; if the write then fails,
            // they still hold the new values.
            this.fontSize = this.generalPanel.fontSizeChoice.getCurrentIndex();
            this.language = this.generalPanel.languageChoice.getCurrentValue();
            this.theme = Integer.parseInt(this.generalPanel.themeChoice.getCurrentValue());

            this.autoLogin = this.generalPanel.autoLoginCheck.checked;
            this.vibrate = this.generalPanel.vibrateCheck.checked;
            this.sound = this.generalPanel.soundCheck.checked;
            this.images = this.generalPanel.imagesCheck.checked;
            this.chatLog = this.generalPanel.chatLogCheck.checked;

            this.incomingColorIndex = this.messagePanel.incomingColor.getCurrentIndex();
            this.outgoingColorIndex = this.messagePanel.outgoingColor.getCurrentIndex();
            this.previewIndex = this.messagePanel.previewBox.getCurrentIndex();

            this.groupContentIndex = this.groupPanel.groupContent.getCurrentIndex();
            this.personDisplayIndex = this.groupPanel.personDisplay.getCurrentIndex();
            this.snapshotSizeIndex = this.cameraPanel.resolutionSelector.getCurrentIndex();

            output.writeInt(this.fontSize);
            // writeUTF stores a length prefix that readUTF in loadSettings relies on.
            output.writeUTF(this.language);
            output.writeInt(this.theme);

            output.writeBoolean(this.autoLogin);
            output.writeBoolean(this.vibrate);
            output.writeBoolean(this.sound);
            output.writeBoolean(this.images);
            output.writeBoolean(this.chatLog);

            output.writeInt(this.incomingColorIndex);
            output.writeInt(this.outgoingColorIndex);
            output.writeInt(this.previewIndex);

            output.writeInt(this.groupContentIndex);
            output.writeInt(this.personDisplayIndex);
            output.writeInt(this.snapshotSizeIndex);

            // The whole record is replaced on every save.
            galmeVia_2.recordStore.write("settingFile", buffer.toByteArray());
            output.close();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
