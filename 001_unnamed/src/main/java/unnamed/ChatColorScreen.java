/*
 * Settings screen with three drop-down boxes: incoming and outgoing message colour, each offering
 * the same eight colour names with hex string values, and a message-prefix choice. The boxes are
 * stacked top to bottom and linked for focus moves by id. The left soft key saves and applies
 * through MainCanvas's settingsForm. The right soft key returns to that form's returnScreen.
 */
package unnamed;

public final class ChatColorScreen extends Form
{
  /**
   * Field initializers run after the superclass constructor, so width and posY are already set
   * here. Each box's y offset is the previous box's bottom relative to the form: its posY plus its
   * height minus this.posY.
   */
  public DropdownBox incomingColor = new DropdownBox(1, this, 5, 2, this.width - 16, 0, LanguageManager.getString("gelenMesajRengi"));
  public DropdownBox outgoingColor = new DropdownBox(2, this, 5, this.incomingColor.posY + this.incomingColor.getHeight() - this.posY, this.width - 16, 0, LanguageManager.getString("gidenMesajRengi"));
  public DropdownBox previewBox = new DropdownBox(3, this, 5, this.outgoingColor.posY + this.outgoingColor.getHeight() - this.posY, this.width - 16, 0, LanguageManager.getString("mesajOnBilgisi"));

  public ChatColorScreen(int id, int x, int y, int w, int h)
  {
    super(id, x, y, w, h, 16777215);
    this.incomingColor.addItem(LanguageManager.getString("mavi"), "0x0000FF");
    this.incomingColor.addItem(LanguageManager.getString("sari"), "0xFFFF00");
    this.incomingColor.addItem(LanguageManager.getString("yesil"), "0x00FF00");
    this.incomingColor.addItem(LanguageManager.getString("kirmizi"), "0xFF0000");
    this.incomingColor.addItem(LanguageManager.getString("siyah"), "0x000000");
    this.incomingColor.addItem(LanguageManager.getString("turuncu"), "0xFF9900");
    this.incomingColor.addItem(LanguageManager.getString("pembe"), "0xFF0099");
    this.incomingColor.addItem(LanguageManager.getString("turkuaz"), "0x00CCFF");
    this.outgoingColor.addItem(LanguageManager.getString("mavi"), "0x0000FF");
    this.outgoingColor.addItem(LanguageManager.getString("sari"), "0xFFFF00");
    this.outgoingColor.addItem(LanguageManager.getString("yesil"), "0x00FF00");
    this.outgoingColor.addItem(LanguageManager.getString("kirmizi"), "0xFF0000");
    this.outgoingColor.addItem(LanguageManager.getString("siyah"), "0x000000");
    this.outgoingColor.addItem(LanguageManager.getString("turuncu"), "0xFF9900");
    this.outgoingColor.addItem(LanguageManager.getString("pembe"), "0xFF0099");
    this.outgoingColor.addItem(LanguageManager.getString("turkuaz"), "0x00CCFF");
    // The outgoing colour starts at index 5, the item with value 0xFF9900. No index is set for the
    // incoming box.
    this.outgoingColor.selectIndex(5);
    // Each prefix choice uses its localized text as its value, except the last, whose value is the
    // fixed string "hic".
    this.previewBox.addItem(LanguageManager.getString("saat"), LanguageManager.getString("saat"));
    this.previewBox.addItem(LanguageManager.getString("mailAdresi"), LanguageManager.getString("mailAdresi"));
    this.previewBox.addItem(LanguageManager.getString("nick"), LanguageManager.getString("nick"));
    this.previewBox.addItem(LanguageManager.getString("hicbiri"), "hic");
    // The last two arguments link ids 1, 2 and 3 as a chain, each box naming the one before and
    // after it. -1 stands for no neighbour.
    this.incomingColor.setNeighbors(-1, -1, -1, 2);
    this.outgoingColor.setNeighbors(-1, -1, 1, 3);
    this.previewBox.setNeighbors(-1, -1, 2, -1);
    addChild(this.incomingColor);
    addChild(this.outgoingColor);
    addChild(this.previewBox);
    layoutChildren();
    this.defaultFocus = this.incomingColor;
    setLabels(LanguageManager.getString("kaydet"), LanguageManager.getString("geri"));
  }

  public final void onShow()
  {
  }

  /**
   * Reapplies setActiveChild to the child that is already active, if any, each time the screen is
   * entered.
   */
  public final void onEnter()
  {
    if (this.activeChild != null)
      setActiveChild(this.activeChild);
  }

  public final void onHide()
  {
  }

  public final void onLeftSoftKey()
  {
    MainCanvas.instance.settingsForm.saveAndApply();
  }

  public final void onRightSoftKey()
  {
    MainCanvas.instance.showScreen(MainCanvas.instance.settingsForm.returnScreen);
  }

  public final void onFireKey()
  {
  }

  public final void handleResult(OptionMenu menu, String value)
  {
  }
}
