/*
 * An IOException carrying a message and, optionally, the cause that triggered it.
 */
package app.core;

import java.io.IOException;

public final class SyncException extends IOException {
    public SyncException(String message) {
        super(message);
    }

    public SyncException(String message, Throwable cause) {
        super(message, cause);
    }
}
