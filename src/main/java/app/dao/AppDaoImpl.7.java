package app.dao;

import android.database.Cursor;
import android.os.Handler;
import app.color.PinnedListStore;
import app.contracts.DatabaseDao;
import app.core.DispatchTask;
import app.core.PlaylistCloner;
import app.core.SyncDaoImpl;
import app.database.adapters.ReminderSportsTraktStatements;
import app.database.adapters.TableInsertAdapter;
import app.privavia.sync.AuthStore;
import app.privavia.sync.PrivaViaRepository;
import app.onboarding.callbacks.LatencyCache;
import app.persistence.BaseDatabase;
import app.persistence.SqlQuery;
import app.storage.SupportSqliteStatement;
import app.support.AppUtils;
import app.wave.util.CacheEntry;
import com.google.crypto.tink.internal.h_2;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.RecordingDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.dao.SerieProgressDao;
import com.albevo.wave_iptv.dao.StalkerConfigDao;
import com.albevo.wave_iptv.dao.TraktLocalBindingDao;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.entity.SerieProgressEntity;
import com.albevo.wave_iptv.entity.TraktLocalBindingEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import org.json.JSONObject;

/**
 * This one class stands behind several DAO interfaces, and its four fields are untyped. Each
 * method casts host, store, insertAdapter or support to its own type. An instance can therefore
 * serve only the methods whose casts match the objects it holds; any other method fails with a
 * ClassCastException on its first cast.
 */
public final class AppDaoImpl implements MovieFavoriteDao, RecordingDao, SerieFavoriteDao, SerieProgressDao, StalkerConfigDao, TraktLocalBindingDao, DatabaseDao {
    public Object host;
    public Object insertAdapter;
    public Object support;
    public Object store;

        /**
         * Returns every recording, newest createdAt first. An empty table gives an empty list, not
         * null.
         */
        @Override
        public ArrayList findAllRecordings() {
            final SqlQuery _statement = SqlQuery.acquire(0, "SELECT * FROM recordings ORDER BY createdAt DESC");
            final BaseDatabase db = (AppDatabase_Impl) host;
            // This check runs before the query is built into a cursor, so a call from the main
            // thread stops before reading the database.
            db.assertNotMainThread();
            final Cursor _cursor = db.query(_statement);
            try {
                // Column positions are looked up by name once, before the loop, and each row is
                // then read by index.
                final int _cursorIndexOfId = AppUtils.getColumnIndexOrThrow("id", _cursor);
                final int _cursorIndexOfUserId = AppUtils.getColumnIndexOrThrow("userId", _cursor);
                final int _cursorIndexOfPlaylistId = AppUtils.getColumnIndexOrThrow("playlistId", _cursor);
                final int _cursorIndexOfChannelId = AppUtils.getColumnIndexOrThrow("channelId", _cursor);
                final int _cursorIndexOfChannelTvgId = AppUtils.getColumnIndexOrThrow("channelTvgId", _cursor);
                final int _cursorIndexOfGroupId = AppUtils.getColumnIndexOrThrow("groupId", _cursor);
                final int _cursorIndexOfIsCustomGroupContext = AppUtils.getColumnIndexOrThrow("isCustomGroupContext", _cursor);
                final int _cursorIndexOfChannelName = AppUtils.getColumnIndexOrThrow("channelName", _cursor);
                final int _cursorIndexOfChannelLogoUrl = AppUtils.getColumnIndexOrThrow("channelLogoUrl", _cursor);
                final int _cursorIndexOfTitle = AppUtils.getColumnIndexOrThrow("title", _cursor);
                final int _cursorIndexOfDescription = AppUtils.getColumnIndexOrThrow("description", _cursor);
                final int _cursorIndexOfNote = AppUtils.getColumnIndexOrThrow("note", _cursor);
                final int _cursorIndexOfProgramStartUtcMillis = AppUtils.getColumnIndexOrThrow("programStartUtcMillis", _cursor);
                final int _cursorIndexOfProgramEndUtcMillis = AppUtils.getColumnIndexOrThrow("programEndUtcMillis", _cursor);
                final int _cursorIndexOfStartPaddingMinutes = AppUtils.getColumnIndexOrThrow("startPaddingMinutes", _cursor);
                final int _cursorIndexOfEndPaddingMinutes = AppUtils.getColumnIndexOrThrow("endPaddingMinutes", _cursor);
                final int _cursorIndexOfEffectiveStartUtcMillis = AppUtils.getColumnIndexOrThrow("effectiveStartUtcMillis", _cursor);
                final int _cursorIndexOfEffectiveEndUtcMillis = AppUtils.getColumnIndexOrThrow("effectiveEndUtcMillis", _cursor);
                final int _cursorIndexOfEpgProgramId = AppUtils.getColumnIndexOrThrow("epgProgramId", _cursor);
                final int _cursorIndexOfSourceUrl = AppUtils.getColumnIndexOrThrow("sourceUrl", _cursor);
                final int _cursorIndexOfProgramIconUrl = AppUtils.getColumnIndexOrThrow("programIconUrl", _cursor);
                final int _cursorIndexOfPlaybackUri = AppUtils.getColumnIndexOrThrow("playbackUri", _cursor);
                final int _cursorIndexOfOutputPath = AppUtils.getColumnIndexOrThrow("outputPath", _cursor);
                final int _cursorIndexOfIsHls = AppUtils.getColumnIndexOrThrow("isHls", _cursor);
                final int _cursorIndexOfStatus = AppUtils.getColumnIndexOrThrow("status", _cursor);
                final int _cursorIndexOfCreatedAt = AppUtils.getColumnIndexOrThrow("createdAt", _cursor);
                final int _cursorIndexOfUpdatedAt = AppUtils.getColumnIndexOrThrow("updatedAt", _cursor);
                final int _cursorIndexOfStartedAt = AppUtils.getColumnIndexOrThrow("startedAt", _cursor);
                final int _cursorIndexOfCompletedAt = AppUtils.getColumnIndexOrThrow("completedAt", _cursor);
                final int _cursorIndexOfBytesRecorded = AppUtils.getColumnIndexOrThrow("bytesRecorded", _cursor);
                final int _cursorIndexOfFailureReason = AppUtils.getColumnIndexOrThrow("failureReason", _cursor);
                // Sized to the row count so the list does not grow while rows are added.
                final ArrayList<RecordingEntity> _result = new ArrayList<RecordingEntity>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final RecordingEntity _item;
                    _item = new RecordingEntity();
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                    _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                    _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                    _item.channelId = _cursor.getInt(_cursorIndexOfChannelId);
                    // Text columns that may hold NULL are checked first so the field gets an
                    // explicit null.
                    if (_cursor.isNull(_cursorIndexOfChannelTvgId)) {
                        _item.channelTvgId = null;
                    } else {
                        _item.channelTvgId = _cursor.getString(_cursorIndexOfChannelTvgId);
                    }
                    _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                    final int _tmp;
                    // Booleans are stored as integers, and any nonzero value reads as true.
                    _tmp = _cursor.getInt(_cursorIndexOfIsCustomGroupContext);
                    _item.isCustomGroupContext = _tmp != 0;
                    if (_cursor.isNull(_cursorIndexOfChannelName)) {
                        _item.channelName = null;
                    } else {
                        _item.channelName = _cursor.getString(_cursorIndexOfChannelName);
                    }
                    if (_cursor.isNull(_cursorIndexOfChannelLogoUrl)) {
                        _item.channelLogoUrl = null;
                    } else {
                        _item.channelLogoUrl = _cursor.getString(_cursorIndexOfChannelLogoUrl);
                    }
                    if (_cursor.isNull(_cursorIndexOfTitle)) {
                        _item.title = null;
                    } else {
                        _item.title = _cursor.getString(_cursorIndexOfTitle);
                    }
                    if (_cursor.isNull(_cursorIndexOfDescription)) {
                        _item.description = null;
                    } else {
                        _item.description = _cursor.getString(_cursorIndexOfDescription);
                    }
                    if (_cursor.isNull(_cursorIndexOfNote)) {
                        _item.note = null;
                    } else {
                        _item.note = _cursor.getString(_cursorIndexOfNote);
                    }
                    // Numeric columns are read without a null check. A NULL stored in one of them
                    // comes back as the cursor's numeric default rather than as an error.
                    _item.programStartUtcMillis = _cursor.getLong(_cursorIndexOfProgramStartUtcMillis);
                    _item.programEndUtcMillis = _cursor.getLong(_cursorIndexOfProgramEndUtcMillis);
                    _item.startPaddingMinutes = _cursor.getInt(_cursorIndexOfStartPaddingMinutes);
                    _item.endPaddingMinutes = _cursor.getInt(_cursorIndexOfEndPaddingMinutes);
                    _item.effectiveStartUtcMillis = _cursor.getLong(_cursorIndexOfEffectiveStartUtcMillis);
                    _item.effectiveEndUtcMillis = _cursor.getLong(_cursorIndexOfEffectiveEndUtcMillis);
                    _item.epgProgramId = _cursor.getLong(_cursorIndexOfEpgProgramId);
                    if (_cursor.isNull(_cursorIndexOfSourceUrl)) {
                        _item.sourceUrl = null;
                    } else {
                        _item.sourceUrl = _cursor.getString(_cursorIndexOfSourceUrl);
                    }
                    if (_cursor.isNull(_cursorIndexOfProgramIconUrl)) {
                        _item.programIconUrl = null;
                    } else {
                        _item.programIconUrl = _cursor.getString(_cursorIndexOfProgramIconUrl);
                    }
                    if (_cursor.isNull(_cursorIndexOfPlaybackUri)) {
                        _item.playbackUri = null;
                    } else {
                        _item.playbackUri = _cursor.getString(_cursorIndexOfPlaybackUri);
                    }
                    if (_cursor.isNull(_cursorIndexOfOutputPath)) {
                        _item.outputPath = null;
                    } else {
                        _item.outputPath = _cursor.getString(_cursorIndexOfOutputPath);
                    }
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsHls);
                    _item.isHls = _tmp_1 != 0;
                    if (_cursor.isNull(_cursorIndexOfStatus)) {
                        _item.status = null;
                    } else {
                        _item.status = _cursor.getString(_cursorIndexOfStatus);
                    }
                    _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                    _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                    _item.startedAt = _cursor.getLong(_cursorIndexOfStartedAt);
                    _item.completedAt = _cursor.getLong(_cursorIndexOfCompletedAt);
                    _item.bytesRecorded = _cursor.getLong(_cursorIndexOfBytesRecorded);
                    if (_cursor.isNull(_cursorIndexOfFailureReason)) {
                        _item.failureReason = null;
                    } else {
                        _item.failureReason = _cursor.getString(_cursorIndexOfFailureReason);
                    }
                    _result.add(_item);
                }
                return _result;
            } finally {
                // The cursor is closed and the statement released on every path, including when
                // mapping a row throws midway.
                _cursor.close();
                _statement.release();
            }
        }

        /**
         * Revocation is best effort. Any failure, including a JSONException from building the
         * body, is swallowed, and the caller gets no signal either way.
         */
        public void revokeToken(String token) {
            // An empty token skips the request entirely. A null token throws a
            // NullPointerException here, before the try block.
            if (token.isEmpty()) return;
            try {
                ((PlaylistCloner) ((SyncManager) host).api).requestApi("POST", "/oauth2/revoke", null, new JSONObject().put("token", token), null);
            } catch (Exception ignored) { }
        }

        /**
         * Deletes every row the prepared statement matches for this user, inside its own
         * transaction.
         */
        @Override
        public void deleteByUser(final long userId) {
            final BaseDatabase db = (AppDatabase_Impl) host;
            db.assertNotMainThread();
            final h_2 statements = (ReminderSportsTraktStatements) store;
            final SupportSqliteStatement _stmt = statements.a();
            // The statement is bound before the transaction opens. If beginTransaction throws, the
            // outer finally still runs.
            _stmt.bindLong(1, userId);
            // The inner try/finally always ends the transaction. Because setTransactionSuccessful
            // is skipped when the delete throws, endTransaction then rolls the delete back.
            try {
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } finally {
                // This sits in the outer finally so it runs on every path, including a failure to
                // begin the transaction.
                statements.k(_stmt);
            }
        }

        /**
         * Returns only rows that are not soft-deleted. The SQL has no ORDER BY, so callers must
         * not rely on the row order. When nothing matches, the result is an empty list, never
         * null.
         */
        @Override
        public ArrayList findActiveByType(final long userId, final String contentType) {
            // Parameter 1 is userId and parameter 2 is contentType. The count passed to acquire
            // must equal the number of placeholders.
            final SqlQuery _statement = SqlQuery.acquire(2, "SELECT * FROM trakt_local_bindings WHERE userId = ? AND contentType = ? AND isDeleted = 0");
            _statement.bindLong(1, userId);
            _statement.bindString(2, contentType);
            final BaseDatabase db = (AppDatabase_Impl) host;
            db.assertNotMainThread();
            final Cursor _cursor = db.query(_statement);
            try {
                final int _cursorIndexOfUserId = AppUtils.getColumnIndexOrThrow("userId", _cursor);
                final int _cursorIndexOfContentType = AppUtils.getColumnIndexOrThrow("contentType", _cursor);
                final int _cursorIndexOfItemKey = AppUtils.getColumnIndexOrThrow("itemKey", _cursor);
                final int _cursorIndexOfTraktId = AppUtils.getColumnIndexOrThrow("traktId", _cursor);
                final int _cursorIndexOfSlug = AppUtils.getColumnIndexOrThrow("slug", _cursor);
                final int _cursorIndexOfImdbId = AppUtils.getColumnIndexOrThrow("imdbId", _cursor);
                final int _cursorIndexOfTmdbId = AppUtils.getColumnIndexOrThrow("tmdbId", _cursor);
                final int _cursorIndexOfPlaylistId = AppUtils.getColumnIndexOrThrow("playlistId", _cursor);
                final int _cursorIndexOfContentId = AppUtils.getColumnIndexOrThrow("contentId", _cursor);
                final int _cursorIndexOfStatus = AppUtils.getColumnIndexOrThrow("status", _cursor);
                final int _cursorIndexOfSource = AppUtils.getColumnIndexOrThrow("source", _cursor);
                final int _cursorIndexOfCreatedAt = AppUtils.getColumnIndexOrThrow("createdAt", _cursor);
                final int _cursorIndexOfUpdatedAt = AppUtils.getColumnIndexOrThrow("updatedAt", _cursor);
                final int _cursorIndexOfIsDeleted = AppUtils.getColumnIndexOrThrow("isDeleted", _cursor);
                final ArrayList<TraktLocalBindingEntity> _result = new ArrayList<TraktLocalBindingEntity>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final TraktLocalBindingEntity _item;
                    _item = new TraktLocalBindingEntity();
                    _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                    _item.contentType = _cursor.getString(_cursorIndexOfContentType);
                    _item.itemKey = _cursor.getString(_cursorIndexOfItemKey);
                    if (_cursor.isNull(_cursorIndexOfTraktId)) {
                        _item.traktId = null;
                    } else {
                        _item.traktId = _cursor.getString(_cursorIndexOfTraktId);
                    }
                    if (_cursor.isNull(_cursorIndexOfSlug)) {
                        _item.slug = null;
                    } else {
                        _item.slug = _cursor.getString(_cursorIndexOfSlug);
                    }
                    if (_cursor.isNull(_cursorIndexOfImdbId)) {
                        _item.imdbId = null;
                    } else {
                        _item.imdbId = _cursor.getString(_cursorIndexOfImdbId);
                    }
                    if (_cursor.isNull(_cursorIndexOfTmdbId)) {
                        _item.tmdbId = null;
                    } else {
                        _item.tmdbId = _cursor.getString(_cursorIndexOfTmdbId);
                    }
                    _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                    _item.contentId = _cursor.getLong(_cursorIndexOfContentId);
                    _item.status = _cursor.getString(_cursorIndexOfStatus);
                    _item.source = _cursor.getString(_cursorIndexOfSource);
                    _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                    _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                    // Because of the isDeleted = 0 filter, this is always false in what this
                    // method returns.
                    _item.isDeleted = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
                    _result.add(_item);
                }
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        }

        /**
         * Returns null when no active binding matches. If several rows match, LIMIT 1 without
         * ORDER BY leaves unspecified which one comes back.
         */
        @Override
        public TraktLocalBindingEntity findActiveBinding(final long userId, final String contentType, final String itemKey) {
            // All three key parts are bound as positional parameters, 1 to 3, in the order they
            // appear in the WHERE clause.
            final SqlQuery _statement = SqlQuery.acquire(3, "SELECT * FROM trakt_local_bindings WHERE userId = ? AND contentType = ? AND itemKey = ? AND isDeleted = 0 LIMIT 1");
            _statement.bindLong(1, userId);
            _statement.bindString(2, contentType);
            _statement.bindString(3, itemKey);
            final BaseDatabase db = (AppDatabase_Impl) host;
            db.assertNotMainThread();
            final Cursor _cursor = db.query(_statement);
            try {
                final int _cursorIndexOfUserId = AppUtils.getColumnIndexOrThrow("userId", _cursor);
                final int _cursorIndexOfContentType = AppUtils.getColumnIndexOrThrow("contentType", _cursor);
                final int _cursorIndexOfItemKey = AppUtils.getColumnIndexOrThrow("itemKey", _cursor);
                final int _cursorIndexOfTraktId = AppUtils.getColumnIndexOrThrow("traktId", _cursor);
                final int _cursorIndexOfSlug = AppUtils.getColumnIndexOrThrow("slug", _cursor);
                final int _cursorIndexOfImdbId = AppUtils.getColumnIndexOrThrow("imdbId", _cursor);
                final int _cursorIndexOfTmdbId = AppUtils.getColumnIndexOrThrow("tmdbId", _cursor);
                final int _cursorIndexOfPlaylistId = AppUtils.getColumnIndexOrThrow("playlistId", _cursor);
                final int _cursorIndexOfContentId = AppUtils.getColumnIndexOrThrow("contentId", _cursor);
                final int _cursorIndexOfStatus = AppUtils.getColumnIndexOrThrow("status", _cursor);
                final int _cursorIndexOfSource = AppUtils.getColumnIndexOrThrow("source", _cursor);
                final int _cursorIndexOfCreatedAt = AppUtils.getColumnIndexOrThrow("createdAt", _cursor);
                final int _cursorIndexOfUpdatedAt = AppUtils.getColumnIndexOrThrow("updatedAt", _cursor);
                final int _cursorIndexOfIsDeleted = AppUtils.getColumnIndexOrThrow("isDeleted", _cursor);
                final TraktLocalBindingEntity _result;
                // Only the first row is read; with LIMIT 1 there is never a second.
                if (_cursor.moveToFirst()) {
                    _result = new TraktLocalBindingEntity();
                    _result.userId = _cursor.getLong(_cursorIndexOfUserId);
                    _result.contentType = _cursor.getString(_cursorIndexOfContentType);
                    _result.itemKey = _cursor.getString(_cursorIndexOfItemKey);
                    if (_cursor.isNull(_cursorIndexOfTraktId)) {
                        _result.traktId = null;
                    } else {
                        _result.traktId = _cursor.getString(_cursorIndexOfTraktId);
                    }
                    if (_cursor.isNull(_cursorIndexOfSlug)) {
                        _result.slug = null;
                    } else {
                        _result.slug = _cursor.getString(_cursorIndexOfSlug);
                    }
                    if (_cursor.isNull(_cursorIndexOfImdbId)) {
                        _result.imdbId = null;
                    } else {
                        _result.imdbId = _cursor.getString(_cursorIndexOfImdbId);
                    }
                    if (_cursor.isNull(_cursorIndexOfTmdbId)) {
                        _result.tmdbId = null;
                    } else {
                        _result.tmdbId = _cursor.getString(_cursorIndexOfTmdbId);
                    }
                    _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                    _result.contentId = _cursor.getLong(_cursorIndexOfContentId);
                    _result.status = _cursor.getString(_cursorIndexOfStatus);
                    _result.source = _cursor.getString(_cursorIndexOfSource);
                    _result.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                    _result.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                    // Always false here, since the query filters on isDeleted = 0.
                    _result.isDeleted = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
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
         * Debounces refresh requests per key: calls for the same describe() value within 1200 ms
         * of each other collapse into one run, 1200 ms after the last call. For example, calls at
         * 0 ms and 800 ms give a single run at 2000 ms.
         */
        public void scheduleRefresh(LatencyCache t) {
            // Requests that are not for the current session are dropped before they touch the map,
            // so they never cancel a pending task.
            if (!((AuthStore) ((PrivaViaRepository) host).session).isCurrentSession(t)) return;
            // The cancel and the reschedule share one lock. Without it, two concurrent callers
            // could each find no pending future and both schedule a task for the same key.
            synchronized ((HashMap) store) {
                // describe() is evaluated here and again for the put, so it must return the same
                // key both times. Otherwise the old future is not the one that gets replaced.
                Future existing = (ScheduledFuture) ((HashMap) store).remove(t.describe());
                if (existing != null) {
                    // With false, a task that has already started is left to finish; only one
                    // still waiting is stopped.
                    existing.cancel(false);
                }
                ((HashMap) store).put(t.describe(),
                    ((ScheduledExecutorService) support).schedule(
                        new DispatchTask(this, t, 24),
                        1_200L,
                        TimeUnit.MILLISECONDS
                    ));
            }
        }

        /**
         * The insert runs inside a transaction, so an exception from the adapter leaves the table
         * unchanged.
         */
        @Override
        public void saveBinding(final TraktLocalBindingEntity binding) {
            final BaseDatabase db = (AppDatabase_Impl) host;
            db.assertNotMainThread();
            // The transaction is opened only after the main-thread check.
            db.beginTransaction();
            try {
                ((TableInsertAdapter) insertAdapter).insert(binding);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * The task is recorded in the map before it is posted, so the entry already exists if the
         * task runs and looks for it. Calling this again with the same entry replaces the map
         * value and posts another task. The task posted earlier stays queued on the Handler.
         */
        public void scheduleExpiry(CacheEntry entry) {
            DispatchTask task = new DispatchTask(this, entry, 8);
            // The map is guarded by the support object, not by the map itself. Any other code
            // touching this map must lock the same object. The postDelayed call stays outside the
            // lock.
            synchronized (support) {
                ((LinkedHashMap) store).put(entry, task);
            }
            // Runs after 90 minutes
            ((Handler) ((PinnedListStore) host).target).postDelayed(task, 5400000L);
        }

        /**
         * Marks one binding as STALE and stamps its update time. The values are bound in the
         * statement's placeholder order, which is not the order of the method's parameters.
         */
        @Override
        public void updateBinding(final long userId, final long updatedAt, final String contentType, final String itemKey) {
            final BaseDatabase db = (AppDatabase_Impl) host;
            db.assertNotMainThread();
            final h_2 statements = (ReminderSportsTraktStatements) support;
            final SupportSqliteStatement _stmt = statements.a();
            // Positions 1 and 2 set the status and updatedAt, and positions 3 to 5 match userId,
            // contentType and itemKey. Reordering these binds would write the key values into the
            // status columns.
            _stmt.bindString(1, "STALE");
            _stmt.bindLong(2, updatedAt);
            _stmt.bindLong(3, userId);
            _stmt.bindString(4, contentType);
            _stmt.bindString(5, itemKey);
            try {
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } finally {
                statements.k(_stmt);
            }
        }

        /**
         * Like saveBinding, a failure inside the adapter call rolls back, because
         * setTransactionSuccessful is never reached.
         */
        @Override
        public void saveProgress(final SerieProgressEntity progress) {
            final BaseDatabase db = (AppDatabase_Impl) host;
            db.assertNotMainThread();
            // The transaction is opened after the main-thread check, so a rejected call never
            // opens one.
            db.beginTransaction();
            try {
                ((SyncDaoImpl) store).insertOrReplace(progress);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * Lists recordings in the three listed states. The row mapping below is the same as in
         * findAllRecordings, so a schema change to recordings must update both methods.
         */
        @Override
        public ArrayList findPending() {
            // The status match is exact, and a row with a NULL status never matches IN. Rows sort
            // by earliest effective start, with newest first on a tie. For example, starts 500,
            // 1000 (created 9) and 1000 (created 5) come out in that order.
            final SqlQuery _statement = SqlQuery.acquire(0, "SELECT * FROM recordings WHERE status IN ('PLANNED', 'STARTING', 'RECORDING') ORDER BY effectiveStartUtcMillis ASC, createdAt DESC");
            final BaseDatabase db = (AppDatabase_Impl) host;
            db.assertNotMainThread();
            final Cursor _cursor = db.query(_statement);
            try {
                final int _cursorIndexOfId = AppUtils.getColumnIndexOrThrow("id", _cursor);
                final int _cursorIndexOfUserId = AppUtils.getColumnIndexOrThrow("userId", _cursor);
                final int _cursorIndexOfPlaylistId = AppUtils.getColumnIndexOrThrow("playlistId", _cursor);
                final int _cursorIndexOfChannelId = AppUtils.getColumnIndexOrThrow("channelId", _cursor);
                final int _cursorIndexOfChannelTvgId = AppUtils.getColumnIndexOrThrow("channelTvgId", _cursor);
                final int _cursorIndexOfGroupId = AppUtils.getColumnIndexOrThrow("groupId", _cursor);
                final int _cursorIndexOfIsCustomGroupContext = AppUtils.getColumnIndexOrThrow("isCustomGroupContext", _cursor);
                final int _cursorIndexOfChannelName = AppUtils.getColumnIndexOrThrow("channelName", _cursor);
                final int _cursorIndexOfChannelLogoUrl = AppUtils.getColumnIndexOrThrow("channelLogoUrl", _cursor);
                // Nullable text fields are handled exactly as in findAllRecordings.
                final int _cursorIndexOfTitle = AppUtils.getColumnIndexOrThrow("title", _cursor);
                final int _cursorIndexOfDescription = AppUtils.getColumnIndexOrThrow("description", _cursor);
                final int _cursorIndexOfNote = AppUtils.getColumnIndexOrThrow("note", _cursor);
                final int _cursorIndexOfProgramStartUtcMillis = AppUtils.getColumnIndexOrThrow("programStartUtcMillis", _cursor);
                final int _cursorIndexOfProgramEndUtcMillis = AppUtils.getColumnIndexOrThrow("programEndUtcMillis", _cursor);
                final int _cursorIndexOfStartPaddingMinutes = AppUtils.getColumnIndexOrThrow("startPaddingMinutes", _cursor);
                final int _cursorIndexOfEndPaddingMinutes = AppUtils.getColumnIndexOrThrow("endPaddingMinutes", _cursor);
                final int _cursorIndexOfEffectiveStartUtcMillis = AppUtils.getColumnIndexOrThrow("effectiveStartUtcMillis", _cursor);
                final int _cursorIndexOfEffectiveEndUtcMillis = AppUtils.getColumnIndexOrThrow("effectiveEndUtcMillis", _cursor);
                final int _cursorIndexOfEpgProgramId = AppUtils.getColumnIndexOrThrow("epgProgramId", _cursor);
                final int _cursorIndexOfSourceUrl = AppUtils.getColumnIndexOrThrow("sourceUrl", _cursor);
                final int _cursorIndexOfProgramIconUrl = AppUtils.getColumnIndexOrThrow("programIconUrl", _cursor);
                final int _cursorIndexOfPlaybackUri = AppUtils.getColumnIndexOrThrow("playbackUri", _cursor);
                final int _cursorIndexOfOutputPath = AppUtils.getColumnIndexOrThrow("outputPath", _cursor);
                final int _cursorIndexOfIsHls = AppUtils.getColumnIndexOrThrow("isHls", _cursor);
                final int _cursorIndexOfStatus = AppUtils.getColumnIndexOrThrow("status", _cursor);
                final int _cursorIndexOfCreatedAt = AppUtils.getColumnIndexOrThrow("createdAt", _cursor);
                final int _cursorIndexOfUpdatedAt = AppUtils.getColumnIndexOrThrow("updatedAt", _cursor);
                final int _cursorIndexOfStartedAt = AppUtils.getColumnIndexOrThrow("startedAt", _cursor);
                final int _cursorIndexOfCompletedAt = AppUtils.getColumnIndexOrThrow("completedAt", _cursor);
                final int _cursorIndexOfBytesRecorded = AppUtils.getColumnIndexOrThrow("bytesRecorded", _cursor);
                final int _cursorIndexOfFailureReason = AppUtils.getColumnIndexOrThrow("failureReason", _cursor);
                final ArrayList<RecordingEntity> _result = new ArrayList<RecordingEntity>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final RecordingEntity _item;
                    _item = new RecordingEntity();
                    _item.id = _cursor.getLong(_cursorIndexOfId);
                    _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                    _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                    _item.channelId = _cursor.getInt(_cursorIndexOfChannelId);
                    if (_cursor.isNull(_cursorIndexOfChannelTvgId)) {
                        _item.channelTvgId = null;
                    } else {
                        _item.channelTvgId = _cursor.getString(_cursorIndexOfChannelTvgId);
                    }
                    _item.groupId = _cursor.getLong(_cursorIndexOfGroupId);
                    final int _tmp;
                    _tmp = _cursor.getInt(_cursorIndexOfIsCustomGroupContext);
                    _item.isCustomGroupContext = _tmp != 0;
                    if (_cursor.isNull(_cursorIndexOfChannelName)) {
                        _item.channelName = null;
                    } else {
                        _item.channelName = _cursor.getString(_cursorIndexOfChannelName);
                    }
                    if (_cursor.isNull(_cursorIndexOfChannelLogoUrl)) {
                        _item.channelLogoUrl = null;
                    } else {
                        _item.channelLogoUrl = _cursor.getString(_cursorIndexOfChannelLogoUrl);
                    }
                    if (_cursor.isNull(_cursorIndexOfTitle)) {
                        _item.title = null;
                    } else {
                        _item.title = _cursor.getString(_cursorIndexOfTitle);
                    }
                    if (_cursor.isNull(_cursorIndexOfDescription)) {
                        _item.description = null;
                    } else {
                        _item.description = _cursor.getString(_cursorIndexOfDescription);
                    }
                    if (_cursor.isNull(_cursorIndexOfNote)) {
                        _item.note = null;
                    } else {
                        _item.note = _cursor.getString(_cursorIndexOfNote);
                    }
                    _item.programStartUtcMillis = _cursor.getLong(_cursorIndexOfProgramStartUtcMillis);
                    _item.programEndUtcMillis = _cursor.getLong(_cursorIndexOfProgramEndUtcMillis);
                    _item.startPaddingMinutes = _cursor.getInt(_cursorIndexOfStartPaddingMinutes);
                    _item.endPaddingMinutes = _cursor.getInt(_cursorIndexOfEndPaddingMinutes);
                    _item.effectiveStartUtcMillis = _cursor.getLong(_cursorIndexOfEffectiveStartUtcMillis);
                    _item.effectiveEndUtcMillis = _cursor.getLong(_cursorIndexOfEffectiveEndUtcMillis);
                    _item.epgProgramId = _cursor.getLong(_cursorIndexOfEpgProgramId);
                    if (_cursor.isNull(_cursorIndexOfSourceUrl)) {
                        _item.sourceUrl = null;
                    } else {
                        _item.sourceUrl = _cursor.getString(_cursorIndexOfSourceUrl);
                    }
                    if (_cursor.isNull(_cursorIndexOfProgramIconUrl)) {
                        _item.programIconUrl = null;
                    } else {
                        _item.programIconUrl = _cursor.getString(_cursorIndexOfProgramIconUrl);
                    }
                    if (_cursor.isNull(_cursorIndexOfPlaybackUri)) {
                        _item.playbackUri = null;
                    } else {
                        _item.playbackUri = _cursor.getString(_cursorIndexOfPlaybackUri);
                    }
                    if (_cursor.isNull(_cursorIndexOfOutputPath)) {
                        _item.outputPath = null;
                    } else {
                        _item.outputPath = _cursor.getString(_cursorIndexOfOutputPath);
                    }
                    final int _tmp_1;
                    _tmp_1 = _cursor.getInt(_cursorIndexOfIsHls);
                    _item.isHls = _tmp_1 != 0;
                    if (_cursor.isNull(_cursorIndexOfStatus)) {
                        _item.status = null;
                    } else {
                        _item.status = _cursor.getString(_cursorIndexOfStatus);
                    }
                    _item.createdAt = _cursor.getLong(_cursorIndexOfCreatedAt);
                    _item.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
                    _item.startedAt = _cursor.getLong(_cursorIndexOfStartedAt);
                    _item.completedAt = _cursor.getLong(_cursorIndexOfCompletedAt);
                    _item.bytesRecorded = _cursor.getLong(_cursorIndexOfBytesRecorded);
                    if (_cursor.isNull(_cursorIndexOfFailureReason)) {
                        _item.failureReason = null;
                    } else {
                        _item.failureReason = _cursor.getString(_cursorIndexOfFailureReason);
                    }
                    _result.add(_item);
                }
                // The list keeps the query's sort order and is empty when no recording is pending.
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        }
}
