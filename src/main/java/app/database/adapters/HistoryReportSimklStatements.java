/*
 * Holds the fixed SQL for thirty write statements, chosen by an index given at construction. They
 * cover Trakt snapshots, update-report runs and their contents and items, users, watch history and
 * Simkl records and actions. Only the SQL text lives here: callers bind the placeholders and
 * execute through Room's SharedSQLiteStatement. Any index outside 0–28 falls to the last Simkl
 * prefix delete. Several queries use the same value at more than one placeholder, so callers must
 * bind it at each one.
 */
package app.database.adapters;


public final class HistoryReportSimklStatements extends androidx.room.SharedSQLiteStatement {
    // Selects which of the SQL statements below this instance runs.
    public final int statementIndex;

    public HistoryReportSimklStatements(androidx.room.RoomDatabase db, int index) {
        super(db);
        this.statementIndex = index;
    }

    @Override
    public final String createQuery() {
        switch (statementIndex) {
            case 0:
                return "DELETE FROM trakt_section_snapshots WHERE userId = ?";
            case 1:
                return "UPDATE trakt_section_snapshots SET mappedLocally = 1, mappedPlaylistId = ?, mappedContentId = ? WHERE userId = ? AND contentType = ? AND tmdbId = ?";
            case 2:
                // Appends a line to a run's log. A NULL or empty log becomes the first bound
                // value. Otherwise the second value is joined after a newline, and substr with
                // -200000 keeps only the last 200000 characters. Callers bind the same text at 1
                // and 2 and the runId at 3.
                return "UPDATE update_report_runs SET logText = CASE WHEN logText IS NULL OR logText = '' THEN ? ELSE substr(logText || char(10) || ?, -200000) END WHERE runId = ?";
            case 3:
                return "DELETE FROM update_report_contents WHERE runId = ? AND contentType = ?";
            case 4:
                return "DELETE FROM update_report_items WHERE runId = ? AND contentType = ?";
            case 5:
                // finishedAt > 0 leaves runs with finishedAt 0 untouched, so only finished runs
                // older than the cutoff are removed.
                return "DELETE FROM update_report_runs WHERE finishedAt > 0 AND finishedAt < ?";
            case 6:
                // Clears contents, and in case 7 items, whose run no longer exists; running both
                // after case 5 removes what that purge leaves behind.
                return "DELETE FROM update_report_contents WHERE runId NOT IN (SELECT runId FROM update_report_runs)";
            case 7:
                return "DELETE FROM update_report_items WHERE runId NOT IN (SELECT runId FROM update_report_runs)";
            case 8:
                return "UPDATE update_report_runs SET finishedAt = ?, publishedAt = ?, visible = 1, status = ?, statusReason = ? WHERE runId = ?";
            case 9:
                return "UPDATE users SET last_active_at = CURRENT_TIMESTAMP WHERE userId = ?";
            case 10:
                return "DELETE FROM users WHERE userId = ?";
            case 11:
                // contentId is text, so channel ids are cast to TEXT before comparing. userId and
                // playlistId are bound twice, once for the outer rows and once for the subquery,
                // and soft-deleted rows are kept. Cases 24 and 25 apply the same pattern to movies
                // and series.
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'LIVE' AND contentId NOT IN (SELECT CAST(id AS TEXT) FROM chaines_tv WHERE userId = ? AND playlistId = ?) AND isDeleted = 0";
            case 12:
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'EPISODE' AND contentId IN (SELECT id FROM episodes WHERE userId = ? AND playlistId = ? AND serie_id = ?)";
            case 13:
                // Keeps the SERIE entry whose id is bound last and removes every other entry for
                // the same content.
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'SERIE' AND contentId = ? AND id != ?";
            case 14:
                // This is a soft delete marked dirty. Case 15 is identical except that it leaves
                // dirty at 0.
                return "UPDATE watch_history SET isDeleted = 1, dirty = 1, updatedAt = ? WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ?";
            case 15:
                return "UPDATE watch_history SET isDeleted = 1, dirty = 0, updatedAt = ? WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ?";
            case 16:
                // Purges soft-deleted rows that are no longer dirty and whose updatedAt is nonzero
                // and older than the cutoff.
                return "DELETE FROM watch_history WHERE dirty = 0 AND isDeleted = 1 AND updatedAt > 0 AND updatedAt < ?";
            case 17:
                // Keeps the highest id for each contentType and contentId pair. Rows with a NULL
                // type or id are absent from the subquery, so they are deleted too, while dirty
                // rows are never touched.
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND dirty = 0 AND id NOT IN (    SELECT MAX(id) FROM watch_history     WHERE userId = ? AND playlistId = ?     AND contentType IS NOT NULL AND contentId IS NOT NULL     GROUP BY contentType, contentId)";
            case 18:
                // Keeps the newest rows up to the limit bound at 5th position, ranked by updatedAt
                // or, when that is 0, by watchedAt, with id breaking ties. With a limit of 100,
                // the 101st row onward is deleted unless it is dirty.
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND dirty = 0 AND id NOT IN (    SELECT id FROM watch_history     WHERE userId = ? AND playlistId = ?     ORDER BY COALESCE(NULLIF(updatedAt, 0), watchedAt, 0) DESC, id DESC     LIMIT ?)";
            case 19:
                // strftime('%s','now') gives whole seconds, so multiplying by 1000 yields
                // milliseconds ending in 000. Cases 20–22 narrow the same soft delete by playlist,
                // type and content.
                return "UPDATE watch_history SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ?";
            case 20:
                return "UPDATE watch_history SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ?";
            case 21:
                return "UPDATE watch_history SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND contentType = ?";
            case 22:
                return "UPDATE watch_history SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND contentType = ? AND contentId = ?";
            case 23:
                // The day count is spliced into a date modifier, so binding 30 gives '-30 days'.
                return "DELETE FROM watch_history WHERE watchedAt < DATE('now', '-' || ? || ' days') AND isDeleted = 0";
            case 24:
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'MOVIE' AND contentId NOT IN (SELECT CAST(id AS TEXT) FROM films WHERE userId = ? AND playlistId = ?) AND isDeleted = 0";
            case 25:
                return "DELETE FROM watch_history WHERE userId = ? AND playlistId = ? AND contentType = 'SERIE' AND contentId NOT IN (SELECT CAST(id AS TEXT) FROM series WHERE userId = ? AND playlistId = ?) AND isDeleted = 0";
            case 26:
                // Removes a user's rows whose account or generation differs from the bound pair,
                // keeping only the current one. Case 27 does the same for actions.
                return "DELETE FROM simkl_records WHERE userId=? AND (accountId<>? OR generation<>?)";
            case 27:
                return "DELETE FROM simkl_actions WHERE userId=? AND (accountId<>? OR generation<>?)";
            case 28:
                return "DELETE FROM simkl_records WHERE userId=? AND accountId=? AND generation=? AND collection LIKE 'stage:library:%'";
            default:
                // Deletes rows whose collection starts with the prefix bound at 4 and 5. Binding
                // 'stage:' at both compares the first 6 characters, so both placeholders need the
                // same value.
                return "DELETE FROM simkl_records WHERE userId=? AND accountId=? AND generation=? AND substr(collection,1,length(?))=?";
        }
    }
}
