/*
 * Maps the rows of a Room query into PlaylistEntity objects when run as a Callable. The
 * constructor stores the DAO, the query and an index. call takes the DAO's database, runs the
 * query, looks up each column by name, copies rows into entities and closes the cursor. call never
 * releases the query; finalize does that when the loader is collected.
 */
package app.database.adapters;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import app.tasks.PlaylistDao_Impl;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import app.core.StringUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Runs a query over {@code PlaylistEntity} rows: index 0 returns all rows
 * as a list, any other index returns the first row or null.
 */
public final class PlaylistLoader implements Callable {
    /**
     * Chooses the result shape in call: 0 builds a list, and every other value reads a single row.
     */
    public final int queryIndex;
    /**
     * Its database field is cast to AppDatabase_Impl before each query, so a database of any other
     * type makes call throw ClassCastException.
     */
    public final PlaylistDao_Impl databaseHolder;
	/**
	 * This query is run on every call and is released only in finalize.
	 */
	public final RoomSQLiteQuery query;

    public PlaylistLoader(PlaylistDao_Impl playlistDao_Impl, RoomSQLiteQuery main, int query) {
		queryIndex = query;
		this.databaseHolder = playlistDao_Impl;
		this.query = main;
	}

	/**
	 * Both branches release the query, so the index makes no difference here. This runs when the
	 * garbage collector finalizes the loader.
	 */
	@Override
	public final void finalize() {
		switch (queryIndex) {
		case 0:
            query.release();
			return;
		}
        query.release();
	}

	/**
	 * The two branches use the same column mapping and differ only in how many rows they read and
	 * what they return.
	 */
	@Override
	public final Object call() {
		switch (queryIndex) {
		case 0:
			Cursor cursorPlaylistEntity = ((AppDatabase_Impl) databaseHolder.database).query(query);
			try {
				// Column positions are resolved once by name before any row is read, so a missing
				// column throws here, before any entity is built.
				int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "playlistId");
				int userOwnerIdIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "userOwnerId");
                int nameIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "name");
                int typeIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "type");
                int serverUrlIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "serverUrl");
                int usernameIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "username");
                int passwordIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "password");
                int isActiveIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "isActive");
                int displayOrderIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "displayOrder");
                int addedDateIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "addedDate");
                int lastUpdateDateIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "lastUpdateDate");
                int epgUrlIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "epgUrl");

                // The list is presized to the cursor's row count. An empty result gives an empty
                // list, never null.
                ArrayList<PlaylistEntity> playlists = new ArrayList<>(cursorPlaylistEntity.getCount());
				while (cursorPlaylistEntity.moveToNext()) {
					PlaylistEntity entity = new PlaylistEntity();
                    entity.playlistId = cursorPlaylistEntity.getLong(playlistIdIndex);
                    entity.userOwnerId = cursorPlaylistEntity.getLong(userOwnerIdIndex);
					// Text columns keep SQL NULL as Java null instead of reading it as a string.
					if (cursorPlaylistEntity.isNull(nameIndex)) {
						entity.name = null;
					} else {
						entity.name = cursorPlaylistEntity.getString(nameIndex);
					}
					if (cursorPlaylistEntity.isNull(typeIndex)) {
						entity.type = null;
					} else {
						entity.type = cursorPlaylistEntity.getString(typeIndex);
					}
					if (cursorPlaylistEntity.isNull(serverUrlIndex)) {
						entity.serverUrl = null;
					} else {
						entity.serverUrl = cursorPlaylistEntity.getString(serverUrlIndex);
					}
					if (cursorPlaylistEntity.isNull(usernameIndex)) {
						entity.username = null;
					} else {
						entity.username = cursorPlaylistEntity.getString(usernameIndex);
					}
					if (cursorPlaylistEntity.isNull(passwordIndex)) {
						entity.password = null;
					} else {
						entity.password = cursorPlaylistEntity.getString(passwordIndex);
					}
					// Any nonzero integer counts as active, so a stored 2 becomes true and 0
					// becomes false.
					entity.isActive = cursorPlaylistEntity.getInt(isActiveIndex) != 0;
					entity.displayOrder = cursorPlaylistEntity.getInt(displayOrderIndex);
                    // Timestamps reach StringUtils.fromTimestamp as a boxed Long, or as null when
                    // the column is NULL, so the helper handles the missing case.
                    entity.addedDate = StringUtils.fromTimestamp(cursorPlaylistEntity.isNull(addedDateIndex) ? null : Long.valueOf(cursorPlaylistEntity.getLong(addedDateIndex)));
                    entity.lastUpdateDate = StringUtils.fromTimestamp(cursorPlaylistEntity.isNull(lastUpdateDateIndex) ? null : Long.valueOf(cursorPlaylistEntity.getLong(lastUpdateDateIndex)));
					if (cursorPlaylistEntity.isNull(epgUrlIndex)) {
						entity.epgUrl = null;
					} else {
						entity.epgUrl = cursorPlaylistEntity.getString(epgUrlIndex);
					}
                    playlists.add(entity);
				}
                // The list is returned from inside try, and the finally block still closes the
                // cursor before the caller receives it.
                return playlists;
			} finally {
				// Closing the cursor in finally frees it even if a lookup or a conversion throws.
				cursorPlaylistEntity.close();
			}
		}
		// Stays null when the query returns no rows.
		PlaylistEntity playlistResult = null;
        Cursor cursorPlaylistEntity = ((AppDatabase_Impl) databaseHolder.database).query(query);
        try {
            // These lookups repeat the list branch's because this branch opens its own cursor.
            int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "playlistId");
            int userOwnerIdIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "userOwnerId");
            int nameIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "name");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "type");
            int serverUrlIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "serverUrl");
            int usernameIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "username");
            int passwordIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "password");
            int isActiveIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "isActive");
            int displayOrderIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "displayOrder");
            int addedDateIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "addedDate");
            int lastUpdateDateIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "lastUpdateDate");
            int epgUrlIndex = CursorUtil.getColumnIndexOrThrow(cursorPlaylistEntity, "epgUrl");
            // Only the first row is read; any further rows are ignored.
            if (cursorPlaylistEntity.moveToFirst()) {
                PlaylistEntity entity = new PlaylistEntity();
                entity.playlistId = cursorPlaylistEntity.getLong(playlistIdIndex);
                entity.userOwnerId = cursorPlaylistEntity.getLong(userOwnerIdIndex);
                if (cursorPlaylistEntity.isNull(nameIndex)) {
                    entity.name = null;
                } else {
                    entity.name = cursorPlaylistEntity.getString(nameIndex);
                }
                if (cursorPlaylistEntity.isNull(typeIndex)) {
                    entity.type = null;
                } else {
                    entity.type = cursorPlaylistEntity.getString(typeIndex);
                }
                if (cursorPlaylistEntity.isNull(serverUrlIndex)) {
                    entity.serverUrl = null;
                } else {
                    entity.serverUrl = cursorPlaylistEntity.getString(serverUrlIndex);
                }
                if (cursorPlaylistEntity.isNull(usernameIndex)) {
                    entity.username = null;
                } else {
                    entity.username = cursorPlaylistEntity.getString(usernameIndex);
                }
                if (cursorPlaylistEntity.isNull(passwordIndex)) {
                    entity.password = null;
                } else {
                    entity.password = cursorPlaylistEntity.getString(passwordIndex);
                }
                // Uses the same conversions as the list branch: nonzero means active, and NULL
                // timestamps reach fromTimestamp as null.
                entity.isActive = cursorPlaylistEntity.getInt(isActiveIndex) != 0;
                entity.displayOrder = cursorPlaylistEntity.getInt(displayOrderIndex);
                entity.addedDate = StringUtils.fromTimestamp(cursorPlaylistEntity.isNull(addedDateIndex) ? null : Long.valueOf(cursorPlaylistEntity.getLong(addedDateIndex)));
                entity.lastUpdateDate = StringUtils.fromTimestamp(cursorPlaylistEntity.isNull(lastUpdateDateIndex) ? null : Long.valueOf(cursorPlaylistEntity.getLong(lastUpdateDateIndex)));
                if (cursorPlaylistEntity.isNull(epgUrlIndex)) {
                    entity.epgUrl = null;
                } else {
                    entity.epgUrl = cursorPlaylistEntity.getString(epgUrlIndex);
                }
                playlistResult = entity;
            }
        } finally {
            // The cursor is closed on both normal and exceptional exit.
            cursorPlaylistEntity.close();
        }
        // Returns either null or the single entity; callers must cast it because call is declared
        // to return Object.
        return playlistResult;
	}
}
