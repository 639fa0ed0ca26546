package codekey;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;
import params.KeyParameters;

/** A public key held as one byte array under its parameter set. */
public final class CodePublicKey extends AccountInfo {
    public final byte[] keyBytes;

    public CodePublicKey(KeyParameters params, byte[] keyBytes) {
        super(params, false);
        this.keyBytes = Arrays.clone(keyBytes);
    }
}
