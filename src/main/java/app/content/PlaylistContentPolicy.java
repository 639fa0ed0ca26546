package app.content;

import account.SessionManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps per-playlist flags under prefix plus id. The active playlist's effective flags are copied
 * into the global IPTVPrefs keys. Ids of 0 or below are never stored and read as all true.
 */
public final class PlaylistContentPolicy {
    public final Context appContext;
    public final SharedPreferences iptvPrefs;
    public final SharedPreferences policyPrefs;

    public PlaylistContentPolicy(Context context) {
        context.getClass();
        this.appContext = context.getApplicationContext();
        SharedPreferences policySharedPrefs = this.appContext.getSharedPreferences("PlaylistContentPolicyPrefs", Context.MODE_PRIVATE);
        policySharedPrefs.getClass();
        this.policyPrefs = policySharedPrefs;
        SharedPreferences iptvSharedPrefs = this.appContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        iptvSharedPrefs.getClass();
        this.iptvPrefs = iptvSharedPrefs;
    }

    /**
     * Revokes categories: a true argument clears that allowed flag, and a false one keeps it.
     * Update flags are then ANDed with the new allowed flags, so update never exceeds allowed.
     */
    public final void allowed(long playlistId, boolean z, boolean z2, boolean z3, boolean z4) {
        SyncPolicy allowed = this.readAllowed(playlistId);
        boolean z5 = allowed.films;
        boolean z6 = false;
        boolean z7 = z5 && !z;
        boolean z8 = allowed.series;
        boolean z9 = z8 && !z2;
        boolean z10 = allowed.channels;
        boolean z11 = z10 && !z3;
        boolean z12 = allowed.epg;
        boolean z13 = z12 && !z4;
        if (playlistId <= 0) {
            return;
        }
        this.policyPrefs.edit()
                .putBoolean(prefKey(playlistId, "allowed_films_"), z7)
                .putBoolean(prefKey(playlistId, "allowed_series_"), z9)
                .putBoolean(prefKey(playlistId, "allowed_channels_"), z11)
                .putBoolean(prefKey(playlistId, "allowed_epg_"), z13)
                .apply();
        SyncPolicy update = this.readUpdate(playlistId);
        boolean z14 = update.films && z7;
        boolean z15 = update.series && z9;
        boolean z16 = update.channels && z11;
        if (update.epg && z13) {
            z6 = true;
        }
        this.policyPrefs.edit()
                .putBoolean(prefKey(playlistId, "update_films_"), z14)
                .putBoolean(prefKey(playlistId, "update_series_"), z15)
                .putBoolean(prefKey(playlistId, "update_channels_"), z16)
                .putBoolean(prefKey(playlistId, "update_epg_"), z6)
                .apply();
        this.refreshIfActive(playlistId);
    }

    /**
     * Missing keys read as true, so a playlist with no saved policy allows every category.
     */
    public final SyncPolicy readAllowed(long playlistId) {
        if (playlistId <= 0) {
            return new SyncPolicy(true, true, true, true);
        }
        boolean z = this.policyPrefs.getBoolean(prefKey(playlistId, "allowed_films_"), true);
        boolean z2 = this.policyPrefs.getBoolean(prefKey(playlistId, "allowed_series_"), true);
        boolean z3 = this.policyPrefs.getBoolean(prefKey(playlistId, "allowed_channels_"), true);
        boolean z4 = this.policyPrefs.getBoolean(prefKey(playlistId, "allowed_epg_"), true);
        return new SyncPolicy(z, z2, z3, z4);
    }

    public final SyncPolicy readEffective(long playlistId) {
        SyncPolicy update = this.readUpdate(playlistId);
        SyncPolicy allowed = this.readAllowed(playlistId);
        return update.intersect(allowed);
    }

    /**
     * An absent update key counts as true, the same default as allowed.
     */
    public final SyncPolicy readUpdate(long playlistId) {
        if (playlistId <= 0) {
            return new SyncPolicy(true, true, true, true);
        }
        boolean z = this.readFlag(playlistId, "update_films_");
        boolean z2 = this.readFlag(playlistId, "update_series_");
        boolean z3 = this.readFlag(playlistId, "update_channels_");
        boolean z4 = this.readFlag(playlistId, "update_epg_");
        return new SyncPolicy(z, z2, z3, z4);
    }

    public final void saveGlobalUpdate(long playlistId) {
        if (playlistId <= 0) {
            return;
        }
        SyncPolicy effective = this.readEffective(playlistId);
        this.iptvPrefs.edit()
                .putBoolean("update_films", effective.films)
                .putBoolean("update_series", effective.series)
                .putBoolean("update_channels", effective.channels)
                .putBoolean("update_epg", effective.epg)
                .apply();
    }

    /**
     * Only the active playlist's policy reaches the global keys. Changes to other playlists stay
     * per-playlist.
     */
    public final void refreshIfActive(long playlistId) {
        if (SessionManager.getInstance(this.appContext).getActivePlaylistId() != playlistId) {
            return;
        }
        this.saveGlobalUpdate(playlistId);
    }

    public final boolean readFlag(long playlistId, String prefName) {
        String key = prefKey(playlistId, prefName);
        if (this.policyPrefs.contains(key)) {
            return this.policyPrefs.getBoolean(key, true);
        }
        return true;
    }

    /**
     * Writes the values exactly as given: there is no id check, no AND with allowed and no refresh
     * of the global keys.
     */
    public final void saveUpdate(long playlistId, SyncPolicy allowed) {
        this.policyPrefs.edit()
                .putBoolean(prefKey(playlistId, "update_films_"), allowed.films)
                .putBoolean(prefKey(playlistId, "update_series_"), allowed.series)
                .putBoolean(prefKey(playlistId, "update_channels_"), allowed.channels)
                .putBoolean(prefKey(playlistId, "update_epg_"), allowed.epg)
                .apply();
    }

    /**
     * Grants categories: a true argument sets both allowed and update for it. Update is then ANDed
     * with allowed. For example, films allowed false, update true and argument false stores
     * update_films false.
     */
    public final void updateAllowed(long playlistId, boolean z, boolean z2, boolean z3, boolean z4) {
        if (playlistId <= 0) {
            return;
        }
        SyncPolicy allowed = this.readAllowed(playlistId);
        boolean z5 = allowed.films || z;
        boolean z6 = allowed.series || z2;
        boolean z7 = allowed.channels || z3;
        boolean z8 = allowed.epg || z4;
        SyncPolicy update = this.readUpdate(playlistId);
        boolean z9 = z || update.films;
        boolean z10 = z2 || update.series;
        boolean z11 = z3 || update.channels;
        boolean z12 = z4 || update.epg;
        this.policyPrefs.edit()
                .putBoolean(prefKey(playlistId, "allowed_films_"), z5)
                .putBoolean(prefKey(playlistId, "allowed_series_"), z6)
                .putBoolean(prefKey(playlistId, "allowed_channels_"), z7)
                .putBoolean(prefKey(playlistId, "allowed_epg_"), z8)
                .apply();
        boolean z13 = false;
        boolean z14 = z9 && z5;
        boolean z15 = z10 && z6;
        boolean z16 = z11 && z7;
        if (z12 && z8) {
            z13 = true;
        }
        this.policyPrefs.edit()
                .putBoolean(prefKey(playlistId, "update_films_"), z14)
                .putBoolean(prefKey(playlistId, "update_series_"), z15)
                .putBoolean(prefKey(playlistId, "update_channels_"), z16)
                .putBoolean(prefKey(playlistId, "update_epg_"), z13)
                .apply();
        this.refreshIfActive(playlistId);
    }

    /**
     * For example, prefKey(42, "update_epg_") gives "update_epg_42".
     */
    public static String prefKey(long playlistId, String prefName) {
        return prefName + playlistId;
    }
}
