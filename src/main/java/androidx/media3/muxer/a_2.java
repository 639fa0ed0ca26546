package androidx.media3.muxer;

/** Throw helper: declared void but never returns normally. */
public final class a_2 {
    private a_2() {
    }

    /** Throws an IllegalArgumentException reading {@code prefix + size}. */
    public static void a(int size, String prefix) {
        throw new IllegalArgumentException(prefix + size);
    }
}
