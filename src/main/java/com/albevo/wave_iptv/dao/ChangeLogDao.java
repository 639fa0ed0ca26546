package com.albevo.wave_iptv.dao;

/**
 * The change log (table change_log, ChangeLogEntity): the content scopes of a user's playlist
 * changed locally, logged before the sync request (FilmWatchedMarker, AppUtils' series marks).
 */
public interface ChangeLogDao {
    /** Logs the scope as changed now, replacing its previous row. */
    void markChanged(long userId, long playlistId, String scope);
}
