package unnamed;

import java.util.Vector;

/**
 * The layers to lay over a tile image, in order, each with an opacity (0..256, -1 as drawn).
 */
public final class RenderList {
    private final Vector layers = new Vector();
    private final Vector alphas = new Vector();

    public void add(Rasterizer layer, int alpha) {
        this.layers.addElement(layer);
        this.alphas.addElement(new Integer(alpha));
    }

    public int size() {
        return this.layers.size();
    }

    public Rasterizer layerAt(int i) {
        return (Rasterizer) this.layers.elementAt(i);
    }

    public int alphaAt(int i) {
        return ((Integer) this.alphas.elementAt(i)).intValue();
    }
}
