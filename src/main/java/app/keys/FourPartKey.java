/*
 * Key holder on AccountInfo, passing true for its flag, that stores four byte arrays under a
 * ParameterSet. Both construction and every getter clone, so neither the caller's arrays nor
 * returned arrays share storage with the fields, except through direct public field access.
 */
package app.keys;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;

public final class FourPartKey extends AccountInfo {
    public final byte[] first;
    public final byte[] fourth;
    public final byte[] second;
    public final byte[] third;

    /**
     * Arrays are taken in order first to fourth.
     */
    public FourPartKey(ParameterSet parameterSet, byte[] bArr, byte[] bArr2, byte[] bArr3, byte[] bArr4) {
        super(parameterSet, true);
        this.first = Arrays.clone(bArr);
        this.second = Arrays.clone(bArr2);
        this.third = Arrays.clone(bArr3);
        this.fourth = Arrays.clone(bArr4);
    }

    /**
     * Each getter returns Arrays.copy of its field instead of the field itself.
     */
    public final byte[] getFirst() {
        return Arrays.clone(this.first);
    }

    public final byte[] getFourth() {
        return Arrays.clone(this.fourth);
    }

    public final byte[] getSecond() {
        return Arrays.clone(this.second);
    }

    public final byte[] getThird() {
        return Arrays.clone(this.third);
    }
}
