/*
 * Checks that a public key encoding holds exactly two halves of params.c() bytes and copies them,
 * with argument 9, into the public key point. This is the same layout as the last half of a
 * private key encoding.
 */
package app.crypto.key;

import com.google.protobuf.ThrowHelper;

import org.bouncycastle.util.Arrays;

import app.crypto.base.KeyParameters;

import app.core.SyncDaoImpl;

public final class PublicKeyParameters extends KeyParameters {
    public final SyncDaoImpl publicKeyPoint;

    public PublicKeyParameters(ParameterSet parameterSet, byte[] encoded) {
        super(parameterSet, false);
        int size = parameterSet.params.c();
        if (encoded.length != size * 2) {
            ThrowHelper.throwIllegalArgument("public key encoding does not match parameters");
            throw null;
        }
        this.publicKeyPoint = new SyncDaoImpl(Arrays.copyOfRange(encoded, 0, size), Arrays.copyOfRange(encoded, size, size * 2), 9);
    }
}
