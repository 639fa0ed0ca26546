/*
 * Persists an SMB connection when invoked, in one of two modes chosen by the backup flag. Backup
 * mode normalizes the address and commits address, username and password to the backup
 * preferences, with keys prefixed "restore_" for a restore target; a plain backup save also
 * records or clears the trimmed backup destination. Otherwise the main SMB settings are written
 * under SettingsStore.lock, together with the previous and the new connection through
 * putConnection. Success returns Unit, and any failure leaves invoke as an exception.
 */
package app.recording;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import app.core.SmbBackupHelper;

public final class SmbSettingsSaveTask implements Function0 {
    public final Context context;
    public final boolean backup;
    public final SmbConfig settings;
    public final boolean restore;

    public SmbSettingsSaveTask(boolean backup, Context context, SmbConfig smbConfig, boolean restore) {
        this.backup = backup;
        this.context = context;
        this.settings = smbConfig;
        this.restore = restore;
    }

    @Override
    public final Object invoke() {
        try {
            if (this.backup) {
                Context context = this.context;
                SmbConfig smbConfig = this.settings;
                boolean restore = this.restore;
                String normalizeSmbUrl = ChannelNameFilter.normalizeSmbUrl(smbConfig.getAddress(), true);
                if (normalizeSmbUrl != null) {
                    // For example, restore true writes restore_address, restore_username and
                    // restore_password; false writes address, username and password.
                    String keyPrefix = restore ? "restore_" : "";
                    // commit is synchronous and reports success, so a failed write raises an
                    // error, and the backup destination is touched only after the connection is
                    // stored.
                    if (SmbBackupHelper.INSTANCE.getPreferences(context).edit().putString(keyPrefix.concat("address"), normalizeSmbUrl).putString(keyPrefix.concat("username"), smbConfig.getUsername()).putString(keyPrefix.concat("password"), smbConfig.getPassword()).commit()) {
                        if (!restore) {
                            String destination = normalizeSmbUrl.trim();
                            // An empty destination removes the key rather than storing a blank
                            // value.
                            if (destination.isEmpty()) {
                                context.getApplicationContext().getSharedPreferences("backup_destination_preferences", Context.MODE_PRIVATE).edit().remove("backup_destination").apply();
                            } else {
                                context.getApplicationContext().getSharedPreferences("backup_destination_preferences", Context.MODE_PRIVATE).edit().putString("backup_destination", destination).apply();
                            }
                        }
                    } else {
                        com.google.protobuf.ThrowHelper.throwIomError("Unable to save backup SMB connection");
                        return null;
                    }
                } else {
                    com.google.protobuf.ThrowHelper.throwIomError("Invalid backup SMB folder");
                    return null;
                }
            } else {
                Context context = this.context;
                SmbConfig smbConfig = this.settings;
                String address = smbConfig.getAddress();
                String username = smbConfig.getUsername();
                String password = smbConfig.getPassword();
                boolean decodePath = smbConfig.getDecodePath();
                // An address that cannot be normalized aborts before any preference is opened or
                // written.
                String normalizedAddress = SettingsStore.normalizeAddress(address);
                if (normalizedAddress == null) {
                    com.google.protobuf.ThrowHelper.throwIllegalArgument("Invalid SMB address");
                    return null;
                }
                SharedPreferences preferences = SettingsStore.prefsProvider.open(context, true);
                if (preferences == null) {
                    com.google.protobuf.ThrowHelper.throwIllegalArgument("Required value was null.");
                    return null;
                }
                // Holding the lock keeps reading the previous settings and committing the new ones
                // together against other code that uses the same lock.
                synchronized (SettingsStore.lock) {
                    SharedPreferences.Editor editor = preferences.edit();
                    SmbConfig previous = SettingsStore.readSettings(preferences);
                    if (previous != null) {
                        // The previous connection, if any, is passed to putConnection before the
                        // new one on the same editor, so both go out in the single commit below.
                        RecordingUtils.INSTANCE.putConnection(editor, previous);
                    }
                    RecordingUtils.INSTANCE.putConnection(editor, new SmbConfig(normalizedAddress, StringsKt.trim(username).toString(), password, true, decodePath));
                    // The username is trimmed, the password is stored as given, and enabled is
                    // always set to true.
                    if (!editor.putString("address", normalizedAddress).putString("username", StringsKt.trim(username).toString()).putString("password", password).putBoolean("enabled", true).putBoolean("decode_path", decodePath).commit()) {
                        throw new IOException("Unable to persist SMB settings");
                    }
                }
            }
            return Unit.INSTANCE;
        } catch (Throwable undeclared) {
            // invoke cannot declare checked exceptions, so the IOException from a failed commit is
            // rethrown undeclared and unchanged.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions that invoke() cannot declare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
