/*
 * Holds the fixed SQL for thirty write statements, chosen by an index fixed at construction. They
 * cover reminders, series favorites and progress, the sports cache and follows, stalker configs
 * and stream refs, the Trakt action queue, local bindings and section snapshots. Callers bind and
 * execute each statement through Room's SharedSQLiteStatement. Any index outside 0–28 falls to the
 * cutoff delete of section snapshots.
 */
package app.database.adapters;


public final class ReminderSportsTraktStatements extends androidx.room.SharedSQLiteStatement {
    // Selects which of the SQL statements below this instance runs.
    public final int statementIndex;

    public ReminderSportsTraktStatements(androidx.room.RoomDatabase db, int index) {
        super(db);
        this.statementIndex = index;
    }

    @Override
    public final String createQuery() {
        switch (statementIndex) {
            case 0:
                // Matches only when the reminder also belongs to the given user.
                return "DELETE FROM reminders WHERE id = ? AND userId = ?";
            case 1:
                return "DELETE FROM reminders WHERE userId = ?";
            case 2:
                return "DELETE FROM reminders WHERE userId = ? AND playlistId = ?";
            case 3:
                // Removes only inactive reminders scheduled before the cutoff; active ones stay
                // regardless of age.
                return "DELETE FROM reminders WHERE isActive = 0 AND scheduledAt < ?";
            case 4:
                return "UPDATE reminders SET isActive = ? WHERE id = ? AND userId = ?";
            case 5:
                // This is a soft delete flagged dirty, with updatedAt in milliseconds at
                // whole-second precision. Case 6 does the same for a whole playlist.
                return "UPDATE serie_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND serieId = ?";
            case 6:
                return "UPDATE serie_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ?";
            case 7:
                // CURRENT_TIMESTAMP writes SQLite's UTC text form, not a number, and case 8 does
                // the same.
                return "UPDATE serie_progress SET lastSeasonWatched = ?, lastEpisodeWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND serieId = ?";
            case 8:
                return "UPDATE serie_progress SET isWatched = ?, lastWatchedDate = CURRENT_TIMESTAMP WHERE userId = ? AND playlistId = ? AND serieId = ?";
            case 9:
                // These are hard deletes, unlike the soft deletes used for favorites.
                return "DELETE FROM serie_progress WHERE userId = ? AND playlistId = ? AND serieId = ?";
            case 10:
                return "DELETE FROM serie_progress WHERE userId = ?";
            case 11:
                return "DELETE FROM serie_progress WHERE userId = ? AND playlistId = ?";
            case 12:
                return "DELETE FROM sports_api_cache WHERE expiresAtUtcMillis < ?";
            case 13:
                // Disables a follow by setting enabled to 0 rather than deleting it.
                return "UPDATE sports_follows SET enabled = 0 WHERE userId = ? AND id = ?";
            case 14:
                return "UPDATE sports_follows SET enabled = 0 WHERE userId = ? AND provider = ? AND providerType = ? AND providerId = ?";
            case 15:
                return "UPDATE stalker_configs SET resolvedEndpoint = ?, updatedAt = ? WHERE playlistId = ?";
            case 16:
                return "DELETE FROM stalker_configs WHERE playlistId = ?";
            case 17:
                return "DELETE FROM stalker_stream_refs WHERE playlistId = ?";
            case 18:
                return "DELETE FROM trakt_action_queue WHERE userId = ? AND dedupeKey = ?";
            case 19:
                // Unlike case 18, this also matches createdAt, actionType and payloadJson, so an
                // entry queued again under the same dedupeKey with other values survives. Cases 21
                // and 22 pair the same way.
                return "DELETE FROM trakt_action_queue WHERE userId = ? AND dedupeKey = ? AND createdAt = ? AND actionType = ? AND payloadJson = ?";
            case 20:
                return "DELETE FROM trakt_action_queue WHERE userId = ?";
            case 21:
                return "UPDATE trakt_action_queue SET retryCount = ?, runAfterAt = ?, lastError = ? WHERE userId = ? AND dedupeKey = ?";
            case 22:
                return "UPDATE trakt_action_queue SET retryCount = ?, runAfterAt = ?, lastError = ? WHERE userId = ? AND dedupeKey = ? AND createdAt = ? AND actionType = ? AND payloadJson = ?";
            case 23:
                // Counts one more retry for every due action, meaning runAfterAt before the bound
                // time, and reschedules it. retryCount >= 0 leaves negative counts untouched, and
                // case 24 does the same across all action types.
                return "UPDATE trakt_action_queue SET retryCount = retryCount + 1, runAfterAt = ?, lastError = ? WHERE userId = ? AND actionType = ? AND retryCount >= 0 AND runAfterAt < ?";
            case 24:
                return "UPDATE trakt_action_queue SET retryCount = retryCount + 1, runAfterAt = ?, lastError = ? WHERE userId = ? AND retryCount >= 0 AND runAfterAt < ?";
            case 25:
                return "UPDATE trakt_local_bindings SET status = ?, updatedAt = ? WHERE userId = ? AND contentType = ? AND itemKey = ?";
            case 26:
                return "DELETE FROM trakt_local_bindings WHERE userId = ?";
            case 27:
                return "DELETE FROM trakt_section_snapshots WHERE userId = ? AND contentType = ? AND sectionKey = ?";
            case 28:
                // Refreshes cachedAt for one section. The default case deletes sections whose
                // cachedAt is before a cutoff, so a refreshed section survives it.
                return "UPDATE trakt_section_snapshots SET cachedAt = ? WHERE userId = ? AND contentType = ? AND sectionKey = ?";
            default:
                return "DELETE FROM trakt_section_snapshots WHERE cachedAt < ?";
        }
    }
}
