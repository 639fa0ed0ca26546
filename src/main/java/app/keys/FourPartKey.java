package app.keys;

import org.bouncycastle.util.Arrays;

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
        this.first = Arrays.copy(bArr);
        this.second = Arrays.copy(bArr2);
        this.third = Arrays.copy(bArr3);
        this.fourth = Arrays.copy(bArr4);
    }

    /**
     * Each getter returns Arrays.copy of its field instead of the field itself.
     */
    public final byte[] getFirst() {
        return Arrays.copy(this.first);
    }

    public final byte[] getFourth() {
        return Arrays.copy(this.fourth);
    }

    public final byte[] getSecond() {
        return Arrays.copy(this.second);
    }

    public final byte[] getThird() {
        return Arrays.copy(this.third);
    }
}
