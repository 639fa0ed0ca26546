package app.xmss;

/**
 * The fields of an {@link OtsHashAddress} before it is built. Each starts at 0 and is set
 * directly; type is fixed by the constructor.
 */
public final class AddressBuilder {
    public final int type;
    public int layerAddress;
    public long treeAddress;
    public int otsAddress;
    public int chainAddress;
    public int hashAddress;
    public int keyAndMask;

    public AddressBuilder(int type) {
        this.type = type;
    }
}
