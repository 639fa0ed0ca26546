package pairkey;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;
import params.KeyParameters;

/** A public key held as two byte arrays under its parameter set; the encoding puts keyBytes first. */
public final class PairPublicKey extends AccountInfo {
    public final byte[] keyBytes;
    public final byte[] extraBytes;

    public PairPublicKey(KeyParameters params, byte[] keyBytes, byte[] extraBytes) {
        super(params, false);
        this.keyBytes = Arrays.clone(keyBytes);
        this.extraBytes = Arrays.clone(extraBytes);
    }
}
