/*
 * Supplies the SQL text for one shared Room statement, chosen by the constructor's index. The
 * statements cover parental-code attempt counters, playlist fields and rows, EPG sources, server
 * URLs, the per-playlist sync mapping with its dirty flags and version counters, and reminders.
 * Callers bind the ? placeholders from left to right.
 */
package app.database.adapters;

import androidx.room.RoomDatabase;

public final class PlaylistSqlStatements extends androidx.room.SharedSQLiteStatement {
    /**
     * Selects the statement in createQuery; any value outside 0 to 28 yields the reminder delete.
     */
    public final int queryIndex;

    public PlaylistSqlStatements(RoomDatabase database, int queryIndex) {
        super(database);
        this.queryIndex = queryIndex;
    }

    @Override
    public final String createQuery() {
        switch (this.queryIndex) {
            case 0:
                return "UPDATE parental_codes SET failedAttempts = failedAttempts + 1 WHERE userId = ?";
            case 1:
                return "UPDATE parental_codes SET failedAttempts = 0 WHERE userId = ?";
            case 2:
                return "UPDATE playlists SET name = ? WHERE playlistId = ? AND userOwnerId = ?";
            case 3:
                return "UPDATE playlists SET displayOrder = ? WHERE playlistId = ? AND userOwnerId = ?";
            case 4:
                // Leaves at most one of the owner's playlists active in a single statement. With
                // playlists 4, 7 and 9 and 7 bound, playlist 7 gets 1 and the others get 0. An id
                // the owner does not have sets all of them to 0.
                return "UPDATE playlists SET isActive = CASE WHEN playlistId = ? THEN 1 ELSE 0 END WHERE userOwnerId = ?";
            case 5:
                return "DELETE FROM playlists WHERE playlistId = ?";
            case 6:
                return "DELETE FROM playlists WHERE userOwnerId = ?";
            case 7:
                return "UPDATE playlists SET lastUpdateDate = ? WHERE playlistId = ?";
            case 8:
                return "DELETE FROM playlist_epg_source WHERE sourceId = ?";
            case 9:
                return "DELETE FROM playlist_epg_source WHERE userId = ? AND playlistId = ?";
            case 10:
                return "DELETE FROM playlist_server_urls WHERE playlistId = ?";
            case 11:
                // Clears the dirty flag only while the version still equals the bound value, so a
                // row whose version moved on after that value was read stays dirty. Case 12 also
                // requires a matching user and remote uuid.
                return "UPDATE playlist_sync_mapping SET xtreamCredentialsDirty = 0 WHERE playlistId = ? AND xtreamCredentialsVersion = ?";
            case 12:
                return "UPDATE playlist_sync_mapping SET xtreamCredentialsDirty = 0 WHERE playlistId = ? AND userId = ? AND remotePlaylistUuid = ? AND xtreamCredentialsVersion = ?";
            case 13:
                // Marks EPG sources dirty and bumps the version every time; case 14 does this only
                // when the row is clean and the user and remote uuid match.
                return "UPDATE playlist_sync_mapping SET epgSourcesDirty = 1, epgSourcesVersion = epgSourcesVersion + 1 WHERE playlistId = ?";
            case 14:
                // Because of the dirty = 0 guard, repeated calls bump only once: version 3 on a
                // clean row becomes 4 and dirty, and a second call leaves it at 4.
                return "UPDATE playlist_sync_mapping SET epgSourcesDirty = 1, epgSourcesVersion = epgSourcesVersion + 1 WHERE playlistId = ? AND userId = ? AND remotePlaylistUuid = ? AND epgSourcesDirty = 0";
            case 15:
                return "UPDATE playlist_sync_mapping SET epgSourcesDirty = 0 WHERE playlistId = ? AND epgSourcesVersion = ?";
            case 16:
                return "UPDATE playlist_sync_mapping SET epgSourcesDirty = 0 WHERE playlistId = ? AND userId = ? AND remotePlaylistUuid = ? AND epgSourcesVersion = ?";
            case 17:
                return "UPDATE playlist_sync_mapping SET remotePlaylistUuid = ?, userId = ? WHERE playlistId = ?";
            case 18:
                return "UPDATE playlist_sync_mapping SET lastSyncedAt = ?, lastRevision = ? WHERE playlistId = ?";
            case 19:
                return "UPDATE playlist_sync_mapping SET lastSyncedAt = ? WHERE playlistId = ?";
            case 20:
                return "DELETE FROM playlist_sync_mapping WHERE playlistId = ?";
            case 21:
                // Removes the mapping rows of every playlist.
                return "DELETE FROM playlist_sync_mapping";
            case 22:
                // Applies the same dirty-and-bump pair to server URLs; cases 26 and 27 repeat it
                // for Xtream credentials.
                return "UPDATE playlist_sync_mapping SET serverUrlsDirty = 1, serverUrlsVersion = serverUrlsVersion + 1 WHERE playlistId = ?";
            case 23:
                return "UPDATE playlist_sync_mapping SET serverUrlsDirty = 1, serverUrlsVersion = serverUrlsVersion + 1 WHERE playlistId = ? AND userId = ? AND remotePlaylistUuid = ? AND serverUrlsDirty = 0";
            case 24:
                return "UPDATE playlist_sync_mapping SET serverUrlsDirty = 0 WHERE playlistId = ? AND serverUrlsVersion = ?";
            case 25:
                return "UPDATE playlist_sync_mapping SET serverUrlsDirty = 0 WHERE playlistId = ? AND userId = ? AND remotePlaylistUuid = ? AND serverUrlsVersion = ?";
            case 26:
                return "UPDATE playlist_sync_mapping SET xtreamCredentialsDirty = 1, xtreamCredentialsVersion = xtreamCredentialsVersion + 1 WHERE playlistId = ?";
            case 27:
                return "UPDATE playlist_sync_mapping SET xtreamCredentialsDirty = 1, xtreamCredentialsVersion = xtreamCredentialsVersion + 1 WHERE playlistId = ? AND userId = ? AND remotePlaylistUuid = ? AND xtreamCredentialsDirty = 0";
            case 28:
                return "UPDATE reminders SET isActive = 0 WHERE id = ?";
            default:
                return "DELETE FROM reminders WHERE id = ?";
        }
    }
}
