/*
 * A checked IOException built only from a message and a cause.
 */
package app.core;

import java.io.IOException;

public final class StorageException extends IOException {
    public StorageException(String message, Throwable cause) {
        super(message, cause);
    }
}
