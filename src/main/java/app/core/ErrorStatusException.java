/*
 * IOException that carries a numeric status code and an optional reason string alongside the
 * message.
 */
package app.core;

import java.io.IOException;

public class ErrorStatusException extends IOException {
    public final int statusCode;
    public final String reason;

    public ErrorStatusException(int status, String reason, String message) {
        super(message);
        this.statusCode = status;
        this.reason = reason;
    }
}
