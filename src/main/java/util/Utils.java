package util;

/** Shared constants of the decoder pool. */
public final class Utils {
    /** Lower-case hexadecimal digits, indexed by value. */
    public static final char[] hexChars = "0123456789abcdef".toCharArray();

    private Utils() {
    }
}
