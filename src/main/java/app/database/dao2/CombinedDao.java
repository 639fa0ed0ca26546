/*
 * Serves three Room DAO interfaces from one object over the groups, playlist_sync_mapping,
 * simkl_actions and simkl_records tables, plus per-group order lookups on films, series and
 * chaines_tv and a join with group_locks. Each read takes a pooled RoomSQLiteQuery and binds its
 * arguments. It then resolves column indexes once per cursor with a *Columns helper and builds
 * entities with the matching read* helper, closing the cursor and releasing the query in finally.
 * Writes go through Room insert, update and delete adapters, or through shared statements run by
 * executeUpdate, which binds values by position and wraps each run in its own transaction. Every
 * adapter and statement is created in the constructor and reused by all later calls on the
 * instance.
 */
package app.database.dao2;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.cache.sql.CacheCleanupStatements;
import app.core.StringUtils;
import app.database.adapters.GroupOrderRow;
import app.database.adapters.GroupSqlStatements;
import app.database.adapters.HistoryReportSimklStatements;
import app.database.adapters.PlaylistSqlStatements;
import app.database.adapters.SqlStatementProvider;
import app.database.adapters.TableInsertAdapter;

import com.albevo.wave_iptv.dao.GroupDao;
import com.albevo.wave_iptv.dao.PlaylistSyncMappingDao;
import com.albevo.wave_iptv.entity.GroupEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;
import com.albevo.wave_iptv.simkl.persistence.SimklAction;
import com.albevo.wave_iptv.simkl.persistence.SimklDao;
import com.albevo.wave_iptv.simkl.persistence.SimklRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Room DAO of the groups, playlist_sync_mapping and simkl_actions/simkl_records tables. The
 * database builds it with kind 1 for groupDao(), kind 2 for playlistSyncMappingDao() and with no
 * kind (0) for simklDao(); every instance can serve all three interfaces.
 *
 * SimklAction and SimklRecord fields are stored under these columns (the record order is the one
 * TableInsertAdapter's simkl_records binding uses):
 * SimklAction rowId=userId, userId=generation, generation=version, createdAt, scheduledAt=runAfter,
 * attempts, entityType=accountId, entityId=dedupeKey, title=kind, status=state, payloadJson=json,
 * errorCode=error; SimklRecord rowId=userId, userId=generation, syncedAt=updatedAt,
 * title=accountId, externalId=collection, type=itemKey, payloadJson=json.
 */
public final class CombinedDao implements GroupDao, PlaylistSyncMappingDao, SimklDao {
  public final int kind;

  /**
   * The one database that every adapter, shared statement, query and transaction of this instance
   * is bound to; the constructor creates all of them from it.
   */
  private final RoomDatabase __db;

  /**
   * INSERT OR IGNORE adapter shared by insertGroup, insertOrIgnoreGroup and getGroupsByIds, so all
   * three skip a conflicting row instead of failing.
   */
  private final EntityInsertionAdapter<GroupEntity> __insertionAdapterOfGroupEntity;

  /**
   * Deletes by id alone; only GroupEntity.id is bound, and the other fields of the entity passed
   * to deleteGroup play no part.
   */
  private final EntityDeletionOrUpdateAdapter<GroupEntity> __deletionAdapterOfGroupEntity;

  /**
   * Rewrites all fifteen columns of the row whose id matches; used only by updateGroup.
   */
  private final EntityDeletionOrUpdateAdapter<GroupEntity> __updateAdapterOfGroupEntity;

  /**
   * TableInsertAdapter with selector 10, used by insertMapping, which returns the new row id.
   */
  private final TableInsertAdapter __insertionAdapterOfPlaylistSyncMappingEntity;

  /**
   * TableInsertAdapter with selector 11, used by saveMapping, which discards the row id.
   */
  private final TableInsertAdapter __insertionAdapterOfPlaylistSyncMappingEntity_1;

  /**
   * INSERT OR REPLACE adapter for simkl_actions, used only by insertAction.
   */
  private final EntityInsertionAdapter<SimklAction> __insertionAdapterOfSimklAction;

  /**
   * Used for the single insertRecord and for the batch insertRecords.
   */
  private final TableInsertAdapter __insertionAdapterOfSimklRecord;

  /**
   * Each of these statement classes is passed to executeUpdate, so each is a
   * SharedSQLiteStatement. The selector number given in the constructor, not the field name,
   * decides which SQL it runs.
   */
  private final GroupSqlStatements __preparedStmtOfSaveGroup;

  /**
   * Run by setGroupOrder with (newOrder, id).
   */
  private final GroupSqlStatements __preparedStmtOfSetGroupOrder;

  /**
   * Run by setGroupVisibility with (isVisible, id).
   */
  private final GroupSqlStatements __preparedStmtOfSetGroupVisibility;

  /**
   * Run by updateGroupOrder with (newOrder, syncUpdatedAt, id).
   */
  private final GroupSqlStatements __preparedStmtOfUpdateGroupOrder;

  /**
   * Holds an UPDATE of syncUuid and syncUpdatedAt by id, not a delete; run by deleteGroupCategory.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteGroupCategory;
  /**
   * SqlStatementProvider with selector 18, run by updateVisibility with (isVisible, syncUpdatedAt,
   * id).
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateVisibility;

  /**
   * Deletes one type of groups for a user and playlist; a null type binds NULL and deletes
   * nothing, since type = NULL is never true in SQL.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteGroupsByType;

  /**
   * Deletes all of one user's groups in a playlist, whatever their type.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteGroupsForPlaylist;

  /**
   * Deletes the playlist's groups for every user, since userId is not in its WHERE clause.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllGroups;

  /**
   * Writes displayOrder, customName and isVisible in one statement; used by updateGroupSettings.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupSettings;

  /**
   * Holds an UPDATE of accentColor by id; run by renameGroup.
   */
  private final SharedSQLiteStatement __preparedStmtOfRenameGroup;

  /**
   * Sets isCustom to the literal 1, so the id is the only bound value.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkGroupCustom;

  /**
   * SqlStatementProvider selector 20, run by updateGroupName with (name, updatedAt, id).
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateGroupName;

  /**
   * SqlStatementProvider selector 22, run by resetName with (syncUpdatedAt, id).
   */
  private final SharedSQLiteStatement __preparedStmtOfResetName;

  /**
   * PlaylistSqlStatements run by updateChecksum, bound as (playlistId, userId,
   * remotePlaylistUuid); its changed-row count is returned to the caller.
   */
  private final PlaylistSqlStatements __preparedStmtOfUpdateChecksum;

  /**
   * Run by updateRemoteId with the same three bindings as the checksum statement.
   */
  private final PlaylistSqlStatements __preparedStmtOfUpdateRemoteId;

  /**
   * Run by updateStatusByKey with (playlistId, userId, remotePlaylistUuid).
   */
  private final PlaylistSqlStatements __preparedStmtOfUpdateStatusByKey;

  /**
   * Run by updateSyncTime, with the version bound fourth, after the uuid.
   */
  private final PlaylistSqlStatements __preparedStmtOfUpdateSyncTime;

  /**
   * Run by updateMapping, bound as (playlistId, userId, remotePlaylistUuid, version).
   */
  private final PlaylistSqlStatements __preparedStmtOfUpdateMapping;

  /**
   * Run by updateLocalId, bound like updateMapping.
   */
  private final PlaylistSqlStatements __preparedStmtOfUpdateLocalId;

  /**
   * Run by clearByPlaylist with the playlist id only.
   */
  private final PlaylistSqlStatements __preparedStmtOfClearByPlaylist;

  /**
   * Shared by deleteByPlaylist and deleteById, which both bind a single playlist id.
   */
  private final PlaylistSqlStatements __preparedStmtOfDeleteByPlaylist;

  /**
   * Selector 22 of PlaylistSqlStatements, run by markServerUrlsDirty.
   */
  private final PlaylistSqlStatements __preparedStmtOfMarkServerUrlsDirty;

  /**
   * Run by markXtreamCredentialsDirty with the playlist id.
   */
  private final PlaylistSqlStatements __preparedStmtOfMarkXtreamCredentialsDirty;

  /**
   * Deletes a user's mappings synced strictly before a cutoff in millis; rows whose lastSyncedAt
   * is NULL never match the comparison.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteOlderThan;

  /**
   * Deletes every mapping of a user.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteByUser;

  /**
   * HistoryReportSimklStatements run by clearPending, bound as (userId, accountId, generation).
   */
  private final HistoryReportSimklStatements __preparedStmtOfClearPending;

  /**
   * Run by resetActions, bound in the same (userId, accountId, generation) order.
   */
  private final HistoryReportSimklStatements __preparedStmtOfResetActions;

  /**
   * Run by deleteActions, bound as (userId, accountId, generation).
   */
  private final HistoryReportSimklStatements __preparedStmtOfDeleteActions;

  /**
   * Run by replacePayload, which binds the prefix into two placeholders after (userId, accountId,
   * generation).
   */
  private final HistoryReportSimklStatements __preparedStmtOfReplacePayload;

  /**
   * Run by updateRecord and moveStage, which bind the target collection first, then (userId,
   * accountId, generation, source collection).
   */
  private final CacheCleanupStatements __preparedStmtOfCopyCollection;

  /**
   * Deletes one collection's records, bound as (userId, accountId, generation, collection); shared
   * by setActionPayload and moveStage.
   */
  private final CacheCleanupStatements __preparedStmtOfDeleteCollection;

  /**
   * Versioned update of one action. The SET placeholders come first, then the four key columns and
   * version, so a row whose version has moved on is left alone and the call returns 0.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateAction;

  /**
   * Deletes one action by its key, whatever its version.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteAction;

  /**
   * A DELETE, not an update: it removes the action only while its version still matches; run by
   * updateStatus.
   */
  private final SharedSQLiteStatement __preparedStmtOfUpdateStatus;

  /**
   * Sets state on all actions of a user, generation and account; run by setStatus with state bound
   * first.
   */
  private final SharedSQLiteStatement __preparedStmtOfSetStatus;

  /**
   * Sets runAfter on all actions of a user, generation and account; run by markRetry with the new
   * time bound first.
   */
  private final SharedSQLiteStatement __preparedStmtOfMarkRetry;

  /**
   * Deletes every record of a user across all accounts, generations and collections.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearRecords;

  /**
   * Deletes every action of a user across all accounts and generations.
   */
  private final SharedSQLiteStatement __preparedStmtOfClearActions;

  /**
   * Deletes one record by its five-column key; shared by deleteRecord and deleteRecords.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteRecord;

  /**
   * Builds the instance with kind 0; all other setup happens in the two-argument constructor.
   */
  public CombinedDao(RoomDatabase __db) {
    this(__db, 0);
  }

  /**
   * Creates every adapter and shared statement up front; Room compiles a SharedSQLiteStatement
   * only on its first acquire, so no SQL reaches the database here. All fields are final, so the
   * instance is fixed after construction, and one object can back all three DAO interfaces.
   */
  public CombinedDao(RoomDatabase __db, int kind) {
    this.__db = __db;
    this.kind = kind;
    this.__insertionAdapterOfGroupEntity = new EntityInsertionAdapter<GroupEntity>(__db) {
      @Override
      protected String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid: a new
        // GroupEntity with id 0 gets the next id, while id 42 is kept as given. OR IGNORE skips a
        // row that breaks a unique constraint, and insertAndReturnId then yields -1.
        return "INSERT OR IGNORE INTO `groups` (`id`,`playlistId`,`userId`,`originalName`,`customName`,`isCustom`,`type`,`addedOn`,`categoryId`,`isVisible`,`displayOrder`,`isAllPlaylists`,`accentColor`,`syncUpdatedAt`,`syncUuid`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, GroupEntity entity) {
        // Fills placeholders 1 to 15 in the column order of the INSERT above.
        bindGroup(statement, entity);
      }
    };
    this.__deletionAdapterOfGroupEntity = new EntityDeletionOrUpdateAdapter<GroupEntity>(__db) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `groups` WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, GroupEntity entity) {
        // Only the key is bound; a GroupEntity whose id matches no row deletes nothing and raises
        // no error.
        statement.bindLong(1, entity.id);
      }
    };
    this.__updateAdapterOfGroupEntity = new EntityDeletionOrUpdateAdapter<GroupEntity>(__db) {
      @Override
      protected String createQuery() {
        // OR ABORT makes a constraint violation throw, which leaves updateGroup's transaction
        // unmarked so it rolls back. The id is both set and matched with the same value, so the
        // key never changes.
        return "UPDATE OR ABORT `groups` SET `id` = ?,`playlistId` = ?,`userId` = ?,`originalName` = ?,`customName` = ?,`isCustom` = ?,`type` = ?,`addedOn` = ?,`categoryId` = ?,`isVisible` = ?,`displayOrder` = ?,`isAllPlaylists` = ?,`accentColor` = ?,`syncUpdatedAt` = ?,`syncUuid` = ? WHERE `id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, GroupEntity entity) {
        // Reuses the insert binding for the SET list, whose fifteen columns are in the same order
        // as the INSERT.
        bindGroup(statement, entity);
        // Placeholder 16 is the WHERE id, after the fifteen SET values.
        statement.bindLong(16, entity.id);
      }
    };
    this.__insertionAdapterOfPlaylistSyncMappingEntity = new TableInsertAdapter(__db, 10);
    this.__insertionAdapterOfPlaylistSyncMappingEntity_1 = new TableInsertAdapter(__db, 11);
    this.__insertionAdapterOfSimklAction = new EntityInsertionAdapter<SimklAction>(__db) {
      @Override
      protected String createQuery() {
        // OR REPLACE deletes any row that clashes with the new one on a unique or primary key and
        // then inserts the new one, so queuing the same action again overwrites it rather than
        // failing.
        return "INSERT OR REPLACE INTO `simkl_actions` (`userId`,`generation`,`version`,`createdAt`,`runAfter`,`attempts`,`accountId`,`dedupeKey`,`kind`,`state`,`json`,`error`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, SimklAction entity) {
        // Fields go to columns by the class's field-to-column mapping; the first six are numeric
        // and bound as longs.
        statement.bindLong(1, entity.rowId);
        statement.bindLong(2, entity.userId);
        statement.bindLong(3, entity.generation);
        statement.bindLong(4, entity.createdAt);
        statement.bindLong(5, entity.scheduledAt);
        statement.bindLong(6, entity.attempts);
        // From here on every value is text that may be null; bindText writes SQL NULL for those.
        bindText(statement, 7, entity.entityType);
        bindText(statement, 8, entity.entityId);
        bindText(statement, 9, entity.title);
        bindText(statement, 10, entity.status);
        bindText(statement, 11, entity.payloadJson);
        bindText(statement, 12, entity.errorCode);
      }
    };
    // Any kind outside 0-28 picks the simkl_records statement of TableInsertAdapter.
    this.__insertionAdapterOfSimklRecord = new TableInsertAdapter(__db, 29);
    // Selectors pick the SQL inside GroupSqlStatements: 1 goes to setGroupOrder and 2 to
    // updateGroupOrder, so each number must stay paired with the binding order its caller uses.
    this.__preparedStmtOfSaveGroup = new GroupSqlStatements(__db, 0);
    this.__preparedStmtOfSetGroupOrder = new GroupSqlStatements(__db, 1);
    this.__preparedStmtOfSetGroupVisibility = new GroupSqlStatements(__db, 3);
    this.__preparedStmtOfUpdateGroupOrder = new GroupSqlStatements(__db, 2);
    // Built through statement(): the SQL text is captured by an anonymous subclass and handed back
    // on each createQuery.
    this.__preparedStmtOfDeleteGroupCategory = statement(__db, "UPDATE groups SET syncUuid = ?, syncUpdatedAt = ? WHERE id = ?");
    // SqlStatementProvider is stored in a SharedSQLiteStatement field, so it is one and runs
    // through executeUpdate like the rest.
    this.__preparedStmtOfUpdateVisibility = new SqlStatementProvider(__db, 18);
    this.__preparedStmtOfDeleteGroupsByType = statement(__db, "DELETE FROM groups WHERE userId = ? AND playlistId = ? AND type = ?");
    this.__preparedStmtOfDeleteGroupsForPlaylist = statement(__db, "DELETE FROM groups WHERE userId = ? AND playlistId = ?");
    this.__preparedStmtOfDeleteAllGroups = statement(__db, "DELETE FROM groups WHERE playlistId = ?");
    this.__preparedStmtOfUpdateGroupSettings = statement(__db, "UPDATE groups SET displayOrder = ?, customName = ?, isVisible = ? WHERE id = ?");
    this.__preparedStmtOfRenameGroup = statement(__db, "UPDATE groups SET accentColor = ? WHERE id = ?");
    this.__preparedStmtOfMarkGroupCustom = statement(__db, "UPDATE groups SET isCustom = 1 WHERE id = ?");
    this.__preparedStmtOfUpdateGroupName = new SqlStatementProvider(__db, 20);
    this.__preparedStmtOfResetName = new SqlStatementProvider(__db, 22);
    // Selectors are numbered per class: 20 and 22 of PlaylistSqlStatements below are not the
    // SqlStatementProvider statements 20 and 22 above.
    this.__preparedStmtOfUpdateChecksum = new PlaylistSqlStatements(__db, 23);
    this.__preparedStmtOfUpdateRemoteId = new PlaylistSqlStatements(__db, 27);
    this.__preparedStmtOfUpdateStatusByKey = new PlaylistSqlStatements(__db, 14);
    this.__preparedStmtOfUpdateSyncTime = new PlaylistSqlStatements(__db, 25);
    this.__preparedStmtOfUpdateMapping = new PlaylistSqlStatements(__db, 12);
    this.__preparedStmtOfUpdateLocalId = new PlaylistSqlStatements(__db, 16);
    this.__preparedStmtOfClearByPlaylist = new PlaylistSqlStatements(__db, 13);
    this.__preparedStmtOfDeleteByPlaylist = new PlaylistSqlStatements(__db, 20);
    this.__preparedStmtOfMarkServerUrlsDirty = new PlaylistSqlStatements(__db, 22);
    this.__preparedStmtOfMarkXtreamCredentialsDirty = new PlaylistSqlStatements(__db, 26);
    // lastSyncedAt is compared as millis, matching the dateToMillis conversion that
    // deleteOlderThan applies to its cutoff.
    this.__preparedStmtOfDeleteOlderThan = statement(__db, "DELETE FROM playlist_sync_mapping WHERE userId = ? AND lastSyncedAt < ?");
    this.__preparedStmtOfDeleteByUser = statement(__db, "DELETE FROM playlist_sync_mapping WHERE userId = ?");
    // HistoryReportSimklStatements selectors 26 to 29 serve resetActions, clearPending,
    // deleteActions and replacePayload.
    this.__preparedStmtOfClearPending = new HistoryReportSimklStatements(__db, 27);
    this.__preparedStmtOfResetActions = new HistoryReportSimklStatements(__db, 26);
    this.__preparedStmtOfDeleteActions = new HistoryReportSimklStatements(__db, 28);
    this.__preparedStmtOfReplacePayload = new HistoryReportSimklStatements(__db, 29);
    // Selectors 0 and 2 of CacheCleanupStatements copy and delete one collection's records;
    // moveStage combines the two.
    this.__preparedStmtOfCopyCollection = new CacheCleanupStatements(__db, 0);
    this.__preparedStmtOfDeleteCollection = new CacheCleanupStatements(__db, 2);
    // SET takes four values and WHERE five, so updateAction must pass exactly nine values in this
    // order.
    this.__preparedStmtOfUpdateAction = statement(__db, "UPDATE simkl_actions SET state = ?, runAfter = ?, error = ?, attempts = ? WHERE userId = ? AND generation = ? AND accountId = ? AND dedupeKey = ? AND version = ?");
    this.__preparedStmtOfDeleteAction = statement(__db, "DELETE FROM simkl_actions WHERE userId = ? AND generation = ? AND accountId = ? AND dedupeKey = ?");
    this.__preparedStmtOfUpdateStatus = statement(__db, "DELETE FROM simkl_actions WHERE userId = ? AND generation = ? AND version = ? AND accountId = ? AND dedupeKey = ?");
    this.__preparedStmtOfSetStatus = statement(__db, "UPDATE simkl_actions SET state = ? WHERE userId = ? AND generation = ? AND accountId = ?");
    this.__preparedStmtOfMarkRetry = statement(__db, "UPDATE simkl_actions SET runAfter = ? WHERE userId = ? AND generation = ? AND accountId = ?");
    this.__preparedStmtOfClearRecords = statement(__db, "DELETE FROM simkl_records WHERE userId = ?");
    this.__preparedStmtOfClearActions = statement(__db, "DELETE FROM simkl_actions WHERE userId = ?");
    // Five-column key of a record; deleteRecord and deleteRecords both bind in this order.
    this.__preparedStmtOfDeleteRecord = statement(__db, "DELETE FROM simkl_records WHERE userId = ? AND accountId = ? AND generation = ? AND collection = ? AND itemKey = ?");
  }

  /**
   * Wraps fixed SQL in a SharedSQLiteStatement so executeUpdate can reuse one compiled statement
   * across calls.
   */
  private static SharedSQLiteStatement statement(RoomDatabase db, final String sql) {
    return new SharedSQLiteStatement(db) {
      @Override
      protected String createQuery() {
        return sql;
      }
    };
  }

  /**
   * bindString rejects null, so a null value goes through bindNull instead.
   */
  private static void bindText(SupportSQLiteStatement statement, int index, String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  /**
   * Binds placeholders 1 to 15 for both the insert and the update adapter; index 11 takes
   * entity.order into displayOrder. Booleans are stored as 1 or 0, and a null userId or addedOn
   * becomes SQL NULL.
   */
  private static void bindGroup(SupportSQLiteStatement statement, GroupEntity entity) {
    statement.bindLong(1, entity.id);
    statement.bindLong(2, entity.playlistId);
    // userId is a boxed Long that may be null, and unboxing a null into bindLong would throw,
    // hence the check.
    if (entity.userId == null) {
      statement.bindNull(3);
    } else {
      statement.bindLong(3, entity.userId);
    }
    bindText(statement, 4, entity.originalName);
    bindText(statement, 5, entity.customName);
    statement.bindLong(6, entity.isCustom ? 1L : 0L);
    bindText(statement, 7, entity.type);
    // addedOn is stored as a millisecond count; a null result of the conversion is written as NULL
    // below.
    final Long _addedOn = StringUtils.dateToMillis(entity.addedOn);
    if (_addedOn == null) {
      statement.bindNull(8);
    } else {
      statement.bindLong(8, _addedOn);
    }
    bindText(statement, 9, entity.categoryId);
    statement.bindLong(10, entity.isVisible ? 1L : 0L);
    statement.bindLong(11, entity.order);
    statement.bindLong(12, entity.isAllPlaylists ? 1L : 0L);
    bindText(statement, 13, entity.accentColor);
    statement.bindLong(14, entity.syncUpdatedAt);
    bindText(statement, 15, entity.syncUuid);
  }

  /**
   * Binds the values in placeholder order (Long/Integer, Boolean as 1/0, String, null as NULL),
   * runs the shared statement in a transaction and returns the changed row count.
   */
  private int executeUpdate(SharedSQLiteStatement shared, Object... values) {
    // Room's guard against running this blocking write while a suspending transaction is in
    // progress on the database.
    __db.assertNotSuspendingTransaction();
    // acquire hands back the cached compiled statement if it is free, or a new one otherwise; the
    // release in the outer finally returns it.
    final SupportSQLiteStatement _stmt = shared.acquire();
    // Placeholders are 1-based, so values[0] fills ?1. Example: executeUpdate(stmt, true, null, 7)
    // binds 1, NULL and 7 at positions 1 to 3.
    for (int i = 0; i < values.length; i++) {
      final Object value = values[i];
      if (value == null) {
        _stmt.bindNull(i + 1);
      } else if (value instanceof String) {
        _stmt.bindString(i + 1, (String) value);
      } else if (value instanceof Boolean) {
        _stmt.bindLong(i + 1, ((Boolean) value) ? 1L : 0L);
      } else {
        // Integer and Long both arrive here and are widened to long; any other non-Number type
        // would fail the cast with ClassCastException.
        _stmt.bindLong(i + 1, ((Number) value).longValue());
      }
    }
    try {
      // Each call opens its own transaction. When a caller such as moveStage already holds one,
      // this one nests and commits only with the outer transaction.
      __db.beginTransaction();
      try {
        // Returns the number of rows changed by an UPDATE or removed by a DELETE, and 0 when the
        // WHERE matches nothing.
        final int _result = _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
        return _result;
      } finally {
        // If setTransactionSuccessful was not reached, for example after an exception,
        // endTransaction rolls the change back.
        __db.endTransaction();
      }
    } finally {
      // Released even if the transaction throws, so the next caller can reuse the statement.
      shared.release(_stmt);
    }
  }

  /**
   * Looks up each column index once per cursor. readGroup reads by position in this array, so the
   * two must stay in the same order; a missing column throws IllegalArgumentException.
   */
  private static int[] groupColumns(Cursor _cursor) {
    return new int[] {
        CursorUtil.getColumnIndexOrThrow(_cursor, "id"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "userId"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "originalName"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "customName"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "isCustom"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "type"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "addedOn"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "categoryId"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "isVisible"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "displayOrder"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "isAllPlaylists"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "accentColor"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "syncUpdatedAt"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "syncUuid")};
  }

  /**
   * Builds a GroupEntity from the cursor's current row. Nullable columns are checked with isNull
   * first, because getLong or getInt on NULL would give 0 rather than null; booleans come back as
   * tests for a non-zero value.
   */
  private static GroupEntity readGroup(Cursor _cursor, int[] _cols) {
    final GroupEntity _item = new GroupEntity();
    _item.id = _cursor.getLong(_cols[0]);
    _item.playlistId = _cursor.getLong(_cols[1]);
    _item.userId = _cursor.isNull(_cols[2]) ? null : _cursor.getLong(_cols[2]);
    _item.originalName = _cursor.isNull(_cols[3]) ? null : _cursor.getString(_cols[3]);
    _item.customName = _cursor.isNull(_cols[4]) ? null : _cursor.getString(_cols[4]);
    _item.isCustom = _cursor.getInt(_cols[5]) != 0;
    _item.type = _cursor.isNull(_cols[6]) ? null : _cursor.getString(_cols[6]);
    // addedOn is read as millis, or null, and handed to StringUtils.toDate, the counterpart of the
    // dateToMillis used when binding.
    _item.addedOn = StringUtils.toDate(_cursor.isNull(_cols[7]) ? null : _cursor.getLong(_cols[7]));
    _item.categoryId = _cursor.isNull(_cols[8]) ? null : _cursor.getString(_cols[8]);
    _item.isVisible = _cursor.getInt(_cols[9]) != 0;
    // displayOrder is read into the entity's order field, matching index 11 of bindGroup.
    _item.order = _cursor.getInt(_cols[10]);
    _item.isAllPlaylists = _cursor.getInt(_cols[11]) != 0;
    _item.accentColor = _cursor.isNull(_cols[12]) ? null : _cursor.getString(_cols[12]);
    _item.syncUpdatedAt = _cursor.getLong(_cols[13]);
    _item.syncUuid = _cursor.isNull(_cols[14]) ? null : _cursor.getString(_cols[14]);
    return _item;
  }

  /**
   * Column indexes for readMapping, in the same positional order it reads them.
   */
  private static int[] mappingColumns(Cursor _cursor) {
    return new int[] {
        CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "remotePlaylistUuid"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "userId"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "lastSyncedAt"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "lastRevision"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "serverUrlsDirty"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "serverUrlsVersion"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "xtreamCredentialsDirty"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "xtreamCredentialsVersion"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "epgSourcesDirty"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "epgSourcesVersion")};
  }

  /**
   * Copies one playlist_sync_mapping row. Only remotePlaylistUuid and lastSyncedAt are
   * null-checked; the dirty flags are 1/0 integers and the versions are plain longs.
   */
  private static PlaylistSyncMappingEntity readMapping(Cursor _cursor, int[] _cols) {
    final PlaylistSyncMappingEntity _item = new PlaylistSyncMappingEntity();
    _item.playlistId = _cursor.getLong(_cols[0]);
    _item.remotePlaylistUuid = _cursor.isNull(_cols[1]) ? null : _cursor.getString(_cols[1]);
    _item.userId = _cursor.getLong(_cols[2]);
    _item.lastSyncedAt = StringUtils.toDate(_cursor.isNull(_cols[3]) ? null : _cursor.getLong(_cols[3]));
    _item.lastRevision = _cursor.getLong(_cols[4]);
    _item.serverUrlsDirty = _cursor.getInt(_cols[5]) != 0;
    _item.serverUrlsVersion = _cursor.getLong(_cols[6]);
    _item.xtreamCredentialsDirty = _cursor.getInt(_cols[7]) != 0;
    _item.xtreamCredentialsVersion = _cursor.getLong(_cols[8]);
    _item.epgSourcesDirty = _cursor.getInt(_cols[9]) != 0;
    _item.epgSourcesVersion = _cursor.getLong(_cols[10]);
    return _item;
  }

  /**
   * Column indexes for readAction: position i here is field i in readAction, under the column
   * mapping given on the class.
   */
  private static int[] actionColumns(Cursor _cursor) {
    return new int[] {
        CursorUtil.getColumnIndexOrThrow(_cursor, "userId"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "generation"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "version"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "runAfter"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "attempts"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "accountId"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "dedupeKey"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "kind"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "state"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "json"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "error")};
  }

  /**
   * Maps a simkl_actions row onto SimklAction by the class's column mapping, so userId goes to
   * rowId, generation to userId and version to generation. Text columns are read without isNull
   * checks.
   */
  private static SimklAction readAction(Cursor _cursor, int[] _cols) {
    final SimklAction _item = new SimklAction();
    _item.rowId = _cursor.getLong(_cols[0]);
    _item.userId = _cursor.getLong(_cols[1]);
    _item.generation = _cursor.getLong(_cols[2]);
    _item.createdAt = _cursor.getLong(_cols[3]);
    _item.scheduledAt = _cursor.getLong(_cols[4]);
    _item.attempts = _cursor.getInt(_cols[5]);
    _item.entityType = _cursor.getString(_cols[6]);
    _item.entityId = _cursor.getString(_cols[7]);
    _item.title = _cursor.getString(_cols[8]);
    _item.status = _cursor.getString(_cols[9]);
    _item.payloadJson = _cursor.getString(_cols[10]);
    _item.errorCode = _cursor.getString(_cols[11]);
    return _item;
  }

  /**
   * Column indexes for readRecord, in its read order.
   */
  private static int[] recordColumns(Cursor _cursor) {
    return new int[] {
        CursorUtil.getColumnIndexOrThrow(_cursor, "userId"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "generation"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "accountId"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "collection"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "itemKey"),
        CursorUtil.getColumnIndexOrThrow(_cursor, "json")};
  }

  /**
   * Maps a simkl_records row onto SimklRecord: userId to rowId, generation to userId, accountId to
   * title, collection to externalId and itemKey to type. deleteRecords relies on this same mapping
   * to rebuild the key.
   */
  private static SimklRecord readRecord(Cursor _cursor, int[] _cols) {
    final SimklRecord _item = new SimklRecord();
    _item.rowId = _cursor.getLong(_cols[0]);
    _item.userId = _cursor.getLong(_cols[1]);
    _item.syncedAt = _cursor.getLong(_cols[2]);
    _item.title = _cursor.getString(_cols[3]);
    _item.externalId = _cursor.getString(_cols[4]);
    _item.type = _cursor.getString(_cols[5]);
    _item.payloadJson = _cursor.getString(_cols[6]);
    return _item;
  }

  // ---- GroupDao ----

  @Override
  public ArrayList getAllGroups(final long playlistId) {
    // All groups of a playlist, for every user, sorted by displayOrder; an unknown playlist gives
    // an empty list.
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? ORDER BY displayOrder ASC";
    // acquire takes a pooled query object sized for one argument; the release in finally returns
    // it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, playlistId);
    __db.assertNotSuspendingTransaction();
    // false means the cursor is not copied into memory, so it must be read fully before close.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      // getCount sizes the list up front, so adding rows never makes it grow.
      final ArrayList<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readGroup(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GroupEntity findGroupByCategoryType(final long playlistId, final String categoryId, final String type) {
    // LIMIT 1 makes the first stored match win when several groups share these three values.
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND categoryId = ? AND type = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, playlistId);
    // A null categoryId binds NULL. Since categoryId = NULL is never true in SQL, the lookup then
    // returns null rather than groups without a category.
    if (categoryId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, categoryId);
    }
    if (type == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final GroupEntity _result;
      // moveToFirst is false on an empty cursor, which is how a missing group turns into a null
      // result.
      if (_cursor.moveToFirst()) {
        _result = readGroup(_cursor, _cols);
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
  public ArrayList getGroupsByUserType(final long userId, final long playlistId, final String type) {
    // Narrows by user as well as playlist and type; rows with the same displayOrder come in
    // whatever order SQLite returns them.
    final String _sql = "SELECT * FROM groups WHERE userId = ? AND playlistId = ? AND type = ? ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, playlistId);
    if (type == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final ArrayList<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readGroup(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ArrayList getGroupsByPlaylistType(final long playlistId, final String type) {
    // isCustom = 0 keeps only groups not marked custom, so a group passed to markGroupCustom drops
    // out of this list.
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND type = ? AND isCustom = 0 ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, playlistId);
    if (type == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final ArrayList<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readGroup(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /** The user's group with this sync uuid (the cloud sync's key of a custom group). */
  @Override
  public GroupEntity findGroupByCategory(final long userId, final String syncUuid) {
    // The userId filter keeps another user's group with the same uuid from matching.
    final String _sql = "SELECT * FROM groups WHERE userId = ? AND syncUuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, userId);
    if (syncUuid == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, syncUuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final GroupEntity _result;
      if (_cursor.moveToFirst()) {
        _result = readGroup(_cursor, _cols);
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
  public GroupEntity findGroupByKey(final long playlistId, final String categoryId, final String originalName, final String type) {
    // Four-part key of playlist, category, original name and type; a null in any part matches no
    // row.
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND categoryId = ? AND originalName = ? AND type = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindLong(1, playlistId);
    if (categoryId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, categoryId);
    }
    if (originalName == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, originalName);
    }
    if (type == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final GroupEntity _result;
      if (_cursor.moveToFirst()) {
        _result = readGroup(_cursor, _cols);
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
  public ArrayList getGroupsByType(final long playlistId, final String type) {
    // Returns custom and non-custom groups alike, unlike getGroupsByPlaylistType.
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND type = ? ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, playlistId);
    if (type == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final ArrayList<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readGroup(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GroupEntity findGroupByCustomName(final long playlistId, final String customName) {
    // Matches only customName: a group whose customName is NULL cannot be found here, unlike with
    // findGroupByName.
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND customName = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, playlistId);
    if (customName == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, customName);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final GroupEntity _result;
      if (_cursor.moveToFirst()) {
        _result = readGroup(_cursor, _cols);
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
  public ArrayList getGroupsByCustomName(final long playlistId, final String customName, final String type) {
    // Both customName and type must match; ordered by displayOrder.
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND customName = ? AND type = ? ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, playlistId);
    if (customName == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, customName);
    }
    if (type == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final ArrayList<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readGroup(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ArrayList getVisibleGroups(final long playlistId) {
    // isVisible is stored as 1/0 by bindGroup, so = 1 picks the shown groups.
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND isVisible = 1 ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final ArrayList<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readGroup(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ArrayList getGroupsByCategory(final long userId, final String type) {
    // Spans all playlists of the user, keeping only non-custom groups of the type.
    final String _sql = "SELECT * FROM groups WHERE userId = ? AND type = ? AND isCustom = 0 ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, userId);
    if (type == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final ArrayList<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readGroup(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GroupEntity findGroupByOriginalName(final long playlistId, final String originalName, final String type) {
    // Same query as findGroupForType; both look up originalName, not customName.
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND originalName = ? AND type = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, playlistId);
    if (originalName == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, originalName);
    }
    if (type == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final GroupEntity _result;
      if (_cursor.moveToFirst()) {
        _result = readGroup(_cursor, _cols);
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
  public ArrayList getGroupsForUser(final long userId) {
    // All groups of the user in every playlist, merged into one displayOrder sequence.
    final String _sql = "SELECT * FROM groups WHERE userId = ? ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final ArrayList<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readGroup(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ArrayList getGroupsByUser(final long userId, final long playlistId, final String type) {
    // Custom groups of the user and type that belong to this playlist or have isAllPlaylists set.
    // Example: a custom group saved on playlist 3 with isAllPlaylists true also appears when
    // playlistId is 5. The parentheses keep the OR from escaping the other conditions.
    final String _sql = "SELECT * FROM groups WHERE userId = ? AND (playlistId = ? OR isAllPlaylists = 1) AND type = ? AND isCustom = 1 ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, playlistId);
    if (type == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final ArrayList<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readGroup(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GroupEntity getGroupById(final long groupId) {
    // id is the row key, so no LIMIT is needed; an unknown id returns null.
    final String _sql = "SELECT * FROM groups WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, groupId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final GroupEntity _result;
      if (_cursor.moveToFirst()) {
        _result = readGroup(_cursor, _cols);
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
  public ArrayList getLockedGroups(final long userId, final long playlistId) {
    // Joins group_locks and keeps groups locked for this user and playlist. The filters are on the
    // lock row, so the group's own userId and playlistId are not checked. g.* yields unqualified
    // column names, which is what groupColumns looks up.
    final String _sql = "SELECT g.* FROM groups g INNER JOIN group_locks l ON l.groupId = g.id WHERE l.userId = ? AND l.playlistId = ? AND l.isLocked = 1 ORDER BY g.displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final ArrayList<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readGroup(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ArrayList getGroupsByUserPlaylist(final long userId, final long playlistId) {
    final String _sql = "SELECT * FROM groups WHERE userId = ? AND playlistId = ? ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final ArrayList<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readGroup(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GroupEntity findGroupByName(final long playlistId, final String name) {
    // COALESCE uses customName when set and originalName otherwise. Example: a group with
    // customName 'Kids' and originalName 'KIDS HD' is found by 'Kids' but not by 'KIDS HD'.
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND COALESCE(customName, originalName) = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, playlistId);
    if (name == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, name);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final GroupEntity _result;
      if (_cursor.moveToFirst()) {
        _result = readGroup(_cursor, _cols);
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
  public ArrayList getGroupIds(final long playlistId, final long userId) {
    // playlistId comes before userId in this query, unlike the other user-and-playlist queries,
    // and the bindings follow that order.
    final String _sql = "SELECT id FROM groups WHERE playlistId = ? AND userId = ? ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, playlistId);
    _statement.bindLong(2, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ArrayList<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        // Only id is selected, so column 0 is read directly without an index lookup.
        _result.add(_cursor.getLong(0));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupOrderRow> getVodGroupOrders(final long userId, final long playlistId) {
    // One row per group of the user's films in this playlist, with the smallest group_order among
    // its films. Example: films with groupId 4 at group_order 7 and 2 yield ('4', 2). groupId is
    // cast to text so it reads as a String, and `order` is quoted because ORDER is an SQL keyword.
    // There is no ORDER BY, so row order is not defined.
    final String _sql = "SELECT CAST(groupId AS TEXT) AS groupId, MIN(group_order) AS `order` FROM films WHERE userId = ? AND playlistId = ? AND groupId IS NOT NULL GROUP BY groupId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ArrayList<GroupOrderRow> _result = new ArrayList<GroupOrderRow>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupOrderRow _item = new GroupOrderRow();
        // The query's groupId IS NOT NULL filter means this check only guards the read; a NULL
        // would map to null.
        _item.groupId = _cursor.isNull(0) ? null : _cursor.getString(0);
        _item.order = _cursor.getInt(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupOrderRow> getSeriesGroupOrders(final long userId, final long playlistId) {
    // Same per-group minimum as getVodGroupOrders, over the series table.
    final String _sql = "SELECT CAST(groupId AS TEXT) AS groupId, MIN(group_order) AS `order` FROM series WHERE userId = ? AND playlistId = ? AND groupId IS NOT NULL GROUP BY groupId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ArrayList<GroupOrderRow> _result = new ArrayList<GroupOrderRow>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupOrderRow _item = new GroupOrderRow();
        _item.groupId = _cursor.isNull(0) ? null : _cursor.getString(0);
        _item.order = _cursor.getInt(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<GroupOrderRow> getLiveGroupOrders(final long userId, final long playlistId) {
    // Same per-group minimum, over the chaines_tv table.
    final String _sql = "SELECT CAST(groupId AS TEXT) AS groupId, MIN(group_order) AS `order` FROM chaines_tv WHERE userId = ? AND playlistId = ? AND groupId IS NOT NULL GROUP BY groupId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final ArrayList<GroupOrderRow> _result = new ArrayList<GroupOrderRow>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final GroupOrderRow _item = new GroupOrderRow();
        _item.groupId = _cursor.isNull(0) ? null : _cursor.getString(0);
        _item.order = _cursor.getInt(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GroupEntity findGroupForType(final long playlistId, final String name, final String type) {
    // Matches originalName exactly; on duplicates the first stored row wins.
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND originalName = ? AND type = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, playlistId);
    if (name == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, name);
    }
    if (type == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final GroupEntity _result;
      if (_cursor.moveToFirst()) {
        _result = readGroup(_cursor, _cols);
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
  public int countGroupsByType(final long playlistId, final String type) {
    // COUNT(*) always returns one row, so the 0 branch below only covers an empty cursor.
    final String _sql = "SELECT COUNT(*) FROM groups WHERE playlistId = ? AND type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, playlistId);
    if (type == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public GroupEntity findGroupByCategoryId(final long playlistId, final String categoryId) {
    // Ignores type, so a category id shared by groups of different types returns whichever row
    // comes first.
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND categoryId = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, playlistId);
    if (categoryId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, categoryId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final GroupEntity _result;
      if (_cursor.moveToFirst()) {
        _result = readGroup(_cursor, _cols);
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
  public ArrayList getVisibleGroupsByType(final long playlistId, final String type) {
    // Like getVisibleGroups, with a type filter added.
    final String _sql = "SELECT * FROM groups WHERE playlistId = ? AND type = ? AND isVisible = 1 ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, playlistId);
    if (type == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final ArrayList<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readGroup(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countGroupsForUser(final long userId, final long playlistId) {
    // Counts the user's groups of all types in the playlist.
    final String _sql = "SELECT COUNT(*) FROM groups WHERE userId = ? AND playlistId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, playlistId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ArrayList getGroupsByCategoryUser(final long userId, final long playlistId, final String type) {
    // Same filter and order as getGroupsByUserType.
    final String _sql = "SELECT * FROM groups WHERE userId = ? AND playlistId = ? AND type = ? ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, playlistId);
    if (type == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final ArrayList<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readGroup(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void updateGroup(final GroupEntity group) {
    // The adapter runs inside its own transaction, so the update is committed alone or rolled back
    // on failure.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle returns the number of rows updated, which is dropped here; an id that matches no
      // row changes nothing.
      __updateAdapterOfGroupEntity.handle(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteGroup(final GroupEntity group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Only the id of the given entity takes part in the delete.
      __deletionAdapterOfGroupEntity.handle(group);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertGroup(final GroupEntity group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter is INSERT OR IGNORE, so this and insertOrIgnoreGroup behave the same: they
      // return the new row's id, or -1 when a conflict skips the row.
      final long _result = __insertionAdapterOfGroupEntity.insertAndReturnId(group);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insertOrIgnoreGroup(final GroupEntity group) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Same adapter and path as insertGroup.
      final long _result = __insertionAdapterOfGroupEntity.insertAndReturnId(group);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  /** Inserts the groups (ignoring conflicts); the ids come back in list order, -1 for an ignored row. */
  @Override
  public List getGroupsByIds(final ArrayList groups) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // All rows go in one transaction, so a failure on any row rolls back the whole list.
      final List<Long> _result = __insertionAdapterOfGroupEntity.insertAndReturnIdsList((ArrayList<GroupEntity>) groups);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void setGroupVisibility(final long id, final long playlistId, final boolean isVisible) {
    // Only isVisible and id are bound, in that order, into the selector-3 group statement.
    executeUpdate(__preparedStmtOfSetGroupVisibility, isVisible, id);
  }

  /** Custom groups also take the sync time; the others keep their syncUpdatedAt. */
  @Override
  public void updateVisibility(final long id, final long syncUpdatedAt, final boolean isVisible) {
    // Bound as (isVisible, syncUpdatedAt, id).
    executeUpdate(__preparedStmtOfUpdateVisibility, isVisible, syncUpdatedAt, id);
  }

  @Override
  public void updateGroupOrder(final int newOrder, final long id, final long syncUpdatedAt) {
    // newOrder travels as an Integer in the varargs and is widened to long by executeUpdate.
    executeUpdate(__preparedStmtOfUpdateGroupOrder, newOrder, syncUpdatedAt, id);
  }

  /** Callers pass (group id, sync time, sync uuid): the group takes the uuid and time. */
  @Override
  public void deleteGroupCategory(final long id, final long syncUpdatedAt, final String syncUuid) {
    // syncUuid may be null, which writes NULL into the column.
    executeUpdate(__preparedStmtOfDeleteGroupCategory, syncUuid, syncUpdatedAt, id);
  }

  @Override
  public void deleteGroupsByType(final long userId, final long playlistId, final String type) {
    // A null type deletes nothing, since type = NULL never holds.
    executeUpdate(__preparedStmtOfDeleteGroupsByType, userId, playlistId, type);
  }

  @Override
  public void deleteGroupsForPlaylist(final long userId, final long playlistId) {
    // Removes the user's groups of every type in the playlist.
    executeUpdate(__preparedStmtOfDeleteGroupsForPlaylist, userId, playlistId);
  }

  @Override
  public void deleteAllGroups(final long playlistId) {
    // Removes the playlist's groups for all users at once.
    executeUpdate(__preparedStmtOfDeleteAllGroups, playlistId);
  }

  @Override
  public void updateGroupSettings(final int order, final long id, final String customName, final boolean isVisible) {
    // A null customName stores NULL, after which findGroupByName matches the originalName again.
    executeUpdate(__preparedStmtOfUpdateGroupSettings, order, customName, isVisible, id);
  }

  /** The caller (CustomGroupCreator) passes the group id and the accent color to store. */
  @Override
  public void renameGroup(final long id, final String accentColor) {
    executeUpdate(__preparedStmtOfRenameGroup, accentColor, id);
  }

  @Override
  public void markGroupCustom(final long id) {
    // Afterwards the group is left out of the isCustom = 0 queries and included by
    // getGroupsByUser.
    executeUpdate(__preparedStmtOfMarkGroupCustom, id);
  }

  @Override
  public void updateGroupName(final long id, final long updatedAt, final String name) {
    // Bound as (name, updatedAt, id), with name first.
    executeUpdate(__preparedStmtOfUpdateGroupName, name, updatedAt, id);
  }

  @Override
  public void resetName(final long id, final long syncUpdatedAt) {
    // Bound as (syncUpdatedAt, id).
    executeUpdate(__preparedStmtOfResetName, syncUpdatedAt, id);
  }

  @Override
  public void setGroupOrder(final int newOrder, final long id) {
    // Bound as (newOrder, id); no sync time is written.
    executeUpdate(__preparedStmtOfSetGroupOrder, newOrder, id);
  }

  /**
   * Called as (id, categoryId, name, type, accentColor, order, visible, userId, allPlaylists,
   * syncUuid, syncUpdatedAt); the name is stored as original and custom name, and a null visible
   * keeps the stored value.
   */
  @Override
  public void saveGroup(final long id, final String categoryId, final String name, final String type,
                        final String accentColor, final int order, final Boolean isVisible, final long userId,
                        final boolean isAllPlaylists, final String syncUuid, final long syncUpdatedAt) {
    // name fills two placeholders and isVisible two more, so these thirteen values map onto
    // thirteen placeholders of selector 0; a null isVisible binds NULL at both.
    executeUpdate(__preparedStmtOfSaveGroup, categoryId, name, name, type, accentColor, order, isVisible,
        isVisible, userId, isAllPlaylists, syncUuid, syncUpdatedAt, id);
  }

  // ---- PlaylistSyncMappingDao ----

  @Override
  public PlaylistSyncMappingEntity findByRemoteKey(final String remoteKey) {
    // remotePlaylistUuid alone is the key here; if several local playlists map to one uuid, the
    // first stored row is returned.
    final String _sql = "SELECT * FROM playlist_sync_mapping WHERE remotePlaylistUuid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    if (remoteKey == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, remoteKey);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = mappingColumns(_cursor);
      final PlaylistSyncMappingEntity _result;
      if (_cursor.moveToFirst()) {
        _result = readMapping(_cursor, _cols);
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
  public ArrayList findMappingsByUser(final long userId) {
    // All mappings of the user, in no defined order.
    final String _sql = "SELECT * FROM playlist_sync_mapping WHERE userId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, userId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = mappingColumns(_cursor);
      final ArrayList<PlaylistSyncMappingEntity> _result = new ArrayList<PlaylistSyncMappingEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readMapping(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countByKey(final long playlistId, final long userId, final String remotePlaylistUuid) {
    // COUNT(*) yields one row, so 0 means no matching mapping.
    final String _sql = "SELECT COUNT(*) FROM playlist_sync_mapping WHERE playlistId = ? AND userId = ? AND remotePlaylistUuid = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, playlistId);
    _statement.bindLong(2, userId);
    if (remotePlaylistUuid == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, remotePlaylistUuid);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ArrayList getAll() {
    // Every mapping of every user, in storage order.
    final String _sql = "SELECT * FROM playlist_sync_mapping";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = mappingColumns(_cursor);
      final ArrayList<PlaylistSyncMappingEntity> _result = new ArrayList<PlaylistSyncMappingEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readMapping(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public PlaylistSyncMappingEntity findMappingById(final long id) {
    // The argument is matched against playlistId, so the id a caller passes is a playlist id.
    final String _sql = "SELECT * FROM playlist_sync_mapping WHERE playlistId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, id);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = mappingColumns(_cursor);
      final PlaylistSyncMappingEntity _result;
      if (_cursor.moveToFirst()) {
        _result = readMapping(_cursor, _cols);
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
  public long insertMapping(final PlaylistSyncMappingEntity mapping) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row's id as reported by the selector-10 adapter.
      final long _result = __insertionAdapterOfPlaylistSyncMappingEntity.insertAndReturnId(mapping);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void saveMapping(final PlaylistSyncMappingEntity mapping) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the selector-11 adapter and returns nothing.
      __insertionAdapterOfPlaylistSyncMappingEntity_1.insert(mapping);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /** Marks the server URLs dirty unless they already are: (playlistId, userId, remotePlaylistUuid). */
  @Override
  public int updateChecksum(final long playlistId, final long userId, final String remotePlaylistUuid) {
    // The changed-row count tells the caller whether this call set the flag: 0 means no matching
    // row or a flag that was already set.
    return executeUpdate(__preparedStmtOfUpdateChecksum, playlistId, userId, remotePlaylistUuid);
  }

  /** Marks the Xtream credentials dirty unless they already are. */
  @Override
  public int updateRemoteId(final long playlistId, final long userId, final String remotePlaylistUuid) {
    return executeUpdate(__preparedStmtOfUpdateRemoteId, playlistId, userId, remotePlaylistUuid);
  }

  /** Marks the EPG sources dirty unless they already are. */
  @Override
  public int updateStatusByKey(final long playlistId, final long userId, final String remotePlaylistUuid) {
    return executeUpdate(__preparedStmtOfUpdateStatusByKey, playlistId, userId, remotePlaylistUuid);
  }

  /** Clears the server URL dirty flag if the version is still the uploaded one. */
  @Override
  public int updateSyncTime(final long playlistId, final long userId, final long version, final String remotePlaylistUuid) {
    // version is passed last in the varargs because its placeholder follows the uuid, even though
    // the method's parameters put it third. A 0 result means the version moved on or the row is
    // gone.
    return executeUpdate(__preparedStmtOfUpdateSyncTime, playlistId, userId, remotePlaylistUuid, version);
  }

  /** Clears the Xtream credentials dirty flag if the version is still the uploaded one. */
  @Override
  public int updateMapping(final long playlistId, final long userId, final long version, final String remotePlaylistUuid) {
    // Same binding order as updateSyncTime: playlistId, userId, uuid, then version.
    return executeUpdate(__preparedStmtOfUpdateMapping, playlistId, userId, remotePlaylistUuid, version);
  }

  /** Clears the EPG sources dirty flag if the version is still the uploaded one. */
  @Override
  public int updateLocalId(final long playlistId, final long userId, final long version, final String remotePlaylistUuid) {
    return executeUpdate(__preparedStmtOfUpdateLocalId, playlistId, userId, remotePlaylistUuid, version);
  }

  /** Marks the EPG sources of the playlist dirty (EpgSourceSyncTask after an EPG rewrite). */
  @Override
  public void clearByPlaylist(final long playlistId) {
    // Binds only playlistId, so every user's mapping of the playlist is affected.
    executeUpdate(__preparedStmtOfClearByPlaylist, playlistId);
  }

  /** Marks the server URLs of the playlist dirty (PlaylistSaveTask after the URLs change). */
  @Override
  public void markServerUrlsDirty(final long playlistId) {
    // Binds only the playlist id, so it reaches every user's mapping of that playlist.
    executeUpdate(__preparedStmtOfMarkServerUrlsDirty, playlistId);
  }

  /** Marks the Xtream credentials of the playlist dirty (PlaylistSaveTask after the login changes). */
  @Override
  public void markXtreamCredentialsDirty(final long playlistId) {
    // Like markServerUrlsDirty, with its own selector-26 statement.
    executeUpdate(__preparedStmtOfMarkXtreamCredentialsDirty, playlistId);
  }

  @Override
  public int deleteOlderThan(final long userId, final Date dateTime) {
    // The Date becomes millis for the lastSyncedAt < ? comparison; if the conversion yields null,
    // NULL is bound and no row matches. Returns the number of rows deleted.
    return executeUpdate(__preparedStmtOfDeleteOlderThan, userId, StringUtils.dateToMillis(dateTime));
  }

  @Override
  public void deleteByPlaylist(final long playlistId) {
    executeUpdate(__preparedStmtOfDeleteByPlaylist, playlistId);
  }

  /** PlaylistSyncRepository passes the mapping's playlistId (the table's key). */
  @Override
  public void deleteById(final long playlistId) {
    // Same statement and binding as deleteByPlaylist.
    executeUpdate(__preparedStmtOfDeleteByPlaylist, playlistId);
  }

  @Override
  public void deleteByUser(final long userId) {
    // Removes all of the user's mappings.
    executeUpdate(__preparedStmtOfDeleteByUser, userId);
  }

  // ---- SimklDao ----

  @Override
  public boolean exists(final long userId, final long generation, final long version, final String accountId) {
    // EXISTS returns 1 or 0 in a single row, turned into a boolean below. The version column must
    // match too, so an action stored at another version makes this false.
    final String _sql = "SELECT EXISTS(SELECT 1 FROM simkl_actions WHERE userId = ? AND generation = ? AND version = ? AND accountId = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, generation);
    _statement.bindLong(3, version);
    if (accountId == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, accountId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0) != 0;
      } else {
        _result = false;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ArrayList queryActions(final long userId, final long generation, final long now, final String accountId) {
    // Actions due by now: runAfter <= now, earliest first, with older createdAt breaking ties.
    // Example: with now 1000, actions at runAfter 900 and 1000 are returned and one at 1001 is
    // not.
    final String _sql = "SELECT * FROM simkl_actions WHERE userId = ? AND generation = ? AND accountId = ? AND runAfter <= ? ORDER BY runAfter ASC, createdAt ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, generation);
    if (accountId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, accountId);
    }
    // now goes to placeholder 4 although it is the third method argument, because runAfter comes
    // last in the WHERE clause.
    _statement.bindLong(4, now);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = actionColumns(_cursor);
      final ArrayList<SimklAction> _result = new ArrayList<SimklAction>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readAction(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SimklRecord findRecord(final long userId, final String accountId, final String collection, final long generation, final String itemKey) {
    // A record's key is five columns; generation is bound third, in query order, though it is the
    // fourth argument.
    final String _sql = "SELECT * FROM simkl_records WHERE userId = ? AND accountId = ? AND generation = ? AND collection = ? AND itemKey = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 5);
    _statement.bindLong(1, userId);
    if (accountId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, accountId);
    }
    _statement.bindLong(3, generation);
    if (collection == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, collection);
    }
    if (itemKey == null) {
      _statement.bindNull(5);
    } else {
      _statement.bindString(5, itemKey);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = recordColumns(_cursor);
      final SimklRecord _result;
      if (_cursor.moveToFirst()) {
        _result = readRecord(_cursor, _cols);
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
  public ArrayList listActions(final long userId, final long generation, final String accountId) {
    // All actions of the account and generation, regardless of runAfter, oldest first.
    final String _sql = "SELECT * FROM simkl_actions WHERE userId = ? AND generation = ? AND accountId = ? ORDER BY createdAt ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, generation);
    if (accountId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, accountId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = actionColumns(_cursor);
      final ArrayList<SimklAction> _result = new ArrayList<SimklAction>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readAction(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public SimklAction findAction(final long userId, final long generation, final String accountId, final String dedupeKey) {
    // dedupeKey picks one action within the account; LIMIT 1 returns the first stored row if there
    // are duplicates.
    final String _sql = "SELECT * FROM simkl_actions WHERE userId = ? AND generation = ? AND accountId = ? AND dedupeKey = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, generation);
    if (accountId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, accountId);
    }
    if (dedupeKey == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, dedupeKey);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = actionColumns(_cursor);
      final SimklAction _result;
      if (_cursor.moveToFirst()) {
        _result = readAction(_cursor, _cols);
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
  public ArrayList listActionsByStatus(final long userId, final long generation, final String accountId, final String status) {
    // state is matched as text; a null status matches nothing.
    final String _sql = "SELECT * FROM simkl_actions WHERE userId = ? AND generation = ? AND accountId = ? AND state = ? ORDER BY createdAt ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, generation);
    if (accountId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, accountId);
    }
    if (status == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, status);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = actionColumns(_cursor);
      final ArrayList<SimklAction> _result = new ArrayList<SimklAction>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readAction(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public ArrayList listDueActions(final String accountId, final long userId, final int limit, final long generation) {
    // Ordered like queryActions but with no time filter, so actions not yet due follow the due
    // ones. LIMIT caps the count, and SQLite treats a negative limit as no cap.
    final String _sql = "SELECT * FROM simkl_actions WHERE userId = ? AND generation = ? AND accountId = ? ORDER BY runAfter ASC, createdAt ASC LIMIT ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, generation);
    if (accountId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, accountId);
    }
    // limit is bound to the fourth placeholder, although it is the third argument.
    _statement.bindLong(4, limit);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = actionColumns(_cursor);
      final ArrayList<SimklAction> _result = new ArrayList<SimklAction>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readAction(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int pendingCount(final long userId, final long generation, final String accountId) {
    // Counts every action of the account and generation, whatever its state or runAfter.
    final String _sql = "SELECT COUNT(*) FROM simkl_actions WHERE userId = ? AND generation = ? AND accountId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, generation);
    if (accountId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, accountId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public Long nextRetryAt(final long userId, final long generation, final String accountId) {
    final String _sql = "SELECT MIN(runAfter) FROM simkl_actions WHERE userId = ? AND generation = ? AND accountId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    _statement.bindLong(1, userId);
    _statement.bindLong(2, generation);
    if (accountId == null) {
      _statement.bindNull(3);
    } else {
      _statement.bindString(3, accountId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Long _result;
      // MIN over no rows gives one row holding NULL, hence the isNull check: with no actions the
      // result is null, not 0.
      if (_cursor.moveToFirst() && !_cursor.isNull(0)) {
        _result = _cursor.getLong(0);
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
   * Stores a send result on the action if it is still at the given version; returns the changed
   * row count.
   */
  @Override
  public int updateAction(final long rowId, final String status, final long scheduledAt, final String errorCode,
                          final long userId, final String entityType, final int attempts, final long generation,
                          final String entityId) {
    // Arguments are rebound in statement order under the class's field-to-column mapping. status,
    // scheduledAt, errorCode and attempts fill the SET; rowId, userId, entityType, entityId and
    // generation fill userId, generation, accountId, dedupeKey and version.
    return executeUpdate(__preparedStmtOfUpdateAction, status, scheduledAt, errorCode, attempts, rowId, userId,
        entityType, entityId, generation);
  }

  @Override
  public void deleteAction(final long userId, final long generation, final String accountId, final String dedupeKey) {
    // Removes the action at any version, unlike updateStatus.
    executeUpdate(__preparedStmtOfDeleteAction, userId, generation, accountId, dedupeKey);
  }

  @Override
  public void insertAction(final SimklAction action) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // INSERT OR REPLACE replaces a clashing row, so inserting the same action again overwrites
      // the stored one.
      __insertionAdapterOfSimklAction.insert(action);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /** Drops the actions of any other account or generation of the user. */
  @Override
  public void clearPending(final long userId, final long generation, final String accountId) {
    // The method takes (userId, generation, accountId) but binds (userId, accountId, generation),
    // matching that statement's placeholders.
    executeUpdate(__preparedStmtOfClearPending, userId, accountId, generation);
  }

  /** Drops the records of any other account or generation of the user. */
  @Override
  public void resetActions(final long userId, final long generation, final String accountId) {
    // Bound in the same (userId, accountId, generation) order as clearPending.
    executeUpdate(__preparedStmtOfResetActions, userId, accountId, generation);
  }

  /**
   * Called as (userId, generation, version, accountId, dedupeKey): removes the action only while
   * it is still at that version and returns how many rows went.
   */
  @Override
  public int updateStatus(final long userId, final long generation, final long version, final String accountId,
                          final String dedupeKey) {
    // A 0 result means no row matched at that version, so nothing was removed.
    return executeUpdate(__preparedStmtOfUpdateStatus, userId, generation, version, accountId, dedupeKey);
  }

  /** Drops the staged library records of the account and generation. */
  @Override
  public void deleteActions(final long userId, final long generation, final String accountId) {
    // Bound as (userId, accountId, generation), unlike the parameter order.
    executeUpdate(__preparedStmtOfDeleteActions, userId, accountId, generation);
  }

  @Override
  public void clearRecords(final long userId) {
    // Every record of the user goes, in all accounts and generations.
    executeUpdate(__preparedStmtOfClearRecords, userId);
  }

  @Override
  public void insertRecord(final SimklRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Uses the simkl_records adapter inside its own transaction.
      __insertionAdapterOfSimklRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /** Sets the state of every action of the account and generation. */
  @Override
  public void setStatus(final long userId, final long generation, final String accountId, final String status) {
    // status is bound first because its placeholder sits in the SET clause, before the WHERE keys.
    executeUpdate(__preparedStmtOfSetStatus, status, userId, generation, accountId);
  }

  /** Moves the next run of the account's actions to due (callers pass userId, generation, due, accountId). */
  @Override
  public void markRetry(final long userId, final long generation, final long due, final String accountId) {
    // due is bound first for the same reason: runAfter's placeholder precedes the WHERE keys.
    executeUpdate(__preparedStmtOfMarkRetry, due, userId, generation, accountId);
  }

  @Override
  public void clearActions(final long userId) {
    // Removes every queued action of the user.
    executeUpdate(__preparedStmtOfClearActions, userId);
  }

  /** Deletes the account's records whose collection starts with prefix (matched literally). */
  @Override
  public void replacePayload(final long userId, final long generation, final String accountId, final String prefix) {
    // prefix is bound twice, filling the statement's fourth and fifth placeholders.
    executeUpdate(__preparedStmtOfReplacePayload, userId, accountId, generation, prefix, prefix);
  }

  /**
   * The account's records of one collection, in itemKey order (the writers zero-pad their row
   * keys, so this is the order they were written in).
   */
  public ArrayList listActionsByType(final long userId, final long generation, final String accountId,
                                     final String collection) {
    // generation is bound third, after accountId, in query order; a null accountId or collection
    // matches nothing.
    final String _sql = "SELECT * FROM simkl_records WHERE userId = ? AND accountId = ? AND generation = ? AND collection = ? ORDER BY itemKey ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    _statement.bindLong(1, userId);
    if (accountId == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, accountId);
    }
    _statement.bindLong(3, generation);
    if (collection == null) {
      _statement.bindNull(4);
    } else {
      _statement.bindString(4, collection);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = recordColumns(_cursor);
      final ArrayList<SimklRecord> _result = new ArrayList<SimklRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readRecord(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /** Deletes the account's records of exactly this collection. */
  public void setActionPayload(final long userId, final long generation, final String accountId,
                               final String collection) {
    // Bound as (userId, accountId, generation, collection); the same statement is the second step
    // of moveStage.
    executeUpdate(__preparedStmtOfDeleteCollection, userId, accountId, generation, collection);
  }

  /**
   * Copies the account's records of collection fromCollection into toCollection; toCollection rows
   * with the same itemKey are replaced.
   */
  public void updateRecord(final long userId, final String accountId, final String fromCollection,
                           final long generation, final String toCollection) {
    // toCollection is bound first, ahead of the source key, matching the copy statement's
    // placeholders.
    executeUpdate(__preparedStmtOfCopyCollection, toCollection, userId, accountId, generation, fromCollection);
  }

  /**
   * Moves the account's records of collection fromStage to toStage: they are copied (replacing
   * toStage rows with the same itemKey) and then deleted under fromStage, in one transaction.
   */
  public void moveStage(final long userId, final String accountId, final long generation, final String fromStage,
                        final String toStage) {
    // The outer transaction makes the copy and the delete commit together, and the nested
    // transactions in executeUpdate commit only with it. If the delete throws, endTransaction
    // rolls back the copy too.
    __db.beginTransaction();
    try {
      // The copy must come first, because deleting fromStage first would leave nothing to copy.
      // Example: three records under 'staging' end as three under 'live', replacing any 'live'
      // rows with the same itemKey, and none remain under 'staging'.
      executeUpdate(__preparedStmtOfCopyCollection, toStage, userId, accountId, generation, fromStage);
      executeUpdate(__preparedStmtOfDeleteCollection, userId, accountId, generation, fromStage);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteRecord(final long userId, final String accountId, final String collection, final long generation,
                           final String itemKey) {
    executeUpdate(__preparedStmtOfDeleteRecord, userId, accountId, generation, collection, itemKey);
  }

  /** Deletes each given record by its key (userId, accountId, generation, collection, itemKey). */
  public void deleteRecords(final List records) {
    // One transaction covers the batch: all listed records are deleted or, on failure, none are;
    // an empty list commits no change.
    __db.beginTransaction();
    try {
      for (Object item : records) {
        final SimklRecord record = (SimklRecord) item;
        // Each record's key is rebuilt from its fields by the class's mapping: rowId is userId,
        // title is accountId, userId is generation, externalId is collection and type is itemKey.
        executeUpdate(__preparedStmtOfDeleteRecord, record.rowId, record.title, record.userId, record.externalId,
            record.type);
      }
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insertRecords(final List records) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The raw List is passed as an Iterable to the adapter's batch insert, and all rows share
      // this one transaction.
      __insertionAdapterOfSimklRecord.insert((Iterable) records);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public ArrayList<GroupEntity> groupsByType(final long userId, final String type) {
    // All of the user's groups of a type across playlists, custom ones included, sorted by
    // displayOrder.
    final String _sql = "SELECT * FROM groups WHERE userId = ? AND type = ? ORDER BY displayOrder ASC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    _statement.bindLong(1, userId);
    if (type == null) {
      _statement.bindNull(2);
    } else {
      _statement.bindString(2, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int[] _cols = groupColumns(_cursor);
      final ArrayList<GroupEntity> _result = new ArrayList<GroupEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        _result.add(readGroup(_cursor, _cols));
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
