package shared;

/**
 * Small string helpers for the search adapter.
 */
public final class MiscHelpers {
    private MiscHelpers() {
    }

    /** A builder holding {@code first + separator + second}, e.g. "3:12"; callers append more. */
    public static StringBuilder joinIds(long first, long second, String separator) {
        return new StringBuilder().append(first).append(separator).append(second);
    }
}
