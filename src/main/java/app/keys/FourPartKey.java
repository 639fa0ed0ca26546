package app.keys;

import arrays.CreditsCacheEntry;

import crypto.AccountInfo;

public final class FourPartKey extends AccountInfo {
    public final byte[] first;
    public final byte[] fourth;
    public final byte[] second;
    public final byte[] third;

    public FourPartKey(ParameterSet parameterSet, byte[] bArr, byte[] bArr2, byte[] bArr3, byte[] bArr4) {
        // Passes true to AccountInfo, as FivePartKey does, while SplitKey and SinglePartKey pass
        // false.
        super(parameterSet, true);
        this.first = CreditsCacheEntry.copy(bArr);
        this.second = CreditsCacheEntry.copy(bArr2);
        this.third = CreditsCacheEntry.copy(bArr3);
        this.fourth = CreditsCacheEntry.copy(bArr4);
    }

    /**
     * Each getter returns CreditsCacheEntry.copy of its field instead of the field itself.
     */
    public final byte[] getFirst() {
        return CreditsCacheEntry.copy(this.first);
    }

    public final byte[] getFourth() {
        return CreditsCacheEntry.copy(this.fourth);
    }

    public final byte[] getSecond() {
        return CreditsCacheEntry.copy(this.second);
    }

    public final byte[] getThird() {
        return CreditsCacheEntry.copy(this.third);
    }
}
