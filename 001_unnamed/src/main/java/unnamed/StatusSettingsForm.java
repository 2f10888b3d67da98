/*
 * Sets the user's display name and presence status. The left soft key opens an option menu whose
 * entries reach onCommand as 0 save, 1 back and 2 help. The right soft key discards the status
 * choice and goes back. status keeps the index last sent, so both back paths reset the drop-down
 * to it. Each time the form is shown, the name field is refilled from the poll thread's nick name.
 */
package unnamed;

import galmeVia.galmeVia_2;

/**
 * form for setting the messenger status and display name
 */
public final class StatusSettingsForm extends SoftKeyScreen implements MenuListener {

    public DropdownBox statusChoice;
    public T9TextInput nameField;
    /**
     * Index of the status last sent; 0 ("NLN") until a save.
     */
    public int status;

    public StatusSettingsForm(int id, int x, int y, int width, int height) {
        super(id, x, y, width, height, 0xffffff);

        status = 0;
        super.initTopBar("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png");

        nameField = new T9TextInput(1, this, 3, 10, this.width - 8 - 6);
        nameField.setTitle(LanguageManager.getString("gorunenIsim"));

        statusChoice = new DropdownBox(2, this, 3, nameField.posY + nameField.getHeight() + 10, this.width - 8 - 6, 0, LanguageManager.getString("durum"));

        // The values are the codes passed to sendStatusChange, and their order fixes the indices
        // held in status.
        statusChoice.addItem(LanguageManager.getString("cevrimici"), "NLN");
        statusChoice.addItem(LanguageManager.getString("mesgul"), "BSY");
        statusChoice.addItem(LanguageManager.getString("hemenDonecek"), "BRB");
        statusChoice.addItem(LanguageManager.getString("disarida"), "AWY");
        statusChoice.addItem(LanguageManager.getString("telefonda"), "PHN");
        statusChoice.addItem(LanguageManager.getString("ogleYemeginde"), "LUN");
        statusChoice.addItem(LanguageManager.getString("cevrimdisi"), "HDN");

        // Each widget names ids 1 and 2 in its neighbor slots, linking the two fields in both
        // directions.
        nameField.setNeighbors(1, 1, 2, 2);
        statusChoice.setNeighbors(2, 2, 1, 1);
        addChild(nameField);
        addChild(statusChoice);

        layoutChildren();
        setLabels(LanguageManager.getString("menu"), LanguageManager.getString("geri"));
        setActiveChild(nameField);

        // The items are added in the order onCommand expects: save as 0, back as 1, help as 2.
        optionMenu = new OptionMenu(101, this, true);
        optionMenu.addItem(LanguageManager.getString("kaydet"));
        optionMenu.addItem(LanguageManager.getString("geri"));
        optionMenu.addItem(LanguageManager.getString("yardim"));
        optionMenu.listener = this;
    }

    public final void onShow() {
        // Replaces any unsaved edit each time the form is shown.
        nameField.setTextAtEnd(galmeVia_2.pollThread.nickName);
    }

    public final void onCommand(int commandId) {
        switch (commandId) {
            case 0:
                // The status is sent before the rename. The name is URL-encoded before sending.
                galmeVia_2.pollThread.sendStatusChange(statusChoice.getCurrentValue());
                galmeVia_2.pollThread.sendRename(MsnConnection.urlEncode(nameField.text));
                // status changes only after both messages have been sent.
                status = statusChoice.getCurrentIndex();
                MainCanvas.instance.showScreen(MainCanvas.instance.mainMenuScreen);
                return;
            case 1:
                // Going back through the menu returns to the main menu, while the right soft key
                // goes to returnScreen.
                statusChoice.selectIndex(status);
                MainCanvas.instance.showScreen(MainCanvas.instance.mainMenuScreen);
                return;
            case 2:
                MainCanvas.instance.helpScreen.showHelp(HelpScreen.profileHelp, this);
                return;
            default:
        }
    }

    public final void onLeftSoftKey() {
        this.showOptionMenu();
    }

    public final void onRightSoftKey() {
        statusChoice.selectIndex(status);
        MainCanvas.instance.showScreen(returnScreen);
    }

    public final void onFireKey() {
    }

    public final void handleResult(OptionMenu menu, String item) {
    }
}
