package androidx.datastore.preferences.protobuf;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * The parameters of a WOTS+ one-time key: b is the digest size in bytes, c the Winternitz
 * parameter (chain length), d the number of chains and e the OID of the tree digest.
 */
public final class n_2 {
    public final int b;
    public final int c;
    public final int d;
    public final ASN1ObjectIdentifier e;

    public n_2(int b, int c, int d, ASN1ObjectIdentifier e) {
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
    }
}
