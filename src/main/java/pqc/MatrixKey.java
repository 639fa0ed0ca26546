/*
 * Holds a code-based public key's fields and encodes them as a DER sequence in a fixed order: two
 * integers, the matrix as an octet string, then the digest algorithm identifier.
 */
package pqc;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.util.Arrays;

/** The encoded form of a code-based public key: SEQUENCE { n, t, matrix, digest }. */
public final class MatrixKey extends ASN1Object {
    private final int length;
    private final int weight;
    private final byte[] matrix;
    private final AlgorithmIdentifier digest;

    public MatrixKey(int length, int weight, byte[] matrix, AlgorithmIdentifier digest) {
        this.length = length;
        this.weight = weight;
        // The copy keeps later changes to the caller's array out of the encoding.
        this.matrix = Arrays.clone(matrix);
        this.digest = digest;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(new ASN1Integer(length));
        v.add(new ASN1Integer(weight));
        v.add(new DEROctetString(matrix));
        v.add(digest);
        // The sequence keeps the order of the adds, so a reader takes each field by its position.
        return new DERSequence(v);
    }
}
