package app.keys;

import arrays.CreditsCacheEntry;

import crypto.AccountInfo;

public final class FivePartKey extends AccountInfo {
    public final byte[] first;
    public final byte[] fifth;
    public final byte[] fourth;
    public final byte[] second;
    public final byte[] third;

    public FivePartKey(Variant variant, byte[] bArr, byte[] bArr2, byte[] bArr3, byte[] bArr4, byte[] bArr5) {
        // Passes true to AccountInfo like FourPartKey, but takes a Variant instead of a
        // ParameterSet.
        super(variant, true);
        this.first = CreditsCacheEntry.copy(bArr);
        this.second = CreditsCacheEntry.copy(bArr2);
        this.third = CreditsCacheEntry.copy(bArr3);
        this.fourth = CreditsCacheEntry.copy(bArr4);
        this.fifth = CreditsCacheEntry.copy(bArr5);
    }

    /**
     * Like the constructor, every getter goes through CreditsCacheEntry.copy rather than returning
     * the field.
     */
    public final byte[] getFirst() {
        return CreditsCacheEntry.copy(this.first);
    }

    public final byte[] getSecond() {
        return CreditsCacheEntry.copy(this.second);
    }

    public final byte[] getFifth() {
        return CreditsCacheEntry.copy(this.fifth);
    }

    public final byte[] getThird() {
        return CreditsCacheEntry.copy(this.third);
    }

    public final byte[] getFourth() {
        return CreditsCacheEntry.copy(this.fourth);
    }
}
