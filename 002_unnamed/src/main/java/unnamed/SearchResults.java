package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * A page of search results (MessageSchemas.results), as a cursor over its places, and the search
 * request (type 22) that fetches such a page. The request is an int length and a
 * ProtocolSchemas.queryRequestRecord: one REQUEST_ELEMENT {2 source type, 3 KEY_ELEMENT {4 offset
 * of the first result, 5 query, 7 view {1 centre (point), 2 zoom level}}}. The reply is an int
 * length and a replyRecord whose REPLY_ELEMENT holds 3 the status and 4 the results. The cursor's
 * mode byte is the map screen's display mode.
 */
public final class SearchResults implements ItemCursor, Storable {
    /** The last notice a search reply carried, shown on the help page. */
    private static String notice;

    public String title;
    public String summary;
    public String attribution;
    public String query;
    public int type;
    /** Where the results come from: 0, 1 and 2 as the server says (2 are kept across runs). */
    public int sourceType;
    public byte viewMode;
    /** Metres across the view and zoom level to show the results at. */
    public int scale;
    public int zoom;
    /** The map view the results were asked for. */
    public TileOverlay info;

    private TextItem[] items = new TextItem[0];
    private String hint;
    private int offset;
    /** Bits the server sets on the page: 1 locked, 2 not allowed, others by number (hasFlag). */
    private long flags;
    private boolean restored;
    private int position = -1;
    private byte mode;

    private SearchResults() {
    }

    /** Results made here, shown at the view given. */
    public SearchResults(TextItem[] items, TileOverlay info, int scale, int zoom) {
        this.items = items;
        this.info = info;
        this.scale = scale;
        this.zoom = zoom;
    }

    /** A list of places to choose from, with its page flags (ChoiceView sets its type itself). */
    public SearchResults(TextItem[] items, String title, String summary, int flags) {
        this.items = items;
        this.title = title;
        this.summary = summary;
        this.flags = flags;
    }

    public static boolean hasNotice() {
        return !StringUtil.isEmpty(notice);
    }

    public static String getNotice() {
        return notice;
    }

    /** A request for the page of the same search starting at the given result. */
    public SearchResults createPageQuery(int offset) {
        SearchResults page = new SearchResults();
        page.query = this.query;
        page.info = this.info;
        page.sourceType = this.sourceType;
        page.viewMode = this.viewMode;
        page.offset = offset;
        return page;
    }

    public int getPageIndex() {
        return this.offset / 10;
    }

    /** The first place (SearchHistory.openResults selects the place found there), else the view. */
    public GeoPoint getFocusPoint() {
        if (this.items.length > 0 && this.items[0].getPoint() != null) {
            return this.items[0].getPoint();
        }
        return this.info != null ? this.info.centre : null;
    }

    /** The shapes of the places, for the overlay renderer. */
    public SizedSource[] getOverlayContents() {
        int n = 0;
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i].geometry instanceof SizedSource) {
                n++;
            }
        }
        SizedSource[] shapes = new SizedSource[n];
        n = 0;
        for (int i = 0; i < this.items.length; i++) {
            if (this.items[i].geometry instanceof SizedSource) {
                shapes[n++] = (SizedSource) this.items[i].geometry;
            }
        }
        return shapes;
    }

    public String getQueryHint() {
        return this.hint;
    }

    public boolean isLocked() {
        return (this.flags & 1) != 0;
    }

    public boolean isAllowed() {
        return (this.flags & 2) == 0;
    }

    /** True when the server set bit number flag (0 to 63) on this page. */
    public boolean hasFlag(short flag) {
        return flag >= 0 && flag < 64 && (this.flags & (1L << flag)) != 0;
    }

    public void setRestored(boolean restored) {
        this.restored = restored;
    }

    /** True when there are results, and a restored page also has its view. */
    public boolean isValid() {
        return this.items.length > 0 && (!this.restored || this.info != null);
    }

    // ---- message ----

    private void readResults(MessageBuffer r) {
        this.title = r.getString(1);
        this.summary = r.getString(2);
        this.attribution = r.getString(3);
        this.hint = r.getString(4);
        this.query = r.getString(5);
        this.sourceType = r.getInt(6);
        this.viewMode = (byte) r.getInt(7);
        this.scale = r.getInt(8);
        this.zoom = r.getInt(9);
        this.flags = r.getLong(10);
        this.items = new TextItem[r.getCount(11)];
        for (int i = 0; i < this.items.length; i++) {
            this.items[i] = new TextItem(r.getMessage(11, i));
        }
        this.offset = r.getInt(12);
        if (r.hasField(13)) {
            notice = r.getString(13);
        }
        MessageBuffer centre = r.getMessage(14);
        if (this.info == null && centre != null) {
            this.info = new TileOverlay(new GeoPoint(centre.getInt(1), centre.getInt(2)),
                    ZoomLevel.fromLevel(this.zoom), false);
        }
    }

    private MessageBuffer toResults() {
        MessageBuffer r = new MessageBuffer(MessageSchemas.results);
        if (this.title != null) r.setString(1, this.title);
        if (this.summary != null) r.setString(2, this.summary);
        if (this.attribution != null) r.setString(3, this.attribution);
        if (this.hint != null) r.setString(4, this.hint);
        if (this.query != null) r.setString(5, this.query);
        r.setInt(6, this.sourceType);
        r.setInt(7, this.viewMode);
        r.setInt(8, this.scale);
        r.setInt(9, this.zoom);
        r.setLong(10, this.flags);
        for (int i = 0; i < this.items.length; i++) {
            r.addMessage(11, this.items[i].store);
        }
        r.setInt(12, this.offset);
        return r;
    }

    public static SearchResults read(DataInput in) throws IOException {
        SearchResults page = new SearchResults();
        page.readResults(MessageBuffer.read(MessageSchemas.results, in));
        return page;
    }

    public void write(DataOutputStream out) throws IOException {
        MessageBuffer r = toResults();
        out.writeInt(r.size());
        r.writeTo(out);
    }

    // ---- request ----

    public int getItemCount() {
        return 22;
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isFocusable() {
        return true;
    }

    public void writeState(DataOutput out) throws IOException {
        MessageBuffer msg = new MessageBuffer(ProtocolSchemas.queryRequestRecord);
        MessageBuffer element = msg.newMessage(1);
        element.setInt(2, this.sourceType);
        MessageBuffer key = element.newMessage(3);
        key.setInt(4, this.offset);
        key.setString(5, this.query == null ? "" : this.query);
        if (this.info != null && this.info.centre != null) {
            MessageBuffer view = new MessageBuffer(null);
            MessageBuffer centre = new MessageBuffer(MessageSchemas.point);
            centre.setInt(1, this.info.centre.lat);
            centre.setInt(2, this.info.centre.lon);
            view.setMessage(1, centre);
            if (this.info.zoom != null) {
                view.setInt(2, this.info.zoom.zoomLevel);
            }
            key.setMessage(7, view);
        }
        element.setMessage(3, key);
        msg.setMessage(1, element);
        out.writeInt(msg.size());
        msg.writeTo((OutputStream) out);
    }

    public boolean readState(DataInput in) throws IOException {
        MessageBuffer reply = MessageBuffer.read(ProtocolSchemas.replyRecord, in);
        MessageBuffer element = reply.getMessage(2);
        byte[] body = element == null ? null : element.getBytes(4);
        if (body != null) {
            readResults(MessageBuffer.parse(MessageSchemas.results, body));
        }
        return true;
    }

    // ---- cursor ----

    public int size() {
        return this.items.length;
    }

    public int getOffset() {
        return this.position;
    }

    public void seek(int index) {
        this.position = index;
    }

    public Cell itemAt(int index) {
        return index >= 0 && index < this.items.length ? this.items[index] : null;
    }

    public Cell currentItem() {
        return itemAt(this.position);
    }

    /** Drawing order: every place in turn, the current one last. */
    public int drawOrderAt(int index) {
        if (this.position < 0 || this.position >= this.items.length || index < this.position) {
            return index;
        }
        return index == this.items.length - 1 ? this.position : index + 1;
    }

    public byte getDisplayMode() {
        return this.mode;
    }

    public void setDisplayMode(byte value) {
        this.mode = value;
    }

    /**
     * Text as the device font draws it: tabs, line breaks and no-break spaces become plain
     * spaces, everything else stays. Spaces are kept and the length does not change, so widths
     * measured on a part of the text still add up (Path.wrap measures and draws through this).
     */
    public static String normalize(String s) {
        char[] chars = null;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\t' || c == '\n' || c == '\r' || c == '\u000b' || c == '\u000c'
                    || c == '\u00a0' || (c >= '\u2000' && c <= '\u200a') || c == '\u202f') {
                if (chars == null) {
                    chars = s.toCharArray();
                }
                chars[i] = ' ';
            }
        }
        return chars == null ? s : new String(chars);
    }
}
