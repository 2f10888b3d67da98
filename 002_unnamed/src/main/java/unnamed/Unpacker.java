/*
 * Inflates a zlib stream in memory and returns the input unchanged when the header check fails or
 * inflating throws. unpack creates one Unpacker per call, and inflate walks the blocks. Stored
 * blocks are copied straight across, while fixed and dynamic blocks hand a table of code lengths
 * to codes. codes builds canonical tables with build and reads symbols with decode. All readers
 * share the cursor pos and the bit buffer, and out grows through put.
 */
package unnamed;

/**
 * Unpacks image bytes that come zlib-compressed (RFC 1950: a two-byte header, then DEFLATE data
 * of RFC 1951; the Adler-32 sum at the end is not checked). Bytes without a zlib header, such as
 * a plain PNG or JPEG, and bytes that do not inflate come back as they are.
 */
public final class Unpacker {
    /**
     * Base match length for each length code 257..285, indexed from 0; LENGTH_EXTRA gives the
     * extra bits added. For example, code 265 is index 8, so base 11 plus one extra bit gives 11
     * or 12.
     */
    private static final int[] LENGTH_BASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27,
        31, 35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
    private static final int[] LENGTH_EXTRA = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3,
        3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0};
    /**
     * Base distance per distance code, with DIST_EXTRA extra bits; code 4 gives 5 plus one bit, so
     * 5 or 6.
     */
    private static final int[] DIST_BASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129,
        193, 257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
    private static final int[] DIST_EXTRA = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7,
        8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13};
    /** Order in which the lengths of the code-length code are sent. */
    private static final int[] ORDER = {16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14,
        1, 15};

    private final byte[] in;
    private int pos;
    /**
     * Holds bitCount unread bits, lowest first; bits refills it a whole byte at a time from pos.
     */
    private int bitBuf;
    private int bitCount;
    private byte[] out;
    private int outLen;

    private Unpacker(byte[] in) {
        this.in = in;
    }

    public static byte[] unpack(byte[] data) {
        // Requires compression method 8 with the top window bit clear and no preset dictionary,
        // and the first two bytes read big-endian must divide by 31. For example, 0x78 0x9C is
        // 30876 = 31 * 996.
        if (data == null || data.length < 6 || (data[0] & 0x8F) != 8 || (data[1] & 0x20) != 0
                || (((data[0] & 0xFF) << 8) | (data[1] & 0xFF)) % 31 != 0) {
            return data;
        }
        try {
            Unpacker u = new Unpacker(data);
            u.inflate();
            // out is usually larger than the data, so only outLen bytes are copied.
            byte[] result = new byte[u.outLen];
            System.arraycopy(u.out, 0, result, 0, u.outLen);
            return result;
        } catch (RuntimeException e) {
            // cut short or corrupt: an index ran past the end or a code was invalid
            return data;
        }
    }

    private void inflate() {
        pos = 2;
        // Starts at four times the input, at least 1024; put doubles the buffer when it fills.
        out = new byte[Math.max(1024, in.length * 4)];
        int last;
        do {
            // A 1-bit final flag, then a 2-bit block type; the loop stops after the block marked
            // final.
            last = bits(1);
            int type = bits(2);
            if (type == 0) {
                stored();
            } else if (type == 1) {
                // Fixed code lengths: literals 0-143 use 8 bits, 144-255 use 9, 256-279 use 7 and
                // 280-287 use 8. They are followed by 30 distance codes of 5 bits each.
                int[] lengths = new int[288 + 30];
                for (int i = 0; i < 288; i++) {
                    lengths[i] = i < 144 ? 8 : i < 256 ? 9 : i < 280 ? 7 : 8;
                }
                for (int i = 288; i < 318; i++) {
                    lengths[i] = 5;
                }
                codes(lengths, 288, 30);
            } else if (type == 2) {
                dynamic();
            } else {
                throw new IllegalArgumentException();
            }
        } while (last == 0);
    }

    private int bits(int n) {
        while (bitCount < n) {
            bitBuf |= (in[pos++] & 0xFF) << bitCount;
            bitCount += 8;
        }
        int v = bitBuf & ((1 << n) - 1);
        bitBuf >>>= n;
        bitCount -= n;
        return v;
    }

    private void put(byte b) {
        if (outLen == out.length) {
            byte[] bigger = new byte[out.length * 2];
            System.arraycopy(out, 0, bigger, 0, outLen);
            out = bigger;
        }
        out[outLen++] = b;
    }

    private void stored() {
        // the rest of the current byte is padding
        bitBuf = 0;
        bitCount = 0;
        int len = (in[pos] & 0xFF) | ((in[pos + 1] & 0xFF) << 8);
        // Skips the little-endian length and its complement, which is not compared.
        pos += 4;
        for (int i = 0; i < len; i++) {
            put(in[pos++]);
        }
    }

    private void dynamic() {
        int nlen = bits(5) + 257;
        int ndist = bits(5) + 1;
        int ncode = bits(4) + 4;
        int[] codeLengths = new int[19];
        for (int i = 0; i < ncode; i++) {
            codeLengths[ORDER[i]] = bits(3);
        }
        int[] count = new int[16];
        int[] symbol = new int[19];
        build(codeLengths, 0, 19, count, symbol);
        int[] lengths = new int[nlen + ndist];
        int i = 0;
        while (i < lengths.length) {
            int sym = decode(count, symbol);
            // Symbols 0-15 are lengths. 16 repeats the previous length 3-6 times, 17 writes 3-10
            // zeros and 18 writes 11-138 zeros.
            if (sym < 16) {
                lengths[i++] = sym;
            } else {
                int len = 0;
                int rep;
                if (sym == 16) {
                    len = lengths[i - 1];
                    rep = 3 + bits(2);
                } else if (sym == 17) {
                    rep = 3 + bits(3);
                } else {
                    rep = 11 + bits(7);
                }
                while (rep-- > 0) {
                    lengths[i++] = len;
                }
            }
        }
        codes(lengths, nlen, ndist);
    }

    /** Literal/length codes from lengths[0..nlen), distance codes from the ndist after them. */
    private void codes(int[] lengths, int nlen, int ndist) {
        int[] lenCount = new int[16];
        int[] lenSymbol = new int[nlen];
        build(lengths, 0, nlen, lenCount, lenSymbol);
        int[] distCount = new int[16];
        int[] distSymbol = new int[ndist];
        build(lengths, nlen, ndist, distCount, distSymbol);
        while (true) {
            int sym = decode(lenCount, lenSymbol);
            if (sym < 256) {
                put((byte) sym);
            } else if (sym == 256) {
                return;
            } else {
                sym -= 257;
                int len = LENGTH_BASE[sym] + bits(LENGTH_EXTRA[sym]);
                int d = decode(distCount, distSymbol);
                int dist = DIST_BASE[d] + bits(DIST_EXTRA[d]);
                // A distance reaching before the first output byte is rejected.
                if (dist > outLen) {
                    throw new IllegalArgumentException();
                }
                // Copying one byte at a time lets a copy overlap its own output: distance 1 and
                // length 4 after "a" gives "aaaa".
                while (len-- > 0) {
                    put(out[outLen - dist]);
                }
            }
        }
    }

    /** Canonical Huffman code: count of codes per length, symbols in code order. */
    private static void build(int[] lengths, int off, int n, int[] count, int[] symbol) {
        for (int len = 0; len < 16; len++) {
            count[len] = 0;
        }
        for (int s = 0; s < n; s++) {
            count[lengths[off + s]]++;
        }
        int[] offs = new int[16];
        // offs[len] becomes the first slot for codes of that length, so symbols end up sorted by
        // length, then by value.
        for (int len = 1; len < 15; len++) {
            offs[len + 1] = offs[len] + count[len];
        }
        for (int s = 0; s < n; s++) {
            if (lengths[off + s] != 0) {
                symbol[offs[lengths[off + s]]++] = s;
            }
        }
    }

    private int decode(int[] count, int[] symbol) {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len < 16; len++) {
            // Code bits arrive most significant first. A code belongs to this length when code -
            // first is below count[len]; otherwise first moves past this length's codes and both
            // values double.
            code |= bits(1);
            int c = count[len];
            if (code - c < first) {
                return symbol[index + (code - first)];
            }
            index += c;
            first += c;
            first <<= 1;
            code <<= 1;
        }
        throw new IllegalArgumentException();
    }
}
