package lattice;

import android.util.Pair;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;
import params.KeyParameters;

/** A public key in two parts; the encoding is first followed by second. */
public final class LatticePublicKey extends AccountInfo {
    public final Pair<byte[], byte[]> encoding;

    public LatticePublicKey(KeyParameters params, byte[] first, byte[] second) {
        super(params, false);
        this.encoding = new Pair<>(Arrays.clone(first), Arrays.clone(second));
    }
}
