/*
 * IOException marking a failure after payload data began arriving; wrap returns interrupts other
 * than socket timeouts and existing instances as they are, and wraps every other error as the
 * cause.
 */
package app.ratings;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

public final class EpgReceptionException extends IOException {
    public EpgReceptionException(String message, Throwable cause) {
        super(message, cause);
    }

    public static IOException wrap(IOException error) {
        if (error instanceof InterruptedIOException) {
            if (!(error instanceof SocketTimeoutException)) {
                return error;
            }
        }
        return error instanceof EpgReceptionException ? (EpgReceptionException) error : new EpgReceptionException("EPG payload reception started before the request failed", error);
    }

}
