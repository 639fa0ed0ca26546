/*
 * Reads and writes the chaines_tv table of channel rows for the AppDatabase_Impl held in one
 * shared field. Most calls are scoped by userId and playlistId. Reads acquire a RoomSQLiteQuery,
 * bind arguments by position, run it, and copy each cursor row into a ChaineTVEntity or into a
 * narrower record such as ParsedEntry, PlaylistRecord, MediaItem2, LabelData or ItemDescriptor.
 * Writes either pass lists to batch adapters or borrow a pooled SupportSQLiteStatement from an
 * adapter field, bind it, execute it and hand it back. Several queries join groups,
 * group_visibility, playlists, custom_group_entries, chaine_favorites or epg_manual_channel_map to
 * filter, order or label channels.
 */
package app.epg3;

import android.database.Cursor;

import app.core.SyncDaoImpl;
import androidx.room.RoomSQLiteQuery;
import app.database.dao2.EntityDeleteOrUpdateAdapter;
import app.database.dao2.RevisionInsertAdapter;
import app.database.dao2.StatementPool;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.StringUtil;
import app.text.Strings;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.ChaineTVDao;
import com.albevo.wave_iptv.ChaineTVEntity;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO over the chaines_tv table. Every method calls assertNotMainThread before touching the
 * database. Every write runs in its own transaction. Reads close the cursor and release the
 * RoomSQLiteQuery in finally, so both happen even when mapping throws.
 */
public final class ChaineTVDaoImpl implements ChaineTVDao {
   /**
    * Every method sends its queries, compiled statements and transactions through this one
    * instance. Every adapter below is built from it too, so batch writes, pooled statements and
    * reads all work on the same database and the same transaction state.
    */
   public final AppDatabase_Impl database;

   /**
    * Receives whole lists from insertAll and single entities from insert. Both callers open the
    * transaction around its insert call and mark it successful only after the call returns.
    */
   public final RevisionInsertAdapter insertAdapter;

   /**
    * Built like insertAdapter but with a different integer argument. updateAll is its only caller
    * and hands it the list through insert, so which rows change is decided inside that adapter and
    * not by code in this class.
    */
   public final RevisionInsertAdapter upsertAdapter;

   /**
    * Receives the whole list from updateList through handleMultiple. No other method here touches
    * it.
    */
   public final EntityDeleteOrUpdateAdapter updateAdapter;

   /**
    * Pooled statement behind updateName, bound as name, userId, playlistId and id. acquire and
    * release must pair up on this same field, or the statement is never returned to it.
    */
   public final PlaylistSqlQuery renameAdapter;

   /**
    * Pooled statement used only by setChannelHidden, with four bound values: the flag and then
    * three keys.
    */
   public final PlaylistSqlQuery setChannelHiddenAdapter;

   /**
    * Shared by updateVisibility and setGroupHidden, which bind the same four slots. The fourth
    * slot receives a channel id from the first caller and a group id from the second, and the
    * statement itself cannot tell which one it got.
    */
   public final PlaylistSqlQuery setHiddenAdapter;

   /**
    * Pooled statement behind updateNumbers. The new value is bound first and the old value last.
    */
   public final StatementPool setDisplayOrderAdapter;

   /**
    * Pooled statement behind countUnique. It has five slots, with the name string bound at both
    * ends.
    */
   public final StatementPool updateCustomNameAdapter;

   /**
    * Pooled statement behind countMatchingNames. Its five slots hold three strings and two keys.
    */
   public final StatementPool updateLogoAdapter;

   /**
    * Pooled statement behind countWithName. The groupe string is bound at the first slot and again
    * at the last.
    */
   public final StatementPool updateTvgIdAdapter;

   /**
    * Pooled statement behind deleteGroup, bound as userId, playlistId and groupId.
    */
   public final StatementPool setGroupOrderAdapter;

   /**
    * Pooled statement behind deleteByPlaylist, bound as userId, playlistId and groupeId. The field
    * name and the name of its caller differ, so follow the call site when tracing which SQL runs.
    */
   public final StatementPool setGroupIdAdapter;

   /**
    * Pooled statement behind deleteOrphans. It is the only pooled statement in this class that
    * takes just two arguments.
    */
   public final StatementPool deleteByPlaylistAdapter;

   /**
    * Pooled statement behind countByName. Its five slots take name, id, userId, playlistId and
    * then name again.
    */
   public final StatementPool updateGroupeAdapter;

   /**
    * insertList passes its list unchanged to insertOrReplaceAll on this object. The transaction
    * around that call is opened and closed by insertList.
    */
   public final SyncDaoImpl deleteAdapter;

   /**
    * Creates every adapter up front from the one database, so the object is fully usable as soon
    * as construction returns and no method builds an adapter later. Within one adapter class, the
    * integer argument is the only input that differs between fields. Swapping two of those
    * arguments would therefore swap the statements behind two methods without any compile or
    * runtime error.
    */
   public ChaineTVDaoImpl(final AppDatabase_Impl database) {
      this.database = database;
      this.insertAdapter = new RevisionInsertAdapter(database, 8);
      this.upsertAdapter = new RevisionInsertAdapter(database, 9);
      new EntityDeleteOrUpdateAdapter(database, 2);
      this.updateAdapter = new EntityDeleteOrUpdateAdapter(database, 3);
      new StatementPool(database, 29);
      new PlaylistSqlQuery(database, 0);
      this.renameAdapter = new PlaylistSqlQuery(database, 1);
      this.setChannelHiddenAdapter = new PlaylistSqlQuery(database, 2);
      this.setHiddenAdapter = new PlaylistSqlQuery(database, 3);
      this.setDisplayOrderAdapter = new StatementPool(database, 20);
      this.updateCustomNameAdapter = new StatementPool(database, 21);
      this.updateLogoAdapter = new StatementPool(database, 22);
      this.updateTvgIdAdapter = new StatementPool(database, 23);
      this.setGroupOrderAdapter = new StatementPool(database, 24);
      this.setGroupIdAdapter = new StatementPool(database, 25);
      this.deleteByPlaylistAdapter = new StatementPool(database, 26);
      this.updateGroupeAdapter = new StatementPool(database, 27);
      new StatementPool(database, 28);
      // deleteAdapter combines a RevisionInsertAdapter and a EntityDeleteOrUpdateAdapter; insertList is its only
      // user in this class.
      this.deleteAdapter = new SyncDaoImpl(new RevisionInsertAdapter(database, 7), new EntityDeleteOrUpdateAdapter(database, 1), 5);
   }

   /** Maps a row of a raw query; columns missing from the result (index -1) are left untouched. */
   public static ChaineTVEntity entityFromCursor(final Cursor cursor) {
      // Indices come from getColumnIndex, which returns -1 for an absent column, unlike the
      // getColumnIndexOrThrow used by the typed queries. This is what lets listByQuery accept a
      // query that selects only some columns. The lookups run on every call, so mapping N rows
      // costs N rounds of 22 name lookups.
      final int _cursorIndexOfId = CursorUtil.getColumnIndex(cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndex(cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndex(cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndex(cursor, "groupId");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndex(cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndex(cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndex(cursor, "logoUrl");
      final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndex(cursor, "epgLogoUrl");
      final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndex(cursor, "logoSourceMode");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndex(cursor, "tvgId");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndex(cursor, "dateAjout");
      final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndex(cursor, "tv_archive");
      final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndex(cursor, "tvArchiveDuration");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndex(cursor, "category_id");
      final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndex(cursor, "displayOrder");
      final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndex(cursor, "originalOrder");
      final int _cursorIndexOfCustomName = CursorUtil.getColumnIndex(cursor, "customName");
      final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndex(cursor, "isHidden");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndex(cursor, "idGroupe");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndex(cursor, "groupe");
      final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndex(cursor, "isFavorite");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndex(cursor, "group_order");
      // A fresh entity is made for each row. Any field whose column is absent keeps whatever value
      // ChaineTVEntity's no-argument constructor gave it.
      final ChaineTVEntity _entity = new ChaineTVEntity();
      if (_cursorIndexOfId != -1) {
         _entity.id = cursor.getInt(_cursorIndexOfId);
      }
      if (_cursorIndexOfUserId != -1) {
         // Column names and field names do not line up. Here the userId column is stored into
         // playlistId, and on the next step the playlistId column goes into sourceId. Code that
         // reads these entities has to follow this mapping, which every typed query below repeats
         // line for line.
         _entity.playlistId = cursor.getLong(_cursorIndexOfUserId);
      }
      if (_cursorIndexOfPlaylistId != -1) {
         _entity.sourceId = cursor.getLong(_cursorIndexOfPlaylistId);
      }
      if (_cursorIndexOfGroupId != -1) {
         // groupId may be NULL, so isNull is checked first. A missing group then becomes a null
         // Long in lastSeen instead of 0, which keeps an ungrouped channel distinct from a channel
         // in group 0.
         _entity.lastSeen = cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(cursor.getLong(_cursorIndexOfGroupId));
      }
      if (_cursorIndexOfNom != -1) {
         _entity.name = cursor.getString(_cursorIndexOfNom);
      }
      if (_cursorIndexOfUrlStream != -1) {
         _entity.streamUrl = cursor.getString(_cursorIndexOfUrlStream);
      }
      if (_cursorIndexOfLogoUrl != -1) {
         _entity.logoUrl = cursor.getString(_cursorIndexOfLogoUrl);
      }
      if (_cursorIndexOfEpgLogoUrl != -1) {
         // epgLogoUrl is stored in category and, on the next step, logoSourceMode in scaleMode.
         // Both stay plain strings with no parsing or checking.
         _entity.category = cursor.getString(_cursorIndexOfEpgLogoUrl);
      }
      if (_cursorIndexOfLogoSourceMode != -1) {
         _entity.scaleMode = cursor.getString(_cursorIndexOfLogoSourceMode);
      }
      if (_cursorIndexOfTvgId != -1) {
         _entity.tvgId = cursor.getString(_cursorIndexOfTvgId);
      }
      if (_cursorIndexOfDateAjout != -1) {
         // dateAjout is read as an int into position, and tv_archive is then read as an int into
         // visibility. Neither gets a null check, unlike the boxed fields that surround them.
         _entity.position = cursor.getInt(_cursorIndexOfDateAjout);
      }
      if (_cursorIndexOfTvArchive != -1) {
         _entity.visibility = cursor.getInt(_cursorIndexOfTvArchive);
      }
      if (_cursorIndexOfTvArchiveDuration != -1) {
         // tvArchiveDuration maps to the boxed number field, so a NULL survives as null. The same
         // pattern follows for displayOrder into previousNumber and for originalOrder into
         // lastPosition.
         _entity.number = cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(cursor.getInt(_cursorIndexOfTvArchiveDuration));
      }
      if (_cursorIndexOfCategoryId != -1) {
         // category_id goes through setEpgName rather than a direct field write, so any logic in
         // that setter runs during mapping. customName likewise goes through setCustomName further
         // down.
         _entity.setEpgName(cursor.getString(_cursorIndexOfCategoryId));
      }
      if (_cursorIndexOfDisplayOrder != -1) {
         _entity.previousNumber = cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(cursor.getInt(_cursorIndexOfDisplayOrder));
      }
      if (_cursorIndexOfOriginalOrder != -1) {
         _entity.lastPosition = cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(cursor.getInt(_cursorIndexOfOriginalOrder));
      }
      if (_cursorIndexOfCustomName != -1) {
         _entity.setCustomName(cursor.getString(_cursorIndexOfCustomName));
      }
      if (_cursorIndexOfIsHidden != -1) {
         // Any non-zero stored value reads as hidden, not only 1. For example, 2 or -1 gives true,
         // and only 0 gives false. isFavorite below follows the same rule.
         _entity.hidden = cursor.getInt(_cursorIndexOfIsHidden) != 0;
      }
      if (_cursorIndexOfIdGroupe != -1) {
         // idGroupe is stored in sortIndex, groupe in groupName and group_order in quality. All
         // three are read without a null check.
         _entity.sortIndex = cursor.getInt(_cursorIndexOfIdGroupe);
      }
      if (_cursorIndexOfGroupe != -1) {
         _entity.groupName = cursor.getString(_cursorIndexOfGroupe);
      }
      if (_cursorIndexOfIsFavorite != -1) {
         _entity.favorite = cursor.getInt(_cursorIndexOfIsFavorite) != 0;
      }
      if (_cursorIndexOfGroupOrder != -1) {
         _entity.quality = cursor.getInt(_cursorIndexOfGroupOrder);
      }
      return _entity;
   }

   /**
    * Counts every row in chaines_tv across every user and playlist; countForPlaylist and its
    * siblings add filters. COUNT(*) without GROUP BY returns one row even for an empty table, so
    * an empty table yields the 0 stored in that row. The moveToFirst fallback of 0 only covers a
    * cursor that came back with no rows at all.
    */
   @Override
   public final int getCount() {
      // The second argument of acquire is the number of placeholders in the SQL, which is none
      // here. Every query below passes the count of its own question marks, and it has to be
      // updated whenever one is added or removed.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM chaines_tv", 0);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Writes the list as one unit. If the adapter throws for any element, setTransactionSuccessful
    * is skipped and endTransaction rolls back the elements already written in this call. An empty
    * list still opens and ends a transaction that contains no writes. The raw List type means
    * element types are not checked here; the adapter is what meets them.
    */
   @Override
   public final void insertAll(final List chaines) {
      this.database.assertNotMainThread();
      this.database.beginTransaction();
      try {
         this.insertAdapter.insert(chaines);
         // Marking success has to come after the adapter call and before endTransaction. If
         // endTransaction runs without this mark, the whole transaction is rolled back.
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   /**
    * Has the same all-or-nothing shape as insertAll and differs only in which
    * RevisionInsertAdapter receives the list. Nothing in this class reads the rows back afterwards
    * to check what changed.
    */
   @Override
   public final void updateAll(final List chaines) {
      this.database.assertNotMainThread();
      this.database.beginTransaction();
      try {
         this.upsertAdapter.insert(chaines);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   /**
    * The binding order is the flag (1 for true, 0 for false), userId, playlistId, chaineId. The
    * outer finally passes the statement back to setChannelHiddenAdapter whether or not the update
    * throws.
    */
   @Override
   public final void setChannelHidden(final long userId, final int chaineId, final long playlistId,
      final boolean hidden) {
      this.database.assertNotMainThread();
      // acquire lends out the adapter's statement until release is called. It must not be kept or
      // used after the outer finally, because the next caller may rebind it.
      final SupportSQLiteStatement _stmt = this.setChannelHiddenAdapter.acquire();
      _stmt.bindLong(1, hidden ? 1L : 0L);
      _stmt.bindLong(2, userId);
      _stmt.bindLong(3, playlistId);
      // chaineId is an int and is widened to long for binding, so a negative id binds as the same
      // negative value.
      _stmt.bindLong(4, chaineId);
      try {
         // The transaction opens only after all four values are bound. The inner finally closes it
         // before the outer finally releases the statement, so release always happens after the
         // transaction has ended.
         this.database.beginTransaction();
         try {
            // The affected-row count is discarded, so a call whose keys match no row finishes
            // without any signal to the caller.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
         } finally {
            this.database.endTransaction();
         }
      } finally {
         this.setChannelHiddenAdapter.release(_stmt);
      }
   }

   /**
    * Binds 1 at position 1 when isVisible is true, then userId, playlistId and chaineId. chaineId
    * is a long here but an int in setChannelHidden.
    */
   @Override
   public final void updateVisibility(final long userId, final long playlistId, final long chaineId,
      final boolean isVisible) {
      this.database.assertNotMainThread();
      // Takes the same pooled statement as setGroupHidden, so the two methods run identical SQL.
      // They differ only in what the caller puts into the fourth slot.
      final SupportSQLiteStatement _stmt = this.setHiddenAdapter.acquire();
      // true maps to 1 and false to 0, the same encoding setGroupHidden uses for its hidden flag.
      _stmt.bindLong(1, isVisible ? 1L : 0L);
      _stmt.bindLong(2, userId);
      _stmt.bindLong(3, playlistId);
      _stmt.bindLong(4, chaineId);
      try {
         this.database.beginTransaction();
         try {
            // As in setChannelHidden, the count of changed rows is dropped, so a miss goes
            // unnoticed.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
         } finally {
            this.database.endTransaction();
         }
      } finally {
         this.setHiddenAdapter.release(_stmt);
      }
   }

   /**
    * Binds 1 at position 1 when hidden is true, then userId, playlistId and groupId: every channel
    * of the group.
    */
   @Override
   public final void setGroupHidden(final long userId, final long playlistId, final long groupId,
      final boolean hidden) {
      this.database.assertNotMainThread();
      // Same statement as updateVisibility. A group id passed here and a channel id passed there
      // drive one piece of SQL through the same fourth slot.
      final SupportSQLiteStatement _stmt = this.setHiddenAdapter.acquire();
      _stmt.bindLong(1, hidden ? 1L : 0L);
      _stmt.bindLong(2, userId);
      _stmt.bindLong(3, playlistId);
      _stmt.bindLong(4, groupId);
      try {
         this.database.beginTransaction();
         try {
            // Runs in a transaction of its own, which the inner finally ends whether or not the
            // statement throws.
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
         } finally {
            this.database.endTransaction();
         }
      } finally {
         this.setHiddenAdapter.release(_stmt);
      }
   }

   /**
    * Deletes, in one transaction, the rows of the given user and playlist whose id is in the list.
    * The number of placeholders follows the list length, so the SQL is built and compiled on every
    * call instead of coming from a pooled adapter. For the same reason there is no release step
    * here.
    */
   @Override
   public final void setGroupForIds(final List ids, final long userId, final long playlistId) {
      this.database.assertNotMainThread();
      final StringBuilder _stringBuilder = new StringBuilder();
      _stringBuilder.append("DELETE FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id IN (");
      // A null list still gets one placeholder, bound to NULL below. Since id IN (NULL) matches no
      // row, a null list deletes nothing. For ids [4, 9] the SQL ends in "id IN (?,?)" and takes
      // four arguments in total.
      StringUtil.appendPlaceholders(_stringBuilder, ids == null ? 1 : ids.size());
      final SupportSQLiteStatement _stmt = this.database.compileStatement(_stringBuilder.append(")").toString());
      _stmt.bindLong(1, userId);
      _stmt.bindLong(2, playlistId);
      // userId and playlistId occupy positions 1 and 2, so list elements start at 3. For ids [4,
      // null, 9] the binds are 3→4, 4→NULL and 5→9.
      int _argIndex = 3;
      if (ids == null) {
         _stmt.bindNull(3);
      } else {
         // The raw List is cast to List<Integer>. An element of any other type fails with
         // ClassCastException in this loop, before the statement runs and before any transaction
         // opens.
         for (Integer _item : (List<Integer>) ids) {
            if (_item == null) {
               _stmt.bindNull(_argIndex);
            } else {
               _stmt.bindLong(_argIndex, _item.intValue());
            }
            _argIndex++;
         }
      }
      // Only execution sits inside the transaction. Building, compiling and binding happen before
      // it, so a failure there leaves no transaction to end.
      this.database.beginTransaction();
      try {
         _stmt.executeUpdateDelete();
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   /**
    * Passes the whole ArrayList to handleMultiple inside one transaction. If any element fails,
    * the earlier elements of the same call are rolled back as well.
    */
   @Override
   public final void updateList(final ArrayList chaines) {
      this.database.assertNotMainThread();
      this.database.beginTransaction();
      try {
         this.updateAdapter.handleMultiple(chaines);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   /**
    * Drives the statement pooled in setGroupIdAdapter with three keys bound at positions 1 to 3:
    * userId, playlistId and groupeId. The SQL it runs is whatever that adapter holds, and the
    * affected count is discarded.
    */
   @Override
   public final void deleteByPlaylist(final long userId, final long playlistId, final long groupeId) {
      this.database.assertNotMainThread();
      final SupportSQLiteStatement _stmt = this.setGroupIdAdapter.acquire();
      _stmt.bindLong(1, userId);
      _stmt.bindLong(2, playlistId);
      // This order has to match the placeholders of the pooled SQL. Swapping playlistId and
      // groupeId would still bind without error, because both are longs, so a mistake here shows
      // up only in which rows are affected.
      _stmt.bindLong(3, groupeId);
      try {
         this.database.beginTransaction();
         try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
         } finally {
            this.database.endTransaction();
         }
      } finally {
         this.setGroupIdAdapter.release(_stmt);
      }
   }

   /**
    * Runs the two-argument statement from deleteByPlaylistAdapter for one user and playlist.
    * Unlike deleteByPlaylist it takes no third key, so the rows that statement targets are chosen
    * from userId and playlistId alone.
    */
   @Override
   public final void deleteOrphans(final long userId, final long playlistId) {
      this.database.assertNotMainThread();
      final SupportSQLiteStatement _stmt = this.deleteByPlaylistAdapter.acquire();
      _stmt.bindLong(1, userId);
      _stmt.bindLong(2, playlistId);
      try {
         this.database.beginTransaction();
         try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
         } finally {
            this.database.endTransaction();
         }
      } finally {
         this.deleteByPlaylistAdapter.release(_stmt);
      }
   }

   /**
    * Runs the statement from setGroupOrderAdapter with userId, playlistId and groupId. It has the
    * same three-key shape as deleteByPlaylist but uses a different pooled statement, so the two
    * methods are not interchangeable.
    */
   @Override
   public final void deleteGroup(final long userId, final long playlistId, final long groupId) {
      this.database.assertNotMainThread();
      final SupportSQLiteStatement _stmt = this.setGroupOrderAdapter.acquire();
      _stmt.bindLong(1, userId);
      _stmt.bindLong(2, playlistId);
      _stmt.bindLong(3, groupId);
      try {
         this.database.beginTransaction();
         try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
         } finally {
            this.database.endTransaction();
         }
      } finally {
         this.setGroupOrderAdapter.release(_stmt);
      }
   }

   /**
    * Binds the new name first and the row keys after it: 1 name, 2 userId, 3 playlistId, 4 id. The
    * parameters arrive as name, userId, id, playlistId, so the order changes. For example,
    * updateName("News", 5, 12, 3) binds "News", 5, 3, 12.
    */
   @Override
   public final void updateName(final String name, final long userId, final int id,
      final long playlistId) {
      this.database.assertNotMainThread();
      final SupportSQLiteStatement _stmt = this.renameAdapter.acquire();
      _stmt.bindString(1, name);
      _stmt.bindLong(2, userId);
      _stmt.bindLong(3, playlistId);
      // id is widened from int to long for binding. It takes the last slot even though it is the
      // third parameter.
      _stmt.bindLong(4, id);
      try {
         this.database.beginTransaction();
         try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
         } finally {
            this.database.endTransaction();
         }
      } finally {
         this.renameAdapter.release(_stmt);
      }
   }

   /**
    * Binds newNumber at position 1 and oldNumber at position 4, with userId and playlistId between
    * them. The parameter order and the binding order therefore differ: updateNumbers(3, 7, 5, 2)
    * binds 7, 5, 2, 3. Swapping the two numbers at a call site raises no error, so the argument
    * order has to be checked by hand.
    */
   @Override
   public final void updateNumbers(final int oldNumber, final int newNumber, final long userId, final long playlistId) {
      this.database.assertNotMainThread();
      final SupportSQLiteStatement _stmt = this.setDisplayOrderAdapter.acquire();
      _stmt.bindLong(1, newNumber);
      _stmt.bindLong(2, userId);
      _stmt.bindLong(3, playlistId);
      _stmt.bindLong(4, oldNumber);
      try {
         this.database.beginTransaction();
         try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
         } finally {
            this.database.endTransaction();
         }
      } finally {
         this.setDisplayOrderAdapter.release(_stmt);
      }
   }

   /**
    * Returns every row, from any user or playlist, whose groupe equals the groupe of the row with
    * the smallest ROWID. An empty table gives an empty list. If that first row's groupe is NULL,
    * groupe = NULL is never true in SQL, so the list is empty as well. The outer query has no
    * ORDER BY, so rows come back in whatever order SQLite produces.
    */
   @Override
   public final ArrayList<ChaineTVEntity> getAllChannels() {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE groupe = (SELECT groupe FROM chaines_tv ORDER BY ROWID LIMIT 1)", 0);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         // getColumnIndexOrThrow resolves each of the 22 columns once, before the loop. It throws
         // if SELECT * ever lacks one, so a schema change surfaces as an exception instead of as
         // silently unset fields.
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         // Capacity comes from the cursor's row count, so the list does not grow while rows are
         // appended.
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         // The cursor starts before the first row, so moveToNext visits each row exactly once.
         // With no rows the loop body never runs and the empty list is returned, never null.
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            // Uses the same column-to-field mapping as entityFromCursor, written out inline
            // against the indices resolved above: userId goes into playlistId, playlistId into
            // sourceId, and so on down to group_order into quality.
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Looks up a channel by id alone, across every user and playlist, and returns null when no row
    * matches. The query has no ORDER BY or LIMIT, so if several rows share the id, the one
    * returned is whichever SQLite yields first.
    */
   @Override
   public final ChaineTVEntity findByNumberOnly(final int channelId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE id = ?", 1);
      // channelId is widened from int to long and is the only bound value. Nothing narrows the
      // lookup to a user.
      _statement.bindLong(1, channelId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ChaineTVEntity _result;
         // moveToFirst both tests whether a row exists and positions the cursor on it. Only the
         // first row is ever mapped; any further rows in the cursor are ignored.
         if (_cursor.moveToFirst()) {
            _result = new ChaineTVEntity();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _result.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _result.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _result.name = _cursor.getString(_cursorIndexOfNom);
            _result.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _result.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _result.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _result.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _result.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _result.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _result.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _result.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _result.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _result.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _result.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _result.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _result.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _result.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _result.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _result.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
         } else {
            // A miss returns null rather than throwing or returning an empty entity, so callers
            // must check for null before using the result.
            _result = null;
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Fetches one channel scoped by user and playlist, bound as userId, playlistId, channelId in
    * that order. The query has no LIMIT, but only the first row is mapped, and null comes back
    * when nothing matches.
    */
   @Override
   public final ChaineTVEntity findByNumber(final int channelId, final long userId,
      final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id = ?", 3);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      // channelId is bound last here, while findChannel binds it first. Each method's bind order
      // follows its own SQL text, so the two cannot share binding code.
      _statement.bindLong(3, channelId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ChaineTVEntity _result;
         // Maps only the first row, as findByNumberOnly does. The difference lies in the user and
         // playlist filter.
         if (_cursor.moveToFirst()) {
            _result = new ChaineTVEntity();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _result.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _result.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _result.name = _cursor.getString(_cursorIndexOfNom);
            _result.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _result.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _result.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _result.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _result.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _result.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _result.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _result.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _result.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _result.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _result.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _result.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _result.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _result.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _result.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _result.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
         } else {
            _result = null;
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Uses the same three filters as findByNumber, but the SQL puts id first and ends with LIMIT 1.
    * The positions are 1 channelId, 2 userId, 3 playlistId, so findChannel(12, 5, 3) binds 12, 5,
    * 3. Because of LIMIT 1, the cursor never holds more than the one row that gets mapped.
    */
   @Override
   public final ChaineTVEntity findChannel(final int channelId, final long userId,
      final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE id = ? AND userId = ? AND playlistId = ? LIMIT 1", 3);
      _statement.bindLong(1, channelId);
      _statement.bindLong(2, userId);
      _statement.bindLong(3, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ChaineTVEntity _result;
         // If the id is not in that user's playlist, the cursor is empty and null is returned.
         if (_cursor.moveToFirst()) {
            _result = new ChaineTVEntity();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _result.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _result.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _result.name = _cursor.getString(_cursorIndexOfNom);
            _result.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _result.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _result.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _result.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _result.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _result.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _result.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _result.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _result.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _result.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _result.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _result.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _result.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _result.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _result.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _result.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
         } else {
            _result = null;
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   @Override
   public final ChaineTVEntity findByVideoUrl(final long userId, final long playlistId,
      final String urlStream) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND urlStream = ? LIMIT 1", 3);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      // urlStream is the only string argument and goes to position 3, after the two keys.
      _statement.bindString(3, urlStream);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ChaineTVEntity _result;
         if (_cursor.moveToFirst()) {
            _result = new ChaineTVEntity();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _result.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _result.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _result.name = _cursor.getString(_cursorIndexOfNom);
            _result.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _result.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _result.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _result.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _result.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _result.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _result.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _result.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _result.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _result.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _result.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _result.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _result.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _result.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _result.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _result.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
         } else {
            _result = null;
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Lists the non-hidden channels of one user's playlist, ordered by displayOrder, then
    * originalOrder, then nom. SQLite sorts NULL before any value in ascending order, so channels
    * with no displayOrder come first: orders null, 1, 2 list as null, 1, 2. Two rows both at
    * displayOrder 1 fall back to originalOrder, then to nom.
    */
   @Override
   public final ArrayList<ChaineTVEntity> getCategoryChannels(final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND isHidden = 0 ORDER BY displayOrder ASC, originalOrder ASC, nom ASC", 2);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         // An empty playlist, or one in which every channel is hidden, yields an empty list here.
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Pages through the non-hidden channels of one playlist whose nom matches a LIKE pattern,
    * sorted by nom. The name is bound verbatim, so the caller supplies any % or _ wildcards.
    * Without them, LIKE acts as an equality test that ignores ASCII case.
    */
   @Override
   public final ArrayList<ChaineTVEntity> searchByName(final long userId, final long playlistId,
      final String name, final int offset, final int limit) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY nom ASC LIMIT ? OFFSET ?", 5);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      _statement.bindString(3, name);
      // limit is bound at 4 and offset at 5 because the SQL reads LIMIT ? OFFSET ?, the reverse of
      // the parameter order. So searchByName(u, p, "%sport%", 20, 10) skips 20 rows and returns at
      // most 10.
      _statement.bindLong(4, limit);
      _statement.bindLong(5, offset);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Lists every channel in one group of a user's playlist, hidden ones included, ordered by
    * displayOrder, originalOrder, then nom. findSince runs the same query with hidden channels
    * removed.
    */
   @Override
   public final ArrayList<ChaineTVEntity> findBetween(final long userId, final long playlistId,
      final long groupId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY displayOrder ASC, originalOrder ASC, nom ASC", 3);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      _statement.bindLong(3, groupId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Answers whether the user's playlist has at least one non-hidden channel in a visible,
    * non-custom LIVE group. The channel's group must match on both id and playlistId. Visibility
    * comes from COALESCE(v.isVisible, g.isVisible): a group_visibility row for this user overrides
    * the group's own flag, and without one the group flag decides. Groups carrying the one
    * categoryId literal named in the SQL are skipped, while a NULL categoryId passes.
    */
   @Override
   public final boolean existsInGroup(final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM chaines_tv c INNER JOIN groups g ON g.id = c.groupId AND g.playlistId = c.playlistId LEFT JOIN group_visibility v ON v.groupId = g.id AND v.userId = ? WHERE c.userId = ? AND c.playlistId = ? AND c.isHidden = 0 AND g.type = 'LIVE' AND g.isCustom = 0 AND (g.categoryId IS NULL OR g.categoryId != '__waveo_all_live__') AND COALESCE(v.isVisible, g.isVisible) = 1 LIMIT 1)", 3);
      // userId is bound twice: position 1 feeds the LEFT JOIN on group_visibility, and position 2
      // filters the channels. playlistId goes to 3. Dropping either userId bind would shift every
      // later position.
      _statement.bindLong(1, userId);
      _statement.bindLong(2, userId);
      _statement.bindLong(3, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         // SELECT EXISTS always yields exactly one row holding 0 or 1, so the comparison gives the
         // answer, and the false branch only applies to a cursor with no rows. For example,
         // v.isVisible 0 with g.isVisible 1 rules that group out, while no v row with g.isVisible
         // 1 lets it count.
         return _cursor.moveToFirst() ? _cursor.getInt(0) != 0 : false;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Applies the same visibility test as existsInGroup, narrowed to a single channel id. It tells
    * whether that one channel passes the non-hidden and visible-LIVE-group filters.
    */
   @Override
   public final boolean existsByNumber(final int channelId, final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT EXISTS(SELECT 1 FROM chaines_tv c INNER JOIN groups g ON g.id = c.groupId AND g.playlistId = c.playlistId LEFT JOIN group_visibility v ON v.groupId = g.id AND v.userId = ? WHERE c.id = ? AND c.userId = ? AND c.playlistId = ? AND c.isHidden = 0 AND g.type = 'LIVE' AND g.isCustom = 0 AND (g.categoryId IS NULL OR g.categoryId != '__waveo_all_live__') AND COALESCE(v.isVisible, g.isVisible) = 1 LIMIT 1)", 4);
      // There are four binds, in SQL order: userId for the visibility join, channelId, userId
      // again for the channel filter, then playlistId. existsByNumber(12, 5, 3) binds 5, 12, 5, 3.
      _statement.bindLong(1, userId);
      _statement.bindLong(2, channelId);
      _statement.bindLong(3, userId);
      _statement.bindLong(4, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         return _cursor.moveToFirst() ? _cursor.getInt(0) != 0 : false;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Runs the five-slot statement from updateGroupeAdapter inside a transaction and returns
    * executeUpdateDelete's count. That is the number of rows the statement changed or removed, not
    * the result of a SELECT. A call that matches nothing returns 0.
    */
   @Override
   public final int countByName(final String name, final long userId, final int id, final long playlistId) {
      this.database.assertNotMainThread();
      final SupportSQLiteStatement _stmt = this.updateGroupeAdapter.acquire();
      _stmt.bindString(1, name);
      // id goes to position 2, ahead of userId and playlistId. In countUnique the id comes fourth
      // instead; each method follows the placeholders of its own pooled SQL.
      _stmt.bindLong(2, id);
      _stmt.bindLong(3, userId);
      _stmt.bindLong(4, playlistId);
      // name is bound a second time at position 5, so the same string fills both the first and the
      // last slot.
      _stmt.bindString(5, name);
      final int _result;
      try {
         this.database.beginTransaction();
         try {
            // _result is assigned only if execution succeeds. On an exception, the exception
            // travels through both finally blocks and the return below is never reached.
            _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
         } finally {
            this.database.endTransaction();
         }
      } finally {
         this.updateGroupeAdapter.release(_stmt);
      }
      return _result;
   }

   /**
    * Runs updateCustomNameAdapter's statement with name, userId, playlistId, channelId, name,
    * committed in its own transaction, and returns the affected-row count. countUnique("News", 5,
    * 12, 3) binds "News", 5, 3, 12, "News" and returns 0 when no row was touched.
    */
   @Override
   public final int countUnique(final String name, final long userId, final int channelId,
      final long playlistId) {
      this.database.assertNotMainThread();
      final SupportSQLiteStatement _stmt = this.updateCustomNameAdapter.acquire();
      _stmt.bindString(1, name);
      _stmt.bindLong(2, userId);
      _stmt.bindLong(3, playlistId);
      _stmt.bindLong(4, channelId);
      _stmt.bindString(5, name);
      final int _result;
      try {
         this.database.beginTransaction();
         try {
            _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
         } finally {
            this.database.endTransaction();
         }
      } finally {
         this.updateCustomNameAdapter.release(_stmt);
      }
      return _result;
   }

   /**
    * Follows the same five-slot pattern as countUnique, against updateTvgIdAdapter. groupe fills
    * positions 1 and 5 and originalOrder fills slot 4. Returns how many rows the statement
    * changed.
    */
   @Override
   public final int countWithName(final String groupe, final long userId, final int originalOrder,
      final long playlistId) {
      this.database.assertNotMainThread();
      final SupportSQLiteStatement _stmt = this.updateTvgIdAdapter.acquire();
      _stmt.bindString(1, groupe);
      _stmt.bindLong(2, userId);
      _stmt.bindLong(3, playlistId);
      // originalOrder is an int widened to long. It fills the slot where the sibling methods put a
      // channel id.
      _stmt.bindLong(4, originalOrder);
      _stmt.bindString(5, groupe);
      final int _result;
      try {
         this.database.beginTransaction();
         try {
            _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
         } finally {
            this.database.endTransaction();
         }
      } finally {
         this.updateTvgIdAdapter.release(_stmt);
      }
      return _result;
   }

   /**
    * Binds three strings and two keys into updateLogoAdapter's statement: name, userId,
    * playlistId, groupe, name. The parameters arrive as userId, playlistId, groupe, name, so name
    * moves to the front and is repeated at the end. The returned number is the affected-row count,
    * 0 when nothing matched.
    */
   @Override
   public final int countMatchingNames(final long userId, final long playlistId, final String groupe,
      final String name) {
      this.database.assertNotMainThread();
      final SupportSQLiteStatement _stmt = this.updateLogoAdapter.acquire();
      _stmt.bindString(1, name);
      _stmt.bindLong(2, userId);
      _stmt.bindLong(3, playlistId);
      _stmt.bindString(4, groupe);
      _stmt.bindString(5, name);
      final int _result;
      try {
         this.database.beginTransaction();
         try {
            _result = _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
         } finally {
            this.database.endTransaction();
         }
      } finally {
         this.updateLogoAdapter.release(_stmt);
      }
      return _result;
   }

   /**
    * Selects nine columns for one user's playlist, with no ORDER BY, and copies them by position
    * into PlaylistRecord. The indices 0 to 8 follow the SELECT list, so reordering columns in the
    * SQL would silently move values between fields instead of failing.
    */
   @Override
   public final ArrayList<PlaylistRecord> findByPlaylistAndGroup(final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id, groupId, nom, customName, isHidden, displayOrder, originalOrder, epgLogoUrl, logoSourceMode FROM chaines_tv WHERE userId = ? AND playlistId = ?", 2);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final ArrayList<PlaylistRecord> _result = new ArrayList<PlaylistRecord>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final PlaylistRecord _item = new PlaylistRecord();
            // Positional mapping: id goes into sortIndex, the nullable groupId into updatedAt as a
            // boxed Long, nom into title and customName into url.
            _item.sortIndex = _cursor.getInt(0);
            _item.updatedAt = _cursor.isNull(1) ? null : Long.valueOf(_cursor.getLong(1));
            _item.title = _cursor.getString(2);
            _item.url = _cursor.getString(3);
            // isHidden goes into enabled, with any non-zero value giving true, so this field
            // carries the stored hidden flag. displayOrder and originalOrder then go into width
            // and height, read as ints with no null check.
            _item.enabled = _cursor.getInt(4) != 0;
            _item.width = _cursor.getInt(5);
            _item.height = _cursor.getInt(6);
            // epgLogoUrl into logoUrl and logoSourceMode into groupName complete the nine columns.
            _item.logoUrl = _cursor.getString(7);
            _item.groupName = _cursor.getString(8);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Counts the non-hidden channels in each LIVE group of a playlist, for every user, since only
    * playlistId is bound. The LEFT JOIN keeps groups with no matching channel, and COUNT(c.id)
    * ignores the NULL the join produces, so an empty group reports 0 instead of vanishing. A group
    * with one visible and two hidden channels reports 1.
    */
   @Override
   public final ArrayList<ParsedEntry> findByPlaylistOrdered(final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT g.id as groupId, COUNT(c.id) as channelCount FROM groups g LEFT JOIN chaines_tv c ON g.id = c.groupId AND c.playlistId = g.playlistId AND c.isHidden = 0 WHERE g.playlistId = ? AND g.type = 'LIVE' GROUP BY g.id", 1);
      _statement.bindLong(1, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final ArrayList<ParsedEntry> _result = new ArrayList<ParsedEntry>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ParsedEntry _item = new ParsedEntry();
            // The group id goes into id and the channel count into type, read as an int.
            _item.id = _cursor.getLong(0);
            _item.type = _cursor.getInt(1);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Counts a user's channels in one playlist, hidden ones included. countInGroup is the same
    * count without hidden channels.
    */
   @Override
   public final int countForPlaylist(final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM chaines_tv WHERE userId = ? AND playlistId = ?", 2);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Counts the non-hidden channels of one user's playlist: ten channels with three hidden gives
    * 7. No group filter is applied; countByGroup adds one.
    */
   @Override
   public final int countInGroup(final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM chaines_tv WHERE userId = ? AND playlistId = ? AND isHidden = 0", 2);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Counts the non-hidden channels of one group inside a user's playlist. Channels with a NULL
    * groupId never match, since groupId = ? is not true for NULL.
    */
   @Override
   public final int countByGroup(final long userId, final long playlistId, final long groupId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ? AND isHidden = 0", 3);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      _statement.bindLong(3, groupId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         return _cursor.moveToFirst() ? _cursor.getInt(0) : 0;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Passes the list to deleteAdapter.insertOrReplaceAll under one transaction. An exception from
    * any element rolls back every write made in this call.
    */
   @Override
   public final void insertList(final ArrayList list) {
      this.database.assertNotMainThread();
      this.database.beginTransaction();
      try {
         this.deleteAdapter.insertOrReplaceAll(list);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   /**
    * Lists the non-hidden channels of one group in a user's playlist, in the same order as the
    * other channel lists: displayOrder, originalOrder, then nom, with NULL orders first.
    */
   @Override
   public final ArrayList<ChaineTVEntity> findSince(final long userId, final long playlistId,
      final long groupId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ? AND isHidden = 0 ORDER BY displayOrder ASC, originalOrder ASC, nom ASC", 3);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      // groupId binds at 3, after the two scope keys. A channel whose group is NULL is never
      // returned here; findUngroupedPaged covers those.
      _statement.bindLong(3, groupId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Returns every channel of one user's playlist, hidden ones included, in the shared display
    * order. With no LIMIT, the whole playlist is loaded into one list; findPagedSuspend returns
    * the same ordering a page at a time.
    */
   @Override
   public final ArrayList<ChaineTVEntity> getChannels(final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? ORDER BY displayOrder ASC, originalOrder ASC, nom ASC", 2);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Reads id, tvgId, epgLogoUrl and logoSourceMode for every channel of a user's playlist into
    * MediaItem2, by column position. No group filter applies despite the parameters offered, so
    * every channel in the playlist is returned, in no set order.
    */
   @Override
   public final ArrayList<MediaItem2> findByGroupIds(final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id, tvgId, epgLogoUrl, logoSourceMode FROM chaines_tv WHERE userId = ? AND playlistId = ?", 2);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final ArrayList<MediaItem2> _result = new ArrayList<MediaItem2>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final MediaItem2 _item = new MediaItem2();
            // Indices 0 to 3 follow the SELECT list. These four fields keep their column names in
            // MediaItem2, so no renaming happens here.
            _item.id = _cursor.getInt(0);
            _item.tvgId = _cursor.getString(1);
            _item.epgLogoUrl = _cursor.getString(2);
            _item.logoSourceMode = _cursor.getString(3);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Fetches the channels of a user's playlist whose id is in the given list. The placeholder
    * count tracks the list size, so the RoomSQLiteQuery is acquired with exactly size + 2
    * arguments; three ids give five. Rows come back in SQLite's order, not the list's, and an id
    * absent from the table is simply missing from the result.
    */
   @Override
   public final ArrayList<ChaineTVEntity> findByIds(final List ids, final long userId,
      final long playlistId) {
      final StringBuilder _stringBuilder = Strings.builder("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id IN (");
      // A null list is treated as one argument bound to NULL, which matches nothing. An empty list
      // yields "IN ()" and an empty result.
      final int _inputSize = ids == null ? 1 : ids.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_stringBuilder.append(")").toString(), _inputSize + 2);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      int _argIndex = 3;
      if (ids == null) {
         _statement.bindNull(3);
      } else {
         // The raw list is cast without a check. A null element binds NULL at its slot and cannot
         // match any id, while the next element still takes the following slot.
         for (Integer _id : (List<Integer>) ids) {
            if (_id == null) {
               _statement.bindNull(_argIndex);
            } else {
               _statement.bindLong(_argIndex, _id.intValue());
            }
            _argIndex++;
         }
      }
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Returns at most 40 non-hidden channels of a user across all playlists, ordered by playlistId
    * first and then by the usual display order. The first playlist's channels therefore fill the
    * cap before any later playlist appears.
    */
   @Override
   public final ArrayList<ChaineTVEntity> findAllInPlaylist(final long userId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND isHidden = 0 ORDER BY playlistId ASC, displayOrder ASC, originalOrder ASC, nom ASC LIMIT ?", 2);
      _statement.bindLong(1, userId);
      // The LIMIT is a placeholder bound to the constant 40 rather than to a caller argument.
      _statement.bindLong(2, 40);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Returns up to 40 non-hidden channels of a user's playlist, ordered by displayOrder and then
    * nom. The query neither tests isFavorite nor joins chaine_favorites, so the result is the
    * first 40 visible channels in that order. Unlike the other lists, originalOrder is not used to
    * break ties here.
    */
   @Override
   public final ArrayList<ChaineTVEntity> findFavorites(final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND isHidden = 0 ORDER BY displayOrder ASC, nom ASC LIMIT ?", 3);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      _statement.bindLong(3, 40);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Lists the channels recorded in custom_group_entries for one custom group and user, in entry
    * position order with addedAt breaking ties. The join also requires the entry's playlistId to
    * match the channel's. UPPER on contentType lets "live", "Live" and "LIVE" all qualify. A
    * channel entered twice in the group appears twice, and hidden channels are not filtered out.
    */
   @Override
   public final ArrayList<ChaineTVEntity> getCustomGroupChannels(final long userId, final long customGroupId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT ctv.* FROM chaines_tv ctv INNER JOIN custom_group_entries cge ON cge.contentId = ctv.id AND cge.userId = ctv.userId AND cge.playlistId = ctv.playlistId WHERE cge.groupId = ? AND cge.userId = ? AND UPPER(cge.contentType) = 'LIVE' ORDER BY cge.position ASC, cge.addedAt ASC", 2);
      // customGroupId binds first because cge.groupId comes before cge.userId in the WHERE clause.
      // The parameters arrive in the opposite order.
      _statement.bindLong(1, customGroupId);
      _statement.bindLong(2, userId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         // SELECT ctv.* returns only the chaines_tv columns, so the same 22 names resolve as in
         // the plain queries and no joined column can shadow them.
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Finds the first non-hidden channel of a user's playlist whose nom equals the given name
    * ignoring case, by applying LOWER to both sides; "Sport 1" matches "SPORT 1". With LIMIT 1 and
    * no ORDER BY, duplicates resolve to whichever row SQLite reads first. Returns null on a miss.
    */
   @Override
   public final ChaineTVEntity findByName(final long userId, final long playlistId,
      final String name) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND LOWER(nom) = LOWER(?) AND isHidden = 0 LIMIT 1", 3);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      _statement.bindString(3, name);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ChaineTVEntity _result;
         if (_cursor.moveToFirst()) {
            _result = new ChaineTVEntity();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _result.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _result.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _result.name = _cursor.getString(_cursorIndexOfNom);
            _result.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _result.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _result.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _result.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _result.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _result.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _result.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _result.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _result.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _result.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _result.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _result.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _result.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _result.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _result.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _result.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
         } else {
            _result = null;
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Returns the first channel of a user's playlist whose tvgId equals the given value exactly,
    * hidden channels included, or null. tvgId binds at position 1 because it leads the WHERE
    * clause, so the bind order is tvgId, userId, playlistId.
    */
   @Override
   public final ChaineTVEntity findByTvgId(final long userId, final long playlistId,
      final String tvgId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE tvgId = ? AND userId = ? AND playlistId = ? LIMIT 1", 3);
      _statement.bindString(1, tvgId);
      _statement.bindLong(2, userId);
      _statement.bindLong(3, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ChaineTVEntity _result;
         if (_cursor.moveToFirst()) {
            _result = new ChaineTVEntity();
            _result.id = _cursor.getInt(_cursorIndexOfId);
            _result.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _result.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _result.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _result.name = _cursor.getString(_cursorIndexOfNom);
            _result.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _result.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _result.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _result.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _result.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _result.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _result.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _result.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _result.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _result.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _result.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _result.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _result.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _result.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _result.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _result.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _result.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
         } else {
            _result = null;
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Lists every channel of a user's playlist with its playlist name and a display group name, as
    * ParsedEntry records. The group name prefers a non-empty custom name, then the original name,
    * then "": customName "" with originalName "Kids" gives "Kids", and both NULL gives "". The
    * LEFT JOINs keep channels whose playlist or group row is missing.
    */
   @Override
   public final ArrayList<ParsedEntry> findAllInGroup(final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT c.id AS channelId, c.userId AS userId, c.playlistId AS playlistId, c.groupId AS groupId, c.nom AS originalName, c.customName AS customName, p.name AS playlistName, COALESCE(NULLIF(g.customName, ''), g.originalName, '') AS groupName FROM chaines_tv c LEFT JOIN playlists p ON p.playlistId = c.playlistId LEFT JOIN groups g ON g.id = c.groupId WHERE c.userId = ? AND c.playlistId = ? ORDER BY c.groupId ASC, c.displayOrder ASC, c.originalOrder ASC, c.nom COLLATE NOCASE ASC", 2);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final ArrayList<ParsedEntry> _result = new ArrayList<ParsedEntry>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ParsedEntry _item = new ParsedEntry();
            // Positional mapping: channelId goes into type, playlistId into id and the nullable
            // groupId into parentId.
            _item.type = _cursor.getInt(0);
            // the userId column is read but not kept
            _cursor.getLong(1);
            _item.id = _cursor.getLong(2);
            _item.parentId = _cursor.isNull(3) ? null : Long.valueOf(_cursor.getLong(3));
            // originalName goes into name, customName into url, playlistName into logo and
            // groupName into group. playlistName is null when the playlist join found nothing.
            _item.name = _cursor.getString(4);
            _item.url = _cursor.getString(5);
            _item.logo = _cursor.getString(6);
            _item.group = _cursor.getString(7);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Uses the same projection as findAllInGroup across every playlist of the user, ordered by
    * playlistId first. Each playlist's channels are therefore contiguous, grouped by groupId
    * within it, with nom compared case-insensitively as the last key.
    */
   @Override
   public final ArrayList<ParsedEntry> findOrdered(final long userId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT c.id AS channelId, c.userId AS userId, c.playlistId AS playlistId, c.groupId AS groupId, c.nom AS originalName, c.customName AS customName, p.name AS playlistName, COALESCE(NULLIF(g.customName, ''), g.originalName, '') AS groupName FROM chaines_tv c LEFT JOIN playlists p ON p.playlistId = c.playlistId LEFT JOIN groups g ON g.id = c.groupId WHERE c.userId = ? ORDER BY c.playlistId ASC, c.groupId ASC, c.displayOrder ASC, c.originalOrder ASC, c.nom COLLATE NOCASE ASC", 1);
      _statement.bindLong(1, userId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final ArrayList<ParsedEntry> _result = new ArrayList<ParsedEntry>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ParsedEntry _item = new ParsedEntry();
            // The column positions match findAllInGroup: channelId into type, playlistId into id,
            // groupId into parentId, then the four names.
            _item.type = _cursor.getInt(0);
            // the userId column is read but not kept
            _cursor.getLong(1);
            _item.id = _cursor.getLong(2);
            _item.parentId = _cursor.isNull(3) ? null : Long.valueOf(_cursor.getLong(3));
            _item.name = _cursor.getString(4);
            _item.url = _cursor.getString(5);
            _item.logo = _cursor.getString(6);
            _item.group = _cursor.getString(7);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Projects the LIVE entries of one custom group, for a user and playlist, into ParsedEntry, in
    * entry position order and then addedAt order. The INNER JOIN on custom_group_entries drops
    * channels without an entry. The LEFT JOINs on playlists and groups only supply names and never
    * drop a row.
    */
   @Override
   public final ArrayList<ParsedEntry> findCustomGroupOptions(final long userId,
      final long customGroupId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT c.id AS channelId, c.userId AS userId, c.playlistId AS playlistId, c.groupId AS groupId, c.nom AS originalName, c.customName AS customName, p.name AS playlistName, COALESCE(NULLIF(g.customName, ''), g.originalName, '') AS groupName FROM chaines_tv c INNER JOIN custom_group_entries cge ON cge.contentId = c.id AND cge.userId = c.userId AND cge.playlistId = c.playlistId LEFT JOIN playlists p ON p.playlistId = c.playlistId LEFT JOIN groups g ON g.id = c.groupId WHERE cge.groupId = ? AND cge.userId = ? AND c.playlistId = ? AND UPPER(cge.contentType) = 'LIVE' ORDER BY cge.position ASC, cge.addedAt ASC", 3);
      // The bind order follows the WHERE clause: customGroupId, userId, playlistId.
      _statement.bindLong(1, customGroupId);
      _statement.bindLong(2, userId);
      _statement.bindLong(3, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final ArrayList<ParsedEntry> _result = new ArrayList<ParsedEntry>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ParsedEntry _item = new ParsedEntry();
            _item.type = _cursor.getInt(0);
            // the userId column is read but not kept
            _cursor.getLong(1);
            _item.id = _cursor.getLong(2);
            _item.parentId = _cursor.isNull(3) ? null : Long.valueOf(_cursor.getLong(3));
            _item.name = _cursor.getString(4);
            _item.url = _cursor.getString(5);
            _item.logo = _cursor.getString(6);
            _item.group = _cursor.getString(7);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Searches the non-hidden channels of a user across a chosen set of playlists, matching value
    * against either nom or customName with LIKE. Returns at most 50 rows, starting at offset 0.
    * The SQL is assembled on every call because the IN list grows with playlistIds.
    */
   @Override
   public final ArrayList<ChaineTVEntity> searchByNamePattern(final long userId, final String value,
      final List playlistIds) {
      final StringBuilder _stringBuilder = Strings.builder("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId IN (");
      // Every placeholder counts toward _argCount: one userId, N playlist ids, two copies of
      // value, one limit and one offset, for N + 5 in all. For playlistIds [7, 8] that is 7
      // arguments: 1 userId, 2 and 3 the ids, 4 and 5 value, 6 the limit, 7 the offset.
      final int _inputSize = playlistIds == null ? 1 : playlistIds.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(") AND (nom LIKE ");
      _stringBuilder.append("?");
      _stringBuilder.append(" OR customName LIKE ");
      // The four strings passed here supply, in order, the customName placeholder, the closing
      // filter with its ORDER BY text, the LIMIT placeholder and the OFFSET keyword. The "?"
      // appended next is the OFFSET placeholder, so any edit must keep the total number of
      // placeholders at N + 5.
      androidx.media3.exoplayer.analytics.ConcatAndHash.appendFour(_stringBuilder, "?",
            ") AND isHidden = 0 ORDER BY playlistId ASC, displayOrder ASC, originalOrder ASC, nom ASC LIMIT ", "?",
            " OFFSET ");
      final String _sql = _stringBuilder.append("?").toString();
      final int _argCount = _inputSize + 5;
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
      _statement.bindLong(1, userId);
      int _argIndex = 2;
      // A null list binds one NULL at position 2. playlistId IN (NULL) matches nothing, so the
      // result is empty.
      if (playlistIds == null) {
         _statement.bindNull(2);
      } else {
         for (Long _playlistId : (List<Long>) playlistIds) {
            if (_playlistId == null) {
               _statement.bindNull(_argIndex);
            } else {
               // The Long is auto-unboxed here. Null elements take the branch above instead.
               _statement.bindLong(_argIndex, _playlistId);
            }
            _argIndex++;
         }
      }
      // The trailing binds are computed from the list size: value at N + 2 and N + 3, the fixed
      // limit 50 at N + 4, and offset 0 at N + 5, which equals _argCount.
      _statement.bindString(_inputSize + 2, value);
      _statement.bindString(_inputSize + 3, value);
      _statement.bindLong(_inputSize + 4, 50);
      _statement.bindLong(_argCount, 0);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Finds a user's channels in one playlist that match any of the given tvgIds, in one of two
    * ways. Either LOWER(TRIM(c.tvgId)) equals a value, or an epg_manual_channel_map row maps a
    * listed sourceChannelId to the channel's id. Only the column side is lowercased and trimmed,
    * so values must already be lowercase and trimmed: "abc" matches a stored " ABC ", but "ABC"
    * matches nothing directly.
    */
   @Override
   public final ArrayList<ChaineTVEntity> findByIdsList(final List tvgIds,
      final long userId, final long playlistId) {
      final StringBuilder _stringBuilder = Strings.builder("SELECT c.* FROM chaines_tv c WHERE c.userId = ? AND c.playlistId = ? AND (LOWER(TRIM(c.tvgId)) IN (");
      // The same list feeds both IN clauses, so two runs of N placeholders are appended.
      // _inputSize and _inputSize1 always hold the same value.
      final int _inputSize = tvgIds == null ? 1 : tvgIds.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
      _stringBuilder.append(") OR c.id IN (SELECT m.localChannelId FROM epg_manual_channel_map m WHERE m.userId = ");
      _stringBuilder.append("?");
      _stringBuilder.append(" AND m.playlistId = ");
      _stringBuilder.append("?");
      _stringBuilder.append(" AND m.sourceChannelId IN (");
      final int _inputSize1 = tvgIds == null ? 1 : tvgIds.size();
      StringUtil.appendPlaceholders(_stringBuilder, _inputSize1);
      final String _sql = _stringBuilder.append(")))").toString();
      // Argument layout for N tvgIds: 1 userId, 2 playlistId, 3 to N + 2 the first list, N + 3
      // userId, N + 4 playlistId, N + 5 to 2N + 4 the second list. The total passed to acquire is
      // N + (N + 4) = 2N + 4, so 8 when N is 2.
      final int _playlistIdIndex = _inputSize + 4;
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize1 + _playlistIdIndex);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      int _argIndex = 3;
      // A null list counts as N = 1 and binds NULL once per IN clause, at positions 3 and 6.
      // Neither IN can then match, so the result is empty.
      if (tvgIds == null) {
         _statement.bindNull(3);
      } else {
         for (String _tvgId : (List<String>) tvgIds) {
            _statement.bindString(_argIndex, _tvgId);
            _argIndex++;
         }
      }
      // The subquery repeats userId and playlistId, so manual mappings that belong to other users
      // or playlists are ignored.
      _statement.bindLong(_inputSize + 3, userId);
      _statement.bindLong(_playlistIdIndex, playlistId);
      _argIndex = _inputSize + 5;
      if (tvgIds == null) {
         _statement.bindNull(_argIndex);
      } else {
         // This is a second pass over the same list, starting at N + 5 so that it follows the two
         // repeated keys.
         for (String _tvgId : (List<String>) tvgIds) {
            _statement.bindString(_argIndex, _tvgId);
            _argIndex++;
         }
      }
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Pages through a user's non-hidden channels across all playlists whose nom matches a LIKE
    * pattern, ordered by playlistId and then display order. The parameters arrive offset first,
    * but the SQL binds limit at 3 and offset at 4. So searchPaged(40, 20, 5, "%a%") binds 5,
    * "%a%", 20, 40 and returns rows 41 to 60 of the ordering.
    */
   @Override
   public final ArrayList<ChaineTVEntity> searchPaged(final int offset, final int limit,
      final long userId, final String name) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND nom LIKE ? AND isHidden = 0 ORDER BY playlistId ASC, displayOrder ASC, originalOrder ASC, nom ASC LIMIT ? OFFSET ?", 4);
      _statement.bindLong(1, userId);
      _statement.bindString(2, name);
      _statement.bindLong(3, limit);
      _statement.bindLong(4, offset);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Returns one page of a user's playlist, hidden channels included, in display order. The
    * parameters come as limit then offset, matching the bind order here, so findPagedSuspend(50,
    * 100, u, p) skips 100 rows and returns up to 50. Offsets count rows in the current ordering,
    * so inserts or deletes between calls shift later pages.
    */
   @Override
   public final ArrayList<ChaineTVEntity> findPagedSuspend(final int limit, final int offset,
      final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? ORDER BY displayOrder ASC, originalOrder ASC, nom ASC LIMIT ? OFFSET ?", 4);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      _statement.bindLong(3, limit);
      _statement.bindLong(4, offset);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * This overload filters by groupId and returns one page of that group's channels in a user's
    * playlist, hidden ones included, in display order. No name is matched; Java tells the two
    * findByName methods apart only by their parameter lists.
    */
   @Override
   public final ArrayList<ChaineTVEntity> findByName(final long userId, final long playlistId,
      final long groupId, final int limit, final int offset) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY displayOrder ASC, originalOrder ASC, nom ASC LIMIT ? OFFSET ?", 5);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      _statement.bindLong(3, groupId);
      // limit binds at 4 and offset at 5, in the same order as the parameters.
      _statement.bindLong(4, limit);
      _statement.bindLong(5, offset);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * The single-entity counterpart of insertAll, going through the same insertAdapter. It runs in
    * its own transaction, so the row is either fully written or not written at all.
    */
   @Override
   public final void insert(final ChaineTVEntity item) {
      this.database.assertNotMainThread();
      this.database.beginTransaction();
      try {
         this.insertAdapter.insert(item);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   /**
    * Collects every non-empty tvgId in a playlist, for all users, with no DISTINCT and no ORDER
    * BY. Duplicates therefore repeat and the order is unspecified. Both NULL and "" are filtered
    * out in SQL, so the list has no null entries.
    */
   @Override
   public final ArrayList<String> findTvgIds(final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT tvgId FROM chaines_tv WHERE playlistId = ? AND tvgId IS NOT NULL AND tvgId != ''", 1);
      _statement.bindLong(1, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final ArrayList<String> _result = new ArrayList<String>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            _result.add(_cursor.getString(0));
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Reads id, nom and tvgId for every channel of a playlist with a non-empty nom, across users,
    * into LabelData: id goes into index, nom into title and tvgId into subtitle. tvgId is not
    * filtered, so subtitle may be null or empty while title never is.
    */
   @Override
   public final ArrayList<LabelData> findNamesByPlaylist(final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id, nom, tvgId FROM chaines_tv WHERE playlistId = ? AND nom IS NOT NULL AND nom != ''", 1);
      _statement.bindLong(1, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final ArrayList<LabelData> _result = new ArrayList<LabelData>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final LabelData _item = new LabelData();
            _item.index = _cursor.getInt(0);
            _item.title = _cursor.getString(1);
            _item.subtitle = _cursor.getString(2);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Projects a user's favourite channels in one playlist, taken from chaine_favorites rows not
    * marked deleted, into ParsedEntry. The CASE puts favourites that have a displayOrder first,
    * ascending, and those without one last. Within equal or missing orders, the newest addedDate
    * leads. Orders 2, NULL, 1 come out as 1, 2, NULL. The INNER JOIN drops favourite rows with no
    * matching channel.
    */
   @Override
   public final ArrayList<ParsedEntry> findFavoriteOptions(final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT c.id AS channelId, c.userId AS userId, c.playlistId AS playlistId, c.groupId AS groupId, c.nom AS originalName, c.customName AS customName, p.name AS playlistName, COALESCE(NULLIF(g.customName, ''), g.originalName, '') AS groupName FROM chaines_tv c INNER JOIN chaine_favorites cf ON c.id = cf.chaineId AND c.userId = cf.userId AND c.playlistId = cf.playlistId LEFT JOIN playlists p ON p.playlistId = c.playlistId LEFT JOIN groups g ON g.id = c.groupId WHERE cf.userId = ? AND cf.playlistId = ? AND cf.isDeleted = 0 ORDER BY CASE WHEN cf.displayOrder IS NULL THEN 1 ELSE 0 END, cf.displayOrder ASC, cf.addedDate DESC", 2);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final ArrayList<ParsedEntry> _result = new ArrayList<ParsedEntry>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ParsedEntry _item = new ParsedEntry();
            // The column positions match the other ParsedEntry projections: channelId into type,
            // playlistId into id, groupId into parentId, then name, customName, playlist name and
            // group name.
            _item.type = _cursor.getInt(0);
            // the userId column is read but not kept
            _cursor.getLong(1);
            _item.id = _cursor.getLong(2);
            _item.parentId = _cursor.isNull(3) ? null : Long.valueOf(_cursor.getLong(3));
            _item.name = _cursor.getString(4);
            _item.url = _cursor.getString(5);
            _item.logo = _cursor.getString(6);
            _item.group = _cursor.getString(7);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Returns every channel, across all users and playlists, whose groupe text equals the given
    * string exactly, ordered by id. There is no LIMIT, so a common group name can return many
    * rows.
    */
   @Override
   public final ArrayList<ChaineTVEntity> findByGroupe(final String groupe) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE groupe = ? ORDER BY id ASC", 1);
      _statement.bindString(1, groupe);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Returns up to 20 channels of a playlist, for any user, whose tvgId equals the given value
    * exactly, hidden ones included. There is no ORDER BY, so when more than 20 match, SQLite
    * decides which 20 come back.
    */
   @Override
   public final ArrayList<ChaineTVEntity> findByTvgIdInPlaylist(final long playlistId, final String tvgId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE playlistId = ? AND tvgId = ? LIMIT ?", 3);
      _statement.bindLong(1, playlistId);
      _statement.bindString(2, tvgId);
      _statement.bindLong(3, 20);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Collects the ids of one user's playlist in no set order.
    */
   @Override
   public final ArrayList<Integer> findIds(final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id FROM chaines_tv WHERE userId = ? AND playlistId = ?", 2);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final ArrayList<Integer> _result = new ArrayList<Integer>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            // A NULL id maps to a null element instead of 0, so the boxed Integer list stays true
            // to the column.
            _result.add(_cursor.isNull(0) ? null : Integer.valueOf(_cursor.getInt(0)));
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Returns the channels that existsInGroup checks for: non-hidden channels of a user's playlist
    * in non-custom, visible LIVE groups, where a per-user group_visibility row overrides the
    * group's own flag. Rows are ordered by group displayOrder, group id, the channel's display
    * order, nom and finally c.id, so even rows equal on every other key come out in a fixed order.
    */
   @Override
   public final ArrayList<ChaineTVEntity> findVisibleInLiveGroups(final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT c.* FROM chaines_tv c INNER JOIN groups g ON g.id = c.groupId AND g.playlistId = c.playlistId LEFT JOIN group_visibility v ON v.groupId = g.id AND v.userId = ? WHERE c.userId = ? AND c.playlistId = ? AND c.isHidden = 0 AND g.type = 'LIVE' AND g.isCustom = 0 AND (g.categoryId IS NULL OR g.categoryId != '__waveo_all_live__') AND COALESCE(v.isVisible, g.isVisible) = 1 ORDER BY g.displayOrder ASC, g.id ASC, c.displayOrder ASC, c.originalOrder ASC, c.nom ASC, c.id ASC", 3);
      // userId binds twice, first for the visibility join and then for the channel filter, exactly
      // as in existsInGroup.
      _statement.bindLong(1, userId);
      _statement.bindLong(2, userId);
      _statement.bindLong(3, playlistId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Reads the four logo-related columns of one channel into a MediaItem2, or returns null when
    * the user's playlist has no channel with that id. The binding order is userId, playlistId,
    * channelId, following the WHERE clause rather than the parameter order.
    */
   @Override
   public final MediaItem2 findLogoInfo(final int channelId, final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id, tvgId, epgLogoUrl, logoSourceMode FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id = ?", 3);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      _statement.bindLong(3, channelId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final MediaItem2 _result;
         // Only the first row is mapped. Since id is one of the filters, a second row would only
         // exist if ids repeat within one user's playlist.
         if (_cursor.moveToFirst()) {
            _result = new MediaItem2();
            _result.id = _cursor.getInt(0);
            _result.tvgId = _cursor.getString(1);
            _result.epgLogoUrl = _cursor.getString(2);
            _result.logoSourceMode = _cursor.getString(3);
         } else {
            _result = null;
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Runs a caller-built query and maps each row with entityFromCursor, so the query may select
    * any subset of chaines_tv columns, and absent columns leave fields at their defaults. Only the
    * cursor is closed here. The SupportSQLiteQuery belongs to the caller, and release is never
    * called on it.
    */
   @Override
   public final ArrayList<ChaineTVEntity> listByQuery(final SupportSQLiteQuery query) {
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(query);
      try {
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            // entityFromCursor looks up all 22 column indices on every row. For large results this
            // path therefore costs more per row than the typed queries, which resolve their
            // indices once.
            _result.add(entityFromCursor(_cursor));
         }
         return _result;
      } finally {
         _cursor.close();
      }
   }

   /**
    * Keyset pagination over a user's playlist: rows with an id above afterId, in ascending id
    * order, up to limit. To walk every row, start below the smallest id and then pass the last id
    * returned. With ids 3, 8, 15 and limit 2, afterId 0 returns 3 and 8, and afterId 8 then
    * returns 15.
    */
   @Override
   public final ArrayList<ItemDescriptor> findPaged(final long userId, final long playlistId,
      final long afterId, final int limit) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT id, userId, playlistId, groupId, nom, customName, tvgId, groupe FROM chaines_tv WHERE userId = ? AND playlistId = ? AND id > ? ORDER BY id ASC LIMIT ?", 4);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      _statement.bindLong(3, afterId);
      _statement.bindLong(4, limit);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final ArrayList<ItemDescriptor> _result = new ArrayList<ItemDescriptor>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ItemDescriptor _item = new ItemDescriptor();
            // Positional mapping into ItemDescriptor: id goes into type, userId into filmId,
            // playlistId into serieId and the nullable groupId into ownerId.
            _item.type = _cursor.getInt(0);
            _item.filmId = _cursor.getLong(1);
            _item.serieId = _cursor.getLong(2);
            _item.ownerId = _cursor.isNull(3) ? null : Long.valueOf(_cursor.getLong(3));
            // nom goes into posterUrl, customName into title and tvgId into description.
            _item.posterUrl = _cursor.getString(4);
            _item.title = _cursor.getString(5);
            _item.description = _cursor.getString(6);
            // the groupe column is read but not kept
            _cursor.getString(7);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Returns one page of a user's playlist limited to channels whose groupId is NULL, hidden ones
    * included, in display order. These are the rows that queries with groupId = ?, such as
    * findSince, never return.
    */
   @Override
   public final ArrayList<ChaineTVEntity> findUngroupedPaged(final int limit, final int offset,
      final long userId, final long playlistId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId IS NULL ORDER BY displayOrder ASC, originalOrder ASC, nom ASC LIMIT ? OFFSET ?", 4);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      _statement.bindLong(3, limit);
      _statement.bindLong(4, offset);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
         final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
         final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
         final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
         final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(_cursor, "nom");
         final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(_cursor, "urlStream");
         final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "logoUrl");
         final int _cursorIndexOfEpgLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "epgLogoUrl");
         final int _cursorIndexOfLogoSourceMode = CursorUtil.getColumnIndexOrThrow(_cursor, "logoSourceMode");
         final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "tvgId");
         final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(_cursor, "dateAjout");
         final int _cursorIndexOfTvArchive = CursorUtil.getColumnIndexOrThrow(_cursor, "tv_archive");
         final int _cursorIndexOfTvArchiveDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "tvArchiveDuration");
         final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(_cursor, "category_id");
         final int _cursorIndexOfDisplayOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder");
         final int _cursorIndexOfOriginalOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "originalOrder");
         final int _cursorIndexOfCustomName = CursorUtil.getColumnIndexOrThrow(_cursor, "customName");
         final int _cursorIndexOfIsHidden = CursorUtil.getColumnIndexOrThrow(_cursor, "isHidden");
         final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "idGroupe");
         final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(_cursor, "groupe");
         final int _cursorIndexOfIsFavorite = CursorUtil.getColumnIndexOrThrow(_cursor, "isFavorite");
         final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(_cursor, "group_order");
         final ArrayList<ChaineTVEntity> _result = new ArrayList<ChaineTVEntity>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ChaineTVEntity _item = new ChaineTVEntity();
            _item.id = _cursor.getInt(_cursorIndexOfId);
            _item.playlistId = _cursor.getLong(_cursorIndexOfUserId);
            _item.sourceId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _item.lastSeen = _cursor.isNull(_cursorIndexOfGroupId) ? null : Long.valueOf(_cursor.getLong(_cursorIndexOfGroupId));
            _item.name = _cursor.getString(_cursorIndexOfNom);
            _item.streamUrl = _cursor.getString(_cursorIndexOfUrlStream);
            _item.logoUrl = _cursor.getString(_cursorIndexOfLogoUrl);
            _item.category = _cursor.getString(_cursorIndexOfEpgLogoUrl);
            _item.scaleMode = _cursor.getString(_cursorIndexOfLogoSourceMode);
            _item.tvgId = _cursor.getString(_cursorIndexOfTvgId);
            _item.position = _cursor.getInt(_cursorIndexOfDateAjout);
            _item.visibility = _cursor.getInt(_cursorIndexOfTvArchive);
            _item.number = _cursor.isNull(_cursorIndexOfTvArchiveDuration) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfTvArchiveDuration));
            _item.setEpgName(_cursor.getString(_cursorIndexOfCategoryId));
            _item.previousNumber = _cursor.isNull(_cursorIndexOfDisplayOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfDisplayOrder));
            _item.lastPosition = _cursor.isNull(_cursorIndexOfOriginalOrder) ? null : Integer.valueOf(_cursor.getInt(_cursorIndexOfOriginalOrder));
            _item.setCustomName(_cursor.getString(_cursorIndexOfCustomName));
            _item.hidden = _cursor.getInt(_cursorIndexOfIsHidden) != 0;
            _item.sortIndex = _cursor.getInt(_cursorIndexOfIdGroupe);
            _item.groupName = _cursor.getString(_cursorIndexOfGroupe);
            _item.favorite = _cursor.getInt(_cursorIndexOfIsFavorite) != 0;
            _item.quality = _cursor.getInt(_cursorIndexOfGroupOrder);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }

   /**
    * Projects one group's channels from a user's playlist into ParsedEntry along with their
    * playlist and group names. Hidden channels are included, ordered by displayOrder,
    * originalOrder, then nom ignoring case. If the groupId points to no groups row, the channel is
    * still returned, with groupName "".
    */
   @Override
   public final ArrayList<ParsedEntry> findGroupOptions(final long userId, final long playlistId,
      final long groupId) {
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT c.id AS channelId, c.userId AS userId, c.playlistId AS playlistId, c.groupId AS groupId, c.nom AS originalName, c.customName AS customName, p.name AS playlistName, COALESCE(NULLIF(g.customName, ''), g.originalName, '') AS groupName FROM chaines_tv c LEFT JOIN playlists p ON p.playlistId = c.playlistId LEFT JOIN groups g ON g.id = c.groupId WHERE c.userId = ? AND c.playlistId = ? AND c.groupId = ? ORDER BY c.displayOrder ASC, c.originalOrder ASC, c.nom COLLATE NOCASE ASC", 3);
      _statement.bindLong(1, userId);
      _statement.bindLong(2, playlistId);
      _statement.bindLong(3, groupId);
      this.database.assertNotMainThread();
      final Cursor _cursor = this.database.query(_statement);
      try {
         final ArrayList<ParsedEntry> _result = new ArrayList<ParsedEntry>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final ParsedEntry _item = new ParsedEntry();
            // The column positions match the other ParsedEntry projections: channelId into type,
            // playlistId into id, the nullable groupId into parentId, then the four name columns.
            _item.type = _cursor.getInt(0);
            // the userId column is read but not kept
            _cursor.getLong(1);
            _item.id = _cursor.getLong(2);
            _item.parentId = _cursor.isNull(3) ? null : Long.valueOf(_cursor.getLong(3));
            _item.name = _cursor.getString(4);
            _item.url = _cursor.getString(5);
            _item.logo = _cursor.getString(6);
            _item.group = _cursor.getString(7);
            _result.add(_item);
         }
         return _result;
      } finally {
         _cursor.close();
         _statement.release();
      }
   }
}
