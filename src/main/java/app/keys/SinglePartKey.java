package app.keys;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;

public final class SinglePartKey extends AccountInfo {
    public final byte[] key;

    public SinglePartKey(Variant variant, byte[] bArr) {
        // Passes false to AccountInfo, as SplitKey does, and the single array is copied through
        // Arrays.clone.
        super(variant, false);
        this.key = Arrays.clone(bArr);
    }
}
