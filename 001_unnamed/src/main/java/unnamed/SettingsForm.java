package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import galmeVia.galmeVia_2;

/**
 * Settings screen with four tab panels. All of their choices are saved together as one record
 * named "settingFile".
 */
public final class SettingsForm extends SoftKeyScreen {

    public CameraSettingsScreen fontSizeField;
    public SettingsPage generalPanel;
    public ChatColorScreen messagePanel;
    public GroupSettingsForm groupPanel;
    public CardStack settingsTabs;
    public int fontSize;
    public int groupSettingOne;
    public int messageSettingThree;
    public int groupSettingTwo;
    public int groupSetting;
    public int messageSettingTwo;
    public int messageSettingOne;
    public int fontColor;
    public boolean flagFive;
    public boolean flagFour;
    public boolean flagThree;
    public boolean flagTwo;
    public boolean flagOne;
    /**
     * language value read from the settings file
     */
    public static String savedFontValue = "-1";
    /**
     * font size as first applied, -1 until then
     */
    public static int initialFontSize = -1;
    public String fontName;

    public SettingsForm(int parent, int x, int y, int width, int height) {
        super(parent, x, y, width, height, 0xffffff);

        fontColor = 0;
        fontName = galmeVia_2.language;
        // The language running now; a stored settings record sets it again in loadSettings.
        savedFontValue = fontName;

        super.initTopBar("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");

        settingsTabs = new CardStack(3, this, 3, 2, this.width - 6, this.height - 2);
        settingsTabs.setNeighbors(-1, -1, -1, -1);

        // All four panels get the same bounds, just below the tab row. The height adds
        // bottomBarHeight back after the tab row and margins are taken off.
        generalPanel = new SettingsPage(10, settingsTabs.posX, settingsTabs.posY + settingsTabs.tabHeight + 2, settingsTabs.width, settingsTabs.height - settingsTabs.tabHeight - CardStack.margin - 4 + bottomBarHeight);
        messagePanel = new ChatColorScreen(10, settingsTabs.posX, settingsTabs.posY + settingsTabs.tabHeight + 2, settingsTabs.width, settingsTabs.height - settingsTabs.tabHeight - CardStack.margin - 4 + bottomBarHeight);
        groupPanel = new GroupSettingsForm(10, settingsTabs.posX, settingsTabs.posY + settingsTabs.tabHeight + 2, settingsTabs.width, settingsTabs.height - settingsTabs.tabHeight - CardStack.margin - 4 + bottomBarHeight);
        fontSizeField = new CameraSettingsScreen(10, settingsTabs.posX, settingsTabs.posY + settingsTabs.tabHeight + 2, settingsTabs.width, settingsTabs.height - settingsTabs.tabHeight - CardStack.margin - 4 + bottomBarHeight);

        settingsTabs.addItem(LanguageManager.getString("genelAyarlar"), generalPanel, false);
        settingsTabs.addItem(LanguageManager.getString("mesajAyarlari"), messagePanel, false);
        settingsTabs.addItem(LanguageManager.getString("grupAyarlari"), groupPanel, false);
        settingsTabs.addItem(LanguageManager.getString("kameraAyarlari"), fontSizeField, false);

        addChild(settingsTabs);
        setActiveChild(settingsTabs);
        setLabels(LanguageManager.getString("kaydet"), LanguageManager.getString("geri"));
        // Must come last, because applying stored values reaches into every panel built above.
        loadSettings();
    }

    /**
     * Each showing resets the panels to the last loaded or saved values. Edits left unsaved with
     * the right soft key are dropped here.
     */
    public final void onShow() {
        applySettingsToPanels();
    }

    public final void onLeftSoftKey() {
        this.saveAndApply();
    }

    public final void onRightSoftKey() {
        MainCanvas.instance2.showScreen(parent2);
    }

    public final void onBackKey() {
    }

    /**
     * Fields are read in exactly the order storeSettings writes them, so any change to one must be
     * mirrored in the other. With no record the defaults stay. If a read fails, fields read so far
     * keep their new values, but the panels are not updated.
     */
    private void loadSettings() {
        try {
            if (!RecordCache.contains("settingFile")) {
                return;
            }
            DataInputStream output;
            if ((output = galmeVia_2.recordStore.readStream("settingFile")) != null) {
                this.fontSize = output.readInt();
                this.fontName = output.readUTF();
                this.fontColor = output.readInt();

                this.flagThree = output.readBoolean();
                this.flagFive = output.readBoolean();
                this.flagTwo = output.readBoolean();
                this.flagOne = output.readBoolean();
                this.flagFour = output.readBoolean();

                this.messageSettingOne = output.readInt();
                this.messageSettingTwo = output.readInt();
                this.messageSettingThree = output.readInt();

                this.groupSettingOne = output.readInt();
                this.groupSettingTwo = output.readInt();
                this.groupSetting = output.readInt();
                // Only here and in the constructor is savedFontValue set. The language compared in
                // saveAndApply therefore stays the one loaded at start-up, even after later saves.
                savedFontValue = this.fontName;
                this.applySettingsToPanels();
            }
            return;
        } catch (Exception e) {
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
            if (initialFontSize != -1 && initialFontSize != this.generalPanel.fontSizeChoice.getCurrentIndex()) {
                MainCanvas.instance2.alertManager.showMessage(LanguageManager.getString("fontDegisikligiText"), parent2, LanguageManager.getString("tamam"), "");
            } else if (savedFontValue.compareTo(this.generalPanel.languageChoice.getCurrentValue()) != 0) {
                MainCanvas.instance2.alertManager.showMessage(LanguageManager.getString("fontDegisikligiText"), parent2, LanguageManager.getString("tamam"), "");
            } else {
                MainCanvas.instance2.showScreen(parent2);
            }
            // Settings are stored when the chosen language loads, else when its download arrives.
            if (galmeVia_2.resources.loadLanguageFile(this.generalPanel.languageChoice.getCurrentValue()) != null) {
                this.storeSettings();
            }
            // Every save with group content "ALL" requests the list again.
            if (this.groupPanel.groupContent.getCurrentValue().equals("ALL")) {
                galmeVia_2.pollThread.requestList();
            }
            return;
        } catch (NullPointerException e) {
        }
    }

    public final void handleResult(OptionMenu menu, String item) {
    }

    /**
     * Field names do not match the widgets. flagThree drives auto-login, flagFive vibrate, flagTwo
     * sound, flagOne images and flagFour chat log. groupSetting drives the resolution selector.
     */
    private void applySettingsToPanels() {
        this.generalPanel.autoLoginCheck.checked = this.flagThree;
        this.generalPanel.vibrateCheck.checked = this.flagFive;
        this.generalPanel.soundCheck.checked = this.flagTwo;
        this.generalPanel.imagesCheck.checked = this.flagOne;
        this.generalPanel.chatLogCheck.checked = this.flagFour;

        this.generalPanel.fontSizeChoice.selectIndex(this.fontSize);
        this.messagePanel.incomingColor.selectIndex(this.messageSettingOne);
        this.messagePanel.outgoingColor.selectIndex(this.messageSettingTwo);
        this.messagePanel.previewBox.selectIndex(this.messageSettingThree);

        this.groupPanel.groupContent.selectIndex(this.groupSettingOne);
        this.groupPanel.personDisplay.selectIndex(this.groupSettingTwo);
        this.fontSizeField.resolutionSelector.selectIndex(this.groupSetting);

        // fontName holds the language value and must be an integer string, because it is used here
        // as an index.
        this.generalPanel.languageChoice.selectIndex(Integer.parseInt(this.fontName));
        this.generalPanel.themeChoice.selectIndex(this.fontColor);

        // initialFontSize is static and set only once. Later loads never move the baseline that
        // saveAndApply compares against.
        if (initialFontSize == -1) {
            initialFontSize = this.fontSize;
        }
    }

    /**
     * The fields take the panel values before writing, so they change even if the write fails.
     */
    final void storeSettings() {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(buffer);
        try {
            this.fontSize = this.generalPanel.fontSizeChoice.getCurrentIndex();
            this.fontName = this.generalPanel.languageChoice.getCurrentValue();
            // The theme value must be a numeric string, or parseInt throws and nothing is written.
            this.fontColor = Integer.parseInt(this.generalPanel.themeChoice.getCurrentValue());

            this.flagThree = this.generalPanel.autoLoginCheck.checked;
            this.flagFive = this.generalPanel.vibrateCheck.checked;
            this.flagTwo = this.generalPanel.soundCheck.checked;
            this.flagOne = this.generalPanel.imagesCheck.checked;
            this.flagFour = this.generalPanel.chatLogCheck.checked;

            this.messageSettingOne = this.messagePanel.incomingColor.getCurrentIndex();
            this.messageSettingTwo = this.messagePanel.outgoingColor.getCurrentIndex();
            this.messageSettingThree = this.messagePanel.previewBox.getCurrentIndex();

            this.groupSettingOne = this.groupPanel.groupContent.getCurrentIndex();
            this.groupSettingTwo = this.groupPanel.personDisplay.getCurrentIndex();
            this.groupSetting = this.fontSizeField.resolutionSelector.getCurrentIndex();

            output.writeInt(this.fontSize);
            output.writeUTF(this.fontName);
            output.writeInt(this.fontColor);

            output.writeBoolean(this.flagThree);
            output.writeBoolean(this.flagFive);
            output.writeBoolean(this.flagTwo);
            output.writeBoolean(this.flagOne);
            output.writeBoolean(this.flagFour);

            output.writeInt(this.messageSettingOne);
            output.writeInt(this.messageSettingTwo);
            output.writeInt(this.messageSettingThree);

            output.writeInt(this.groupSettingOne);
            output.writeInt(this.groupSettingTwo);
            output.writeInt(this.groupSetting);

            galmeVia_2.recordStore.write("settingFile", buffer.toByteArray());
            output.close();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
