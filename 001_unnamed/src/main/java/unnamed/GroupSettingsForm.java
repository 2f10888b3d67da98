/*
 * The group tab of the settings screen. One drop-down chooses what a group shows (values "NLN" and
 * "ALL") and the other how a person is shown ("nick" or "mail"). Both soft keys act through
 * MainCanvas.instance.settingsForm, which builds this form, sets and reads the drop-downs and
 * stores their indices.
 */
package unnamed;

public final class GroupSettingsForm extends Form {

    public DropdownBox personDisplay;
    public DropdownBox groupContent;

    public GroupSettingsForm(int id, int x, int y, int width, int height) {
        super(id, x, y, width, height, 0xffffff);

        groupContent = new DropdownBox(1, this, 5, 2, (this.width - 16), 0, LanguageManager.getString("grupIcerigi"));

        // Placed just below groupContent; subtracting posY turns its absolute bottom edge back
        // into form coordinates.
        personDisplay = new DropdownBox(2, this, 5, groupContent.posY + groupContent.getHeight() - posY, (this.width - 16), 0, LanguageManager.getString("kisiGoruntusu"));

        groupContent.addItem(LanguageManager.getString("sadeceCevrimici"), "NLN");
        groupContent.addItem(LanguageManager.getString("hepsi"), "ALL");

        personDisplay.addItem(LanguageManager.getString("nick"), "nick");
        personDisplay.addItem(LanguageManager.getString("mailAdresi"), "mail");

        // Each drop-down names the other's id (1 or 2) in one neighbor slot, linking the two for
        // focus moves.
        groupContent.setNeighbors(-1, -1, -1, 2);
        personDisplay.setNeighbors(-1, -1, 1, -1);
        addChild(groupContent);
        addChild(personDisplay);
        layoutChildren();
        defaultFocus = groupContent;
        setLabels(LanguageManager.getString("kaydet"), LanguageManager.getString("geri"));
    }

    public final void onCreate() {
    }

    public final void onShow() {
        if (activeChild != null) {
            // Re-applies the active child so focus returns to it.
            this.setActiveChild(activeChild);
        }
    }

    public final void onPause() {
    }

    public final void onLeftSoftKey() {
        MainCanvas.instance.settingsForm.saveAndApply();
    }

    public final void onRightSoftKey() {
        MainCanvas.instance.showScreen(MainCanvas.instance.settingsForm.returnScreen);
    }

    public final void onFireKey() {
    }

    public final void handleResult(OptionMenu menu, String item) {
    }
}
