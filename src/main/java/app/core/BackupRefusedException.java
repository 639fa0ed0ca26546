package app.core;

import java.io.IOException;

/**
 * Thrown when a backup or restore cannot start because another operation holds the backup state.
 * This is an IOException, like RestoreRefusedException.
 */
public final class BackupRefusedException extends IOException {
    public BackupRefusedException() {
        super("Backup refused because another operation is running");
    }
}
