package app.crypto.oid;

import app.error.ObjectIdentifier;

/**
 * The two identifiers differ only in the second-to-last arc, 13 versus 14.
 */
public interface Oids {
    public static final ObjectIdentifier firstCurveOid = new ObjectIdentifier("0.4.0.127.0.15.1.1.13.0");
    public static final ObjectIdentifier secondCurveOid = new ObjectIdentifier("0.4.0.127.0.15.1.1.14.0");
}
