package l8;

/**
 * Result of checking a playlist or server address. A valid result carries the detected type
 * (1 Xtream, 2 other) and the cleaned address in value; a failed one carries only the message
 * to show in error.
 */
public final class ValidationResult {
    public final int type;
    public final String value;
    public final String error;
    public final boolean valid;

    public ValidationResult(int type, String value, String error, boolean valid) {
        this.type = type;
        this.value = value;
        this.error = error;
        this.valid = valid;
    }

    /** A failed check with the given message; type is 0 and value null. */
    public static ValidationResult failure(String error) {
        return new ValidationResult(0, null, error, false);
    }
}
