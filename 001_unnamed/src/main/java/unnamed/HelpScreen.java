/*
 * Shows a block of text on one reusable screen in two ways. showMessage, which showHelp and
 * showAbout also use, puts the screen in MODE_BACK: the left and fire keys go to returnTo and the
 * right key does nothing. askWithCallback puts it in MODE_CALLBACK: the left and fire keys call
 * onConfirm and the right key calls onCancel on the given ResultListener, both with the stored
 * callbackData. Both paths prefix the text with shade colour markup, set both soft key labels and
 * show the screen.
 */
package unnamed;

import galmeVia.galmeVia_2;

public final class HelpScreen extends SoftKeyScreen
{
  /**
   * mode is static, so every instance shares it. MODE_BACK and MODE_NONE are both 0, and
   * MODE_CALLBACK and MODE_ABOUT are both 1, so each pair compares equal.
   */
  public static byte mode = 0;
  public static byte MODE_BACK = 0;
  public static byte MODE_CALLBACK = 1;
  public static byte MODE_NONE = 0;
  public static byte MODE_ABOUT = 1;
  public static byte MODE_LAST = 2;
  /**
   * The help texts are read from LanguageManager once, when the class is initialized.
   */
  public static final String findFriendHelp = LanguageManager.getString("arkadasBulYardim");
  public static final String adviceHelp = LanguageManager.getString("tavsiyeYardim");
  public static final String addContactHelp = LanguageManager.getString("kisiEkleYardim");
  public static final String contactListHelp = LanguageManager.getString("kisiListesiYardim");
  public static String settingsHelp = LanguageManager.getString("ayarlarYardim");
  public static String loginHelp = LanguageManager.getString("girisYardim");
  public static final String profileHelp = LanguageManager.getString("profilimYardim");
  public static final String templateHelp = LanguageManager.getString("sablonYardim");
  public static final String pictureHelp = LanguageManager.getString("resimGondermeYardim");
  public static final String emoticonHelp = LanguageManager.getString("ifadeYardim");
  public static final String chatHelp = LanguageManager.getString("sohbetYardim");
  /**
   * Starts with colour markup, then embeds galmeVia_2.version ahead of the localized about text.
   */
  public static final String aboutText = " <clr#0x000000/> GalmeVia " + galmeVia_2.version + "\n\n" + LanguageManager.getString("hakkimizda");
  private StatusItem textBox;
  private ResultListener listener = null;
  private Object callbackData = null;

  public HelpScreen(int id, int x, int y, int w, int h)
  {
    super(id, x, y, w, h, 16777215);
    super.initTopBar("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png",
						 "local:/data/pageLayoutTopTransparent.png");
    // The left label starts empty. showMessage and askWithCallback set both labels on every call.
    setLabels("", LanguageManager.getString("geri"));
    this.textBox = new StatusItem(1, this, 6, 2, this.width - 12, this.height - 4);
    this.textBox.configure(1, 2, 16);
    this.textBox.maxChars = Integer.MAX_VALUE;
    addChild(this.textBox);
    setActiveChild(this.textBox);
  }

  /**
   * In MODE_BACK, returns to returnScreen. In callback mode, the left key reports onConfirm with
   * callbackData.
   */
  public final void onLeftSoftKey()
  {
    if (mode == MODE_BACK)
      MainCanvas.instance.replaceScreen(this.returnScreen);
    else if ((mode == MODE_CALLBACK) && (this.listener != null))
      this.listener.onConfirm(this.callbackData);
  }

  public final void onRightSoftKey()
  {
    if (mode == MODE_BACK)
      return;
    if ((mode == MODE_CALLBACK) && (this.listener != null))
      this.listener.onCancel(this.callbackData);
  }

  /**
   * The fire key behaves exactly like the left soft key.
   */
  public final void onFireKey()
  {
    onLeftSoftKey();
  }

  public final void showAbout(SoftKeyScreen returnTo)
  {
    showMessage(aboutText, returnTo, LanguageManager.getString("tamam"), "");
  }

  public final void showHelp(String text, SoftKeyScreen returnTo)
  {
    showMessage(text, returnTo, LanguageManager.getString("tamam"), "");
  }

  public final void handleResult(OptionMenu menu, String value)
  {
  }

  /**
   * Leaves returnScreen unchanged; the listener decides which screen comes next.
   */
  public final void askWithCallback(String text, ResultListener listener, String leftLabel, String rightLabel, Object callbackData)
  {
    mode = MODE_CALLBACK;
    this.textBox.setText(Widget.colorMarkup(Widget.colorShade) + text);
    this.listener = listener;
    this.callbackData = callbackData;
    setLabels(leftLabel, rightLabel);
    MainCanvas.instance.showScreen(this);
  }

  /**
   * A listener stored by an earlier askWithCallback stays in the field, but nothing calls it while
   * in MODE_BACK.
   */
  public final void showMessage(String text, SoftKeyScreen returnTo, String leftLabel, String rightLabel)
  {
    mode = MODE_BACK;
    this.textBox.setText(Widget.colorMarkup(Widget.colorShade) + text);
    setLabels(leftLabel, rightLabel);
    MainCanvas.instance.showScreen(this);
    // returnScreen is the screen that the left soft key returns to in MODE_BACK.
    this.returnScreen = returnTo;
  }
}
