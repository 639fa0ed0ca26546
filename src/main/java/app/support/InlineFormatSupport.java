package app.support;

/**
 * Throw helpers for argument and state checks (BitReader). Each call throws; callers write a
 * return after it only to satisfy the compiler.
 */
public final class InlineFormatSupport {

    private InlineFormatSupport() {
    }

    public static void throwIllegalArgument(String message) {
        throw new IllegalArgumentException(message);
    }

    public static void throwIllegalStateMessage(String message) {
        throw new IllegalStateException(message);
    }
}
