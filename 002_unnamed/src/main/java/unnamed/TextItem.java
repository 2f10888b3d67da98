package unnamed;

import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/**
 * A place: a search result, a saved favourite or a point on the map, shown as a marker and in a
 * bubble. Its data is a message (store, MessageSchemas.placeRecord); the getters read its fields.
 * Also holds static helpers for messages and links.
 */
public class TextItem extends Item implements Cell {
    // Bits of the flags field.
    private static final int BACK = 1;
    private static final int TRAFFIC = 2;
    private static final int ROUTE_OVERLAY = 4;
    private static final int REVIEW = 8;
    private static final int MEDIA = 16;
    private static final int BADGE = 32;
    private static final int PENDING = 64;
    private static final int TRANSIT = 128;
    private static final int DOT = 256;
    private static final int ROUND = 512;
    private static final int LABELED = 1024;
    private static final int HIDDEN = 2048;
    private static final int SELECTABLE = 4096;
    private static final int LINK = 8192;
    private static final int SPONSORED = 16384;
    private static final int SUMMARY = 32768;

    public final MessageBuffer store;
    /** Marker kind (Toolkit.drawItem). */
    public int kind;
    /** Kind of place: 6 one without a bubble. */
    public int type;
    public int category;
    /** Short text drawn beside the marker. */
    public String label;
    public boolean isHidden;
    public Bitmap icon;
    public Geometry geometry;

    public TextItem(MessageBuffer store) {
        this.store = store;
        this.text = store.getString(1);
        this.kind = store.getInt(3);
        this.type = store.getInt(4);
        this.category = store.getInt(43);
        this.label = store.getString(50);
        this.isHidden = (store.getInt(21) & HIDDEN) != 0;
        byte[] image = store.getBytes(38);
        if (image != null && image.length > 0) {
            this.icon = new Bitmap(Image.createImage(image, 0, image.length));
        }
        MessageBuffer shape = store.getMessage(39);
        if (shape != null) {
            if (shape.getInt(1) == 3) {
                this.geometry = new Polygon(TileOverlay.bytesToPoints(shape.getBytes(6)), null,
                        shape.getInt(7), shape.getInt(8), Math.max(1, shape.getInt(4)));
            } else {
                this.geometry = TileOverlay.fromRecord(shape);
            }
        } else {
            // A place without a shape is its point (depth 1: the bubble offers directions,
            // saving and nearby, and the hover label stands at the point).
            this.geometry = getPoint();
        }
    }

    /** A candidate place: name, second line, key, third line, extra, marker kind. */
    public TextItem(String name, String secondLine, String key, String thirdLine, String extra,
                    byte kind) {
        this(place(null, name, secondLine, thirdLine, key, kind));
        if (!StringUtil.isEmpty(extra)) {
            this.store.setString(12, extra);
        }
    }

    /** A found place: point, name, description, address, id, marker kind. */
    public TextItem(GeoPoint point, String name, String description, String address, String key,
                    byte kind) {
        this(place(point, name, description, address, key, kind));
    }

    private static MessageBuffer place(GeoPoint point, String name, String secondLine,
                                       String thirdLine, String key, byte kind) {
        MessageBuffer m = new MessageBuffer(MessageSchemas.placeRecord);
        m.setString(1, name == null ? "" : name);
        if (point != null) {
            m.setMessage(2, encodePointE6(point));
        }
        m.setInt(3, kind);
        if (secondLine != null) m.setString(6, secondLine);
        if (thirdLine != null) m.setString(7, thirdLine);
        if (key != null) m.setString(51, key);
        return m;
    }

    private static MessageBuffer encodePointE6(GeoPoint p) {
        MessageBuffer m = new MessageBuffer(MessageSchemas.point);
        m.setInt(1, p.lat);
        m.setInt(2, p.lon);
        return m;
    }

    /** A saved place named text; text of the form GeoPoint.encode also gives its point. */
    public static TextItem create(String text, String secondLine) {
        return new TextItem(GeoPoint.parse(text), text, secondLine, null, null, (byte) 0);
    }

    public void setText(String text) {
        super.setText(text);
        this.store.setString(1, text);
    }

    private String stringAt(int field) {
        return this.store.getString(field);
    }

    private boolean flag(int bit) {
        return (this.store.getInt(21) & bit) != 0;
    }

    // ---- Cell ----

    public byte getType() {
        return (byte) this.kind;
    }

    public GeoPoint getPosition() {
        return getPoint();
    }

    public GeoPoint getPoint() {
        MessageBuffer p = this.store.getMessage(2);
        return p == null ? null : new GeoPoint(p.getInt(1), p.getInt(2));
    }

    public long getId() {
        return this.store.hasField(5) ? this.store.getLong(5) : -1;
    }

    public int getIndex() {
        return this.store.getInt(40);
    }

    public int getWidth() {
        return this.store.getInt(41);
    }

    public int getHeight() {
        return this.store.getInt(42);
    }

    // ---- texts ----

    public String getSecondLine() {
        return stringAt(6);
    }

    public String getThirdLine() {
        return stringAt(7);
    }

    public String getFirstName() {
        return stringAt(8);
    }

    public String getLastName() {
        return stringAt(9);
    }

    public String getFirstExtra() {
        return stringAt(10);
    }

    public String getSecondExtra() {
        return stringAt(11);
    }

    /** The place's web address. */
    public String getExtra() {
        return stringAt(12);
    }

    public String getLeftText() {
        return stringAt(13);
    }

    public String getRightText() {
        return stringAt(14);
    }

    public String getLeftLabel() {
        return stringAt(15);
    }

    public String getRightLabel() {
        return stringAt(16);
    }

    public String getHint() {
        return stringAt(17);
    }

    /** The phone number as shown. */
    public String getPhone() {
        return stringAt(18);
    }

    /** The phone number to dial. */
    public String getPhoneNumber() {
        return this.store.hasField(19) ? stringAt(19) : normalizePhone(getPhone());
    }

    public boolean hasPhone() {
        return !StringUtil.isEmpty(getPhone());
    }

    /** The point as GeoPoint text and the address, as a "dirto:" link carries them. */
    public String[] getCoords() {
        GeoPoint p = getPoint();
        return new String[] {p == null ? "" : p.encode(), stringAt(20)};
    }

    public String getKmlName() {
        return stringAt(22);
    }

    public String getKmlUrl() {
        return stringAt(23);
    }

    public int getKmlType() {
        return this.store.getInt(24);
    }

    public String getHtml() {
        return stringAt(25);
    }

    public String getHtmlA() {
        return stringAt(26);
    }

    public String getHtmlB() {
        return stringAt(27);
    }

    /** The street-view panorama at the place, or null. */
    public String getPanoId() {
        return this.store.hasField(28) ? stringAt(28) : null;
    }

    public int getRating() {
        return this.store.getInt(29);
    }

    public String getQuery() {
        return stringAt(44);
    }

    public String getAdLine1() {
        return stringAt(46);
    }

    public String getAdLine2() {
        return stringAt(47);
    }

    // ---- flags ----

    public boolean hasBack() {
        return flag(BACK);
    }

    public boolean hasTraffic() {
        return flag(TRAFFIC);
    }

    public boolean hasRouteOverlay() {
        return flag(ROUTE_OVERLAY);
    }

    public boolean hasReview() {
        return flag(REVIEW);
    }

    public boolean hasMedia() {
        return flag(MEDIA);
    }

    public boolean hasBadge() {
        return flag(BADGE);
    }

    public boolean isPending() {
        return flag(PENDING);
    }

    public boolean isTransit() {
        return flag(TRANSIT);
    }

    public boolean isDot() {
        return flag(DOT);
    }

    public boolean isRound() {
        return flag(ROUND);
    }

    public boolean isLabeled() {
        return flag(LABELED);
    }

    public boolean isSelectable() {
        return flag(SELECTABLE);
    }

    public boolean isLink() {
        return flag(LINK);
    }

    public boolean isSponsored() {
        return flag(SPONSORED);
    }

    public boolean isSummary() {
        return flag(SUMMARY);
    }

    public boolean hasHint() {
        return !StringUtil.isEmpty(getHint());
    }

    public boolean hasIcon() {
        return this.icon != null;
    }

    public boolean hasText() {
        return !StringUtil.isEmpty(this.label);
    }

    public boolean isKml() {
        return !StringUtil.isEmpty(getKmlUrl());
    }

    // ---- sub-records ----

    /** Images and pages kept with the place, by the key a page asks for them with. */
    public PlaceResource[] getEntries() {
        PlaceResource[] entries = new PlaceResource[this.store.getCount(30)];
        for (int i = 0; i < entries.length; i++) {
            MessageBuffer e = this.store.getMessage(30, i);
            entries[i] = new PlaceResource(e.getString(1), e.getBytes(2));
        }
        return entries;
    }

    /** Groups of named values, each with a title link. */
    public PlaceAttributes[] getAttributes() {
        PlaceAttributes[] groups = new PlaceAttributes[this.store.getCount(33)];
        for (int i = 0; i < groups.length; i++) {
            MessageBuffer g = this.store.getMessage(33, i);
            int n = g.getCount(3);
            String[] names = new String[n];
            Hashtable values = new Hashtable();
            for (int j = 0; j < n; j++) {
                MessageBuffer pair = g.getMessage(3, j);
                names[j] = pair.getString(1);
                values.put(names[j], pair.getString(2));
            }
            groups[i] = new PlaceAttributes(g.getString(1), g.getString(2), names, values);
        }
        return groups;
    }

    // ---- statics ----

    /** The digits of a phone number found in the text, with a leading '+' kept. */
    public static String normalizePhone(String text) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= '0' && c <= '9') || (c == '+' && sb.length() == 0)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /** A web address as a short label: without "http://", "www." and a trailing '/'. */
    public static String toLabel(String url) {
        String s = url;
        if (s.toLowerCase().startsWith("http://")) {
            s = s.substring(7);
        }
        if (s.toLowerCase().startsWith("www.")) {
            s = s.substring(4);
        }
        if (s.endsWith("/")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /** The address href names, read relative to base. */
    public static String resolve(String base, String href) {
        if (href == null || base == null || href.indexOf("://") > 0 || href.startsWith("gmm:")) {
            return href;
        }
        int scheme = base.indexOf("://");
        int hostEnd = base.indexOf('/', scheme < 0 ? 0 : scheme + 3);
        if (href.startsWith("//")) {
            return (scheme < 0 ? "http:" : base.substring(0, scheme + 1)) + href;
        }
        if (href.startsWith("/")) {
            return (hostEnd < 0 ? base : base.substring(0, hostEnd)) + href;
        }
        if (href.startsWith("#") || href.startsWith("?")) {
            int cut = base.indexOf(href.charAt(0) == '#' ? '#' : '?');
            return (cut < 0 ? base : base.substring(0, cut)) + href;
        }
        int query = base.indexOf('?');
        String path = query < 0 ? base : base.substring(0, query);
        int slash = path.lastIndexOf('/');
        String dir = slash < 0 || slash < hostEnd ? (hostEnd < 0 ? path + "/" : path.substring(0, hostEnd + 1))
                : path.substring(0, slash + 1);
        // Drop "./" and fold "../" against the directory.
        while (true) {
            if (href.startsWith("./")) {
                href = href.substring(2);
            } else if (href.startsWith("../")) {
                href = href.substring(3);
                int up = dir.lastIndexOf('/', dir.length() - 2);
                if (up > hostEnd && hostEnd >= 0) {
                    dir = dir.substring(0, up + 1);
                }
            } else {
                break;
            }
        }
        return dir + href;
    }

    /** A point in ten-millionths of a degree (Protocol.POINT). */
    public static MessageBuffer encodePoint(GeoPoint p) {
        MessageBuffer m = new MessageBuffer(Protocol.POINT);
        m.setInt(1, p.lat * 10);
        m.setInt(2, p.lon * 10);
        return m;
    }

    /** The visible map (Protocol.VIEW): its centre, size and the y of its top edge. */
    public static MessageBuffer encodeState(GeoPoint center, int width, int height, int top) {
        MessageBuffer m = new MessageBuffer(Protocol.VIEW);
        m.setMessage(1, encodePoint(center));
        m.setInt(2, width);
        m.setInt(3, height);
        m.setInt(4, top);
        return m;
    }

    /** The string field of a message that may be null; "" then. */
    public static String getString(MessageBuffer msg, int field) {
        return msg == null ? "" : msg.getString(field);
    }

    /** The 64-bit field of a message that may be null; 0 then. */
    public static long readLong(MessageBuffer msg, int field) {
        return msg == null ? 0 : msg.getLong(field);
    }
}
