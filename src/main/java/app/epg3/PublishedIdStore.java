package app.epg3;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Ids of what the app has published on the TV home screen, kept in the "TvHomeStateStore"
 * preferences: "channel_id_<key>" for channels, "program_id_<key>" with its reverse
 * "program_provider_<id>" and "program_fingerprint_<key>" for preview programs, and
 * "watch_next_id_<key>" with its reverse "watch_next_provider_<id>" for watch-next rows.
 */
public final class PublishedIdStore {
    public final int mode;
    public final SharedPreferences prefs;

    public PublishedIdStore(Context context, int mode) {
        this.mode = mode;
        this.prefs = context.getApplicationContext().getSharedPreferences("TvHomeStateStore", Context.MODE_PRIVATE);
    }

    public void saveChannelId(long channelId, String key) {
        prefs.edit().putLong("channel_id_" + key, channelId).apply();
    }

    public void saveProgramId(long programId, String key, String fingerprint) {
        prefs.edit()
                .putLong("program_id_" + key, programId)
                .putString("program_provider_" + programId, key)
                .putString("program_fingerprint_" + key, fingerprint)
                .apply();
    }

    public void removeProgramId(String key) {
        long programId = prefs.getLong("program_id_" + key, -1L);
        SharedPreferences.Editor editor = prefs.edit().remove("program_id_" + key);
        if (programId > 0) {
            editor.remove("program_provider_" + programId);
        }
        editor.apply();
    }

    public void removeFingerprint(String key) {
        prefs.edit()
                .remove("program_fingerprint_" + key)
                .remove("suppressed_fingerprint_" + key)
                .apply();
    }

    public void saveWatchNext(long programId, String key) {
        prefs.edit()
                .putLong("watch_next_id_" + key, programId)
                .putString("watch_next_provider_" + programId, key)
                .apply();
    }

    public void clearWatchNextKeys() {
        removeByPrefix("watch_next_id_", "watch_next_provider_");
    }

    /** Drops the program ids and fingerprints and the published user and playlist; channel ids stay. */
    public void resetAll() {
        removeByPrefix("program_id_", "program_provider_", "program_fingerprint_",
                "published_user_id", "published_playlist_id");
    }

    /** Drops all channel and program state; watch-next rows are kept. */
    public void resetChannels() {
        removeByPrefix("channel_id_", "program_id_", "program_provider_", "program_fingerprint_",
                "suppressed_fingerprint_", "published_user_id", "published_playlist_id");
    }

    private void removeByPrefix(String... prefixes) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            for (String prefix : prefixes) {
                if (entry.getKey().startsWith(prefix)) {
                    editor.remove(entry.getKey());
                    break;
                }
            }
        }
        editor.apply();
    }
}
