package compactkey;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;
import params.KeyParameters;

/** A public key held as one byte array under its parameter set. */
public final class CompactPublicKey extends AccountInfo {
    public final byte[] keyBytes;

    public CompactPublicKey(KeyParameters params, byte[] keyBytes) {
        super(params, false);
        this.keyBytes = Arrays.clone(keyBytes);
    }
}
