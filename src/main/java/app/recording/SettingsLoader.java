/*
 * Deferred lookup of the SMB connection settings: with a custom location it reads through
 * SmbBackupHelper.readConfig, and otherwise it loads the stored recording connection from
 * SettingsStore.
 */
package app.recording;

import android.content.Context;

import kotlin.jvm.functions.Function0;

import app.core.SmbBackupHelper;

public final class SettingsLoader implements Function0 {
    private final boolean useCustomLocation;
    private final boolean useRestoreKey;
    private final Context context;

    public SettingsLoader(Context context, boolean useCustomLocation, boolean useRestoreKey) {
        this.useCustomLocation = useCustomLocation;
        this.useRestoreKey = useRestoreKey;
        this.context = context;
    }

    @Override
    public final Object invoke() {
        if (this.useCustomLocation) {
            SmbBackupHelper helper = SmbBackupHelper.INSTANCE;
            // With useRestoreKey, the "restore_" read is tried first, and a read with the empty
            // string is the fallback when it returns null.
            if (this.useRestoreKey) {
                SmbConfig settings = helper.readConfig(this.context, "restore_");
                if (settings == null) {
                    return helper.readConfig(this.context, "");
                }
                return settings;
            }
            return helper.readConfig(this.context, "");
        }
        return SettingsStore.loadSettings(this.context);
    }
}
