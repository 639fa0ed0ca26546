/*
 * Checked exception holding a message, returned by getErrorMessage, and a separate details string
 * with no getter.
 */
package app.epg3;

public final class LoadException extends Exception {
    public final String errorMessage;
    public final String errorDetails;

    public LoadException(String message, String details) {
        super(message);
        this.errorMessage = message;
        this.errorDetails = details;
    }

    public final String getErrorMessage() {
        return this.errorMessage;
    }
}
