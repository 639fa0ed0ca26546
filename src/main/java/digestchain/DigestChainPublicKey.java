package digestchain;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;

/** A public key with the name of its tree digest ("SHA3-256" or "SHA512-256"); it has no parameter set. */
public final class DigestChainPublicKey extends AccountInfo {
    public final String digest;
    public final byte[] keyBytes;

    public DigestChainPublicKey(byte[] keyBytes, String digest) {
        super(null, false);
        this.keyBytes = Arrays.clone(keyBytes);
        this.digest = digest;
    }
}
