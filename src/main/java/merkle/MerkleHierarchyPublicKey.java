package merkle;

import crypto.AccountInfo;

/** A hierarchical public key: the number of levels and the key of the top level. */
public final class MerkleHierarchyPublicKey extends AccountInfo {
    public final int levels;
    public final MerklePublicKey topKey;

    public MerkleHierarchyPublicKey(int levels, MerklePublicKey topKey) {
        super(null, false);
        this.levels = levels;
        this.topKey = topKey;
    }
}
