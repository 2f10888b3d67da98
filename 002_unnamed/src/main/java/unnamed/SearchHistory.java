/*
 * Keeps a history of search result pages, one slot per page index, and lets the user move through
 * the rows and pages of the page that is shown. Key handling moves the selection across rows that
 * have a position. At the first or last such row, one press arms paging and a second press calls
 * nextPage or previousPage. Those methods either reopen a page already in history or ask the
 * controller for a new page query at an offset of ten rows per page; loading stays set until
 * openResults shows the page. applyCursor saves or clears the stored search when the cursor
 * changes, and restoreState reads it back from storage. onGroupChanged builds the list menu. The
 * fields history, index, pending, pagingArmed, loading and mode are shared by these paths.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class SearchHistory extends PlaceBubbleBase
{

	
	/**
	 * Result pages indexed by their page index; pushEntry trims the vector to index+1, so pages
	 * after the pushed one are dropped, and slots before it can be null after collapseHistory.
	 */
	private final Vector history;

	/**
	 * Slot of the page shown in history; -1 means no page, and hasPreviousPage is true only when
	 * this is above 0.
	 */
	private int index = -1;

	/**
	 * Set by the first page-key press at an edge row; whichever key comes next clears it again in
	 * handleUnhandledKey.
	 */
	private boolean pagingArmed = false;

	/**
	 * Selection mode that applyCursor applies to the next cursor; -1 lets applyCursor choose by
	 * the row count, and rememberMode fills it from the current page before paging.
	 */
	public byte mode = -1;

	/**
	 * Snapshot of the current history page taken by updatePending; reset restores it while
	 * editing, and isEditing needs it to be non-null.
	 */
	private SearchResults pending;

	/** A page was asked for and has not come yet. */
	private boolean loading;

	/**
	 * Label that getKey returns.
	 */
	private final static String FAVOURITE_LABEL = Strings.getString(303);

	/**
	 * Colour tables that onGroupChanged hands to setCells, together with the four below, only for
	 * sponsored rows.
	 */
	private static final int[][] NORMAL_PALETTE = { { 16777213, 16711669, 16580584 },
	                                         		{ 16711669, 15987904, 14274940 },
	                                         		{ 16580584, 14143355, 15197102 } };

    private static final int[] SINGLE_PALETTE = { 16515038, 13747822, 16448223 };

    private static final int[][] SELECTED_PALETTE = { { 16383962, 16383706 },
	                                                  { 13616237, 10588748 },
	                                                  { 16317147, 16052932 } };

	private static final int[][] HOVER_PALETTE = { { 16449251, 11510878, 13813650 },
	                                               { 16645875, 14803628, 11379549 },
	                                               { 16777213, 16382700, 15659986 } };

	private static final int[] BORDER_PALETTE = 	{ 16052938, 10457163, 15594695 };

	/**
	 * Scans the rows after the offset and is true when none has a position, including when the
	 * offset is the last row; with offset -1 the scan covers every row.
	 */
	private boolean hasNoEntriesAfter(){
		for(int i=cursor.getOffset()+1;i<cursor.size();++i){
			if(cursor.itemAt(i).getPosition()!=null)
				return false;
		}
		return true;
	}

	/**
	 * Mirror of hasNoEntriesAfter for rows before the offset; with offset -1 or 0 the loop does
	 * not run, so it returns true.
	 */
	private boolean hasNoEntriesBefore(){
		for(int i=cursor.getOffset()-1;i>=0;--i){
			if(cursor.itemAt(i).getPosition()!=null)
				return false;
		}
		return true;
	}

	/**
	 * Returns true when the key was consumed. '#' and every key in display mode 3 are always
	 * consumed, and the other keys only when a branch below handles them.
	 */
	public boolean handleUnhandledKey(KeyEvent ev) {
		boolean changeHandled = false;
		char keyChar = ev.getChar();

		if(keyChar=='#'){
			if (cursor.getDisplayMode()== 3) {
				logSearchEvent("m", "#");
				// Finds the row by comparing the selected text with each row's describeItem text;
				// the first row that matches wins.
				String val = getSelectedText();
				for (int i=0; i<cursor.size(); ++i)
					if (val.equals(describeItem(i))) {
						selectIndex(i);
						openItem(false);
						break;
					}
				deselect();
				updateState();
			
			} else if (cursor.getDisplayMode() == 2) {
				logSearchEvent("l", "#");
				deselect();
			}else{
				logSearchEvent("l", "#");
				onDismiss();
				removeItem(cursor.getOffset());
			}
			return true;
		}

		// Pressing '9' on a modifiable search passes the current display mode to the controller,
		// but does not consume the key, so the checks below still run.
		if (canModifySearch() &&
			(keyChar == '9')) {
			controller.setState(cursor.getDisplayMode());
		}

		TextItem current = (TextItem) getSelectedItem();
		if ((cursor!=null) && (current!=null)){
			if(ev.code == 8 && cursor.getDisplayMode() == 2) {
				deselect();
				changeHandled = true;
				updateState();
			}else{
				boolean isResults;
				// Summary items and items of categories 1, 2, 6, 10–12 and 14–17 count as results;
				// categories 0 and 13 and every other category do not.
				if (!current.isSummary()) {
	                switch (current.category) {
	                case 0:
	                case 13:
	                	isResults = false;
	                    break;
	                case 1:
	                case 2:
	                case 6:
	                case 10:
	                case 11:
	                case 12:
	                case 14:
	                case 15:
	                case 16:
	                case 17:
	                    isResults = true;
	                    break;
	                default:
	                	isResults = false;
	                }
				} else {
					isResults = true;
				}

				if(isResults){
					// Key code 7 in display mode 1 on a result item escapes, logs the row offset
					// and refreshes the state.
					if(ev.code == 7 &&
							cursor.getDisplayMode() == 1){
						changeHandled = true;
						onEscape();
						EventLogger.appendEvent((short)5, "0", String.valueOf(cursor.getOffset()));
						updateState();
					}
				} 
			}
		}

		if(!changeHandled){
			boolean plusMinusPressed = false;
			int nextIndex = -1;
			byte state = cursor.getDisplayMode();
			boolean armed;
			boolean noneBefore;
			boolean noneAfter ;

			// Display modes 0, 1, 2 and any unknown mode share one branch; only mode 3 pages
			// directly.
			switch(state){
				case 2:
				case 1:
				case 0:
				default:

					noneBefore = hasNoEntriesBefore();
					noneAfter = hasNoEntriesAfter();
					// When the display mode is already 0, a press at an edge does not arm paging,
					// and the stepping loop below is skipped so the current offset itself is
					// selected.
					armed = state == 0 ;

					// Paging across a page boundary takes two presses. The first prev/next press
					// at the first or last located row only arms paging and switches to mode 0.
					// The second press while paging is armed calls previousPage or nextPage. Any
					// other key while it is armed drops back to browse mode.
					if (!pagingArmed) {
						if (((keyChar == prevKey)
								&& noneBefore 
								&& hasPreviousPage()
								&& !armed)
								|| ((keyChar == nextKey) 
									&& noneAfter
									&& hasMorePages()
									&& !armed)) {
							pagingArmed = true;
							cursor.setDisplayMode((byte) 0);
						} else
						if (((keyChar == prevKey)
								&& (!noneBefore || hasPreviousPage()))
								|| ((keyChar == nextKey)
									&&(!noneAfter || hasMorePages())))
							plusMinusPressed = true;
						
					} else {
						pagingArmed = false;
						if (keyChar == prevKey && noneBefore) {
							previousPage();
						} else
						if (keyChar == nextKey && noneAfter) {
							nextPage();
						}else
						if ((keyChar == prevKey) || (keyChar == nextKey)) {
							plusMinusPressed = true;
							deselect();
						} else
							deselect();
					}

					if (plusMinusPressed) {
						// The do-while steps at least once, then keeps going past rows with no
						// position while the index stays inside 1..size-1. For example, from
						// offset 2 with prev where row 1 has no position, it goes 2→1→0 and stops
						// at 0, whatever row 0 holds.
						nextIndex = cursor.getOffset();
						// skip entries that have no location
						if((armed)&&(nextIndex!=-1))
							;
						else
							do {
								if((keyChar == prevKey))
									nextIndex--;
								else
									nextIndex++;
							} while (nextIndex > 0 && nextIndex < cursor.size()
									&& cursor.itemAt(nextIndex).getPosition() == null);

						// Clamps into the list; with an empty list the min gives -1, the range
						// check fails and nothing is selected.
						if (nextIndex < 0)
							nextIndex = 0;
						nextIndex = Math.min(nextIndex, cursor.size() - 1);
						if (nextIndex >= 0 && nextIndex < cursor.size()) {
							selectIndex(nextIndex);
							changeHandled = true;
							openItem(true);
						}
					}
					if (changeHandled) ;
					else
					if((ev.code == 12) 
							&& (isSelectable())){
						changeHandled = true;
						openLink();
					}

				break;
				// Display mode 3 only turns pages, and it consumes every key.
				case 3:
					if((keyChar == prevKey)
							&& hasPreviousPage())
						previousPage();
					else
					if((keyChar == nextKey) 
							&& hasMorePages())
						nextPage();
					
					return true;
			}
		}

		return changeHandled;
	}

	/**
	 * Builds a new list menu for the current results, in this order: a bold title, an optional
	 * source-type line, attribution and query hint, a close label, one row per item, then paging
	 * and modify labels. selection and selectionGroup are set first so that focusSelectedRow and
	 * removeItem work on this menu.
	 */
	public final void onGroupChanged() {
		Holder holder = Toolkit.createHolder(false, true, Strings.isLite());
		Menu menu = holder.getMenu();
		selection = holder;
		selectionGroup = menu;
		SearchResults group = (SearchResults)cursor;

		TextRenderer titleRenderer = Palette.createBoldDefault();

		Widget title = new TextBlock(4, 0, getGroupWidth(menu), titleRenderer,
				getResultsLabel(group), true);

		title.focusable = true;
		menu.add(title);

		String executionTypeMessage;
		// Only source types 0, 1, 4 and 8 add a message line; any other type adds none.
		switch(group.sourceType){
			case 0:
				executionTypeMessage = Strings.getString(261);
				break;
			case 1:
				executionTypeMessage = Strings.getString(259);
				break;
			case 4:
				executionTypeMessage = Strings.getString(260);
				break;
			case 8:
				executionTypeMessage = Strings.getString(258);
				break;
			default:
				executionTypeMessage = null;
				break;
		}
		if (executionTypeMessage != null)
			createButton(Palette.createMuted(true), executionTypeMessage, menu);

		String s = group.attribution;
		if (!StringUtil.isEmpty(s)) {
			createButton(mutedFont, StringUtil.format(PlaceBubbleBase.SOURCE_FORMAT, s), menu);
		}
		s = group.getQueryHint();
		if(!StringUtil.isEmpty(s)) {
			createButton(mutedFont, s, menu);
		}
		if(!Strings.isLite())
			createLabelAt(closeKey, menu, 4).setColors(-5636096, -5636096);

		// The first row created becomes focusRow, and the row at the cursor offset replaces it
		// later; sponsored and skipped rows leave row null, so they are never focused.
		RouteTracker focusRow = null;
		for(int i = 0; i < cursor.size(); ++i){
		TextItem item  = (TextItem) cursor.itemAt(i);
		RouteTracker row = null;

		// Link items with empty text get no row; every other item does.
		if (!item.isLink()||!StringUtil.isEmpty(item.getText())) {
			String rowText = describeItem(i);
			item = (TextItem) cursor.itemAt(i);
			// Adds one renderer per text line, under the same conditions describeItem uses to
			// build the lines: plain for the ad label, bold for the name, then plain or muted for
			// the extra lines.
			Vector renderers = new Vector(5);

			if (item.isSponsored()) {
				renderers.addElement(plainFont);
			}
			renderers.addElement(boldFont);

			if (!item.isLink()) {
				if (item.isSponsored()) {
					if (!StringUtil.isEmpty(item.getAdLine1()))
						renderers.addElement(plainFont);
					if (!StringUtil.isEmpty(item.getAdLine2()))
						renderers.addElement(plainFont);
				} else {
					if (!StringUtil.isEmpty(item.getSecondLine()))
						renderers.addElement(plainFont);
					if (!StringUtil.isEmpty(item.getThirdLine()))
						renderers.addElement(plainFont);
				}
			} else {
				String extra = item.getExtra();
				if (!StringUtil.isEmpty(extra)
						&& !item.getText().equals(extra))
					renderers.addElement(plainFont);
				renderers.addElement(mutedFont);
			}
			if (item.hasMedia())
				renderers.addElement(mutedFont);
			if (item.hasPhone())
				renderers.addElement(plainFont);

				TextRenderer[] lineRenderers = new TextRenderer[renderers.size()];
				renderers.copyInto(lineRenderers);
				if (item.isSponsored()) {
					// Sponsored rows are framed and coloured with the palettes, and row stays null
					// so that they never take focus.
					RouteTracker sponsored = createRow(rowText, menu, 1, lineRenderers, item.icon);
					sponsored.framed = true;
					sponsored.setCells(NORMAL_PALETTE, SINGLE_PALETTE, SELECTED_PALETTE,
							HOVER_PALETTE, BORDER_PALETTE);
					row = null;
				} else {
					row = createRow(rowText, menu, 0, lineRenderers, null);
				}
			}
			if ((cursor.getOffset() == i && row != null)
					|| (focusRow == null && row != null)) {
				focusRow = row;
			}
		}
		// The separator is added only when a paging or modify label follows it.
		if (hasMorePages() || hasPreviousPage()
				|| canModifySearch()) {
			createSeparator();
		}
		if (hasMorePages()) {
			createLabelAt(nextPageKey, menu, 4);
		}
		if (hasPreviousPage()) {
			createLabelAt(previousPageKey, menu, 4);
		}
		if (canModifySearch()) {
			RouteTracker modifyRow;
			modifyRow = createLabelAt(modifySearchKey, menu, 4);
			// The '9' shortcut matches the '9' handling in handleUnhandledKey.
			modifyRow.setShortcut('9', true);
		}
		// Focus is set only when at least one row has text.
		if (focusRow != null && hasNamedItem(cursor)) {
			menu.focus(focusRow);
		}
		menu.finish();
	}

	/**
	 * With no title, web queries get a fixed title, single pages get string 284, and paged results
	 * show a range. For example, with index 2 the range starts at 21, and 10 non-sponsored rows
	 * give "21" to "30". Sponsored rows are not counted.
	 */
	public final String getResultsLabel(SearchResults item) {
		if (StringUtil.isEmpty(item.title)) {
			String query = item.query;
			if (query.startsWith("http:"))
				return PlaceBubbleBase.WEB_RESULTS_TITLE;
			if (!hasPreviousPage() && !hasMorePages())
				return StringUtil.format(Strings.getString(284), query);
			int offset = 1;

			if (index > 0)
				offset += 10 * index;
			int toLabel = offset - 1;
			for (int i = 0; i < cursor.size(); ++i) {
				TextItem resultItem = (TextItem) cursor.itemAt(i);
				if (!resultItem.isSponsored())
					++toLabel;
			}
        
			String args[] = { String.valueOf(offset), String.valueOf(toLabel), query };
			return StringUtil.format(Strings.getString(289), args);
		} else
			return item.title;
	}

	/**
	 * Gives the hint text for the current position. On non-touch screens it is null for a single
	 * row or while loading. When paging is armed it is string 208 if rows with a position remain
	 * above, else 256. Otherwise it is an edge or middle hint followed by string 13. On touch
	 * screens there is a label only while paging is armed.
	 */
	public final String getTitle() {
		String label;
		if(!Strings.isTouchScreen()){
			if(cursor.size() != 1
					&& !isLoading()){
				if(!pagingArmed){
					StringBuffer buffer = new StringBuffer();
					// At the top with no previous page it is 285, at the bottom with no more pages
					// 287; otherwise both direction hints are joined.
					if((hasNoEntriesBefore()
								&& !hasPreviousPage())){
						buffer.append(Strings.getString(285));
					}else if((hasNoEntriesAfter()
									&& !hasMorePages())){
						buffer.append(Strings.getString(287));
					}else{
						buffer.append(Strings.getString(296))
									.append("   ")
									.append(Strings.getString(294));
					}

					if(buffer.length()>0)
						buffer.append("\n");

					buffer.append(Strings.getString(13));
					label = buffer.toString();						
				}else{
					if((!hasNoEntriesBefore())){
						label = Strings.getString(208);
					}else{
						label = Strings.getString(256);
					}
				}
			}else{
				label = null;
			}
		}else{
			if(pagingArmed){
				if(hasNoEntriesBefore()){
					label = Strings.getString(256);
				}else{
					label = Strings.getString(208);
				}
				// Each '4' and '6' in the touch label is swapped for the character given here.
				label = label.replace('4', '\ued0f');
				label = label.replace('6', '\ued0c');
			}else{
				label = null;
			}
		}

		return label;
	}

	/**
	 * Builds the row's multi-line text. handleUnhandledKey, openLink and removeItem use this text
	 * as the row's identity, so rows with the same text resolve to the first match.
	 */
	public final String describeItem(int row) {
		TextItem item = (TextItem) cursor.itemAt(row);
		StringBuffer buffer = new StringBuffer();
		if (item.isSponsored()) {
			String adLabel = new StringBuffer()
			.append(Strings.getString(353))
			.append("\n")
			.toString();
			buffer.append(adLabel);
		}
		buffer.append(item.getText());
		if (item.isLink()) {
			String extra = item.getExtra();
			if (!StringUtil.isEmpty(extra)
					&& !item.getText().equals(extra)) {
				Toolkit.appendLine(buffer, "\n", extra);
			}
			Toolkit.appendLine(buffer, "\n", 
					PlaceBubbleBase.LINK_TEXT);
		} else if (!item.isSponsored()) {
			String v = item.getSecondLine();
			Toolkit.appendLine(buffer, "\n", v);
			v = item.getThirdLine();
			Toolkit.appendLine(buffer, "\n", v);
		} else {
			String val = item.getAdLine1();
			Toolkit.appendLine(buffer, "\n", val);
			val = item.getAdLine2();
			Toolkit.appendLine(buffer, "\n", val);
		}
		if (item.hasMedia()) {
			Toolkit.appendLine(buffer, "\n", 
					PlaceBubbleBase.MORE_INFO_TEXT);
		}
		if (item.hasPhone()) {
			String phone = item.getPhone();
			Toolkit.appendLine(buffer, "\n", phone);
		}

		return buffer.toString();
	}

	/**
	 * Only results whose sourceType is 2 are persisted, as two records: the serialized results,
	 * then the info point. For any other cursor both records are removed. An IOException returns
	 * quietly, and an OutOfMemoryError is logged.
	 */
	public void updateSelection() {
		Storage store = Strings.getInstance().getStorage();
		SearchResults group = null;
		if (cursor instanceof SearchResults) {
			group = (SearchResults) cursor;
		}
		if ((group != null) && (group.sourceType == 2)) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				group.write(new DataOutputStream(baos));

				store.write(SAVED_SEARCH_PROTO_DB, baos.toByteArray());

				baos = new ByteArrayOutputStream();

				DataOutputStream dos = new DataOutputStream(baos);
				TileOverlay.writeRecord(group.info, dos);
				byte[] data = baos.toByteArray();
				store.write(SAVED_SEARCH_INFO, data);
			} catch (IOException ex) {return;
			} catch (OutOfMemoryError e) {
				EventLogger.logError("UI-SL save", e);
			}
		} else {
			store.remove(SAVED_SEARCH_PROTO_DB);
			store.remove(SAVED_SEARCH_INFO);
		}
	}

	/**
	 * restoreState reads this record by the same literal name.
	 */
	private static final String SAVED_SEARCH_PROTO_DB = "PROTO_SAVED_SEARCH_DB";

	private static final String SAVED_SEARCH_INFO = "SAVED_SEARCH_INFO";

	/**
	 * After an upgrade it clears the older saved-search keys. Both records must be present. A
	 * group that reads back and passes isValid is handed to the controller to run later; an
	 * IOException is only logged.
	 */
	public final void restoreState() {
		Storage store = Strings.getInstance().getStorage();
		if (Toolkit.getInstance().needsUpgrade()) {
			store.write("SAVED_SEARCH_1", null);
			store.remove("SAVED_SEARCH_1_DB");
		}
		DataInput dis = Registry.openInput(store, "PROTO_SAVED_SEARCH_DB");
		if (dis != null) {
			byte[] infoData = store.read(SAVED_SEARCH_INFO);

			if (infoData != null) {
				try {
					DataInputStream info = new DataInputStream(new ByteArrayInputStream(infoData));
					SearchResults group = SearchResults.read(dis);
					group.info = TileOverlay.readPoint(info);
					group.setRestored(true);
					if (group.isValid()) {
						controller.runLater(new Item(this, group));
					}
				} catch (IOException ex) {EventLogger.logException("UI-SL load", ex);
				}
			}
		}
	}

	/**
	 * Clears loading and installs the page as the cursor. With addToHistory it sets the viewport,
	 * and then either selects and pans to row 0, for a single row or no named rows, or centres on
	 * the focus point and selects the row found there.
	 */
	public void openResults(SearchResults resultPage, boolean addToHistory) {
		loading = false;
		setCursor(resultPage);
		if (addToHistory) {
			camera.setViewport(resultPage.scale, resultPage.zoom);
			if (resultPage.size() == 1 || !hasNamedItem(resultPage)) {
				selectIndex(0);
				openItem(true);
			} else {
				controller.cancelPan();
				camera.centerOn(resultPage.getFocusPoint());

				int offset = findItemAt(resultPage.getFocusPoint());

				// When no row is at the focus point, row 0 is chosen only if its cell type is 3.
				if (offset == -1 && resultPage.size() > 0) {
					TextItem textItem = (TextItem) resultPage.itemAt(0);
					Cell cell = textItem;
					if ((cell != null) && (cell.getType() == 3)) {
						offset = 0;
					}
				}

				// If the row under the focus point is sponsored, the next row is selected instead:
				// offset 0 becomes 1. No row there (-1) selects none; a sponsored last row stays.
				if (offset != -1 && offset < resultPage.size() - 1
						&& ((TextItem) resultPage.itemAt(offset)).isSponsored()) {
					offset++;
				}
				selectIndex(offset);

			}
		}
	}

	/**
	 * Outline layers are cleared first and set again from the new results at the end. The stored
	 * search is saved again only when a different cursor arrives. mode -1 picks deselect or
	 * onDismiss by row count; any other mode is dispatched.
	 */
	public final void applyCursor(ItemCursor selectable) {
		overlay.setOutlineLayers(null);
		boolean changed = (this.cursor != selectable);
		this.cursor = selectable;
		if (changed) {
			updateSelection();
		}
		if (selectable != null) {
			controller.setActiveBubble(this);
			if (mode == -1) {
				if (selectable.size() == 1 || !hasNamedItem(selectable)) {
					deselect();
				} else {
					onDismiss();
				}
			} else{
				dispatchAction(mode);
			}
			updateState();
			resetAll();
			// The cast assumes that every non-null cursor given here is a SearchResults.
			overlay.setOutlineLayers(((SearchResults) selectable).getOverlayContents());
		}
	}

	/**
	 * Also empties history and resets index and mode, so hasPreviousPage is false and applyCursor
	 * chooses the selection itself.
	 */
	public void clearState() {
		super.clearState();
		history.removeAllElements();
		index = -1;
		mode = -1;
	}

	/**
	 * Starts with an empty history and paging not armed, then registers this instance with
	 * Registry.
	 */
	public SearchHistory(MainController linkHandler, MapView map, NavigationController navigation, Toolkit graphics, TileOverlay tileOverlay) {
		super(linkHandler, map, navigation, graphics, tileOverlay);
		this.history = new Vector();
		this.pagingArmed = false;
		Registry.register(this);
	}

   /**
    * Takes one of three paths. In display mode 2 after openLink set dirty it dismisses. While
    * editing it rebuilds history from the pending snapshot and sets controller state 3. Otherwise
    * it reselects from the map centre.
    */
   public final void reset()
   {
   	  logSearchEvent("b", "");
      if(cursor.getDisplayMode() == 2 && dirty){
      	onDismiss();
      	removeItem(cursor.getOffset());
      }else if(isEditing()){
         // Restores the pending snapshot as the only history entry. pending must be used by
         // pushEntry and setResults before dropPending clears it.
         clearState();
         pushEntry(pending);
         setCursor(pending);
         dropPending();
         controller.setState((byte)3);
      }else{
         onReload();
      }
   }

   /**
    * Stores the page in the slot for its own page index and makes that slot current. For example,
    * with three pages held, pushing page 1 leaves size 2 and index 1.
    */
   public final void pushEntry(SearchResults group)
   {
      int i = group.getPageIndex();
      history.setSize(i + 1);
      history.setElementAt(group, i);
      index = i;
   }

   /**
    * Requires index to point at a page in history.
    */
   public final void updatePending()
   {
      pending = (historyAt(index));
   }

  

   /**
    * In display mode 3 with a selected row it focuses the matching menu widget, shifting the
    * offset by one unless in lite mode.
    */
   public void focusSelectedRow()
   {
      if(cursor.getDisplayMode() == 3 && cursor.getOffset() != -1)
      {
         int offset = Strings.isLite() ? 0 : 1;
         selectionGroup.focus(Toolkit.itemAt(selectionGroup, cursor.getOffset() + offset));
      }
   }

   /**
    * After refreshing, a selected row outside mode 0 checks flag 33 in mode 1 and flag 34 in other
    * modes.
    */
   public  void updateState(){
		refreshSelection();

		if(getSelectedItem()!=null){
			byte state = cursor.getDisplayMode();
			if(state != 0) {
				short flag = 34;
				if(state == 1)
					flag = 33;
				checkFlag(flag);
			}
		}
	}

   /**
    * If the selected text matches a row, it centres on that row, escapes and sets dirty, which
    * reset then uses to dismiss; otherwise the base class handles the link.
    */
   public void openLink()
   {
      String selectedText = getSelectedText();
      for(int i = 0; i < cursor.size(); i++)
      {
         String s = describeItem(i);
         if(selectedText.equals(s))
         {
            logSearchEvent("m", String.valueOf(i));
            selectIndex(i);
            openItem(false);
            onEscape();
            dirty = true;
            return;
         }
      }
      super.openLink();
   }

   /**
    * Finds the menu label whose text equals the row's describeItem text, then focuses it and lays
    * out the menu again; offset -1 does nothing.
    */
   public void removeItem(int i) {
		if(i!=-1){
			Menu menu = selectionGroup;
			String label = describeItem(i);
			for (int n = 0; n < menu.getChildCount(); n++) {
				Widget wid = menu.itemAt(n);
				if ((wid instanceof LabelWidget)
						&& ((LabelWidget) wid).getLabel().equals(label)) {
					menu.focus(wid);
					menu.layoutItems();
					break;
				}
			}
		}
		
	}

   /**
    * snap pans through the controller; otherwise any pan is cancelled and the camera jumps to the
    * point. Items without a point are ignored.
    */
   public final void openItem(boolean snap)
   {
      TextItem item = (TextItem)getSelectedItem();
      if(item != null)
      {
         GeoPoint location = item.getPoint();
         if(location != null)
            if(!snap)
            {
               controller.cancelPan();
               camera.centerOn(location);
            } else
            {
               controller.panTo(location, false);
            }
      }
   }

   /**
    * Selects the row under the camera centre; if there is none, the display mode falls back to 0.
    */
   public final void onReload() {
		int offset = findItemAt(camera.getCenter());
		if(offset!=-1){
			deselect();
			cursor.seek(offset);
		}else{
			cursor.setDisplayMode((byte)0);
		}
		updateState();
	}

	/**
	 * Stores the current page's viewMode for the next applyCursor, with 0 mapped to 1.
	 */
	private void rememberMode() {
		byte selectionMode = historyAt(index).viewMode;
		if (selectionMode == 0)
			selectionMode = 1;
		mode = selectionMode;
	}


    /**
     * Keeps only the current page, pushed back at its own page index, so every earlier slot
     * becomes null and previousPage has to query for them again.
     */
    public final void collapseHistory(){
		super.collapseHistory();
		if(history.size()!=0){
			SearchResults head = historyAt(index);
			history.removeAllElements();
			dropPending();
			pushEntry(head);
		}
	}

   /**
    * On the last held page it queries a new page starting at (index+1)*10, so index 0 asks for
    * offset 10, and sets loading. Otherwise it steps to the next page held in history. index is
    * not advanced for a query here.
    */
   public final boolean nextPage()
   {
      if(hasMorePages())
      {
         rememberMode();
         dropPending();
         if(index >= history.size() - 1)
         {
            SearchResults group = historyAt(index);
            group = group.createPageQuery((index + 1) * 10);
            loading = true;
            controller.runSearch(group, true);
         } else
         {
            index++;
            openResults(historyAt(index), true);
         }
         return true;
      } else
      {
         return false;
      }
   }

	/**
	 * Moves index back first. A held page is reopened with its last row selected, unless mode is
	 * 3. A null slot is queried at offset index*10: from index 2 that is slot 1, offset 10.
	 */
	public final boolean previousPage() {
		if(hasPreviousPage()){
			rememberMode();
			dropPending();
			SearchResults tail = historyAt(index);
			SearchResults head = historyAt(--index);
			if(head!=null){
				openResults(head, true);
				if(mode!=3){
					selectIndex(head.size() - 1);
					openItem(true);
				}
				return true;
			}else{
				int offset = index * 10;
				head = tail.createPageQuery(offset);
				loading = true;
				controller.runSearch(head, true);
				return true;
			}
		}else{
			return false;
		}
	}

	/**
	 * No further page exists when the first row is a summary or the page holds fewer than 10 rows,
	 * 10 being the page step used for the queries.
	 */
	private boolean hasMorePages() {
		SearchResults current = historyAt(index);
		if ((current.size()>0)
			&& ((TextItem)current.itemAt(0)).isSummary()
			|| current.size()<  10)
			return false;
		return true;
	}


	/**
	 * Cell type 0 has no shift, type 12 is centred on its item width, and other types shift by a
	 * quarter of their width.
	 */
	public final int getOffsetX(Cell pt){
		switch(pt.getType()){
			case 0:
				return 0;
			case 12:
				return -Toolkit.itemWidth(pt.getType()) / 2;
			default:
				return getWidth(pt)/4;
		}
	}

	/**
	 * Type 0 has no shift, type 12 sits above the point, type 17 is centred vertically, and other
	 * types sit one pixel less than their height above.
	 */
	public final int getOffsetY(Cell pt){
		switch(pt.getType()){
			case 0:
				return 0;
			case 12:
				return -Toolkit.itemHeight(pt.getType());
			case 17:
				return 1 - getHeight(pt) / 2;
			default:
				return 1 - getHeight(pt);
		}
	}

   /**
    * Editing means display mode 3 with a pending snapshot held.
    */
   private boolean isEditing()
   {
      return cursor.getDisplayMode() == 3 && pending != null;
   }

   /**
    * In location-only mode string 105 replaces the touch or key hint.
    */
   public Holder createHoverLabel(){
		String key;
		if(Strings.isTouchScreen())
			key = Strings.getString(417);
		else
			key = Strings.getString(104);
		if(Strings.isLocationOnly())
      	key = Strings.getString(105);
		return buildNavigationMenu(key);
	}

   /**
    * Reads the flag from the current results; it is false when there is no cursor.
    */
   public final boolean checkFlag(short flag){
		if(cursor!=null)
			return ((SearchResults)cursor).hasFlag(flag);
		return false;
	}

	/**
	 * Shows BACK in display mode 2 or while editing.
	 */
	public SoftCommand getLeftLabel() {
		if (cursor.getDisplayMode()== 2 || isEditing())
			return Commands.BACK;
		return super.getLeftLabel();
	}

	/**
	 * Only looks at index; a null slot before it is handled by previousPage issuing a query.
	 */
	private boolean hasPreviousPage(){
		if(index <= 0) return false;
		else return true;
	}

	/**
	 * The results of a typed search can be changed and searched again; web results (a link as the
	 * query) cannot.
	 */
	private boolean canModifySearch() {
		SearchResults group = (SearchResults) cursor;
		return group != null && !StringUtil.isEmpty(group.query) && !group.query.startsWith("http:");
	}

	/**
	 * True from asking for another page until a page is shown.
	 */
	private boolean isLoading() {
		return loading;
	}

	/**
	 * Non-touch screens get a ListItemBox and touch screens a RouteTracker; both are made
	 * focusable and appended to the menu.
	 */
	private RouteTracker createRow(String name, Menu parent, int rowType, TextRenderer pens[], Bitmap image){
		RouteTracker row;
		if (!Strings.isTouchScreen()) {
			row = new ListItemBox(
					0, 0, getGroupWidth(parent), 4, 0, plainFont,
					name, Toolkit.getCharMetrics(), rowType, pens,
					image);
		} else {
			row = new RouteTracker(0, 0, getGroupWidth(
										parent),
										4, 0, plainFont, name,
										false, Toolkit.getCharMetrics(), rowType, pens,
										image);
		}
		row.focusable = true;
		parent.add(row);
		return row;
	}

	/**
	 * True if any row has non-empty text; callers use it to decide between selecting row 0 and
	 * leaving the choice open.
	 */
	private static boolean hasNamedItem(ItemCursor results){
		for(int i = 0; i < results.size(); ++i)
			if(!StringUtil.isEmpty(((TextItem)results.itemAt(i)).getText()))
				return true;
		return false;
	}

	/**
	 * A scale or zoom of 0 is taken from the camera. The single item is wrapped in its own results
	 * and opened with addToHistory, so openResults selects row 0 and pans to it.
	 */
	public final void addResult(String name, String description, String address, String gaargoyleId, GeoPoint location, int scale, int zoom){
		if (scale == 0)
			scale = camera.getScale();
		if (zoom == 0)
			zoom = camera.getZoom().zoomLevel;
		TextItem item = new TextItem (location, name, description,
								address, gaargoyleId, (byte) 1);
		SearchResults results  = new SearchResults(
											new TextItem[] {item},
											camera.getView().withPoint(item.getPoint()),
											scale,
											zoom);
		openResults(results, true);
	}

	 /**
	  * Vector.elementAt throws for an index outside 0..size-1, so callers need index to point into
	  * history.
	  */
	 private SearchResults historyAt(int at){
		return (SearchResults)history.elementAt(at);
	}


    /**
     * Touch screens only. The up arrow is disabled at the top with no previous page unless the
     * display mode is 0, and the down arrow at the bottom with no more pages.
     */
    public final void paintOverlays(CanvasPainter painter){
		if (Strings.isTouchScreen()) {
			boolean previous = true;
			if (!hasPreviousPage() && hasNoEntriesBefore())
            previous = (cursor.getDisplayMode() == 0);
			upArrow.enabled = previous;
			boolean next = true;
			if (!hasMorePages() && hasNoEntriesAfter())
            next = false;
         downArrow.enabled = next;
			hintBar.enabled = true;
			downArrow.paintIfVisible(painter, 0, 0);
			upArrow.paintIfVisible(painter, 0, 0);
			hintBar.paintIfVisible(painter, 0, 0);
		}
	}

	/*
	 * Drops the pending results.
	 */
   public final boolean dropPending(){
   	// Always returns true.
   	pending = null;
   	return true;
	}
   
   public final String getKey(){
   	return FAVOURITE_LABEL;
	}
   
  	/**
  	 * Logs an event of type 5 tagged "v" with the two escaped fields "v=command" and "s=result".
  	 */
  	private static void logSearchEvent(String command, String result) {
		String fields[] = new String[2];
		fields[0] = "v=" + command;
		fields[1] = "s=" + result;
		EventLogger.appendEvent((short) 5, "v",
				EventLogger
						.escapeAndJoin(fields));
	}

}
