/*
 * Supplies the SQL text for a Room SharedSQLiteStatement, chosen by the queryIndex given at
 * construction. Room calls createQuery when it compiles the reusable statement, and queryIndex is
 * final, so the index fixes the statement for the object's lifetime. Indexes 0 to 5 delete manual
 * EPG channel mappings, 6 to 17 update or purge episode and film progress rows, and 18 to 28
 * change or delete groups. Any other index yields the default groups update. Callers must bind the
 * placeholders of the chosen text in order.
 */
package app.database.adapters;


public final class SqlStatementProvider extends androidx.room.SharedSQLiteStatement {
    public final int queryIndex;

    public SqlStatementProvider(final androidx.room.RoomDatabase roomDatabase, final int queryIndex) {
        super(roomDatabase);
        this.queryIndex = queryIndex;
    }

    @Override
    public final String createQuery() {
        switch (this.queryIndex) {
            // Reached for any index outside 0 to 28. The isCustom = 0 condition leaves custom
            // groups untouched. There are four bindings: customName, displayOrder, isVisible and
            // id.
            default: {
                return "UPDATE groups SET customName = ?, displayOrder = ?, isVisible = ? WHERE id = ? AND isCustom = 0";
            }
            case 0: {
                return "DELETE FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ?";
            }
            case 1: {
                return "DELETE FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ? AND localChannelId = ?";
            }
            case 2: {
                return "DELETE FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ? AND localChannelId = ? AND sourceId = ?";
            }
            case 3: {
                return "DELETE FROM epg_manual_channel_map WHERE sourceId = ?";
            }
            // Binds userId and playlistId twice, at positions 1-2 and again at 3-4 for the
            // subquery. It removes mappings whose source is no longer attached to that user's
            // playlist.
            case 4: {
                return "DELETE FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ? AND sourceId NOT IN (SELECT sourceId FROM playlist_epg_source WHERE userId = ? AND playlistId = ?)";
            }
            // Removes mappings whose localChannelId has no chaines_tv row for the same user and
            // playlist. Only userId and playlistId are bound.
            case 5: {
                return "DELETE FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ? AND NOT EXISTS (SELECT 1 FROM chaines_tv c WHERE c.id = epg_manual_channel_map.localChannelId AND c.userId = epg_manual_channel_map.userId AND c.playlistId = epg_manual_channel_map.playlistId)";
            }
            // These progress writes set updatedAt to epoch milliseconds (strftime('%s','now')
            // gives seconds, times 1000) and mark the row dirty. They also clear isDeleted, so a
            // row that was soft-deleted becomes live again.
            case 6: {
                return "UPDATE episode_progress SET progress = ?, lastWatchedDate = CURRENT_TIMESTAMP, updatedAt = (strftime('%s','now') * 1000), dirty = 1, isDeleted = 0 WHERE userId = ? AND playlistId = ? AND episodeId = ?";
            }
            case 7: {
                return "UPDATE episode_progress SET isWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP, updatedAt = (strftime('%s','now') * 1000), dirty = 1, isDeleted = 0 WHERE userId = ? AND playlistId = ? AND episodeId = ?";
            }
            // Unlike the soft deletes in 9, 10 and 14 to 16, this one takes updatedAt from the
            // caller at position 1.
            case 8: {
                return "UPDATE episode_progress SET isDeleted = 1, dirty = 1, updatedAt = ? WHERE userId = ? AND playlistId = ? AND episodeId = ?";
            }
            case 9: {
                return "UPDATE episode_progress SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ?";
            }
            case 10: {
                return "UPDATE episode_progress SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ?";
            }
            // Hard-deletes only rows that are soft-deleted, not dirty, and stamped strictly
            // between 0 and the bound cutoff. With a cutoff of 1000, a row stamped 999 is removed,
            // while rows stamped 1000 or 0 stay. Case 17 applies the same rule to film_progress.
            case 11: {
                return "DELETE FROM episode_progress WHERE dirty = 0 AND isDeleted = 1 AND updatedAt > 0 AND updatedAt < ?";
            }
            case 12: {
                return "UPDATE film_progress SET progress = ?, lastWatchedDate = CURRENT_TIMESTAMP, updatedAt = (strftime('%s','now') * 1000), dirty = 1, isDeleted = 0 WHERE userId = ? AND playlistId = ? AND filmId = ?";
            }
            case 13: {
                return "UPDATE film_progress SET isWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP, updatedAt = (strftime('%s','now') * 1000), dirty = 1, isDeleted = 0 WHERE userId = ? AND playlistId = ? AND filmId = ?";
            }
            case 14: {
                return "UPDATE film_progress SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND filmId = ?";
            }
            case 15: {
                return "UPDATE film_progress SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ?";
            }
            case 16: {
                return "UPDATE film_progress SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ?";
            }
            case 17: {
                return "DELETE FROM film_progress WHERE dirty = 0 AND isDeleted = 1 AND updatedAt > 0 AND updatedAt < ?";
            }
            // The CASE sets syncUpdatedAt to the bound value only for custom groups, and other
            // rows keep their stored value. The positions are isVisible, timestamp, id; cases 20
            // and 22 use the same pattern.
            case 18: {
                return "UPDATE groups SET isVisible = ?, syncUpdatedAt = CASE WHEN isCustom = 1 THEN ? ELSE syncUpdatedAt END WHERE id = ?";
            }
            case 19: {
                return "UPDATE groups SET customName = ? WHERE id = ?";
            }
            case 20: {
                return "UPDATE groups SET customName = ?, syncUpdatedAt = CASE WHEN isCustom = 1 THEN ? ELSE syncUpdatedAt END WHERE id = ?";
            }
            case 21: {
                return "UPDATE groups SET customName = NULL WHERE id = ?";
            }
            case 22: {
                return "UPDATE groups SET customName = NULL, syncUpdatedAt = CASE WHEN isCustom = 1 THEN ? ELSE syncUpdatedAt END WHERE id = ?";
            }
            case 23: {
                return "UPDATE groups SET accentColor = ? WHERE id = ?";
            }
            case 24: {
                return "UPDATE groups SET isCustom = ? WHERE id = ?";
            }
            case 25: {
                return "DELETE FROM groups WHERE playlistId = ?";
            }
            // The new type is bound at both 1 and 3. The extra condition skips rows that already
            // have that type, so only rows that actually change are updated.
            case 26: {
                return "UPDATE groups SET type = ? WHERE id = ? AND (type IS NULL OR type != ?)";
            }
            // Binds playlistId at 1, then playlistId and userId pairs at 2-3, 4-5 and 6-7. It
            // removes the playlist's non-custom groups that no film, series or live channel
            // references. A row is kept when its type is LIVE and its categoryId equals the fixed
            // marker.
            case 27: {
                return "DELETE FROM groups WHERE playlistId = ?   AND isCustom = 0   AND (categoryId IS NULL OR categoryId != '__waveo_all_live__' OR type != 'LIVE')   AND id NOT IN (     SELECT DISTINCT groupId FROM films WHERE playlistId = ? AND userId = ? AND groupId IS NOT NULL     UNION     SELECT DISTINCT groupId FROM series WHERE playlistId = ? AND userId = ? AND groupId IS NOT NULL     UNION     SELECT DISTINCT groupId FROM chaines_tv WHERE playlistId = ? AND userId = ? AND groupId IS NOT NULL   )";
            }
            case 28: {
                return "UPDATE groups SET syncUuid = ?, syncUpdatedAt = ? WHERE id = ?";
            }
        }
    }
}
