/*
 * Holds a name prefix built once per class load from a random UUID.
 */
package app.core;

import java.util.UUID;

public abstract class BackupConstants {
    public static final String backupPrefix = "backup_" + UUID.randomUUID().toString() + "_";
}
