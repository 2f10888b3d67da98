package unnamed;

/**
 * An axis-aligned box by its corners (x0, y0) and (x1, y1), inclusive, as Path measures and
 * fills it. A new box made without corners is empty until a point is included.
 */
public final class Bounds {
    public int x0;
    public int y0;
    public int x1;
    public int y1;

    public Bounds() {
        x0 = Integer.MAX_VALUE;
        y0 = Integer.MAX_VALUE;
        x1 = Integer.MIN_VALUE;
        y1 = Integer.MIN_VALUE;
    }

    public Bounds(int x0, int y0, int x1, int y1) {
        this.x0 = x0;
        this.y0 = y0;
        this.x1 = x1;
        this.y1 = y1;
    }

    /** No point lies in the box. */
    public boolean isEmpty() {
        return x1 < x0 || y1 < y0;
    }

    /** Grows the box to take in the point (p.step, p.y). */
    public void include(Path p) {
        if (p.step < x0) {
            x0 = p.step;
        }
        if (p.step > x1) {
            x1 = p.step;
        }
        if (p.y < y0) {
            y0 = p.y;
        }
        if (p.y > y1) {
            y1 = p.y;
        }
    }
}
