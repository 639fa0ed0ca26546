/*
 * A tagged public key; the key bytes are cloned, so later changes to the caller's array don't
 * reach it.
 */
package taggedkey;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;

public final class TaggedPublicKey extends AccountInfo {
    public final byte[] keyBytes;

    public TaggedPublicKey(TaggedParams params, byte[] keyBytes) {
        super(params, false);
        this.keyBytes = Arrays.clone(keyBytes);
    }
}
