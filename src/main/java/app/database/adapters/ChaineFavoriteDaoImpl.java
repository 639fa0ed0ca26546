/*
 * Reads and writes a user's favorite channels, kept per user and playlist in the chaine_favorites
 * table and joined to chaines_tv when channel details or visibility matter. Every write uses a
 * prepared statement or the insert adapter and runs in its own transaction. Every read takes a
 * pooled RoomSQLiteQuery, binds the keys, maps the cursor rows into entities, ids, counts or a
 * boolean, then closes the cursor and releases the query. Most reads keep only rows with isDeleted
 * = 0, and the ordered reads share one rule: favorites with a displayOrder come first in ascending
 * order, then the rest, newest addedDate first. The database and the statement providers built in
 * the constructor are the only state, and all methods share them.
 */
package app.database.adapters;

import android.database.Cursor;

import androidx.sqlite.db.SupportSQLiteStatement;
import app.database.dao2.EntityDeleteOrUpdateAdapter;
import app.database.dao2.RevisionInsertAdapter;
import app.epg3.SqlStatementProvider;
import androidx.room.util.CursorUtil;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.dao.ChaineFavoriteDao;
import com.albevo.wave_iptv.entity.ChaineFavoriteEntity;
import androidx.room.RoomSQLiteQuery;
import app.core.StringUtils;

import java.util.ArrayList;

/**
 * Room DAO implementation for the chaine_favorites table. On the database, b() checks that no
 * suspending transaction is running, q() runs a query, and c(), t() and n() begin a transaction,
 * mark it successful and end it.
 */
@SuppressWarnings("unchecked")
public final class ChaineFavoriteDaoImpl implements ChaineFavoriteDao {
   /**
    * Shared by every method: each call checks for a suspending transaction, runs its queries and
    * opens its transactions through this one database.
    */
   public final AppDatabase_Impl db;
   /**
    * Writes a whole ChaineFavoriteEntity row. Only insertFavorite uses it, and always inside that
    * method's transaction.
    */
   public final RevisionInsertAdapter insertAdapter;
   /**
    * Used by deleteFavorite, which binds three positions in the order userId, playlistId,
    * chaineId.
    */
   public final SqlStatementProvider deleteFavoriteStatement;
   /**
    * Used by updateFavoriteOrder, which binds four positions in the order order, userId,
    * playlistId, chaineId.
    */
   public final SqlStatementProvider updateOrderStatement;
   /**
    * Used by updateFavoriteState, which binds four positions in the order state, userId,
    * playlistId, chaineId.
    */
   public final SqlStatementProvider updateStateStatement;
   /**
    * Used by deleteFavoritesByPlaylist, which binds only two positions, userId then playlistId, so
    * one run can touch every favorite of that playlist.
    */
   public final SqlStatementProvider deleteByPlaylistStatement;

   /**
    * Builds the adapters and statement providers once from the given database. Each write method
    * then only acquires, binds, runs and releases a statement instead of building one per call.
    */
   public ChaineFavoriteDaoImpl(AppDatabase_Impl database) {
         this.db = database;
         new RevisionInsertAdapter(database, 17);
         this.insertAdapter = new RevisionInsertAdapter(database, 18);
         new EntityDeleteOrUpdateAdapter(database, 12);
         this.deleteFavoriteStatement = new SqlStatementProvider(database, 7);
         this.updateOrderStatement = new SqlStatementProvider(database, 8);
         this.updateStateStatement = new SqlStatementProvider(database, 9);
         new SqlStatementProvider(database, 10);
         this.deleteByPlaylistStatement = new SqlStatementProvider(database, 11);
   }
   
   /**
    * Inserts one favorite in its own transaction. If insert throws, setTransactionSuccessful is
    * never reached, and the endTransaction in the finally ends the transaction without committing,
    * so no partial write is kept.
    */
   @Override
   public final void insertFavorite(ChaineFavoriteEntity favorite) {
      // The check runs before beginTransaction, so a call from inside a suspending transaction
      // fails before any transaction is opened here.
      this.db.assertNotSuspendingTransaction();
      this.db.beginTransaction();
      try {
         this.insertAdapter.insert(favorite);
         // Success is marked only after insert has returned; endTransaction commits only when this
         // mark was set.
         this.db.setTransactionSuccessful();
      } finally {
         this.db.endTransaction();
      }
   }
   
   /**
    * Deletes the favorite for one channel of one user and playlist. The statement is bound before
    * the transaction starts, and the outer finally hands it back to the provider even when the
    * execute or a transaction call throws.
    */
   @Override
   public final void deleteFavorite(int chaineId, long userId, long playlistId) {
      this.db.assertNotSuspendingTransaction();
      SqlStatementProvider provider = this.deleteFavoriteStatement;
      SupportSQLiteStatement statement = provider.acquire();
      // Positions follow the statement's placeholders, not the method's parameter order: userId
      // first, playlistId second and chaineId, the first parameter, last.
      statement.bindLong(1, userId);
      statement.bindLong(2, playlistId);
      statement.bindLong(3, chaineId);
      try {
         this.db.beginTransaction();
         try {
            // The count of changed rows is ignored, so deleting a favorite that does not exist
            // returns normally.
            statement.executeUpdateDelete();
            this.db.setTransactionSuccessful();
         } finally {
            this.db.endTransaction();
         }
      } finally {
         // Release comes after endTransaction, so the statement is never handed out again while
         // its transaction is still open.
         provider.release(statement);
      }
   }
   
   /**
    * Sets a state value on one favorite. The int state is widened to a long and bound at position
    * 1, then the three keys. If no row matches, nothing changes and no error is raised.
    */
   @Override
   public final void updateFavoriteState(int chaineId, int state, long userId, long playlistId) {
      this.db.assertNotSuspendingTransaction();
      SqlStatementProvider provider = this.updateStateStatement;
      SupportSQLiteStatement statement = provider.acquire();
      // state fills the first placeholder and chaineId the last, although chaineId is the method's
      // first parameter.
      statement.bindLong(1, state);
      statement.bindLong(2, userId);
      statement.bindLong(3, playlistId);
      statement.bindLong(4, chaineId);
      try {
         this.db.beginTransaction();
         try {
            statement.executeUpdateDelete();
            this.db.setTransactionSuccessful();
         } finally {
            this.db.endTransaction();
         }
      } finally {
         provider.release(statement);
      }
   }
   
   /**
    * Runs the per-playlist statement with only userId and playlistId bound, so every favorite of
    * that user and playlist is affected in one transaction. A playlist with no favorites returns
    * without error.
    */
   @Override
   public final void deleteFavoritesByPlaylist(long userId, long playlistId) {
      this.db.assertNotSuspendingTransaction();
      SqlStatementProvider provider = this.deleteByPlaylistStatement;
      SupportSQLiteStatement statement = provider.acquire();
      statement.bindLong(1, userId);
      statement.bindLong(2, playlistId);
      try {
         this.db.beginTransaction();
         try {
            statement.executeUpdateDelete();
            this.db.setTransactionSuccessful();
         } finally {
            this.db.endTransaction();
         }
      } finally {
         provider.release(statement);
      }
   }
   
   /**
    * Returns the raw favorite rows of one user and playlist whose dirty flag is 1. The query does
    * not test isDeleted, so soft-deleted rows also come back if they are dirty. No match gives an
    * empty list, never null.
    */
   @Override
   public final ArrayList getFavoritesByPlaylist(long userId, long playlistId) {
      // The second argument is the number of ? marks in the SQL. Room pools query objects by that
      // size, and the release in the finally returns this one to the pool, so the count must match
      // the placeholders.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT * FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND dirty = 1", 
         2);
      query.bindLong(1, userId);
      query.bindLong(2, playlistId);
      // Checked after binding but before the cursor is opened, so a misuse fails before any read.
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         // Indexes are looked up by name once, before the loop. If a column is missing,
         // getColumnIndexOrThrow throws IllegalArgumentException, and the finally still closes the
         // cursor and releases the query.
         int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
         int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
         int chaineIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "chaineId");
         int addedDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "addedDate");
         int displayOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayOrder");
         int updatedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
         int isDeletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
         int dirtyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
         // Sized to the row count up front, so adding every row never grows the list.
         ArrayList result = new ArrayList(cursor.getCount());
         while (cursor.moveToNext()) {
            ChaineFavoriteEntity entity = new ChaineFavoriteEntity();
            entity.userId = cursor.getLong(userIdIndex);
            entity.playlistId = cursor.getLong(playlistIdIndex);
            entity.chaineId = cursor.getInt(chaineIdIndex);
            // A NULL addedDate stays null instead of becoming 0 through getLong. That nullable
            // value is passed to normalizeTimestamp, and its result is what gets stored.
            Long value = cursor.isNull(addedDateIndex) ? null : Long.valueOf(cursor.getLong(addedDateIndex));
            entity.addedDate = StringUtils.normalizeTimestamp(value);
            // A NULL displayOrder means the favorite has no explicit position. The ordered queries
            // in this class sort such rows after all positioned ones.
            if (cursor.isNull(displayOrderIndex)) {
               entity.displayOrder = null;
            } else {
               entity.displayOrder = Integer.valueOf(cursor.getInt(displayOrderIndex));
            }
            entity.updatedAt = cursor.getLong(updatedAtIndex);
            // Flags are stored as integers, and any nonzero value reads as true, so 1 and 2 both
            // give true.
            entity.isDeleted = cursor.getInt(isDeletedIndex) != 0;
            entity.dirty = cursor.getInt(dirtyIndex) != 0;
            result.add(entity);
         }
         return result;
      } finally {
         // The cursor is closed before the query object goes back to the pool, both on return and
         // on exception.
         cursor.close();
         query.release();
      }
   }
   
   /**
    * Maps rows the same way as getFavoritesByPlaylist but without the dirty or isDeleted filters,
    * so soft-deleted favorites come back too. With no ORDER BY, SQLite decides the row order.
    */
   @Override
   public final ArrayList getAllFavoriteEntries(long userId, long playlistId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT * FROM chaine_favorites WHERE userId = ? AND playlistId = ?", 
         2);
      query.bindLong(1, userId);
      query.bindLong(2, playlistId);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
         int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
         int chaineIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "chaineId");
         int addedDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "addedDate");
         int displayOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayOrder");
         int updatedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
         int isDeletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
         int dirtyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
         // Presized from getCount. An empty cursor gives an empty list, not null.
         ArrayList result = new ArrayList(cursor.getCount());
         while (cursor.moveToNext()) {
            ChaineFavoriteEntity entity = new ChaineFavoriteEntity();
            entity.userId = cursor.getLong(userIdIndex);
            entity.playlistId = cursor.getLong(playlistIdIndex);
            entity.chaineId = cursor.getInt(chaineIdIndex);
            // As in the other favorite-row reads, a NULL date is kept as null before
            // normalizeTimestamp, never read as 0.
            Long value = cursor.isNull(addedDateIndex) ? null : Long.valueOf(cursor.getLong(addedDateIndex));
            entity.addedDate = StringUtils.normalizeTimestamp(value);
            if (cursor.isNull(displayOrderIndex)) {
               entity.displayOrder = null;
            } else {
               entity.displayOrder = Integer.valueOf(cursor.getInt(displayOrderIndex));
            }
            entity.updatedAt = cursor.getLong(updatedAtIndex);
            entity.isDeleted = cursor.getInt(isDeletedIndex) != 0;
            entity.dirty = cursor.getInt(dirtyIndex) != 0;
            result.add(entity);
         }
         return result;
      } finally {
         cursor.close();
         query.release();
      }
   }
   
   /**
    * Returns channel rows for every active favorite of a user across all playlists. The inner join
    * on channel id, user and playlist drops any favorite whose channel row is missing. Hidden
    * channels are kept. Rows are sorted by playlistId, then by the shared favorite order within
    * each playlist.
    */
   @Override
   public final ArrayList getFavoritesByUserId(long userId) {
      // Worked order within one playlist: displayOrder values 2, NULL (addedDate 5), 1 and NULL
      // (addedDate 9) come out as 1, 2, then the NULL rows newest first, 9 and then 5. The CASE
      // gives 0 to positioned rows and 1 to NULL rows, and that is what puts the NULL rows last.
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.isDeleted = 0 ORDER BY cf.playlistId ASC, CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC", 
         1);
      query.bindLong(1, userId);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         // c.* yields only chaines_tv columns. Each index is resolved once here and reused for
         // every row.
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
         int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
         int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
         int nomIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
         int urlStreamIndex = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
         int logoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
         int epgLogoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "epgLogoUrl");
         int logoSourceModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logoSourceMode");
         int tvgIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
         int dateAjoutIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
         int tvArchiveIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tv_archive");
         int tvArchiveDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvArchiveDuration");
         int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
         int displayOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayOrder");
         int originalOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalOrder");
         int customNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customName");
         int isHiddenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHidden");
         int idGroupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
         int groupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
         int isFavoriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
         int groupOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
         // Presized to the joined row count, which is one entry per surviving favorite.
         ArrayList result = new ArrayList(cursor.getCount());
         while (cursor.moveToNext()) {
            ChaineTVEntity entity = new ChaineTVEntity();
            entity.id = cursor.getInt(idIndex);
            entity.playlistId = cursor.getLong(userIdIndex);
            entity.sourceId = cursor.getLong(playlistIdIndex);
            // Nullable columns are tested with isNull first, so SQL NULL becomes a Java null
            // rather than 0.
            if (cursor.isNull(groupIdIndex)) {
               entity.lastSeen = null;
            } else {
               entity.lastSeen = Long.valueOf(cursor.getLong(groupIdIndex));
            }
            entity.name = cursor.getString(nomIndex);
            entity.streamUrl = cursor.getString(urlStreamIndex);
            entity.logoUrl = cursor.getString(logoUrlIndex);
            entity.category = cursor.getString(epgLogoUrlIndex);
            entity.scaleMode = cursor.getString(logoSourceModeIndex);
            entity.tvgId = cursor.getString(tvgIdIndex);
            entity.position = cursor.getInt(dateAjoutIndex);
            entity.visibility = cursor.getInt(tvArchiveIndex);
            if (cursor.isNull(tvArchiveDurationIndex)) {
               entity.number = null;
            } else {
               entity.number = Integer.valueOf(cursor.getInt(tvArchiveDurationIndex));
            }
            entity.setEpgName(cursor.getString(categoryIdIndex));
            if (cursor.isNull(displayOrderIndex)) {
               entity.previousNumber = null;
            } else {
               entity.previousNumber = Integer.valueOf(cursor.getInt(displayOrderIndex));
            }
            if (cursor.isNull(originalOrderIndex)) {
               entity.lastPosition = null;
            } else {
               entity.lastPosition = Integer.valueOf(cursor.getInt(originalOrderIndex));
            }
            entity.setCustomName(cursor.getString(customNameIndex));
            // Integer flag columns read as true for any nonzero value.
            entity.hidden = cursor.getInt(isHiddenIndex) != 0;
            entity.sortIndex = cursor.getInt(idGroupeIndex);
            entity.groupName = cursor.getString(groupeIndex);
            entity.favorite = cursor.getInt(isFavoriteIndex) != 0;
            entity.quality = cursor.getInt(groupOrderIndex);
            result.add(entity);
         }
         // With no active favorites or no matching channels, an empty list comes back.
         return result;
      } finally {
         cursor.close();
         query.release();
      }
   }
   
   /**
    * Tells whether an active favorite (isDeleted = 0) exists for the channel, user and playlist.
    * COUNT(*) > 0 always yields one row holding 0 or 1, so the false after moveToFirst is only a
    * fallback for an empty cursor.
    */
   @Override
   public final boolean isFavorite(int chaineId, long userId, long playlistId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT COUNT(*) > 0 FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND chaineId = ? AND isDeleted = 0", 
         3);
      // The key order differs from the parameter order: userId, playlistId, then chaineId.
      query.bindLong(1, userId);
      query.bindLong(2, playlistId);
      query.bindLong(3, chaineId);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         if (cursor.moveToFirst()) {
            // Reads the single result column. A value of 1 means at least one matching active row
            // exists.
            return cursor.getInt(0) != 0;
         }
         return false;
      } finally {
         cursor.close();
         query.release();
      }
   }
   
   /**
    * Visible favorite channels of one user and playlist in the shared favorite order, cut to at
    * most limit rows. limit is the first parameter but is bound last, at position 3. In SQLite, 0
    * returns no rows and a negative value means no limit.
    */
   @Override
   public final ArrayList getFavoritesByKind(int limit, long userId, long playlistId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0 AND c.isHidden = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC LIMIT ?", 
         3);
      query.bindLong(1, userId);
      query.bindLong(2, playlistId);
      // Bound as a long after the two keys, to fill the LIMIT placeholder.
      query.bindLong(3, limit);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
         int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
         int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
         int nomIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
         int urlStreamIndex = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
         int logoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
         int epgLogoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "epgLogoUrl");
         int logoSourceModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logoSourceMode");
         int tvgIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
         int dateAjoutIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
         int tvArchiveIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tv_archive");
         int tvArchiveDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvArchiveDuration");
         int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
         int displayOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayOrder");
         int originalOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalOrder");
         int customNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customName");
         int isHiddenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHidden");
         int idGroupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
         int groupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
         int isFavoriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
         int groupOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
         // Holds at most limit entries, fewer when the playlist has fewer visible favorites.
         ArrayList result = new ArrayList(cursor.getCount());
         while (cursor.moveToNext()) {
            ChaineTVEntity entity = new ChaineTVEntity();
            entity.id = cursor.getInt(idIndex);
            entity.playlistId = cursor.getLong(userIdIndex);
            entity.sourceId = cursor.getLong(playlistIdIndex);
            if (cursor.isNull(groupIdIndex)) {
               entity.lastSeen = null;
            } else {
               entity.lastSeen = Long.valueOf(cursor.getLong(groupIdIndex));
            }
            entity.name = cursor.getString(nomIndex);
            entity.streamUrl = cursor.getString(urlStreamIndex);
            entity.logoUrl = cursor.getString(logoUrlIndex);
            entity.category = cursor.getString(epgLogoUrlIndex);
            entity.scaleMode = cursor.getString(logoSourceModeIndex);
            entity.tvgId = cursor.getString(tvgIdIndex);
            entity.position = cursor.getInt(dateAjoutIndex);
            entity.visibility = cursor.getInt(tvArchiveIndex);
            if (cursor.isNull(tvArchiveDurationIndex)) {
               entity.number = null;
            } else {
               entity.number = Integer.valueOf(cursor.getInt(tvArchiveDurationIndex));
            }
            entity.setEpgName(cursor.getString(categoryIdIndex));
            if (cursor.isNull(displayOrderIndex)) {
               entity.previousNumber = null;
            } else {
               entity.previousNumber = Integer.valueOf(cursor.getInt(displayOrderIndex));
            }
            if (cursor.isNull(originalOrderIndex)) {
               entity.lastPosition = null;
            } else {
               entity.lastPosition = Integer.valueOf(cursor.getInt(originalOrderIndex));
            }
            entity.setCustomName(cursor.getString(customNameIndex));
            entity.hidden = cursor.getInt(isHiddenIndex) != 0;
            entity.sortIndex = cursor.getInt(idGroupeIndex);
            entity.groupName = cursor.getString(groupeIndex);
            entity.favorite = cursor.getInt(isFavoriteIndex) != 0;
            entity.quality = cursor.getInt(groupOrderIndex);
            result.add(entity);
         }
         // The list is already in display order; callers need not sort it again.
         return result;
      } finally {
         cursor.close();
         query.release();
      }
   }
   
   /**
    * Channel ids of the active favorites of one user and playlist. The query has no ORDER BY, so
    * the order is not guaranteed; getFavoriteIds returns the same ids in display order.
    */
   @Override
   public final ArrayList getFavoriteChannels(long userId, long playlistId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT chaineId FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND isDeleted = 0", 
         2);
      query.bindLong(1, userId);
      query.bindLong(2, playlistId);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         // Only column 0 is read, the single chaineId column.
         ArrayList result = new ArrayList(cursor.getCount());
         while (cursor.moveToNext()) {
            // A NULL chaineId would be added as a null element, not skipped, so callers that unbox
            // must allow for it.
            Integer integer = cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0));
            result.add(integer);
         }
         return result;
      } finally {
         cursor.close();
         query.release();
      }
   }
   
   /**
    * One entry per playlist of the user, counting active favorites whose channel exists and is not
    * hidden. A playlist with none does not appear at all, rather than with a count of 0. Example:
    * 3 visible favorites in playlist 4 and 1 in playlist 7 give two entries, (4, 3) and (7, 1).
    */
   @Override
   public final ArrayList getAllFavorites(long userId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT cf.playlistId AS playlistId, COUNT(*) AS favoriteCount FROM chaine_favorites cf INNER JOIN chaines_tv c ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.isDeleted = 0 AND c.isHidden = 0 GROUP BY cf.playlistId", 
         1);
      query.bindLong(1, userId);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         ArrayList result = new ArrayList(cursor.getCount());
         while (cursor.moveToNext()) {
            PlaylistFavoriteCount stamp = new PlaylistFavoriteCount();
            // Columns are read by position, so they must stay in the SELECT list order: playlistId
            // at 0, favoriteCount at 1.
            stamp.playlistId = cursor.getLong(0);
            stamp.favoriteCount = cursor.getInt(1);
            result.add(stamp);
         }
         return result;
      } finally {
         cursor.close();
         query.release();
      }
   }
   
   /**
    * The ids from getFavoriteChannels in the shared display order. There is no join, so ids of
    * hidden channels, or of channels with no chaines_tv row, are still included.
    */
   @Override
   public final ArrayList getFavoriteIds(long userId, long playlistId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT chaineId FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND isDeleted = 0 ORDER BY CASE WHEN displayOrder IS NULL THEN 1 ELSE 0 END, displayOrder ASC, addedDate DESC", 
         2);
      query.bindLong(1, userId);
      query.bindLong(2, playlistId);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         ArrayList result = new ArrayList(cursor.getCount());
         while (cursor.moveToNext()) {
            // A NULL id becomes a null element in the list.
            Integer integer = cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0));
            result.add(integer);
         }
         return result;
      } finally {
         cursor.close();
         query.release();
      }
   }
   
   /**
    * Every visible favorite channel of one user and playlist in display order, with no row limit.
    * The same keys and filters make countFavorites equal this list's size.
    */
   @Override
   public final ArrayList getFavoritesByCategory(long userId, long playlistId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0 AND c.isHidden = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC", 
         2);
      query.bindLong(1, userId);
      query.bindLong(2, playlistId);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
         int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
         int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
         int nomIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
         int urlStreamIndex = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
         int logoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
         int epgLogoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "epgLogoUrl");
         int logoSourceModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logoSourceMode");
         int tvgIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
         int dateAjoutIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
         int tvArchiveIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tv_archive");
         int tvArchiveDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvArchiveDuration");
         int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
         int displayOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayOrder");
         int originalOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalOrder");
         int customNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customName");
         int isHiddenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHidden");
         int idGroupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
         int groupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
         int isFavoriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
         int groupOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
         // Presized to the joined, filtered row count.
         ArrayList result = new ArrayList(cursor.getCount());
         while (cursor.moveToNext()) {
            ChaineTVEntity entity = new ChaineTVEntity();
            entity.id = cursor.getInt(idIndex);
            entity.playlistId = cursor.getLong(userIdIndex);
            entity.sourceId = cursor.getLong(playlistIdIndex);
            if (cursor.isNull(groupIdIndex)) {
               entity.lastSeen = null;
            } else {
               entity.lastSeen = Long.valueOf(cursor.getLong(groupIdIndex));
            }
            entity.name = cursor.getString(nomIndex);
            entity.streamUrl = cursor.getString(urlStreamIndex);
            entity.logoUrl = cursor.getString(logoUrlIndex);
            entity.category = cursor.getString(epgLogoUrlIndex);
            entity.scaleMode = cursor.getString(logoSourceModeIndex);
            entity.tvgId = cursor.getString(tvgIdIndex);
            entity.position = cursor.getInt(dateAjoutIndex);
            entity.visibility = cursor.getInt(tvArchiveIndex);
            if (cursor.isNull(tvArchiveDurationIndex)) {
               entity.number = null;
            } else {
               entity.number = Integer.valueOf(cursor.getInt(tvArchiveDurationIndex));
            }
            entity.setEpgName(cursor.getString(categoryIdIndex));
            if (cursor.isNull(displayOrderIndex)) {
               entity.previousNumber = null;
            } else {
               entity.previousNumber = Integer.valueOf(cursor.getInt(displayOrderIndex));
            }
            if (cursor.isNull(originalOrderIndex)) {
               entity.lastPosition = null;
            } else {
               entity.lastPosition = Integer.valueOf(cursor.getInt(originalOrderIndex));
            }
            entity.setCustomName(cursor.getString(customNameIndex));
            entity.hidden = cursor.getInt(isHiddenIndex) != 0;
            entity.sortIndex = cursor.getInt(idGroupeIndex);
            entity.groupName = cursor.getString(groupeIndex);
            entity.favorite = cursor.getInt(isFavoriteIndex) != 0;
            entity.quality = cursor.getInt(groupOrderIndex);
            result.add(entity);
         }
         // Empty when every favorite is soft-deleted or points at a hidden or missing channel.
         return result;
      } finally {
         cursor.close();
         query.release();
      }
   }
   
   /**
    * One page of the list from getFavoritesByCategory. offset counts rows to skip, not pages: 0
    * gives rows 1 to 19, 19 gives rows 20 to 38, 38 gives rows 39 to 57. The last page can be
    * shorter, and an offset past the end gives an empty list.
    */
   @Override
   public final ArrayList getFavoritesPage(int offset, long userId, long playlistId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0 AND c.isHidden = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC LIMIT ? OFFSET ?", 
         4);
      query.bindLong(1, userId);
      query.bindLong(2, playlistId);
      // Page size is always 19 rows
      query.bindLong(3, 19);
      // The fourth placeholder is OFFSET. A caller moving through pages adds 19 to offset each
      // time.
      query.bindLong(4, offset);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
         int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
         int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
         int nomIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
         int urlStreamIndex = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
         int logoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
         int epgLogoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "epgLogoUrl");
         int logoSourceModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logoSourceMode");
         int tvgIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
         int dateAjoutIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
         int tvArchiveIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tv_archive");
         int tvArchiveDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvArchiveDuration");
         int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
         int displayOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayOrder");
         int originalOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalOrder");
         int customNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customName");
         int isHiddenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHidden");
         int idGroupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
         int groupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
         int isFavoriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
         int groupOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
         // Holds at most 19 entries because of the fixed LIMIT.
         ArrayList result = new ArrayList(cursor.getCount());
         while (cursor.moveToNext()) {
            ChaineTVEntity entity = new ChaineTVEntity();
            entity.id = cursor.getInt(idIndex);
            entity.playlistId = cursor.getLong(userIdIndex);
            entity.sourceId = cursor.getLong(playlistIdIndex);
            if (cursor.isNull(groupIdIndex)) {
               entity.lastSeen = null;
            } else {
               entity.lastSeen = Long.valueOf(cursor.getLong(groupIdIndex));
            }
            entity.name = cursor.getString(nomIndex);
            entity.streamUrl = cursor.getString(urlStreamIndex);
            entity.logoUrl = cursor.getString(logoUrlIndex);
            entity.category = cursor.getString(epgLogoUrlIndex);
            entity.scaleMode = cursor.getString(logoSourceModeIndex);
            entity.tvgId = cursor.getString(tvgIdIndex);
            entity.position = cursor.getInt(dateAjoutIndex);
            entity.visibility = cursor.getInt(tvArchiveIndex);
            if (cursor.isNull(tvArchiveDurationIndex)) {
               entity.number = null;
            } else {
               entity.number = Integer.valueOf(cursor.getInt(tvArchiveDurationIndex));
            }
            entity.setEpgName(cursor.getString(categoryIdIndex));
            if (cursor.isNull(displayOrderIndex)) {
               entity.previousNumber = null;
            } else {
               entity.previousNumber = Integer.valueOf(cursor.getInt(displayOrderIndex));
            }
            if (cursor.isNull(originalOrderIndex)) {
               entity.lastPosition = null;
            } else {
               entity.lastPosition = Integer.valueOf(cursor.getInt(originalOrderIndex));
            }
            entity.setCustomName(cursor.getString(customNameIndex));
            entity.hidden = cursor.getInt(isHiddenIndex) != 0;
            entity.sortIndex = cursor.getInt(idGroupeIndex);
            entity.groupName = cursor.getString(groupeIndex);
            entity.favorite = cursor.getInt(isFavoriteIndex) != 0;
            entity.quality = cursor.getInt(groupOrderIndex);
            result.add(entity);
         }
         // A list shorter than 19 means this page reached the end of the favorites.
         return result;
      } finally {
         cursor.close();
         query.release();
      }
   }
   
   /**
    * Returns the favorite row for one channel of one user and playlist, or null when none exists.
    * isDeleted is not tested, so a soft-deleted row is returned too, with isDeleted true. With
    * LIMIT 1 and no ORDER BY, SQLite picks which row comes back if several match.
    */
   @Override
   public final ChaineFavoriteEntity findFavorite(int chaineId, long userId, long playlistId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT * FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND chaineId = ? LIMIT 1", 
         3);
      query.bindLong(1, userId);
      query.bindLong(2, playlistId);
      query.bindLong(3, chaineId);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
         int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
         int chaineIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "chaineId");
         int addedDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "addedDate");
         int displayOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayOrder");
         int updatedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
         int isDeletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
         int dirtyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
         // Stays null when the cursor has no row, which is how callers learn the favorite does not
         // exist.
         ChaineFavoriteEntity favorite = null;
         if (cursor.moveToFirst()) {
            favorite = new ChaineFavoriteEntity();
            favorite.userId = cursor.getLong(userIdIndex);
            favorite.playlistId = cursor.getLong(playlistIdIndex);
            favorite.chaineId = cursor.getInt(chaineIdIndex);
            // A NULL stored date is passed as null to normalizeTimestamp, never read as 0.
            Long value = cursor.isNull(addedDateIndex) ? null : Long.valueOf(cursor.getLong(addedDateIndex));
            favorite.addedDate = StringUtils.normalizeTimestamp(value);
            if (cursor.isNull(displayOrderIndex)) {
               favorite.displayOrder = null;
            } else {
               favorite.displayOrder = Integer.valueOf(cursor.getInt(displayOrderIndex));
            }
            favorite.updatedAt = cursor.getLong(updatedAtIndex);
            favorite.isDeleted = cursor.getInt(isDeletedIndex) != 0;
            favorite.dirty = cursor.getInt(dirtyIndex) != 0;
         }
         // The cursor is read only through moveToFirst, so at most one entity is built.
         return favorite;
      } finally {
         cursor.close();
         query.release();
      }
   }
   
   /**
    * Active favorite rows of a user across all playlists, as favorite entities rather than
    * channels. Sorted by playlistId first, then by the shared rule inside each playlist:
    * positioned rows ascending, then unpositioned rows newest addedDate first.
    */
   @Override
   public final ArrayList getRecentFavorites(long userId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT * FROM chaine_favorites WHERE userId = ? AND isDeleted = 0 ORDER BY playlistId ASC, CASE WHEN displayOrder IS NULL THEN 1 ELSE 0 END, displayOrder ASC, addedDate DESC", 
         1);
      query.bindLong(1, userId);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
         int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
         int chaineIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "chaineId");
         int addedDateIndex = CursorUtil.getColumnIndexOrThrow(cursor, "addedDate");
         int displayOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayOrder");
         int updatedAtIndex = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
         int isDeletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
         int dirtyIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
         // One entry per active favorite row. There is no join here, so favorites whose channel is
         // missing are included.
         ArrayList result = new ArrayList(cursor.getCount());
         while (cursor.moveToNext()) {
            ChaineFavoriteEntity entity = new ChaineFavoriteEntity();
            entity.userId = cursor.getLong(userIdIndex);
            entity.playlistId = cursor.getLong(playlistIdIndex);
            entity.chaineId = cursor.getInt(chaineIdIndex);
            // Same NULL handling for addedDate as in the other favorite-row reads.
            Long value = cursor.isNull(addedDateIndex) ? null : Long.valueOf(cursor.getLong(addedDateIndex));
            entity.addedDate = StringUtils.normalizeTimestamp(value);
            if (cursor.isNull(displayOrderIndex)) {
               entity.displayOrder = null;
            } else {
               entity.displayOrder = Integer.valueOf(cursor.getInt(displayOrderIndex));
            }
            entity.updatedAt = cursor.getLong(updatedAtIndex);
            entity.isDeleted = cursor.getInt(isDeletedIndex) != 0;
            entity.dirty = cursor.getInt(dirtyIndex) != 0;
            result.add(entity);
         }
         return result;
      } finally {
         cursor.close();
         query.release();
      }
   }
   
   /**
    * Channel rows for the active favorites of one user and playlist in display order. Unlike
    * getFavoritesByCategory, there is no isHidden filter, so hidden channels are included. Its
    * size equals countFavoritesForUser for the same keys.
    */
   @Override
   public final ArrayList getFavoritesOrdered(long userId, long playlistId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT c.* FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC", 
         2);
      query.bindLong(1, userId);
      query.bindLong(2, playlistId);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
         int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
         int playlistIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
         int groupIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
         int nomIndex = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
         int urlStreamIndex = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
         int logoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
         int epgLogoUrlIndex = CursorUtil.getColumnIndexOrThrow(cursor, "epgLogoUrl");
         int logoSourceModeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "logoSourceMode");
         int tvgIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
         int dateAjoutIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
         int tvArchiveIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tv_archive");
         int tvArchiveDurationIndex = CursorUtil.getColumnIndexOrThrow(cursor, "tvArchiveDuration");
         int categoryIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
         int displayOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "displayOrder");
         int originalOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "originalOrder");
         int customNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "customName");
         int isHiddenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isHidden");
         int idGroupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
         int groupeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
         int isFavoriteIndex = CursorUtil.getColumnIndexOrThrow(cursor, "isFavorite");
         int groupOrderIndex = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
         // Presized to the joined row count, hidden channels included.
         ArrayList result = new ArrayList(cursor.getCount());
         while (cursor.moveToNext()) {
            ChaineTVEntity entity = new ChaineTVEntity();
            entity.id = cursor.getInt(idIndex);
            entity.playlistId = cursor.getLong(userIdIndex);
            entity.sourceId = cursor.getLong(playlistIdIndex);
            if (cursor.isNull(groupIdIndex)) {
               entity.lastSeen = null;
            } else {
               entity.lastSeen = Long.valueOf(cursor.getLong(groupIdIndex));
            }
            entity.name = cursor.getString(nomIndex);
            entity.streamUrl = cursor.getString(urlStreamIndex);
            entity.logoUrl = cursor.getString(logoUrlIndex);
            entity.category = cursor.getString(epgLogoUrlIndex);
            entity.scaleMode = cursor.getString(logoSourceModeIndex);
            entity.tvgId = cursor.getString(tvgIdIndex);
            entity.position = cursor.getInt(dateAjoutIndex);
            entity.visibility = cursor.getInt(tvArchiveIndex);
            if (cursor.isNull(tvArchiveDurationIndex)) {
               entity.number = null;
            } else {
               entity.number = Integer.valueOf(cursor.getInt(tvArchiveDurationIndex));
            }
            entity.setEpgName(cursor.getString(categoryIdIndex));
            if (cursor.isNull(displayOrderIndex)) {
               entity.previousNumber = null;
            } else {
               entity.previousNumber = Integer.valueOf(cursor.getInt(displayOrderIndex));
            }
            if (cursor.isNull(originalOrderIndex)) {
               entity.lastPosition = null;
            } else {
               entity.lastPosition = Integer.valueOf(cursor.getInt(originalOrderIndex));
            }
            entity.setCustomName(cursor.getString(customNameIndex));
            entity.hidden = cursor.getInt(isHiddenIndex) != 0;
            entity.sortIndex = cursor.getInt(idGroupeIndex);
            entity.groupName = cursor.getString(groupeIndex);
            entity.favorite = cursor.getInt(isFavoriteIndex) != 0;
            entity.quality = cursor.getInt(groupOrderIndex);
            result.add(entity);
         }
         // The order comes entirely from the SQL; nothing is sorted in Java.
         return result;
      } finally {
         cursor.close();
         query.release();
      }
   }
   
   /**
    * Stores a display position for one favorite. order is the third parameter but is bound first,
    * and chaineId, the last parameter, fills position 4. If no row matches, the call still
    * completes without error.
    */
   @Override
   public final void updateFavoriteOrder(long userId, long playlistId, long order, int chaineId) {
      this.db.assertNotSuspendingTransaction();
      SqlStatementProvider provider = this.updateOrderStatement;
      SupportSQLiteStatement statement = provider.acquire();
      // The long order fills the first placeholder, then come the three keys.
      statement.bindLong(1, order);
      statement.bindLong(2, userId);
      statement.bindLong(3, playlistId);
      statement.bindLong(4, chaineId);
      try {
         this.db.beginTransaction();
         try {
            statement.executeUpdateDelete();
            this.db.setTransactionSuccessful();
         } finally {
            this.db.endTransaction();
         }
      } finally {
         // Release happens in the outer finally, so a failed update still returns the statement to
         // its provider.
         provider.release(statement);
      }
   }
   
   /**
    * Counts active favorites whose channel exists and is not hidden, the same join and filters as
    * getFavoritesByCategory. Example: 5 active favorites, one with no channel row and one hidden,
    * give 3.
    */
   @Override
   public final int countFavorites(long userId, long playlistId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT COUNT(*) FROM chaine_favorites cf INNER JOIN chaines_tv c ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0 AND c.isHidden = 0", 
         2);
      query.bindLong(1, userId);
      query.bindLong(2, playlistId);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         // COUNT(*) always yields one row, so the 0 below is only a fallback for an empty cursor.
         if (cursor.moveToFirst()) {
            return cursor.getInt(0);
         }
         return 0;
      } finally {
         cursor.close();
         // The pooled query is returned only after the cursor is closed.
         query.release();
      }
   }
   
   /**
    * Counts active favorites that have a channel row, hidden or not, so the result is never below
    * countFavorites for the same keys. In the example of 5 active favorites with one missing
    * channel and one hidden, this gives 4.
    */
   @Override
   public final int countFavoritesForUser(long userId, long playlistId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT COUNT(*) FROM chaine_favorites cf INNER JOIN chaines_tv c ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0", 
         2);
      query.bindLong(1, userId);
      query.bindLong(2, playlistId);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         // Reads the single COUNT column. A user or playlist with no favorites gives 0.
         if (cursor.moveToFirst()) {
            return cursor.getInt(0);
         }
         return 0;
      } finally {
         cursor.close();
         query.release();
      }
   }
   
   /**
    * Counts active favorite rows with no join, so favorites whose channel is hidden or missing
    * still count. It equals the size of getFavoriteIds, and in the 5-favorite example it gives 5.
    */
   @Override
   public final int countFavoriteChannels(long userId, long playlistId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT COUNT(*) FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND isDeleted = 0", 
         2);
      query.bindLong(1, userId);
      query.bindLong(2, playlistId);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         if (cursor.moveToFirst()) {
            return cursor.getInt(0);
         }
         return 0;
      } finally {
         cursor.close();
         // Cursor and query are released on every path, including a thrown read.
         query.release();
      }
   }
   
   /**
    * Runs the same SQL with the same bindings as isFavorite and returns the same result: true only
    * when an active favorite row exists for the channel, user and playlist.
    */
   @Override
   public final boolean hasFavorite(int chaineId, long userId, long playlistId) {
      RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
         "SELECT COUNT(*) > 0 FROM chaine_favorites WHERE userId = ? AND playlistId = ? AND chaineId = ? AND isDeleted = 0", 
         3);
      query.bindLong(1, userId);
      query.bindLong(2, playlistId);
      query.bindLong(3, chaineId);
      this.db.assertNotSuspendingTransaction();
      AppDatabase_Impl database = this.db;
      Cursor cursor = database.query(query);
      try {
         if (cursor.moveToFirst()) {
            // Any nonzero value counts as true. COUNT(*) > 0 only produces 0 or 1.
            return cursor.getInt(0) != 0;
         }
         return false;
      } finally {
         cursor.close();
         query.release();
      }
   }
}
