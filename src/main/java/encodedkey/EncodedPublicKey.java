/*
 * Keeps a public key's encoded bytes under its parameter set, copying the array on the way in so
 * later changes to the caller's array leave the key unchanged.
 */
package encodedkey;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;
import params.KeyParameters;

/** A public key held in its encoded form. */
public final class EncodedPublicKey extends AccountInfo {
    private final byte[] encoding;

    public EncodedPublicKey(KeyParameters params, byte[] encoding) {
        super(params, false);
        this.encoding = Arrays.clone(encoding);
    }

    public byte[] getEncoded() {
        // Returns a fresh copy, so a caller that alters the result does not alter the stored
        // encoding.
        return Arrays.clone(encoding);
    }
}
