/*
 * Turns the selected map item, a TextItem, into a tabbed detail bubble, and turns the focused row
 * back into an action. onSelectionChanged rebuilds a TabPane with a main tab of rows and, when the
 * item has them, a detail tab and a ratings tab. It then installs the pane as selection and its
 * main list as selectionGroup. getUrl later reads the focused row: link rows give their own url,
 * while labelled rows are matched against the same key strings used to build them and become
 * strings such as "tel:", "dirto:" or "sendsms:", or are handled in place for paging and tabs.
 * onMessage serves image requests from a page, either from data cached on the item or by
 * dispatching a fetch.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public abstract class PlaceBubbleBase extends MapScreen
  implements MessageCallback
{

  private static final String callFormat = Strings.getString(18);
  private static final String dirToKey = Strings.getString(59);
  private static final String dirFromKey = Strings.getString(57);
  private static final String nearbyKey = Strings.getString(314);
  private static final String streetviewKey = Strings.getString(381);

  public static final String trafficFormat = Strings.getString(182);
  public static final String kmlFormatWithName = Strings.getString(183);
  public static final String kmlKey = Strings.getString(184);
  public static final String trafficKey = Strings.getString(185);
  public static final String kmlUrlKey = Strings.getString(186);
  public static final String reviewKey = Strings.getString(178);
  public static final String routeOverlayKey = Strings.getString(434);
  /** Attribution line of a result list: {0} is the provider. */
  public static final String SOURCE_FORMAT = Strings.getString(467);
  /** Title of a result list whose query is a web address. */
  public static final String WEB_RESULTS_TITLE = Strings.getString(468);
  /** Last line of a result that is a web link. */
  public static final String LINK_TEXT = Strings.getString(469);
  /** Line of a result that has details to show in its bubble. */
  public static final String MORE_INFO_TEXT = Strings.getString(470);

  public final String closeKey;
  public final String nextPageKey;
  public final String previousPageKey;
  public final String modifySearchKey;
  public final String sendSmsKey;
  private final String moreTabsKey;

  /**
   * Supplies the image decoder used by onMessage and the font factory used for the title row.
   */
  private Strings resources = Strings.getInstance();

  /**
   * Label of the subclass's own row, which getUrl answers with "hotkey:".
   */
  public abstract String getKey();

  public void onGroupChanged()
  {
  }

  public boolean previousPage()
  {
    return false;
  }

  public boolean nextPage()
  {
    return false;
  }

  /**
   * getUrl calls this before returning a KML load. The default drops nothing and returns false.
   */
  public boolean dropPending()
  {
    return false;
  }

  /**
   * Both casts assume every cell shown here is a TextItem.
   */
  public final int getWidth(Cell cell)
  {
    return ((TextItem)cell).getWidth();
  }

  public final int getHeight(Cell cell)
  {
    return ((TextItem)cell).getHeight();
  }

  public final TextItem getBubbleItem()
  {
    return (TextItem)getSelectedItem();
  }

  public final boolean hasVisibleItem()
  {
    TextItem item = (TextItem)getSelectedItem();
    // True only for a present item that is not hidden, is not of type 6 and is not selectable.
    if ((item != null) && (!item.isHidden) && (item.type != 6) && (!item.isSelectable()))
      return true;
    return false;
  }

  public final boolean isTelLink()
  {
    boolean isTel = false;

    // Because getUrl also acts on paging and tab rows, calling this while such a row is focused
    // performs that action.
    if (this.cursor.getDisplayMode() == 2)
    {
      String url = getUrl();
      if ((url != null) && (url.startsWith("tel:"))) {
        isTel = true;
      }
    }
    return isTel;
  }

  public void openLink()
  {
    // The close row closes the bubble instead of opening anything.
    if (this.closeKey.equals(getSelectedText())) {
        deselect();
        refreshSelection();
    } else {
        super.openLink();
    }
  }

  public PlaceBubbleBase(MainController linkHandler, MapView map, NavigationController navigation, Toolkit graphics, TileOverlay overlay)
  {
    super(linkHandler, map, navigation, graphics, overlay);
    // Touch screens get different labels for the next, previous and modify-search rows, and getUrl
    // compares against whichever was chosen here.
    this.moreTabsKey = Strings.getString(391);
    this.closeKey = Strings.getString(312);
    String str;
    if (Strings.isTouchScreen())
      str = Strings.getString(422);
    else
      str = Strings.getString(286);
      this.nextPageKey = str;
      str = Strings.isTouchScreen() ? Strings.getString(423) : Strings.getString(288);
      this.previousPageKey = str;
      str = Strings.isTouchScreen() ? Strings.getString(421) : Strings.getString(202);
      this.modifySearchKey = str;
      this.sendSmsKey = Strings.getString(342);
  }

  /**
   * Splits text at its first "http://" or "https://" link into the link, the link's host
   * and the text after the link (null where absent).
   */
  public static String[] splitHttpUrl(String text)
  {
    String[] parts = new String[3];
    int start = text.indexOf("http://");
    int secure = text.indexOf("https://");
    if (secure != -1 && (start == -1 || secure < start)) {
      start = secure;
    }
    if (start != -1) {
      text = text.substring(start);
      // The link ends at the first space, and that single space is left out of the rest.
      int end = text.indexOf(' ') == -1 ? text.length() : text.indexOf(' ');
      parts[0] = text.substring(0, end);
      // The host is whatever follows "://" up to the first slash.
      parts[1] = parts[0].substring(parts[0].indexOf("://") + "://".length());
      if (parts[1].indexOf('/') != -1) {
        parts[1] = parts[1].substring(0, parts[1].indexOf('/'));
      }
      if (end != text.length()) {
        parts[2] = text.substring(end + 1);
      }
    }
    return parts;
  }

  public final void onMessage(HtmlPage page, int requestId, String key, int kind, byte[] data)
  {
    switch (kind) {
    // An entry with this key and non-empty data is decoded and delivered at once. An entry without
    // data, or no matching entry, falls through to a fetch.
    case 2:
      PlaceResource[] entries = getBubbleItem().getEntries();
      for (int i = 0; i < entries.length; i++) {
        if (!entries[i].key.equals(key))
          continue;
        byte[] entryData = entries[i].data;
        if ((entryData == null) || (entryData.length <= 0))
          break;
        Bitmap image = this.resources.getImages().decode(entryData, 0, entryData.length);
        page.deliverResource(key, image);
        return;
      }

      // Not cached with the item: fetch it.
      FetchRequest request = new FetchRequest(page, key, kind);
      Dispatcher.getInstance().submit(request);
      break;
    case 1:
      // Only records the key as the controller's pending text.
      this.controller.pendingText = key;
      return;
    default:
      break;
    }
  }

  public final Holder buildNavigationMenu(String label) {
    int offset = this.cursor.getOffset();
    TextItem item = (TextItem)this.cursor.itemAt(offset);
    Toolkit menu = new Toolkit(5);
    // selectedIndex points at the item's text row. It is 0 normally, 1 when the back row comes
    // first, and -1 when the text is empty and no row is added for it.
    int selectedIndex = 0;
    String text = item.getText();
    if (item.hasBack()) {
      menu.put(Strings.getString(353), plainFont);
      selectedIndex = 1;
    }
    if (!StringUtil.isEmpty(text))
      menu.put(text, boldFont);
    else {
      selectedIndex = -1;
    }
    if (item.hasTraffic()) {
      menu.put(trafficKey, mutedFont);
    }
    if (item.hasRouteOverlay()) {
      menu.put(routeOverlayKey, mutedFont);
    }
    if (item.hasReview()) {
      menu.put(reviewKey, mutedFont);
    }
    menu.put(label, plainFont);
    return Toolkit.buildHolder(menu, selectedIndex);
  }

  public final String getUrl()
  {
    Widget widget = ((Menu)this.selection.getMenu()).getFocused();
    // Link rows carry their own url. Any widget that is neither a link nor a RouteTracker row
    // yields null.
    if (!(widget instanceof TruncatedLabelItem)) {
      if (widget instanceof RouteTracker) {
        String label = ((RouteTracker)widget).getLabel();
        TextItem item = getBubbleItem();
        String phone = item.getPhone();
        // The phone test runs first, so a row containing the phone text wins over every key below
        // and gives "tel:" plus the number.
        if ((!phone.equals("")) && (label.indexOf(phone) != -1))
          return "tel:" + item.getPhoneNumber();
        if ((label.equals(dirFromKey)) || (label.equals(dirToKey))) {
          String[] coords = item.getCoords();
          StringBuffer buffer = new StringBuffer();
          // Fields are joined by the character with code 3: the direction prefix and first
          // coordinate, then the second coordinate, then the item's text when it is not empty.
          if (!label.equals(dirFromKey))
            buffer.append("dirto:");
          else {
            buffer.append("dirfrom:");
          }
          buffer.append(coords[0]);
          buffer.append('\003');
          buffer.append(coords[1]);
          if (!StringUtil.isEmpty(item.getText())) {
            buffer.append('\003');
            buffer.append(item.getText());
          }
          return buffer.toString();
        }
        if (label.equals(getKey()))
          return "hotkey:";
        if (label.equals(nearbyKey))
          return "nearby:";
        // The next-page row only calls the nextPage hook, which returns false here, and nothing is
        // opened.
        if (label.equals(this.nextPageKey)) {
          nextPage();
          return null;
        }
        if (!label.equals(this.previousPageKey)) {
          // A label containing moreTabsKey is the paging row added to each tab. It cycles the tabs:
          // with 3 tabs, index 2 wraps to 0.
          if (label.indexOf(this.moreTabsKey) == -1) {
            if (label.equals(this.modifySearchKey)) {
              // The current display mode is appended, for example "modifysearch:2".
              return "modifysearch:" + this.cursor.getDisplayMode();
            }
            if (label.equals(this.sendSmsKey)) {
              String name;
              StringBuffer buffer = new StringBuffer();
              buffer.append("sendsms:");
              buffer.append(item.getPhoneNumber());
              // The item's text follows the number in square brackets, for example the number
              // followed by "[Cafe]".
              name = new StringBuffer().append("[").append(item.getText()).append("]").toString();
              buffer.append(name);
              return buffer.toString();
            }
            if (label.equals(streetviewKey)) {
              // openFromPlace is called with the item type first. The pano id and the point are
              // then joined by the same separator the direction rows use.
              Toolkit.openFromPlace(getBubbleItem().type);
              StringBuffer buffer = new StringBuffer();
              buffer.append("streetview_panoid:");
              buffer.append(item.getPanoId());
              buffer.append('\003');
              buffer.append(item.getPoint().toString());
              return buffer.toString();
            }
            // Only for KML items, a row matches when its label contains kmlKey or the item's KML
            // name.
            if ((item.isKml()) &&
              ((label.indexOf(kmlKey) != -1) || (label.indexOf(item.getKmlName()) != -1)))
            {
              EventLogger.logEvent((short)2, "kml");
              dropPending();
              return "kmlload:" + item.getKmlUrl();
            }
          }
          else if ((this.selection != null) && ((this.selection instanceof TabPane))) {
            // Switch to the next tab.
            TabPane tabs = (TabPane)this.selection;
            tabs.setSelectedIndex((tabs.index + 1) % tabs.getItems().size());
            return null;
          }
        }
        else {
          // The previousPage result is ignored and null is returned.
          previousPage();
        }
      }
      // Unmatched rows and the previous-page row end here with null.
      return null;
    }
    return ((TruncatedLabelItem)widget).url;
  }

  /**
   * Rebuilds the tab pane. There is always a main tab, a detail tab when the item has media, and
   * a ratings tab when there is a hint or a rating. The pane and main list then replace
   * selection and selectionGroup.
   */
  public void onSelectionChanged()
  {
    TextItem item = (TextItem)getSelectedItem();
    // Remember the focused row of each open tab so it can be restored.
    int[] focusIndexes = new int[3];
    focusIndexes[0] = -1;
    focusIndexes[1] = -1;
    focusIndexes[2] = -1;
    int tabIndex = 0;
    // Tab and focus carry over only when a pane exists and the display mode is 2. Otherwise the
    // new pane opens on tab 0 with default focus.
    if ((this.selection != null) &&
      (this.cursor.getDisplayMode() == 2)) {
      tabIndex = ((TabPane)this.selection).index;
      Vector oldTabs = ((TabPane)this.selection).getItems();
      // The three slots match the at most three tabs built below: main, detail and ratings.
      for (int t = 0; t < oldTabs.size(); t++) {
        Menu tabContent = (Menu)((CanvasPainter)oldTabs.elementAt(t)).target;
        focusIndexes[t] = tabContent.indexOf(tabContent.getFocused());
      }
    }
    TextRenderer tabRenderer = Palette.createDefault(false);

    int listHeight = Toolkit.getListHeight(false);
    // Compact screens take the bar offset off the list height.
    if (Strings.isCompact()) {
      listHeight -= Toolkit.getBarOffset();
    }
    TabPane tabPane = new TabPane(Toolkit.screenWidth, Toolkit.screenHeight, Toolkit.getBarHeight(), listHeight, tabRenderer, false);
    // Items with a back row get their own palette.
    if (item.hasBack()) {
      tabPane.setPalette(colorPalette);
    }
    Vector tabs = new Vector();
    Menu mainList = Toolkit.createMenu(tabPane);
    CanvasPainter fontFactory = this.resources.getFontFactory();

    TextRenderer textRenderer = Palette.createDefault(false);
    TextRenderer mutedRenderer = Palette.createMuted(false);
    if (item.hasBack())
    {
      createButton(textRenderer, Strings.getString(353), mainList);
    }

    StackPanel titlePanel = new StackPanel(true, 5);
    Bitmap icon = item.hasBack() ? item.icon : null;
    int titleWidth = getGroupWidth(mainList);

    if (icon != null) {
      titlePanel.add(new ImageItem(0, 0, icon));
      // The icon's width plus 5 comes off the title's room, so a 200-wide group with a 32-pixel
      // icon leaves 163.
      titleWidth -= icon.getWidth() + 5;
    }

    String title = item.getText();
    addButton(fontFactory.createTextRenderer(2, true, false, -16777216, true), title, titlePanel, titleWidth);
    mainList.add(titlePanel);

    if (item.hasBack()) {
      String fullName = item.getFirstName() + " " + item.getLastName();
      createButton(textRenderer, fullName, mainList);
      createDivider(mainList);
    }

    // The second line is skipped when it repeats the title. The third is skipped only when it
    // repeats the title and the second line is empty.
    if (!title.equals(item.getSecondLine()))
      createButton(textRenderer, item.getSecondLine(), mainList);
    if ((!title.equals(item.getThirdLine())) || (!StringUtil.isEmpty(item.getSecondLine())))
      createButton(textRenderer, item.getThirdLine(), mainList);
    String extra;
    // Traffic items show both extras, the second one unless it repeats the title, followed by a
    // muted traffic row.
    if (item.hasTraffic()) {
      extra = item.getFirstExtra();
      if (!StringUtil.isEmpty(extra)) {
        createButton(textRenderer, extra, mainList);
      }
      extra = item.getSecondExtra();
      if ((!StringUtil.isEmpty(extra)) && (!title.equals(extra))) {
        createButton(textRenderer, extra, mainList);
      }

      createButton(mutedRenderer, trafficKey, mainList);
    }
    if (item.hasRouteOverlay()) {
      createButton(mutedRenderer, routeOverlayKey, mainList);
    }
    if (item.hasReview()) {
      createButton(mutedRenderer, reviewKey, mainList);
    }
    if (item.hasHint()) {
      createButton(textRenderer, item.getHint(), mainList);
    }
    Geometry route = item.geometry;
    if ((route != null) && (!Strings.isCompact())) {
      // The close row appears only for items with geometry on screens that are not compact, and
      // openLink treats it as close.
      createLabelAt(this.closeKey, mainList, 4).setColors(-5636096, -5636096);
    }
    Widget focusTarget = null;
    if ((item.getPhone() != null) && (item.getPhone().length() > 0)) {
      // The call row is the first choice for the initial focus.
      focusTarget = createLabelAt(StringUtil.format(callFormat, item.getPhone()), mainList, 4);
    }
    TruncatedLabelItem linkItem = null;
    // The link row needs a back row and both labels.
    if ((item.hasBack()) && (!StringUtil.isEmpty(item.getRightLabel())) && (!StringUtil.isEmpty(item.getLeftLabel())))
    {
      linkItem = createLink(item.getLeftLabel(), item.getRightLabel(), mainList);
    }

    // Direction rows need geometry and route support. getUrl turns them into "dirto:" and
    // "dirfrom:".
    if ((route != null) && (Toolkit.supportsRoute())) {
      createLabelAt(dirToKey, mainList, 4);
      createLabelAt(dirFromKey, mainList, 4);
    }
    if (item.getPanoId() != null)
      createLabelAt(streetviewKey, mainList, 4);
    if (route != null) {
      int depth = route.getShapeKind();
      // The subclass's row needs shape kind 1 or 4 and an item that is not pending. The nearby row
      // leaves out transit, back-row and traffic items.
      if (((depth == 1) || (depth == 4)) && (!item.isPending()))
        createLabelAt(getKey(), mainList, 4);
      if ((!item.isTransit()) && (!item.hasBack()) && (!item.hasTraffic()))
        createLabelAt(nearbyKey, mainList, 4);
    }
    if ((item.isKml()) && (!StringUtil.isEmpty(item.getKmlUrl())))
    {
      String kmlName = item.getKmlName();
      int kmlType = item.getKmlType();

      // Type 1 adds no row. Type 0 is formatted with empty type text, and any other type with its
      // number, for example "3".
      if (kmlType != 1)
      {
        String typeText = "";
        if (kmlType != 0)
          typeText = "" + kmlType;
        if (StringUtil.isEmpty(kmlName))
          createLabelAt(StringUtil.format(kmlKey, typeText), mainList, 4);
        else
          createLabelAt(StringUtil.format(kmlFormatWithName, kmlName, typeText), mainList, 4);
      }
    }

    // Shown for badged items or items of type 2 while hasVisibleItem holds, with '9' as its
    // shortcut.
    if (((item.hasBadge()) || (item.type == 2)) && (hasVisibleItem())) {
      createLabelAt(this.modifySearchKey, mainList, 4).setShortcut('9', true);
    }

    // The initial focus is the call row, else the link row, else the first focusable row. A row
    // index saved from the previous pane overrides it.
    if (focusTarget == null) {
      if (linkItem == null)
        focusTarget = Toolkit.getFirstFocusable(mainList, 0);
      else
        focusTarget = linkItem;
    }
    if ((focusTarget != null) && (mainList.contains(focusTarget)))
      mainList.focus(focusTarget);
    if (focusIndexes[0] != -1) {
      mainList.focus(mainList.itemAt(focusIndexes[0]));
    }

    // Items with a back row and no point get a different main tab title.
    String mainTitle = (item.hasBack() && item.getPoint() == null) ? Strings.getString(53) : Strings.getString(2);

    tabs.addElement(new CanvasPainter(mainList, mainTitle, tabRenderer));
    if (item.hasMedia()) {
      Menu detailList;
      // Traffic items fill the detail tab from their HTML texts. Other items fill it from their
      // extra, left and right texts and their attribute tables.
      if (item.hasTraffic()) {
        detailList = Toolkit.createMenu(tabPane);
        String html = item.getHtml();
        String htmlA = item.getHtmlA();
        String htmlB = item.getHtmlB();

        if ((!StringUtil.isEmpty(html)) || (!StringUtil.isEmpty(htmlA)) || (!StringUtil.isEmpty(htmlB)))
        {
          String[] urlParts;
          // The main text is shown as an http link, as XML parsed into a page, or as plain text;
          // an empty one adds no row.
          if (!html.toLowerCase().startsWith("http://")) {
            if (html.startsWith("<?xml")) {
              HtmlPage htmlPage = new HtmlPage(detailList.getWidth(), this, null, detailList, false);
              try {
                int onlyIcon = 0;
                long start = System.currentTimeMillis();
                // The parse time is logged in milliseconds.
                htmlPage.parse(new ByteArrayInputStream(html.getBytes("UTF-8")), "UTF-8");
                EventLogger.appendEvent((short)22, "html", "" + (System.currentTimeMillis() - start));
                // A page that only wraps a single icon item is not shown.
                if ((htmlPage.getItemCount() == 1) && ((htmlPage.getChild(0) instanceof Menu))) {
                  Menu container = (Menu)htmlPage.getChild(0);
                  if ((container.getChildCount() == 1) && ((container.itemAt(0) instanceof ImageItem)) && (!((ImageItem)container.itemAt(0)).isEmpty()))
                  {
                    onlyIcon = 1;
                  }
                }if (onlyIcon == 0)
                  detailList.add(htmlPage);
              }
              catch (IOException ioException) {
                // On a read failure the exception is logged and the page is left out.
                EventLogger.logException("HTML", ioException);
              }
            } else if (!StringUtil.isEmpty(html)) {
              createButton(plainFont, html, detailList);
            }
          } else {
            urlParts = splitHttpUrl(html);
            createLink(urlParts[1], urlParts[0], detailList);
            if (!StringUtil.isEmpty(urlParts[2])) {
              createButton(plainFont, urlParts[2], detailList);
            }
          }
          // A divider separates the main text from the secondary texts only when the list already
          // has rows.
          if ((!StringUtil.isEmpty(htmlA) || !StringUtil.isEmpty(htmlB)) && (detailList.getChildCount() > 0))
            createDivider(detailList);

          if (!StringUtil.isEmpty(htmlA)) {
            // The first secondary text is wrapped in trafficFormat; the second is shown as it is.
            createButton(mutedFont, StringUtil.format(trafficFormat, htmlA), detailList);
          }
          if (!StringUtil.isEmpty(htmlB))
            createButton(mutedFont, htmlB, detailList);
        }
      }
      else {
        detailList = Toolkit.createMenu(tabPane);
        String itemExtra = item.getExtra();
        if (!StringUtil.isEmpty(itemExtra)) {
          createLink(TextItem.toLabel(itemExtra), item.getExtra(), detailList);
        }
        createLink(item.getLeftText(), item.getRightText(), detailList);
        PlaceAttributes[] attributes = item.getAttributes();
        // Each attribute table adds its named values, then its own key and value as a link.
        for (int a = 0; a < attributes.length; a++) {
          PlaceAttributes attribute = attributes[a];
          Hashtable values = attribute.attrs;
          String[] names = attribute.names;
          for (int n = 0; n < names.length; n++) {
            String name = names[n];
            String value = (String)values.get(name);
            // Values equal to the extra are skipped because the extra is already shown as a link
            // above.
            if (value.equals(item.getExtra()))
              continue;
            if (!value.startsWith("http://")) {
              TextRenderer[] renderers = { boldFont, plainFont };
              String[] parts = { name + ": ", value };
              Widget row = new WrappedTextLayout(4, 0, getGroupWidth(detailList), renderers, parts);
              row.focusable = true;
              detailList.add(row);
            } else {
              createLink(name, value, detailList);
            }
          }createLink(attribute.key, attribute.value, detailList);
        }
      }
      if (focusIndexes[1] != -1) {
        detailList.focus(detailList.itemAt(focusIndexes[1]));
      }
      else {
        // Without a saved index, focus goes to row 2.
        detailList.focus(2);
      }

      tabs.addElement(new CanvasPainter(detailList, Strings.getString(53), tabRenderer));
    }

    Menu ratingList;
    if ((item.hasHint()) || (item.getRating() > 0)) {
      MessageBuffer ratings = item.store.getMessage(118);
      ratingList = Toolkit.createMenu(tabPane);
      int reviewCount = ratings.getInt(4);
      // The label column is sized once, from the star label formatted with "8", so all the bars
      // line up.
      int labelWidth = plainFont.stringWidth(StringUtil.format(Strings.getString(229), new String[] { "8" }));
      if (ratings.hasField(5)) {
        int maxCount = 0; int countWidth = 0;
        // The first pass finds the largest count and the widest count text. The second pass adds
        // one bar per star from the top down, and index 0 uses its own label. Percent is relative
        // to the largest count, so counts 10 and 4 give 100 and 40.
        for (int star = 4; star >= 0; star--) {
          int count = ratings.getInt(5, star);
          maxCount = Math.max(maxCount, count);
          countWidth = Math.max(countWidth, plainFont.stringWidth(new StringBuffer().append("").append(count).toString()));
        }
        // There are no bars when every count is 0, which also avoids dividing by zero.
        if (maxCount > 0) {
          for (int star = 4; star >= 0; star--) {
            int count = ratings.getInt(5, star);
            String starLabel;
            if (star != 0) {
              starLabel = StringUtil.format(Strings.getString(229), new String[] { new StringBuffer().append("").append(star + 1).toString() });
            }
            else
              starLabel = Strings.getString(233);
            int percent = count * 100 / maxCount;
            // Bars are at most 240 wide.
            ratingList.add(new ProgressBar(Math.min(240, ratingList.getWidth()), plainFont, labelWidth, countWidth, starLabel, new StringBuffer().append("").append(count).toString(), percent));
          }
        }
      }
      // The label ends with the count in brackets, for example "(12)". The target joins the
      // point's x and y and the item index with commas after "/reviews.html?cid=".
      if ((reviewCount > 0) && (item.store.hasField(119))) {
        createLink(new StringBuffer().append(Strings.getString(271)).append(" (").append(reviewCount).append(")").toString(), new StringBuffer().append("/reviews.html?cid=").append(item.getPoint().x).append(',').append(item.getPoint().y).append(',').append(item.getIndex()).toString(), ratingList);
      }
    }
    else {
      ratingList = null;
    }
    if (ratingList != null) {
      tabs.addElement(new CanvasPainter(ratingList, Strings.getString(291), tabRenderer));
    }

    tabPane.setItems(tabs);
    // The saved tab index is applied only after all tabs are set.
    tabPane.setSelectedIndex(tabIndex);
    // Each tab on a paged pane gets a moreTabsKey row. getUrl recognises that row by moreTabsKey
    // and moves to the next tab.
    if (Toolkit.isPaged(tabPane)) {
      for (int t = 0; t < tabs.size(); t++) {
        Menu tabContent = (Menu)((CanvasPainter)tabs.elementAt(t)).target;
        // Added after setItems to every tab, the main one included.
        createLabelAt(this.moreTabsKey + " " + '»', tabContent, 4);
      }
    }

    // selection and selectionGroup are replaced only once the pane is complete.
    this.selection = tabPane;
    this.selectionGroup = mainList;
  }
}
