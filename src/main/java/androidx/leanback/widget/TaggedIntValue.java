package androidx.leanback.widget;

/**
 * Small value holder shared by several uses; a records which use built it (the constructor's last
 * argument) and b holds its one number:
 * <ul>
 *   <li>3: a cloud-sync error, b its code (1 invalid code, 2 expired, 3 rate limited, 4 permission,
 *       5 not premium, 6 network, 7 anything else; see {@link #unknownError()});</li>
 *   <li>7, 8: a key parameter set, b its part size in bytes (read through {@link #c()});</li>
 *   <li>any other: a generation token whose b is bumped by its owner, so posted work can tell
 *       whether it is still the newest.</li>
 * </ul>
 */
public final class TaggedIntValue implements u5.c_2 {

    public final int a;

    public int b;

    public TaggedIntValue(byte unused, int value, int kind) {
        this.a = kind;
        this.b = value;
    }

    /** The error for a failure that has no code of its own. */
    public static TaggedIntValue unknownError() {
        return new TaggedIntValue((byte) 0, 7, 3);
    }

    /** Part size in bytes of a key parameter set. */
    public int c() {
        return this.b;
    }
}
