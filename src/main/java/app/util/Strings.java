package app.util;

public final class Strings {
    private Strings() {
    }

    /** {@code first} followed by {@code second}; a null part reads "null", as with {@code +}. */
    public static String concat(String first, String second) {
        return first + second;
    }
}
