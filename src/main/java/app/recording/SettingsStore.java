/*
 * Keeps the SMB recording connection in SharedPreferences from prefsProvider and reads, persists
 * and clears it under the shared lock object. Addresses are normalized into an smb URL with a host
 * and path segments, so a stored value that cannot be normalized makes the whole connection read
 * as absent.
 */
package app.recording;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import app.callbacks.ValueMapper;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class SettingsStore {
    public static final SmbPreferenceStore prefsProvider = new SmbPreferenceStore();
    /**
     * Shared monitor for every access to these preferences; RecordingDestinations also takes it
     * when it persists the connection.
     */
    public static final Object lock = new Object();

    /**
     * Normalizes first, then percent-decodes, and returns null whenever normalization does.
     */
    public static String decodeAddress(String value) {
        String normalized = normalizeAddress(value);
        if (normalized == null) {
            return null;
        }
        return Uri.decode(normalized);
    }

    /**
     * A stored but disabled connection counts the same as none.
     */
    public static SmbConfig getEnabledSettings(Context context) {
        SmbConfig settings = loadSettings(context);
        if (settings != null && settings.getEnabled()) {
            return settings;
        }
        return null;
    }

    public static SmbConfig loadSettings(Context context) {
        SharedPreferences preferences = prefsProvider.open(context, false);
        // When the preferences cannot be opened, no connection is reported.
        if (preferences == null) {
            return null;
        }
        SmbConfig settings;
        synchronized (lock) {
            settings = readSettings(preferences);
        }
        return settings;
    }

    /**
     * Stores the SMB recording connection (normalized address, trimmed user name, enabled), the
     * same save SmbSettingsSaveTask runs for a recording connection; a failed save throws.
     */
    public static void saveSmbConfig(Context context, SmbConfig config) {
        new SmbSettingsSaveTask(false, context, config, false).invoke();
    }

    /** Removes the stored SMB recording connection (the keys readSettings reads). */
    public static void clearSmbConfig(Context context) {
        SharedPreferences preferences = prefsProvider.open(context, false);
        if (preferences == null) {
            return;
        }
        synchronized (lock) {
            // commit writes synchronously, so a load right after this no longer finds the keys.
            preferences.edit().remove("address").remove("username").remove("password").remove("enabled").remove("decode_path").commit();
        }
    }

    public static SmbConfig readSettings(SharedPreferences preferences) {
        // A missing or unusable address drops the whole record, even if credentials are stored.
        String address = normalizeAddress(preferences.getString("address", null));
        if (address == null) {
            return null;
        }
        String username = preferences.getString("username", null);
        // Only the user name is trimmed; the password is kept exactly as stored, and both default
        // to empty.
        String trimmedUsername = username != null ? StringsKt.trim((CharSequence) username).toString() : null;
        String password = preferences.getString("password", null);
        return new SmbConfig(address, trimmedUsername == null ? "" : trimmedUsername,
                password == null ? "" : password, preferences.getBoolean("enabled", false),
                preferences.getBoolean("decode_path", false));
    }

    public static String normalizeAddress(String value) {
        if (value == null) {
            return null;
        }
        String trimmed = StringsKt.trim((CharSequence) value).toString();
        String slashed = StringsKt.replace(trimmed, '\\', '/', false);
        // removePrefix drops only a single leading slash.
        String stripped = StringsKt.removePrefix(slashed, "/");
        if (StringsKt.isBlank(stripped)) {
            return null;
        }
        Uri parsed = Uri.parse(!StringsKt.startsWith(stripped, "smb://", false) ? "smb://".concat(stripped) : stripped);
        if (!StringsKt.equals(parsed.getScheme(), "smb", false)) {
            return null;
        }
        String authority = parsed.getEncodedAuthority();
        String host;
        if (authority != null) {
            host = StringsKt.trim((CharSequence) authority).toString();
        } else {
            host = null;
        }
        if (host == null) {
            host = "";
        }
        // Segments that are only whitespace are dropped before joining.
        List<String> pathSegments = parsed.getPathSegments();
        Iterable<String> segments = pathSegments == null ? CollectionsKt.emptyList() : pathSegments;
        ArrayList<String> nonBlankSegments = new ArrayList<>();
        for (String segment : segments) {
            if (!StringsKt.isBlank(segment)) {
                nonBlankSegments.add(segment);
            }
        }
        if (!StringsKt.isBlank(host) && !nonBlankSegments.isEmpty()) {
            return androidx.media3.exoplayer.analytics.ConcatAndHash.appendAndBuild(new StringBuilder("smb://").append(host).append('/'),
                    CollectionsKt.joinToString(nonBlankSegments, "/", "", "", -1, "...", new ValueMapper(28)), '/');
        }
        return null;
    }
}
