/*
 * Edits a user profile: a status line, a photo, alias, gender, country, city, age and description,
 * plus an option menu. The camera screen delivers the photo to onDataReceived. Saving with a new
 * photo uploads it first; onSaved then writes it to the record cache under profileFileName and
 * calls saveProfile, which validates the fields and sends the profile. onResponse keeps the
 * uploaded photo's URL and flag for that send. applyProfile loads values into the private fields,
 * and refreshFields pushes them into the widgets. setActive keeps active, activeFlag, the cached
 * values and the status text in step.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ProfileForm extends Form implements MenuListener, UploadListener, DataListener, ItemListener {

    public DropdownBox genderChoice;
    public ImageButton photoItem;
    public T9TextInput aliasField;
    public T9TextInput descriptionField;
    public DropdownBox cityChoice;
    public T9TextInput ageField;
    public DropdownBox countryChoice;
    /**
     * "0" is a placeholder that refreshFields shows as an empty field. descriptionText uses the
     * same placeholder, and age uses 0.
     */
    private String aliasText = "0";
    private int genderIndex = 0;
    private int cityIndex = 0;
    private int countryIndex = 0;
    private int photoFlag = 0;
    /**
     * saveProfile sends this unchanged until onResponse or applyProfile replaces it.
     */
    private String photoUrl = "http:";
    private String descriptionText = "0";
    private int age = 0;
    private int activeFlag = 0; // 0: pasif, 1: aktif
    /**
     * saveProfile uses this boolean to choose its message, and deactivateProfile uses it as a
     * guard. activeFlag holds the same state as 0 or 1.
     */
    public boolean active = false;

    public StatusItem statusItem;
    public byte[] photoBytes;
    /**
     * The same name is checked in the constructor and written in onSaved, so a saved photo
     * reappears later.
     */
    public static String profileFileName = "profile.jpg";

    public ProfileForm(int id, int x, int y, int formWidth, int formHeight) {
        super(id, x, y, formWidth, formHeight, 0xffffff);

        // Widgets are stacked top-down. Each y is the previous widget's posY plus its height,
        // minus the form's posY, plus a 2-pixel gap, so they must be built in this order.
        statusItem = new StatusItem(1, this, 5, 2, width - 16, rowHeight + 4);
        statusItem.configure(16, 2, 32);
        statusItem.configure(1, 2, 16);
        statusItem.setText(LanguageManager.getString("durum") + " : " + LanguageManager.getString("pasif"));

        photoItem = new ImageButton(2, this, 0, 0, width, 0);
        // The photo frame is 4:3. For example, a width of 176 gives (176 - 20) * 3 / 4 = 117
        // pixels of height.
        photoItem.setBounds(5, statusItem.posY + statusItem.getHeight() - posY + 2, width - 16, ((width - 20) * 3) / 4);
        photoItem.drawBorder = true;

        // A photo saved earlier by onSaved is shown again. It is scaled 10 pixels smaller than the
        // frame in each direction, so the centered image leaves 5 pixels inside the border.
        if (RecordCache.contains(profileFileName)) {
            byte[] data = galmeVia.galmeVia_2.recordStore.read(profileFileName);
            Image image = Image.createImage(data, 0, data.length);

            photoItem.setImage(image, photoItem.getWidth() - 10, photoItem.getHeight() - 10, Widget.colorBackground);
        } else {
            photoItem.setImagePath("local:/data/blankImage.png");
        }

        aliasField = new T9TextInput(3, this, 5, photoItem.posY + photoItem.getHeight() - posY + 2, width - 16);
        aliasField.setTitle(LanguageManager.getString("rumuz") + " :");

        genderChoice = new DropdownBox(4, this, 5, aliasField.posY + aliasField.getHeight() - posY + 2, width - 16, 0, LanguageManager.getString("cinsiyet") + " :");
        genderChoice.addItem(LanguageManager.getString("bayan"), "0");
        genderChoice.addItem(LanguageManager.getString("bay"), "1");

        countryChoice = new DropdownBox(5, this, 5, genderChoice.posY + genderChoice.getHeight() - posY + 2, width - 16, 0, LanguageManager.getString("ulke") + " :");
        // Each country's value is its array index as a string. Setting the listener routes
        // selection changes to onItemEvent.
        for (int i = 0; i < galmeVia.galmeVia_2.countryNames.length; i++) {
            countryChoice.addItem(galmeVia.galmeVia_2.countryNames[i], "" + i);
        }
        countryChoice.listener = this;

        cityChoice = new DropdownBox(6, this, 5, countryChoice.posY + countryChoice.getHeight() - posY + 2, width - 16, 0, LanguageManager.getString("sehir") + " :");
        // Cities start with the full list, the same list onItemEvent chooses for country index 0.
        populateCities(true);

        ageField = new T9TextInput(7, this, 5, cityChoice.posY + cityChoice.getHeight() - posY + 2, width - 16);
        ageField.setTitle(LanguageManager.getString("yas") + " :");
        ageField.setInputMode(2, 3);

        descriptionField = new T9TextInput(8, this, 5, ageField.posY + ageField.getHeight() - posY + 2, width - 16);
        descriptionField.setTitle(LanguageManager.getString("kisaTanitim") + " :");
        descriptionField.setInputMode(0, 160);

        // The third and fourth values chain the ids 1 to 8, each pointing at its id minus one and
        // plus one. The description's fourth value is 2, leading back to the photo.
        statusItem.setNeighbors(-1, -1, -1, 2);
        photoItem.setNeighbors(-1, -1, 1, 3);
        aliasField.setNeighbors(-1, -1, 2, 4);
        genderChoice.setNeighbors(-1, -1, 3, 5);
        countryChoice.setNeighbors(-1, -1, 4, 6);
        cityChoice.setNeighbors(-1, -1, 5, 7);
        ageField.setNeighbors(-1, -1, 6, 8);
        descriptionField.setNeighbors(-1, -1, 7, 2);

        addChild(statusItem);
        addChild(photoItem);
        addChild(aliasField);
        addChild(genderChoice);
        addChild(cityChoice);
        addChild(countryChoice);
        addChild(ageField);
        addChild(descriptionField);

        layoutChildren();

        setLabels(LanguageManager.getString("menu"), LanguageManager.getString("geri"));

        defaultFocus = photoItem;

        // The item positions 0 to 4 match the cases in onCommand: camera, save and activate,
        // deactivate, back, help.
        optionMenu = new OptionMenu(101, this, true);
        optionMenu.addItem(LanguageManager.getString("profilResmi"));
        optionMenu.addItem(LanguageManager.getString("aktiflestir"));
        optionMenu.addItem(LanguageManager.getString("pasiflestir"));
        optionMenu.addItem(LanguageManager.getString("geri"));
        optionMenu.addItem(LanguageManager.getString("yardim"));
        optionMenu.listener = this;
    }

    public void onShown() {
    }

    public void onFocusGained() {
    }

    public void onLeftSoftKey() {
        showOptionMenu();
    }

    public void onRightSoftKey() {
        MainCanvas.instance.showScreen(MainCanvas.instance.mainMenuScreen);
    }

    public void onFireKey() {
        // The menu key opens the camera only while the photo is focused.
        if (activeChild.equals(photoItem)) {
            openCamera();
        }
    }

    private void openCamera() {
        // Registers this form with the camera screen before showing it, so the captured data can
        // reach this form.
        CameraScreen.setListener(this);
        MainCanvas.instance.showScreen(MainCanvas.instance.cameraScreen);
    }

    public void handleResult(OptionMenu source, String action) {
    }

    public void onCommand(int id) {
        switch (id) {
            case 0: {
                openCamera();
                break;
            }
            case 1: {
                // With a new photo, the upload comes first. onSaved stores the photo and calls
                // saveProfile when it gets a "file saved" message.
                if (photoBytes != null) {
                    galmeVia.galmeVia_2.pollThread.sendProfilePhoto(photoBytes, this);
                } else {
                    saveProfile();
                }
                break;
            }
            case 2: {
                deactivateProfile();
                break;
            }
            case 3: {
                MainCanvas.instance.showScreen(MainCanvas.instance.mainMenuScreen);
                break;
            }
            case 4: {
                MainCanvas.instance.helpScreen.showHelp(HelpScreen.findFriendHelp, MainCanvas.instance.findFriendsScreen);
                break;
            }
        }
    }

    private void saveProfile() {
        // Checks run in order: empty alias, empty description, a non-numeric age, then an age
        // outside 13 to 120. Each failure shows a message and returns before anything is sent. For
        // example, "abc" or an empty age fails parsing, and "12" fails the range check.
        String gender = genderChoice.getCurrentValue();
        String city = cityChoice.getCurrentValue();
        String country = countryChoice.getCurrentValue();
        String alias = aliasField.text;
        String description = descriptionField.text;
        int curAge;

        if (alias.compareTo("") == 0) {
            MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("gecersizRumuz"), MainCanvas.instance.findFriendsScreen, LanguageManager.getString("tamam"), "");
            return;
        }
        if (description.compareTo("") == 0) {
            MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("gecersizAciklama"), MainCanvas.instance.findFriendsScreen, LanguageManager.getString("tamam"), "");
            return;
        }

        try {
            curAge = Integer.parseInt(ageField.text);
        } catch (NumberFormatException nfe) {
            MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("gecersizYas"), MainCanvas.instance.findFriendsScreen, LanguageManager.getString("tamam"), "");
            return;
        }

        if (curAge < 13 || curAge > 120) {
            MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("gecersizYas"), MainCanvas.instance.findFriendsScreen, LanguageManager.getString("tamam"), "");
        } else {
            // photoFlag and photoUrl are not taken from the widgets. They come from
            // onResponse or applyProfile.
            galmeVia.galmeVia_2.pollThread.sendProfile(alias, gender, city, curAge, photoFlag, photoUrl, country, descriptionField.text);

            // The message is chosen before setActive(true) below, so it tells a first upload apart
            // from an update.
            if (active) {
                MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("profilGuncellendi"), MainCanvas.instance.findFriendsScreen, LanguageManager.getString("tamam"), "");
            } else {
                MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("profilyuklendi"), MainCanvas.instance.findFriendsScreen, LanguageManager.getString("tamam"), "");
            }

            // Activating copies the current widget values into the cached fields.
            setActive(true);
        }
    }

    private void deactivateProfile() {
        if (!active) {
            MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("profilZatenPasif"), MainCanvas.instance.findFriendsScreen, LanguageManager.getString("tamam"), "");
            return;
        }

        // The form is marked inactive right after the request is sent, without waiting for any
        // reply.
        galmeVia.galmeVia_2.pollThread.sendFreRequest();
        MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("profilPasiflestirildi"), MainCanvas.instance.findFriendsScreen, LanguageManager.getString("tamam"), "");
        setActive(false);
    }

    public void onResponse(String message) {
        // A "WRG fileName" reply leaves photoUrl and photoFlag unchanged.
        if (message.startsWith("WRG fileName")) {
        } else if (message.startsWith("OK")) {
            // substring(3) drops "OK" and the one character after it. For example, "OK abc.jpg"
            // yields "abc.jpg", and a flag of 1 marks that a photo URL is set.
            photoUrl = message.substring(3).trim();
            photoFlag = 1;
        }
    }

    public void refresh() {
        if (activeChild != null) {
            // Re-applies the current focus. With no focused child, nothing happens.
            setActiveChild(activeChild);
        }
    }

    public void onItemEvent(DropdownBox source, int index) {
        if (source.equals(countryChoice)) {
            // Index 0 restores the full city list. Any other country gets a single entry with
            // value "0".
            if (index == 0) {
                populateCities(true);
            } else {
                populateCities(false);
            }
        }
    }

    private void populateCities(boolean showAll) {
        // The list is cleared first so that repeated selections do not append duplicates.
        cityChoice.clearEntries();
        if (showAll) {
            for (int i = 0; i < galmeVia.galmeVia_2.cityNames.length; i++) {
                cityChoice.addItem(galmeVia.galmeVia_2.cityNames[i], "" + i);
            }
        } else {
            cityChoice.addItem(LanguageManager.getString("farkEtmez"), "0");
        }
    }

    /**
     * Only fills the cached fields. refreshFields then copies them into the widgets and the
     * status.
     */
    public void applyProfile(String alias, int gender, int city, int curAge, int active, int photoFlag, String photoUrl, int country, String description) {
        aliasText = alias;
        genderIndex = gender;
        cityIndex = city;
        countryIndex = country;
        this.photoFlag = photoFlag;
        this.photoUrl = photoUrl;
        descriptionText = description;
        age = curAge;
        activeFlag = active;

        refreshFields();
    }

    private void setActive(boolean value) {
        active = value;

        if (active) {
            aliasText = aliasField.text;
            genderIndex = genderChoice.getCurrentIndex();
            cityIndex = cityChoice.getCurrentIndex();
            // When the age field does not parse, age stays 0, which refreshFields shows as an
            // empty field.
            age = 0;
            try {
                age = Integer.parseInt(ageField.text);
            } catch (NumberFormatException nfe) {
            }
            activeFlag = 1;
            // The status text starts with a color tag. The active and inactive texts differ only
            // in that tag and the state word.
            statusItem.setText("<clr#0xF06000/> " + LanguageManager.getString("durum") + " : " + LanguageManager.getString("aktif"));
        } else {
            activeFlag = 0;
            statusItem.setText("<clr#0x000000/> " + LanguageManager.getString("durum") + " : " + LanguageManager.getString("pasif"));
        }
    }

    private void refreshFields() {
        // The "0" placeholder and an age of 0 become empty fields, not literal values.
        if (descriptionText.equals("0")) {
            descriptionField.setTextAtEnd("");
        } else {
            descriptionField.setTextAtEnd(descriptionText);
        }

        if (aliasText.equals("0")) {
            aliasField.setTextAtEnd("");
        } else {
            aliasField.setTextAtEnd(aliasText);
        }

        genderChoice.selectIndex(genderIndex);
        countryChoice.selectIndex(countryIndex);
        cityChoice.selectIndex(cityIndex);
        if (age == 0) {
            ageField.setTextAtEnd("");
        } else {
            ageField.setTextAtEnd(age + "");
        }

        // Ending with setActive also updates the status text. When the profile is active, it
        // copies the just-filled widget values back into the cached fields.
        if (activeFlag == 0) {
            setActive(false);
        } else {
            setActive(true);
        }
    }

    public void onDataReceived(byte[] data) {
        // Kept for the upload in onCommand and for the record cache in onSaved.
        photoBytes = data;
        // The image is built from the received bytes and fitted 10 pixels inside the photo frame,
        // as in the constructor.
        Image image = Image.createImage(data, 0, data.length);

        photoItem.setImage(image, photoItem.getWidth() - 10, photoItem.getHeight() - 10, Widget.colorBackground);

        MainCanvas.instance.showScreen(MainCanvas.instance.findFriendsScreen);
    }

    public void onSaved(String status) {
        // Only a status starting with "file saved" stores the photo and continues the save. Any
        // other status leaves the photo unstored and the profile unsent.
        if (status.startsWith("file saved")) {
            galmeVia.galmeVia_2.recordStore.write(profileFileName, photoBytes);
            saveProfile();
        }
    }
}
