/*
 * Key on AccountInfo, passing false for its flag, built from one array split into a 32-byte head
 * and a tail holding the rest.
 */
package app.keys;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;

public final class SplitKey extends AccountInfo {
    public final byte[] head;
    public final byte[] tail;

    public SplitKey(ParameterSet parameterSet, byte[] bArr) {
        super(parameterSet, false);
        this.head = Arrays.copyOfRange(bArr, 0, 32);
        // head.length is always 32, so tail starts at index 32; a 40-byte input gives an 8-byte
        // tail.
        this.tail = Arrays.copyOfRange(bArr, this.head.length, bArr.length);
    }
}
