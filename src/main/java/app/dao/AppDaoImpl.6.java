package app.dao;

import android.content.SharedPreferences;
import android.database.Cursor;

import androidx.leanback.widget.j1_2;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.RecordingDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.dao.SerieProgressDao;
import com.albevo.wave_iptv.dao.StalkerConfigDao;
import com.albevo.wave_iptv.dao.TraktLocalBindingDao;
import com.albevo.wave_iptv.entity.SerieProgressEntity;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;

import app.auth.LockMapper;
import app.core.PlaylistCloner;
import app.core.StringUtils;
import app.database.adapters.GroupSqlStatements;
import app.database.adapters.ReminderSportsTraktStatements;
import app.dns.DnsOverHttpsClient;
import app.history.ChannelSyncManager;
import app.http.Call;
import app.http.Callback;
import app.http.HttpResponse;
import app.loader.PageLoader;
import app.privavia.sync.AuthStore;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaRepository;
import app.onboarding.callbacks.LatencyCache;
import app.outbox.OutboxSync;
import app.room.RoomDatabase;
import app.room.RoomSQLiteQuery;
import app.storage.SupportSqliteStatement;
import app.support.AppUtils;
import app.sync.SyncLock;
import app.ui.StreamKey;
import v4.JsonUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

// Data-access class implementing several DAO interfaces. It also drives the remote sync flow,
// the access token refresh and the callbacks of parallel HTTP requests.
public final class AppDaoImpl implements MovieFavoriteDao, RecordingDao, SerieFavoriteDao, SerieProgressDao, StalkerConfigDao,
        TraktLocalBindingDao, Callback {
    // Selects which statement set removeAllFavorites runs.
    public final int variant;
    /**
     * These four fields hold different objects depending on the role of the instance. The DAO
     * methods use the database and statement holders, sync uses the repository and lock maps, and
     * the HTTP callbacks use lists and a latch.
     */
    public Object target;
    public Object secondary;
    public Object label;
    public Object extra;

    @Override
    public void removeAllFavorites(final long userId, final long playlistId) {
        // Both branches bind userId then playlistId and differ only in which statement holder
        // extra is cast to. The statement is handed back to its holder in the outer finally, even
        // when the delete throws.
        switch (variant) {
            case 1: {
                final RoomDatabase _db = (AppDatabase_Impl) target;
                _db.assertNotSuspendingTransaction();
                final com.google.crypto.tink.internal.h_2 _statements = (GroupSqlStatements) extra;
                final SupportSqliteStatement _stmt = _statements.a();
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
                    _statements.k(_stmt);
                }
                return;
            }
            default: {
                final RoomDatabase _db = (AppDatabase_Impl) target;
                _db.assertNotSuspendingTransaction();
                final com.google.crypto.tink.internal.h_2 _statements = (ReminderSportsTraktStatements) extra;
                final SupportSqliteStatement _stmt = _statements.a();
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
                    _statements.k(_stmt);
                }
                return;
            }
        }
    }

    @Override
    public SerieProgressEntity findProgress(final int serieId, final long userId,
            final long playlistId) {
        // Arguments are bound in placeholder order userId, playlistId, serieId, not in parameter
        // order. The method returns null when no row matches.
        final String _sql = "SELECT * FROM serie_progress WHERE userId = ? AND playlistId = ? AND serieId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(3, _sql);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        _argIndex = 3;
        _statement.bindLong(_argIndex, serieId);
        final RoomDatabase _db = (AppDatabase_Impl) target;
        _db.assertNotSuspendingTransaction();
        final Cursor _cursor = _db.query(_statement);
        try {
          final int _cursorIndexOfUserId = AppUtils.getColumnIndexOrThrow("userId", _cursor);
          final int _cursorIndexOfPlaylistId = AppUtils.getColumnIndexOrThrow("playlistId", _cursor);
          final int _cursorIndexOfSerieId = AppUtils.getColumnIndexOrThrow("serieId", _cursor);
          final int _cursorIndexOfLastSeasonWatched = AppUtils.getColumnIndexOrThrow("lastSeasonWatched", _cursor);
          final int _cursorIndexOfLastEpisodeWatched = AppUtils.getColumnIndexOrThrow("lastEpisodeWatched", _cursor);
          final int _cursorIndexOfIsWatched = AppUtils.getColumnIndexOrThrow("isWatched", _cursor);
          final int _cursorIndexOfLastWatchedDate = AppUtils.getColumnIndexOrThrow("lastWatchedDate", _cursor);
          final SerieProgressEntity _result;
          if (_cursor.moveToFirst()) {
            _result = new SerieProgressEntity();
            _result.userId = _cursor.getLong(_cursorIndexOfUserId);
            _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
            _result.serieId = _cursor.getInt(_cursorIndexOfSerieId);
            _result.lastSeasonWatched = _cursor.getInt(_cursorIndexOfLastSeasonWatched);
            _result.lastEpisodeWatched = _cursor.getInt(_cursorIndexOfLastEpisodeWatched);
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
            // isWatched is stored as an integer, and any nonzero value reads as true.
            _result.isWatched = _tmp != 0;
            final Long _tmp_1;
            // A NULL date stays null rather than becoming 0 before formatting.
            if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastWatchedDate);
            }
            _result.lastWatchedDate = StringUtils.formatTimestamp(_tmp_1);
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
     * Applies one batch of fetched snapshots for an account. It returns false and saves nothing
     * when the stored ":delivered" value no longer equals delivered, because the fetch then
     * answered an older request. The same check runs again after saving, so a change that lands
     * during the write triggers a refresh instead of marking domains reconciled.
     */
    public boolean applyRemoteSync(LatencyCache latency, HashMap<String, JSONObject> snapshots,
            HashSet<String> targets, long delivered, JSONObject channelsSnapshot, long syncStart)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            JSONException, PrivaViaException {
        boolean dataReplaced;
        synchronized (SyncLock.LOCK) {
            ((PrivaViaRepository) target).checkSession(latency);
            long storedDelivered = ((SharedPreferences) ((PrivaViaRepository) target).prefs)
                    .getLong(latency.describe().concat(":delivered"), 0L);
            dataReplaced = false;
            // A mismatch means newer data was announced after this fetch began. A refresh is
            // scheduled and the caller stops, and the pending domains stay in place.
            if (delivered != storedDelivered) {
                scheduleRefresh(latency);
                return false;
            }
        }
        // Watched and playback are merged together. When only one of them was fetched, the other
        // side is read from the stored snapshot.
        if (snapshots.containsKey("/sync/watched") || snapshots.containsKey("/sync/playback")) {
          JSONObject activitiesSnapshot = ((PrivaViaRepository) target).loadSnapshot(latency, "/sync/watched");
          // The passed snapshot is used for hides only when playback was fetched in this batch;
          // otherwise an empty object stands in.
          JSONObject channelHidesSnapshot = snapshots.containsKey("/sync/playback") ? channelsSnapshot : new JSONObject();
          new ChannelSyncManager((PrivaViaRepository) target).applyRemoteSync(
                  latency,
                  activitiesSnapshot,
                  snapshots.getOrDefault("/sync/watched", activitiesSnapshot),
                  snapshots.containsKey("/sync/playback") ? snapshots.get("/sync/playback")
                          : ((PrivaViaRepository) target).loadSnapshot(latency, "/sync/playback"),
                  channelHidesSnapshot
          );
        }
        try {
            for (Map.Entry<String, JSONObject> entry : snapshots.entrySet()) {
                ((PrivaViaRepository) target).saveSnapshot(latency, entry.getKey(), entry.getValue());
                dataReplaced = true;
            }
            j1_2.w(((PrivaViaRepository) target), latency, snapshots.get("/watchlist/items"), syncStart);
            OutboxSync.processOutboxSync(((PrivaViaRepository) target), latency, snapshots.get("/sync/now-playing"),
                    snapshots.get("/sync/watched"), syncStart);
        } finally {
            // This runs even if a later step throws. The revision moves whenever at least one
            // snapshot was written, but only while the account's session is still the current one.
            if (dataReplaced && ((AuthStore) ((PrivaViaRepository) target).session).isCurrentSession(latency)) {
                ((PrivaViaRepository) target).bumpSnapshotRevision(latency);
            }
        }
        synchronized (SyncLock.LOCK) {
            ((PrivaViaRepository) target).checkSession(latency);
            if (delivered == ((SharedPreferences) ((PrivaViaRepository) target).prefs).getLong(latency.describe() + ":delivered", 0L)) {
                // The set is copied because the set returned by getStringSet must not be changed
                // in place.
                HashSet<String> pendingDomains = new HashSet<>(
                        ((SharedPreferences) ((PrivaViaRepository) target).prefs).getStringSet(
                                latency.describe() + ":reconcile", Collections.EMPTY_SET));
                // Only the domains in targets are cleared. For example, pending {watched,
                // playback, ratings} minus targets {watched, playback} leaves {ratings} stored.
                // When nothing is left, the key is removed and delivered is recorded as
                // ":reconciled".
                pendingDomains.removeAll(targets);
                SharedPreferences.Editor editor = ((SharedPreferences) ((PrivaViaRepository) target).prefs).edit();
                if (pendingDomains.isEmpty()) {
                    editor.remove(latency.describe() + ":reconcile")
                            .putLong(latency.describe() + ":reconciled", delivered);
                } else {
                    editor.putStringSet(latency.describe() + ":reconcile", pendingDomains);
                }
                editor.apply();
            } else {
                scheduleRefresh(latency);
            }
            ((PrivaViaRepository) target).notifyChanged(latency.maxSize);
        }
        return true;
    }

    @Override
    public void resetProgress(final int serieId, final long userId, final long playlistId) {
        final RoomDatabase _db = (AppDatabase_Impl) target;
        _db.assertNotSuspendingTransaction();
        final com.google.crypto.tink.internal.h_2 _statements = (ReminderSportsTraktStatements) secondary;
        final SupportSqliteStatement _stmt = _statements.a();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, playlistId);
        // serieId is bound third to match the statement, although it is the first parameter.
        _argIndex = 3;
        _stmt.bindLong(_argIndex, serieId);
        try {
            _db.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                _db.setTransactionSuccessful();
            } finally {
                _db.endTransaction();
            }
        } finally {
            _statements.k(_stmt);
        }
    }

    @Override
    public ArrayList findProgressByUser(final long userId, final long playlistId) {
        // Only series with at least one episode watched are returned. SQLite treats NULL as the
        // smallest value, so rows with no date sort last under DESC.
        final String _sql = "SELECT * FROM serie_progress WHERE userId = ? AND playlistId = ? AND lastEpisodeWatched > 0 ORDER BY lastWatchedDate DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(2, _sql);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        final RoomDatabase _db = (AppDatabase_Impl) target;
        _db.assertNotSuspendingTransaction();
        final Cursor _cursor = _db.query(_statement);
        try {
            final int _cursorIndexOfUserId = AppUtils.getColumnIndexOrThrow("userId", _cursor);
            final int _cursorIndexOfPlaylistId = AppUtils.getColumnIndexOrThrow("playlistId", _cursor);
            final int _cursorIndexOfSerieId = AppUtils.getColumnIndexOrThrow("serieId", _cursor);
            final int _cursorIndexOfLastSeasonWatched = AppUtils.getColumnIndexOrThrow("lastSeasonWatched", _cursor);
            final int _cursorIndexOfLastEpisodeWatched = AppUtils.getColumnIndexOrThrow("lastEpisodeWatched", _cursor);
            final int _cursorIndexOfIsWatched = AppUtils.getColumnIndexOrThrow("isWatched", _cursor);
            final int _cursorIndexOfLastWatchedDate = AppUtils.getColumnIndexOrThrow("lastWatchedDate", _cursor);
            // The list is sized from the row count, and an empty result gives an empty list, never
            // null.
            final ArrayList<SerieProgressEntity> _result = new ArrayList<SerieProgressEntity>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SerieProgressEntity _item;
                _item = new SerieProgressEntity();
                _item.userId = _cursor.getLong(_cursorIndexOfUserId);
                _item.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _item.serieId = _cursor.getInt(_cursorIndexOfSerieId);
                _item.lastSeasonWatched = _cursor.getInt(_cursorIndexOfLastSeasonWatched);
                _item.lastEpisodeWatched = _cursor.getInt(_cursorIndexOfLastEpisodeWatched);
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfIsWatched);
                _item.isWatched = _tmp != 0;
                final Long _tmpLastWatchedDate;
                if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
                    _tmpLastWatchedDate = null;
                } else {
                    _tmpLastWatchedDate = _cursor.getLong(_cursorIndexOfLastWatchedDate);
                }
                _item.lastWatchedDate = StringUtils.formatTimestamp(_tmpLastWatchedDate);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public void flushPendingReconcile(LatencyCache latency) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, PrivaViaException {
        try {
            // There is one lock object per account key, so flushes for the same account never
            // overlap while different accounts can run in parallel. The pending set and delivered
            // are read together under the global lock so that they match.
            synchronized (((ConcurrentHashMap) secondary).computeIfAbsent(latency.describe(), new ResultMapper(24))) {
                ((PrivaViaRepository) target).checkSession(latency);
                HashSet<String> pendingDomains;
                long delivered;
                synchronized (SyncLock.LOCK) {
                    pendingDomains = new HashSet<>(((SharedPreferences) ((PrivaViaRepository) target).prefs).getStringSet(latency.describe().concat(":reconcile"), Collections.EMPTY_SET));
                    delivered = ((SharedPreferences) ((PrivaViaRepository) target).prefs).getLong(latency.describe().concat(":delivered"), 0L);
                }
                // An empty pending set means there is nothing to reconcile, and the method returns
                // without any request.
                if (!pendingDomains.isEmpty()) {
                    try {
                        PageLoader loader = new PageLoader((PrivaViaRepository) target);
                        JSONObject watchedSnapshot = new JSONObject();
                        if (pendingDomains.contains("/sync/watched")) {
                            // The server time is kept only when it parses to a positive value;
                            // otherwise the snapshot stays empty.
                            String string = ((JSONObject) ((PrivaViaRepository) target).callApi(latency, "GET", "/sync/last_activities", null).body).optString("server_time", "");
                            if (JsonUtil.parseServerTime(string) > 0L) {
                                watchedSnapshot.put("server_time", string);
                            }
                        }
                        // Watched and playback go first as one batch, and retainAll keeps that
                        // order and drops the ones not pending. If that batch returns false, the
                        // other domains are left for a later flush. If no media domain is pending,
                        // the empty batch returns true and the rest proceed.
                        LinkedHashSet<String> mediaTargets = new LinkedHashSet<>(Arrays.asList(new String[]{"/sync/watched", "/sync/playback"}));
                        mediaTargets.retainAll(pendingDomains);
                        if (syncMediaItems(latency, loader, mediaTargets, delivered, watchedSnapshot)) {
                            pendingDomains.removeAll(mediaTargets);
                            // The result of this batch is not checked, because a stale answer has
                            // already scheduled a refresh inside applyRemoteSync.
                            syncMediaItems(latency, loader, pendingDomains, delivered, watchedSnapshot);
                            return;
                        }
                        return;
                    } catch (Exception exc) {
                        ((PrivaViaRepository) target).setError(latency, PrivaViaRepository.errorCode(exc));
                        throw exc;
                    }
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    @Override
    public StalkerConfigEntity findByUser(final long playlistId) {
        // The lookup is by playlistId only. LIMIT 1 returns at most one config, or null when there
        // is none.
        final String _sql = "SELECT * FROM stalker_configs WHERE playlistId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(1, _sql);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        final RoomDatabase _db = (AppDatabase_Impl) target;
        _db.assertNotSuspendingTransaction();
        final Cursor _cursor = _db.query(_statement);
        try {
            final int _cursorIndexOfPlaylistId = AppUtils.getColumnIndexOrThrow("playlistId", _cursor);
            final int _cursorIndexOfPortalUrl = AppUtils.getColumnIndexOrThrow("portalUrl", _cursor);
            final int _cursorIndexOfMacAddress = AppUtils.getColumnIndexOrThrow("macAddress", _cursor);
            final int _cursorIndexOfPortalUsername = AppUtils.getColumnIndexOrThrow("portalUsername", _cursor);
            final int _cursorIndexOfPortalPassword = AppUtils.getColumnIndexOrThrow("portalPassword", _cursor);
            final int _cursorIndexOfSerialNumber = AppUtils.getColumnIndexOrThrow("serialNumber", _cursor);
            final int _cursorIndexOfDeviceId = AppUtils.getColumnIndexOrThrow("deviceId", _cursor);
            final int _cursorIndexOfSendDeviceId = AppUtils.getColumnIndexOrThrow("sendDeviceId", _cursor);
            final int _cursorIndexOfResolvedEndpoint = AppUtils.getColumnIndexOrThrow("resolvedEndpoint", _cursor);
            final int _cursorIndexOfTimezone = AppUtils.getColumnIndexOrThrow("timezone", _cursor);
            final int _cursorIndexOfUpdatedAt = AppUtils.getColumnIndexOrThrow("updatedAt", _cursor);
            final StalkerConfigEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new StalkerConfigEntity();
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                _result.portalUrl = _cursor.getString(_cursorIndexOfPortalUrl);
                _result.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
                // Optional columns are null-checked, while portalUrl, macAddress and timezone are
                // read directly.
                if (_cursor.isNull(_cursorIndexOfPortalUsername)) {
                    _result.portalUsername = null;
                } else {
                    _result.portalUsername = _cursor.getString(_cursorIndexOfPortalUsername);
                }
                if (_cursor.isNull(_cursorIndexOfPortalPassword)) {
                    _result.portalPassword = null;
                } else {
                    _result.portalPassword = _cursor.getString(_cursorIndexOfPortalPassword);
                }
                if (_cursor.isNull(_cursorIndexOfSerialNumber)) {
                    _result.serialNumber = null;
                } else {
                    _result.serialNumber = _cursor.getString(_cursorIndexOfSerialNumber);
                }
                if (_cursor.isNull(_cursorIndexOfDeviceId)) {
                    _result.deviceId = null;
                } else {
                    _result.deviceId = _cursor.getString(_cursorIndexOfDeviceId);
                }
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfSendDeviceId);
                _result.sendDeviceId = _tmp != 0;
                if (_cursor.isNull(_cursorIndexOfResolvedEndpoint)) {
                    _result.resolvedEndpoint = null;
                } else {
                    _result.resolvedEndpoint = _cursor.getString(_cursorIndexOfResolvedEndpoint);
                }
                _result.timezone = _cursor.getString(_cursorIndexOfTimezone);
                _result.updatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    public String refreshAccessToken(
            StreamKey serverUrl, String submittedToken)
            throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // Refreshes are serialized per owner. If the stored access token differs from the one the
        // caller sent, another thread has already refreshed, and its token is returned without a
        // request.
        synchronized (((ConcurrentHashMap) extra).computeIfAbsent(serverUrl.ownerId, new LockMapper(29))) {
            ((SyncManager) target).checkSession(serverUrl);
            JSONObject tokens = ((SessionUpdateHelper) ((SyncManager) target).store).readTokens(serverUrl);
            String accessToken = tokens.getString("access_token");
            if (!accessToken.equals(submittedToken)) {
                return accessToken;
            }
            JSONObject refreshedTokens = ((PlaylistCloner) ((SyncManager) target).api).requestApi("POST", "/oauth2/token", null, new JSONObject().put("grant_type", "refresh_token").put("refresh_token", tokens.getString("refresh_token")), null).getBody();
            // A refresh response may omit refresh_token or scope. The previous values are kept so
            // the stored set stays complete.
            if (MediaRef.readTrimmedId(refreshedTokens, "refresh_token").isEmpty()) {
                refreshedTokens.put("refresh_token", tokens.getString("refresh_token"));
            }
            if (MediaRef.readTrimmedId(refreshedTokens, "scope").isEmpty()) {
                refreshedTokens.put("scope", tokens.getString("scope"));
            }
            // Expiry is computed from the local clock at the moment the response arrived.
            app.util.AppUtils.applyTokenExpiry(System.currentTimeMillis(), refreshedTokens);
            ((SessionUpdateHelper) ((SyncManager) target).store).getClass();
            String encryptedTokens = SessionUpdateHelper.encryptJson(refreshedTokens);
            // Encryption happens outside the global lock. The session is checked again after the
            // network call, just before the write.
            synchronized (SyncLock.LOCK) {
                ((SyncManager) target).checkSession(serverUrl);
                ((SessionUpdateHelper) ((SyncManager) target).store).saveTokens(serverUrl, encryptedTokens);
            }
            return refreshedTokens.getString("access_token");
        }
    }

    @Override
    public ArrayList findFavoritesForUser(final long userId) {
        // DISTINCT collapses a tmdb id favorited in several playlists into one entry. The join
        // also matches user and playlist, so a favorite pairs only with its own playlist's film.
        // Soft-deleted favorites and films without a tmdb id are left out.
        final String _sql = "SELECT DISTINCT f.tmdb_id FROM films f INNER JOIN movie_favorites mf ON f.id = mf.movieId AND f.userId = mf.userId AND f.playlistId = mf.playlistId WHERE mf.userId = ? AND mf.isDeleted = 0 AND f.tmdb_id IS NOT NULL AND f.tmdb_id != ''";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(1, _sql);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        final RoomDatabase _db = (AppDatabase_Impl) target;
        _db.assertNotSuspendingTransaction();
        final Cursor _cursor = _db.query(_statement);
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
     * Loads each path in turn. 402, 403 and 404 count as completed with an error recorded, so
     * those domains leave the pending set instead of being retried. loadedAt is taken before the
     * first request and becomes the sync start for everything applied.
     */
    public boolean syncMediaItems(LatencyCache latency, PageLoader loader, HashSet<String> targets, long delivered, JSONObject watchedSnapshot) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, PrivaViaException {
        HashMap<String, JSONObject> responses = new HashMap<>();
        HashSet<String> completed = new HashSet<>();
        long loadedAt = System.currentTimeMillis();
        try {
            Iterator<String> it = targets.iterator();
            while (it.hasNext()) {
                String path = it.next();
                try {
                    responses.put(path, loader.load(latency, path));
                } catch (PrivaViaException exc) {
                    int status = exc.statusCode;
                    if (status != 402 && status != 403 && status != 404) {
                        throw exc;
                    }
                    ((PrivaViaRepository) target).setError(latency, status == 404 ? "media_not_found" : "supporter_required");
                }
                completed.add(path);
            }
        } catch (Throwable th) {
            // Paths already loaded are applied before the failure is rethrown, so they are not
            // fetched again on the next flush.
            if (!completed.isEmpty()) {
                applyRemoteSync(latency, responses, completed, delivered, watchedSnapshot, loadedAt);
            }
            throw th;
        }
        // When nothing completed there is nothing to apply, and true lets the caller go on.
        if (completed.isEmpty()) {
            return true;
        }
        return applyRemoteSync(latency, responses, completed, delivered, watchedSnapshot, loadedAt);
    }

    /**
     * Each finished request counts the latch down exactly once, whether it failed or succeeded, so
     * a waiter on the latch knows every request has reported. The lists are shared between
     * callback threads, which is why each is locked.
     */
    @Override
    public void onFailure(Call call, IOException iOException) {
        // These getClass() calls act as null checks on the arguments.
        call.getClass();
        iOException.getClass();
        ArrayList arrayList = (ArrayList) this.target;
        synchronized (arrayList) {
            arrayList.add(iOException);
        }
        ((CountDownLatch) this.secondary).countDown();
    }

    @Override
    public void onResponse(Call call, HttpResponse httpResponse) {
        call.getClass();
        httpResponse.getClass();
        // label is the name handed to the parser. A parse error goes into the same error list as
        // network failures.
        String str = (String) this.label;
        ArrayList arrayList = (ArrayList) this.extra;
        ArrayList arrayList2 = (ArrayList) this.target;
        try {
            ArrayList parsed = DnsOverHttpsClient.parseResponse(str, httpResponse);
            synchronized (arrayList) {
                arrayList.addAll(parsed);
            }
        } catch (Exception e) {
            synchronized (arrayList2) {
                arrayList2.add(e);
            }
        }
        ((CountDownLatch) this.secondary).countDown();
    }
}
