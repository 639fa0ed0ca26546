package app.film;

import android.database.Cursor;
import app.content.PlaylistSyncRepository;
import app.database.adapters.GroupSqlStatements;
import app.database.adapters.TableInsertAdapter;
import app.dbutil.CursorColumns;
import app.epg3.CachedPosition;
import app.epg3.PlaylistSqlQuery;
import app.history.ChannelSyncManager;
import app.roomdb.Database;
import app.roomdb.SqlQuery;
import app.storage.SqlStatement;
import app.text.StringBuilders;
import com.bumptech.glide.d_2;
import com.google.crypto.tink.internal.h_2;
import com.google.firebase.functions.FirebaseFunctionsException;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.dao.GroupSyncDao;
import com.albevo.wave_iptv.entity.GroupSyncStateEntity;
import com.albevo.wave_iptv.entity.GroupSyncTombstoneEntity;
import com.albevo.wave_iptv.entity.PlaylistSyncMappingEntity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

//Database operations for films and group sync state, plus cleanup of sync mappings after a
//device has been unlinked from the cloud.
@SuppressWarnings("unchecked")
public final class FilmDaoImpl implements FilmDao, GroupSyncDao {
  public Object __db;

  public Object __insertionAdapterOfFilmEntity;

  public Object groupSyncAdapter;

  public Object __preparedStmtOfPruneEmptyGroups;

  public Object __preparedStmtOfDeleteGroup;

  @Override
  public GroupSyncStateEntity findState(final long playlistId) {
    // At most one row is read. The method returns null when the playlist has no sync state.
    final String _sql = "SELECT * FROM group_sync_states WHERE playlistId = ? LIMIT 1";
    final SqlQuery _statement = SqlQuery.acquire(1, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, playlistId);
    final Database _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final Cursor _cursor = _db.query(_statement);
    try {
      final int _cursorIndexOfPlaylistId = CursorColumns.getColumnIndexOrThrow("playlistId", _cursor);
      final int _cursorIndexOfUserId = CursorColumns.getColumnIndexOrThrow("userId", _cursor);
      final int _cursorIndexOfEnabled = CursorColumns.getColumnIndexOrThrow("enabled", _cursor);
      final int _cursorIndexOfDirty = CursorColumns.getColumnIndexOrThrow("dirty", _cursor);
      final int _cursorIndexOfLocalVersion = CursorColumns.getColumnIndexOrThrow("localVersion", _cursor);
      final int _cursorIndexOfRemoteCursor = CursorColumns.getColumnIndexOrThrow("remoteCursor", _cursor);
      final int _cursorIndexOfCachedPayloadJson = CursorColumns.getColumnIndexOrThrow("cachedPayloadJson", _cursor);
      final int _cursorIndexOfCachedAt = CursorColumns.getColumnIndexOrThrow("cachedAt", _cursor);
      final GroupSyncStateEntity _result;
      if (_cursor.moveToFirst()) {
        _result = new GroupSyncStateEntity();
        _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
        _result.userId = _cursor.getLong(_cursorIndexOfUserId);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfEnabled);
        // Flags are stored as integers, and any non-zero value reads as true.
        _result.enabled = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfDirty);
        _result.dirty = _tmp_1 != 0;
        _result.localVersion = _cursor.getLong(_cursorIndexOfLocalVersion);
        _result.remoteCursor = _cursor.getLong(_cursorIndexOfRemoteCursor);
        // Only cachedPayloadJson is treated as nullable. The other columns are read directly.
        if (_cursor.isNull(_cursorIndexOfCachedPayloadJson)) {
          _result.cachedPayloadJson = null;
        } else {
          _result.cachedPayloadJson = _cursor.getString(_cursorIndexOfCachedPayloadJson);
        }
        _result.cachedAt = _cursor.getLong(_cursorIndexOfCachedAt);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if reading a column throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clearGroup(final long userId, final long playlistId) {
    final Database _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final h_2 _statementPool = (PlaylistSqlQuery) this.__preparedStmtOfDeleteGroup;
    final SqlStatement _stmt = _statementPool.a();
    // Bound as userId, then playlistId. The pooled statement's placeholders must follow that
    // order.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, playlistId);
    try {
      _db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        _db.setTransactionSuccessful();
      } finally {
        _db.endTransaction();
      }
    } finally {
      // The statement goes back to the pool even if the delete or the transaction throws.
      _statementPool.k(_stmt);
    }
  }

  @Override
  public int countByPlaylistId(final long userId, final long playlistId) {
    final Database _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final h_2 _statementPool = (GroupSqlStatements) this.groupSyncAdapter;
    final SqlStatement _stmt = _statementPool.a();
    // Unlike clearGroup, playlistId is bound first and userId second.
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, userId);
    try {
      _db.beginTransaction();
      try {
        // The value returned is the number of rows affected by executeUpdateDelete, not the result
        // of a SELECT count.
        final int _result = _stmt.executeUpdateDelete();
        _db.setTransactionSuccessful();
        return _result;
      } finally {
        _db.endTransaction();
      }
    } finally {
      _statementPool.k(_stmt);
    }
  }

  @Override
  public ArrayList findHistory(final long userId, final long playlistId) {
    // Returns one row per groupId with the number of films in that group. Films with a null
    // groupId form a single row of their own.
    final String _sql = "SELECT groupId, COUNT(id) as count FROM films WHERE userId = ? AND playlistId = ? GROUP BY groupId";
    final SqlQuery _statement = SqlQuery.acquire(2, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    final Database _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final Cursor _cursor = _db.query(_statement);
    try {
      final ArrayList<CachedPosition> _result = new ArrayList<CachedPosition>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final CachedPosition _item;
        _item = new CachedPosition();
        // The groupId goes into positionMs, which is null for the null group, and the count goes
        // into retryCount. Columns are read by position, so the SELECT order must not change.
        if (_cursor.isNull(0)) {
          _item.positionMs = null;
        } else {
          _item.positionMs = _cursor.getLong(0);
        }
        _item.retryCount = _cursor.getInt(1);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void clearAll(final long playlistId, final ArrayList syncUuids) {
    final Database _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final StringBuilder _stringBuilder = new StringBuilder();
    // playlistId takes placeholder 1 and each uuid follows from 2 onward. For example, two uuids
    // give three arguments.
    _stringBuilder.append("DELETE FROM group_sync_tombstones WHERE playlistId = ? AND syncUuid IN (");
    final int _inputSize = syncUuids.size();
    d_2.a(_inputSize, _stringBuilder);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final SqlStatement _stmt = _db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 2;
    for (Object _item : syncUuids) {
      // Every entry must be a String. Any other type throws a ClassCastException before the delete
      // runs.
      _stmt.bindString(_argIndex, (String) _item);
      _argIndex++;
    }
    _db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      _db.setTransactionSuccessful();
    } finally {
      _db.endTransaction();
    }
  }

  @Override
  public boolean exists(final String groupName) {
    // COUNT(*) > 0 always yields exactly one row holding 0 or 1. The else branch only covers an
    // empty cursor.
    final String _sql = "SELECT COUNT(*) > 0 FROM films WHERE groupe = ?";
    final SqlQuery _statement = SqlQuery.acquire(1, _sql);
    int _argIndex = 1;
    _statement.bindString(_argIndex, groupName);
    final Database _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final Cursor _cursor = _db.query(_statement);
    try {
      final boolean _result;
      if (_cursor.moveToFirst()) {
        final int _tmp;
        _tmp = _cursor.getInt(0);
        _result = _tmp != 0;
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
  public void insertTombstone(final GroupSyncTombstoneEntity tombstone) {
    final Database _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    // The insert runs in its own transaction. If it throws, endTransaction rolls it back because
    // setTransactionSuccessful was never reached.
    _db.beginTransaction();
    try {
      ((TableInsertAdapter) this.__insertionAdapterOfFilmEntity).insert(tombstone);
      _db.setTransactionSuccessful();
    } finally {
      _db.endTransaction();
    }
  }

  @Override
  public ArrayList findByGroupAndCategory(final long userId, final long playlistId,
      final String namePattern) {
    // namePattern is passed to LIKE as given, so the caller must supply any wildcards. Results are
    // capped with no ORDER BY, so which rows come back past the cap is not fixed.
    final String _sql = "SELECT * FROM films WHERE userId = ? AND playlistId = ? AND nom LIKE ? LIMIT ?";
    final SqlQuery _statement = SqlQuery.acquire(4, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    _statement.bindLong(_argIndex, playlistId);
    _argIndex = 3;
    _statement.bindString(_argIndex, namePattern);
    _argIndex = 4;
    // The cap of 60 rows is fixed here and is not a parameter.
    _statement.bindLong(_argIndex, 60);
    final Database _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final Cursor _cursor = _db.query(_statement);
    try {
      final int _cursorIndexOfId = CursorColumns.getColumnIndexOrThrow("id", _cursor);
      final int _cursorIndexOfIdGroupe = CursorColumns.getColumnIndexOrThrow("idGroupe", _cursor);
      final int _cursorIndexOfNom = CursorColumns.getColumnIndexOrThrow("nom", _cursor);
      final int _cursorIndexOfUrlStream = CursorColumns.getColumnIndexOrThrow("urlStream", _cursor);
      final int _cursorIndexOfLogoUrl = CursorColumns.getColumnIndexOrThrow("logoUrl", _cursor);
      final int _cursorIndexOfDescription = CursorColumns.getColumnIndexOrThrow("description", _cursor);
      final int _cursorIndexOfNote = CursorColumns.getColumnIndexOrThrow("note", _cursor);
      final int _cursorIndexOfGroupe = CursorColumns.getColumnIndexOrThrow("groupe", _cursor);
      final int _cursorIndexOfCategoryId = CursorColumns.getColumnIndexOrThrow("category_id", _cursor);
      final int _cursorIndexOfType = CursorColumns.getColumnIndexOrThrow("type", _cursor);
      final int _cursorIndexOfTvgId = CursorColumns.getColumnIndexOrThrow("tvgId", _cursor);
      final int _cursorIndexOfQualite = CursorColumns.getColumnIndexOrThrow("qualite", _cursor);
      final int _cursorIndexOfLangue = CursorColumns.getColumnIndexOrThrow("langue", _cursor);
      final int _cursorIndexOfAnnee = CursorColumns.getColumnIndexOrThrow("annee", _cursor);
      final int _cursorIndexOfBackdropUrl = CursorColumns.getColumnIndexOrThrow("backdropUrl", _cursor);
      final int _cursorIndexOfRealisateur = CursorColumns.getColumnIndexOrThrow("realisateur", _cursor);
      final int _cursorIndexOfActeurs = CursorColumns.getColumnIndexOrThrow("acteurs", _cursor);
      final int _cursorIndexOfGenres = CursorColumns.getColumnIndexOrThrow("genres", _cursor);
      final int _cursorIndexOfDuree = CursorColumns.getColumnIndexOrThrow("duree", _cursor);
      final int _cursorIndexOfDateSortie = CursorColumns.getColumnIndexOrThrow("dateSortie", _cursor);
      final int _cursorIndexOfTrailerUrl = CursorColumns.getColumnIndexOrThrow("trailerUrl", _cursor);
      final int _cursorIndexOfDateAjout = CursorColumns.getColumnIndexOrThrow("dateAjout", _cursor);
      final int _cursorIndexOfExtension = CursorColumns.getColumnIndexOrThrow("extension", _cursor);
      final int _cursorIndexOfFilmProgress = CursorColumns.getColumnIndexOrThrow("film_progress", _cursor);
      final int _cursorIndexOfFilmDuration = CursorColumns.getColumnIndexOrThrow("film_duration", _cursor);
      final int _cursorIndexOfIsWatched = CursorColumns.getColumnIndexOrThrow("is_watched", _cursor);
      final int _cursorIndexOfGroupOrder = CursorColumns.getColumnIndexOrThrow("group_order", _cursor);
      final int _cursorIndexOfTmdbId = CursorColumns.getColumnIndexOrThrow("tmdb_id", _cursor);
      final int _cursorIndexOfUserId = CursorColumns.getColumnIndexOrThrow("userId", _cursor);
      final int _cursorIndexOfPlaylistId = CursorColumns.getColumnIndexOrThrow("playlistId", _cursor);
      final int _cursorIndexOfGroupId = CursorColumns.getColumnIndexOrThrow("groupId", _cursor);
      final ArrayList<FilmEntity> _result = new ArrayList<FilmEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FilmEntity _item;
        _item = new FilmEntity();
        // Columns are copied into fields by this fixed pairing, which does not follow the names.
        // For example, id goes into type, nom into title, and groupId into fileSize. findByIds
        // uses the same pairing, and the two must change together.
        _item.type = _cursor.getInt(_cursorIndexOfId);
        _item.rank = _cursor.getInt(_cursorIndexOfIdGroupe);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfNom);
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.originalTitle = null;
        } else {
          _item.originalTitle = _cursor.getString(_cursorIndexOfUrlStream);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.releaseDate = null;
        } else {
          _item.releaseDate = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.imageUrl = null;
        } else {
          _item.imageUrl = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _item.posterUrl = null;
        } else {
          _item.posterUrl = _cursor.getString(_cursorIndexOfNote);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.setGenre(null);
        } else {
          _item.setGenre(_cursor.getString(_cursorIndexOfGroupe));
        }
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.language = null;
        } else {
          _item.language = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _item.quality = null;
        } else {
          _item.quality = _cursor.getString(_cursorIndexOfTvgId);
        }
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _item.country = null;
        } else {
          _item.country = _cursor.getString(_cursorIndexOfQualite);
        }
        if (_cursor.isNull(_cursorIndexOfLangue)) {
          _item.runtime = null;
        } else {
          _item.runtime = _cursor.getString(_cursorIndexOfLangue);
        }
        if (_cursor.isNull(_cursorIndexOfAnnee)) {
          _item.score = null;
        } else {
          _item.score = _cursor.getInt(_cursorIndexOfAnnee);
        }
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _item.subtitleUrl = null;
        } else {
          _item.subtitleUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        if (_cursor.isNull(_cursorIndexOfRealisateur)) {
          _item.streamUrl = null;
        } else {
          _item.streamUrl = _cursor.getString(_cursorIndexOfRealisateur);
        }
        if (_cursor.isNull(_cursorIndexOfActeurs)) {
          _item.tmdbId = null;
        } else {
          _item.tmdbId = _cursor.getString(_cursorIndexOfActeurs);
        }
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _item.director = null;
        } else {
          _item.director = _cursor.getString(_cursorIndexOfGenres);
        }
        if (_cursor.isNull(_cursorIndexOfDuree)) {
          _item.cast = null;
        } else {
          _item.cast = _cursor.getString(_cursorIndexOfDuree);
        }
        if (_cursor.isNull(_cursorIndexOfDateSortie)) {
          _item.writer = null;
        } else {
          _item.writer = _cursor.getString(_cursorIndexOfDateSortie);
        }
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _item.firstAired = null;
        } else {
          _item.firstAired = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        // Columns read without an isNull check are assumed to be non-null.
        _item.episodeCount = _cursor.getInt(_cursorIndexOfDateAjout);
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _item.studio = null;
        } else {
          _item.studio = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.addedTime = _cursor.getLong(_cursorIndexOfFilmProgress);
        _item.updatedTime = _cursor.getLong(_cursorIndexOfFilmDuration);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _item.favorite = _tmp != 0;
        _item.watchProgress = _cursor.getInt(_cursorIndexOfGroupOrder);
        if (_cursor.isNull(_cursorIndexOfTmdbId)) {
          _item.setTrailerUrl(null);
        } else {
          _item.setTrailerUrl(_cursor.getString(_cursorIndexOfTmdbId));
        }
        _item.startTime = _cursor.getLong(_cursorIndexOfUserId);
        _item.endTime = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.fileSize = null;
        } else {
          _item.fileSize = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int countPending(final long serverChannelId) {
    final Database _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final h_2 _statementPool = (GroupSqlStatements) this.__preparedStmtOfPruneEmptyGroups;
    final SqlStatement _stmt = _statementPool.a();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, serverChannelId);
    try {
      _db.beginTransaction();
      try {
        // As in countByPlaylistId, the result is the affected row count from executeUpdateDelete.
        final int _result = _stmt.executeUpdateDelete();
        _db.setTransactionSuccessful();
        return _result;
      } finally {
        _db.endTransaction();
      }
    } finally {
      // The pooled statement is returned here whether or not the update succeeded.
      _statementPool.k(_stmt);
    }
  }

  // When the server reports this device as unlinked, drop the local sync mappings of the listed
  // remote playlists, unless another sync run has started since the request was made.
  public void handleDeviceUnlinked(Exception error, long userId, long expectedSequence) {
    Map<String, Object> details;
    if (error instanceof FirebaseFunctionsException) {
      details = asMap(((FirebaseFunctionsException) error).getDetails());
    } else {
      details = null;
    }
    // Any other error type, or one without details, is not an unlink notice and changes nothing.
    if (details == null) return;
    // The reason must match exactly. Any other reason returns without changes.
    if (!"cloud_device_unlinked".equals(details.get("reason"))) return;
    Object rawUuids = details.get("remotePlaylistUuids");
    // If the uuid field is missing or is not a list, nothing is deleted.
    if (!(rawUuids instanceof List<?>)) return;
    HashSet<String> remoteUuids = new HashSet<>();
    for (Object item : (List<?>) rawUuids) {
      // Non-string entries are skipped. At most 2,000 distinct uuids are kept, so a mapping whose
      // uuid is listed past that cap stays in place.
      if (item instanceof String && remoteUuids.size() < 2_000) {
        remoteUuids.add((String) item);
      }
    }
    PlaylistSyncRepository repository = (PlaylistSyncRepository) groupSyncAdapter;
    synchronized (PlaylistSyncRepository.lock) {
      // Only the run whose expected sequence is still current may prune. If any other sync run has
      // moved the counter since, this one returns without touching mappings. The check and the
      // increment share one lock, so two runs holding the same expected value cannot both get past
      // it.
      if (PlaylistSyncRepository.sequence.get() != expectedSequence) return;
      // Bumping the counter here makes any other run still holding the old value stop at its own
      // check.
      PlaylistSyncRepository.sequence.incrementAndGet();
      List<PlaylistSyncMappingEntity> items =
          repository.playlistSyncDao.findByUserId(userId);
      for (PlaylistSyncMappingEntity item : items) {
        // Only this user's mappings whose remote uuid was listed are removed. All others are kept.
        if (remoteUuids.contains(item.remotePlaylistUuid)) {
          // The identity store entry is dropped before the database row, and both happen while the
          // lock is held.
          repository.identityStore.remove(item);
          repository.playlistSyncDao.deleteByPlaylist(item.playlistId);
        }
      }
    }
  }

  @Override
  public int saveFilm(final long userId, final long playlistId, final String categoryId,
      final ArrayList groupIds, final long newGroupId, final String newGroupName,
      final int groupOrder) {
    final Database _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    final StringBuilder _stringBuilder = new StringBuilder();
    // Placeholders 1 to 6 take the fixed values bound below, in this order. The group ids fill
    // placeholder 7 onward, one per list entry.
    _stringBuilder.append("UPDATE films SET groupId = ?, groupe = ?, group_order = ? WHERE userId = ? AND playlistId = ? AND category_id = ? AND groupId IN (");
    final int _inputSize = groupIds.size();
    d_2.a(_inputSize, _stringBuilder);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // This statement is compiled on every call rather than taken from a pool, because the number
    // of IN placeholders depends on groupIds. For example, three ids give placeholders 7, 8 and 9.
    final SqlStatement _stmt = _db.compileStatement(_sql);
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, newGroupId);
    _argIndex = 2;
    _stmt.bindString(_argIndex, newGroupName);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, groupOrder);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, userId);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, playlistId);
    _argIndex = 6;
    _stmt.bindString(_argIndex, categoryId);
    _argIndex = 7;
    for (Object _entry : groupIds) {
      final Long _item = (Long) _entry;
      // A null id is bound as NULL, which never equals any groupId under IN. Rows with a null
      // groupId are therefore never moved.
      if (_item == null) {
        _stmt.bindNull(_argIndex);
      } else {
        _stmt.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    _db.beginTransaction();
    try {
      // Returns the number of rows moved into the new group, or 0 when no row matched.
      final int _result = _stmt.executeUpdateDelete();
      _db.setTransactionSuccessful();
      return _result;
    } finally {
      _db.endTransaction();
    }
  }

  @Override
  public ArrayList findByIds(final long userId, final List tmdbIds) {
    final Database _db = (AppDatabase_Impl) this.__db;
    final StringBuilder _stringBuilder = StringBuilders.of("SELECT * FROM films WHERE userId = ? AND tmdb_id IN (");
    // A null list still produces one placeholder, which is bound to NULL below. Because IN (NULL)
    // never matches, the query returns an empty list instead of failing.
    final int _inputSize = tmdbIds == null ? 1 : tmdbIds.size();
    d_2.a(_inputSize, _stringBuilder);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    // The extra argument is userId at index 1, and the ids start at index 2. For example, three
    // ids give four arguments.
    final SqlQuery _statement = SqlQuery.acquire(_inputSize + 1, _sql);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, userId);
    _argIndex = 2;
    if (tmdbIds == null) {
      _statement.bindNull(_argIndex);
    } else {
      for (String _tmdbId : (List<String>) tmdbIds) {
        _statement.bindString(_argIndex, _tmdbId);
        _argIndex++;
      }
    }
    _db.assertNotMainThread();
    final Cursor _cursor = _db.query(_statement);
    try {
      final int _cursorIndexOfId = CursorColumns.getColumnIndexOrThrow("id", _cursor);
      final int _cursorIndexOfIdGroupe = CursorColumns.getColumnIndexOrThrow("idGroupe", _cursor);
      final int _cursorIndexOfNom = CursorColumns.getColumnIndexOrThrow("nom", _cursor);
      final int _cursorIndexOfUrlStream = CursorColumns.getColumnIndexOrThrow("urlStream", _cursor);
      final int _cursorIndexOfLogoUrl = CursorColumns.getColumnIndexOrThrow("logoUrl", _cursor);
      final int _cursorIndexOfDescription = CursorColumns.getColumnIndexOrThrow("description", _cursor);
      final int _cursorIndexOfNote = CursorColumns.getColumnIndexOrThrow("note", _cursor);
      final int _cursorIndexOfGroupe = CursorColumns.getColumnIndexOrThrow("groupe", _cursor);
      final int _cursorIndexOfCategoryId = CursorColumns.getColumnIndexOrThrow("category_id", _cursor);
      final int _cursorIndexOfType = CursorColumns.getColumnIndexOrThrow("type", _cursor);
      final int _cursorIndexOfTvgId = CursorColumns.getColumnIndexOrThrow("tvgId", _cursor);
      final int _cursorIndexOfQualite = CursorColumns.getColumnIndexOrThrow("qualite", _cursor);
      final int _cursorIndexOfLangue = CursorColumns.getColumnIndexOrThrow("langue", _cursor);
      final int _cursorIndexOfAnnee = CursorColumns.getColumnIndexOrThrow("annee", _cursor);
      final int _cursorIndexOfBackdropUrl = CursorColumns.getColumnIndexOrThrow("backdropUrl", _cursor);
      final int _cursorIndexOfRealisateur = CursorColumns.getColumnIndexOrThrow("realisateur", _cursor);
      final int _cursorIndexOfActeurs = CursorColumns.getColumnIndexOrThrow("acteurs", _cursor);
      final int _cursorIndexOfGenres = CursorColumns.getColumnIndexOrThrow("genres", _cursor);
      final int _cursorIndexOfDuree = CursorColumns.getColumnIndexOrThrow("duree", _cursor);
      final int _cursorIndexOfDateSortie = CursorColumns.getColumnIndexOrThrow("dateSortie", _cursor);
      final int _cursorIndexOfTrailerUrl = CursorColumns.getColumnIndexOrThrow("trailerUrl", _cursor);
      final int _cursorIndexOfDateAjout = CursorColumns.getColumnIndexOrThrow("dateAjout", _cursor);
      final int _cursorIndexOfExtension = CursorColumns.getColumnIndexOrThrow("extension", _cursor);
      final int _cursorIndexOfFilmProgress = CursorColumns.getColumnIndexOrThrow("film_progress", _cursor);
      final int _cursorIndexOfFilmDuration = CursorColumns.getColumnIndexOrThrow("film_duration", _cursor);
      final int _cursorIndexOfIsWatched = CursorColumns.getColumnIndexOrThrow("is_watched", _cursor);
      final int _cursorIndexOfGroupOrder = CursorColumns.getColumnIndexOrThrow("group_order", _cursor);
      final int _cursorIndexOfTmdbId = CursorColumns.getColumnIndexOrThrow("tmdb_id", _cursor);
      final int _cursorIndexOfUserId = CursorColumns.getColumnIndexOrThrow("userId", _cursor);
      final int _cursorIndexOfPlaylistId = CursorColumns.getColumnIndexOrThrow("playlistId", _cursor);
      final int _cursorIndexOfGroupId = CursorColumns.getColumnIndexOrThrow("groupId", _cursor);
      final ArrayList<FilmEntity> _result = new ArrayList<FilmEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FilmEntity _item;
        _item = new FilmEntity();
        _item.type = _cursor.getInt(_cursorIndexOfId);
        _item.rank = _cursor.getInt(_cursorIndexOfIdGroupe);
        if (_cursor.isNull(_cursorIndexOfNom)) {
          _item.title = null;
        } else {
          _item.title = _cursor.getString(_cursorIndexOfNom);
        }
        if (_cursor.isNull(_cursorIndexOfUrlStream)) {
          _item.originalTitle = null;
        } else {
          _item.originalTitle = _cursor.getString(_cursorIndexOfUrlStream);
        }
        if (_cursor.isNull(_cursorIndexOfLogoUrl)) {
          _item.releaseDate = null;
        } else {
          _item.releaseDate = _cursor.getString(_cursorIndexOfLogoUrl);
        }
        if (_cursor.isNull(_cursorIndexOfDescription)) {
          _item.imageUrl = null;
        } else {
          _item.imageUrl = _cursor.getString(_cursorIndexOfDescription);
        }
        if (_cursor.isNull(_cursorIndexOfNote)) {
          _item.posterUrl = null;
        } else {
          _item.posterUrl = _cursor.getString(_cursorIndexOfNote);
        }
        if (_cursor.isNull(_cursorIndexOfGroupe)) {
          _item.setGenre(null);
        } else {
          _item.setGenre(_cursor.getString(_cursorIndexOfGroupe));
        }
        if (_cursor.isNull(_cursorIndexOfCategoryId)) {
          _item.description = null;
        } else {
          _item.description = _cursor.getString(_cursorIndexOfCategoryId);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.language = null;
        } else {
          _item.language = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfTvgId)) {
          _item.quality = null;
        } else {
          _item.quality = _cursor.getString(_cursorIndexOfTvgId);
        }
        if (_cursor.isNull(_cursorIndexOfQualite)) {
          _item.country = null;
        } else {
          _item.country = _cursor.getString(_cursorIndexOfQualite);
        }
        if (_cursor.isNull(_cursorIndexOfLangue)) {
          _item.runtime = null;
        } else {
          _item.runtime = _cursor.getString(_cursorIndexOfLangue);
        }
        if (_cursor.isNull(_cursorIndexOfAnnee)) {
          _item.score = null;
        } else {
          _item.score = _cursor.getInt(_cursorIndexOfAnnee);
        }
        if (_cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _item.subtitleUrl = null;
        } else {
          _item.subtitleUrl = _cursor.getString(_cursorIndexOfBackdropUrl);
        }
        if (_cursor.isNull(_cursorIndexOfRealisateur)) {
          _item.streamUrl = null;
        } else {
          _item.streamUrl = _cursor.getString(_cursorIndexOfRealisateur);
        }
        if (_cursor.isNull(_cursorIndexOfActeurs)) {
          _item.tmdbId = null;
        } else {
          _item.tmdbId = _cursor.getString(_cursorIndexOfActeurs);
        }
        if (_cursor.isNull(_cursorIndexOfGenres)) {
          _item.director = null;
        } else {
          _item.director = _cursor.getString(_cursorIndexOfGenres);
        }
        if (_cursor.isNull(_cursorIndexOfDuree)) {
          _item.cast = null;
        } else {
          _item.cast = _cursor.getString(_cursorIndexOfDuree);
        }
        if (_cursor.isNull(_cursorIndexOfDateSortie)) {
          _item.writer = null;
        } else {
          _item.writer = _cursor.getString(_cursorIndexOfDateSortie);
        }
        if (_cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _item.firstAired = null;
        } else {
          _item.firstAired = _cursor.getString(_cursorIndexOfTrailerUrl);
        }
        _item.episodeCount = _cursor.getInt(_cursorIndexOfDateAjout);
        if (_cursor.isNull(_cursorIndexOfExtension)) {
          _item.studio = null;
        } else {
          _item.studio = _cursor.getString(_cursorIndexOfExtension);
        }
        _item.addedTime = _cursor.getLong(_cursorIndexOfFilmProgress);
        _item.updatedTime = _cursor.getLong(_cursorIndexOfFilmDuration);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
        _item.favorite = _tmp != 0;
        _item.watchProgress = _cursor.getInt(_cursorIndexOfGroupOrder);
        if (_cursor.isNull(_cursorIndexOfTmdbId)) {
          _item.setTrailerUrl(null);
        } else {
          _item.setTrailerUrl(_cursor.getString(_cursorIndexOfTmdbId));
        }
        _item.startTime = _cursor.getLong(_cursorIndexOfUserId);
        _item.endTime = _cursor.getLong(_cursorIndexOfPlaylistId);
        if (_cursor.isNull(_cursorIndexOfGroupId)) {
          _item.fileSize = null;
        } else {
          _item.fileSize = _cursor.getLong(_cursorIndexOfGroupId);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  public boolean isRemotePlaylistMatch(
      long playlistId, long userId, String remotePlaylistUuid) {
    // If the given uuid yields null, the method returns false before any lookup.
    String expected = trimmedOrNull(remotePlaylistUuid);
    if (expected == null) return false;
    PlaylistSyncMappingEntity item =
        ((PlaylistSyncRepository) groupSyncAdapter).playlistSyncDao.findByPlaylistId(playlistId);
    // The mapping must exist and belong to the same user. It must also carry the same uuid once
    // both sides have gone through trimmedOrNull.
    return item != null
        && item.userId == userId
        && expected.equals(trimmedOrNull(item.remotePlaylistUuid));
  }

  @Override
  public ArrayList findByFilter(final ChannelSyncManager query) {
    final Database _db = (AppDatabase_Impl) this.__db;
    _db.assertNotMainThread();
    // The caller builds and owns the query. It is not released here; only the cursor is closed.
    final Cursor _cursor = _db.query(query);
    try {
      final ArrayList<FilmEntity> _result = new ArrayList<FilmEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FilmEntity _item;
        // Row mapping is delegated to cursorToFilm, so its column pairing decides what this method
        // returns.
        _item = cursorToFilm(_cursor);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }

}
