package app.xmss;

import org.bouncycastle.util.Pack;

/**
 * The address of one hash call in a WOTS+ chain: which layer, tree, one-time key, chain and
 * chain position it belongs to, and whether it derives a key (keyAndMask 0) or a mask (1).
 */
public final class OtsHashAddress {
    public final int type;
    public final int layerAddress;
    public final long treeAddress;
    public final int otsAddress;
    public final int chainAddress;
    public final int hashAddress;
    public final int keyAndMask;

    public OtsHashAddress(AddressBuilder builder) {
        this.type = builder.type;
        this.layerAddress = builder.layerAddress;
        this.treeAddress = builder.treeAddress;
        this.otsAddress = builder.otsAddress;
        this.chainAddress = builder.chainAddress;
        this.hashAddress = builder.hashAddress;
        this.keyAndMask = builder.keyAndMask;
    }

    /**
     * The 32 bytes the hash functions are keyed with, all big-endian: layer (4 bytes), tree (8),
     * type, OTS index, chain, hash position and keyAndMask (4 each).
     */
    public byte[] toByteArray() {
        byte[] bytes = new byte[32];
        Pack.intToBigEndian(layerAddress, bytes, 0);
        Pack.longToBigEndian(treeAddress, bytes, 4);
        Pack.intToBigEndian(type, bytes, 12);
        Pack.intToBigEndian(otsAddress, bytes, 16);
        Pack.intToBigEndian(chainAddress, bytes, 20);
        Pack.intToBigEndian(hashAddress, bytes, 24);
        Pack.intToBigEndian(keyAndMask, bytes, 28);
        return bytes;
    }
}
