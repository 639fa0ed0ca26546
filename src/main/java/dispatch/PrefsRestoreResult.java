package dispatch;

import java.util.LinkedHashMap;

/**
 * Outcome of restoring the preference files of a backup. {@code snapshot} holds, per preference
 * file name, the values it had before the restore, so that a failed commit can roll them back.
 * BackupRestore.restorePreferences builds it with kind 2, the only kind constructed.
 */
public final class PrefsRestoreResult {
    public final int kind;
    public final Object snapshot = new LinkedHashMap();
    public int appliedCount;
    public int skippedCount;
    public boolean sessionRestored;

    public PrefsRestoreResult(int kind) {
        this.kind = kind;
    }
}
