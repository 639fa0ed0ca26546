package modulelattice;

import org.bouncycastle.util.Arrays;

import crypto.AccountInfo;
import params.KeyParameters;

/** A public key in two parts; the encoding is head followed by tail. */
public final class ModuleLatticePublicKey extends AccountInfo {
    public final Parts parts;

    public ModuleLatticePublicKey(KeyParameters params, byte[] head, byte[] tail) {
        super(params, false);
        this.parts = new Parts(head, tail);
    }

    public static final class Parts {
        public final byte[] head;
        public final byte[] tail;

        public Parts(byte[] head, byte[] tail) {
            this.head = Arrays.clone(head);
            this.tail = Arrays.clone(tail);
        }
    }
}
