package app.support;

/** Null-safe checks on text values. */
public final class TextChecks {

    private TextChecks() {
    }

    /** True for null, an empty string, or a string of whitespace only. */
    public static boolean isBlank(CharSequence value) {
        if (value == null) {
            return true;
        }
        for (int i = 0; i < value.length(); i++) {
            if (!Character.isWhitespace(value.charAt(i))) {
                return false;
            }
        }
        return true;
    }
}
