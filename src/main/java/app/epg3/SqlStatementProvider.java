/*
 * Room shared statement whose SQL text is chosen by the integer id fixed at construction. Ids 0 to
 * 28 each map to one UPDATE or DELETE. Any other id gets the delete for
 * epg_channel_source_override rows whose channel is gone. Because SharedSQLiteStatement reuses one
 * compiled statement, callers bind the ? placeholders in the order they appear in the chosen text.
 */
package app.epg3;

public final class SqlStatementProvider extends androidx.room.SharedSQLiteStatement {
    /**
     * Changing which text an id maps to changes every caller that builds this class with that id.
     */
    public final int statementId;

    public SqlStatementProvider(androidx.room.RoomDatabase database, int id) {
        super(database);
        this.statementId = id;
    }

    @Override
    public final String createQuery() {
        switch (statementId) {
            case 0: return "DELETE FROM series WHERE userId = ? AND playlistId = ?";
            case 1: return "UPDATE series SET isWatched = ? WHERE nomSerie = ?";
            case 2: return "UPDATE series SET episodeDuration = ? WHERE id = ?";
            case 3: return "UPDATE series SET episodeProgress = ? WHERE id = ?";
            // "tmdb_id IS ?" also matches NULL, so the update applies only while the stored value
            // still equals the bound expected value.
            case 4: return "UPDATE series SET tmdb_id = ? WHERE userId = ? AND playlistId = ? AND id = ? AND tmdb_id IS ?";
            case 5: return "UPDATE series SET group_order = ? WHERE groupe = ?";
            // No WHERE clause: this clears isWatched on every row in series, across all users and
            // playlists.
            case 6: return "UPDATE series SET isWatched = 0";
            // strftime('%s','now') * 1000 gives epoch milliseconds with second precision. For
            // example, 1,000 seconds becomes 1,000,000. Id 8 takes the timestamp as a parameter
            // instead.
            case 7: return "UPDATE chaine_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND chaineId = ?";
            case 8: return "UPDATE chaine_favorites SET isDeleted = 1, dirty = 1, updatedAt = ? WHERE userId = ? AND playlistId = ? AND chaineId = ?";
            case 9: return "UPDATE chaine_favorites SET displayOrder = ?, updatedAt = (strftime('%s','now') * 1000), dirty = 1 WHERE userId = ? AND playlistId = ? AND chaineId = ?";
            // Sets displayOrder to NULL for every favorite of the user and playlist, flagging each
            // one dirty.
            case 10: return "UPDATE chaine_favorites SET displayOrder = NULL, updatedAt = (strftime('%s','now') * 1000), dirty = 1 WHERE userId = ? AND playlistId = ?";
            case 11: return "UPDATE chaine_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ?";
            case 12: return "DELETE FROM channel_tvg_id_override WHERE userId = ? AND playlistId = ? AND localChannelId = ?";
            case 13: return "UPDATE content_hashes SET hash = ?, last_checked = CURRENT_TIMESTAMP WHERE content_type = ? AND content_id = ? AND user_id = ? AND playlist_id = ?";
            case 14: return "DELETE FROM content_hashes WHERE content_type = ? AND content_id = ? AND user_id = ? AND playlist_id = ?";
            case 15: return "DELETE FROM content_hashes WHERE content_type = ? AND user_id = ? AND playlist_id = ?";
            case 16: return "DELETE FROM content_hashes WHERE user_id = ? AND playlist_id = ?";
            // Removes hashes whose last_checked is more than 30 days before now; it binds no
            // parameters.
            case 17: return "DELETE FROM content_hashes WHERE last_checked < datetime('now', '-30 days')";
            case 18: return "DELETE FROM continue_watching WHERE userId = ? AND playlistId = ? AND contentType = ?";
            case 19: return "DELETE FROM continue_watching WHERE userId = ?";
            case 20: return "DELETE FROM continue_watching WHERE userId = ? AND playlistId = ?";
            case 21: return "DELETE FROM custom_group_entries WHERE groupId = ?";
            // UPPER on both sides makes the contentType match case-insensitive.
            case 22: return "DELETE FROM custom_group_entries WHERE groupId = ? AND UPPER(contentType) = UPPER(?) AND contentId = ? AND playlistId = ?";
            case 23: return "DELETE FROM custom_group_entries WHERE groupId = ? AND playlistId = ?";
            case 24: return "DELETE FROM custom_group_entries WHERE userId = ? AND playlistId = ? AND UPPER(contentType) = UPPER(?)";
            case 25: return "UPDATE custom_group_entries SET position = ? WHERE id = ?";
            case 26: return "DELETE FROM epg_channel_source_override WHERE userId = ? AND playlistId = ? AND localChannelId = ?";
            case 27: return "DELETE FROM epg_channel_source_override WHERE userId = ? AND playlistId = ?";
            // Drops overrides whose preferredSourceId is not among the playlist's sources. userId
            // and playlistId are each bound twice, outer query first.
            case 28: return "DELETE FROM epg_channel_source_override WHERE userId = ? AND playlistId = ? AND preferredSourceId NOT IN (SELECT sourceId FROM playlist_epg_source WHERE userId = ? AND playlistId = ?)";
            // Correlated check: an override is removed when no chaines_tv row matches its
            // localChannelId, userId and playlistId.
            default: return "DELETE FROM epg_channel_source_override WHERE userId = ? AND playlistId = ? AND NOT EXISTS (SELECT 1 FROM chaines_tv c WHERE c.id = epg_channel_source_override.localChannelId AND c.userId = epg_channel_source_override.userId AND c.playlistId = epg_channel_source_override.playlistId)";
        }
    }
}
