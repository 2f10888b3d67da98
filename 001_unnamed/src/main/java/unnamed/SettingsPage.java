/*
 * Lays out a settings form of five check boxes and three dropdowns, for language, theme and font
 * size, each placed directly under the previous one. Only the theme dropdown reports changes here,
 * applying the picked theme at once. Saving goes through the shared settings form's saveAndApply,
 * and going back shows that form's return screen.
 */
package unnamed;

import galmeVia.galmeVia_2;

public final class SettingsPage extends Form implements ItemListener {

    public CheckBoxItem soundCheck;
    public CheckBoxItem autoLoginCheck;
    public DropdownBox fontSizeChoice;
    public CheckBoxItem chatLogCheck;
    public CheckBoxItem imagesCheck;
    public DropdownBox languageChoice;
    public DropdownBox themeChoice;
    public CheckBoxItem vibrateCheck;

    public SettingsPage(int id, int x, int y, int w, int h) {
        super(id, x, y, w, h, 0x00FFFFFF);

        // Each later child's y is the previous child's bottom with no gap, taken relative to this
        // form's posY; widths leave 16 pixels of margin.
        this.autoLoginCheck = new CheckBoxItem(1, this, 5, 2, this.width - 16);
        this.autoLoginCheck.text = LanguageManager.getString("otomatikBaglan");

        this.vibrateCheck = new CheckBoxItem(2, this, 5, this.autoLoginCheck.posY + this.autoLoginCheck.getHeight() - this.posY, this.width - 16);
        this.vibrateCheck.text = LanguageManager.getString("titresimleUyar");

        this.soundCheck = new CheckBoxItem(3, this, 5, this.vibrateCheck.posY + this.vibrateCheck.getHeight() - this.posY, this.width - 16);
        this.soundCheck.text = LanguageManager.getString("sesleUyar");

        this.imagesCheck = new CheckBoxItem(4, this, 5, this.soundCheck.posY + this.soundCheck.getHeight() - this.posY, this.width - 16);
        this.imagesCheck.text = LanguageManager.getString("resimleriAl");

        this.chatLogCheck = new CheckBoxItem(5, this, 5, this.imagesCheck.posY + this.imagesCheck.getHeight() - this.posY, this.width - 16);
        this.chatLogCheck.text = LanguageManager.getString("sohbetKaydiTut");

        this.languageChoice = new DropdownBox(6, this, 5, this.chatLogCheck.posY + this.chatLogCheck.getHeight() - this.posY, this.width - 16, 0, LanguageManager.getString("dil"));
        // Each language's value is its index in languageNames, as a string.
        for (int i = 0; i < LanguageManager.languageNames.length; ++i) {
            this.languageChoice.addItem(LanguageManager.languageNames[i], "" + i);
        }

        this.themeChoice = new DropdownBox(7, this, 5, this.languageChoice.posY + this.languageChoice.getHeight() - this.posY, this.width - 16, 0, LanguageManager.getString("tema"));
        // Theme values are the strings 0 to 9 in list order, so each equals its entry's index.
        this.themeChoice.addItem(LanguageManager.getString("klasik"), "0");
        this.themeChoice.addItem(LanguageManager.getString("siyah"), "1");
        this.themeChoice.addItem(LanguageManager.getString("yesil"), "2");
        this.themeChoice.addItem(LanguageManager.getString("kirmizi"), "3");
        this.themeChoice.addItem(LanguageManager.getString("sari"), "4");
        this.themeChoice.addItem(LanguageManager.getString("zumrut"), "5");
        this.themeChoice.addItem(LanguageManager.getString("mavi"), "6");
        this.themeChoice.addItem(LanguageManager.getString("pembe"), "7");
        this.themeChoice.addItem(LanguageManager.getString("mor"), "8");
        this.themeChoice.addItem(LanguageManager.getString("gri"), "9");
        // Only the theme dropdown has a listener, so it alone reaches onItemEvent.
        this.themeChoice.listener = this;

        this.fontSizeChoice = new DropdownBox(8, this, 5, this.themeChoice.posY + this.themeChoice.getHeight() - this.posY, this.width - 16, 0, LanguageManager.getString("yaziBoyutu"));
        this.fontSizeChoice.addItem(LanguageManager.getString("kucuk"), "8");
        this.fontSizeChoice.addItem(LanguageManager.getString("normal"), "0");
        this.fontSizeChoice.addItem(LanguageManager.getString("buyuk"), "16");

        // The last two ids link each child to the previous and next one; the first has no previous
        // and the last's next is 1, so moving forward wraps but moving back from the top does not.
        this.autoLoginCheck.setNeighbors(-1, -1, -1, 2);
        this.vibrateCheck.setNeighbors(-1, -1, 1, 3);
        this.soundCheck.setNeighbors(-1, -1, 2, 4);
        this.imagesCheck.setNeighbors(-1, -1, 3, 5);
        this.chatLogCheck.setNeighbors(-1, -1, 4, 6);
        this.languageChoice.setNeighbors(-1, -1, 5, 7);
        this.themeChoice.setNeighbors(-1, -1, 6, 8);
        this.fontSizeChoice.setNeighbors(-1, -1, 7, 1);

        this.addChild(this.autoLoginCheck);
        this.addChild(this.vibrateCheck);
        this.addChild(this.soundCheck);
        this.addChild(this.imagesCheck);
        this.addChild(this.chatLogCheck);
        this.addChild(this.languageChoice);
        this.addChild(this.themeChoice);
        this.addChild(this.fontSizeChoice);

        this.layoutChildren();
        // Focus starts on the first check box.
        this.defaultFocus = this.autoLoginCheck;
        this.setLabels(LanguageManager.getString("kaydet"),
                LanguageManager.getString("geri"));
    }

    public final void onHide() {
    }

    public final void onShow() {
    }

    /**
     * Re-applies the current active child, and does nothing when none is set.
     */
    public final void refreshItems() {
        if (this.activeChild != null) {
            this.setActiveChild(this.activeChild);
        }
    }

    /**
     * Saving is delegated to the shared settings form rather than done by this page.
     */
    public final void onLeftSoftKey() {
        MainCanvas.instance.settingsForm.saveAndApply();
    }

    public final void onRightSoftKey() {
        MainCanvas.instance.showScreen(((SettingsForm) MainCanvas.instance.settingsForm).returnScreen);
    }

    public final void onFireKey() {
    }

    /**
     * Because theme values equal indexes, the index goes straight to applyTheme, and the repaint
     * shows the new colours right away.
     */
    public final void onItemEvent(DropdownBox source, int index) {
        if (source.equals(this.themeChoice)) {
            galmeVia_2.applyTheme(index);
            this.repaintArea();
        }
    }

    public final void handleResult(OptionMenu menu, String value) {
    }
}
