package unnamed;

import javax.microedition.lcdui.TextField;

/**
 * Recommend the program to a friend (inviteScreen): the user types a phone number and the
 * recommendation text goes to it as an SMS.
 */
public final class InviteScreen extends SoftKeyScreen
  implements MenuListener
{
  private T9TextInput numberField;

  public InviteScreen(int id, int x, int y, int w, int h)
  {
    super(id, x, y, w, h, 16777215);
    super.initTopBar("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png",
						 "local:/data/pageLayoutTopTransparent.png");
    this.numberField = new T9TextInput(1, this, 6, 0, this.width - 12);
    this.numberField.setTitle(LanguageManager.getString("tavsiyeEt") + " : ");
    // Digits only, up to a full international number.
    this.numberField.setInputMode(TextField.NUMERIC, 15);
    addChild(this.numberField);
    setLabels(LanguageManager.getString("menu"), LanguageManager.getString("geri"));
    setActiveChild(this.numberField);
    // Menu item order must match the onCommand cases 0 to 2.
    this.optionMenu = new OptionMenu(101, this, true);
    this.optionMenu.addItem(LanguageManager.getString("tavsiyeEt"));
    this.optionMenu.addItem(LanguageManager.getString("yardim"));
    this.optionMenu.addItem(LanguageManager.getString("geri"));
    this.optionMenu.listener = this;
    layoutChildren();
  }

  /**
   * Sends the recommendation to the typed number, clears the field and confirms with an alert
   * that returns to the screen this one was opened from. An empty number sends nothing.
   */
  private void send()
  {
    String number = this.numberField.text.trim();
    if (number.length() == 0)
      return;
    new SmsSender().send(LanguageManager.getString("tavsiyeMesaji"), number);
    this.numberField.setTextAtEnd("");
    MainCanvas.instance.helpScreen.showMessage(LanguageManager.getString("tavsiyeGonderildi"), this.returnScreen,
                                                  LanguageManager.getString("tamam"), "");
  }

  public final void onCommand(int command)
  {
    switch (command)
    {
    case 0:
      send();
      break;
    case 1:
      MainCanvas.instance.helpScreen.showHelp(HelpScreen.adviceHelp, this);
      break;
    case 2:
      MainCanvas.instance.showScreen(this.returnScreen);
      break;
    }
  }

  public final void onLeftSoftKey()
  {
    showOptionMenu();
  }

  /**
   * Reached only while the number field is not active; with it active, the right key deletes.
   */
  public final void onRightSoftKey()
  {
    MainCanvas.instance.showScreen(this.returnScreen);
  }

  /**
   * Fire sends, like the menu's first item.
   */
  public final void onFireKey()
  {
    send();
  }

  public final void handleResult(OptionMenu menu, String value)
  {
  }
}
