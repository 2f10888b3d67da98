/*
 * Single-line text entry screen reused for any prompt through edit, which sets the title, prefills
 * the text, remembers the TextInputListener and shows the screen. The entered text goes back
 * through onText, from either the fire key or the menu's first item. The menu's second item
 * reports onCancel. The right soft key does nothing, so the screen is left only through what the
 * listener does.
 */
package unnamed;

public final class EmailScreen extends SoftKeyScreen
  implements MenuListener
{
  private T9TextInput addressField;
  /**
   * Null until edit is first called, and every callback is skipped while it is null.
   */
  private TextInputListener listener = null;

  public EmailScreen(int id, int x, int y, int w, int h)
  {
    super(id, x, y, w, h, 16777215);
    super.initTopBar("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png",
						 "local:/data/pageLayoutTopTransparent.png");
    this.addressField = new T9TextInput(1, this, 6, 0, this.width - 12);
    this.addressField.setTitle(LanguageManager.getString("mailAdresi") + " : ");
    addChild(this.addressField);
    setLabels(LanguageManager.getString("menu"), LanguageManager.getString("vazgec"));
    setActiveChild(this.addressField);
    this.optionMenu = new OptionMenu(101, this, true);
    this.optionMenu.addItem(LanguageManager.getString("ekle"));
    this.optionMenu.addItem(LanguageManager.getString("geri"));
    this.optionMenu.listener = this;
    layoutChildren();
  }

  /**
   * Command numbers follow the optionMenu items: 0 ("ekle") submits the text, 1 ("geri") cancels.
   */
  public final void onCommand(int command)
  {
    switch (command)
    {
    case 0:
      if (this.listener != null)
        this.listener.onText(this.addressField.text);
      break;
    case 1:
      if (this.listener != null)
        this.listener.onCancel();
      break;
    }
  }

  /**
   * The title given here replaces the one set in the constructor. Each call overwrites the
   * previous listener, so only the latest caller gets the result.
   */
  public final void edit(TextInputListener listener, String title, String text)
  {
    this.listener = listener;
    this.addressField.setTitle(title);
    this.addressField.setTextAtEnd(text);
    super.initTopBar("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png",
						 "local:/data/pageLayoutTopTransparent.png");
    MainCanvas.instance.showScreen(this);
  }

  public final void onLeftSoftKey()
  {
    showOptionMenu();
  }

  public final void onRightSoftKey()
  {
  }

  /**
   * The fire key submits the current text like "ekle", rather than cancelling.
   */
  public final void onFireKey()
  {
    if (this.listener != null)
      this.listener.onText(this.addressField.text);
  }

  public final void handleResult(OptionMenu menu, String value)
  {
  }
}
