/*
 * Immutable pairing of an integer code with a message string.
 */
package app.onboarding.callbacks;

public final class CodeMessagePair {
    public final int code;
    public final String message;

    public CodeMessagePair(final int code, final String message) {
        this.code = code;
        this.message = message;
    }
}
