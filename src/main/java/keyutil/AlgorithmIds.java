package keyutil;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.bc.BCObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.internal.asn1.oiw.OIWObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import app.keys.ParameterSet;
import app.keys.Variant;
import params.KeyParameters;

/**
 * Algorithm identifiers of the key encoders: one table per key kind, from parameter set to OID,
 * and the digest names a key can carry. A table holds the parameter sets that the app defines;
 * a key kind whose parameter sets the app doesn't define has an empty table.
 */
public final class AlgorithmIds {
    public static final Map<KeyParameters, ASN1ObjectIdentifier> hashTreeOids = new HashMap<>();
    public static final Map<KeyParameters, ASN1ObjectIdentifier> latticeOids = new HashMap<>();
    public static final Map<KeyParameters, ASN1ObjectIdentifier> moduleLatticeOids = new HashMap<>();
    public static final Map<KeyParameters, ASN1ObjectIdentifier> codeOids = new HashMap<>();
    public static final Map<KeyParameters, ASN1ObjectIdentifier> octetKeyOids = new HashMap<>();
    public static final Map<KeyParameters, ASN1ObjectIdentifier> sequenceKeyOids = new HashMap<>();
    public static final Map<KeyParameters, ASN1ObjectIdentifier> compactKeyOids = new HashMap<>();
    public static final Map<KeyParameters, ASN1ObjectIdentifier> rawKeyOids = new HashMap<>();
    public static final Map<KeyParameters, ASN1ObjectIdentifier> taggedKeyOids = new HashMap<>();
    public static final Map<KeyParameters, ASN1ObjectIdentifier> encodedKeyOids = new HashMap<>();
    public static final Map<KeyParameters, ASN1ObjectIdentifier> pairKeyOids = new HashMap<>();
    public static final Map<KeyParameters, ASN1ObjectIdentifier> dualKeyOids = new HashMap<>();
    public static final Map<KeyParameters, ASN1ObjectIdentifier> byteKeyOids = new HashMap<>();
    public static final Map<KeyParameters, ASN1ObjectIdentifier> blobKeyOids = new HashMap<>();
    public static final Map<KeyParameters, ASN1ObjectIdentifier> compositeKeyOids = new HashMap<>();
    /** SplitKey's parameter sets, by public key size (897 to 1847 bytes). */
    public static final Map<KeyParameters, ASN1ObjectIdentifier> splitKeyOids = new HashMap<>();
    /** SinglePartKey's variants, A to F. */
    public static final Map<KeyParameters, ASN1ObjectIdentifier> singlePartKeyOids = new HashMap<>();

    static {
        splitKeyOids.put(ParameterSet.set897, BCObjectIdentifiers.ntrulpr653);
        splitKeyOids.put(ParameterSet.set1039, BCObjectIdentifiers.ntrulpr761);
        splitKeyOids.put(ParameterSet.set1184, BCObjectIdentifiers.ntrulpr857);
        splitKeyOids.put(ParameterSet.set1349, BCObjectIdentifiers.ntrulpr953);
        splitKeyOids.put(ParameterSet.set1455, BCObjectIdentifiers.ntrulpr1013);
        splitKeyOids.put(ParameterSet.set1847, BCObjectIdentifiers.ntrulpr1277);

        singlePartKeyOids.put(Variant.variantA, BCObjectIdentifiers.sntrup653);
        singlePartKeyOids.put(Variant.variantB, BCObjectIdentifiers.sntrup761);
        singlePartKeyOids.put(Variant.variantC, BCObjectIdentifiers.sntrup857);
        singlePartKeyOids.put(Variant.variantD, BCObjectIdentifiers.sntrup953);
        singlePartKeyOids.put(Variant.variantE, BCObjectIdentifiers.sntrup1013);
        singlePartKeyOids.put(Variant.variantF, BCObjectIdentifiers.sntrup1277);
    }

    private AlgorithmIds() {
    }

    /** The identifier of a hash-tree key's parameter set; an unknown set fails. */
    public static AlgorithmIdentifier forHashTree(KeyParameters params) {
        ASN1ObjectIdentifier oid = hashTreeOids.get(params);
        if (oid == null) {
            throw new IllegalArgumentException("unknown parameter set");
        }
        return new AlgorithmIdentifier(oid);
    }

    /** The tree digest of a digest-chain key: "SHA3-256" or "SHA512-256". */
    public static AlgorithmIdentifier forDigest(String name) {
        if ("SHA3-256".equals(name)) {
            return new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha3_256);
        }
        if ("SHA512-256".equals(name)) {
            return new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha512_256);
        }
        throw new IllegalArgumentException("unknown tree digest: " + name);
    }

    /** The tree digest of a tree key: "SHA-256", "SHA-512", "SHAKE128" or "SHAKE256". */
    public static AlgorithmIdentifier forTreeDigest(String name) {
        if ("SHA-256".equals(name)) {
            return new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256);
        }
        if ("SHA-512".equals(name)) {
            return new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha512);
        }
        if ("SHAKE128".equals(name)) {
            return new AlgorithmIdentifier(NISTObjectIdentifiers.id_shake128);
        }
        if ("SHAKE256".equals(name)) {
            return new AlgorithmIdentifier(NISTObjectIdentifiers.id_shake256);
        }
        throw new IllegalArgumentException("unknown tree digest: " + name);
    }

    /** The digest of a matrix key, with NULL parameters: SHA-1 or SHA-224 to SHA-512. */
    public static AlgorithmIdentifier forMatrixDigest(String name) {
        ASN1ObjectIdentifier oid;
        if ("SHA-1".equals(name)) {
            oid = OIWObjectIdentifiers.idSHA1;
        } else if ("SHA-224".equals(name)) {
            oid = NISTObjectIdentifiers.id_sha224;
        } else if ("SHA-256".equals(name)) {
            oid = NISTObjectIdentifiers.id_sha256;
        } else if ("SHA-384".equals(name)) {
            oid = NISTObjectIdentifiers.id_sha384;
        } else if ("SHA-512".equals(name)) {
            oid = NISTObjectIdentifiers.id_sha512;
        } else {
            throw new IllegalArgumentException("unrecognised digest algorithm: " + name);
        }
        return new AlgorithmIdentifier(oid, DERNull.INSTANCE);
    }
}
