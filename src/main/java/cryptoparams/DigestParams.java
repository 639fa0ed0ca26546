package cryptoparams;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;

/**
 * The digest a signature parameter set uses: its output length in bytes and its OID.
 */
public final class DigestParams {
    public final int digestLength;
    public final ASN1ObjectIdentifier digestOid;

    public DigestParams(int digestLength, ASN1ObjectIdentifier digestOid) {
        this.digestLength = digestLength;
        this.digestOid = digestOid;
    }
}
