package app.sync3;

import java.io.IOException;

/**
 * A cloud function answered with a non-2xx status. code, reason and message come from the error
 * body ("" when it has none).
 */
public final class RemoteCallException extends IOException {
    public final int statusCode;
    public final String functionName;
    public final String code;
    public final String reason;
    public final String message;

    public RemoteCallException(int statusCode, String functionName, String code, String reason, String message) {
        super(functionName + " failed with HTTP " + statusCode
                + (code == null || code.isEmpty() ? "" : " (" + code + ")"));
        this.statusCode = statusCode;
        this.functionName = functionName;
        this.code = code;
        this.reason = reason;
        this.message = message;
    }
}
