package signtree;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;

/**
 * A tree public key: root and public seed, the tree's shape, the name of its tree digest
 * ("SHA-256", "SHA-512", "SHAKE128" or "SHAKE256") and its full encoding, which may carry more
 * than root and seed.
 */
public final class TreePublicKey extends AccountInfo {
    public final TreeShape treeParams;
    public final String digest;
    public final byte[] root;
    public final byte[] seed;
    private final byte[] encoding;

    public TreePublicKey(TreeShape treeParams, String digest, byte[] root, byte[] seed, byte[] encoding) {
        super(null, false);
        this.treeParams = treeParams;
        this.digest = digest;
        this.root = Arrays.clone(root);
        this.seed = Arrays.clone(seed);
        this.encoding = Arrays.clone(encoding);
    }

    public byte[] getEncoded() {
        return Arrays.clone(encoding);
    }
}
