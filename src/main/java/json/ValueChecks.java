package json;

/**
 * Checks on values read from a JSONObject with opt().
 */
public final class ValueChecks {
    private ValueChecks() {
    }

    /** True when the value is a JSON number (a boxed Number); strings such as "50" are not. */
    public static boolean isNumber(Object value) {
        return value instanceof Number;
    }
}
