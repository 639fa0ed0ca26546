package app.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import androidx.datastore.preferences.protobuf.n_2;
import androidx.media3.exoplayer.hls.c_2;

import com.google.crypto.tink.internal.h_2;
import com.google.protobuf.b2_2;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.RecordingDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.dao.SerieProgressDao;
import com.albevo.wave_iptv.dao.StalkerConfigDao;
import com.albevo.wave_iptv.dao.TraktLocalBindingDao;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.TraktLocalBindingEntity;
import com.albevo.wavetvplayer.R;

import app.database.adapters.TableInsertAdapter;
import adapters.UpdateRecordingStatusStatement;
import app.onboarding.callbacks.LatencyCache;
import app.color.PinnedListStore;
import contracts.DatabaseDao;
import app.core.StringUtils;
import hashchain.ChainParams;
import hashchain.ChainParamsBuilder;
import hashing.HashCipher;
import integration.IntegrationStore;
import app.cache2.ResultMapper;
import persistence.Database;
import persistence.QueryStatement;
import app.playback.HomeLaunchTarget;
import app.storage.SupportSqliteStatement;
import app.support.AppUtils;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaRepository;
import app.ui.StreamKey;
import app.wave.util.CacheEntry;
import app.watchnext.ProgramItem;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The four fields are plain Objects that each method casts to its own type. One instance therefore
 * only serves the methods whose casts match how its fields were filled, and any other call fails
 * with ClassCastException.
 */
public final class AppDaoImpl implements MovieFavoriteDao, RecordingDao, SerieFavoriteDao, SerieProgressDao, StalkerConfigDao, TraktLocalBindingDao, DatabaseDao {
    public Object database;
    public Object adapter;
    public Object cache;
    public Object store;

    @Override
    public TraktLocalBindingEntity findBinding(long userId, String contentType, String traktId) {
        // Only the most recently updated binding that is not soft-deleted is returned, or null
        // when none matches.
        QueryStatement acquire = QueryStatement.acquire(3, "SELECT * FROM trakt_local_bindings WHERE userId = ? AND contentType = ? AND traktId = ? AND isDeleted = 0 ORDER BY updatedAt DESC LIMIT 1");
        acquire.bindLong(1, userId);
        acquire.bindString(2, contentType);
        acquire.bindString(3, traktId);
        Database db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        TraktLocalBindingEntity traktLocalBindingEntity = null;
        Cursor query = db.query(acquire);
        try {
            int columnIndexOrThrow = AppUtils.getColumnIndexOrThrow("userId", query);
            int columnIndexOrThrow2 = AppUtils.getColumnIndexOrThrow("contentType", query);
            int columnIndexOrThrow3 = AppUtils.getColumnIndexOrThrow("itemKey", query);
            int columnIndexOrThrow4 = AppUtils.getColumnIndexOrThrow("traktId", query);
            int columnIndexOrThrow5 = AppUtils.getColumnIndexOrThrow("slug", query);
            int columnIndexOrThrow6 = AppUtils.getColumnIndexOrThrow("imdbId", query);
            int columnIndexOrThrow7 = AppUtils.getColumnIndexOrThrow("tmdbId", query);
            int columnIndexOrThrow8 = AppUtils.getColumnIndexOrThrow("playlistId", query);
            int columnIndexOrThrow9 = AppUtils.getColumnIndexOrThrow("contentId", query);
            int columnIndexOrThrow10 = AppUtils.getColumnIndexOrThrow("status", query);
            int columnIndexOrThrow11 = AppUtils.getColumnIndexOrThrow("source", query);
            int columnIndexOrThrow12 = AppUtils.getColumnIndexOrThrow("createdAt", query);
            int columnIndexOrThrow13 = AppUtils.getColumnIndexOrThrow("updatedAt", query);
            int columnIndexOrThrow14 = AppUtils.getColumnIndexOrThrow("isDeleted", query);
            if (query.moveToFirst()) {
                TraktLocalBindingEntity traktLocalBindingEntity2 = new TraktLocalBindingEntity();
                traktLocalBindingEntity2.userId = query.getLong(columnIndexOrThrow);
                traktLocalBindingEntity2.contentType = query.getString(columnIndexOrThrow2);
                traktLocalBindingEntity2.itemKey = query.getString(columnIndexOrThrow3);
                traktLocalBindingEntity2.traktId = query.isNull(columnIndexOrThrow4) ? null : query.getString(columnIndexOrThrow4);
                traktLocalBindingEntity2.slug = query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5);
                traktLocalBindingEntity2.imdbId = query.isNull(columnIndexOrThrow6) ? null : query.getString(columnIndexOrThrow6);
                traktLocalBindingEntity2.tmdbId = query.isNull(columnIndexOrThrow7) ? null : query.getString(columnIndexOrThrow7);
                traktLocalBindingEntity2.playlistId = query.getLong(columnIndexOrThrow8);
                traktLocalBindingEntity2.contentId = query.getLong(columnIndexOrThrow9);
                traktLocalBindingEntity2.status = query.getString(columnIndexOrThrow10);
                traktLocalBindingEntity2.source = query.getString(columnIndexOrThrow11);
                traktLocalBindingEntity2.createdAt = query.getLong(columnIndexOrThrow12);
                traktLocalBindingEntity2.updatedAt = query.getLong(columnIndexOrThrow13);
                // Flags are stored as integers, and any nonzero value reads as true.
                traktLocalBindingEntity2.isDeleted = query.getInt(columnIndexOrThrow14) != 0;
                traktLocalBindingEntity = traktLocalBindingEntity2;
            }
            return traktLocalBindingEntity;
        } finally {
            // The cursor is closed before the statement is released, on both the returning and the
            // throwing path.
            query.close();
            acquire.release();
        }
    }

    @Override
    public void saveFavorite(SerieFavoriteEntity serieFavoriteEntity) {
        Database db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        // The insert runs in its own transaction. On any Throwable the transaction ends without
        // being marked successful, so the insert is rolled back and the error rethrown.
        db.beginTransaction();
        try {
            ((TableInsertAdapter) this.adapter).insert(serieFavoriteEntity);
            db.setTransactionSuccessful();
            db.endTransaction();
        } catch (Throwable th) {
            db.endTransaction();
            throw th;
        }
    }

    @Override
    public ArrayList findActive(long userId, long playlistId) {
        ArrayList arrayList;
        // Rows of every status are returned, and the CASE only ranks them: RECORDING, STARTING,
        // PLANNED, COMPLETED, FAILED, then any other value, including NULL. Ties go to the
        // earliest effective start, then the latest completion, then the latest creation.
        QueryStatement acquire = QueryStatement.acquire(2, "SELECT * FROM recordings WHERE userId = ? AND playlistId = ? ORDER BY CASE status WHEN 'RECORDING' THEN 0 WHEN 'STARTING' THEN 1 WHEN 'PLANNED' THEN 2 WHEN 'COMPLETED' THEN 3 WHEN 'FAILED' THEN 4 ELSE 5 END, effectiveStartUtcMillis ASC, completedAt DESC, createdAt DESC");
        acquire.bindLong(1, userId);
        acquire.bindLong(2, playlistId);
        Database db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        Cursor query = db.query(acquire);
        try {
            int columnIndexOrThrow = AppUtils.getColumnIndexOrThrow("id", query);
            int columnIndexOrThrow2 = AppUtils.getColumnIndexOrThrow("userId", query);
            int columnIndexOrThrow3 = AppUtils.getColumnIndexOrThrow("playlistId", query);
            int columnIndexOrThrow4 = AppUtils.getColumnIndexOrThrow("channelId", query);
            int columnIndexOrThrow5 = AppUtils.getColumnIndexOrThrow("channelTvgId", query);
            int columnIndexOrThrow6 = AppUtils.getColumnIndexOrThrow("groupId", query);
            int columnIndexOrThrow7 = AppUtils.getColumnIndexOrThrow("isCustomGroupContext", query);
            int columnIndexOrThrow8 = AppUtils.getColumnIndexOrThrow("channelName", query);
            int columnIndexOrThrow9 = AppUtils.getColumnIndexOrThrow("channelLogoUrl", query);
            int columnIndexOrThrow10 = AppUtils.getColumnIndexOrThrow("title", query);
            int columnIndexOrThrow11 = AppUtils.getColumnIndexOrThrow("description", query);
            int columnIndexOrThrow12 = AppUtils.getColumnIndexOrThrow("note", query);
            int columnIndexOrThrow13 = AppUtils.getColumnIndexOrThrow("programStartUtcMillis", query);
            int columnIndexOrThrow14 = AppUtils.getColumnIndexOrThrow("programEndUtcMillis", query);
            int columnIndexOrThrow15 = AppUtils.getColumnIndexOrThrow("startPaddingMinutes", query);
            int columnIndexOrThrow16 = AppUtils.getColumnIndexOrThrow("endPaddingMinutes", query);
            int columnIndexOrThrow17 = AppUtils.getColumnIndexOrThrow("effectiveStartUtcMillis", query);
            int columnIndexOrThrow18 = AppUtils.getColumnIndexOrThrow("effectiveEndUtcMillis", query);
            int columnIndexOrThrow19 = AppUtils.getColumnIndexOrThrow("epgProgramId", query);
            int columnIndexOrThrow20 = AppUtils.getColumnIndexOrThrow("sourceUrl", query);
            int columnIndexOrThrow21 = AppUtils.getColumnIndexOrThrow("programIconUrl", query);
            int columnIndexOrThrow22 = AppUtils.getColumnIndexOrThrow("playbackUri", query);
            int columnIndexOrThrow23 = AppUtils.getColumnIndexOrThrow("outputPath", query);
            int columnIndexOrThrow24 = AppUtils.getColumnIndexOrThrow("isHls", query);
            int columnIndexOrThrow25 = AppUtils.getColumnIndexOrThrow("status", query);
            int columnIndexOrThrow26 = AppUtils.getColumnIndexOrThrow("createdAt", query);
            int columnIndexOrThrow27 = AppUtils.getColumnIndexOrThrow("updatedAt", query);
            int columnIndexOrThrow28 = AppUtils.getColumnIndexOrThrow("startedAt", query);
            int columnIndexOrThrow29 = AppUtils.getColumnIndexOrThrow("completedAt", query);
            int columnIndexOrThrow30 = AppUtils.getColumnIndexOrThrow("bytesRecorded", query);
            int columnIndexOrThrow31 = AppUtils.getColumnIndexOrThrow("failureReason", query);
            // The list is sized to the row count, so it does not grow while filling.
            arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                RecordingEntity recordingEntity = new RecordingEntity();
                recordingEntity.id = query.getLong(columnIndexOrThrow);
                recordingEntity.userId = query.getLong(columnIndexOrThrow2);
                recordingEntity.playlistId = query.getLong(columnIndexOrThrow3);
                // channelId is read as an int, while the other ids are read as longs.
                recordingEntity.channelId = query.getInt(columnIndexOrThrow4);
                recordingEntity.channelTvgId = query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5);
                recordingEntity.groupId = query.getLong(columnIndexOrThrow6);
                recordingEntity.isCustomGroupContext = query.getInt(columnIndexOrThrow7) != 0;
                recordingEntity.channelName = query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8);
                recordingEntity.channelLogoUrl = query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9);
                recordingEntity.title = query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10);
                recordingEntity.description = query.isNull(columnIndexOrThrow11) ? null : query.getString(columnIndexOrThrow11);
                recordingEntity.note = query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12);
                recordingEntity.programStartUtcMillis = query.getLong(columnIndexOrThrow13);
                recordingEntity.programEndUtcMillis = query.getLong(columnIndexOrThrow14);
                recordingEntity.startPaddingMinutes = query.getInt(columnIndexOrThrow15);
                recordingEntity.endPaddingMinutes = query.getInt(columnIndexOrThrow16);
                recordingEntity.effectiveStartUtcMillis = query.getLong(columnIndexOrThrow17);
                recordingEntity.effectiveEndUtcMillis = query.getLong(columnIndexOrThrow18);
                recordingEntity.epgProgramId = query.getLong(columnIndexOrThrow19);
                recordingEntity.sourceUrl = query.isNull(columnIndexOrThrow20) ? null : query.getString(columnIndexOrThrow20);
                recordingEntity.programIconUrl = query.isNull(columnIndexOrThrow21) ? null : query.getString(columnIndexOrThrow21);
                recordingEntity.playbackUri = query.isNull(columnIndexOrThrow22) ? null : query.getString(columnIndexOrThrow22);
                recordingEntity.outputPath = query.isNull(columnIndexOrThrow23) ? null : query.getString(columnIndexOrThrow23);
                recordingEntity.isHls = query.getInt(columnIndexOrThrow24) != 0;
                recordingEntity.status = query.isNull(columnIndexOrThrow25) ? null : query.getString(columnIndexOrThrow25);
                recordingEntity.createdAt = query.getLong(columnIndexOrThrow26);
                recordingEntity.updatedAt = query.getLong(columnIndexOrThrow27);
                recordingEntity.startedAt = query.getLong(columnIndexOrThrow28);
                recordingEntity.completedAt = query.getLong(columnIndexOrThrow29);
                recordingEntity.bytesRecorded = query.getLong(columnIndexOrThrow30);
                recordingEntity.failureReason = query.isNull(columnIndexOrThrow31) ? null : query.getString(columnIndexOrThrow31);
                arrayList.add(recordingEntity);
            }
            query.close();
            acquire.release();
        } catch (Throwable th) {
            query.close();
            acquire.release();
            throw th;
        }

        return arrayList;
    }

    @Override
    public RecordingEntity findRecordingById(long id) {
        RecordingEntity recordingEntity;
        // At most one row is read, and null is returned when the id is absent.
        QueryStatement acquire = QueryStatement.acquire(1, "SELECT * FROM recordings WHERE id = ? LIMIT 1");
        acquire.bindLong(1, id);
        Database db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        Cursor query = db.query(acquire);
        try {
            int columnIndexOrThrow = AppUtils.getColumnIndexOrThrow("id", query);
            int columnIndexOrThrow2 = AppUtils.getColumnIndexOrThrow("userId", query);
            int columnIndexOrThrow3 = AppUtils.getColumnIndexOrThrow("playlistId", query);
            int columnIndexOrThrow4 = AppUtils.getColumnIndexOrThrow("channelId", query);
            int columnIndexOrThrow5 = AppUtils.getColumnIndexOrThrow("channelTvgId", query);
            int columnIndexOrThrow6 = AppUtils.getColumnIndexOrThrow("groupId", query);
            int columnIndexOrThrow7 = AppUtils.getColumnIndexOrThrow("isCustomGroupContext", query);
            int columnIndexOrThrow8 = AppUtils.getColumnIndexOrThrow("channelName", query);
            int columnIndexOrThrow9 = AppUtils.getColumnIndexOrThrow("channelLogoUrl", query);
            int columnIndexOrThrow10 = AppUtils.getColumnIndexOrThrow("title", query);
            int columnIndexOrThrow11 = AppUtils.getColumnIndexOrThrow("description", query);
            int columnIndexOrThrow12 = AppUtils.getColumnIndexOrThrow("note", query);
            int columnIndexOrThrow13 = AppUtils.getColumnIndexOrThrow("programStartUtcMillis", query);
            int columnIndexOrThrow14 = AppUtils.getColumnIndexOrThrow("programEndUtcMillis", query);
            int columnIndexOrThrow15 = AppUtils.getColumnIndexOrThrow("startPaddingMinutes", query);
            int columnIndexOrThrow16 = AppUtils.getColumnIndexOrThrow("endPaddingMinutes", query);
            int columnIndexOrThrow17 = AppUtils.getColumnIndexOrThrow("effectiveStartUtcMillis", query);
            int columnIndexOrThrow18 = AppUtils.getColumnIndexOrThrow("effectiveEndUtcMillis", query);
            int columnIndexOrThrow19 = AppUtils.getColumnIndexOrThrow("epgProgramId", query);
            int columnIndexOrThrow20 = AppUtils.getColumnIndexOrThrow("sourceUrl", query);
            int columnIndexOrThrow21 = AppUtils.getColumnIndexOrThrow("programIconUrl", query);
            int columnIndexOrThrow22 = AppUtils.getColumnIndexOrThrow("playbackUri", query);
            int columnIndexOrThrow23 = AppUtils.getColumnIndexOrThrow("outputPath", query);
            int columnIndexOrThrow24 = AppUtils.getColumnIndexOrThrow("isHls", query);
            int columnIndexOrThrow25 = AppUtils.getColumnIndexOrThrow("status", query);
            int columnIndexOrThrow26 = AppUtils.getColumnIndexOrThrow("createdAt", query);
            int columnIndexOrThrow27 = AppUtils.getColumnIndexOrThrow("updatedAt", query);
            int columnIndexOrThrow28 = AppUtils.getColumnIndexOrThrow("startedAt", query);
            int columnIndexOrThrow29 = AppUtils.getColumnIndexOrThrow("completedAt", query);
            int columnIndexOrThrow30 = AppUtils.getColumnIndexOrThrow("bytesRecorded", query);
            int columnIndexOrThrow31 = AppUtils.getColumnIndexOrThrow("failureReason", query);
            if (query.moveToFirst()) {
                RecordingEntity recordingEntity2 = new RecordingEntity();
                recordingEntity2.id = query.getLong(columnIndexOrThrow);
                recordingEntity2.userId = query.getLong(columnIndexOrThrow2);
                recordingEntity2.playlistId = query.getLong(columnIndexOrThrow3);
                recordingEntity2.channelId = query.getInt(columnIndexOrThrow4);
                recordingEntity2.channelTvgId = query.isNull(columnIndexOrThrow5) ? null : query.getString(columnIndexOrThrow5);
                recordingEntity2.groupId = query.getLong(columnIndexOrThrow6);
                recordingEntity2.isCustomGroupContext = query.getInt(columnIndexOrThrow7) != 0;
                recordingEntity2.channelName = query.isNull(columnIndexOrThrow8) ? null : query.getString(columnIndexOrThrow8);
                recordingEntity2.channelLogoUrl = query.isNull(columnIndexOrThrow9) ? null : query.getString(columnIndexOrThrow9);
                recordingEntity2.title = query.isNull(columnIndexOrThrow10) ? null : query.getString(columnIndexOrThrow10);
                recordingEntity2.description = query.isNull(columnIndexOrThrow11) ? null : query.getString(columnIndexOrThrow11);
                recordingEntity2.note = query.isNull(columnIndexOrThrow12) ? null : query.getString(columnIndexOrThrow12);
                recordingEntity2.programStartUtcMillis = query.getLong(columnIndexOrThrow13);
                recordingEntity2.programEndUtcMillis = query.getLong(columnIndexOrThrow14);
                recordingEntity2.startPaddingMinutes = query.getInt(columnIndexOrThrow15);
                recordingEntity2.endPaddingMinutes = query.getInt(columnIndexOrThrow16);
                recordingEntity2.effectiveStartUtcMillis = query.getLong(columnIndexOrThrow17);
                recordingEntity2.effectiveEndUtcMillis = query.getLong(columnIndexOrThrow18);
                recordingEntity2.epgProgramId = query.getLong(columnIndexOrThrow19);
                recordingEntity2.sourceUrl = query.isNull(columnIndexOrThrow20) ? null : query.getString(columnIndexOrThrow20);
                recordingEntity2.programIconUrl = query.isNull(columnIndexOrThrow21) ? null : query.getString(columnIndexOrThrow21);
                recordingEntity2.playbackUri = query.isNull(columnIndexOrThrow22) ? null : query.getString(columnIndexOrThrow22);
                recordingEntity2.outputPath = query.isNull(columnIndexOrThrow23) ? null : query.getString(columnIndexOrThrow23);
                recordingEntity2.isHls = query.getInt(columnIndexOrThrow24) != 0;
                recordingEntity2.status = query.isNull(columnIndexOrThrow25) ? null : query.getString(columnIndexOrThrow25);
                recordingEntity2.createdAt = query.getLong(columnIndexOrThrow26);
                recordingEntity2.updatedAt = query.getLong(columnIndexOrThrow27);
                recordingEntity2.startedAt = query.getLong(columnIndexOrThrow28);
                recordingEntity2.completedAt = query.getLong(columnIndexOrThrow29);
                recordingEntity2.bytesRecorded = query.getLong(columnIndexOrThrow30);
                recordingEntity2.failureReason = query.isNull(columnIndexOrThrow31) ? null : query.getString(columnIndexOrThrow31);
                recordingEntity = recordingEntity2;
            } else {
                recordingEntity = null;
            }
            return recordingEntity;
        } finally {
            query.close();
            acquire.release();
        }
    }

    /**
     * Bind order differs from parameter order: placeholder 1 is newConfig, 2 is playlistId, 3 is
     * userId. A null newConfig is bound as SQL NULL.
     */
    @Override
    public void updateConfig(long userId, long playlistId, String newConfig) {
        Database roomDatabase = (AppDatabase_Impl) this.database;
        roomDatabase.assertNotSuspendingTransaction();
        h_2 cacheInstance = (UpdateRecordingStatusStatement) this.cache;
        SupportSqliteStatement _stmt = cacheInstance.a();
        if (newConfig == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, newConfig);
        }

        _stmt.bindLong(2, playlistId);
        _stmt.bindLong(3, userId);

        try {
            roomDatabase.beginTransaction();
            try {
                _stmt.executeUpdateDelete();
                roomDatabase.setTransactionSuccessful();
            } finally {
                // The transaction ends on every path. If setTransactionSuccessful has not run, the
                // update is rolled back.
                roomDatabase.endTransaction();
            }
        } finally {
            // The statement goes to k() even when the update throws, after the transaction has
            // ended.
            cacheInstance.k(_stmt);
        }
    }

    /**
     * expires_at is compared as epoch milliseconds, and a missing value counts as 0, which always
     * forces a refresh. With now at 1,000,000 ms, the stored token is reused only if expires_at
     * exceeds 1,030,000.
     */
    public String getAccessToken(StreamKey key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        // The loaded tokens must hold access_token, since getString throws JSONException
        // otherwise, on both the reuse and the refresh path.
        JSONObject tokens = ((TokenStore) ((TokenClient) this.database).tokenStore).loadTokens(key);
        // Reuse the stored token while it stays valid for at least 30 more seconds.
        if (tokens.optLong("expires_at", 0L) > System.currentTimeMillis() + 30000L) {
            return tokens.getString("access_token");
        }
        return refreshAccessToken(key, tokens.getString("access_token"));
    }

    /**
     * The name falls back to the text_chaine_inconnue string when the channel has none. The title
     * uses the programme name when it is present and non-empty, else the channel name.
     */
    public ProgramItem createLiveChannelItem(final String playlistId, final long userId, final long playlistBasedId, final ChaineTVEntity channel, final EPGEntity programme, final int index, final boolean isCustomGroup, final long groupId) {
        Context context = (Context) this.database;
        String channelName = channel.getDisplayName();
        if (TextUtils.isEmpty(channelName)) {
            channelName = context.getString(R.string.text_chaine_inconnue);
        }

        String title = programme != null && !TextUtils.isEmpty(programme.programName) ? programme.programName : channelName;
        // This stays 0 without a programme. Otherwise it is parsed end minus parsed start, so a
        // 90-minute programme gives 5,400,000 ms.
        long durationMs = 0L;
        if (programme != null) {
            durationMs = parseUtcMillis(programme.endTime) - parseUtcMillis(programme.startTime);
        }

        String contentId = joinKey(playlistId, "LIVE", String.valueOf(channel.id));
        String imageUrl = firstNonEmpty(
                StringUtils.getChannelLogo(context, channel),
                resourceUri(R.drawable.ic_channels, context)
        );

        String channelSnapshotId = String.valueOf(channel.id);
        // The launch target carries the channel id as text plus groupId and isCustomGroup, with
        // its two remaining arguments fixed at 0 and false.
        HomeLaunchTarget launchTarget = new HomeLaunchTarget(
                "live_channel",
                userId,
                playlistBasedId,
                channelSnapshotId,
                groupId,
                isCustomGroup,
                0L,
                false
        );
        return new ProgramItem(contentId, 6, channelName, title, imageUrl, index, launchTarget, durationMs);
    }

    public void resetRecordingCounter(long id) {
        // The counter bump and the map removal happen under one lock, so a holder of
        // IntegrationStore.LOCK never sees one change without the other. The counter for an id is
        // created on first use. Both maps are keyed by the boxed Long id, and a key of another
        // type would not match.
        synchronized (IntegrationStore.LOCK) {
            ((AtomicLong) ((ConcurrentHashMap) cache).computeIfAbsent(id, new ResultMapper(28))).incrementAndGet();
            ((ConcurrentHashMap) adapter).remove(Long.valueOf(id));
        }
    }

    public void cancelScheduledTask(CacheEntry entry) {
        // A null entry throws NullPointerException here, before any lock is taken.
        entry.getClass();

        Runnable runnable;
        // The LinkedHashMap in store is guarded by the monitor of cache, so every other user of
        // store must lock that same object.
        synchronized (cache) {
            runnable = (Runnable) ((LinkedHashMap) store).remove(entry);
        }

        // The callback is removed outside the lock. An entry with no stored runnable is ignored.
        if (runnable != null) {
            Handler handler = (Handler) ((PinnedListStore) database).target;
            handler.removeCallbacks(runnable);
        }
    }

    // Advances startHash through the given number of keyed chain steps.
    public byte[] computeHashChain(byte[] startHash, int steps, ChainParams params) {
        // startHash must be exactly config.b bytes and steps at most config.c - 1. Breaking either
        // rule passes a message to b2_2.q and returns null instead of a chain value.
        HashCipher hashUtils = (HashCipher) this.adapter;
        n_2 config = (n_2) this.database;
        int length = config.b;
        String message;
        if (startHash.length == length) {
            params.toBytes();
            if (steps <= config.c - 1) {
                // Zero steps returns the same startHash array, not a copy.
                if (steps == 0) {
                    return startHash;
                }
                // The recursion applies chain positions from 0 upward. For steps = 3 it applies
                // positions 0, 1 and 2 in that order, and the recursion depth equals steps.
                byte[] previous = this.computeHashChain(startHash, steps - 1, params);
                ChainParamsBuilder keyBuilder = new ChainParamsBuilder(1);
                keyBuilder.layerAddress = params.layerAddress;
                keyBuilder.treeAddress = params.treeAddress;
                keyBuilder.otsAddress = params.otsAddress;
                keyBuilder.chainAddress = params.chainAddress;
                // Each step is keyed by its own position, steps - 1, so reordering or skipping a
                // step changes every later value.
                keyBuilder.hashAddress = steps - 1;
                keyBuilder.keyAndMask = 0;
                ChainParams keyParams = new ChainParams(keyBuilder);
                byte[] key = hashUtils.prf((byte[]) this.store, keyParams.toBytes());
                ChainParamsBuilder maskBuilder = new ChainParamsBuilder(1);
                maskBuilder.layerAddress = keyParams.layerAddress;
                maskBuilder.treeAddress = keyParams.treeAddress;
                maskBuilder.otsAddress = keyParams.otsAddress;
                maskBuilder.chainAddress = keyParams.chainAddress;
                maskBuilder.hashAddress = keyParams.hashAddress;
                // The mask address copies the key address and differs only in keyAndMask, 0 for
                // the key and 1 for the mask. Both are derived from the same bytes in store but
                // stay distinct.
                maskBuilder.keyAndMask = 1;
                ChainParams maskParams = new ChainParams(maskBuilder);
                byte[] mask = hashUtils.prf((byte[]) this.store, maskParams.toBytes());
                byte[] masked = new byte[length];

                // The chain value is masked before it is keyed. For two bytes, previous {0x0F,
                // 0xF0} with mask {0xFF, 0xFF} gives {0xF0, 0x0F}.
                for (int index = 0; index < length; index++) {
                    masked[index] = (byte) (previous[index] ^ mask[index]);
                }

                int keyLength = key.length;
                int digestSize = hashUtils.digestSize;
                String error;
                // Both the key and the chain value must match the digest size. A mismatch sets the
                // error text and yields null.
                if (keyLength == digestSize) {
                    if (length == digestSize) {
                        return hashUtils.xorBlock(key, 0, masked);
                    }
                    error = "wrong in length";
                } else {
                    error = "wrong key length";
                }
                b2_2.q(error);
                return null;
            }
            message = "max chain length must not be greater than w";
        } else {
            message = c_2.g(length, "startHash needs to be ", "bytes");
        }
        b2_2.q(message);
        return null;
    }

    public void cancelTasksForId(long groupId) {
        Iterator iterator;

        // Every key in either map whose text starts with this prefix counts as belonging to
        // groupId.
        String prefix = c_2.h(groupId, ":");
        // The HashMap is guarded by its own monitor. Removal goes through the iterator, so the
        // walk does not hit ConcurrentModificationException.
        synchronized ((HashMap) store) {
            iterator = ((HashMap<?, ?>) store).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
                if (((String) entry.getKey()).startsWith(prefix)) {
                    ((ScheduledFuture<?>) entry.getValue()).cancel(false);
                    iterator.remove();
                }
            }
        }
        // The ConcurrentHashMap needs no lock and allows removal while iterating. Keys added
        // during the walk may or may not be seen.
        iterator = ((AbstractMap<?, ?>) (ConcurrentHashMap<?, ?>) adapter).keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (key.startsWith(prefix)) {
                ((ConcurrentHashMap<?, ?>) adapter).remove(key);
            }
        }
    }

    public void markSessionDelivered(LatencyCache latencyCache, String sessionToken, boolean success) throws PrivaViaException {
        // The lock is held across read, merge and write, so two deliveries cannot both read the
        // old set and count and lose one update.
        synchronized (IntegrationStore.LOCK) {
            ((PrivaViaRepository) database).checkSession(latencyCache);
            // The set from getStringSet is copied before it is changed, because SharedPreferences
            // must not have its returned set modified. The copy is what gets written back.
            Set<String> pendingTokens = new HashSet<>(((SharedPreferences) ((PrivaViaRepository) database).prefs).getStringSet(latencyCache.describe().concat(":reconcile"), Collections.<String>emptySet()));
            pendingTokens.addAll(relatedEndpoints(sessionToken, success));
            // The count starts from 0 when absent, so the first delivery stores 1, and a stored 4
            // becomes 5.
            long deliveredCount = ((SharedPreferences) ((PrivaViaRepository) database).prefs).getLong(latencyCache.describe().concat(":delivered"), 0L) + 1;
            // Both keys are written in one commit, which is synchronous and reports failure. A
            // failed write becomes PrivaViaException while the lock is still held.
            if (!((SharedPreferences) ((PrivaViaRepository) database).prefs).edit().putStringSet(latencyCache.describe().concat(":reconcile"), pendingTokens).putLong(latencyCache.describe().concat(":delivered"), deliveredCount).commit()) {
                throw new PrivaViaException("session_storage_failed");
            }
        }
    }
}
