/*
 * Bundles several jobs on one mutable object whose int fields change meaning with the constructor
 * or factory used: a point list with per-point segment types and subpaths, a fixed-point 2D affine
 * transform, a 16.16 edge stepper, an integer or ARGB grid, a band list for placing fixed-width
 * boxes between left and right limits, and a TextRenderer wrapper that passes strings through
 * SearchResults.normalize before delegating. It also builds and reads MessageBuffer records of
 * cell data for a SettingsForm, and decides whether a line may break between two chars using range
 * tables unpacked lazily from packed static data. As a transform, state and count are the
 * diagonal, y and subpathCount the shear terms, and originX and originY the translation, while a
 * point keeps its x in step and its y in y. The static tables are built on the first
 * canBreakBetween call, and readState must run before the getters that read info, extra or data.
 */
package unnamed;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.OutputStream;

public final class Path implements Storable, TextRenderer, CellReader {

    /**
     * Bytes unpacked from the string in the static block below; initRangeTables turns them into
     * rangeKeys and rangeClasses.
     */
    private static final byte[] rangeData;

    /**
     * Renderer that every text method forwards to; only the private TextRenderer constructor sets
     * it.
     */
    private TextRenderer delegate;

    /**
     * Form notified from readState; only the SettingsForm constructors set it.
     */
    private SettingsForm owner;

    /**
     * Outgoing message tree built by the SettingsForm constructors and serialized by writeState.
     */
    public MessageBuffer root;

    // line-break class lookup tables, built lazily from rangeData
    private static boolean tablesReady;
    /**
     * Low 16 bits hold the b char of the last canBreakBetween call and the high bits its class, so
     * scanning a string pair by pair looks up each char once.
     */
    private static int cachedPair;
    /**
     * Ascending start chars of each range after the prefix sum in initRangeTables; classOf
     * binary-searches it.
     */
    public static char[] rangeKeys;
    /**
     * Class of each range, parallel to rangeKeys and indexed the same way.
     */
    public static byte[] rangeClasses;

    /**
     * Read by encode when count is 0, as set by forCheckBox.
     */
    private CheckBox strokeStyle;
    /**
     * Read by encode when count is 1, as set by forField.
     */
    private Field fillStyle;
    /**
     * Reusable point for fillSpan; only the (int, int, boolean, boolean) constructor creates it.
     */
    private Path scratch;
    /**
     * Triples of chars (left limit, right limit, run height in rows) describing free bands from
     * the current scanline down; a Path built from another by the CellAttributes constructor
     * shares the same buffer.
     */
    private StringBuffer segments;
    /**
     * Attribute source queried by alignOffset and baselineOffset.
     */
    private CellAttributes context;

    /**
     * Point x coordinates for path use, the row-major grid for fillBounds, valueAt and decode, or
     * ARGB pixels for fillSpan.
     */
    public int[] xs;
    public int levelCount;
    /**
     * Per-point segment kind for appendSegment paths (1 move, 2 line, 4 curve point, 5 close), or
     * packed image bytes for getShape and resolveShape.
     */
    public byte[] types;
    public Bitmap cachedImage;
    public MessageBuffer data;
    public int y;
    public int[] ys;
    public int originY;
    public long timestamp;
    public Bitmap cachedShape;
    public MessageBuffer info;
    /**
     * Transform x scale, grid row width, start row for initScanline, or the status value kept by
     * markPending, markStale, unmarkPending and setTypes.
     */
    public int state;
    public char tag;
    public MessageBuffer extra;
    /**
     * Index in xs/ys of the first point of each subpath; lengths holds the matching point counts.
     */
    public int[] starts;
    public int originX;
    public int[] lengths;
    /**
     * Number of used point slots, transform y scale, end row for initScanline, or the tag encode
     * reads.
     */
    public int count;
    public int scanline;
    public Path next;
    /**
     * Number of subpaths, transform y shear, or the 16.16 accumulator of step().
     */
    public int subpathCount;
    public int step;
    public Path prev;

    static {
        // first char is the byte count; every following char is one signed byte
        // The Unicode (14.0) line-break class of each range of U+0000..U+FFFF, numbered as
        // canBreakBetween reads them: 1 BA, 2 LF, 3 BK, 4 CR, 5 SP, 6 EX, 7 QU, 8 AL (also HL, AI,
        // SA, SG, CM, ZWJ, unassigned), 9 PR, 10 PO, 11 OP, 12 CL/CP, 13 IS, 14 HY, 15 SY, 16 NU,
        // 17 NL, 18 GL, 20 BB, 22 JL, 23 JV, 24 JT, 25 NS, 26 ZW, 27 B2, 28 IN, 29 WJ, 30 ID (also
        // EB, CB), 31 H2, 32 H3, 35 CJ (read as ID).
        String a0 = "\u0408\267\000\276\011BC\373H\272\022FGHIJHGKLHIMNMOP\262\012\367\271\003H\264\033ILH\264\035ALH"
                + "\256\007H\255\032KJI\267\003\270\005HAH\365IH\353H\270\006H\264\003H\253\367\004H\253\003H\253"
                + "\022H\255oH\255\014\267\007\262\033H\262\365\004AH\266\004H\276.H\271\007H\265B\262\003\367\271"
                + "\015HF\267\003\257@\265\012P\367\271gH\257\033\267\012\257\271\001\267\012\262.FH\266\004\367"
                + "\276\233\002\357\267\012\257v\267\012\365\367\265\005HIH\257j\267\012\257v\267\012IH\257t\267"
                + "\012\257v\267\012\266\011H\257l\267\012\253\007H\253\014H\257a\267\012\257v\267\012\265\011H\257"
                + "l\267\012\266OH\257\020\276\012\367\257t\267\012\253'\267\004T\355T\376RF\255\005HFH\257\013\267"
                + "\012\276\012H\264\005LKLH\276AH\276\005H\2768\367\253\020\376TH\255\005\367\257e\276\012\367\257"
                + "D\267\012\251f\250`\247H\267X\276\236\002H\276\341\001H\276\200\004H\264\032LH\276N\267\003\276G"
                + "\367\276\342\001\346HA\002IH\257\004\267\012\271\030\376\353HF\367\255\004HP\267\012\271\325\002"
                + "\357\267\012\257\377\001\267\012\257\331\001\267\012\257\006\267\012\257\311\001\276\012\367A"
                + "\267\004\276\034\367\2571\267\012\276\376\001\257\005\267\012\257\006\267\012\276$\367\253\202"
                + "\006H\376\255\007A\245\003H\276\004RA\344H\270\003\364G\264\003GH\243\004\276\003C\367\255\005J"
                + "\267\010G\367Y\367\262\006KLY\267\003\276\014HA\267\004A\242\003H\264\034LH\264\016LH\266\021"
                + "\265\007I\265\016I\265\004I\365IJI\267\017\2653H\265\005H\266\014H\266\204\001\367\243\244\001H"
                + "\264\030LKLH\241\016\367\264\015LH\241\272\001\267\004\241\363\004\267\004\241\020\367\341H^\267"
                + "\006\241\031\267\003\241,H\241\026H\241=\267\014\241\004H^\267\003^\367\241\003\367\341H\341\267"
                + "\003\241\010H\241\006\267\005^\267\004\341\267\010\241\003\267\006\270M\267\006F\341H\264\003LK"
                + "\002\004\004LH\264OLH\264\037LK\002\004LH\264\354\003LK\002\004\010\004LH\264?LKLH\264 LH\271"
                + "\204\005A\267\003FAH\276pH\270\360\001\276\016\267\010AKAH\370\367\370\364LK\002\002LA\271\004HA"
                + "\367\002\244\005\376\267\003A\364A\267\010AHA\367\271\003\364LK\002\002LAH\241\"\267\032^\267Y"
                + "\241\014\267\251\001\241\032\267\014\276\004L\341\346^\364LK\002\004L^\364LK\002\002LYKL\341\267"
                + "\012\241\006\267\005^\246\005\341\267\003c^\002\004\002\234\031^\234\037^c\002^\234\006\002\367"
                + "\246\004\241\004Yc^\002\004\002\234\031^\234\037^c\002^\234\006\002\341\246\004cY\341H\241\005"
                + "\267+^\267^^\267T\234\014\241\020\267\037^\267(\241\010\267\2176\241@\246\352\333\001^\267\210"
                + "\010\241\003\2677\2767\367\276\362\002FAH\257\020\267\012\276\266\001\267\005\265\277\002H\253;"
                + "\371\367\276V\357\267\012\253\"H\257\003\267\012\276$\367\2510\267\035\276J\267\003\257\006\267"
                + "\012\257\026\267\012\257V\267\012\276\003\267\003\276\357\001\367\276\206\001H\257\004\267\012"
                + "\240\006`\240\033\002\004\010\020 >>>>>>>>>>>2`\267\033\250\014\267\027\247\004\2671\241\373B"
                + "\267\377\004\263\301\004KH\265\303\001H\262\023L\362\371\364L\\H\241\026\264\005LK\002\004\006L^"
                + "\364L^\263\007^LHY\371\341KL\002\002^\267\010^IJ^H\242\354\001HF^\366J^\364L^\363^L^\246\013\341"
                + "\271\003^\264\033^L^\264\035^L^KL\364L\346^c\241\012\246-\341\267\037\241\003\267\006\341\002"
                + "\002\267\003\265\003I^\266\003\367\241\025H";
        char n0 = a0.charAt(0);
        byte[] tmp = new byte[n0];
        for (int i = 0; i < n0; i++) {
            int c = a0.charAt(i + 1);
            // A char of 128 becomes -1 and 255 becomes -128; chars up to 127 keep their value.
            if (c > 127) {
                c = 127 - c;
            }
            tmp[i] = (byte) c;
        }
        rangeData = tmp;
    }

    /**
     * The marker and stream are ignored; only tag, timestamp and types are kept.
     */
    public Path(Sink stream, byte[] types, long timestamp, char tag, AccessTag marker) {
        this(stream, types, timestamp, tag);
    }

    /**
     * Count 0 makes encode report the check box state.
     */
    public static Path forCheckBox(int state, CheckBox checkBox) {
        Path path = new Path(state, 0, false);
        path.strokeStyle = checkBox;
        return path;
    }

    /**
     * Count 1 makes encode report the selected index of the field.
     */
    public static Path forField(int state, Field field) {
        Path path = new Path(state, 1, false);
        path.fillStyle = field;
        return path;
    }

    public static Path newInstance(SettingsForm context, String text, GeoPoint coords,
                                   int ts, int seq, String mcc, String mnc, String cellId,
                                   String lac, String level) {
        return new Path(context, text, coords, ts, seq, mcc, mnc, cellId, lac, level);
    }

    public void resetCount() {
        count = 0;
    }

    /**
     * Reads string field 4 of message 2 inside info, so readState must have run first.
     */
    public String getLabel() {
        return info.getMessage(2).getString(4);
    }

    /**
     * Field 3 holds packed bytes that are unpacked before being decoded into a Bitmap; nothing is
     * cached here.
     */
    public Bitmap getImage() {
        byte[] bytes = Unpacker.unpack(info.getMessage(2).getBytes(3));
        return Strings.getInstance().getImages().decode(bytes, 0, bytes.length);
    }

    /**
     * The size goes first as an int so a reader can frame the message; the cast requires the
     * stream to also be an OutputStream.
     */
    public void writeState(DataOutput stream) throws IOException {
        stream.writeInt(root.size());
        root.writeTo((OutputStream) stream);
    }

    public void drawString(CanvasPainter graphics, String s, int dx, int dy) {
        delegate.drawString(graphics, SearchResults.normalize(s), dx, dy);
    }

    /**
     * Wraps only when Strings.variant() returns the empty string; any other value, null included,
     * gets the renderer back unchanged.
     */
    public static TextRenderer wrap(TextRenderer renderer) {
        if ("".equals(Strings.variant())) {
            return new Path(renderer);
        }
        return renderer;
    }

    public static Path newInstance(SettingsForm context) {
        return new Path(context);
    }

    /**
     * The stream is unused; types is decoded later by getShape or resolveShape.
     */
    private Path(Sink stream, byte[] types, long timestamp, char tag) {
        this.tag = tag;
        this.timestamp = timestamp;
        this.types = types;
    }

    public static char getTag(Path path) {
        return path.tag;
    }

    /**
     * Row-major read of the decode grid, whose row width is subpathCount; valueAt(2, 1) with width
     * 10 reads xs[12].
     */
    private int valueAt(int col, int row) {
        return xs[row * subpathCount + col];
    }

    /**
     * Measures the normalized one-char string so widths agree with what drawString draws.
     */
    public int charWidth(char c) {
        String s = String.valueOf(c);
        return delegate.stringWidth(SearchResults.normalize(s));
    }

    /**
     * The third argument is a length, not an end index: ("hello", 1, 3) measures "ell".
     */
    public int substringWidth(String s, int start, int end) {
        return delegate.stringWidth(SearchResults.normalize(s.substring(start, start + end)));
    }

    public int stringWidth(String s) {
        return delegate.stringWidth(SearchResults.normalize(s));
    }

    /**
     * Points keep x in step, so the offset passed is (dx, dy) between the two.
     */
    public int distanceTo(Path other) {
        return IntMath.distance(other.step - step, other.y - y);
    }

    /**
     * Parses with Tags.root, keeps messages 2 and 3 as info and extra for the getters, then
     * notifies owner, which must have been set by a SettingsForm constructor; it always reports
     * success.
     */
    public boolean readState(DataInput stream) throws IOException {
        data = MessageBuffer.read(Tags.root, stream);
        info = data.getMessage(2);
        extra = data.getMessage(3);
        owner.onTaskDone(this);
        return true;
    }

    /**
     * Maps the origin, (s, 0) and (0, s) through the linear part only, so the result is the longer
     * of the two transformed axis vectors of length s; a transform stretching x more than y
     * returns the x one.
     */
    public int measureAt(int s) {
        Path src0 = new Path();
        Path src1 = new Path();
        Path src2 = new Path();
        src0.y  = 0;
        src0.step = 0;
        applyTransform(src0);
        src1.step = s;
        src1.y = 0;
        applyTransform(src1);
        src2.step = 0;
        src2.y = s;
        applyTransform(src2);
        return IntMath.max(src0.distanceTo(src1), src0.distanceTo(src2));
    }

    /**
     * Transforms the four corners in order (x0,y0), (x1,y0), (x1,y1), (x0,y1), reusing p0 and pt,
     * and grows ret around each, giving the axis-aligned box of the transformed rectangle; an
     * empty input returns a fresh Bounds.
     */
    public Bounds clipTo(Bounds r2) {
        Bounds ret = new Bounds();
        Path p0 = new Path();
        Path pt = new Path();
        if (!r2.isEmpty()) {
            p0.step = r2.x0;
            p0.y = r2.y0;
            pt.step = 0;
            pt.y = 0;
            transformPoint(p0, pt);
            ret.include(pt);
            p0.step = r2.x1;
            transformPoint(p0, pt);
            ret.include(pt);
            p0.y = r2.y1;
            transformPoint(p0, pt);
            ret.include(pt);
            p0.step = r2.x0;
            transformPoint(p0, pt);
            ret.include(pt);
        }
        return ret;
    }

    /**
     * Grows xs and ys by at least 64 slots past count; with count 1020, length 1024 and cap 10
     * both become 1084 long. starts, lengths and types are not resized here.
     */
    private void ensureCapacity(int cap) {
        if (count + cap > xs.length) {
            int grow = IntMath.max(cap, 1 << 6);
            int[] nx = new int[count + grow];
            System.arraycopy(xs, 0, nx, 0, count);
            xs = nx;
            int[] ny = new int[count + grow];
            System.arraycopy(ys, 0, ny, 0, count);
            ys = ny;
        }
    }

    /**
     * Appends to the last subpath, so one must already exist from insertPointsAt or addPoints.
     */
    public void addPoint(int px, int py) {
        ensureCapacity(1);
        xs[count] = px;
        ys[count] = py;
        count++;
        lengths[subpathCount - 1]++;
    }

    /**
     * idx is relative to the start of the last subpath.
     */
    public void setPointInSubpath(int idx, int px, int py) {
        int off = starts[subpathCount - (1)];
        int i = idx + off;
        xs[i] = px;
        ys[i] = py;
    }

    /**
     * Opens a new subpath holding exactly len points.
     */
    public void addPoints(int[] xArr, int[] yArr, int len) {
        insertPointsAt(xArr, yArr, len, len);
    }

    /**
     * The fourth argument is a length, as in substringWidth.
     */
    public void drawSubstring(CanvasPainter g, String s, int start, int end, int x, int y) {
        drawString(g, s.substring(start, start + end), x, y);
    }

    /**
     * Stores both control points and the end point as type 4, so getBounds includes the control
     * points too.
     */
    private void cubicTo(int x1, int y1, int x2, int y2, int x3, int y3) {
        appendSegment(x1, y1, (byte) 4);
        appendSegment(x2, y2, (byte) 4);
        appendSegment(x3, y3, (byte) 4);
    }

    public void moveTo(int px, int py) {
        appendSegment(px, py, (byte) 1);
    }

    public void lineTo(int px, int py) {
        appendSegment(px, py, (byte) 2);
    }

    /**
     * Sets unit scale 65536 on both axes, no shear, and translation (idx, cols), matching the
     * identity used by the Path(boolean) constructor.
     */
    public void initBounds(int idx, int cols) {
        state = 65536;
        count = 65536;
        y = 0;
        subpathCount = 0;
        originX = idx;
        originY = cols;
    }

    /**
     * The x coordinate is stored in step, the field the transform methods read as x.
     */
    public Path(int x, int y) {
        this.step = x;
        this.y = y;
    }

    private Path(int state, int count, boolean n) {
        this.state = state;
        this.count = count;
    }

    public Path(int originY, boolean p, boolean t) {
        this.originY = originY;
    }

    public Path(boolean m, boolean h, boolean count, boolean segments) {
        levelCount = 1;
    }

    public Path(boolean m, boolean h, boolean count) { }

    public Path(boolean a, boolean p, boolean v, boolean h, boolean count) { }

    public Path() { }

    private Path(TextRenderer renderer) {
        delegate = renderer;
    }

    /**
     * Builds a root holding only the group block, with no label.
     */
    private Path(SettingsForm context) {
        owner = context;
        root = new MessageBuffer(Tags.container);
        initInfo(root, false, null, null);
    }

    /**
     * Adds a cell block as message 2 of root after the group block that initInfo puts in message
     * 1.
     */
    private Path(SettingsForm context, String text, GeoPoint coords,
                 int ts, int seq, String mcc, String mnc, String cellId,
                 String lac, String level) {
        owner = context;
        root = new MessageBuffer(Tags.container);
        initInfo(root, true, lac, level);
        MessageBuffer cellBlock = root.newMessage(2);
        root.setMessage(2, cellBlock);
        cellBlock.setString(3, text);
        cellBlock.setString(4, coords.encode());
        cellBlock.setInt(5, seq);
        cellBlock.setString(6, mcc);
        cellBlock.setString(7, mnc);
        cellBlock.setString(8, cellId);
        cellBlock.setInt(9, IntMath.distance(ts));
    }

    /**
     * The group always holds an item with field 16 set to 2; the label block with the two strings
     * is added only when hasLabel is true.
     */
    private static void initInfo(MessageBuffer container, boolean hasLabel,
                                 String lac, String extra) {
        MessageBuffer grp = new MessageBuffer(Tags.group);
        container.setMessage(1, grp);
        MessageBuffer item = new MessageBuffer(Tags.item);
        item.setInt(16, 2);
        grp.setMessage(1, item);
        if (hasLabel) {
            MessageBuffer lbl = grp.newMessage(2);
            grp.setMessage(2, lbl);
            lbl.setString(3, lac);
            lbl.setString(4, extra);
        }
    }

    /**
     * Field 1 carries state; field 2 depends on the count tag: for forField(7, f) with index 3
     * selected it encodes {1: 7, 2: 3}, and a tag other than 0 or 1 gives -1.
     */
    public MessageBuffer encode() {
        MessageBuffer container = new MessageBuffer(Tags.cell);
        container.setInt(1, state);
        int n;
        if (count == 0) {
            n = strokeStyle.checked ? 1 : 0;
        } else if (count == 1) {
            n = fillStyle.getSelectedIndex();
        } else {
            n = -1;
        }
        container.setInt(2, n);
        return container;
    }

    /**
     * Decodes types as is and caches in cachedShape, separate from the unpacked cachedImage of
     * resolveShape.
     */
    public static Bitmap getShape(Path path) {
        if (path.cachedShape == null) {
            path.cachedShape = Strings.getInstance().getImages()
                    .decode(path.types, 0, path.types.length);
        }
        return path.cachedShape;
    }

    /**
     * count is overwritten with height on every call, even when the image is already cached; a
     * null types yields null.
     */
    public Bitmap resolveShape(int height) {
        count = height;
        if (cachedImage == null && types != null) {
            byte[] raw = Unpacker.unpack(types);
            cachedImage = Strings.getInstance().getImages()
                    .decode(raw, 0, raw.length);
        }
        return cachedImage;
    }

    /**
     * With zero width and height, breakLine finds the first band whose left limit is 0 (mode 37),
     * whose right limit equals step (48) or both (1102); if that band lies below the scanline, the
     * bands are shifted down to it and true is returned.
     */
    public boolean wrapAt(int mode) {
        if (mode == 37 || mode == 48 || mode == 1102) {
            breakLine(0, 0, 0, mode);
            if (subpathCount != scanline) {
                shiftSegments(subpathCount - scanline);
                return true;
            }
        }
        return false;
    }

    /**
     * Only kinds 48 and 1103 shift the content; with extra 10, kind 1103 returns 5.
     */
    public int alignOffset(int extra) {
        switch (context.getKind(11)) {
            case 48:
                return extra;
            case 1103:
                return extra / 2;
            default:
                return 0;
        }
    }

    /**
     * Unlike alignOffset, the default is the half offset: extra 7 gives 3 for any kind other than
     * 32 or 50.
     */
    public int baselineOffset(int extra) {
        switch (context.getKind(51)) {
            case 32:
                return extra;
            case 50:
                return 0;
            default:
                return extra / 2;
        }
    }

    /**
     * Swaps 0 and 2 and leaves 1 as it is.
     */
    public static int mirror(int input) {
        return 2 - input;
    }

    public boolean hasFlag() {
        return data.getFlag(1);
    }

    public boolean isSelectable() {
        return true;
    }

    public boolean isFocusable() {
        return true;
    }

    public int getItemCount() {
        return 49;
    }

    public int getBaseColor() {
        return delegate.getBaseColor();
    }

    public int getFontHeight() {
        return delegate.getFontHeight();
    }

    public int getBaseline() {
        return delegate.getBaseline();
    }

    /**
     * Reads field 4 of extra and truncates it to int.
     */
    public int getExtent() {
        return (int) TextItem.readLong(extra, 4);
    }

    public int getLength() {
        return (int) TextItem.readLong(info, 1);
    }

    /**
     * setTypes(null) then sets state to 0 unless it is 2.
     */
    public void resetState() {
        clearCache();
        setTypes((byte[]) null);
    }

    public void clearCache() {
        cachedImage = null;
        cachedShape = null;
    }

    public void setBaseColor(int color) {
        delegate.setBaseColor(color);
    }

    public void advance(int len) {
        scanline += len;
    }

    /**
     * Adds the 16.16 slope and rounds to the nearest row: an accumulator of 0x18000 (1.5) gives
     * scanline 2.
     */
    public void step() {
        subpathCount = subpathCount + step;
        scanline = (subpathCount + 32768) >> 16;
    }

    /**
     * The slope is the x change from originY to originX divided by the row span count - state, in
     * 16.16. With originY 10, originX 20, state 0, count 5 and idx 3, step is 2 << 16 and scanline
     * becomes 16. state and count must differ.
     */
    public void initScanline(int idx) {
        step = ((originX - originY) << 16) / (count - state);
        subpathCount = originY << 16;
        int steps = idx - state;
        if (steps != 0) {
            subpathCount = subpathCount + step * steps;
        }
        scanline = (subpathCount + 32768) >> 16;
    }

    /**
     * Needs at least two points, and the last point must equal the first in both coordinates.
     */
    public boolean isSubpathClosed(int subpathIndex) {
        if (lengths[subpathIndex] > 1 && xs[starts[subpathIndex] + lengths[subpathIndex] - 1] == xs[starts[subpathIndex]]) {
            if (ys[starts[subpathIndex] + lengths[subpathIndex] - 1] == ys[starts[subpathIndex]]) {
                return true;
            }
        }
        return false;
    }

    public boolean isClosed() {
        if (count > 1 && xs[count - 1] == xs[0] && ys[count - 1] == ys[0]) {
            return true;
        }
        return false;
    }

    /**
     * Appends a copy of the first point; paths with fewer than two points or already closed are
     * left alone.
     */
    public void closePath() {
        if (!isClosed() && count > 1) {
            pushPoint(xs[0], ys[0]);
        }
    }

    /**
     * Only value 0 moves to 1.
     */
    public void markPending() {
        if (state == 0) {
            state = 1;
        }
    }

    /**
     * Every value but 3 becomes 2.
     */
    public void markStale() {
        if (state != 3) {
            state = 2;
        }
    }

    public void unmarkPending() {
        if (state == 1) {
            state = 0;
        }
    }

    /**
     * Non-null bytes set state 3 and drop both caches; null resets to 0 unless the state is 2, and
     * keeps the caches, which resetState clears.
     */
    public void setTypes(byte[] types) {
        this.types = types;
        if (types == null) {
            if (state != 2) {
                state = 0;
            }
        } else {
            state = 3;
            cachedShape = null;
            cachedImage = null;
        }
    }

    /**
     * The close entry sits at (0, 0) with type 5, which getBounds skips; a path whose last entry
     * is already a close gets no second one. The count test keeps types[-1] from being read on an
     * empty path.
     */
    public void close() {
        if (count <= 0 || types[count - (1)] != 5) {
            appendSegment(0, 0, (byte) 5);
        }
    }

    /**
     * Point arrays go back to 1024 slots once xs is longer than 1088; the old contents are simply
     * overwritten by later appends after count and subpathCount drop to 0.
     */
    public void reset() {
        if (xs.length - 1024 > 1 << 6) {
            xs = new int[1024];
            ys = new int[1024];
        }
        if (xs.length - 128 > 1 << 4) {
            starts = new int[128];
            lengths = new int[128];
        }
        count = 0;
        subpathCount = 0;
    }

    /**
     * Preset for subpath use: room for 1024 points and 128 subpaths.
     */
    public Path(boolean a, boolean b) {
        xs = new int[1024];
        ys = new int[1024];
        starts = new int[128];
        lengths = new int[128];
    }

    public Path(int n, boolean a) {
        xs = new int[n];
        ys = new int[n];
    }

    /**
     * Preset for segment paths; appendSegment keeps one slot of the three arrays free.
     */
    public Path(int n) {
        xs = new int[n];
        ys = new int[n];
        types = new byte[n];
    }

    /**
     * Identity transform: unit scale on both axes, no shear or translation.
     */
    public Path(boolean monochrome) {
        state = 65536;
        count = 65536;
    }

    /**
     * Copies the transform fields; the first two assignments are replaced by the template values.
     */
    public Path(Path template) {
        state = 65536;
        count = 65536;
        state = template.state;
        subpathCount = template.subpathCount;
        y = template.y;
        count = template.count;
        originX = template.originX;
        originY = template.originY;
    }

    /**
     * newLen must be at least len, since len points are copied into arrays of newLen slots.
     */
    public Path(int[] xArr, int[] yArr, int len, int newLen) {
        count = len;
        xs = new int[newLen];
        ys = new int[newLen];
        System.arraycopy(xArr, 0, xs, 0, count);
        System.arraycopy(yArr, 0, ys, 0, count);
    }

    /**
     * Grid of a columns by b rows in xs, with state as the row stride for fillBounds.
     */
    public Path(int a, int b, boolean c, boolean d) {
        scratch = new Path();
        state = a;
        originY = b;
        count = a * b;
        xs = new int[count];
    }

    /**
     * state is the box width, stored in step; the right limit y is originY plus the width. Given a
     * previous Path, its bands are shifted down by originY rows and the buffer is shared, with the
     * left limit moved by a.
     */
    public Path(int state, CellAttributes attrs, Path p, int a, int originY) {
        segments = new StringBuffer();
        step = state;
        context = attrs;
        if (p == null) {
            segments = new StringBuffer();
        } else {
            p.shiftSegments(originY);
            segments = p.segments;
            this.originY = p.originY + a;
        }
        y = this.originY + state;
    }

    // midpoint circle step: fills arr with the profile of a quarter circle of radius n
    private static void fillArc(int[] arr, int n) {
        // arr[i] receives n before the update, and n only ever grows, so arr[0] is the input n and
        // later entries never shrink.
        int epsilon = 1 - 2 * n;
        for (int i = 0; i < arr.length; i++) {
            arr[i] = n;
            if (epsilon < 0) {
                epsilon += 4 * i + 6;
            } else {
                n++;
                epsilon += 4 * (i - n) + 2;
            }
        }
    }

    /**
     * Returns true when a line may break between a and b. A break after BK always holds, CR
     * followed by LF never splits, a break follows CR, LF or NL, and none comes before BK, CR, LF,
     * NL, SP or ZW.
     */
    public static boolean canBreakBetween(char a, char b) {
        if (!tablesReady) {
            initRangeTables();
        }
        // When a equals the previous call's b, its class comes from cachedPair instead of another
        // search.
        int pair = cachedPair;
        int ca;
        if ((pair & 0xffff) != a) {
            ca = classOf(a);
        } else {
            ca = pair >> 16;
        }
        int cb = classOf(b);
        cachedPair = b | (cb << 16);
        if (ca != 3) {
            if (ca != 4 || cb != 2) {
                if (ca == 4 || ca == 2 || ca == 17) {
                    return true;
                }
                if (cb != 3 && cb != 4 && cb != 2 && cb != 17 && cb != 5 && cb != 26) {
                    if (ca == 26) {
                        return true;
                    }
                    // Class 0 is handled as AL.
                    if (ca == 0) {
                        ca = 8;
                    }
                    if (cb == 0) {
                        cb = 8;
                    }
                    // Breaks only if no pair rule forbids it: WJ on either side, GL after a
                    // non-space, CL, EX, IS or SY next, anything after OP, QU beside non-spaces,
                    // and the numeric, Hangul and letter pairs below. One exception allows a break
                    // between class 12 and AL when a is U+3001 or U+3002.
                    if (cb != 29 && ca != 29 && (ca == 5 || cb != 18) && ca != 18 && cb != 12 && cb != 6 && cb != 13
                            && cb != 15 && ca != 11 && (ca != 7 || cb != 11) && (ca != 12 || cb != 25)
                            && (ca != 27 || cb != 27) && (ca == 5 || cb != 7 && ca != 7 && (cb == 35 || ca == 35 || cb != 1
                            && cb != 14 && cb != 25 && ca != 20 && (ca != 8 && ca != 30 && ca != 28 && ca != 16 || cb != 28)
                            && (ca != 30 || cb != 10) && (ca != 8 || cb != 16) && (ca != 16 || cb != 8)
                            && (ca != 9 || cb != 30 && cb != 8) && (ca != 10 || cb != 8)
                            && (ca != 12 && ca != 16 || cb != 10 && cb != 9)
                            && (ca != 10 && ca != 9 || cb != 11 && cb != 16)
                            && (ca != 14 && ca != 13 && ca != 16 && ca != 15 || cb != 16)
                            && (ca != 22 || cb != 22 && cb != 23 && cb != 31 && cb != 32)
                            && (ca != 23 && ca != 31 || cb != 23 && cb != 24) && (ca != 24 && ca != 32 || cb != 24)
                            && (ca != 22 && ca != 23 && ca != 24 && ca != 31 && ca != 32 || cb != 28 && cb != 10)
                            && (ca != 9 || cb != 22 && cb != 23 && cb != 24 && cb != 31 && cb != 32)
                            && (ca != 8 || cb != 8) && (ca != 13 || cb != 8) && (ca == 12 && cb == 8
                            && (a == '\u3001' || a == '\u3002')
                            || (ca != 8 && ca != 16 || cb != 11) && (ca != 12 || cb != 8 && cb != 16))))) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Returns -1 for null or non-numeric text, so a real value of -1 can't be told apart.
     */
    private static int parseIntOrNegative(String property) {
        if (property != null) {
            try {
                return Integer.parseInt(property);
            } catch (NumberFormatException ignored) {
            }
        }
        return -1;
    }

    /**
     * Builds a CellInfo from system properties; a missing or unparsable CellID clears the stored
     * info and returns the empty one.
     */
    public CellInfo getCellInfo() {
        int cellId = parseIntOrNegative(System.getProperty("CellID"));
        if (cellId == -1) {
            CellInfo.clear();
            return CellInfo.empty();
        }
        int lac = parseIntOrNegative(System.getProperty("LocAreaCode"));
        int mcc;
        int mnc = -1;
        String imsi = System.getProperty("IMSI");
        // An IMSI of "123456789" gives mcc 123 and mnc 456; shorter than six chars leaves both at
        // -1.
        if (imsi == null || imsi.length() < 6) {
            mcc = -1;
        } else {
            mnc = parseIntOrNegative(imsi.substring(3, 6));
            mcc = parseIntOrNegative(imsi.substring(0, 3));
        }
        return CellInfo.create(null, -1, cellId, lac, -1, -1, -1, mcc, mnc, -1);
    }

    /**
     * Only types 1 to 4 count, so close entries at (0, 0) don't stretch the box; with no such
     * entries min stays Integer.MAX_VALUE and max Integer.MIN_VALUE.
     */
    public Bounds getBounds() {
        int maxX = Integer.MIN_VALUE;
        int minX = Integer.MAX_VALUE;
        int maxY = Integer.MIN_VALUE;
        int minY = Integer.MAX_VALUE;
        for (int i = 0; i < count; i++) {
            switch (types[i]) {
                case 1:
                case 2:
                case 3:
                case 4:
                    if (xs[i] < minX) {
                        minX = xs[i];
                    }
                    if (xs[i] > maxX) {
                        maxX = xs[i];
                    }
                    if (ys[i] < minY) {
                        minY = ys[i];
                    }
                    if (ys[i] > maxY) {
                        maxY = ys[i];
                    }
                    break;
            }
        }
        return new Bounds(minX, minY, maxX, maxY);
    }

    private static int classOf(char c) {
        char[] keys = rangeKeys;
        int lo = 0;
        int hi = keys.length;
        // Narrows to the last key not above c; with keys 0, 5, 7 a c of 6 lands on index 1.
        while (hi - lo > 1) {
            int mid = lo + (hi - lo) / 2;
            if (c >= keys[mid]) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        int idx = lo;
        if (keys.length == 0 || c < keys[idx]) {
            idx = -1;
        }
        byte raw = rangeClasses[idx];
        int cls;
        // Classes 19, 21, 33 and 34 fold into 8, so canBreakBetween never sees them.
        if (raw == 19) {
            cls = 8;
        } else if (raw == 21) {
            cls = 8;
        } else if (raw == 33) {
            cls = 8;
        } else if (raw == 34) {
            cls = 8;
        } else if (raw == 35) {
            cls = 30;
        } else {
            cls = raw;
        }
        // 12339 to 12341 (U+3033..U+3035) are always given class 28, whatever their table entry
        // says.
        if (c >= 12339 && c <= 12341) {
            return 28;
        }
        return cls;
    }

    /**
     * Writes the value count into each grid cell with x0 <= x < x1 and y0 <= y < y1, using state
     * as row stride; with stride 10 and box (2,1)-(4,3) it fills indices 12, 13, 22 and 23.
     */
    public void fillBounds(int count, Bounds bounds) {
        int w = bounds.x1 - bounds.x0;
        int h = bounds.y1 - bounds.y0;
        int row = bounds.y0 * state;
        int[] drawing = xs;
        int j = h;
        // The post-decrement test runs exactly h rows, so a zero or negative height writes
        // nothing.
        while (true) {
            int j2 = j;
            j = j2 - 1;
            if (j2 <= 0) {
                return;
            }
            int rx = bounds.x0 + row;
            for (int i = w; i > 0; i--) {
                drawing[rx++] = count;
            }
            row += state;
        }
    }

    /**
     * Radii are half the width and height, and each corner is one cubic whose control points sit
     * IntMath.mul(29341, radius) from the corner. The 18 slots hold all 17 entries (one move, four
     * cubics of three points, three lines, one close) without growing.
     */
    public static Path roundRect(int x, int y, int width, int height) {
        int x1 = x + width;
        int halfWidth = width / 2;
        int halfHeight = height / 2;
        Path path = new Path(18);
        int maxRX = IntMath.min(width / 2, halfWidth);
        int maxRY = IntMath.min(height / 2, halfHeight);
        int y1 = y + height;
        // A width or height below 2 gives a zero radius and falls back to a plain rectangle.
        if (maxRX != 0 && maxRY != 0) {
            int radiusX = IntMath.mul(29341, maxRX);
            int radiusY = IntMath.mul(29341, maxRY);
            path.moveTo(x1 - maxRX, y);
            path.cubicTo(x1 - radiusX, y, x1, y + radiusY, x1, y + maxRY);
            path.lineTo(x1, y1 - maxRY);
            path.cubicTo(x1, y1 - radiusY, x1 - radiusX, y1, x1 - maxRX, y1);
            path.lineTo(x + maxRX, y1);
            path.cubicTo(x + radiusX, y1, x, y1 - radiusY, x, y1 - maxRY);
            path.lineTo(x, y + maxRY);
            path.cubicTo(x, y + radiusY, x + radiusX, y, x + maxRX, y);
            path.close();
            return path;
        }
        path.moveTo(x, y);
        path.lineTo(x1, y);
        path.lineTo(x1, y1);
        path.lineTo(x, y1);
        path.close();
        return path;
    }

    public static Path rectangle(int x1, int y1, int x2, int y2) {
        // Six slots hold the move, three lines and close with one spare, so appendSegment never
        // grows.
        Path path = new Path(6);
        path.moveTo(x1, y1);
        path.lineTo(x2, y1);
        path.lineTo(x2, y2);
        path.lineTo(x1, y2);
        path.close();
        return path;
    }

    /**
     * Blends a colour with coverage n (0 to 255) into the ARGB pixels of xs from x to x2; originX
     * supplies the base index of the span.
     */
    public void fillSpan(PaintContext context, int n, int x, int x2, int y) {
        int p0 = x + originX;
        int i = x2 - x;
        switch (0) {
            default:
                return;
            case 0: {
                int rgb = context.color;
                int ca = (rgb >>> 24) & 0xff;
                // Coverage scales the colour's own alpha: alpha 128 with n 255 gives 127, and an
                // opaque colour uses n directly.
                int a = ca != 255 ? (ca * n) >> 8 : n;
                if (a == 255) {
                    int spanIdx = p0;
                    while (i-- > 0) {
                        xs[spanIdx++] = rgb;
                    }
                    return;
                }
                // Full alpha overwrites the span outright and zero alpha leaves it untouched.
                if (a == 0) {
                    return;
                }
                while (i > 0) {
                    int cd = xs[p0];
                    // A pixel of exactly 0 takes the colour with alpha a; any other pixel is mixed
                    // channel by channel and made opaque. Red 0 under red 255 at a = 128 becomes 0
                    // + (255 * 128 + 128 >> 8) = 128.
                    if (cd != 0) {
                        int rb = (cd >> 16) & 0xff;
                        int rg = (cd >> 8) & 0xff;
                        int rblue = cd & 0xff;
                        int r = rb + ((((rgb >> 16) & 0xff) - rb) * a + 128 >> 8);
                        int g2 = rg + ((((rgb >> 8) & 0xff) - rg) * a + 128 >> 8);
                        int blue = rblue + (((rgb & 0xff) - rblue) * a + 128 >> 8);
                        xs[p0] = -16777216 + (r << 16) + (g2 << 8) + blue;
                    } else {
                        xs[p0] = (a << 24) + (rgb & 0xffffff);
                    }
                    p0++;
                    i--;
                }
                return;
            }
            case 1: {
                scratch.y = 0;
                scratch.step = 0;
                if (i <= 0) return;
                scratch.step = x << 8;
                scratch.y = y << 8;
                context.transform.transformInPlace(scratch);
                context.shiftBy(scratch.step, scratch.y);
                int length = ((Object[]) null).length;
                return;
            }
            case 2: {
                scratch.y = 0;
                scratch.step = 0;
                if (i <= 0) return;
                scratch.step = x << 8;
                scratch.y = y << 8;
                context.transform.transformInPlace(scratch);
                context.shiftByFixed(scratch.step, scratch.y);
                int length = ((Object[]) null).length;
                return;
            }
            case 3:
            case 4: {
                scratch.y = 0;
                scratch.step = 0;
                Path m = context.matrix;
                if (i <= 0) return;
                scratch.step = x << 8;
                scratch.y = y << 8;
                m.transformInPlace(scratch);
                int length = ((Object[]) null).length;
                return;
            }
        }
    }

    /**
     * Builds a grid of samples columns by cols rows in xs, each entry packing a column value in
     * the low 16 bits and a row value in the high 16; the timer brackets only a rebuild.
     */
    public void decode(int samples, int cols, PanoramaSession panorama, Stopwatch timer) {
        int newX = panorama.readSigned(2);
        int newY = panorama.readUnsigned(2);
        // Rebuilds only when xs is absent or the size or either value read from panorama changed;
        // otherwise the old grid and fields stay.
        if (xs == null || subpathCount != samples || state != cols || originX != newY || step != newX) {
            timer.start();
            subpathCount = samples;
            state = cols;
            step = newX;
            originX = newY;
            levelCount = panorama.readByte(2);
            // A read value of 500 gives (200 * 500 / 500) << 2 = 800.
            scanline = (200 * panorama.readUnsigned(0) / 500) << 2;
            int total = subpathCount * state;
            // An existing array large enough is reused rather than reallocated.
            if (xs == null || xs.length < total) {
                xs = new int[total];
            }
            int top = state * 2;
            int invScale = (scanline << 8) / top * originY / 100;
            int levelRange = levelCount;
            int[] tfRow = new int[subpathCount];
            int[] transRow = new int[subpathCount];
            int tf = 0;
            for (int x = 0; x < subpathCount; x++) {
                tf = (x * invScale) >> 8;
                tfRow[x] = tf;
                int val = IntMath.angle(tf, levelRange);
                transRow[x] = val * step >> 16;
            }
            int[] tsRow = new int[(((state - 1) * invScale) >> 8) + 1];
            fillArc(tsRow, levelRange);
            int[] tsRow2 = new int[tf + 1];
            int p = 0;
            for (int y = 0; y < state; y++) {
                int x = 0;
                int y2 = (y * invScale) >> 8;
                fillArc(tsRow2, tsRow[y2]);
                int invY = levelRange * y2;
                while (x < subpathCount) {
                    int v = invY / tsRow2[tfRow[x]];
                    // The row value is shifted into the high 16 bits and ORed with the column
                    // value, which assumes the column value fits in 16 bits.
                    xs[p++] = transRow[x] | (v << 16);
                    x++;
                }
            }
            // count and y take the low half of the last column in row 0 and the high half of the
            // first column in the last row.
            count = valueAt(subpathCount - 1, 0) & 0xffff;
            y = (valueAt(0, state - 1) >> 16) & 0xffff;
            timer.stop();
        }
    }

    /**
     * A transform without shear inverts by taking reciprocal scales and scaling the negated
     * translation, so scale 2 with offset 10 becomes scale 1/2 with offset -5. Otherwise the 2x2
     * inverse comes from the determinant; a zero determinant returns the identity from
     * Path(false).
     */
    public Path invert() {
        Path inverse = new Path(false);
        Path offset = new Path();
        if (subpathCount == 0 && y == 0) {
            inverse.state = IntMath.div(65536, state);
            inverse.count = IntMath.div(65536, count);
            inverse.originX = -IntMath.mul(inverse.state, originX);
            inverse.originY = -IntMath.mul(inverse.count, originY);
            return inverse;
        }
        int m11 = IntMath.div(state, 65536);
        int m12 = IntMath.div(subpathCount, 65536);
        int m21 = IntMath.div(y, 65536);
        int dt = IntMath.mul(m11, IntMath.div(count, 65536)) - IntMath.mul(m12, m21);
        if (dt != 0) {
            inverse.state = IntMath.div(count, dt);
            inverse.subpathCount = -IntMath.div(subpathCount, dt);
            inverse.y = -IntMath.div(y, dt);
            inverse.count = IntMath.div(state, dt);
            offset.step = originX;
            offset.y = originY;
            // The inverse linear part maps the old translation, and negating it gives the new
            // translation.
            inverse.applyTransform(offset);
            inverse.originX = -offset.step;
            inverse.originY = -offset.y;
        }
        return inverse;
    }

    /**
     * Composes in place so the result applies this transform first and then a; without shear on
     * either side the cross terms stay zero and are skipped.
     */
    public void concatenate(Path a) {
        int newState = IntMath.mul(state, a.state);
        int newCount = IntMath.mul(count, a.count);
        int newOriginX = IntMath.mul(originX, a.state) + a.originX;
        int newOriginY = IntMath.mul(originY, a.count) + a.originY;
        int newY = 0;
        int newSubpathCount = 0;
        if (subpathCount != 0 || y != 0 || a.subpathCount != 0 || a.y != 0) {
            newState += IntMath.mul(subpathCount, a.y);
            newCount += IntMath.mul(y, a.subpathCount);
            newSubpathCount = IntMath.mul(state, a.subpathCount) + IntMath.mul(subpathCount, a.count);
            newY = IntMath.mul(y, a.state) + IntMath.mul(count, a.y);
            newOriginX += IntMath.mul(originY, a.y);
            newOriginY += IntMath.mul(originX, a.subpathCount);
        }
        state = newState;
        subpathCount = newSubpathCount;
        y = newY;
        count = newCount;
        originX = newOriginX;
        originY = newOriginY;
    }

    /**
     * Computes x = state * px + y * py + originX and y = count * py + subpathCount * px, then
     * drops 8 fraction bits when storing into out.
     */
    public void transformPoint(Path in, Path out) {
        int x = IntMath.mul(state, in.step);
        x += originX;
        if (y != 0) {
            x += IntMath.mul(y, in.y);
        }
        int y = IntMath.mul(count, in.y);
        y += originY;
        if (subpathCount != 0) {
            y += IntMath.mul(subpathCount, in.step);
        }
        out.step = x >> 8;
        out.y = y >> 8;
    }

    /**
     * Same mapping as transformPoint but keeps the full precision and overwrites the input point.
     */
    public void transformInPlace(Path point) {
        int x = IntMath.mul(state, point.step);
        x += originX;
        if (y != 0) {
            x += IntMath.mul(y, point.y);
        }
        int y = IntMath.mul(count, point.y);
        y += originY;
        if (subpathCount != 0) {
            y += IntMath.mul(subpathCount, point.step);
        }
        point.step = x;
        point.y = y;
    }

    /**
     * Linear part only, with no translation, as measureAt and invert need.
     */
    private void applyTransform(Path point) {
        int x = IntMath.mul(state, point.step);
        if (y != 0) {
            x += IntMath.mul(y, point.y);
        }
        int y = IntMath.mul(count, point.y);
        if (subpathCount != 0) {
            y += IntMath.mul(subpathCount, point.step);
        }
        point.step = x;
        point.y = y;
    }

    /**
     * Synchronized with a repeat check so only one thread fills the tables. The top two bits of
     * each byte select the step: 00 repeats the last n entries, 01 adds a range at key delta 1, 10
     * at delta 2, and 11 reads a varint delta; the low six bits carry the class or the repeat
     * count.
     */
    private static synchronized void initRangeTables() {
        if (tablesReady) return;
        int i = 0;
        rangeKeys = new char[1664];
        rangeClasses = new byte[1664];
        int out = 0;
        while (i < rangeData.length) {
            int val = rangeData[i] & -64;
            if (val != 0) {
                if (val != 64) {
                    if (val != -128) {
                        // class in the low bits, then a 7-bit varint key delta
                        char key = 0;
                        int shift = 0;
                        boolean hasMore;
                        rangeClasses[out] = (byte) (rangeData[i] & 63);
                        i++;
                        // Little-endian 7-bit groups while the high bit is set: bytes 0x85 0x01
                        // give 5 + (1 << 7) = 133.
                        do {
                            int b = rangeData[i] & 127;
                            key += b << shift;
                            shift += 7;
                            hasMore = (rangeData[i] & 128) != 0;
                            i++;
                        } while (hasMore);
                        rangeKeys[out++] = key;
                    } else {
                        rangeKeys[out] = 2;
                        rangeClasses[out++] = (byte) (rangeData[i] & 63);
                        i++;
                    }
                } else {
                    rangeKeys[out] = 1;
                    rangeClasses[out++] = (byte) (rangeData[i] & 63);
                    i++;
                }
            } else {
                // repeat the previous `count` entries
                int count = rangeData[i] & 63;
                for (int j = 0; j < count; j++) {
                    rangeKeys[out] = rangeKeys[out - count];
                    rangeClasses[out] = rangeClasses[out - count];
                    out++;
                }
                i++;
            }
        }
        // Turns deltas into absolute keys: 0, 5, 2 become 0, 5, 7.
        for (int j = 1; j < rangeKeys.length; j++) {
            rangeKeys[j] = (char) (rangeKeys[j] + rangeKeys[j - 1]);
        }
        tablesReady = true;
    }

    /**
     * Moves the band list down by offset rows: whole bands that fit are dropped and the first
     * remaining one is shortened. Heights 3 and 4 with offset 5 leave one band of height 2. count
     * goes back to 0.
     */
    public void shiftSegments(int offset) {
        scanline += offset;
        count = 0;
        int i = 0;
        while (i < segments.length() && offset >= segments.charAt(i + 2)) {
            offset -= segments.charAt(i + 2);
            i += 3;
        }
        if (i > 0) segments.delete(0, i);
        if (segments.length() > 0) {
            segments.setCharAt(2, (char) (segments.charAt(2) - offset));
        }
    }

    /**
     * Returns the free width over at least max(count, this.count) rows from the top band, between
     * the largest left limit and the smallest right limit met; with no bands the full width step
     * is returned.
     */
    public int measureWidth(int count) {
        if (count < this.count) count = this.count;
        if (segments.length() == 0) return step;
        int maxX = Math.max(originY, (int) segments.charAt(0));
        int minX = Math.min(y, (int) segments.charAt(1));
        int traversed = segments.charAt(2);
        int i = 3;
        while (traversed < count && i < segments.length()) {
            maxX = Math.max(maxX, (int) segments.charAt(i));
            minX = Math.min(minX, (int) segments.charAt(i + 1));
            traversed += segments.charAt(i + 2);
            i += 3;
        }
        return minX - maxX;
    }

    /**
     * Searches down the bands for the first spot where a box maxWidth wide and count tall fits,
     * places it at the left limit or, for mode 48, against the right limit, then reserves that
     * width in every band it covers. Modes 37 and 48 leave this.count alone; other modes raise it
     * to the box height.
     */
    public void breakLine(int maxWidth, int count, int mode, int ch) {
        if (mode != 37 && mode != 48) {
            this.count = Math.max(this.count, count);
            count = this.count;
        }
        boolean alignRight = (mode == 48);
        int i = 0, offset = 0;
        int maxX = 0;
        int minX = step;
        boolean wrapOnRight = ch == 37 || ch == 1102;
        boolean overflow = ch == 48 || ch == 1102;
        while (i < segments.length()) {
            maxX = Math.max(originY, (int) segments.charAt(i));
            minX = Math.min(y, (int) segments.charAt(i + 1));
            int traversed = segments.charAt(i + 2);
            int j = i + 3;
            while (traversed < count && j < segments.length()) {
                maxX = Math.max(maxX, (int) segments.charAt(j));
                minX = Math.min(minX, (int) segments.charAt(j + 1));
                traversed += segments.charAt(j + 2);
                j += 3;
            }
            // Stops at the first start band wide enough that also meets the ch rule: 37 or 1102
            // need a left limit of 0, and 48 or 1102 a right limit equal to step.
            if (minX - maxX >= maxWidth && (!wrapOnRight || maxX == 0) && (!overflow || minX == step)) break;
            offset += segments.charAt(i + 2);
            i += 3;
        }
        // No fitting band means the box goes below all bands, between the plain margins.
        if (i >= segments.length()) {
            maxX = originY;
            minX = y;
        }
        // originX is stored relative to the left margin originY, and subpathCount holds the row
        // where the box starts.
        originX = (alignRight ? minX - maxWidth : maxX) - originY;
        subpathCount = scanline + offset;
        while (i < segments.length() && count >= segments.charAt(i + 2)) {
            count -= segments.charAt(i + 2);
            if (alignRight) {
                segments.setCharAt(i + 1, (char) (minX - maxWidth));
            } else {
                segments.setCharAt(i, (char) (maxX + maxWidth));
            }
            i += 3;
        }
        // The box ends inside band i or past the list: past it, a new band of the leftover height
        // is appended; inside it, band i is split, so a band of height 10 with 4 rows left becomes
        // a narrowed band of 4 followed by the original with 6.
        if (count > 0) {
            if (i >= segments.length()) {
                if (alignRight) {
                    segments.append((char) originY);
                    segments.append((char) (minX - maxWidth));
                } else {
                    segments.append((char) (maxX + maxWidth));
                    segments.append((char) y);
                }
                segments.append((char) count);
            } else {
                char c1 = segments.charAt(i);
                char c2 = segments.charAt(i + 1);
                char c3 = (char) (segments.charAt(i + 2) - count);
                segments.setCharAt(i + 2, c3);
                if (alignRight) {
                    segments.insert(i, c1);
                    segments.insert(i + 1, (char) (minX - maxWidth));
                } else {
                    segments.insert(i, (char) (maxX + maxWidth));
                    segments.insert(i + 1, c2);
                }
                segments.insert(i + 2, (char) count);
            }
        }
    }

    /**
     * Grows xs and ys by 16 slots when full; starts and lengths are not updated, so this serves
     * flat point lists.
     */
    public void pushPoint(int px, int py) {
        if (count + 1 > xs.length) {
            int cap = IntMath.max(1, 1 << 4);
            int[] nx = new int[count + cap];
            System.arraycopy(xs, 0, nx, 0, count);
            xs = nx;
            int[] ny = new int[count + cap];
            System.arraycopy(ys, 0, ny, 0, count);
            ys = ny;
        }
        xs[count] = px;
        ys[count] = py;
        count++;
    }

    /**
     * Grows all three arrays by 16 once only one free slot remains, keeping their lengths equal.
     */
    public void appendSegment(int px, int py, byte segType) {
        if (count == types.length - 1) {
            int cap = types.length + (1 << 4);
            int[] nx = new int[cap];
            int[] ny = new int[cap];
            byte[] nt = new byte[cap];
            System.arraycopy(xs, 0, nx, 0, count);
            System.arraycopy(ys, 0, ny, 0, count);
            System.arraycopy(types, 0, nt, 0, count);
            xs = nx;
            ys = ny;
            types = nt;
        }
        xs[count] = px;
        ys[count] = py;
        types[count] = segType;
        count++;
    }

    /**
     * Out-of-range indexes are ignored. With starts 0, 3, 7 and lengths 3, 4, 2, removing subpath
     * 1 moves points 7 and 8 to 3 and 4, leaving starts 0, 3, lengths 3, 2 and count 5.
     */
    public void removeSubpath(int idx) {
        if (idx < 0 || idx > subpathCount - 1) return;
        int offset = starts[idx];
        int len = lengths[idx];
        int tail = count - offset - len;
        if (tail > 0) {
            System.arraycopy(xs, offset + len, xs, offset, tail);
            System.arraycopy(ys, offset + len, ys, offset, tail);
        }
        for (int j = idx + 1; j < subpathCount; j++) {
            starts[j] -= len;
        }
        count -= len;
        tail = subpathCount - idx - 1;
        if (tail > 0) {
            System.arraycopy(starts, idx + 1, starts, idx, tail);
            System.arraycopy(lengths, idx + 1, lengths, idx, tail);
        }
        subpathCount--;
    }

    /**
     * Inserts into the last subpath after point idx, clamped to its last point; with start 5,
     * length 4 and idx 1 the new points begin at index 7 and the two following points move right
     * by len.
     */
    public void insertPoints(int idx, int[] xArr, int[] yArr, int len) {
        int si = subpathCount - (1);
        int slen = lengths[si];
        if (idx >= slen - 1) idx = slen - 1;
        int off = idx + starts[si];
        int tail = slen - idx - 1;
        ensureCapacity(len);
        System.arraycopy(xs, off + 1, xs, off + 1 + len, tail);
        System.arraycopy(ys, off + 1, ys, off + 1 + len, tail);
        for (int i = 0; i < len; i++) {
            xs[off + 1 + i] = xArr[i];
            ys[off + 1 + i] = yArr[i];
        }
        lengths[si] += len;
        count += len;
    }

    /**
     * Opens a new subpath at count holding len points but reserves newLen slots, so count advances
     * by newLen; starts and lengths grow by 16 entries when full.
     */
    public void insertPointsAt(int[] xArr, int[] yArr, int len, int newLen) {
        int idx = subpathCount;
        if (subpathCount + 1 > starts.length) {
            int cap = IntMath.max(1, 16);
            int[] ns = new int[subpathCount + cap];
            System.arraycopy(starts, 0, ns, 0, subpathCount);
            starts = ns;
            int[] nl = new int[subpathCount + cap];
            System.arraycopy(lengths, 0, nl, 0, subpathCount);
            lengths = nl;
        }
        starts[idx] = count;
        lengths[idx] = len;
        subpathCount++;
        ensureCapacity(newLen);
        count += newLen;
        System.arraycopy(xArr, 0, xs, starts[idx], lengths[idx]);
        System.arraycopy(yArr, 0, ys, starts[idx], lengths[idx]);
    }
}
