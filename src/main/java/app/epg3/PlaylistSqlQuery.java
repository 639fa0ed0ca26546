/*
 * Room SharedSQLiteStatement that returns one fixed UPDATE or DELETE statement, chosen by the id
 * given at construction. Room compiles the statement once and reuses it. The caller must bind
 * values in the same order as the ? placeholders of the chosen statement. Ids 0 to 28 each map to
 * one statement; any other id gives the series group rename.
 */
package app.epg3;

public final class PlaylistSqlQuery extends androidx.room.SharedSQLiteStatement {
    public final int id;

    public PlaylistSqlQuery(androidx.room.RoomDatabase roomDatabase, int i) {
        super(roomDatabase);
        this.id = i;
    }

    @Override
    public final String createQuery() {
        switch (this.id) {
            case 0:
                // Changes the group name of every matching channel, with no user or playlist
                // filter.
                return "UPDATE chaines_tv SET groupe = ? WHERE groupe = ?";
            case 1:
                return "UPDATE chaines_tv SET customName = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 2:
                return "UPDATE chaines_tv SET isHidden = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 3:
                return "UPDATE chaines_tv SET isHidden = ? WHERE userId = ? AND playlistId = ? AND groupId = ?";
            case 4:
                return "DELETE FROM epg WHERE playlistId = ? AND start < ?";
            case 5:
                // Keeps only the entries that overlap the window: the first bound value is the
                // lower limit for stop, the second the upper limit for start.
                return "DELETE FROM epg WHERE playlistId = ? AND (stop < ? OR start > ?)";
            case 6:
                // SQLite builds a modifier from the bound number, for example 7 becomes '-7 days',
                // so start is compared with now minus that many days.
                return "DELETE FROM epg WHERE playlistId = ? AND start < datetime('now', '-' || ? || ' days')";
            case 7:
                return "DELETE FROM epg WHERE playlistId = ?";
            case 8:
                // Removes the entries that have no positive sourceId, whether it is null, 0 or
                // negative.
                return "DELETE FROM epg WHERE playlistId = ? AND (sourceId IS NULL OR sourceId <= 0)";
            case 9:
                // Removes a sourceless entry only when an entry with a positive source on the same
                // channel overlaps it in time. Example: source entry 10:00–11:00 and sourceless
                // entry 10:30–11:30 overlap, so the sourceless one is deleted; a sourceless
                // 11:00–12:00 only touches and stays.
                return "DELETE FROM epg WHERE playlistId = ? AND (sourceId IS NULL OR sourceId <= 0) AND EXISTS (SELECT 1 FROM epg customEpg WHERE customEpg.playlistId = epg.playlistId AND customEpg.sourceId > 0 AND customEpg.channel = epg.channel AND customEpg.start < epg.stop AND customEpg.stop > epg.start)";
            case 10:
                // The playlist id is bound twice, as the first and third values. The user id goes
                // in the second slot.
                return "DELETE FROM epg WHERE playlistId = ? AND sourceId > 0 AND sourceId NOT IN (SELECT sourceId FROM playlist_epg_source WHERE userId = ? AND playlistId = ? AND enabled = 1)";
            case 11:
                return "UPDATE episodes SET episodeProgress = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 12:
                return "UPDATE episodes SET episodeDuration = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 13:
                return "UPDATE episodes SET isWatched = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 14:
                return "DELETE FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ?";
            case 15:
                return "DELETE FROM episodes WHERE userId = ? AND playlistId = ?";
            case 16:
                return "UPDATE films SET group_order = ? WHERE groupe = ?";
            case 17:
                // Has no WHERE clause, so it resets the watched flag of every film for all users
                // and playlists.
                return "UPDATE films SET is_watched = 0";
            case 18:
                return "UPDATE films SET is_watched = 0 WHERE userId = ? AND playlistId = ?";
            case 19:
                return "UPDATE films SET groupe = ? WHERE groupe = ?";
            case 20:
                return "DELETE FROM films WHERE userId = ? AND playlistId = ?";
            case 21:
                // Cases 21, 23 and 25 match on id alone, across all users and playlists.
                return "UPDATE films SET film_progress = ? WHERE id = ?";
            case 22:
                return "UPDATE films SET film_progress = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 23:
                return "UPDATE films SET film_duration = ? WHERE id = ?";
            case 24:
                return "UPDATE films SET film_duration = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 25:
                return "UPDATE films SET is_watched = ? WHERE id = ?";
            case 26:
                return "UPDATE films SET is_watched = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 27:
                return "UPDATE series SET isWatched = 0 WHERE userId = ? AND playlistId = ?";
            case 28:
                return "UPDATE series SET isWatched = ? WHERE id = ? AND userId = ? AND playlistId = ?";
            default:
                // Ids outside 0–28 also reach this rename of series groups.
                return "UPDATE series SET groupe = ? WHERE groupe = ?";
        }
    }
}
