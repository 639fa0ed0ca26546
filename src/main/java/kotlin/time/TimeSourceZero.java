package kotlin.time;

/**
 * The zero reading of an {@link AbstractLongTimeSource}: its {@code read()} at the time of the
 * call. {@code read()} is protected, so this sits in the library's package to reach it.
 */
public final class TimeSourceZero {
    private TimeSourceZero() {
    }

    public static long a(AbstractLongTimeSource source) {
        return source.read();
    }
}
