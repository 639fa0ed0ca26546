package app.wots;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.Xof;
import org.bouncycastle.crypto.util.DigestFactory;
import org.bouncycastle.pqc.crypto.xmss.XMSSUtil;

/**
 * The keyed hash functions of WOTS+ over the tree digest. Every output is digestSize bytes:
 * the digest of a domain value, the key and the input, in that order.
 */
public final class HashFunctions {
    private final Digest digest;
    public final int digestSize;

    public HashFunctions(int digestSize, ASN1ObjectIdentifier treeDigest) {
        this.digest = createDigest(treeDigest);
        this.digestSize = digestSize;
    }

    private static Digest createDigest(ASN1ObjectIdentifier oid) {
        if (oid.equals(NISTObjectIdentifiers.id_sha256)) {
            return DigestFactory.createSHA256();
        }
        if (oid.equals(NISTObjectIdentifiers.id_sha512)) {
            return DigestFactory.createSHA512();
        }
        if (oid.equals(NISTObjectIdentifiers.id_shake128)) {
            return DigestFactory.createSHAKE128();
        }
        if (oid.equals(NISTObjectIdentifiers.id_shake256)) {
            return DigestFactory.createSHAKE256();
        }
        throw new IllegalArgumentException("unrecognized digest OID: " + oid);
    }

    /**
     * Hashes the domain value (big-endian, digestSize bytes), then key, then input. Domain 0 is
     * the chain function and 3 the pseudorandom function.
     */
    public byte[] xorBlock(byte[] key, int domain, byte[] input) {
        byte[] prefix = XMSSUtil.toBytesBigEndian(domain, digestSize);
        digest.update(prefix, 0, prefix.length);
        digest.update(key, 0, key.length);
        digest.update(input, 0, input.length);
        byte[] out = new byte[digestSize];
        if (digest instanceof Xof) {
            ((Xof) digest).doFinal(out, 0, digestSize);
        } else if (digestSize < digest.getDigestSize()) {
            // A longer digest is cut to its first digestSize bytes.
            byte[] full = new byte[digest.getDigestSize()];
            digest.doFinal(full, 0);
            System.arraycopy(full, 0, out, 0, digestSize);
        } else {
            digest.doFinal(out, 0);
        }
        return out;
    }

    /** The pseudorandom function: key must be digestSize bytes and address 32. */
    public byte[] prf(byte[] key, byte[] address) {
        if (key.length != digestSize) {
            throw new IllegalArgumentException("wrong key length");
        }
        if (address.length != 32) {
            throw new IllegalArgumentException("wrong address length");
        }
        return xorBlock(key, 3, address);
    }
}
