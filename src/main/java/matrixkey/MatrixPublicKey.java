package matrixkey;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;

/** A code-based public key: code length, error weight, the encoded generator matrix and the digest name. */
public final class MatrixPublicKey extends AccountInfo {
    public final int length;
    public final int weight;
    public final byte[] matrix;
    public final String digest;

    public MatrixPublicKey(int length, int weight, byte[] matrix, String digest) {
        super(null, false);
        this.length = length;
        this.weight = weight;
        this.matrix = Arrays.clone(matrix);
        this.digest = digest;
    }
}
