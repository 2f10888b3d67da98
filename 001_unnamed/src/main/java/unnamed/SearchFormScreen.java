/*
 * A search form that collects gender, country, city, an age range and a photo flag in dropdowns
 * and a checkbox. The dropdown values are strings, with "-1" for the "farkEtmez" entry and array
 * indexes for countries and cities. Choosing a country repopulates the city list through
 * onItemEvent. On the left soft key, submitSearch checks that the profile panel is active and that
 * the minimum age does not exceed the maximum. It then sends a page-1 search, gives the same
 * parameters to the results panel for later paging, and switches the find-friends page to the
 * results.
 */
package unnamed;

import galmeVia.galmeVia_2;

public final class SearchFormScreen extends Form implements ItemListener {



    public DropdownBox genderField;
    public DropdownBox countryField;
    public DropdownBox cityField;
    public DropdownBox minAgeField;
    public DropdownBox maxAgeField;
    public CheckBoxItem photoCheckBox;

    public SearchFormScreen(int id, int x, int y, int w, int h) {
        super(id, x, y, w, h, 16777215);
        genderField = new DropdownBox(1, this, 5, 2, this.width - 16, 0, new StringBuffer().append(LanguageManager.getString("cinsiyet")).append(" : ").toString());
        genderField.addItem(LanguageManager.getString("farkEtmez"), "-1");
        genderField.addItem(LanguageManager.getString("bayan"), "0");
        genderField.addItem(LanguageManager.getString("bay"), "1");
        // The gender field's posY includes the form's posY, so subtracting this.posY gives a
        // form-relative offset, plus a 2 px gap.
        countryField = new DropdownBox(2, this, 5, (genderField.posY + genderField.getHeight()) - this.posY + 2, this.width - 16, 0, new StringBuffer().append(LanguageManager.getString("ulke")).append(" : ").toString());
        countryField.addItem(LanguageManager.getString("farkEtmez"), "-1");
        // Each country's value is its array index as text. Its dropdown position is one higher
        // because the "-1" entry comes first.
        for (int i = 0; i < galmeVia_2.countryNames.length; i++) {
            countryField.addItem(galmeVia_2.countryNames[i], new StringBuffer().append("").append(i).toString());
        }
        // The form listens to the country field so that a country change can rebuild the city
        // list.
        countryField.listener = this;
        cityField = new DropdownBox(3, this, 5, (countryField.posY + countryField.getHeight()) - this.posY + 2, this.width - 16, 0, new StringBuffer().append(LanguageManager.getString("sehir")).append(" :").toString());
        // The city list starts with every city listed.
        populateCities(true);
        minAgeField = new DropdownBox(4, this, 5, (cityField.posY + cityField.getHeight()) - this.posY + 2, (this.width - 16) / 2, 0, new StringBuffer().append(LanguageManager.getString("minYas")).append(" : ").toString());
        // The maximum-age box sits on the same row, 2 px to the right of the minimum-age box, and
        // each box takes half the width.
        maxAgeField = new DropdownBox(5, this, (minAgeField.posX + minAgeField.getWidth()) - this.posX + 2, (cityField.posY + cityField.getHeight()) - this.posY + 2, (this.width - 16) / 2, 0, new StringBuffer().append(LanguageManager.getString("maksYas")).append(" : ").toString());
        // Both boxes list the ages 10 to 89, so position p holds age 10 + p.
        for (int i = 10; i < 90; i++) {
            minAgeField.addItem(new StringBuffer().append("").append(i).toString(), new StringBuffer().append("").append(i).toString());
            maxAgeField.addItem(new StringBuffer().append("").append(i).toString(), new StringBuffer().append("").append(i).toString());
        }
        // Position 8 selects age 18 and position 15 selects age 25.
        minAgeField.selectIndex(8);
        maxAgeField.selectIndex(15);
        // The checkbox sits directly under the age row, with no gap.
        photoCheckBox = new CheckBoxItem(6, this, 5, (minAgeField.posY + minAgeField.getHeight()) - this.posY, this.width - 16);
        photoCheckBox.text = new StringBuffer().append(LanguageManager.getString("fotografliOlsun")).append(" : ").toString();
        photoCheckBox.setChecked(false);
        // Arguments are left, right, up and down, given as child ids 1 to 6. A value of -1 means
        // no move in that direction.
        genderField.setNeighbors(-1, -1, -1, 2);
        countryField.setNeighbors(-1, -1, 1, 3);
        cityField.setNeighbors(-1, -1, 2, 4);
        minAgeField.setNeighbors(-1, 5, 3, 6);
        maxAgeField.setNeighbors(4, -1, 3, 6);
        photoCheckBox.setNeighbors(-1, -1, 4, -1);
        addChild(genderField);
        addChild(countryField);
        addChild(cityField);
        addChild(minAgeField);
        addChild(maxAgeField);
        addChild(photoCheckBox);
        layoutChildren();
        setLabels(LanguageManager.getString("ara"), LanguageManager.getString("geri"));
        defaultFocus = genderField;
    }

    public final void onReset() {
    }

    public final void onIdle() {
    }

    public final void onEnter() {
        if (activeChild != null) {
            setActiveChild(activeChild);
        }
    }

    private void populateCities(boolean all) {
        // The list is always cleared and given the "-1" entry first. Passing false leaves only
        // that entry.
        cityField.clearEntries();
        cityField.addItem(LanguageManager.getString("farkEtmez"), "-1");
        if (all) {
            for (int i = 0; i < galmeVia_2.cityNames.length; i++) {
                cityField.addItem(galmeVia_2.cityNames[i], new StringBuffer().append("").append(i).toString());
            }
            return;
        }
    }

    public final void onItemEvent(DropdownBox source, int index) {
        // Position 1 in the country field is countryNames[0], whose value is "0", because the "-1"
        // entry sits at position 0.
        if (source.equals(countryField)) {
            // Only index 1 restores the full city list. Any other index leaves just the "-1"
            // entry.
            if (index == 1) {
                populateCities(true);
            } else {
                populateCities(false);
            }
        }
    }

    public final void onLeftSoftKey() {
        submitSearch();
    }

    public final void onRightSoftKey() {
        MainCanvas.instance.showScreen(MainCanvas.instance.mainMenuScreen);
    }

    public final void onFireKey() {
    }

    private void submitSearch() {
        // When the profile panel is inactive, the find-friends page switches to tab index 2 and a
        // message is shown there instead of searching.
        if (!MainCanvas.instance.findFriendsScreen.profilePanel.active) {
            MainCanvas.instance.findFriendsScreen.page.selectIndex(2);
            MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("profilaktifDegil"), MainCanvas.instance.findFriendsScreen, LanguageManager.getString("tamam"), "");
            return;
        }
        // Every age value is the number text added in the constructor, so parsing it succeeds.
        int minAge = Integer.parseInt(minAgeField.getCurrentValue());
        int maxAge = Integer.parseInt(maxAgeField.getCurrentValue());
        int photoFlag = 0;
        if (photoCheckBox.checked) {
            photoFlag = 1;
        }
        // Equal ages are allowed. Only a minimum above the maximum is rejected.
        if (minAge > maxAge) {
            MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("gecersizYasAraligi"), MainCanvas.instance.findFriendsScreen, LanguageManager.getString("tamam"), "");
            return;
        }
        // Sends the age range as "min-max", for example "18-25", and always asks for page 1.
        galmeVia_2.pollThread.sendSearch(genderField.getCurrentValue(), cityField.getCurrentValue(), countryField.getCurrentValue(), new StringBuffer().append(minAgeField.getCurrentValue()).append("-").append(maxAgeField.getCurrentValue()).toString(), photoFlag, 1);
        // The results screen keeps these parameters so it can request other pages of the same
        // search.
        MainCanvas.instance.findFriendsScreen.resultsPanel.setSearchParams(genderField.getCurrentValue(), cityField.getCurrentValue(), countryField.getCurrentValue(), new StringBuffer().append(minAgeField.getCurrentValue()).append("-").append(maxAgeField.getCurrentValue()).toString(), photoFlag);
        MainCanvas.instance.findFriendsScreen.page.selectIndex(1);
    }

    public final void handleResult(OptionMenu option, String text) {
    }
}
