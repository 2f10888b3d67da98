/*
 * Mutable integer rectangle whose right and bottom edges are x + width and y + height; union grows
 * it in place to cover another area.
 */
package unnamed;

/**
* A simple Rectangle primitive.
*/
public final class Rect {

	public int x;

	public int y;

	public int width;

	public int height;

	public Rect() {
		this(0, 0, 0, 0);
	}

	public final int getX() {
		return this.x;
	}

	public final int getWidth() {
		return this.width;
	}

	public final int getY() {
		return this.y;
	}

	public final int getHeight() {
		return this.height;
	}

	public final int getBottom() {
		return this.y + this.height;
	}

	public final int getRight() {
		return this.x + this.width;
	}

	/*
	 * @see java.lang.Object#hashCode()
	 */
	public final int hashCode() {
		// Sums the four fields, so equal rectangles hash alike, while different ones can collide,
		// as (1,0,0,0) and (0,1,0,0) do.
		return this.x + this.y + this.width + this.height;
	}

	/*
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public final boolean equals(Object o) {
		// Requires the exact same class, then compares all four fields.
		if (o == null || !o.getClass().equals(this.getClass())) {
			return false;
		}

		Rect other = (Rect) o;
		return this.x == other.x && this.y == other.y && this.width == other.width
				&& this.height == other.height;
	}

	/*
	 * @see java.lang.Object#toString()
	 */
	public final String toString() {
		return getClass().getName() + "[" + this.x + "," + this.y + ","
				+ this.width + "," + this.height + "]";
	}

	/**
	 * Grows this rectangle to also cover the given area.
	 */
	public final void union(int x, int y, int width, int height) {
		// The old edges are taken before x and y move; union of (0,0,10,10) with (5,5,10,10) gives
		// (0,0,15,15).
		final int rightEdge = this.x + this.width;
		final int bottomEdge = this.y + this.height;
		this.x = Math.min(this.x, x);
		this.y = Math.min(this.y, y);
		this.width = Math.max(rightEdge, x + width) - this.x;
		this.height = Math.max(bottomEdge, y + height) - this.y;
	}

	public final void set(Rect rect) {
		this.x = rect.x;
		this.y = rect.y;
		this.width = rect.width;
		this.height = rect.height;
	}

	public final void setBounds(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public Rect(int x, int y, int width, int height) {
		super();
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

}
