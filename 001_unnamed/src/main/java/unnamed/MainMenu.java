/*
 * Main contact-list screen that holds the EntryList and builds four option menus. On the left soft
 * key it picks one of those menus from the current group and member selection, then shows it.
 * onCommand dispatches by whichever menu is set in optionMenu and by the item index, so the
 * addItem order in the constructor and the case numbers must stay in step. Adding a contact passes
 * this screen as listener to emailScreen.edit; onText then checks the entered address and sends
 * the request, and onCancel returns here. The right soft key opens settingsForm.
 */
package unnamed;

import galmeVia.galmeVia_2;

public final class MainMenu extends Form implements MenuListener, TextInputListener {
    public EntryList contactList;

    public OptionMenu openGroupMenu = null;
    public OptionMenu closedGroupMenu = null;
    public OptionMenu blockedFriendMenu = null;
    public OptionMenu friendMenu = null;

    public MainMenu (int id, int x, int y, int w, int h) {
        super (id, x, y, w, h, 0xFFFFFF);
        closedGroupMenu = null;
        blockedFriendMenu = null;
        friendMenu = null;
        // The list fills the whole form area.
        contactList = new EntryList (1, this, 0, 0, width, height);
        contactList.setNeighbors (-1, -1, -1, 1);
        this.addChild (contactList);
        // Initial focus goes to the list, whose selectedGroup every command relies on.
        this.defaultFocus = contactList;
        this.setLabels (LanguageManager.getString ("menu"),
                LanguageManager.getString ("ayarlar"));

        // The addItem order fixes the target indices in onCommand. Both group menus share indices
        // 1 to 7 and differ only in item 0.
        openGroupMenu = new OptionMenu (101, this, true);
        openGroupMenu.addItem (LanguageManager.getString ("grubuKapat"));
        openGroupMenu.addItem (LanguageManager.getString ("arkadasBul"));
        openGroupMenu.addItem (LanguageManager.getString ("profilim"));
        openGroupMenu.addItem (LanguageManager.getString ("kisiEkle"));
        openGroupMenu.addItem (LanguageManager.getString ("tavsiyeEt"));
        openGroupMenu.addItem (LanguageManager.getString ("yardim"));
        openGroupMenu.addItem (LanguageManager.getString ("hakkinda"));
        openGroupMenu.addItem (LanguageManager.getString ("oturumKapat"));
        openGroupMenu.listener = this;

        closedGroupMenu = new OptionMenu (101, this, true);
        closedGroupMenu.addItem (LanguageManager.getString ("grubuAc"));
        closedGroupMenu.addItem (LanguageManager.getString ("arkadasBul"));
        closedGroupMenu.addItem (LanguageManager.getString ("profilim"));
        closedGroupMenu.addItem (LanguageManager.getString ("kisiEkle"));
        closedGroupMenu.addItem (LanguageManager.getString ("tavsiyeEt"));
        closedGroupMenu.addItem (LanguageManager.getString ("yardim"));
        closedGroupMenu.addItem (LanguageManager.getString ("hakkinda"));
        closedGroupMenu.addItem (LanguageManager.getString ("oturumKapat"));
        closedGroupMenu.listener = this;

        // Both friend menus have 11 items and differ only at index 4. onCommand handles index 4
        // the same way for both.
        blockedFriendMenu = new OptionMenu (101, this, true);
        blockedFriendMenu.addItem (LanguageManager.getString ("sohbetEt"));
        blockedFriendMenu.addItem (LanguageManager.getString ("arkadasBul"));
        blockedFriendMenu.addItem (LanguageManager.getString ("profilGoruntule"));
        blockedFriendMenu.addItem (LanguageManager.getString ("profilim"));
        blockedFriendMenu.addItem (LanguageManager.getString ("engeliKaldir"));
        blockedFriendMenu.addItem (LanguageManager.getString ("kisiEkle"));
        blockedFriendMenu.addItem (LanguageManager.getString ("kisiyiSil"));
        blockedFriendMenu.addItem (LanguageManager.getString ("tavsiyeEt"));
        blockedFriendMenu.addItem (LanguageManager.getString ("yardim"));
        blockedFriendMenu.addItem (LanguageManager.getString ("hakkinda"));
        blockedFriendMenu.addItem (LanguageManager.getString ("oturumKapat"));
        blockedFriendMenu.listener = this;

        friendMenu = new OptionMenu (101, this, true);
        friendMenu.addItem (LanguageManager.getString ("sohbetEt"));
        friendMenu.addItem (LanguageManager.getString ("arkadasBul"));
        friendMenu.addItem (LanguageManager.getString ("profilGoruntule"));
        friendMenu.addItem (LanguageManager.getString ("profilim"));
        friendMenu.addItem (LanguageManager.getString ("engelle"));
        friendMenu.addItem (LanguageManager.getString ("kisiEkle"));
        friendMenu.addItem (LanguageManager.getString ("kisiyiSil"));
        friendMenu.addItem (LanguageManager.getString ("tavsiyeEt"));
        friendMenu.addItem (LanguageManager.getString ("yardim"));
        friendMenu.addItem (LanguageManager.getString ("hakkinda"));
        friendMenu.addItem (LanguageManager.getString ("oturumKapat"));
        friendMenu.listener = this;
    }

    public final void onReady() {}

    public final void onCommand (final int command) {
        // optionMenu is the menu chooseMenu set before showing it; with any other menu the command
        // is ignored.
        if (optionMenu == openGroupMenu || optionMenu == closedGroupMenu) {
            switch (command) {
                case 0:
                    // Group menus are chosen only with the header selected, so toggling here
                    // leaves no member selected inside a closed group.
                    contactList.selectedGroup.toggleOpen ();
                    break;
                case 1:
                    MainCanvas.instance.showScreen (MainCanvas.instance.findFriendsScreen);
                    break;
                case 2:
                    MainCanvas.instance.showScreen (MainCanvas.instance.statusSettingsForm);
                    MainCanvas.instance.statusSettingsForm.returnScreen = MainCanvas.instance.mainMenuScreen;
                    break;
                case 3:
                    // this receives the entry in onText, or a call to onCancel if the editor is
                    // dismissed.
                    MainCanvas.instance.emailScreen.edit(this, LanguageManager.getString("mailAdresi") + " : ", "@hotmail.com");
                    break;
                case 4:
                    MainCanvas.instance.showScreen (MainCanvas.instance.inviteScreen);
                    break;
                case 5:
                    // Joins six help sections with newlines; the friend menus build the same text
                    // at index 8.
                    String helpText = (HelpScreen.findFriendHelp + "\n" + HelpScreen.chatHelp +
                                       "\n" + HelpScreen.contactListHelp + "\n" + HelpScreen.addContactHelp +
                                       "\n" + HelpScreen.adviceHelp + "\n" + HelpScreen.profileHelp);
                    MainCanvas.instance.helpScreen.showHelp (helpText, MainCanvas.instance.mainMenuScreen);
                    break;
                case 6:
                    MainCanvas.instance.helpScreen.showAbout(MainCanvas.instance.mainMenuScreen);
                    break;
                case 7:
                    // Log out is the last item in each menu: index 7 in the group menus and 10 in
                    // the friend menus.
                    galmeVia_2.logOut ();
                    break;
            }
        }
        else if (optionMenu == blockedFriendMenu || optionMenu == friendMenu
                ) {
            switch (command) {
                case 0:
                    // Friend menus are chosen only when selectedItem was non-null, which every
                    // case here relies on.
                    contactList.selectedGroup.selectedItem.openChatWindow (true);
                    break;
                case 1:
                    MainCanvas.instance.showScreen (MainCanvas.instance.findFriendsScreen);
                    break;
                case 2:
                    // The status shown is the statusLabels entry for the member's presenceCode.
                    String friendInfo =
                            LanguageManager.getString ("mailAdresi") + " : " + contactList.selectedGroup.selectedItem.email +
                            ", \n" + LanguageManager.getString ("nick") + " : " +
                            contactList.selectedGroup.selectedItem.nickname + ", \n" + LanguageManager.getString ("durum") + " : " +
                            MainCanvas.instance.loginPage.statusLabels.get(contactList.selectedGroup.selectedItem.presenceCode);

                    MainCanvas.instance.helpScreen.showMessage (friendInfo, MainCanvas.instance.mainMenuScreen,
                            LanguageManager.getString ("tamam"), "");
                    break;
                case 3:
                    MainCanvas.instance.showScreen (MainCanvas.instance.statusSettingsForm);
                    MainCanvas.instance.statusSettingsForm.returnScreen = MainCanvas.instance.mainMenuScreen;
                    break;
                case 4:
                    galmeVia_2.pollThread.sendBlockList(contactList.selectedGroup.selectedItem.sessionId);
                    break;
                case 5:
                    MainCanvas.instance.emailScreen.edit(this, LanguageManager.getString("mailAdresi") + " : ", "@hotmail.com");
                    break;
                case 6:
                    // The removal request is sent by sessionId; this method does not change the
                    // list itself.
                    galmeVia_2.pollThread.sendRemoveContact(contactList.selectedGroup.selectedItem.sessionId);
                    break;
                case 7:
                    MainCanvas.instance.showScreen (MainCanvas.instance.inviteScreen);
                    break;
                case 8:
                    String helpText = (HelpScreen.findFriendHelp + "\n" + HelpScreen.chatHelp +
                                       "\n" + HelpScreen.contactListHelp + "\n" + HelpScreen.addContactHelp +
                                       "\n" + HelpScreen.adviceHelp + "\n" + HelpScreen.profileHelp);
                    MainCanvas.instance.helpScreen.showHelp (helpText, MainCanvas.instance.mainMenuScreen);
                    break;
                case 9:
                    MainCanvas.instance.helpScreen.showAbout(MainCanvas.instance.mainMenuScreen);
                    break;
                case 10:
                    galmeVia_2.logOut ();
                    break;
            }
        }
    }

    public final void onClose () {}

    public final void onLeftSoftKey () {
        // optionMenu must be chosen before showOptionMenu displays it; if chooseMenu sets nothing,
        // the menu shown last is reused.
        chooseMenu ();
        this.showOptionMenu ();
    }

    public final void onRightSoftKey () {
        MainCanvas.instance.showScreen (MainCanvas.instance.settingsForm);
    }

    public final void onFireKey () {}

    public final void onCancel () {
        // Dismissing the e-mail editor returns to the contact list.
        MainCanvas.instance.showScreen (MainCanvas.instance.mainMenuScreen);
    }

    public final void onText (final String email) {
        // an '@' after the first character, followed later by a '.'
        if (email.indexOf ("@") > 0 && email.indexOf ("@") < email.indexOf (".", email.indexOf (
                                                  "@")))
        {
            galmeVia_2.pollThread.sendAdd (email);
            MainCanvas.instance.helpScreen.showMessage (LanguageManager.getString (
                    "kisiEklemeTalebiGonderildi"), MainCanvas.instance.mainMenuScreen, LanguageManager.getString ("tamam"), "");
            return;
        }
        // An invalid address shows the message with emailScreen as the return screen, so the
        // address can be edited again.
        MainCanvas.instance.helpScreen.showMessage (LanguageManager.getString (
                "gecersizAdres"), MainCanvas.instance.emailScreen, LanguageManager.getString (
                "tamam"), "");
    }

    public final void handleResult (final OptionMenu menu, final String value) {}

    /**
     * With the header selected, the menu follows the open state. With a member selected,
     * isBlocked() true gives blockedFriendMenu and false gives friendMenu. A null member leaves
     * optionMenu unchanged.
     */
    private void chooseMenu () {
        // Requires contactList.selectedGroup to be non-null.
        if (contactList.selectedGroup.selectedIndex == -1) {
            if (contactList.selectedGroup.isOpen () == false) {
                optionMenu = closedGroupMenu;
            }
            else {
                optionMenu = openGroupMenu;
            }
        }
        else {
            if (contactList.selectedGroup.selectedItem != null &&
                    contactList.selectedGroup.selectedItem.isBlocked ()) {
                optionMenu = blockedFriendMenu;
            }
            else if (contactList.selectedGroup.selectedItem != null) {
                optionMenu = friendMenu;
            }
        }
    }
}
