package merkle;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;

/** A one-level public key held in its encoded form. */
public final class MerklePublicKey extends AccountInfo {
    private final byte[] encoding;

    public MerklePublicKey(byte[] encoding) {
        super(null, false);
        this.encoding = Arrays.clone(encoding);
    }

    /** A copy of the encoding, so callers cannot change the key. */
    public byte[] encoded() {
        return Arrays.clone(encoding);
    }
}
