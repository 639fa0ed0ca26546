package asn1;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.DERSequence;

/** A DER sequence of one element; encodedLength is -1 until a length has been worked out. */
public final class SequenceValue extends DERSequence {
    public int encodedLength = -1;

    public SequenceValue(ASN1Encodable element) {
        super(element);
    }
}
