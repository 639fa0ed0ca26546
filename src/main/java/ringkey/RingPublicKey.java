package ringkey;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;

/** A public key held as one byte array; it has no parameter set. */
public final class RingPublicKey extends AccountInfo {
    public final byte[] keyBytes;

    public RingPublicKey(byte[] keyBytes) {
        super(null, false);
        this.keyBytes = Arrays.clone(keyBytes);
    }
}
