package app.keys;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;

public final class SinglePartKey extends AccountInfo {
    public final byte[] key;

    public SinglePartKey(Variant variant, byte[] bArr) {
        // Passes false to AccountInfo, as SplitKey does, and the single array goes through
        // Arrays.copy.
        super(variant, false);
        this.key = Arrays.copy(bArr);
    }
}
