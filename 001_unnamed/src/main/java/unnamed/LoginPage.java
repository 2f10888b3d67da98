/*
 * Builds the sign-in screen: username and password inputs, a status dropdown and two remember
 * check boxes stacked top to bottom, with an option menu and soft keys. Construction ends by
 * restoring the last saved sign-in from the record store into those widgets. A login attempt, from
 * the fire key or menu tag 0, validates the fields and saves them if anything differs from what
 * was last saved. It then copies the chosen status into the status settings form and hands the
 * credentials to the poll thread while a blocking wait message shows.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.TextField;

import galmeVia.galmeVia_2;

public final class LoginPage extends SoftKeyScreen implements MenuListener {

    public DropdownBox statusChooser;
    public T9TextInput passwordField;
    public T9TextInput usernameField;
    /**
     * This field, savedUsername, savedPassword and the two remembered flags mirror the stored
     * record and are what hasChanges compares the widgets with.
     */
    public int statusIndex;
    public String savedPassword = "";
    public CheckBoxItem rememberPasswordCheck;
    public CheckBoxItem rememberUserCheck;
    public boolean passwordRemembered;
    public boolean userRemembered;
    /**
     * Maps presence codes to localized display text; it is filled in the constructor and not read
     * elsewhere in this class.
     */
    public Hashtable statusLabels;

    public String savedUsername = "";

    public LoginPage(int id, int x, int y, int w, int h) {
        super(id, x, y, w, h, 0x00FFFFFF);

        this.userRemembered = true;
        this.passwordRemembered = true;
        this.statusLabels = new Hashtable();

        super.initTopBar("local:/data/pageLayoutTopTransparent.png",
                "local:/data/pageLayoutTopTransparent.png",
                "local:/data/pageLayoutTopTransparent.png");

        this.statusLabels.put("NLN", LanguageManager.getString("cevrimici"));
        this.statusLabels.put("BSY", LanguageManager.getString("mesgul"));
        this.statusLabels.put("BRB", LanguageManager.getString("hemenDonecek"));
        this.statusLabels.put("AWY", LanguageManager.getString("disarida"));
        this.statusLabels.put("PHN", LanguageManager.getString("telefonda"));
        this.statusLabels.put("LUN", LanguageManager.getString("ogleYemeginde"));
        this.statusLabels.put("FLN", LanguageManager.getString("cevrimdisi"));
        this.statusLabels.put("IDL", LanguageManager.getString("disarida"));

        // Width leaves 14 pixels of margin; the username field starts with a domain suffix, the
        // same text saveLogin stores when the user is not remembered.
        this.usernameField = new T9TextInput(3, this, 0, 0, this.width - 8 - 6);
        this.usernameField.setTextAtEnd("@hotmail.com");

        this.passwordField = new T9TextInput(4, this, 0, 0, this.width - 8 - 6);

        this.statusChooser = new DropdownBox(5, this, 0, 0, this.width - 8 - 6, 0, LanguageManager.getString("durum"));

        // Both check boxes share one width, the wider label plus 30 capped at the field width:
        // labels of 60 and 80 pixels give 110, cut to 86 on a 100-pixel screen.
        int checkBoxWidth = Widget.defaultFont.stringWidth(LanguageManager.getString("beniHatirla")) + 30;
        if (checkBoxWidth < Widget.defaultFont.stringWidth(LanguageManager.getString("sifreyiHatirla")) + 30) {
            checkBoxWidth = Widget.defaultFont.stringWidth(LanguageManager.getString("sifreyiHatirla")) + 30;
        }
        if (checkBoxWidth > this.width - 8 - 6) {
            checkBoxWidth = this.width - 8 - 6;
        }

        this.rememberUserCheck = new CheckBoxItem(6, this, 0, 0, checkBoxWidth);
        this.rememberPasswordCheck = new CheckBoxItem(7, this, 0, 0, checkBoxWidth);

        // Each widget is placed 4 pixels below the bottom of the one before it.
        this.usernameField.setPosition(2, 2);
        this.usernameField.setTitle(LanguageManager.getString("kullaniciAdi"));

        this.passwordField.setPosition(2, this.usernameField.posY + this.usernameField.getHeight() + 4 - this.posY);
        this.passwordField.setTitle(LanguageManager.getString("sifre"));
        // Switches the field to the platform's password input mode so its text is masked.
        this.passwordField.setInputMode(TextField.PASSWORD, 30);

        this.statusChooser.setPosition(2, this.passwordField.posY + this.passwordField.getHeight() + 4 - this.posY);

        this.rememberUserCheck.text = LanguageManager.getString("beniHatirla");
        this.rememberUserCheck.setPosition(2, this.statusChooser.posY + this.statusChooser.getHeight() + 4 - this.posY);
        this.rememberPasswordCheck.text = LanguageManager.getString("sifreyiHatirla");
        this.rememberPasswordCheck.setPosition(2, this.rememberUserCheck.posY + this.rememberUserCheck.getHeight() + 4 - this.posY);

        // Entry order fixes the indexes stored as statusIndex, so reordering these would change
        // which status a saved record restores.
        this.statusChooser.addItem(LanguageManager.getString("cevrimici"), "NLN");
        this.statusChooser.addItem(LanguageManager.getString("mesgul"), "BSY");
        this.statusChooser.addItem(LanguageManager.getString("hemenDonecek"), "BRB");
        this.statusChooser.addItem(LanguageManager.getString("disarida"), "AWY");
        this.statusChooser.addItem(LanguageManager.getString("telefonda"), "PHN");
        this.statusChooser.addItem(LanguageManager.getString("ogleYemeginde"), "LUN");
        this.statusChooser.addItem(LanguageManager.getString("cevrimdisi"), "HDN");

        // Focus links use the child ids 3 to 7; the last two ids chain each child to the previous
        // and next one, with 7 and 3 joined so moving past either end wraps around.
        this.usernameField.setNeighbors(3, 3, 7, 4);
        this.passwordField.setNeighbors(4, 4, 3, 5);
        this.statusChooser.setNeighbors(5, 5, 4, 6);
        this.rememberUserCheck.setNeighbors(6, 6, 5, 7);
        this.rememberPasswordCheck.setNeighbors(7, 7, 6, 3);

        this.addChild(this.usernameField);
        this.addChild(this.passwordField);
        this.addChild(this.statusChooser);
        this.addChild(this.rememberUserCheck);
        this.addChild(this.rememberPasswordCheck);

        this.layoutChildren();
        this.setLabels(LanguageManager.getString("menu"),
                LanguageManager.getString("cikis"));
        this.setActiveChild(this.usernameField);

        this.optionMenu = new OptionMenu(101, this, true);
        this.optionMenu.addItem(LanguageManager.getString("baglan"));
        this.optionMenu.addItem(LanguageManager.getString("ayarlar"));
        this.optionMenu.addItem(LanguageManager.getString("yardim"));
        this.optionMenu.addItem(LanguageManager.getString("hakkinda"));
        this.optionMenu.addItem(LanguageManager.getString("cikis"));
        this.optionMenu.listener = this;

        // Runs last, after the status entries exist, so selectIndex can place the stored index.
        loadSavedLogin();
    }

    /**
     * True when any widget differs from the values last loaded or saved, so an unchanged login
     * does not rewrite the record.
     */
    private boolean hasChanges() {
        boolean changed = false;

        if (this.savedUsername.compareTo(this.usernameField.text) != 0) {
            changed = true;
        }
        if (this.savedPassword.compareTo(this.passwordField.text) != 0) {
            changed = true;
        }
        if (this.statusIndex != this.statusChooser.getCurrentIndex()) {
            changed = true;
        }
        if (this.userRemembered != this.rememberUserCheck.checked) {
            changed = true;
        }
        if (this.passwordRemembered != this.rememberPasswordCheck.checked) {
            changed = true;
        }
        return changed;
    }

    /**
     * A blank username or password aborts with no message; a username containing a space shows a
     * message and aborts.
     */
    private void attemptLogin() {
        if (this.usernameField.text.compareTo("") == 0 || this.passwordField.text.compareTo("") == 0) {
            return;
        }

        if (this.usernameField.text.indexOf(" ") != -1) {
            MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("kullaniciAdiboslukIceremez"), this, LanguageManager.getString("tamam"), "");
            return;
        }

        // Saving comes before the handoff, so the stored record matches what is sent.
        if (this.hasChanges()) {
            this.saveLogin();
        }
        // The status settings form gets both the index and its dropdown selection, so it shows the
        // status chosen here.
        MainCanvas.instance.statusSettingsForm.status = this.statusChooser.getCurrentIndex();
        MainCanvas.instance.statusSettingsForm.statusChoice.selectIndex(this.statusChooser.getCurrentIndex());
        // The poll thread receives the status value code rather than its index, plus the current
        // value of the settings form's group choice.
        galmeVia_2.pollThread.setCredentials(this.usernameField.text,
                this.passwordField.text, this.statusChooser.getCurrentValue(),
                MainCanvas.instance.settingsForm.groupPanel.groupContent.getCurrentValue());

        MainCanvas.instance.blockScreen.showMessage(LanguageManager.getString("bekleyiniz"));
    }

    /**
     * Tags 0 to 4 each run one action; any other tag does nothing.
     */
    public final void onCommand(int tag) {
        switch (tag) {
            case 0: {
                this.attemptLogin();
                break;
            }
            case 1: {
                MainCanvas.instance.showScreen(MainCanvas.instance.settingsForm);
                break;
            }
            case 2: {
                // Help text joins the login help and the settings help.
                MainCanvas.instance.helpScreen.showHelp(HelpScreen.loginHelp + HelpScreen.settingsHelp, MainCanvas.instance.loginPage);
                break;
            }
            case 3: {
                MainCanvas.instance.helpScreen.showAbout(this);
                break;
            }
            case 4: {
                galmeVia_2.exitApp();
            }
        }
    }

    public final void onLeftSoftKey() {
        this.showOptionMenu();
    }

    public final void onRightSoftKey() {
        galmeVia_2.exitApp();
    }

    public final void onFireKey() {
        this.attemptLogin();
    }

    /**
     * Reads the record only if the cache lists it; fields come back in the order saveLogin writes
     * them: username, password, status index, then the two flags. A read error is printed and the
     * defaults stay.
     */
    private void loadSavedLogin() {
        try {
            DataInputStream dataStream;
            if (!RecordCache.contains("loginFile")) {
                return;
            }

            if ((dataStream = galmeVia_2.recordStore.readStream("loginFile")) != null) {
                this.savedUsername = dataStream.readUTF();
                this.savedPassword = dataStream.readUTF();
                this.statusIndex = dataStream.readInt();
                this.userRemembered = dataStream.readBoolean();
                this.passwordRemembered = dataStream.readBoolean();
                if (this.savedUsername != null) {
                    this.usernameField.setTextAtEnd(this.savedUsername);
                }
                if (this.savedPassword != null) {
                    this.passwordField.setTextAtEnd(this.savedPassword);
                }
                this.statusChooser.selectIndex(this.statusIndex);
                this.rememberUserCheck.checked = this.userRemembered;
                this.rememberPasswordCheck.checked = this.passwordRemembered;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the widgets into the saved fields, then writes the record; an unremembered username
     * is stored as the bare suffix and an unremembered password as empty, while both flags are
     * stored either way.
     */
    private void saveLogin() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(byteStream);
        try {
            this.savedUsername = this.usernameField.text;
            this.savedPassword = this.passwordField.text;
            this.statusIndex = this.statusChooser.getCurrentIndex();
            this.userRemembered = this.rememberUserCheck.checked;
            this.passwordRemembered = this.rememberPasswordCheck.checked;

            if (this.userRemembered) {
                dataStream.writeUTF(this.savedUsername);
            } else {
                dataStream.writeUTF("@hotmail.com");
            }
            if (this.passwordRemembered) {
                dataStream.writeUTF(this.savedPassword);
            } else {
                dataStream.writeUTF("");
            }
            dataStream.writeInt(this.statusIndex);
            dataStream.writeBoolean(this.userRemembered);
            dataStream.writeBoolean(this.passwordRemembered);
            // The bytes are taken before close; DataOutputStream writes straight through to the
            // byte stream, so nothing is pending at this point.
            galmeVia_2.recordStore.write("loginFile", byteStream.toByteArray());
            dataStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void handleResult(OptionMenu menu, String value) {
    }
}
