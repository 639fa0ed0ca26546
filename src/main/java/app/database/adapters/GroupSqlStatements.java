/*
 * Supplies the SQL text for one shared Room statement, chosen by the index given to the
 * constructor. Room calls createQuery when it compiles the statement, and callers bind the ?
 * placeholders from left to right. The statements cover groups, group locks, menu revision
 * counters and summaries, group sync state and tombstones, visibility, movie favorites and
 * parental codes.
 */
package app.database.adapters;

import androidx.room.RoomDatabase;

public final class GroupSqlStatements extends androidx.room.SharedSQLiteStatement {
    /**
     * Selects the statement in createQuery; 0 to 28 pick a case, and any other value, negatives
     * included, falls to the default.
     */
    public final int queryIndex;

    public GroupSqlStatements(RoomDatabase database, int queryIndex) {
        super(database);
        this.queryIndex = queryIndex;
    }

    @Override
    public final String createQuery() {
        switch (this.queryIndex) {
            case 0:
                // Only rows with isCustom = 1 change. categoryId is replaced only when it is null
                // or blank after TRIM, so '  ' takes the bound value, and userId is filled only
                // when it is null. The isVisible value is bound twice: null keeps the stored value
                // and anything else is written. There are thirteen placeholders in all.
                return "UPDATE groups SET categoryId = CASE WHEN categoryId IS NULL OR TRIM(categoryId) = '' THEN ? ELSE categoryId END, originalName = ?, customName = ?, type = ?, accentColor = ?, displayOrder = ?, isVisible = CASE WHEN ? IS NULL THEN isVisible ELSE ? END, userId = COALESCE(userId, ?), isCustom = 1, isAllPlaylists = ?, syncUuid = ?, syncUpdatedAt = ? WHERE id = ? AND isCustom = 1";
            case 1:
                return "UPDATE groups SET displayOrder = ? WHERE id = ?";
            case 2:
                // syncUpdatedAt moves only for custom groups; other groups keep their stored
                // value.
                return "UPDATE groups SET displayOrder = ?, syncUpdatedAt = CASE WHEN isCustom = 1 THEN ? ELSE syncUpdatedAt END WHERE id = ?";
            case 3:
                return "UPDATE groups SET isVisible = ? WHERE id = ?";
            case 4:
                return "DELETE FROM group_locks WHERE userId = ? AND playlistId = ? AND groupId = ?";
            case 5:
                return "DELETE FROM group_locks WHERE userId = ? AND groupId = ?";
            case 6:
                // Bumps countRevision for one user, playlist and content type; cases 7 and 8 widen
                // the same bump to a whole content type or to every row.
                return "UPDATE group_menu_revisions SET countRevision = countRevision + 1, updatedAt = ? WHERE userId = ? AND playlistId = ? AND contentType = ?";
            case 7:
                return "UPDATE group_menu_revisions SET countRevision = countRevision + 1, updatedAt = ? WHERE contentType = ?";
            case 8:
                return "UPDATE group_menu_revisions SET countRevision = countRevision + 1, updatedAt = ?";
            case 9:
                return "UPDATE group_menu_revisions SET metadataRevision = metadataRevision + 1, countRevision = countRevision + 1, updatedAt = ?";
            case 10:
               // Acts as a compare-and-set: summaryRevision is written only while countRevision
               // still equals the last bound value, so a count bump in between leaves zero rows
               // updated.
               return "UPDATE group_menu_revisions SET summaryRevision = ?, updatedAt = ? WHERE userId = ? AND playlistId = ? AND contentType = ? AND countRevision = ?";

            case 11:
                return "DELETE FROM group_menu_summaries WHERE userId = ? AND contentType = ?";
            case 12:
                // Drops summaries whose playlistId and userId pair matches no playlist owned by
                // that user; case 13 does the same for revision rows.
                return "DELETE FROM group_menu_summaries WHERE NOT EXISTS (SELECT 1 FROM playlists p WHERE p.playlistId = group_menu_summaries.playlistId AND p.userOwnerId = group_menu_summaries.userId)";
            case 13:
                return "DELETE FROM group_menu_revisions WHERE NOT EXISTS (SELECT 1 FROM playlists p WHERE p.playlistId = group_menu_revisions.playlistId AND p.userOwnerId = group_menu_revisions.userId)";
            case 14:
                return "UPDATE group_menu_revisions SET metadataRevision = metadataRevision + 1 WHERE userId = ? AND contentType = ?";
            case 15:
                return "UPDATE group_menu_revisions SET countRevision = countRevision + 1, updatedAt = ? WHERE userId = ? AND contentType = ?";
            case 16:
                return "UPDATE group_menu_revisions SET metadataRevision = metadataRevision + 1, countRevision = countRevision + 1, updatedAt = ? WHERE userId = ? AND contentType = ?";
            case 17:
                return "UPDATE group_menu_revisions SET metadataRevision = metadataRevision + 1";
            case 18:
                // Sets dirty only where sync is enabled. Case 19 clears dirty only if localVersion
                // still equals the bound version, so a newer local change stays dirty.
                return "UPDATE group_sync_states SET dirty = 1, localVersion = ? WHERE playlistId = ? AND enabled = 1";
            case 19:
                return "UPDATE group_sync_states SET dirty = 0 WHERE playlistId = ? AND localVersion = ?";
            case 20:
                return "UPDATE group_sync_states SET enabled = 1, dirty = 1, localVersion = ? WHERE playlistId = ?";
            case 21:
                return "UPDATE group_sync_states SET enabled = 0, dirty = 0 WHERE playlistId = ?";
            case 22:
                return "UPDATE group_sync_states SET enabled = 1, remoteCursor = ?, cachedPayloadJson = ?, cachedAt = ? WHERE playlistId = ?";
            case 23:
                // Keeps the newest N tombstones of a playlist, ordered by updatedAt and then
                // syncUuid, both descending. playlistId is bound twice and N comes last. With five
                // tombstones and N = 3, the two oldest are deleted.
                return "DELETE FROM group_sync_tombstones WHERE playlistId = ? AND syncUuid NOT IN (SELECT syncUuid FROM group_sync_tombstones WHERE playlistId = ? ORDER BY updatedAt DESC, syncUuid DESC LIMIT ?)";
            case 24:
                return "DELETE FROM group_visibility WHERE userId = ? AND groupId = ?";
            case 25:
                return "DELETE FROM group_visibility WHERE userId = ?";
            case 26:
                // This is a soft delete: the row stays, flagged deleted and dirty, and updatedAt
                // is set to the current Unix seconds times 1000.
                return "UPDATE movie_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ? AND movieId = ?";
            case 27:
                return "UPDATE movie_favorites SET isDeleted = 1, dirty = 1, updatedAt = (strftime('%s','now') * 1000) WHERE userId = ? AND playlistId = ?";
            case 28:
                // Setting a PIN also resets failedAttempts to 0.
                return "UPDATE parental_codes SET pinCode = ?, isActive = ?, failedAttempts = 0, lastUpdated = CURRENT_TIMESTAMP WHERE userId = ?";
            default:
                return "UPDATE parental_codes SET isActive = ?, lastUpdated = CURRENT_TIMESTAMP WHERE userId = ?";
        }
    }
}
