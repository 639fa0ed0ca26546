package app.database.dao2;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

/**
 * Shared chaines_tv write statements of ChaineTVDaoImpl; kind picks the statement, and callers
 * bind in the order of the placeholders. Kinds 21 and 22 (countUnique, countMatchingNames) have no
 * caller, so the column they write cannot be told; they fail with an error when first used.
 */
public final class StatementPool extends SharedSQLiteStatement {
    public final int kind;

    public StatementPool(RoomDatabase database, int kind) {
        super(database);
        this.kind = kind;
    }

    @Override
    protected String createQuery() {
        switch (kind) {
            case 20:
                return "UPDATE chaines_tv SET displayOrder = ? WHERE userId = ? AND playlistId = ? AND id = ?";
            case 23:
                // Changes the row only when the logo source mode differs, so the count tells whether it changed.
                return "UPDATE chaines_tv SET logoSourceMode = ? WHERE userId = ? AND playlistId = ? AND id = ? AND (logoSourceMode IS NULL OR logoSourceMode != ?)";
            case 24:
                // Resets the custom names of one group.
                return "UPDATE chaines_tv SET customName = '' WHERE userId = ? AND playlistId = ? AND groupId = ?";
            case 25:
                // Resets the channel order of one group to the order of the playlist.
                return "UPDATE chaines_tv SET displayOrder = originalOrder WHERE userId = ? AND playlistId = ? AND groupId = ?";
            case 26:
                return "DELETE FROM chaines_tv WHERE userId = ? AND playlistId = ?";
            case 27:
                // Changes the row only when the tvgId differs, so the count tells whether it changed.
                return "UPDATE chaines_tv SET tvgId = ? WHERE id = ? AND userId = ? AND playlistId = ? AND (tvgId IS NULL OR tvgId != ?)";
            default:
                throw new IllegalStateException("No recovered chaines_tv statement for kind " + kind);
        }
    }
}
