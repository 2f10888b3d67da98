package unnamed;

/**
 * Marks what paints onto the canvas through a Graphics (CanvasPainter). It declares no members:
 * the painting calls are CanvasPainter's own.
 */
public interface Drawable {
}
