package androidx.media3.muxer;

/** Throw helper: declared void but never returns normally. */
public final class IllegalArgumentThrower {
    private IllegalArgumentThrower() {
    }

    /** Throws an IllegalArgumentException reading {@code prefix + size}. */
    public static void throwWithSize(int size, String prefix) {
        throw new IllegalArgumentException(prefix + size);
    }
}
