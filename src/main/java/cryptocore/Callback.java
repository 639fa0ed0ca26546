package cryptocore;

/**
 * One entry of a keyset: the primitive built from one key.
 */
public final class Callback {
    public final Object primitive;

    public Callback(Object primitive) {
        this.primitive = primitive;
    }
}
