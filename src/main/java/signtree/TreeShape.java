package signtree;

/** Height of a signature tree and, for a multi-tree key, its number of layers (1 for a single tree). */
public final class TreeShape {
    public final int height;
    public final int layers;

    public TreeShape(int height, int layers) {
        this.height = height;
        this.layers = layers;
    }
}
