/*
 * Unchecked exception marking a cancelled update; the UpdateSession flush methods rethrow it
 * unwrapped.
 */
package app.cache2;

public final class UpdateCancelledException extends RuntimeException {
    public UpdateCancelledException() {
        super("Update cancelled");
    }
}
