/*
 * Key holder on AccountInfo, passing true for its flag, that stores five byte arrays. The arrays
 * are cloned when they come in and when they go out. As a result, changing a caller's array after
 * construction, or changing an array a getter returned, never alters the stored key. The fields
 * themselves are public final, so code reading them directly gets the live arrays.
 */
package app.keys;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;

public final class FivePartKey extends AccountInfo {
    public final byte[] first;
    public final byte[] fifth;
    public final byte[] fourth;
    public final byte[] second;
    public final byte[] third;

    /**
     * Arrays are taken in order first to fifth, and the variant is passed to AccountInfo.
     */
    public FivePartKey(Variant variant, byte[] bArr, byte[] bArr2, byte[] bArr3, byte[] bArr4, byte[] bArr5) {
        super(variant, true);
        this.first = Arrays.clone(bArr);
        this.second = Arrays.clone(bArr2);
        this.third = Arrays.clone(bArr3);
        this.fourth = Arrays.clone(bArr4);
        this.fifth = Arrays.clone(bArr5);
    }

    /**
     * Like the constructor, every getter goes through Arrays.copy rather than returning
     * the field.
     */
    public final byte[] getFirst() {
        return Arrays.clone(this.first);
    }

    public final byte[] getSecond() {
        return Arrays.clone(this.second);
    }

    public final byte[] getFifth() {
        return Arrays.clone(this.fifth);
    }

    public final byte[] getThird() {
        return Arrays.clone(this.third);
    }

    public final byte[] getFourth() {
        return Arrays.clone(this.fourth);
    }
}
