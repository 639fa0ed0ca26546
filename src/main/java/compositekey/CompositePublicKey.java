/*
 * Builds an immutable holder for a public key in one of two shapes: the three-argument constructor
 * fills only the packed key, the seven-argument one only the five parts, and both pass through one
 * private constructor that leaves the unused fields null. Callers tell the shape apart by which
 * fields are null.
 */
package compositekey;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;

/**
 * A multivariate public key: in mode 1 the seed and the packed key; in other modes the seed and
 * five coefficient parts. Each part is indexed [polynomial][row][column].
 */
public final class CompositePublicKey extends AccountInfo {
    public final byte[] seed;
    public final short[][][] packedKey;
    public final short[][][] firstPart;
    public final short[][][] secondPart;
    public final short[][][] thirdPart;
    public final short[][][] fourthPart;
    public final short[][][] fifthPart;

    public CompositePublicKey(CompositeParams params, byte[] seed, short[][][] packedKey) {
        this(params, seed, packedKey, null, null, null, null, null);
    }

    public CompositePublicKey(CompositeParams params, byte[] seed, short[][][] firstPart, short[][][] secondPart,
            short[][][] thirdPart, short[][][] fourthPart, short[][][] fifthPart) {
        this(params, seed, null, firstPart, secondPart, thirdPart, fourthPart, fifthPart);
    }

    private CompositePublicKey(CompositeParams params, byte[] seed, short[][][] packedKey, short[][][] firstPart,
            short[][][] secondPart, short[][][] thirdPart, short[][][] fourthPart, short[][][] fifthPart) {
        // false marks this key as the public half in the shared key base.
        super(params, false);
        // Only the seed is copied; the coefficient arrays are kept by reference, so later writes
        // to the caller's arrays show in this key.
        this.seed = Arrays.clone(seed);
        this.packedKey = packedKey;
        this.firstPart = firstPart;
        this.secondPart = secondPart;
        this.thirdPart = thirdPart;
        this.fourthPart = fourthPart;
        this.fifthPart = fifthPart;
    }
}
