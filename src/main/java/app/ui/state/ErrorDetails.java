/*
 * Immutable error record holding two codes, an optional timestamp, a message, a description and a
 * cause.
 */
package app.ui.state;

public final class ErrorDetails {
    public final int code;
    public final String description;
    public final int subCode;
    public final String message;
    public final Throwable cause;
    public final Long timestamp;

    public ErrorDetails(int errorCode, int subCode, Long timestamp, String message, String description, Throwable cause) {
        this.code = errorCode;
        this.subCode = subCode;
        this.timestamp = timestamp;
        // A null message or description becomes an empty string, so readers need no null check;
        // timestamp and cause may stay null.
        if (message == null) message = "";
        this.message = message;
        this.description = description == null ? "" : description;
        this.cause = cause;
    }

}
