/*
 * Keeps two sets of four per-playlist flags, for films, series, channels and EPG, in
 * PlaylistContentPolicyPrefs: what the playlist is allowed to sync and what should be updated.
 * Keys are a prefix plus the playlist id, and missing keys read as true. Revoking through allowed
 * or granting through updateAllowed rewrites the allowed flags and then clamps the update flags to
 * them. When the playlist is the session's active one, the combined flags are copied into the
 * global update keys of IPTVPrefs.
 */
package app.content;

import account.SessionManager;
import android.content.Context;
import android.content.SharedPreferences;

public final class PlaylistContentPolicy {
    public final Context appContext;
    public final SharedPreferences iptvPrefs;
    public final SharedPreferences policyPrefs;

    public PlaylistContentPolicy(Context context) {
        // getClass throws NullPointerException on a null context before anything is stored.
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
     * Revokes content types: each new allowed flag is old && !revoke, so films allowed with
     * revokeFilms true gives false, and a false flag stays false whatever is passed. The update
     * flags are then ANDed with the new allowed flags, so a revoked type also stops updating.
     */
    public final void allowed(long playlistId, boolean revokeFilms, boolean revokeSeries, boolean revokeChannels, boolean revokeEpg) {
        SyncPolicy allowed = this.readAllowed(playlistId);
        boolean oldFilmsAllowed = allowed.films;
        boolean updateEpg = false;
        boolean filmsAllowed = oldFilmsAllowed && !revokeFilms;
        boolean oldSeriesAllowed = allowed.series;
        boolean seriesAllowed = oldSeriesAllowed && !revokeSeries;
        boolean oldChannelsAllowed = allowed.channels;
        boolean channelsAllowed = oldChannelsAllowed && !revokeChannels;
        boolean oldEpgAllowed = allowed.epg;
        boolean epgAllowed = oldEpgAllowed && !revokeEpg;
        // The check comes after the reads; for ids of zero or below, nothing is written and no
        // refresh happens.
        if (playlistId <= 0) {
            return;
        }
        this.policyPrefs.edit()
                .putBoolean(prefKey(playlistId, "allowed_films_"), filmsAllowed)
                .putBoolean(prefKey(playlistId, "allowed_series_"), seriesAllowed)
                .putBoolean(prefKey(playlistId, "allowed_channels_"), channelsAllowed)
                .putBoolean(prefKey(playlistId, "allowed_epg_"), epgAllowed)
                .apply();
        SyncPolicy update = this.readUpdate(playlistId);
        boolean updateFilms = update.films && filmsAllowed;
        boolean updateSeries = update.series && seriesAllowed;
        boolean updateChannels = update.channels && channelsAllowed;
        if (update.epg && epgAllowed) {
            updateEpg = true;
        }
        this.policyPrefs.edit()
                .putBoolean(prefKey(playlistId, "update_films_"), updateFilms)
                .putBoolean(prefKey(playlistId, "update_series_"), updateSeries)
                .putBoolean(prefKey(playlistId, "update_channels_"), updateChannels)
                .putBoolean(prefKey(playlistId, "update_epg_"), updateEpg)
                .apply();
        this.refreshIfActive(playlistId);
    }

    /**
     * Ids of zero or below, and missing keys, count as allowed, so a playlist that was never
     * configured allows all four types.
     */
    public final SyncPolicy readAllowed(long playlistId) {
        if (playlistId <= 0) {
            return new SyncPolicy(true, true, true, true);
        }
        boolean films = this.policyPrefs.getBoolean(prefKey(playlistId, "allowed_films_"), true);
        boolean series = this.policyPrefs.getBoolean(prefKey(playlistId, "allowed_series_"), true);
        boolean channels = this.policyPrefs.getBoolean(prefKey(playlistId, "allowed_channels_"), true);
        boolean epg = this.policyPrefs.getBoolean(prefKey(playlistId, "allowed_epg_"), true);
        return new SyncPolicy(films, series, channels, epg);
    }

    /**
     * Combines the update flags with the allowed flags through SyncPolicy.intersect; the global
     * flags are built from this result.
     */
    public final SyncPolicy readEffective(long playlistId) {
        SyncPolicy update = this.readUpdate(playlistId);
        SyncPolicy allowed = this.readAllowed(playlistId);
        return update.intersect(allowed);
    }

    public final SyncPolicy readUpdate(long playlistId) {
        if (playlistId <= 0) {
            return new SyncPolicy(true, true, true, true);
        }
        boolean films = this.readFlag(playlistId, "update_films_");
        boolean series = this.readFlag(playlistId, "update_series_");
        boolean channels = this.readFlag(playlistId, "update_channels_");
        boolean epg = this.readFlag(playlistId, "update_epg_");
        return new SyncPolicy(films, series, channels, epg);
    }

    /**
     * Copies this playlist's effective flags into the update_films, update_series, update_channels
     * and update_epg keys of IPTVPrefs, which carry no playlist id.
     */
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
     * Compares against the session's active playlist id, so edits to an inactive playlist leave
     * the global IPTVPrefs flags untouched.
     */
    public final void refreshIfActive(long playlistId) {
        if (SessionManager.getInstance(this.appContext).getActivePlaylistId() != playlistId) {
            return;
        }
        this.saveGlobalUpdate(playlistId);
    }

    /**
     * An absent key reads as true, the same default that getBoolean is given.
     */
    public final boolean readFlag(long playlistId, String prefName) {
        String key = prefKey(playlistId, prefName);
        if (this.policyPrefs.contains(key)) {
            return this.policyPrefs.getBoolean(key, true);
        }
        return true;
    }

    /**
     * Writes the four update flags as given, with no id check, no clamping to the allowed flags
     * and no refresh of IPTVPrefs.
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
     * Grants content types: allowed becomes old || grant, and the update flag becomes (grant ||
     * old update) && allowed. Example: with films not allowed and update_films false, grantFilms
     * true gives allowed true and update true; with grantFilms false, both stay false.
     */
    public final void updateAllowed(long playlistId, boolean grantFilms, boolean grantSeries, boolean grantChannels, boolean grantEpg) {
        if (playlistId <= 0) {
            return;
        }
        SyncPolicy allowed = this.readAllowed(playlistId);
        boolean filmsAllowed = allowed.films || grantFilms;
        boolean seriesAllowed = allowed.series || grantSeries;
        boolean channelsAllowed = allowed.channels || grantChannels;
        boolean epgAllowed = allowed.epg || grantEpg;
        SyncPolicy update = this.readUpdate(playlistId);
        boolean requestedUpdateFilms = grantFilms || update.films;
        boolean requestedUpdateSeries = grantSeries || update.series;
        boolean requestedUpdateChannels = grantChannels || update.channels;
        boolean requestedUpdateEpg = grantEpg || update.epg;
        this.policyPrefs.edit()
                .putBoolean(prefKey(playlistId, "allowed_films_"), filmsAllowed)
                .putBoolean(prefKey(playlistId, "allowed_series_"), seriesAllowed)
                .putBoolean(prefKey(playlistId, "allowed_channels_"), channelsAllowed)
                .putBoolean(prefKey(playlistId, "allowed_epg_"), epgAllowed)
                .apply();
        boolean updateEpg = false;
        boolean updateFilms = requestedUpdateFilms && filmsAllowed;
        boolean updateSeries = requestedUpdateSeries && seriesAllowed;
        boolean updateChannels = requestedUpdateChannels && channelsAllowed;
        if (requestedUpdateEpg && epgAllowed) {
            updateEpg = true;
        }
        this.policyPrefs.edit()
                .putBoolean(prefKey(playlistId, "update_films_"), updateFilms)
                .putBoolean(prefKey(playlistId, "update_series_"), updateSeries)
                .putBoolean(prefKey(playlistId, "update_channels_"), updateChannels)
                .putBoolean(prefKey(playlistId, "update_epg_"), updateEpg)
                .apply();
        this.refreshIfActive(playlistId);
    }

    /**
     * Appends the id to the prefix, so prefKey(42, "allowed_films_") is "allowed_films_42".
     */
    public static String prefKey(long playlistId, String prefName) {
        return prefName + playlistId;
    }
}
