package unnamed;

/**
 * An empty screen (notifyScreen; profileScreen is a ProfileScreen) that nothing opens; its only key,
 * the right soft key, returns to the screen it was opened from.
 */
public class NotifyScreen extends SoftKeyScreen
{
  public NotifyScreen(int id, int x, int y, int w, int h)
  {
    super(id, x, y, w, h, 16777215);
    super.initTopBar("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png",
						 "local:/data/pageLayoutTopTransparent.png");
    setLabels("", LanguageManager.getString("geri"));
  }

  public final void onLeftSoftKey()
  {
  }

  public final void onRightSoftKey()
  {
    MainCanvas.instance.showScreen(this.returnScreen);
  }

  public final void onFireKey()
  {
  }

  public final void handleResult(OptionMenu menu, String value)
  {
  }
}
