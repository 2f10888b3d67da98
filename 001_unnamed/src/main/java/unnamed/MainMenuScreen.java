/*
 * Builds the main screen: a name label and a byte-count label across the top, and below them a tab
 * stack whose first tab holds the main menu and its contact list. addBytes keeps a running total
 * shared by all instances and shows it in kilobytes. The soft keys open the option menu or the
 * settings form. handleResult stores the option menu and a tab-type string, and onCommand reads
 * that string to map item indexes to actions, so handleResult must run before any command arrives.
 */
package unnamed;

import galmeVia.galmeVia_2;

public final class MainMenuScreen extends SoftKeyScreen implements MenuListener
{
	public EntryList contactList;
	public MarqueeLabel sizeLabel;
	public MarqueeLabel nameLabel;
	public CardStack tabs;
	public static int totalBytes=0;
	public String tabType;
	public MainMenuScreen(int id,int x,int y,int w,int h)
	{
		super(id,x,y,w,h,16777215);
		// Reserves the width of "99.9 K" plus 10 px for the size label. The name label takes the
		// rest of the width, less 6 px of margins.
		int sizeWidth = Widget.defaultFont.stringWidth("99.9 K") + 10;
		nameLabel = new MarqueeLabel(1,this,0,0,this.width-sizeWidth-6);
		sizeLabel = new MarqueeLabel(2,this,0,0,sizeWidth);

		tabs = new CardStack(3,this,0,0,this.width - 6, this.height - nameLabel.getHeight()-2);
		nameLabel.setPosition(3,0);
		sizeLabel.setPosition(this.width-sizeWidth-3,0);
		tabs.setPosition(3,nameLabel.getHeight()+2);

		nameLabel.setNeighbors(3,3,3,3);
		sizeLabel.setNeighbors(3,3,3,3);
		tabs.setNeighbors(3,3,3,3);

		// The menu starts just below the tab headers and fills the tab area. Its height adds the
		// bottom bar height back in.
		MainMenu mainMenu = new MainMenu(10,tabs.posX,tabs.posY + tabs.tabHeight + 2,
		tabs.width, tabs.height - tabs.tabHeight - CardStack.margin - 4 + SoftKeyScreen.bottomBarHeight);
		contactList = mainMenu.contactList;
		tabs.addItem(LanguageManager.getString("kisiler"),mainMenu,false);

		addChild(nameLabel);
		addChild(sizeLabel);
		addChild(tabs);
		setActiveChild(tabs);
		setLabels(LanguageManager.getString("menu"), LanguageManager.getString("ayarlar"));
	}

	public final void addBytes(int bytes)
	{
		// Each call adds 66 on top of the given count. For example, 100 bytes raises the total by
		// 166.
		totalBytes += bytes + 66;
		// Integer division shows whole kilobytes, so a total of 2047 displays as "1 K".
		sizeLabel.setText(new StringBuffer().append(totalBytes / 1024).append(" K").toString());
	}

     public final void onCommand(int index)
	{
		// The closable-tab menu has an extra first item that closes the selected tab. Every other
		// action therefore sits one index higher than in the "UnClosableTab" menu.
		if(tabType.equals("closableTab"))
			{
			switch(index)
				{
				case 0:
				tabs.removeSelected();
				break;
				case 1:
				MainCanvas.instance.showScreen(MainCanvas.instance.statusSettingsForm);
				break;
				case 2:
				MainCanvas.instance.helpScreen.showHelp(HelpScreen.profileHelp, this);
				break;
				case 3:
				MainCanvas.instance.helpScreen.showAbout(this);
				break;
				case 4:
				galmeVia_2.logOut();
				break;
				}
			return;
			}
		else if(tabType.equals("UnClosableTab"))
			{
			// A tab type matching neither string makes onCommand do nothing.
			switch(index)
				{
				case 0:
				MainCanvas.instance.showScreen(MainCanvas.instance.statusSettingsForm);
				break;
				case 1:
				MainCanvas.instance.helpScreen.showHelp(HelpScreen.profileHelp, this);
				break;
				case 2:
				MainCanvas.instance.helpScreen.showAbout(this);
				break;
				case 3:
				galmeVia_2.logOut();
				break;

				}
			}
	}


	public final void onLeftSoftKey()
	{
		showOptionMenu();
	}
	public final void onRightSoftKey()
	{
		MainCanvas.instance.showScreen(MainCanvas.instance.settingsForm);
	}
	public final void onFireKey(){}
	/**
	 * Keeps the menu as the option menu and takes its item callbacks. The left soft key brings
	 * the menu back.
	 */
	public final void handleResult(OptionMenu menu, String tab){
	optionMenu=menu;
	this.tabType = tab;
	menu.listener=this;
	
	}

}
