package backup;

/**
 * A backup or restore run of the settings screen. The screen keeps one for each in its
 * backupSession and restoreSession fields; no code of the screen reads a member of it.
 */
public final class BackupSession {
}
