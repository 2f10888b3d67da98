package unnamed;

/**
 * The modal "please wait" screen (blockScreen): shows one message and no soft keys until the next
 * screen is shown over it, such as the main menu after login or an error alert.
 */
public final class BlockScreen extends SoftKeyScreen
{
  private StatusItem textBox;

  public BlockScreen(int id, int x, int y, int w, int h)
  {
    super(id, x, y, w, h, 16777215);
    super.initTopBar("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png",
						 "local:/data/pageLayoutTopTransparent.png");
    setLabels("", "");
    this.textBox = new StatusItem(1, this, 6, 2, this.width - 12, this.height - 4);
    this.textBox.configure(1, 2, 16);
    addChild(this.textBox);
  }

  /**
   * Sets the text, which may carry colour markup, and shows this screen. Callers run on any
   * thread; the screen stays until someone shows another.
   */
  public final void showMessage(String text)
  {
    this.textBox.setText(text == null ? "" : text);
    MainCanvas.instance.showScreen(this);
  }

  /** Modal: the soft keys do nothing. */
  public final void onLeftSoftKey()
  {
  }

  public final void onRightSoftKey()
  {
  }

  public final void onFireKey()
  {
  }

  public final void handleResult(OptionMenu menu, String value)
  {
  }
}
