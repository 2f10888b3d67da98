package unnamed;

/**
 * Integer arithmetic without floating point: 16.16 fixed-point multiply and divide, integer square
 * root and distances, and angles in 1/65536 of a turn (atan2 by CORDIC).
 */
public final class IntMath {
    /** atan(2^-i) in 1/65536 of a turn. */
    private static final int[] ATAN = {8192, 4836, 2555, 1297, 651, 326, 163, 81, 41, 20, 10, 5, 3, 1, 1};

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    /** 16.16 product: mul(65536, x) == x. */
    public static int mul(int a, int b) {
        return (int) (((long) a * b) >> 16);
    }

    /** 16.16 quotient: div(a, 65536) == a, div(65536, 2) == 32768. */
    public static int div(int a, int b) {
        return (int) (((long) a << 16) / b);
    }

    /** Largest r with r * r <= n; 0 for n <= 0. */
    public static int isqrt(int n) {
        return (int) isqrt((long) n);
    }

    private static long isqrt(long n) {
        if (n <= 0) {
            return 0;
        }
        long r = 0;
        long bit = 1L << 62;
        while (bit > n) {
            bit >>= 2;
        }
        while (bit != 0) {
            if (n >= r + bit) {
                n -= r + bit;
                r = (r >> 1) + bit;
            } else {
                r >>= 1;
            }
            bit >>= 2;
        }
        return r;
    }

    /** Distance of a value from zero. */
    public static int distance(int d) {
        return d < 0 ? -d : d;
    }

    /** Length of the vector (dx, dy). */
    public static int distance(int dx, int dy) {
        return (int) isqrt((long) dx * dx + (long) dy * dy);
    }

    /** An angle in 1/65536 of a turn brought into 0..65535. */
    public static int normalizeAngle(int angle) {
        return angle & 0xFFFF;
    }

    /**
     * Direction of the vector (x, y) in 1/65536 of a turn, 0 along +x and counting towards +y,
     * in 0..65535; 0 for the null vector.
     */
    public static int angle(int y, int x) {
        if (x == 0 && y == 0) {
            return 0;
        }
        long lx = x;
        long ly = y;
        int base = 0;
        // Turn into the right half plane first; CORDIC covers -90..90 degrees.
        if (lx < 0) {
            lx = -lx;
            ly = -ly;
            base = 32768;
        }
        // Scale up for precision, keeping clear of overflow.
        while (lx < (1L << 40) && ly < (1L << 40) && ly > -(1L << 40)) {
            lx <<= 1;
            ly <<= 1;
        }
        int a = 0;
        for (int i = 0; i < ATAN.length; i++) {
            long nx;
            if (ly > 0) {
                nx = lx + (ly >> i);
                ly = ly - (lx >> i);
                a += ATAN[i];
            } else {
                nx = lx - (ly >> i);
                ly = ly + (lx >> i);
                a -= ATAN[i];
            }
            lx = nx;
        }
        return (base + a) & 0xFFFF;
    }
}
