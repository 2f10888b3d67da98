/*
 * Keeps message templates grouped under named groups, stores them in the record store, and lets
 * the user use, add, edit, rename and delete them. State lives in two vectors: groupNames by
 * position, and templateEntries, whose prefix is a group's position. Each change follows the same
 * order: change the vectors, call saveTemplates, call loadTemplates (which clears the list and
 * rereads the record), then call refreshList to rebuild the rows. Text comes in through
 * EmailScreen.edit, which calls back onText or onCancel, and the mode field records which edit is
 * pending.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import galmeVia.galmeVia_2;

/**
 * Lists template groups with their templates as child rows, stored in the "templatesFile" record.
 * The chosen template's text is appended to target.
 */
public final class TemplateScreen extends SoftKeyScreen
  implements ActionListener, TextInputListener, MenuListener
{
  /**
   * Group rows are indexed by their position in groupNames. Child rows carry their position in
   * templateEntries as their index.
   */
  private ContactTreeList list;
  /**
   * Set from outside. If it is null, a chosen template is not appended anywhere.
   */
  public T9TextInput target;
  /**
   * Three context menus that onLeftSoftKey swaps into optionMenu. onCommand tells them apart by
   * identity.
   */
  public OptionMenu emptyMenu = null;
  public OptionMenu groupMenu = null;
  public OptionMenu templateMenu = null;
  private Vector groupNames = new Vector();
  // entries are kept as "<group index>#<text>"
  private Vector templateEntries = new Vector();
  /**
   * True until the first onEnter loads the record. Later visits reuse the vectors already held in
   * memory.
   */
  private boolean dirty = true;
  /**
   * The pending edit read by onText: -1 none, 0 add template, 1 add group, 2 edit template, 3
   * rename group.
   */
  private int mode = -1;

  public TemplateScreen(int id, int x, int y, int w, int h)
  {
    super(id, x, y, w, h, 16777215);
    super.initTopBar("local:/data/pageLayoutTopTransparent.png", "local:/data/pageLayoutTopTransparent.png",
						 "local:/data/pageLayoutTopTransparent.png");
    this.list = new ContactTreeList(1, this, 3, 0, this.width - 6, this.height);
    this.list.setItemListener(this);
    // All four neighbour ids point at the list itself (id 1).
    this.list.setNeighbors(1, 1, 1, 1);
    addChild(this.list);
    setActiveChild(this.list);
    setLabels(LanguageManager.getString("menu"), LanguageManager.getString("vazgec"));
    this.optionMenu = new OptionMenu(101, this, true);
    this.optionMenu.addItem(LanguageManager.getString("sablonKullan"));
    this.optionMenu.addItem(LanguageManager.getString("geri"));
    this.optionMenu.addItem(LanguageManager.getString("sablonEkle"));
    this.optionMenu.addItem(LanguageManager.getString("grupEkle"));
    this.optionMenu.addItem(LanguageManager.getString("yardim"));
    this.optionMenu.listener = this;
    this.emptyMenu = new OptionMenu(101, this, true);
    this.emptyMenu.addItem(LanguageManager.getString("grupEkle"));
    this.emptyMenu.addItem(LanguageManager.getString("yardim"));
    this.emptyMenu.addItem(LanguageManager.getString("geri"));
    this.emptyMenu.listener = this;
    this.groupMenu = new OptionMenu(101, this, true);
    this.groupMenu.addItem(LanguageManager.getString("sablonEkle"));
    this.groupMenu.addItem(LanguageManager.getString("grupEkle"));
    this.groupMenu.addItem(LanguageManager.getString("grupDuzenle"));
    this.groupMenu.addItem(LanguageManager.getString("grupSil"));
    this.groupMenu.addItem(LanguageManager.getString("yardim"));
    this.groupMenu.addItem(LanguageManager.getString("geri"));
    this.groupMenu.listener = this;
    this.templateMenu = new OptionMenu(101, this, true);
    this.templateMenu.addItem(LanguageManager.getString("sablonKullan"));
    this.templateMenu.addItem(LanguageManager.getString("sablonEkle"));
    this.templateMenu.addItem(LanguageManager.getString("grupEkle"));
    this.templateMenu.addItem(LanguageManager.getString("sablonDuzenle"));
    this.templateMenu.addItem(LanguageManager.getString("sablonSil"));
    this.templateMenu.addItem(LanguageManager.getString("yardim"));
    this.templateMenu.addItem(LanguageManager.getString("geri"));
    this.templateMenu.listener = this;
  }

  /**
   * The new group is appended, so after the rebuild it is the last row, and that row is then
   * selected.
   */
  private void addGroup(String name)
  {
    this.groupNames.addElement(name);
    saveTemplates();
    loadTemplates();
    refreshList();
    this.list.selectItem(this.groupNames.size() - 1);
  }

  /**
   * Adds the template to the group of the selected row, and does nothing when no row is selected.
   * The entry goes to the end of templateEntries, so after the rebuild it is that group's last
   * child, which is opened and selected. Example: with group 1 selected, text "Hi" is stored as
   * "1#Hi".
   */
  private void addTemplate(String text)
  {
    int selected = this.list.getSelectedIndex();
    if (selected != -1)
    {
      this.templateEntries.addElement(selected + "#" + text);
      saveTemplates();
      loadTemplates();
      refreshList();
      this.list.selectItem(this.list.getSelectedIndex());
      this.list.selectedItem.setOpenState(1);
      this.list.selectedItem.selectChild(this.list.selectedItem.getChildCount() - 1);
    }
  }

  /**
   * Replaces the name in place. Entries refer to their group by position, so they stay attached.
   * The group is reselected and shown closed.
   */
  private void renameGroup(String name)
  {
    int selected = this.list.getSelectedIndex();
    if (selected != -1)
    {
      this.groupNames.setElementAt(name, selected);
      saveTemplates();
      loadTemplates();
      refreshList();
      this.list.selectItem(selected);
      this.list.selectedItem.setOpenState(0);
    }
  }

  /**
   * Replaces the entry at the selected child's stored index, using the selected group as prefix
   * and the new text. The group is then reselected and opened.
   */
  private void updateEntry(String text)
  {
    int selected = this.list.getSelectedIndex();
    if (selected != -1)
    {
      int entryIndex = this.list.selectedItem.selectedChild.index;
      this.templateEntries.setElementAt(selected + "#" + text, entryIndex);
      saveTemplates();
      loadTemplates();
      refreshList();
      this.list.selectItem(selected);
      this.list.selectedItem.setOpenState(1);
    }
  }

  public final void onEnter()
  {
    // The record is loaded and the list built on the first visit only.
    if (this.dirty)
    {
      this.dirty = false;
      loadTemplates();
      refreshList();
    }
    // The list has no selected item while it has no group.
    if (this.list.selectedItem != null)
      this.list.selectedItem.setOpenState(1);
  }

  /**
   * Adds rows without clearing the list, so it may run only after loadTemplates has cleared it.
   * Group rows are added first so that child rows can refer to them by group index. The split uses
   * the first '#', so text may itself contain '#': "0#a#b" gives group 0 and text "a#b".
   */
  private void refreshList()
  {
    for (int i = 0; i < this.groupNames.size(); i++)
      this.list.addItem((String)this.groupNames.elementAt(i), i);
    for (int i = 0; i < this.templateEntries.size(); i++)
    {
      String entry = (String)this.templateEntries.elementAt(i);
      int group = Integer.parseInt(entry.substring(0, entry.indexOf("#")));
      String text = entry.substring(entry.indexOf("#") + 1);
      this.list.addChildItem(group, i, this, text);
    }
  }

  /**
   * Activating a row uses its template, the same as the use command.
   */
  public final void onItemAction()
  {
    returnWithSelection();
  }

  /**
   * Command numbers are positions in whichever menu optionMenu holds. If the addItem calls in the
   * constructor are reordered, these cases must be reordered too.
   */
  public final void onCommand(int command)
  {
    String value;
    String label;
    if (this.optionMenu == this.emptyMenu)
      switch (command)
      {
      case 0:
        // mode is set before edit opens the input screen, because onText chooses its action from
        // mode when the text comes back.
        this.mode = 1;
        MainCanvas.instance.emailScreen.edit(this, LanguageManager.getString("grupIsmi") + " : ", "");
        return;
      case 1:
        MainCanvas.instance.helpScreen.showHelp(HelpScreen.templateHelp, this);
        return;
      case 2:
        MainCanvas.instance.showScreen(MainCanvas.instance.mainMenuScreen);
        return;
      }
    else if (this.optionMenu == this.groupMenu)
      switch (command)
      {
      case 0:
        this.mode = 0;
        MainCanvas.instance.emailScreen.edit(this, LanguageManager.getString("sablon") + " : ", "");
        return;
      case 1:
        this.mode = 1;
        MainCanvas.instance.emailScreen.edit(this, LanguageManager.getString("grupIsmi") + " : ", "");
        return;
      // Edit command: a group row is prefilled with its title and leads to a rename, a template
      // row is prefilled with its text and leads to an update.
      case 2:
        if (this.list.selectedItem == null)
          return;
        // selectedIndex -1 marks a group header row; any other value marks a template row.
        if (this.list.selectedItem.selectedIndex == -1)
        {
          this.mode = 3;
          label = LanguageManager.getString("grupIsmi");
          value = this.list.selectedItem.title;
        }
        else
        {
          if (this.list.selectedItem.selectedChild == null)
            return;
          this.mode = 2;
          label = LanguageManager.getString("sablon");
          value = this.list.selectedItem.selectedChild.text;
        }
        MainCanvas.instance.emailScreen.edit(this, label + " : ", value);
        return;
      // Deletes the selected group together with its templates, or the single selected template.
      case 3:
        deleteItem();
        return;
      case 4:
        MainCanvas.instance.helpScreen.showHelp(HelpScreen.templateHelp, this);
        return;
      case 5:
        MainCanvas.instance.showScreen(MainCanvas.instance.mainMenuScreen);
        return;
      }
    else
      switch (command)
      {
      // In templateMenu, "sablonKullan" comes first, so every shared command sits one position
      // later than in groupMenu.
      case 0:
        returnWithSelection();
        return;
      case 1:
        this.mode = 0;
        MainCanvas.instance.emailScreen.edit(this, LanguageManager.getString("sablon") + " : ", "");
        return;
      case 2:
        this.mode = 1;
        MainCanvas.instance.emailScreen.edit(this, LanguageManager.getString("grupIsmi") + " : ", "");
        return;
      case 3:
        if (this.list.selectedItem == null)
          return;
        if (this.list.selectedItem.selectedIndex == -1)
        {
          this.mode = 3;
          label = LanguageManager.getString("grupIsmi");
          value = this.list.selectedItem.title;
        }
        else
        {
          if (this.list.selectedItem.selectedChild == null)
            return;
          this.mode = 2;
          label = LanguageManager.getString("sablon");
          value = this.list.selectedItem.selectedChild.text;
        }
        MainCanvas.instance.emailScreen.edit(this, label + " : ", value);
        return;
      case 4:
        deleteItem();
        return;
      case 5:
        MainCanvas.instance.helpScreen.showHelp(HelpScreen.templateHelp, this);
        return;
      case 6:
        MainCanvas.instance.showScreen(MainCanvas.instance.mainMenuScreen);
      }
  }

  public final void onLeftSoftKey()
  {
    updateMenuState();
    showOptionMenu();
  }

  public final void onRightSoftKey()
  {
    MainCanvas.instance.showScreen(MainCanvas.instance.mainMenuScreen);
  }

  public final void onFireKey()
  {
  }

  /**
   * EmailScreen calls this when input is abandoned. The pending edit is dropped and this screen is
   * shown again.
   */
  public final void onCancel()
  {
    this.mode = -1;
    MainCanvas.instance.showScreen(this);
  }

  /**
   * Applies the text according to the pending mode, then clears mode and returns here. With mode
   * -1 the text is ignored.
   */
  public final void onText(String text)
  {
    switch (this.mode)
    {
    case 0:
      addTemplate(text);
      break;
    case 1:
      addGroup(text);
      break;
    case 2:
      updateEntry(text);
      break;
    case 3:
      renameGroup(text);
    }
    this.mode = -1;
    MainCanvas.instance.showScreen(this);
  }

  /**
   * On first run, when there is no record yet, seeds one default group with four templates in
   * group 0 and saves them before reading. Records starting with "g" are groups and lose their
   * two-character "g#" prefix; every other record is kept whole as an entry.
   */
  private void loadTemplates()
  {
    if (!RecordCache.contains("templatesFile"))
    {
      this.groupNames.addElement(LanguageManager.getString("genel"));
      this.templateEntries.addElement("0#" + LanguageManager.getString("tmpMsg1"));
      this.templateEntries.addElement("0#" + LanguageManager.getString("tmpMsg2"));
      this.templateEntries.addElement("0#" + LanguageManager.getString("tmpMsg3"));
      this.templateEntries.addElement("0#" + LanguageManager.getString("tmpMsg4"));
      saveTemplates();
    }
    this.list.clearItems();
    this.groupNames.removeAllElements();
    this.templateEntries.removeAllElements();
    DataInputStream in;
    // A null stream leaves the list and both vectors empty. A read error stops the loop but keeps
    // what was read so far.
    if ((in = galmeVia_2.recordStore.readStream("templatesFile")) != null)
    {
      int index = 0;
      try
      {
        int count = in.readInt();
        for (index = 0; index < count; index++)
        {
          String record;
          if ((record = in.readUTF()).startsWith("g"))
            this.groupNames.addElement(record.substring(2));
          else
            this.templateEntries.addElement(record);
        }
      }
      catch (IOException e)
      {
      }
    }
  }

  /**
   * A group row deletes the group and its templates and renumbers the remaining ones. A template
   * row deletes one entry by its stored index.
   */
  private void deleteItem()
  {
    if (this.list.selectedItem == null)
      return;
    if ((this.list.selectedItem.selectedIndex == -1) && (this.list.getSelectedIndex() != -1))
    {
      int group = this.list.getSelectedIndex();
      this.groupNames.removeElementAt(group);
      String entry;
      for (int index = 0; index < this.templateEntries.size(); index++)
      {
        // index is stepped back after a removal so that the element moved into this slot is
        // checked too. The "#" in the prefix keeps group 1 from matching "11#...".
        if (((String)this.templateEntries.elementAt(index)).startsWith(group + "#"))
        {
          this.templateEntries.removeElementAt(index);
          index--;
        }
      }
      // shift the group index of entries that belonged to later groups
      for (int index = 0; index < this.templateEntries.size(); index++)
      {
        entry = (String)this.templateEntries.elementAt(index);
        int entryGroup;
        // Example: deleting group 1 out of three turns "2#x" into "1#x", which matches the new
        // position of its group.
        if ((entryGroup = Integer.parseInt(entry.substring(0, entry.indexOf("#")))) > group)
          this.templateEntries.setElementAt(entryGroup - 1 + "#" + entry.substring(entry.indexOf("#") + 1), index);
      }
    }
    else
    {
      if (this.list.selectedItem.selectedChild == null)
        return;
      // Child rows carry their position in templateEntries, so the entry can be removed directly.
      this.templateEntries.removeElementAt(this.list.selectedItem.selectedChild.index);
    }
    saveTemplates();
    loadTemplates();
    refreshList();
    // After any delete, the first row is selected; with no group left, nothing is (the list
    // keeps its last group selected when emptied).
    this.list.selectItem(0);
    if (this.groupNames.size() == 0)
      this.list.selectedItem = null;
    else
      this.list.selectedItem.selectChild(-1);
  }

  public final void handleResult(OptionMenu menu, String value)
  {
  }

  /**
   * No selection gives emptyMenu, a group row gives groupMenu, and a template row gives
   * templateMenu. This must run before showOptionMenu.
   */
  private void updateMenuState()
  {
    if (this.list.selectedItem == null)
      this.optionMenu = this.emptyMenu;
    else
      switch (this.list.selectedItem.selectedIndex == -1 ? 1 : 0)
      {
      case 1:
        this.optionMenu = this.groupMenu;
        break;
      default:
        this.optionMenu = this.templateMenu;
      }
  }

  /**
   * Appends the selected template's text to target. With no selection or no template, the
   * NullPointerException is swallowed. Returns to the main menu either way.
   */
  private void returnWithSelection()
  {
    try
    {
      if (this.target != null)
        this.target.appendText(this.list.selectedItem.selectedChild.text);
    }
    catch (NullPointerException e)
    {
    }
    MainCanvas.instance.showScreen(MainCanvas.instance.mainMenuScreen);
  }

  /**
   * Removes the stored record and writes the whole list again. The count covers groups plus
   * entries, which loadTemplates reads back as one sequence. If the write fails (a full store),
   * the old record is written back, so the templates stored before are kept.
   */
  private void saveTemplates()
  {
    byte[] old = galmeVia_2.recordStore.read("templatesFile");
    galmeVia_2.recordStore.remove("templatesFile");
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try
    {
      // groups are written with a "g#" prefix, followed by the template entries
      out.writeInt(this.groupNames.size() + this.templateEntries.size());
      for (int i = 0; i < this.groupNames.size(); i++)
        out.writeUTF("g#" + this.groupNames.elementAt(i));
      for (int i = 0; i < this.templateEntries.size(); i++)
        out.writeUTF((String)this.templateEntries.elementAt(i));
      // Example: one group and four entries write the count 5, then one "g#" string, then the four
      // entries.
      if (!galmeVia_2.recordStore.write("templatesFile", bytes.toByteArray()) && old != null)
        galmeVia_2.recordStore.write("templatesFile", old);
      out.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
