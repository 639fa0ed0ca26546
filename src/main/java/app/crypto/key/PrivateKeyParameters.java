/*
 * Checks that a private key encoding holds exactly four slices of params.c() bytes and copies them
 * out: the first two go into RawKeyBytes, and the last two, with argument 9, into the public key
 * point.
 */
package app.crypto.key;

import com.google.protobuf.ThrowHelper;

import org.bouncycastle.util.Arrays;

import app.crypto.base.KeyParameters;

import app.core.SyncDaoImpl;

public final class PrivateKeyParameters extends KeyParameters {
    public final RawKeyBytes keyPair;
    public final SyncDaoImpl publicKeyPoint;

    public PrivateKeyParameters(ParameterSet parameterSet, byte[] encoded) {
        super(parameterSet, true);
        int size = parameterSet.params.c();
        // With 16 from params.c(), only 64 bytes pass, and they are split at 16, 32 and 48.
        if (encoded.length != size * 4) {
            ThrowHelper.throwIllegalArgument("private key encoding does not match parameters");
            throw null;
        }
        int size2 = size * 2;
        this.keyPair = new RawKeyBytes(Arrays.copyOfRange(encoded, 0, size), Arrays.copyOfRange(encoded, size, size2));
        int size3 = size * 3;
        this.publicKeyPoint = new SyncDaoImpl(Arrays.copyOfRange(encoded, size2, size3), Arrays.copyOfRange(encoded, size3, size * 4), 9);
    }
}
