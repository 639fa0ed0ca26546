package app.dao;

import app.database.adapters.EntityWriteStatements;
import app.database.adapters.GroupSqlStatements;
import app.database.adapters.ReminderSportsTraktStatements;
import app.database.adapters.TableInsertAdapter;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import com.albevo.wave_iptv.AppDatabase_Impl;
import com.albevo.wave_iptv.dao.MovieFavoriteDao;
import com.albevo.wave_iptv.dao.RecordingDao;
import com.albevo.wave_iptv.dao.SerieFavoriteDao;
import com.albevo.wave_iptv.dao.SerieProgressDao;
import com.albevo.wave_iptv.dao.StalkerConfigDao;
import com.albevo.wave_iptv.dao.TraktLocalBindingDao;
import com.albevo.wave_iptv.entity.RecordingEntity;
import app.core.SyncDaoImpl;
import database.DatabaseDao;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;
import app.database.dao2.KeyFactory2;
import stalker.StalkerConfigException;
import app.support.AppUtils;

/**
 * One class backs several DAO interfaces. The daoType passed to the constructor decides what the
 * three statement fields hold. The recording queries below need only __db, which is cast back to
 * AppDatabase_Impl on each call.
 */
public final class AppDaoImpl implements MovieFavoriteDao, RecordingDao, SerieFavoriteDao, SerieProgressDao, StalkerConfigDao, TraktLocalBindingDao, DatabaseDao {
    public final int daoType;
    public Object __db;
    /**
     * Despite the names, these three fields hold a different statement object for each daoType.
     * For daoType 4, for example, the last one is a SyncDaoImpl that wraps two other objects.
     * Callers must read them according to the daoType in use.
     */
    public Object __insertionAdapterOfRecordingEntity;
    public Object __deletionAdapterOfRecordingEntity;
    public Object __preparedStmtOfUpdateStatusFields;

    // The daoType value selects which DAO this instance backs and which statements it builds.
    public AppDaoImpl(AppDatabase_Impl appDatabase_Impl, int i) {
        this.daoType = i;
        // Every branch sets __db first and returns. Any value other than 2 to 6, including 0, 1
        // and negatives, falls through to default.
        switch (i) {
            case 2:
                this.__db = appDatabase_Impl;
                this.__insertionAdapterOfRecordingEntity = new TableInsertAdapter(appDatabase_Impl, 12);
                this.__deletionAdapterOfRecordingEntity = new KeyFactory2(appDatabase_Impl, 27);
                this.__preparedStmtOfUpdateStatusFields = new KeyFactory2(appDatabase_Impl, 28);
                return;
            case 3:
                this.__db = appDatabase_Impl;
                new TableInsertAdapter(appDatabase_Impl, 14);
                this.__insertionAdapterOfRecordingEntity = new TableInsertAdapter(appDatabase_Impl, 15);
                new EntityWriteStatements(appDatabase_Impl, 0);
                this.__deletionAdapterOfRecordingEntity = new ReminderSportsTraktStatements(appDatabase_Impl, 5);
                this.__preparedStmtOfUpdateStatusFields = new ReminderSportsTraktStatements(appDatabase_Impl, 6);
                return;
            case 4:
                this.__db = appDatabase_Impl;
                new ReminderSportsTraktStatements(appDatabase_Impl, 7);
                new ReminderSportsTraktStatements(appDatabase_Impl, 8);
                this.__insertionAdapterOfRecordingEntity = new ReminderSportsTraktStatements(appDatabase_Impl, 9);
                new ReminderSportsTraktStatements(appDatabase_Impl, 10);
                this.__deletionAdapterOfRecordingEntity = new ReminderSportsTraktStatements(appDatabase_Impl, 11);
                // This is the only branch where a field holds a composite rather than a single
                // statement object.
                this.__preparedStmtOfUpdateStatusFields = new SyncDaoImpl(new TableInsertAdapter(appDatabase_Impl, 16), new EntityWriteStatements(appDatabase_Impl, 1), 5);
                return;
            case 5:
                this.__db = appDatabase_Impl;
                this.__insertionAdapterOfRecordingEntity = new TableInsertAdapter(appDatabase_Impl, 19);
                this.__deletionAdapterOfRecordingEntity = new ReminderSportsTraktStatements(appDatabase_Impl, 15);
                this.__preparedStmtOfUpdateStatusFields = new ReminderSportsTraktStatements(appDatabase_Impl, 16);
                return;
            case 6:
                this.__db = appDatabase_Impl;
                this.__insertionAdapterOfRecordingEntity = new TableInsertAdapter(appDatabase_Impl, 22);
                this.__deletionAdapterOfRecordingEntity = new ReminderSportsTraktStatements(appDatabase_Impl, 25);
                this.__preparedStmtOfUpdateStatusFields = new ReminderSportsTraktStatements(appDatabase_Impl, 26);
                return;
            default:
                this.__db = appDatabase_Impl;
                new TableInsertAdapter(appDatabase_Impl, 4);
                this.__insertionAdapterOfRecordingEntity = new TableInsertAdapter(appDatabase_Impl, 5);
                new KeyFactory2(appDatabase_Impl, 21);
                this.__deletionAdapterOfRecordingEntity = new GroupSqlStatements(appDatabase_Impl, 26);
                this.__preparedStmtOfUpdateStatusFields = new GroupSqlStatements(appDatabase_Impl, 27);
                return;
        }
    }

    // Endpoint prefixes whose data is affected by a call to the given endpoint.
    public static HashSet relatedEndpoints(String endpoint, boolean explicitPlaybackComplete) {
        // Each call returns a new mutable set. An endpoint that matches no prefix gives an empty
        // set. A null endpoint throws at the first startsWith.
        HashSet endpoints = new HashSet();
        // Scrobble calls always touch now-playing. A start without the flag touches only that:
        // "/scrobble/start" with false gives {"/sync/now-playing"}, and with true it gives all
        // five prefixes.
        if (endpoint.startsWith("/scrobble/")) {
            endpoints.add("/sync/now-playing");
            // Anything under /scrobble/ other than a start also touches playback, so
            // "/scrobble/pause" gives now-playing, playback, watched, upnext and user/stats.
            if (!endpoint.endsWith("/start") || explicitPlaybackComplete) {
                endpoints.add("/sync/playback");
            }
            if (endpoint.endsWith("/pause") || endpoint.endsWith("/stop") || explicitPlaybackComplete) {
                endpoints.addAll(Arrays.asList(new String[]{"/sync/watched", "/upnext", "/user/stats"}));
            }
        }
        // This starts a separate if chain from the scrobble block above. A scrobble endpoint
        // matches none of these prefixes, so it adds nothing more here.
        if (endpoint.startsWith("/sync/watched")) {
            endpoints.addAll(Arrays.asList(new String[]{"/sync/watched", "/upnext", "/user/stats"}));
        } else if (endpoint.startsWith("/sync/ratings")) {
            endpoints.add("/sync/ratings");
        } else if (endpoint.startsWith("/watchlist/")) {
            endpoints.addAll(Arrays.asList(new String[]{"/watchlist/items", "/upnext/watchlist"}));
        } else if (endpoint.startsWith("/lists/")) {
            endpoints.addAll(Arrays.asList(new String[]{"/lists/user", "/lists/liked"}));
            // Splitting keeps the empty segment before the leading slash. "/lists/42/items/remove"
            // gives ["", "lists", "42", "items", "remove"], so this adds "/lists/42/items".
            // "/lists/42/items" alone has only 4 parts and adds just the two general list
            // prefixes.
            String[] parts = endpoint.split("/");
            // The id must be a positive decimal with no leading zero, so "0" and "042" are not
            // turned into a per-list prefix.
            if (parts.length >= 5 && parts[2].matches("[1-9][0-9]*") && "items".equals(parts[3])) {
                endpoints.add("/lists/" + parts[2] + "/items");
            }
        } else if (endpoint.startsWith("/people/")) {
            endpoints.addAll(Arrays.asList(new String[]{"/people/favorites", "/people/favorites/upcoming"}));
        } else if (endpoint.startsWith("/sync/dropped") || endpoint.startsWith("/sync/seasons/dropped")) {
            endpoints.add("/upnext");
        }
        return endpoints;
    }

    public static String resourceUri(int drawableId, Context context) {
        return "android.resource://" + context.getPackageName() + "/" + drawableId;
    }

    public static String digestHex(String algorithm, String value) throws StalkerConfigException {
        try {
            // The text is encoded as UTF-8 bytes before hashing, so the same string gives the same
            // digest on any device's default charset.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            int length = digest.length;
            int i = 0;
            while (i < length) {
                // Masking with 255 stops a negative byte from sign-extending. Byte -1 becomes 255
                // and prints "FF" rather than "FFFFFFFF". The output is uppercase, two characters
                // per byte, so a 32-byte digest gives 64 characters. Locale.US keeps the digits in
                // ASCII.
                builder.append(String.format(Locale.US, "%02X", new Object[]{Integer.valueOf(digest[i] & 255)}));
                i++;
            }
            return builder.toString();
        } catch (Exception e) {
            throw new StalkerConfigException("Unable to create device identity", e, 1);
        }
    }

    public static String firstNonEmpty(String preferred, String fallback) {
        // A null or zero-length preferred value yields the fallback. The fallback is returned as
        // is, even when it is itself null or empty.
        return TextUtils.isEmpty(preferred) ? fallback : preferred;
    }

    public static long parseUtcMillis(String raw) {
        // A null or empty input, a failed parse and a null result all return 0. Callers cannot
        // tell these apart from a real epoch-zero instant.
        if (TextUtils.isEmpty(raw)) {
            return 0;
        }
        try {
            // The format expects 14 digits, a space, then a numeric zone offset such as "+0200".
            // The offset in the text decides the instant, and the UTC zone only sets the
            // formatter's default. A new formatter is built per call because SimpleDateFormat is
            // not thread-safe.
            DateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            // parse(String) may stop before the end of the text, so trailing characters after a
            // valid prefix are ignored rather than rejected.
            Date expires = parser.parse(raw);
            return expires != null ? expires.getTime() : 0;
        } catch (Exception ignored) {
            return 0;
        }
    }

    public static String joinKey(String a, String b, String c) {
        // Parts are joined without escaping. Callers must keep ':' out of them for keys to stay
        // distinct, because ("a:b", "c", "d") and ("a", "b:c", "d") both give "a:b:c:d". A null
        // part is written as "null".
        return a + ":" + b + ":" + c;
    }

    public static String vodFavoriteKey(long userId, long serieId) {
        // serieId is appended last.
        return androidx.media3.exoplayer.hls.c_2.s(userId, "vod_favorites:", ":").append(serieId).toString();
    }

    public static String vodResumeKey(long userId, long movieId) {
        // movieId is appended last.
        return androidx.media3.exoplayer.hls.c_2.s(userId, "vod_resume:", ":").append(movieId).toString();
    }

    @Override
    public ArrayList findByUser2(long userId) {
        // This returns only recordings that are starting or running, not planned ones. The newest
        // startedAt comes first, and ties are broken by the later effective start.
        u2.w_2 _statement = u2.w_2.a(1, "SELECT * FROM recordings WHERE userId = ? AND status IN ('STARTING', 'RECORDING') ORDER BY startedAt DESC, effectiveStartUtcMillis DESC");
        // Bind indexes are 1-based and must match the order of the ? marks in the SQL.
        _statement.A(1, userId);
        u2.r_2 roomDatabase = (AppDatabase_Impl) this.__db;
        roomDatabase.b();
        Cursor _cursor = roomDatabase.q(_statement);
        try {
            // Column positions are looked up by name once, before the loop. The mapping below
            // therefore does not depend on column order in the table, but each name must match a
            // column in recordings.
            int columnIndexOrThrow = AppUtils.getColumnIndexOrThrow("id", _cursor);
            int columnIndexOrThrow2 = AppUtils.getColumnIndexOrThrow("userId", _cursor);
            int columnIndexOrThrow3 = AppUtils.getColumnIndexOrThrow("playlistId", _cursor);
            int columnIndexOrThrow4 = AppUtils.getColumnIndexOrThrow("channelId", _cursor);
            int columnIndexOrThrow5 = AppUtils.getColumnIndexOrThrow("channelTvgId", _cursor);
            int columnIndexOrThrow6 = AppUtils.getColumnIndexOrThrow("groupId", _cursor);
            int columnIndexOrThrow7 = AppUtils.getColumnIndexOrThrow("isCustomGroupContext", _cursor);
            int columnIndexOrThrow8 = AppUtils.getColumnIndexOrThrow("channelName", _cursor);
            int columnIndexOrThrow9 = AppUtils.getColumnIndexOrThrow("channelLogoUrl", _cursor);
            int columnIndexOrThrow10 = AppUtils.getColumnIndexOrThrow("title", _cursor);
            int columnIndexOrThrow11 = AppUtils.getColumnIndexOrThrow("description", _cursor);
            int columnIndexOrThrow12 = AppUtils.getColumnIndexOrThrow("note", _cursor);
            int columnIndexOrThrow13 = AppUtils.getColumnIndexOrThrow("programStartUtcMillis", _cursor);
            int columnIndexOrThrow14 = AppUtils.getColumnIndexOrThrow("programEndUtcMillis", _cursor);
            int columnIndexOrThrow15 = AppUtils.getColumnIndexOrThrow("startPaddingMinutes", _cursor);
            int columnIndexOrThrow16 = AppUtils.getColumnIndexOrThrow("endPaddingMinutes", _cursor);
            int columnIndexOrThrow17 = AppUtils.getColumnIndexOrThrow("effectiveStartUtcMillis", _cursor);
            int columnIndexOrThrow18 = AppUtils.getColumnIndexOrThrow("effectiveEndUtcMillis", _cursor);
            int columnIndexOrThrow19 = AppUtils.getColumnIndexOrThrow("epgProgramId", _cursor);
            int columnIndexOrThrow20 = AppUtils.getColumnIndexOrThrow("sourceUrl", _cursor);
            int columnIndexOrThrow21 = AppUtils.getColumnIndexOrThrow("programIconUrl", _cursor);
            int columnIndexOrThrow22 = AppUtils.getColumnIndexOrThrow("playbackUri", _cursor);
            int columnIndexOrThrow23 = AppUtils.getColumnIndexOrThrow("outputPath", _cursor);
            int columnIndexOrThrow24 = AppUtils.getColumnIndexOrThrow("isHls", _cursor);
            int columnIndexOrThrow25 = AppUtils.getColumnIndexOrThrow("status", _cursor);
            int columnIndexOrThrow26 = AppUtils.getColumnIndexOrThrow("createdAt", _cursor);
            int columnIndexOrThrow27 = AppUtils.getColumnIndexOrThrow("updatedAt", _cursor);
            int columnIndexOrThrow28 = AppUtils.getColumnIndexOrThrow("startedAt", _cursor);
            int columnIndexOrThrow29 = AppUtils.getColumnIndexOrThrow("completedAt", _cursor);
            int columnIndexOrThrow30 = AppUtils.getColumnIndexOrThrow("bytesRecorded", _cursor);
            int columnIndexOrThrow31 = AppUtils.getColumnIndexOrThrow("failureReason", _cursor);
            // The list is presized to the row count, so building it needs no regrowth.
            ArrayList _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                RecordingEntity _item = new RecordingEntity();
                _item.id = _cursor.getLong(columnIndexOrThrow);
                _item.userId = _cursor.getLong(columnIndexOrThrow2);
                _item.playlistId = _cursor.getLong(columnIndexOrThrow3);
                _item.channelId = _cursor.getInt(columnIndexOrThrow4);
                if (_cursor.isNull(columnIndexOrThrow5)) {
                    _item.channelTvgId = null;
                } else {
                    _item.channelTvgId = _cursor.getString(columnIndexOrThrow5);
                }
                _item.groupId = _cursor.getLong(columnIndexOrThrow6);
                // Boolean columns are stored as integers, and any nonzero value reads as true.
                _item.isCustomGroupContext = _cursor.getInt(columnIndexOrThrow7) != 0;
                if (_cursor.isNull(columnIndexOrThrow8)) {
                    _item.channelName = null;
                } else {
                    _item.channelName = _cursor.getString(columnIndexOrThrow8);
                }
                if (_cursor.isNull(columnIndexOrThrow9)) {
                    _item.channelLogoUrl = null;
                } else {
                    _item.channelLogoUrl = _cursor.getString(columnIndexOrThrow9);
                }
                if (_cursor.isNull(columnIndexOrThrow10)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(columnIndexOrThrow10);
                }
                if (_cursor.isNull(columnIndexOrThrow11)) {
                    _item.description = null;
                } else {
                    _item.description = _cursor.getString(columnIndexOrThrow11);
                }
                if (_cursor.isNull(columnIndexOrThrow12)) {
                    _item.note = null;
                } else {
                    _item.note = _cursor.getString(columnIndexOrThrow12);
                }
                _item.programStartUtcMillis = _cursor.getLong(columnIndexOrThrow13);
                _item.programEndUtcMillis = _cursor.getLong(columnIndexOrThrow14);
                _item.startPaddingMinutes = _cursor.getInt(columnIndexOrThrow15);
                _item.endPaddingMinutes = _cursor.getInt(columnIndexOrThrow16);
                _item.effectiveStartUtcMillis = _cursor.getLong(columnIndexOrThrow17);
                _item.effectiveEndUtcMillis = _cursor.getLong(columnIndexOrThrow18);
                _item.epgProgramId = _cursor.getLong(columnIndexOrThrow19);
                if (_cursor.isNull(columnIndexOrThrow20)) {
                    _item.sourceUrl = null;
                } else {
                    _item.sourceUrl = _cursor.getString(columnIndexOrThrow20);
                }
                if (_cursor.isNull(columnIndexOrThrow21)) {
                    _item.programIconUrl = null;
                } else {
                    _item.programIconUrl = _cursor.getString(columnIndexOrThrow21);
                }
                if (_cursor.isNull(columnIndexOrThrow22)) {
                    _item.playbackUri = null;
                } else {
                    _item.playbackUri = _cursor.getString(columnIndexOrThrow22);
                }
                if (_cursor.isNull(columnIndexOrThrow23)) {
                    _item.outputPath = null;
                } else {
                    _item.outputPath = _cursor.getString(columnIndexOrThrow23);
                }
                _item.isHls = _cursor.getInt(columnIndexOrThrow24) != 0;
                if (_cursor.isNull(columnIndexOrThrow25)) {
                    _item.status = null;
                } else {
                    _item.status = _cursor.getString(columnIndexOrThrow25);
                }
                _item.createdAt = _cursor.getLong(columnIndexOrThrow26);
                _item.updatedAt = _cursor.getLong(columnIndexOrThrow27);
                _item.startedAt = _cursor.getLong(columnIndexOrThrow28);
                _item.completedAt = _cursor.getLong(columnIndexOrThrow29);
                _item.bytesRecorded = _cursor.getLong(columnIndexOrThrow30);
                if (_cursor.isNull(columnIndexOrThrow31)) {
                    _item.failureReason = null;
                } else {
                    _item.failureReason = _cursor.getString(columnIndexOrThrow31);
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
    public ArrayList findScheduled(long userId) {
        // Unlike findByUser2, this includes PLANNED rows. It orders by soonest effective start,
        // then by the newest created row for equal starts.
        u2.w_2 _statement = u2.w_2.a(1, "SELECT * FROM recordings WHERE userId = ? AND status IN ('PLANNED', 'STARTING', 'RECORDING') ORDER BY effectiveStartUtcMillis ASC, createdAt DESC");
        // Bind indexes are 1-based and must match the order of the ? marks in the SQL.
        _statement.A(1, userId);
        u2.r_2 roomDatabase = (AppDatabase_Impl) this.__db;
        roomDatabase.b();
        Cursor _cursor = roomDatabase.q(_statement);
        try {
            // Column positions are looked up by name once, before the loop, so each name must
            // match a column in recordings.
            int columnIndexOrThrow = AppUtils.getColumnIndexOrThrow("id", _cursor);
            int columnIndexOrThrow2 = AppUtils.getColumnIndexOrThrow("userId", _cursor);
            int columnIndexOrThrow3 = AppUtils.getColumnIndexOrThrow("playlistId", _cursor);
            int columnIndexOrThrow4 = AppUtils.getColumnIndexOrThrow("channelId", _cursor);
            int columnIndexOrThrow5 = AppUtils.getColumnIndexOrThrow("channelTvgId", _cursor);
            int columnIndexOrThrow6 = AppUtils.getColumnIndexOrThrow("groupId", _cursor);
            int columnIndexOrThrow7 = AppUtils.getColumnIndexOrThrow("isCustomGroupContext", _cursor);
            int columnIndexOrThrow8 = AppUtils.getColumnIndexOrThrow("channelName", _cursor);
            int columnIndexOrThrow9 = AppUtils.getColumnIndexOrThrow("channelLogoUrl", _cursor);
            int columnIndexOrThrow10 = AppUtils.getColumnIndexOrThrow("title", _cursor);
            int columnIndexOrThrow11 = AppUtils.getColumnIndexOrThrow("description", _cursor);
            int columnIndexOrThrow12 = AppUtils.getColumnIndexOrThrow("note", _cursor);
            int columnIndexOrThrow13 = AppUtils.getColumnIndexOrThrow("programStartUtcMillis", _cursor);
            int columnIndexOrThrow14 = AppUtils.getColumnIndexOrThrow("programEndUtcMillis", _cursor);
            int columnIndexOrThrow15 = AppUtils.getColumnIndexOrThrow("startPaddingMinutes", _cursor);
            int columnIndexOrThrow16 = AppUtils.getColumnIndexOrThrow("endPaddingMinutes", _cursor);
            int columnIndexOrThrow17 = AppUtils.getColumnIndexOrThrow("effectiveStartUtcMillis", _cursor);
            int columnIndexOrThrow18 = AppUtils.getColumnIndexOrThrow("effectiveEndUtcMillis", _cursor);
            int columnIndexOrThrow19 = AppUtils.getColumnIndexOrThrow("epgProgramId", _cursor);
            int columnIndexOrThrow20 = AppUtils.getColumnIndexOrThrow("sourceUrl", _cursor);
            int columnIndexOrThrow21 = AppUtils.getColumnIndexOrThrow("programIconUrl", _cursor);
            int columnIndexOrThrow22 = AppUtils.getColumnIndexOrThrow("playbackUri", _cursor);
            int columnIndexOrThrow23 = AppUtils.getColumnIndexOrThrow("outputPath", _cursor);
            int columnIndexOrThrow24 = AppUtils.getColumnIndexOrThrow("isHls", _cursor);
            int columnIndexOrThrow25 = AppUtils.getColumnIndexOrThrow("status", _cursor);
            int columnIndexOrThrow26 = AppUtils.getColumnIndexOrThrow("createdAt", _cursor);
            int columnIndexOrThrow27 = AppUtils.getColumnIndexOrThrow("updatedAt", _cursor);
            int columnIndexOrThrow28 = AppUtils.getColumnIndexOrThrow("startedAt", _cursor);
            int columnIndexOrThrow29 = AppUtils.getColumnIndexOrThrow("completedAt", _cursor);
            int columnIndexOrThrow30 = AppUtils.getColumnIndexOrThrow("bytesRecorded", _cursor);
            int columnIndexOrThrow31 = AppUtils.getColumnIndexOrThrow("failureReason", _cursor);
            ArrayList _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                RecordingEntity _item = new RecordingEntity();
                _item.id = _cursor.getLong(columnIndexOrThrow);
                _item.userId = _cursor.getLong(columnIndexOrThrow2);
                _item.playlistId = _cursor.getLong(columnIndexOrThrow3);
                _item.channelId = _cursor.getInt(columnIndexOrThrow4);
                if (_cursor.isNull(columnIndexOrThrow5)) {
                    _item.channelTvgId = null;
                } else {
                    _item.channelTvgId = _cursor.getString(columnIndexOrThrow5);
                }
                _item.groupId = _cursor.getLong(columnIndexOrThrow6);
                // Any nonzero stored value reads as true.
                _item.isCustomGroupContext = _cursor.getInt(columnIndexOrThrow7) != 0;
                if (_cursor.isNull(columnIndexOrThrow8)) {
                    _item.channelName = null;
                } else {
                    _item.channelName = _cursor.getString(columnIndexOrThrow8);
                }
                if (_cursor.isNull(columnIndexOrThrow9)) {
                    _item.channelLogoUrl = null;
                } else {
                    _item.channelLogoUrl = _cursor.getString(columnIndexOrThrow9);
                }
                if (_cursor.isNull(columnIndexOrThrow10)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(columnIndexOrThrow10);
                }
                if (_cursor.isNull(columnIndexOrThrow11)) {
                    _item.description = null;
                } else {
                    _item.description = _cursor.getString(columnIndexOrThrow11);
                }
                if (_cursor.isNull(columnIndexOrThrow12)) {
                    _item.note = null;
                } else {
                    _item.note = _cursor.getString(columnIndexOrThrow12);
                }
                _item.programStartUtcMillis = _cursor.getLong(columnIndexOrThrow13);
                _item.programEndUtcMillis = _cursor.getLong(columnIndexOrThrow14);
                _item.startPaddingMinutes = _cursor.getInt(columnIndexOrThrow15);
                _item.endPaddingMinutes = _cursor.getInt(columnIndexOrThrow16);
                _item.effectiveStartUtcMillis = _cursor.getLong(columnIndexOrThrow17);
                _item.effectiveEndUtcMillis = _cursor.getLong(columnIndexOrThrow18);
                _item.epgProgramId = _cursor.getLong(columnIndexOrThrow19);
                if (_cursor.isNull(columnIndexOrThrow20)) {
                    _item.sourceUrl = null;
                } else {
                    _item.sourceUrl = _cursor.getString(columnIndexOrThrow20);
                }
                if (_cursor.isNull(columnIndexOrThrow21)) {
                    _item.programIconUrl = null;
                } else {
                    _item.programIconUrl = _cursor.getString(columnIndexOrThrow21);
                }
                if (_cursor.isNull(columnIndexOrThrow22)) {
                    _item.playbackUri = null;
                } else {
                    _item.playbackUri = _cursor.getString(columnIndexOrThrow22);
                }
                if (_cursor.isNull(columnIndexOrThrow23)) {
                    _item.outputPath = null;
                } else {
                    _item.outputPath = _cursor.getString(columnIndexOrThrow23);
                }
                _item.isHls = _cursor.getInt(columnIndexOrThrow24) != 0;
                if (_cursor.isNull(columnIndexOrThrow25)) {
                    _item.status = null;
                } else {
                    _item.status = _cursor.getString(columnIndexOrThrow25);
                }
                _item.createdAt = _cursor.getLong(columnIndexOrThrow26);
                _item.updatedAt = _cursor.getLong(columnIndexOrThrow27);
                _item.startedAt = _cursor.getLong(columnIndexOrThrow28);
                _item.completedAt = _cursor.getLong(columnIndexOrThrow29);
                _item.bytesRecorded = _cursor.getLong(columnIndexOrThrow30);
                if (_cursor.isNull(columnIndexOrThrow31)) {
                    _item.failureReason = null;
                } else {
                    _item.failureReason = _cursor.getString(columnIndexOrThrow31);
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
    public ArrayList findByTimeRange(long startUtcMillis, long endUtcMillis, long excludedId) {
        // This is an overlap test on half-open ranges: a row matches when its start is before
        // endUtcMillis and its end is after startUtcMillis. For a range of 1000 to 2000, a row
        // from 1500 to 2500 matches, but a row from 2000 to 3000 only touches the end and does
        // not. The query is not filtered by user, so rows from all users are checked. The id != ?
        // clause leaves out that one row.
        u2.w_2 _statement = u2.w_2.a(3, "SELECT * FROM recordings WHERE status IN ('PLANNED', 'STARTING', 'RECORDING') AND effectiveStartUtcMillis < ? AND effectiveEndUtcMillis > ? AND id != ? ORDER BY effectiveStartUtcMillis ASC");
        // Parameter 1 is the range end and parameter 2 is the range start, matching their order in
        // the SQL. Swapping them turns the overlap test into a different condition.
        _statement.A(1, endUtcMillis);
        _statement.A(2, startUtcMillis);
        _statement.A(3, excludedId);
        u2.r_2 roomDatabase = (AppDatabase_Impl) this.__db;
        roomDatabase.b();
        Cursor _cursor = roomDatabase.q(_statement);
        try {
            // Column positions are looked up by name once, before the loop, so each name must
            // match a column in recordings.
            int columnIndexOrThrow = AppUtils.getColumnIndexOrThrow("id", _cursor);
            int columnIndexOrThrow2 = AppUtils.getColumnIndexOrThrow("userId", _cursor);
            int columnIndexOrThrow3 = AppUtils.getColumnIndexOrThrow("playlistId", _cursor);
            int columnIndexOrThrow4 = AppUtils.getColumnIndexOrThrow("channelId", _cursor);
            int columnIndexOrThrow5 = AppUtils.getColumnIndexOrThrow("channelTvgId", _cursor);
            int columnIndexOrThrow6 = AppUtils.getColumnIndexOrThrow("groupId", _cursor);
            int columnIndexOrThrow7 = AppUtils.getColumnIndexOrThrow("isCustomGroupContext", _cursor);
            int columnIndexOrThrow8 = AppUtils.getColumnIndexOrThrow("channelName", _cursor);
            int columnIndexOrThrow9 = AppUtils.getColumnIndexOrThrow("channelLogoUrl", _cursor);
            int columnIndexOrThrow10 = AppUtils.getColumnIndexOrThrow("title", _cursor);
            int columnIndexOrThrow11 = AppUtils.getColumnIndexOrThrow("description", _cursor);
            int columnIndexOrThrow12 = AppUtils.getColumnIndexOrThrow("note", _cursor);
            int columnIndexOrThrow13 = AppUtils.getColumnIndexOrThrow("programStartUtcMillis", _cursor);
            int columnIndexOrThrow14 = AppUtils.getColumnIndexOrThrow("programEndUtcMillis", _cursor);
            int columnIndexOrThrow15 = AppUtils.getColumnIndexOrThrow("startPaddingMinutes", _cursor);
            int columnIndexOrThrow16 = AppUtils.getColumnIndexOrThrow("endPaddingMinutes", _cursor);
            int columnIndexOrThrow17 = AppUtils.getColumnIndexOrThrow("effectiveStartUtcMillis", _cursor);
            int columnIndexOrThrow18 = AppUtils.getColumnIndexOrThrow("effectiveEndUtcMillis", _cursor);
            int columnIndexOrThrow19 = AppUtils.getColumnIndexOrThrow("epgProgramId", _cursor);
            int columnIndexOrThrow20 = AppUtils.getColumnIndexOrThrow("sourceUrl", _cursor);
            int columnIndexOrThrow21 = AppUtils.getColumnIndexOrThrow("programIconUrl", _cursor);
            int columnIndexOrThrow22 = AppUtils.getColumnIndexOrThrow("playbackUri", _cursor);
            int columnIndexOrThrow23 = AppUtils.getColumnIndexOrThrow("outputPath", _cursor);
            int columnIndexOrThrow24 = AppUtils.getColumnIndexOrThrow("isHls", _cursor);
            int columnIndexOrThrow25 = AppUtils.getColumnIndexOrThrow("status", _cursor);
            int columnIndexOrThrow26 = AppUtils.getColumnIndexOrThrow("createdAt", _cursor);
            int columnIndexOrThrow27 = AppUtils.getColumnIndexOrThrow("updatedAt", _cursor);
            int columnIndexOrThrow28 = AppUtils.getColumnIndexOrThrow("startedAt", _cursor);
            int columnIndexOrThrow29 = AppUtils.getColumnIndexOrThrow("completedAt", _cursor);
            int columnIndexOrThrow30 = AppUtils.getColumnIndexOrThrow("bytesRecorded", _cursor);
            int columnIndexOrThrow31 = AppUtils.getColumnIndexOrThrow("failureReason", _cursor);
            ArrayList _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                RecordingEntity _item = new RecordingEntity();
                _item.id = _cursor.getLong(columnIndexOrThrow);
                _item.userId = _cursor.getLong(columnIndexOrThrow2);
                _item.playlistId = _cursor.getLong(columnIndexOrThrow3);
                _item.channelId = _cursor.getInt(columnIndexOrThrow4);
                if (_cursor.isNull(columnIndexOrThrow5)) {
                    _item.channelTvgId = null;
                } else {
                    _item.channelTvgId = _cursor.getString(columnIndexOrThrow5);
                }
                _item.groupId = _cursor.getLong(columnIndexOrThrow6);
                // Any nonzero stored value reads as true.
                _item.isCustomGroupContext = _cursor.getInt(columnIndexOrThrow7) != 0;
                if (_cursor.isNull(columnIndexOrThrow8)) {
                    _item.channelName = null;
                } else {
                    _item.channelName = _cursor.getString(columnIndexOrThrow8);
                }
                if (_cursor.isNull(columnIndexOrThrow9)) {
                    _item.channelLogoUrl = null;
                } else {
                    _item.channelLogoUrl = _cursor.getString(columnIndexOrThrow9);
                }
                if (_cursor.isNull(columnIndexOrThrow10)) {
                    _item.title = null;
                } else {
                    _item.title = _cursor.getString(columnIndexOrThrow10);
                }
                if (_cursor.isNull(columnIndexOrThrow11)) {
                    _item.description = null;
                } else {
                    _item.description = _cursor.getString(columnIndexOrThrow11);
                }
                if (_cursor.isNull(columnIndexOrThrow12)) {
                    _item.note = null;
                } else {
                    _item.note = _cursor.getString(columnIndexOrThrow12);
                }
                _item.programStartUtcMillis = _cursor.getLong(columnIndexOrThrow13);
                _item.programEndUtcMillis = _cursor.getLong(columnIndexOrThrow14);
                _item.startPaddingMinutes = _cursor.getInt(columnIndexOrThrow15);
                _item.endPaddingMinutes = _cursor.getInt(columnIndexOrThrow16);
                _item.effectiveStartUtcMillis = _cursor.getLong(columnIndexOrThrow17);
                _item.effectiveEndUtcMillis = _cursor.getLong(columnIndexOrThrow18);
                _item.epgProgramId = _cursor.getLong(columnIndexOrThrow19);
                if (_cursor.isNull(columnIndexOrThrow20)) {
                    _item.sourceUrl = null;
                } else {
                    _item.sourceUrl = _cursor.getString(columnIndexOrThrow20);
                }
                if (_cursor.isNull(columnIndexOrThrow21)) {
                    _item.programIconUrl = null;
                } else {
                    _item.programIconUrl = _cursor.getString(columnIndexOrThrow21);
                }
                if (_cursor.isNull(columnIndexOrThrow22)) {
                    _item.playbackUri = null;
                } else {
                    _item.playbackUri = _cursor.getString(columnIndexOrThrow22);
                }
                if (_cursor.isNull(columnIndexOrThrow23)) {
                    _item.outputPath = null;
                } else {
                    _item.outputPath = _cursor.getString(columnIndexOrThrow23);
                }
                _item.isHls = _cursor.getInt(columnIndexOrThrow24) != 0;
                if (_cursor.isNull(columnIndexOrThrow25)) {
                    _item.status = null;
                } else {
                    _item.status = _cursor.getString(columnIndexOrThrow25);
                }
                _item.createdAt = _cursor.getLong(columnIndexOrThrow26);
                _item.updatedAt = _cursor.getLong(columnIndexOrThrow27);
                _item.startedAt = _cursor.getLong(columnIndexOrThrow28);
                _item.completedAt = _cursor.getLong(columnIndexOrThrow29);
                _item.bytesRecorded = _cursor.getLong(columnIndexOrThrow30);
                if (_cursor.isNull(columnIndexOrThrow31)) {
                    _item.failureReason = null;
                } else {
                    _item.failureReason = _cursor.getString(columnIndexOrThrow31);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
