/*
 * Holds two fixed ASN.1 object identifiers as constants, parsed from their dotted strings when the
 * interface initialises.
 */
package app.crypto.oid;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
public interface Oids {
    public static final ASN1ObjectIdentifier firstCurveOid = new ASN1ObjectIdentifier("0.4.0.127.0.15.1.1.13.0");
    public static final ASN1ObjectIdentifier secondCurveOid = new ASN1ObjectIdentifier("0.4.0.127.0.15.1.1.14.0");
}
