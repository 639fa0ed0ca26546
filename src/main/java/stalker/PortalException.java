/*
 * Signals a portal failure as an IOException, so generic I/O handlers also catch it.
 */
package stalker;

import java.io.IOException;

public final class PortalException extends IOException {
    public PortalException(String message) {
        super(message);
    }

    public PortalException(String message, Throwable cause) {
        super(message, cause);
    }
}
