package app.core;

import java.io.IOException;

/**
 * Thrown when a backup is cancelled while it is written; an IOException so it can leave stream writes.
 */
public final class BackupIoException extends IOException {
    public BackupIoException(String message) {
        super(message);
    }
}
