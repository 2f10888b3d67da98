/*
 * Holds a message as field numbers mapped to lists of values and converts it to and from the
 * protocol-buffer wire format. parse and read fill the map through parseFields, which shares a
 * one-element position array with nested group parses so they advance one cursor; toByteArray,
 * size and writeTo each serialize afresh through writeFields and writeValue. Getters read the
 * first or an indexed value and fall back to the schema's default; getString and getMessage
 * convert raw bytes on first access and store the result back in the list. Setters replace a
 * field's whole list, while addMessage and parsing append.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Tagged binary message described by a SparseTable schema. Each field number holds one value or,
 * for repeated fields, several. On the wire it is the protocol-buffer encoding: a varint key
 * (field number << 3 | wire type), then a varint (0), 8 bytes (1), a varint length and the bytes
 * (2), a group (3 .. 4) or 4 bytes (5). The schema code of a field, read through
 * SparseTable.charAt, is 16 plus the protocol-buffer field type: 17 double, 18 float, 19 int64,
 * 20 uint64, 21 int32, 22 fixed64, 23 fixed32, 24 bool, 25 string, 26 group, 27 message,
 * 28 bytes, 29 uint32, 30 enum, 31 sfixed32, 32 sfixed64, 33 sint32, 34 sint64; 16 means the
 * field is not in the schema, and its value is then written by its own type. A nested group or
 * message takes the SparseTable stored as the field's value in the schema. Unset fields read as
 * the schema's Long default, else 0, false, "" or null.
 */
public class MessageBuffer {
    /**
     * May be null; then every field reads as code 16, with no nested schema and no default.
     */
    private final SparseTable schema;
    /** Field number (Integer) to a Vector of values: Long, Boolean, String, byte[] or MessageBuffer. */
    private final Hashtable fields = new Hashtable();

    public MessageBuffer(SparseTable schema) {
        this.schema = schema;
    }

    /**
     * Reads an int length and then that many bytes holding one message of the given schema.
     */
    public static MessageBuffer read(SparseTable schema, DataInput in) throws IOException {
        // readInt is big-endian as DataInput defines it, so a 4-byte length comes before the
        // message bytes.
        byte[] data = new byte[in.readInt()];
        in.readFully(data);
        return parse(schema, data);
    }

    public static MessageBuffer parse(SparseTable schema, byte[] data) throws IOException {
        MessageBuffer msg = new MessageBuffer(schema);
        // One-element array so parseFields and the group parses it starts all move a single shared
        // read position.
        int[] pos = new int[] {0};
        // -1 as the group means the top level, where the end of data ends reading and any
        // end-group key is an error.
        msg.parseFields(data, pos, data.length, -1);
        return msg;
    }

    private int typeOf(int field) {
        return this.schema == null ? 16 : this.schema.charAt(field);
    }

    private SparseTable schemaOf(int field) {
        Object nested = this.schema == null ? null : this.schema.get(field);
        return nested instanceof SparseTable ? (SparseTable) nested : null;
    }

    private Vector values(int field) {
        // Keys are Integer objects, so a new wrapper with the same value finds the list through
        // equals.
        return (Vector) this.fields.get(new Integer(field));
    }

    private Object valueAt(int field, int index) {
        Vector v = values(field);
        // Unset fields and out-of-range indexes both give null, which each getter turns into its
        // own default.
        if (v == null || index < 0 || index >= v.size()) {
            return null;
        }
        return v.elementAt(index);
    }

    private void set(int field, Object value) {
        // A fresh list replaces any earlier values, so setting a repeated field leaves it with
        // exactly one.
        Vector v = new Vector(1);
        v.addElement(value);
        this.fields.put(new Integer(field), v);
    }

    public boolean hasField(int field) {
        return getCount(field) > 0;
    }

    public int getCount(int field) {
        Vector v = values(field);
        return v == null ? 0 : v.size();
    }

    public int getInt(int field) {
        return (int) getLong(field, 0);
    }

    public int getInt(int field, int index) {
        return (int) getLong(field, index);
    }

    public long getLong(int field) {
        return getLong(field, 0);
    }

    private long getLong(int field, int index) {
        Object value = valueAt(field, index);
        // The schema's stored value is the default only for index 0; a missing later index of a
        // repeated field reads 0.
        if (value == null && index == 0 && this.schema != null) {
            value = this.schema.get(field);
        }
        if (value instanceof Long) {
            return ((Long) value).longValue();
        }
        // Bool fields parsed from the wire are stored as Boolean, so they read here as 1 or 0.
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        return 0;
    }

    public boolean getFlag(int field) {
        Object value = valueAt(field, 0);
        if (value == null && this.schema != null) {
            value = this.schema.get(field);
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        // Unlike getString, a numeric value also counts here, as true when nonzero.
        if (value instanceof Long) {
            return ((Long) value).longValue() != 0;
        }
        return false;
    }

    public String getString(int field) {
        return getString(field, 0);
    }

    public String getString(int field, int index) {
        Object value = valueAt(field, index);
        // Raw bytes kept by parsing a field not coded 25 are decoded once and written back into
        // the list, so the next call finds a String.
        if (value instanceof byte[]) {
            value = decodeUtf8((byte[]) value);
            values(field).setElementAt(value, index);
        }
        return value instanceof String ? (String) value : "";
    }

    public byte[] getBytes(int field) {
        Object value = valueAt(field, 0);
        // A stored string is encoded again on every call; the stored value stays a String.
        if (value instanceof String) {
            return encodeUtf8((String) value);
        }
        if (value instanceof MessageBuffer) {
            return ((MessageBuffer) value).toByteArray();
        }
        return value instanceof byte[] ? (byte[]) value : null;
    }

    /** The nested message in the field, or null when the field is unset. */
    public MessageBuffer getMessage(int field) {
        return getMessage(field, 0);
    }

    public MessageBuffer getMessage(int field, int index) {
        Object value = valueAt(field, index);
        // Bytes stay raw at parse time unless the field is coded 27 and has a nested schema; here
        // they are parsed with the field's schema, which may be null, and the result replaces the
        // bytes.
        if (value instanceof byte[]) {
            try {
                value = parse(schemaOf(field), (byte[]) value);
            } catch (IOException e) {
                // A body that fails to parse reads as an unset field, and the raw bytes stay in
                // the list.
                return null;
            }
            values(field).setElementAt(value, index);
        }
        return value instanceof MessageBuffer ? (MessageBuffer) value : null;
    }

    /** The nested message in the field; an empty one of the field's schema is set first if needed. */
    public MessageBuffer childOrCreate(int field) {
        MessageBuffer child = getMessage(field);
        if (child == null) {
            child = newMessage(field);
            set(field, child);
        }
        return child;
    }

    /** A new empty message of the field's nested schema, not yet set in this message. */
    public MessageBuffer newMessage(int field) {
        return new MessageBuffer(schemaOf(field));
    }

    public void setInt(int field, int value) {
        set(field, new Long(value));
    }

    public void setLong(int field, long value) {
        set(field, new Long(value));
    }

    public void setFlag(int field, boolean value) {
        set(field, new Boolean(value));
    }

    public void setString(int field, String value) {
        set(field, value);
    }

    public void setBytes(int field, byte[] value) {
        set(field, value);
    }

    public void setMessage(int field, MessageBuffer value) {
        set(field, value);
    }

    /** Appends one more value to a repeated field. */
    public void addMessage(int field, MessageBuffer value) {
        Vector v = values(field);
        // The first value creates the list through set; later ones append to it.
        if (v == null) {
            set(field, value);
        } else {
            v.addElement(value);
        }
    }

    /** Number of bytes writeTo writes. */
    public int size() {
        // Serializes the whole message just to count it, so it costs as much as a full write.
        return toByteArray().length;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(toByteArray());
    }

    public byte[] toByteArray() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeFields(out);
        return out.toByteArray();
    }

    private void writeFields(ByteArrayOutputStream out) {
        // Fields go out in ascending number order.
        int[] numbers = new int[this.fields.size()];
        int n = 0;
        // Insertion sort over the Hashtable's unordered keys: for keys 5, 2, 9 the array becomes
        // 5, then 2 5, then 2 5 9.
        for (Enumeration e = this.fields.keys(); e.hasMoreElements();) {
            int f = ((Integer) e.nextElement()).intValue();
            int i = n++;
            while (i > 0 && numbers[i - 1] > f) {
                numbers[i] = numbers[i - 1];
                i--;
            }
            numbers[i] = f;
        }
        for (int i = 0; i < n; i++) {
            int field = numbers[i];
            Vector v = values(field);
            // Each value of a repeated field is written as its own key and value, in list order.
            for (int j = 0; j < v.size(); j++) {
                writeValue(out, field, v.elementAt(j));
            }
        }
    }

    private void writeValue(ByteArrayOutputStream out, int field, Object value) {
        int type = typeOf(field);
        if (value instanceof MessageBuffer) {
            // A field coded 26 is written as a group: a start key, the nested fields inline, then
            // an end key with the same field number; any other message goes length-delimited.
            if (type == 26) {
                writeVarint(out, (field << 3) | 3);
                ((MessageBuffer) value).writeFields(out);
                writeVarint(out, (field << 3) | 4);
            } else {
                writeBytes(out, field, ((MessageBuffer) value).toByteArray());
            }
        } else if (value instanceof String) {
            writeBytes(out, field, encodeUtf8((String) value));
        } else if (value instanceof byte[]) {
            writeBytes(out, field, (byte[]) value);
        } else if (value instanceof Boolean) {
            // A Boolean goes out as wire type 0 with value 1 or 0.
            writeVarint(out, field << 3);
            writeVarint(out, ((Boolean) value).booleanValue() ? 1 : 0);
        } else {
            long v = ((Long) value).longValue();
            // Float, fixed32 and sfixed32 codes take 4 little-endian bytes; double, fixed64 and
            // sfixed64 take 8; every other code, including 16 for uncoded fields, takes a varint.
            if (type == 18 || type == 23 || type == 31) {
                writeVarint(out, (field << 3) | 5);
                writeFixed(out, v, 4);
            } else if (type == 17 || type == 22 || type == 32) {
                writeVarint(out, (field << 3) | 1);
                writeFixed(out, v, 8);
            } else {
                if (type == 33 || type == 34) {
                    // Zigzag for sint32 and sint64 maps -1 to 1, 1 to 2 and -2 to 3, so small
                    // negative values stay short.
                    v = (v << 1) ^ (v >> 63);
                }
                writeVarint(out, field << 3);
                writeVarint(out, v);
            }
        }
    }

    private static void writeBytes(ByteArrayOutputStream out, int field, byte[] data) {
        // For field 2 the key is (2 << 3) | 2 = 18, followed by the varint length and then the
        // bytes.
        writeVarint(out, (field << 3) | 2);
        writeVarint(out, data.length);
        out.write(data, 0, data.length);
    }

    private static void writeVarint(ByteArrayOutputStream out, long v) {
        // Seven bits per byte, lowest group first, high bit set while more follow: 300 becomes
        // 0xAC 0x02. The unsigned shift lets a negative value end after ten bytes.
        while ((v & ~0x7FL) != 0) {
            out.write((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        out.write((int) v);
    }

    private static void writeFixed(ByteArrayOutputStream out, long v, int bytes) {
        for (int i = 0; i < bytes; i++) {
            // Little-endian: the lowest byte is written first.
            out.write((int) (v >> (8 * i)) & 0xFF);
        }
    }

    /**
     * Reads fields from data[pos[0]] up to end. Inside a group, the end-group key of that group's
     * field stops the reading.
     */
    private void parseFields(byte[] data, int[] pos, int end, int group) throws IOException {
        while (pos[0] < end) {
            // The key's low three bits are the wire type and the rest the field number; key 18 is
            // field 2, type 2.
            int key = (int) readVarint(data, pos);
            int field = key >>> 3;
            int type = typeOf(field);
            Object value;
            switch (key & 7) {
                case 0:
                    long v = readVarint(data, pos);
                    if (type == 33 || type == 34) {
                        // Undoes the zigzag of writeValue: 1 becomes -1 and 2 becomes 1.
                        v = (v >>> 1) ^ -(v & 1);
                    }
                    // Only code 24 gives a Boolean; every other varint, even from an uncoded
                    // field, is kept as a Long.
                    value = type == 24 ? (Object) new Boolean(v != 0) : new Long(v);
                    break;
                case 1:
                    value = new Long(readFixed(data, pos, 8));
                    break;
                case 5:
                    // The int cast sign-extends 4-byte values, so 0xFFFFFFFF is stored as -1.
                    value = new Long((int) readFixed(data, pos, 4));
                    break;
                case 2:
                    int len = (int) readVarint(data, pos);
                    // A negative length, or one reaching past end, stops parsing with an
                    // IOException before any copy.
                    if (len < 0 || pos[0] + len > end) {
                        throw new IOException("Bad length " + len);
                    }
                    byte[] bytes = new byte[len];
                    System.arraycopy(data, pos[0], bytes, 0, len);
                    pos[0] += len;
                    // Strings (25) are decoded now and messages (27) parsed now when a nested
                    // schema exists; other bodies stay raw bytes for getString, getMessage or
                    // getBytes to interpret later.
                    if (type == 25) {
                        value = decodeUtf8(bytes);
                    } else if (type == 27 && schemaOf(field) != null) {
                        value = parse(schemaOf(field), bytes);
                    } else {
                        value = bytes;
                    }
                    break;
                case 3:
                    MessageBuffer nested = new MessageBuffer(schemaOf(field));
                    // The nested parse moves the shared pos past the group's end key before
                    // control returns to this loop.
                    nested.parseFields(data, pos, end, field);
                    value = nested;
                    break;
                case 4:
                    // An end key stops reading only for the group being read; at the top level
                    // group is -1, which no field number equals.
                    if (field == group) {
                        return;
                    }
                    throw new IOException("Unexpected end of group " + field);
                default:
                    throw new IOException("Bad wire type " + (key & 7));
            }
            Vector list = values(field);
            // A repeated field gathers its values in wire order.
            if (list == null) {
                set(field, value);
            } else {
                list.addElement(value);
            }
        }
        // Running out of data inside a group means its end key never came.
        if (group != -1) {
            throw new IOException("Unterminated group " + group);
        }
    }

    private static long readVarint(byte[] data, int[] pos) throws IOException {
        long v = 0;
        // At most ten bytes are read, with shifts 0 to 63; a tenth byte with its high bit set is
        // an error.
        for (int shift = 0; shift < 64; shift += 7) {
            if (pos[0] >= data.length) {
                throw new IOException("Truncated varint");
            }
            // The byte is signed, but only its low seven bits enter v, and bit 7 still works as
            // the continuation flag.
            int b = data[pos[0]++];
            v |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) {
                return v;
            }
        }
        throw new IOException("Bad varint");
    }

    private static long readFixed(byte[] data, int[] pos, int bytes) throws IOException {
        // Checked against the array length, not against the end passed to parseFields.
        if (pos[0] + bytes > data.length) {
            throw new IOException("Truncated value");
        }
        long v = 0;
        for (int i = 0; i < bytes; i++) {
            v |= (long) (data[pos[0]++] & 0xFF) << (8 * i);
        }
        return v;
    }

    public static byte[] encodeUtf8(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream(s.length());
        for (int i = 0; i < s.length(); i++) {
            int c = s.charAt(i);
            // A high surrogate followed by a low one is merged into one code point that takes the
            // 4-byte form; a lone surrogate is written as itself in 3 bytes.
            if (c >= 0xD800 && c < 0xDC00 && i + 1 < s.length()) {
                int low = s.charAt(i + 1);
                if (low >= 0xDC00 && low < 0xE000) {
                    c = 0x10000 + ((c - 0xD800) << 10) + (low - 0xDC00);
                    i++;
                }
            }
            if (c < 0x80) {
                out.write(c);
            } else if (c < 0x800) {
                out.write(0xC0 | (c >> 6));
                out.write(0x80 | (c & 0x3F));
            } else if (c < 0x10000) {
                out.write(0xE0 | (c >> 12));
                out.write(0x80 | ((c >> 6) & 0x3F));
                out.write(0x80 | (c & 0x3F));
            } else {
                out.write(0xF0 | (c >> 18));
                out.write(0x80 | ((c >> 12) & 0x3F));
                out.write(0x80 | ((c >> 6) & 0x3F));
                out.write(0x80 | (c & 0x3F));
            }
        }
        return out.toByteArray();
    }

    public static String decodeUtf8(byte[] b) {
        StringBuffer sb = new StringBuffer(b.length);
        int i = 0;
        while (i < b.length) {
            int c = b[i++] & 0xFF;
            // The lead byte decides how many continuation bytes follow; a byte from 0x80 to 0xBF
            // counts as a lead with none and passes through as its own value.
            int extra = c >= 0xF0 ? 3 : c >= 0xE0 ? 2 : c >= 0xC0 ? 1 : 0;
            if (extra > 0) {
                // Keeps the lead's payload bits: 5 for a two-byte, 4 for a three-byte and 3 for a
                // four-byte sequence.
                c &= 0x3F >> extra;
            }
            // A sequence cut off by the end of the array uses only the bytes that are there.
            for (; extra > 0 && i < b.length; extra--) {
                c = (c << 6) | (b[i++] & 0x3F);
            }
            // Code points above the 16-bit range become a surrogate pair: 0x1F600 gives 0xD83D
            // 0xDE00.
            if (c >= 0x10000) {
                c -= 0x10000;
                sb.append((char) (0xD800 + (c >> 10)));
                sb.append((char) (0xDC00 + (c & 0x3FF)));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }
}
