package app.keys;

import arrays.CreditsCacheEntry;

import crypto.AccountInfo;

public final class SinglePartKey extends AccountInfo {
    public final byte[] key;

    public SinglePartKey(Variant variant, byte[] bArr) {
        // Passes false to AccountInfo, as SplitKey does, and the single array goes through
        // CreditsCacheEntry.copy.
        super(variant, false);
        this.key = CreditsCacheEntry.copy(bArr);
    }
}
