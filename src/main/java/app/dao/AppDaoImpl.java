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
import app.database.dao2.EntityDeleteOrUpdateAdapter;
import stalker.StalkerConfigException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.util.CursorUtil;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.StalkerConfigEntity;
import androidx.room.EntityInsertionAdapter;
import android.content.SharedPreferences;
import android.os.Handler;
import androidx.datastore.preferences.protobuf.n_2;
import androidx.media3.exoplayer.hls.InflateAndConcat;
import androidx.room.SharedSQLiteStatement;
import com.google.protobuf.ThrowHelper;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.entity.SerieFavoriteEntity;
import com.albevo.wave_iptv.entity.TraktLocalBindingEntity;
import com.albevo.wavetvplayer.R;
import app.onboarding.callbacks.LatencyCache;
import app.color.PinnedListStore;
import app.core.StringUtils;
import integration.IntegrationStore;
import app.cache2.ResultMapper;
import app.playback.HomeLaunchTarget;
import androidx.sqlite.db.SupportSQLiteStatement;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaRepository;
import app.ui.StreamKey;
import androidx.work.impl.StartStopToken;
import app.watchnext.ProgramItem;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.HashMap;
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
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import androidx.recyclerview.widget.ThrowHelpers;
import account.EpisodeActionDaoImpl;
import account.SessionManager;
import app.core.PlaylistAuthCache;
import app.core.TimeFormatUtils;
import app.epg3.ChannelProgramKey;
import app.epg3.EpgShifter;
import app.groups.ParentalFilter;
import app.ui3.PrivaViaSyncClient;
import app.playback.MediaUtils;
import org.threeten.bp.format.DateTimeFormatter;
import app.wots.HashFunctions;
import app.xmss.AddressBuilder;
import app.xmss.OtsHashAddress;
import com.albevo.wave_iptv.entity.MovieFavoriteEntity;
import java.util.List;
import okhttp3.Callback;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import app.playback.TimedValue;
import stalker.CatalogRegistry;
import stalker.EntityComparator;
import stalker.PlaylistStore;
import stalker.StalkerUtils;
import app.watchnext.ProgressBundle;
import app.watchnext.ResumeRequest;
import app.watchnext.TvHomeSync;
import app.watchnext.WatchNextRef;
import androidx.leanback.widget.GeneralHelpers;
import com.albevo.wave_iptv.entity.SerieProgressEntity;
import app.auth.LockMapper;
import app.core.PlaylistCloner;
import doh.DnsOverHttpsClient;
import app.history.ChannelSyncManager;
import okhttp3.Call;
import okhttp3.Response;
import paging.PageLoader;
import app.privavia.sync.AuthStore;
import app.epg3.AppUtils;
import androidx.room.RoomDatabase;
import app.sync.SyncLock;
import v4.JsonUtil;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashSet;
import java.util.concurrent.CountDownLatch;
import app.core.DispatchTask;
import androidx.room.RoomSQLiteQuery;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import android.graphics.Typeface;
import java.nio.ByteBuffer;
import java.util.concurrent.Executors;
import app.history.WatchHistorySync;

/**
 * One class backs several DAO interfaces. The daoType passed to the constructor decides what the
 * three statement fields hold. The recording queries below need only __db, which is cast back to
 * AppDatabase_Impl on each call.
 *
 * This class answers for several DAO interfaces at once, so every read and write here goes through
 * the same database slot and follows the same pattern. Every query is scoped by both userId and
 * playlistId.
 *
 * The four fields are plain Objects that each method casts to its own type. One instance therefore
 * only serves the methods whose casts match how its fields were filled, and any other call fails
 * with ClassCastException.
 *
 * One class serves several DAO roles. kind picks the movie tables (1) or the serie tables (any
 * other value). target, delegate, cache and store hold different objects depending on which
 * methods are used, and every cast below must match what was stored.
 *
 * Implements several DAO interfaces and Callback. Its dependencies are held as Object and cast to
 * their types when buildRows uses them.
 *
 * This one class stands behind several DAO interfaces, and its four fields are untyped. Each
 * method casts host, store, insertAdapter or support to its own type. An instance can therefore
 * serve only the methods whose casts match the objects it holds; any other method fails with a
 * ClassCastException on its first cast.
 *
 * One class serves several roles chosen by kind. Each constructor fixes kind and decides what the
 * four Object fields hold.
 */
// Data-access class implementing several DAO interfaces. It also drives the remote sync flow,
// the access token refresh and the callbacks of parallel HTTP requests.
public final class AppDaoImpl implements MovieFavoriteDao, RecordingDao, SerieFavoriteDao, SerieProgressDao, StalkerConfigDao, TraktLocalBindingDao, DatabaseDao, Callback {
    /**
     * Every constructor sets this, along with kind, mode and variant, from the same int, so the
     * four selectors always agree. In the AppDatabase_Impl constructor, daoType also decides which
     * statement objects are built and which slot each one lands in.
     */
    public final int daoType;
    /**
     * Slot 1 under its recording-DAO name. The AppDatabase_Impl constructor stores the database
     * here, and findByUser2, findScheduled and findByTimeRange read it through this name.
     * linkSlots copies it to database, target, appContext and host.
     */
    public Object __db;
    /**
     * Slot 2 as filled by the AppDatabase_Impl constructor: a TableInsertAdapter in most branches.
     * In daoType 4 it holds a ReminderSportsTraktStatements instead, and resetProgress runs that
     * object through the secondary alias.
     */
    public Object __insertionAdapterOfRecordingEntity;
    /**
     * Slot 3 as filled by the AppDatabase_Impl constructor: an EntityDeleteOrUpdateAdapter for
     * daoType 2 and a shared statement object in every other branch. deleteRecording,
     * removeFavorite, deleteProgress and updateConfig reach it under the name cache.
     */
    public Object __deletionAdapterOfRecordingEntity;
    /**
     * Slot 4 as filled by the AppDatabase_Impl constructor: a second EntityDeleteOrUpdateAdapter
     * for daoType 2, a SyncDaoImpl for daoType 4 (which saveProgress uses), and shared statements
     * in the other branches. Methods read it as store or extra.
     */
    public Object __preparedStmtOfUpdateStatusFields;

    // The daoType value selects which DAO this instance backs and which statements it builds.
    public AppDaoImpl(AppDatabase_Impl appDatabase_Impl, int i) {
        // Each branch stores the database and up to three statement objects under the
        // recording-DAO slot names, then calls linkSlots. Without that call, methods reading
        // target, host, cache, store or the other aliases would find null and fail with
        // NullPointerException on first use.
        this.daoType = i;
        // The other files this class was merged from call the same selector kind, mode and
        // variant.
        this.kind = i;
        this.mode = i;
        this.variant = i;
        // daoType 2 fills slots 2, 3 and 4 with the objects that insertRecording, deleteRecording
        // and updateRecording read through adapter, cache and store.
        switch (i) {
            case 2:
                this.__db = appDatabase_Impl;
                this.__insertionAdapterOfRecordingEntity = new TableInsertAdapter(appDatabase_Impl, 12);
                this.__deletionAdapterOfRecordingEntity = new EntityDeleteOrUpdateAdapter(appDatabase_Impl, 27);
                this.__preparedStmtOfUpdateStatusFields = new EntityDeleteOrUpdateAdapter(appDatabase_Impl, 28);
                linkSlots();
                return;
            case 3:
                this.__db = appDatabase_Impl;
                new TableInsertAdapter(appDatabase_Impl, 14);
                this.__insertionAdapterOfRecordingEntity = new TableInsertAdapter(appDatabase_Impl, 15);
                new EntityWriteStatements(appDatabase_Impl, 0);
                this.__deletionAdapterOfRecordingEntity = new ReminderSportsTraktStatements(appDatabase_Impl, 5);
                this.__preparedStmtOfUpdateStatusFields = new ReminderSportsTraktStatements(appDatabase_Impl, 6);
                linkSlots();
                return;
            // daoType 4 leaves a ReminderSportsTraktStatements in slot 2, another in slot 3 and a
            // SyncDaoImpl in slot 4. This matches the casts in resetProgress (secondary),
            // deleteProgress (cache) and saveProgress (store).
            case 4:
                this.__db = appDatabase_Impl;
                new ReminderSportsTraktStatements(appDatabase_Impl, 7);
                new ReminderSportsTraktStatements(appDatabase_Impl, 8);
                this.__insertionAdapterOfRecordingEntity = new ReminderSportsTraktStatements(appDatabase_Impl, 9);
                new ReminderSportsTraktStatements(appDatabase_Impl, 10);
                this.__deletionAdapterOfRecordingEntity = new ReminderSportsTraktStatements(appDatabase_Impl, 11);
                // The SyncDaoImpl is built from its own TableInsertAdapter and
                // EntityWriteStatements. saveProgress later calls insertOrReplace on it inside a
                // Room transaction.
                this.__preparedStmtOfUpdateStatusFields = new SyncDaoImpl(new TableInsertAdapter(appDatabase_Impl, 16), new EntityWriteStatements(appDatabase_Impl, 1), 5);
                linkSlots();
                return;
            case 5:
                this.__db = appDatabase_Impl;
                this.__insertionAdapterOfRecordingEntity = new TableInsertAdapter(appDatabase_Impl, 19);
                this.__deletionAdapterOfRecordingEntity = new ReminderSportsTraktStatements(appDatabase_Impl, 15);
                this.__preparedStmtOfUpdateStatusFields = new ReminderSportsTraktStatements(appDatabase_Impl, 16);
                linkSlots();
                return;
            case 6:
                this.__db = appDatabase_Impl;
                this.__insertionAdapterOfRecordingEntity = new TableInsertAdapter(appDatabase_Impl, 22);
                this.__deletionAdapterOfRecordingEntity = new ReminderSportsTraktStatements(appDatabase_Impl, 25);
                this.__preparedStmtOfUpdateStatusFields = new ReminderSportsTraktStatements(appDatabase_Impl, 26);
                linkSlots();
                return;
            // Every daoType not listed above, including 1, ends up here. This branch puts
            // GroupSqlStatements in slots 3 and 4, which is what removeFavorite casts cache to and
            // removeAllFavorites casts extra to when kind or variant is 1.
            default:
                this.__db = appDatabase_Impl;
                new TableInsertAdapter(appDatabase_Impl, 4);
                this.__insertionAdapterOfRecordingEntity = new TableInsertAdapter(appDatabase_Impl, 5);
                new EntityDeleteOrUpdateAdapter(appDatabase_Impl, 21);
                this.__deletionAdapterOfRecordingEntity = new GroupSqlStatements(appDatabase_Impl, 26);
                this.__preparedStmtOfUpdateStatusFields = new GroupSqlStatements(appDatabase_Impl, 27);
                linkSlots();
                return;
        }
    }

    // Endpoint prefixes whose data is affected by a call to the given endpoint.
    public static HashSet relatedEndpoints(String endpoint, boolean explicitPlaybackComplete) {
        // Returns a new set, empty when no rule matches (for example '/users/settings').
        // markSessionDelivered merges this set into the stored reconcile set, so every path added
        // here is later fetched by flushPendingReconcile. A null endpoint throws
        // NullPointerException at the first startsWith.
        HashSet endpoints = new HashSet();
        // Every scrobble path marks now-playing. With explicitPlaybackComplete false,
        // '/scrobble/start' yields only '/sync/now-playing', while '/scrobble/pause' yields
        // now-playing, playback, watched, upnext and user stats.
        if (endpoint.startsWith("/scrobble/")) {
            endpoints.add("/sync/now-playing");
            // Playback data is marked for any scrobble other than a start, and also for a start
            // when the caller reports that playback completed.
            if (!endpoint.endsWith("/start") || explicitPlaybackComplete) {
                endpoints.add("/sync/playback");
            }
            // Pause, stop or an explicit completion can change watched state, so the watched,
            // up-next and stats endpoints are marked as well.
            if (endpoint.endsWith("/pause") || endpoint.endsWith("/stop") || explicitPlaybackComplete) {
                endpoints.addAll(Arrays.asList(new String[]{"/sync/watched", "/upnext", "/user/stats"}));
            }
        }
        // This chain is separate from the scrobble block. A scrobble path matches none of the
        // prefixes below, so for any endpoint at most one of the branches that follow adds
        // entries.
        if (endpoint.startsWith("/sync/watched")) {
            endpoints.addAll(Arrays.asList(new String[]{"/sync/watched", "/upnext", "/user/stats"}));
        } else if (endpoint.startsWith("/sync/ratings")) {
            endpoints.add("/sync/ratings");
        } else if (endpoint.startsWith("/watchlist/")) {
            endpoints.addAll(Arrays.asList(new String[]{"/watchlist/items", "/upnext/watchlist"}));
        } else if (endpoint.startsWith("/lists/")) {
            endpoints.addAll(Arrays.asList(new String[]{"/lists/user", "/lists/liked"}));
            // split keeps the empty string that comes before the leading slash. So
            // '/lists/42/items/remove' gives ['', 'lists', '42', 'items', 'remove']: five parts,
            // parts[2] is '42' and parts[3] is 'items', which adds '/lists/42/items'.
            String[] parts = endpoint.split("/");
            // The pattern requires a positive id with no leading zero, so '/lists/042/items/x'
            // marks only the two list indexes. '/lists/42/items' has only four parts, so it adds
            // no per-list entry either.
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

    /**
     * Hashes the UTF-8 bytes of value with the named MessageDigest algorithm and returns uppercase
     * hex, two characters per digest byte. A 32-byte digest therefore yields 64 characters.
     */
    public static String digestHex(String algorithm, String value) throws StalkerConfigException {
        try {
            // An unknown algorithm name, or a null value, throws inside this try block. The
            // exception is wrapped in a StalkerConfigException that carries the original as its
            // cause.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            int length = digest.length;
            int i = 0;
            while (i < length) {
                // The & 255 turns the signed byte into 0..255 before formatting: byte -1 becomes
                // 255 and prints 'FF'. Formatting the raw negative value would print 'FFFFFFFF'
                // and break the two-characters-per-byte length.
                builder.append(String.format(Locale.US, "%02X", new Object[]{Integer.valueOf(digest[i] & 255)}));
                i++;
            }
            return builder.toString();
        } catch (Exception e) {
            throw new StalkerConfigException("Unable to create device identity", e, 1);
        }
    }

    /**
     * TextUtils.isEmpty treats null and '' alike, so both fall through to fallback. A preferred
     * value made of a single space is not empty and is kept.
     */
    public static String firstNonEmpty(String preferred, String fallback) {
        return TextUtils.isEmpty(preferred) ? fallback : preferred;
    }

    /**
     * Expects fourteen date-time digits, a space and a numeric zone offset, as in the pattern
     * below. Null, empty and unparseable input all return 0, so callers cannot tell a failure from
     * a real epoch-zero instant.
     */
    public static long parseUtcMillis(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return 0;
        }
        try {
            // A new SimpleDateFormat is built on every call because that class keeps mutable parse
            // state and must not be shared between threads. The instant returned comes from the
            // offset parsed out of the string.
            DateFormat parser = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
            parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date expires = parser.parse(raw);
            return expires != null ? expires.getTime() : 0;
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * Joins the three parts with ':' and no escaping; for example ('p', 'LIVE', '7') gives
     * 'p:LIVE:7'. In this class the middle part is always one of the fixed tokens LIVE, MOVIE,
     * EPISODE or SERIE.
     */
    public static String joinKey(String a, String b, String c) {
        return a + ":" + b + ":" + c;
    }

    /**
     * Appends the second argument to the builder that InflateAndConcat.startBuilder seeds from
     * userId and the 'vod_favorites:' and ':' pieces. buildRows passes playlistId here, so the
     * result names one user's playlist. It serves both as the VOD favourites row key and as the
     * prefix of each item key in that row.
     */
    public static String vodFavoriteKey(long userId, long serieId) {
        return androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(userId, "vod_favorites:", ":").append(serieId).toString();
    }

    /**
     * Same construction with 'vod_resume:'. buildRows also passes playlistId as the second
     * argument, which gives the resume row key and the prefix that joinKey extends with MOVIE or
     * EPISODE and the item id.
     */
    public static String vodResumeKey(long userId, long movieId) {
        return androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(userId, "vod_resume:", ":").append(movieId).toString();
    }

    @Override
    public ArrayList findByUser2(long userId) {
        // Returns the active recordings of one user across all playlists: only STARTING and
        // RECORDING rows, most recently started first. When two rows share startedAt, the one with
        // the later effectiveStartUtcMillis comes first.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM recordings WHERE userId = ? AND status IN ('STARTING', 'RECORDING') ORDER BY startedAt DESC, effectiveStartUtcMillis DESC", 1);
        _statement.bindLong(1, userId);
        // Room throws here if the call is made from inside a suspending transaction. Unlike
        // assertNotMainThread, used by the methods further down, this check does not reject the
        // main thread.
        androidx.room.RoomDatabase roomDatabase = (AppDatabase_Impl) this.__db;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor _cursor = roomDatabase.query(_statement);
        try {
            // Column positions are looked up by name once per query, so the mapping keeps working
            // if the table's column order changes. A missing column throws
            // IllegalArgumentException before any row is read.
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(_cursor, "channelTvgId");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomGroupContext");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(_cursor, "channelName");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(_cursor, "channelLogoUrl");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(_cursor, "programStartUtcMillis");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(_cursor, "programEndUtcMillis");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(_cursor, "startPaddingMinutes");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(_cursor, "endPaddingMinutes");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(_cursor, "effectiveStartUtcMillis");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(_cursor, "effectiveEndUtcMillis");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(_cursor, "epgProgramId");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUrl");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(_cursor, "programIconUrl");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackUri");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(_cursor, "outputPath");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(_cursor, "isHls");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAt");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(_cursor, "bytesRecorded");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(_cursor, "failureReason");
            // getCount sizes the list in advance. An empty result returns an empty list, never
            // null.
            ArrayList _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                RecordingEntity _item = new RecordingEntity();
                _item.id = _cursor.getLong(columnIndexOrThrow);
                _item.userId = _cursor.getLong(columnIndexOrThrow2);
                _item.playlistId = _cursor.getLong(columnIndexOrThrow3);
                _item.channelId = _cursor.getInt(columnIndexOrThrow4);
                // Only text columns get an isNull check, so SQL NULL maps to a Java null. Numeric
                // and flag columns are read straight into primitives.
                if (_cursor.isNull(columnIndexOrThrow5)) {
                    _item.channelTvgId = null;
                } else {
                    _item.channelTvgId = _cursor.getString(columnIndexOrThrow5);
                }
                _item.groupId = _cursor.getLong(columnIndexOrThrow6);
                // Flags are stored as integers, and any non-zero value reads as true.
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
        // Returns upcoming and running recordings of one user across all playlists, earliest
        // effective start first. When starts are equal, createdAt DESC puts the newest entry
        // first.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM recordings WHERE userId = ? AND status IN ('PLANNED', 'STARTING', 'RECORDING') ORDER BY effectiveStartUtcMillis ASC, createdAt DESC", 1);
        _statement.bindLong(1, userId);
        androidx.room.RoomDatabase roomDatabase = (AppDatabase_Impl) this.__db;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor _cursor = roomDatabase.query(_statement);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(_cursor, "channelTvgId");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomGroupContext");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(_cursor, "channelName");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(_cursor, "channelLogoUrl");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(_cursor, "programStartUtcMillis");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(_cursor, "programEndUtcMillis");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(_cursor, "startPaddingMinutes");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(_cursor, "endPaddingMinutes");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(_cursor, "effectiveStartUtcMillis");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(_cursor, "effectiveEndUtcMillis");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(_cursor, "epgProgramId");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUrl");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(_cursor, "programIconUrl");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackUri");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(_cursor, "outputPath");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(_cursor, "isHls");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAt");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(_cursor, "bytesRecorded");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(_cursor, "failureReason");
            // Each row becomes a new RecordingEntity with all 31 columns copied. An empty cursor
            // gives an empty list.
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
        // Overlap test: a row clashes when it starts before endUtcMillis and ends after
        // startUtcMillis. For a window of 100..200, a recording at 150..250 matches, while one at
        // 200..300 does not because its start is not below 200. There is no userId filter, so
        // recordings of every user are compared.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM recordings WHERE status IN ('PLANNED', 'STARTING', 'RECORDING') AND effectiveStartUtcMillis < ? AND effectiveEndUtcMillis > ? AND id != ? ORDER BY effectiveStartUtcMillis ASC", 3);
        // The binds follow the placeholder order, not the parameter order: the first ? takes the
        // end bound and the second takes the start bound.
        _statement.bindLong(1, endUtcMillis);
        _statement.bindLong(2, startUtcMillis);
        // excludedId leaves one row out of the comparison, such as the recording being checked
        // itself. An id that matches no row leaves the result unfiltered.
        _statement.bindLong(3, excludedId);
        androidx.room.RoomDatabase roomDatabase = (AppDatabase_Impl) this.__db;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor _cursor = roomDatabase.query(_statement);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(_cursor, "channelTvgId");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomGroupContext");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(_cursor, "channelName");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(_cursor, "channelLogoUrl");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(_cursor, "programStartUtcMillis");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(_cursor, "programEndUtcMillis");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(_cursor, "startPaddingMinutes");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(_cursor, "endPaddingMinutes");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(_cursor, "effectiveStartUtcMillis");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(_cursor, "effectiveEndUtcMillis");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(_cursor, "epgProgramId");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUrl");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(_cursor, "programIconUrl");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackUri");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(_cursor, "outputPath");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(_cursor, "isHls");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAt");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(_cursor, "bytesRecorded");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(_cursor, "failureReason");
            // Rows arrive earliest start first, so the first element is the earliest clashing
            // recording.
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

  // Untyped slots shared by several DAOs; each use casts them to the type it needs.
  public Object database;
  /**
   * Both insertRecording and saveConfig cast this to EntityInsertionAdapter.
   */
  public Object adapter;
  /**
   * Only deleteRecording uses this, cast to EntityDeletionOrUpdateAdapter.
   */
  public Object cache;
  /**
   * Only updateRecording uses this, also cast to EntityDeletionOrUpdateAdapter. Because cache and store cast to the same
   * type, swapping them raises no exception, and the mix-up shows up only as wrong behaviour.
   */
  public Object store;
  @Override
  public ArrayList<Integer> findFavoriteItems(long userId, long playlistId) {
    // Returns the movie ids the user has marked as favourite in one playlist, leaving out
    // soft-deleted rows. There is no ORDER BY, so the order is whatever SQLite returns. buildRows
    // passes this list to the catalogue for a batch lookup.
    final String sql = "SELECT movieId FROM movie_favorites WHERE userId = ? AND playlistId = ? AND isDeleted = 0";
    final RoomSQLiteQuery room3 = RoomSQLiteQuery.acquire(sql, 2);
    int index = 1;
    room3.bindLong(index, userId);
    index++;
    room3.bindLong(index, playlistId);
    RoomDatabase roomDatabase = ((AppDatabase_Impl) database);
    roomDatabase.assertNotSuspendingTransaction();
    final Cursor cursor = roomDatabase.query(room3);
    try {
      final ArrayList<Integer> list = new ArrayList<Integer>(cursor.getCount());
      while (cursor.moveToNext()) {
        final Integer item;
        // A NULL movieId becomes a null element rather than being skipped, so the returned list
        // can contain nulls.
        if (cursor.isNull(0)) {
          item = null;
        } else {
          item = cursor.getInt(0);
        }
        list.add(item);
      }
      return list;
    } finally {
      cursor.close();
      room3.release();
    }
  }

  @Override
  public void updateRecording(RecordingEntity recording) {
    ((AppDatabase_Impl) database).assertNotSuspendingTransaction();
    ((AppDatabase_Impl) database).beginTransaction();
    // handle writes this entity's row inside the transaction. setTransactionSuccessful is reached
    // only if handle returns, so an exception makes endTransaction roll the work back.
    try {
      ((EntityDeletionOrUpdateAdapter) store).handle(recording);
      ((AppDatabase_Impl) database).setTransactionSuccessful();
    } finally {
      ((AppDatabase_Impl) database).endTransaction();
    }
  }

  /**
   * This has the same shape as updateRecording, including the same handle call on an EntityDeletionOrUpdateAdapter. The only
   * thing that separates delete from update here is which slot, cache or store, is used.
   */
  @Override
  public void deleteRecording(RecordingEntity recording) {
    ((AppDatabase_Impl) database).assertNotSuspendingTransaction();
    ((AppDatabase_Impl) database).beginTransaction();
    // Same transaction pattern as updateRecording, using the slot 3 adapter. A recording whose key
    // matches no row changes nothing and raises no error.
    try {
      ((EntityDeletionOrUpdateAdapter) cache).handle(recording);
      ((AppDatabase_Impl) database).setTransactionSuccessful();
    } finally {
      ((AppDatabase_Impl) database).endTransaction();
    }
  }

  /**
   * result is final and assigned inside the try block. The method returns a value only when both
   * the write and setTransactionSuccessful() completed. Otherwise the exception propagates and nothing is returned.
   */
  @Override
  public long insertRecording(RecordingEntity recording) {
    final long result;
    ((AppDatabase_Impl) database).assertNotSuspendingTransaction();
    ((AppDatabase_Impl) database).beginTransaction();
    try {
      // insertAndReturnId returns the row id the insert produced. What happens on a key conflict
      // is fixed by the adapter's own SQL, not by this method.
      result = ((EntityInsertionAdapter) adapter).insertAndReturnId(recording);
      ((AppDatabase_Impl) database).setTransactionSuccessful();
    } finally {
      ((AppDatabase_Impl) database).endTransaction();
    }
    // endTransaction() has already run in the finally block by the time this value is returned.
    return result;
  }

  @Override
  public ArrayList<Integer> findFavoriteIds2(long userId, long playlistId) {
    // Serie counterpart of findFavoriteItems: the active serie ids of one user and playlist, in no
    // set order. buildRows uses them for its batch catalogue lookup.
    final String sql = "SELECT serieId FROM serie_favorites WHERE userId = ? AND playlistId = ? AND isDeleted = 0";
    final RoomSQLiteQuery room3 = RoomSQLiteQuery.acquire(sql, 2);
    int index = 1;
    room3.bindLong(index, userId);
    index++;
    room3.bindLong(index, playlistId);
    RoomDatabase roomDatabase = ((AppDatabase_Impl) database);
    roomDatabase.assertNotSuspendingTransaction();
    final Cursor cursor = roomDatabase.query(room3);
    try {
      final ArrayList<Integer> list = new ArrayList<Integer>(cursor.getCount());
      while (cursor.moveToNext()) {
        final Integer item;
        if (cursor.isNull(0)) {
          item = null;
        } else {
          item = cursor.getInt(0);
        }
        list.add(item);
      }
      return list;
    } finally {
      cursor.close();
      room3.release();
    }
  }

  @Override
  public void saveConfig(StalkerConfigEntity config) {
    ((AppDatabase_Impl) database).assertNotSuspendingTransaction();
    ((AppDatabase_Impl) database).beginTransaction();
    // Inserts the portal configuration through the slot 2 adapter in its own transaction. Whether
    // an existing row for the same playlist is replaced depends on that adapter's SQL.
    try {
      ((EntityInsertionAdapter) adapter).insert(config);
      ((AppDatabase_Impl) database).setTransactionSuccessful();
    } finally {
      ((AppDatabase_Impl) database).endTransaction();
    }
  }

  @Override
  public ArrayList<SerieEntity> findFavoriteSeries(long userId, long playlistId) {
    // Joins favourites to series on id, user and playlist, so a favourite counts only when the
    // series row exists in that same playlist. Soft-deleted favourites are excluded, and the most
    // recently added favourite comes first.
    final String sql = "SELECT s.* FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId AND s.userId = sf.userId AND s.playlistId = sf.playlistId WHERE sf.userId = ? AND sf.playlistId = ? AND sf.isDeleted = 0 ORDER BY sf.addedDate DESC";
    final RoomSQLiteQuery room3 = RoomSQLiteQuery.acquire(sql, 2);
    int index = 1;
    room3.bindLong(index, userId);
    index++;
    room3.bindLong(index, playlistId);
    RoomDatabase roomDatabase = ((AppDatabase_Impl) database);
    roomDatabase.assertNotSuspendingTransaction();
    final Cursor cursor = roomDatabase.query(room3);
    try {
      // Each column is read into an entity field with a different name: id goes into providerId,
      // nom into title, logoUrl into posterUrl and description into genre. buildRows reads
      // providerId as the series id, posterUrl as its image and genre as its subtitle.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(cursor, "note");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
      final int _cursorIndexOfEpisodeProgress = CursorUtil.getColumnIndexOrThrow(cursor, "episodeProgress");
      final int _cursorIndexOfEpisodeDuration = CursorUtil.getColumnIndexOrThrow(cursor, "episodeDuration");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(cursor, "qualite");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(cursor, "isWatched");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(cursor, "backdropUrl");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
      final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(cursor, "tmdb_id");
      final int _cursorIndexOfNomSerie = CursorUtil.getColumnIndexOrThrow(cursor, "nomSerie");
      final int _cursorIndexOfSaisonN = CursorUtil.getColumnIndexOrThrow(cursor, "saisonN");
      final int _cursorIndexOfEpisodeN = CursorUtil.getColumnIndexOrThrow(cursor, "episodeN");
      final int _cursorIndexOfTitreEpisode = CursorUtil.getColumnIndexOrThrow(cursor, "titreEpisode");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(cursor, "genres");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(cursor, "dateSortie");
      final int _cursorIndexOfDureeEpisode = CursorUtil.getColumnIndexOrThrow(cursor, "dureeEpisode");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(cursor, "acteurs");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(cursor, "realisateur");
      final ArrayList<SerieEntity> list = new ArrayList<SerieEntity>(cursor.getCount());
      while (cursor.moveToNext()) {
        final SerieEntity item_1;
        item_1 = new SerieEntity();
        final int _tmpId;
        _tmpId = cursor.getInt(_cursorIndexOfId);
        item_1.providerId = _tmpId;
        final String _tmpNom;
        if (cursor.isNull(_cursorIndexOfNom)) {
          _tmpNom = null;
        } else {
          _tmpNom = cursor.getString(_cursorIndexOfNom);
        }
        item_1.title = _tmpNom;
        final String _tmpUrlStream;
        if (cursor.isNull(_cursorIndexOfUrlStream)) {
          _tmpUrlStream = null;
        } else {
          _tmpUrlStream = cursor.getString(_cursorIndexOfUrlStream);
        }
        item_1.description = _tmpUrlStream;
        final long _tmpUserId;
        _tmpUserId = cursor.getLong(_cursorIndexOfUserId);
        item_1.serieId = _tmpUserId;
        final long _tmpPlaylistId;
        _tmpPlaylistId = cursor.getLong(_cursorIndexOfPlaylistId);
        item_1.episodeNumber = _tmpPlaylistId;
        final Long _tmpGroupId;
        // groupId is nullable, so it is read into a Long and stays null for SQL NULL instead of
        // becoming 0.
        if (cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = cursor.getLong(_cursorIndexOfGroupId);
        }
        item_1.updatedAt = _tmpGroupId;
        final String _tmpLogoUrl;
        if (cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
        }
        item_1.posterUrl = _tmpLogoUrl;
        final String _tmpGroupe;
        if (cursor.isNull(_cursorIndexOfGroupe)) {
          _tmpGroupe = null;
        } else {
          _tmpGroupe = cursor.getString(_cursorIndexOfGroupe);
        }
        item_1.group = _tmpGroupe;
        final String _tmpDescription;
        if (cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = cursor.getString(_cursorIndexOfDescription);
        }
        item_1.genre = _tmpDescription;
        final String _tmpNote;
        if (cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = cursor.getString(_cursorIndexOfNote);
        }
        item_1.language = _tmpNote;
        final int _tmpIdGroupe;
        _tmpIdGroupe = cursor.getInt(_cursorIndexOfIdGroupe);
        item_1.year = _tmpIdGroupe;
        final long _tmpEpisodeProgress;
        _tmpEpisodeProgress = cursor.getLong(_cursorIndexOfEpisodeProgress);
        item_1.addedTime = _tmpEpisodeProgress;
        final long _tmpEpisodeDuration;
        _tmpEpisodeDuration = cursor.getLong(_cursorIndexOfEpisodeDuration);
        item_1.modifiedTime = _tmpEpisodeDuration;
        final String _tmpTvgId;
        if (cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = cursor.getString(_cursorIndexOfTvgId);
        }
        item_1.imageUrl = _tmpTvgId;
        final String _tmpQualite;
        if (cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = cursor.getString(_cursorIndexOfQualite);
        }
        item_1.streamUrl = _tmpQualite;
        final boolean _tmpIsWatched;
        final int _tmp;
        _tmp = cursor.getInt(_cursorIndexOfIsWatched);
        _tmpIsWatched = _tmp != 0;
        item_1.favorite = _tmpIsWatched;
        final String _tmpBackdropUrl;
        if (cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = cursor.getString(_cursorIndexOfBackdropUrl);
        }
        item_1.director = _tmpBackdropUrl;
        final String _tmpTrailerUrl;
        if (cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = cursor.getString(_cursorIndexOfTrailerUrl);
        }
        item_1.cast = _tmpTrailerUrl;
        final int _tmpDateAjout;
        _tmpDateAjout = cursor.getInt(_cursorIndexOfDateAjout);
        item_1.seasonCount = _tmpDateAjout;
        final String _tmpExtension;
        if (cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = cursor.getString(_cursorIndexOfExtension);
        }
        item_1.subtitles = _tmpExtension;
        final String _tmpCategoryId;
        if (cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = cursor.getString(_cursorIndexOfCategoryId);
        }
        item_1.studio = _tmpCategoryId;
        final int _tmpGroupOrder;
        _tmpGroupOrder = cursor.getInt(_cursorIndexOfGroupOrder);
        item_1.episodeCount = _tmpGroupOrder;
        final String _tmpTmdbId;
        if (cursor.isNull(_cursorIndexOfTmdbId)) {
          _tmpTmdbId = null;
        } else {
          _tmpTmdbId = cursor.getString(_cursorIndexOfTmdbId);
        }
        // The tmdb_id column is passed to setExternalId rather than written to a field directly.
        item_1.setExternalId(_tmpTmdbId);
        final String _tmpNomSerie;
        if (cursor.isNull(_cursorIndexOfNomSerie)) {
          _tmpNomSerie = null;
        } else {
          _tmpNomSerie = cursor.getString(_cursorIndexOfNomSerie);
        }
        item_1.backdropUrl = _tmpNomSerie;
        final int _tmpSaisonN;
        _tmpSaisonN = cursor.getInt(_cursorIndexOfSaisonN);
        item_1.minAge = _tmpSaisonN;
        final int _tmpEpisodeN;
        _tmpEpisodeN = cursor.getInt(_cursorIndexOfEpisodeN);
        item_1.runtime = _tmpEpisodeN;
        final String _tmpTitreEpisode;
        if (cursor.isNull(_cursorIndexOfTitreEpisode)) {
          _tmpTitreEpisode = null;
        } else {
          _tmpTitreEpisode = cursor.getString(_cursorIndexOfTitreEpisode);
        }
        item_1.trailerUrl = _tmpTitreEpisode;
        final String _tmpGenres;
        if (cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = cursor.getString(_cursorIndexOfGenres);
        }
        item_1.plot = _tmpGenres;
        final String _tmpDateSortie;
        if (cursor.isNull(_cursorIndexOfDateSortie)) {
          _tmpDateSortie = null;
        } else {
          _tmpDateSortie = cursor.getString(_cursorIndexOfDateSortie);
        }
        item_1.tagline = _tmpDateSortie;
        final int _tmpDureeEpisode;
        _tmpDureeEpisode = cursor.getInt(_cursorIndexOfDureeEpisode);
        item_1.position = _tmpDureeEpisode;
        final String _tmpActeurs;
        if (cursor.isNull(_cursorIndexOfActeurs)) {
          _tmpActeurs = null;
        } else {
          _tmpActeurs = cursor.getString(_cursorIndexOfActeurs);
        }
        item_1.sortKey = _tmpActeurs;
        final String _tmpRealisateur;
        if (cursor.isNull(_cursorIndexOfRealisateur)) {
          _tmpRealisateur = null;
        } else {
          _tmpRealisateur = cursor.getString(_cursorIndexOfRealisateur);
        }
        item_1.searchKey = _tmpRealisateur;
        list.add(item_1);
      }
      return list;
    } finally {
      cursor.close();
      room3.release();
    }
  }

  @Override
  public ArrayList<FilmEntity> findRecentFavorites(long userId, long playlistId) {
    // Movie counterpart of findFavoriteSeries: films joined to the active favourites of the same
    // user and playlist, newest favourite first.
    final String sql = "SELECT f.* FROM films f INNER JOIN movie_favorites mf ON f.id = mf.movieId AND f.userId = mf.userId AND f.playlistId = mf.playlistId WHERE mf.userId = ? AND mf.playlistId = ? AND mf.isDeleted = 0 ORDER BY mf.addedDate DESC";
    final RoomSQLiteQuery room3 = RoomSQLiteQuery.acquire(sql, 2);
    int index = 1;
    room3.bindLong(index, userId);
    index++;
    room3.bindLong(index, playlistId);
    RoomDatabase roomDatabase = ((AppDatabase_Impl) database);
    roomDatabase.assertNotSuspendingTransaction();
    final Cursor cursor = roomDatabase.query(room3);
    try {
      // In this mapping, type holds the id column, title holds nom, originalTitle holds urlStream,
      // releaseDate holds logoUrl and imageUrl holds description. buildRows keys films by type,
      // requires title and originalTitle for resume items, and shows imageUrl as the subtitle and
      // releaseDate as the image.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      final int _cursorIndexOfIdGroupe = CursorUtil.getColumnIndexOrThrow(cursor, "idGroupe");
      final int _cursorIndexOfNom = CursorUtil.getColumnIndexOrThrow(cursor, "nom");
      final int _cursorIndexOfUrlStream = CursorUtil.getColumnIndexOrThrow(cursor, "urlStream");
      final int _cursorIndexOfLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "logoUrl");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(cursor, "note");
      final int _cursorIndexOfGroupe = CursorUtil.getColumnIndexOrThrow(cursor, "groupe");
      final int _cursorIndexOfCategoryId = CursorUtil.getColumnIndexOrThrow(cursor, "category_id");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
      final int _cursorIndexOfTvgId = CursorUtil.getColumnIndexOrThrow(cursor, "tvgId");
      final int _cursorIndexOfQualite = CursorUtil.getColumnIndexOrThrow(cursor, "qualite");
      final int _cursorIndexOfLangue = CursorUtil.getColumnIndexOrThrow(cursor, "langue");
      final int _cursorIndexOfAnnee = CursorUtil.getColumnIndexOrThrow(cursor, "annee");
      final int _cursorIndexOfBackdropUrl = CursorUtil.getColumnIndexOrThrow(cursor, "backdropUrl");
      final int _cursorIndexOfRealisateur = CursorUtil.getColumnIndexOrThrow(cursor, "realisateur");
      final int _cursorIndexOfActeurs = CursorUtil.getColumnIndexOrThrow(cursor, "acteurs");
      final int _cursorIndexOfGenres = CursorUtil.getColumnIndexOrThrow(cursor, "genres");
      final int _cursorIndexOfDuree = CursorUtil.getColumnIndexOrThrow(cursor, "duree");
      final int _cursorIndexOfDateSortie = CursorUtil.getColumnIndexOrThrow(cursor, "dateSortie");
      final int _cursorIndexOfTrailerUrl = CursorUtil.getColumnIndexOrThrow(cursor, "trailerUrl");
      final int _cursorIndexOfDateAjout = CursorUtil.getColumnIndexOrThrow(cursor, "dateAjout");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(cursor, "extension");
      final int _cursorIndexOfFilmProgress = CursorUtil.getColumnIndexOrThrow(cursor, "film_progress");
      final int _cursorIndexOfFilmDuration = CursorUtil.getColumnIndexOrThrow(cursor, "film_duration");
      final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(cursor, "is_watched");
      final int _cursorIndexOfGroupOrder = CursorUtil.getColumnIndexOrThrow(cursor, "group_order");
      final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(cursor, "tmdb_id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
      final ArrayList<FilmEntity> list = new ArrayList<FilmEntity>(cursor.getCount());
      while (cursor.moveToNext()) {
        final FilmEntity item;
        item = new FilmEntity();
        final int _tmpId;
        _tmpId = cursor.getInt(_cursorIndexOfId);
        item.type = _tmpId;
        final int _tmpIdGroupe;
        _tmpIdGroupe = cursor.getInt(_cursorIndexOfIdGroupe);
        item.rank = _tmpIdGroupe;
        final String _tmpNom;
        if (cursor.isNull(_cursorIndexOfNom)) {
          _tmpNom = null;
        } else {
          _tmpNom = cursor.getString(_cursorIndexOfNom);
        }
        item.title = _tmpNom;
        final String _tmpUrlStream;
        if (cursor.isNull(_cursorIndexOfUrlStream)) {
          _tmpUrlStream = null;
        } else {
          _tmpUrlStream = cursor.getString(_cursorIndexOfUrlStream);
        }
        item.originalTitle = _tmpUrlStream;
        final String _tmpLogoUrl;
        if (cursor.isNull(_cursorIndexOfLogoUrl)) {
          _tmpLogoUrl = null;
        } else {
          _tmpLogoUrl = cursor.getString(_cursorIndexOfLogoUrl);
        }
        item.releaseDate = _tmpLogoUrl;
        final String _tmpDescription;
        if (cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = cursor.getString(_cursorIndexOfDescription);
        }
        item.imageUrl = _tmpDescription;
        final String _tmpNote;
        if (cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = cursor.getString(_cursorIndexOfNote);
        }
        item.posterUrl = _tmpNote;
        final String _tmpGenre;
        if (cursor.isNull(_cursorIndexOfGroupe)) {
          _tmpGenre = null;
        } else {
          _tmpGenre = cursor.getString(_cursorIndexOfGroupe);
        }
        item.setGenre(_tmpGenre);
        final String _tmpCategoryId;
        if (cursor.isNull(_cursorIndexOfCategoryId)) {
          _tmpCategoryId = null;
        } else {
          _tmpCategoryId = cursor.getString(_cursorIndexOfCategoryId);
        }
        item.description = _tmpCategoryId;
        final String _tmpType;
        if (cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = cursor.getString(_cursorIndexOfType);
        }
        item.language = _tmpType;
        final String _tmpTvgId;
        if (cursor.isNull(_cursorIndexOfTvgId)) {
          _tmpTvgId = null;
        } else {
          _tmpTvgId = cursor.getString(_cursorIndexOfTvgId);
        }
        item.quality = _tmpTvgId;
        final String _tmpQualite;
        if (cursor.isNull(_cursorIndexOfQualite)) {
          _tmpQualite = null;
        } else {
          _tmpQualite = cursor.getString(_cursorIndexOfQualite);
        }
        item.country = _tmpQualite;
        final String _tmpLangue;
        if (cursor.isNull(_cursorIndexOfLangue)) {
          _tmpLangue = null;
        } else {
          _tmpLangue = cursor.getString(_cursorIndexOfLangue);
        }
        item.runtime = _tmpLangue;
        // annee is nullable and read into an Integer, so score stays null rather than 0 when the
        // year is missing.
        final Integer _tmpAnnee;
        if (cursor.isNull(_cursorIndexOfAnnee)) {
          _tmpAnnee = null;
        } else {
          _tmpAnnee = cursor.getInt(_cursorIndexOfAnnee);
        }
        item.score = _tmpAnnee;
        final String _tmpBackdropUrl;
        if (cursor.isNull(_cursorIndexOfBackdropUrl)) {
          _tmpBackdropUrl = null;
        } else {
          _tmpBackdropUrl = cursor.getString(_cursorIndexOfBackdropUrl);
        }
        item.subtitleUrl = _tmpBackdropUrl;
        final String _tmpRealisateur;
        if (cursor.isNull(_cursorIndexOfRealisateur)) {
          _tmpRealisateur = null;
        } else {
          _tmpRealisateur = cursor.getString(_cursorIndexOfRealisateur);
        }
        item.streamUrl = _tmpRealisateur;
        final String _tmpActeurs;
        if (cursor.isNull(_cursorIndexOfActeurs)) {
          _tmpActeurs = null;
        } else {
          _tmpActeurs = cursor.getString(_cursorIndexOfActeurs);
        }
        item.tmdbId = _tmpActeurs;
        final String _tmpGenres;
        if (cursor.isNull(_cursorIndexOfGenres)) {
          _tmpGenres = null;
        } else {
          _tmpGenres = cursor.getString(_cursorIndexOfGenres);
        }
        item.director = _tmpGenres;
        final String _tmpDuree;
        if (cursor.isNull(_cursorIndexOfDuree)) {
          _tmpDuree = null;
        } else {
          _tmpDuree = cursor.getString(_cursorIndexOfDuree);
        }
        item.cast = _tmpDuree;
        final String _tmpDateSortie;
        if (cursor.isNull(_cursorIndexOfDateSortie)) {
          _tmpDateSortie = null;
        } else {
          _tmpDateSortie = cursor.getString(_cursorIndexOfDateSortie);
        }
        item.writer = _tmpDateSortie;
        final String _tmpTrailerUrl;
        if (cursor.isNull(_cursorIndexOfTrailerUrl)) {
          _tmpTrailerUrl = null;
        } else {
          _tmpTrailerUrl = cursor.getString(_cursorIndexOfTrailerUrl);
        }
        item.firstAired = _tmpTrailerUrl;
        final int _tmpDateAjout;
        _tmpDateAjout = cursor.getInt(_cursorIndexOfDateAjout);
        item.episodeCount = _tmpDateAjout;
        final String _tmpExtension;
        if (cursor.isNull(_cursorIndexOfExtension)) {
          _tmpExtension = null;
        } else {
          _tmpExtension = cursor.getString(_cursorIndexOfExtension);
        }
        item.studio = _tmpExtension;
        final long _tmpFilmProgress;
        _tmpFilmProgress = cursor.getLong(_cursorIndexOfFilmProgress);
        item.addedTime = _tmpFilmProgress;
        final long _tmpFilmDuration;
        _tmpFilmDuration = cursor.getLong(_cursorIndexOfFilmDuration);
        item.updatedTime = _tmpFilmDuration;
        final boolean _tmpIsWatched;
        final int _tmp;
        _tmp = cursor.getInt(_cursorIndexOfIsWatched);
        _tmpIsWatched = _tmp != 0;
        item.favorite = _tmpIsWatched;
        final int _tmpGroupOrder;
        _tmpGroupOrder = cursor.getInt(_cursorIndexOfGroupOrder);
        item.watchProgress = _tmpGroupOrder;
        final String _tmpTmdbId;
        if (cursor.isNull(_cursorIndexOfTmdbId)) {
          _tmpTmdbId = null;
        } else {
          _tmpTmdbId = cursor.getString(_cursorIndexOfTmdbId);
        }
        item.setTrailerUrl(_tmpTmdbId);
        final long _tmpUserId;
        _tmpUserId = cursor.getLong(_cursorIndexOfUserId);
        item.startTime = _tmpUserId;
        final long _tmpPlaylistId;
        _tmpPlaylistId = cursor.getLong(_cursorIndexOfPlaylistId);
        item.endTime = _tmpPlaylistId;
        final Long _tmpGroupId;
        if (cursor.isNull(_cursorIndexOfGroupId)) {
          _tmpGroupId = null;
        } else {
          _tmpGroupId = cursor.getLong(_cursorIndexOfGroupId);
        }
        item.fileSize = _tmpGroupId;
        list.add(item);
      }
      return list;
    } finally {
      cursor.close();
      room3.release();
    }
  }

  @Override
  public ArrayList<RecordingEntity> findByPlaylistAndUser(long userId, long playlistId) {
    // Like findScheduled but limited to one playlist: PLANNED, STARTING and RECORDING rows,
    // earliest effective start first.
    final String sql = "SELECT * FROM recordings WHERE userId = ? AND playlistId = ? AND status IN ('PLANNED', 'STARTING', 'RECORDING') ORDER BY effectiveStartUtcMillis ASC, createdAt DESC";
    final RoomSQLiteQuery room3 = RoomSQLiteQuery.acquire(sql, 2);
    int index = 1;
    room3.bindLong(index, userId);
    index++;
    room3.bindLong(index, playlistId);
    RoomDatabase roomDatabase = ((AppDatabase_Impl) database);
    roomDatabase.assertNotSuspendingTransaction();
    final Cursor cursor = roomDatabase.query(room3);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "id");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
      final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
      final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(cursor, "channelId");
      final int _cursorIndexOfChannelTvgId = CursorUtil.getColumnIndexOrThrow(cursor, "channelTvgId");
      final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
      final int _cursorIndexOfIsCustomGroupContext = CursorUtil.getColumnIndexOrThrow(cursor, "isCustomGroupContext");
      final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(cursor, "channelName");
      final int _cursorIndexOfChannelLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "channelLogoUrl");
      final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
      final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(cursor, "description");
      final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(cursor, "note");
      final int _cursorIndexOfProgramStartUtcMillis = CursorUtil.getColumnIndexOrThrow(cursor, "programStartUtcMillis");
      final int _cursorIndexOfProgramEndUtcMillis = CursorUtil.getColumnIndexOrThrow(cursor, "programEndUtcMillis");
      final int _cursorIndexOfStartPaddingMinutes = CursorUtil.getColumnIndexOrThrow(cursor, "startPaddingMinutes");
      final int _cursorIndexOfEndPaddingMinutes = CursorUtil.getColumnIndexOrThrow(cursor, "endPaddingMinutes");
      final int _cursorIndexOfEffectiveStartUtcMillis = CursorUtil.getColumnIndexOrThrow(cursor, "effectiveStartUtcMillis");
      final int _cursorIndexOfEffectiveEndUtcMillis = CursorUtil.getColumnIndexOrThrow(cursor, "effectiveEndUtcMillis");
      final int _cursorIndexOfEpgProgramId = CursorUtil.getColumnIndexOrThrow(cursor, "epgProgramId");
      final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(cursor, "sourceUrl");
      final int _cursorIndexOfProgramIconUrl = CursorUtil.getColumnIndexOrThrow(cursor, "programIconUrl");
      final int _cursorIndexOfPlaybackUri = CursorUtil.getColumnIndexOrThrow(cursor, "playbackUri");
      final int _cursorIndexOfOutputPath = CursorUtil.getColumnIndexOrThrow(cursor, "outputPath");
      final int _cursorIndexOfIsHls = CursorUtil.getColumnIndexOrThrow(cursor, "isHls");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "status");
      final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
      final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
      final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(cursor, "startedAt");
      final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(cursor, "completedAt");
      final int _cursorIndexOfBytesRecorded = CursorUtil.getColumnIndexOrThrow(cursor, "bytesRecorded");
      final int _cursorIndexOfFailureReason = CursorUtil.getColumnIndexOrThrow(cursor, "failureReason");
      final ArrayList<RecordingEntity> list = new ArrayList<RecordingEntity>(cursor.getCount());
      while (cursor.moveToNext()) {
        final RecordingEntity item;
        item = new RecordingEntity();
        final long _tmpId;
        _tmpId = cursor.getLong(_cursorIndexOfId);
        item.id = _tmpId;
        final long _tmpUserId;
        _tmpUserId = cursor.getLong(_cursorIndexOfUserId);
        item.userId = _tmpUserId;
        final long _tmpPlaylistId;
        _tmpPlaylistId = cursor.getLong(_cursorIndexOfPlaylistId);
        item.playlistId = _tmpPlaylistId;
        final int _tmpChannelId;
        _tmpChannelId = cursor.getInt(_cursorIndexOfChannelId);
        item.channelId = _tmpChannelId;
        final String _tmpChannelTvgId;
        if (cursor.isNull(_cursorIndexOfChannelTvgId)) {
          _tmpChannelTvgId = null;
        } else {
          _tmpChannelTvgId = cursor.getString(_cursorIndexOfChannelTvgId);
        }
        item.channelTvgId = _tmpChannelTvgId;
        final long _tmpGroupId;
        _tmpGroupId = cursor.getLong(_cursorIndexOfGroupId);
        item.groupId = _tmpGroupId;
        final boolean _tmpIsCustomGroupContext;
        final int _tmp;
        _tmp = cursor.getInt(_cursorIndexOfIsCustomGroupContext);
        _tmpIsCustomGroupContext = _tmp != 0;
        item.isCustomGroupContext = _tmpIsCustomGroupContext;
        final String _tmpChannelName;
        if (cursor.isNull(_cursorIndexOfChannelName)) {
          _tmpChannelName = null;
        } else {
          _tmpChannelName = cursor.getString(_cursorIndexOfChannelName);
        }
        item.channelName = _tmpChannelName;
        final String _tmpChannelLogoUrl;
        if (cursor.isNull(_cursorIndexOfChannelLogoUrl)) {
          _tmpChannelLogoUrl = null;
        } else {
          _tmpChannelLogoUrl = cursor.getString(_cursorIndexOfChannelLogoUrl);
        }
        item.channelLogoUrl = _tmpChannelLogoUrl;
        final String _tmpTitle;
        if (cursor.isNull(_cursorIndexOfTitle)) {
          _tmpTitle = null;
        } else {
          _tmpTitle = cursor.getString(_cursorIndexOfTitle);
        }
        item.title = _tmpTitle;
        final String _tmpDescription;
        if (cursor.isNull(_cursorIndexOfDescription)) {
          _tmpDescription = null;
        } else {
          _tmpDescription = cursor.getString(_cursorIndexOfDescription);
        }
        item.description = _tmpDescription;
        final String _tmpNote;
        if (cursor.isNull(_cursorIndexOfNote)) {
          _tmpNote = null;
        } else {
          _tmpNote = cursor.getString(_cursorIndexOfNote);
        }
        item.note = _tmpNote;
        final long _tmpProgramStartUtcMillis;
        _tmpProgramStartUtcMillis = cursor.getLong(_cursorIndexOfProgramStartUtcMillis);
        item.programStartUtcMillis = _tmpProgramStartUtcMillis;
        final long _tmpProgramEndUtcMillis;
        _tmpProgramEndUtcMillis = cursor.getLong(_cursorIndexOfProgramEndUtcMillis);
        item.programEndUtcMillis = _tmpProgramEndUtcMillis;
        final int _tmpStartPaddingMinutes;
        _tmpStartPaddingMinutes = cursor.getInt(_cursorIndexOfStartPaddingMinutes);
        item.startPaddingMinutes = _tmpStartPaddingMinutes;
        final int _tmpEndPaddingMinutes;
        _tmpEndPaddingMinutes = cursor.getInt(_cursorIndexOfEndPaddingMinutes);
        item.endPaddingMinutes = _tmpEndPaddingMinutes;
        final long _tmpEffectiveStartUtcMillis;
        _tmpEffectiveStartUtcMillis = cursor.getLong(_cursorIndexOfEffectiveStartUtcMillis);
        item.effectiveStartUtcMillis = _tmpEffectiveStartUtcMillis;
        final long _tmpEffectiveEndUtcMillis;
        _tmpEffectiveEndUtcMillis = cursor.getLong(_cursorIndexOfEffectiveEndUtcMillis);
        item.effectiveEndUtcMillis = _tmpEffectiveEndUtcMillis;
        final long _tmpEpgProgramId;
        _tmpEpgProgramId = cursor.getLong(_cursorIndexOfEpgProgramId);
        item.epgProgramId = _tmpEpgProgramId;
        final String _tmpSourceUrl;
        if (cursor.isNull(_cursorIndexOfSourceUrl)) {
          _tmpSourceUrl = null;
        } else {
          _tmpSourceUrl = cursor.getString(_cursorIndexOfSourceUrl);
        }
        item.sourceUrl = _tmpSourceUrl;
        final String _tmpProgramIconUrl;
        if (cursor.isNull(_cursorIndexOfProgramIconUrl)) {
          _tmpProgramIconUrl = null;
        } else {
          _tmpProgramIconUrl = cursor.getString(_cursorIndexOfProgramIconUrl);
        }
        item.programIconUrl = _tmpProgramIconUrl;
        final String _tmpPlaybackUri;
        if (cursor.isNull(_cursorIndexOfPlaybackUri)) {
          _tmpPlaybackUri = null;
        } else {
          _tmpPlaybackUri = cursor.getString(_cursorIndexOfPlaybackUri);
        }
        item.playbackUri = _tmpPlaybackUri;
        final String _tmpOutputPath;
        if (cursor.isNull(_cursorIndexOfOutputPath)) {
          _tmpOutputPath = null;
        } else {
          _tmpOutputPath = cursor.getString(_cursorIndexOfOutputPath);
        }
        item.outputPath = _tmpOutputPath;
        final boolean _tmpIsHls;
        final int _tmp_1;
        _tmp_1 = cursor.getInt(_cursorIndexOfIsHls);
        _tmpIsHls = _tmp_1 != 0;
        item.isHls = _tmpIsHls;
        final String _tmpStatus;
        if (cursor.isNull(_cursorIndexOfStatus)) {
          _tmpStatus = null;
        } else {
          _tmpStatus = cursor.getString(_cursorIndexOfStatus);
        }
        item.status = _tmpStatus;
        final long _tmpCreatedAt;
        _tmpCreatedAt = cursor.getLong(_cursorIndexOfCreatedAt);
        item.createdAt = _tmpCreatedAt;
        final long _tmpUpdatedAt;
        _tmpUpdatedAt = cursor.getLong(_cursorIndexOfUpdatedAt);
        item.updatedAt = _tmpUpdatedAt;
        final long _tmpStartedAt;
        _tmpStartedAt = cursor.getLong(_cursorIndexOfStartedAt);
        item.startedAt = _tmpStartedAt;
        final long _tmpCompletedAt;
        _tmpCompletedAt = cursor.getLong(_cursorIndexOfCompletedAt);
        item.completedAt = _tmpCompletedAt;
        final long _tmpBytesRecorded;
        _tmpBytesRecorded = cursor.getLong(_cursorIndexOfBytesRecorded);
        item.bytesRecorded = _tmpBytesRecorded;
        final String _tmpFailureReason;
        if (cursor.isNull(_cursorIndexOfFailureReason)) {
          _tmpFailureReason = null;
        } else {
          _tmpFailureReason = cursor.getString(_cursorIndexOfFailureReason);
        }
        item.failureReason = _tmpFailureReason;
        list.add(item);
      }
      return list;
    } finally {
      cursor.close();
      room3.release();
    }
  }

    @Override
    public TraktLocalBindingEntity findBinding(long userId, String contentType, String traktId) {
        // Looks up a non-deleted binding by its traktId column. If several rows match, the most
        // recently updated one is returned and the others are ignored. No match gives null.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM trakt_local_bindings WHERE userId = ? AND contentType = ? AND traktId = ? AND isDeleted = 0 ORDER BY updatedAt DESC LIMIT 1", 3);
        acquire.bindLong(1, userId);
        acquire.bindString(2, contentType);
        acquire.bindString(3, traktId);
        RoomDatabase db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        TraktLocalBindingEntity traktLocalBindingEntity = null;
        Cursor query = db.query(acquire);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "userId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "contentType");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "itemKey");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "traktId");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "slug");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "imdbId");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "tmdbId");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "playlistId");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "contentId");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "status");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "source");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "createdAt");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "updatedAt");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "isDeleted");
            if (query.moveToFirst()) {
                TraktLocalBindingEntity traktLocalBindingEntity2 = new TraktLocalBindingEntity();
                traktLocalBindingEntity2.userId = query.getLong(columnIndexOrThrow);
                // contentType, itemKey, status and source are read without isNull checks, so these
                // columns are expected never to hold NULL.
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
                traktLocalBindingEntity2.isDeleted = query.getInt(columnIndexOrThrow14) != 0;
                traktLocalBindingEntity = traktLocalBindingEntity2;
            }
            return traktLocalBindingEntity;
        } finally {
            query.close();
            acquire.release();
        }
    }

    @Override
    public void saveFavorite(SerieFavoriteEntity serieFavoriteEntity) {
        // The insert runs in its own transaction. On any Throwable the transaction is ended
        // without being marked successful, which rolls it back, and the same Throwable is rethrown
        // to the caller.
        RoomDatabase db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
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
    public ArrayList<RecordingEntity> findActive(long userId, long playlistId) {
        ArrayList arrayList;
        // Returns all recordings of one user and playlist in display order: RECORDING, STARTING,
        // PLANNED, COMPLETED, FAILED, then any other status. A status not in the list ranks 5,
        // after FAILED at 4. Within a rank, earlier effective start comes first, then later
        // completion, then newer creation.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM recordings WHERE userId = ? AND playlistId = ? ORDER BY CASE status WHEN 'RECORDING' THEN 0 WHEN 'STARTING' THEN 1 WHEN 'PLANNED' THEN 2 WHEN 'COMPLETED' THEN 3 WHEN 'FAILED' THEN 4 ELSE 5 END, effectiveStartUtcMillis ASC, completedAt DESC, createdAt DESC", 2);
        acquire.bindLong(1, userId);
        acquire.bindLong(2, playlistId);
        RoomDatabase db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        Cursor query = db.query(acquire);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "userId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "playlistId");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "channelId");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "channelTvgId");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "groupId");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "isCustomGroupContext");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "channelName");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "channelLogoUrl");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "title");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "description");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "note");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "programStartUtcMillis");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "programEndUtcMillis");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "startPaddingMinutes");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "endPaddingMinutes");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "effectiveStartUtcMillis");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "effectiveEndUtcMillis");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "epgProgramId");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "sourceUrl");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "programIconUrl");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "playbackUri");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "outputPath");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "isHls");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "status");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "createdAt");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "updatedAt");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "startedAt");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query, "completedAt");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query, "bytesRecorded");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query, "failureReason");
            arrayList = new ArrayList(query.getCount());
            while (query.moveToNext()) {
                RecordingEntity recordingEntity = new RecordingEntity();
                recordingEntity.id = query.getLong(columnIndexOrThrow);
                recordingEntity.userId = query.getLong(columnIndexOrThrow2);
                recordingEntity.playlistId = query.getLong(columnIndexOrThrow3);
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
            // The cursor is closed and the query released here on success, and in the catch block
            // on failure, so the list is returned only after both have happened.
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
        // Looks up a recording by primary key, whatever its status or user, and returns null when
        // no row has that id.
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM recordings WHERE id = ? LIMIT 1", 1);
        acquire.bindLong(1, id);
        RoomDatabase db = (AppDatabase_Impl) this.database;
        db.assertNotSuspendingTransaction();
        Cursor query = db.query(acquire);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(query, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(query, "userId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(query, "playlistId");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(query, "channelId");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(query, "channelTvgId");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(query, "groupId");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(query, "isCustomGroupContext");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(query, "channelName");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(query, "channelLogoUrl");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(query, "title");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(query, "description");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(query, "note");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(query, "programStartUtcMillis");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(query, "programEndUtcMillis");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(query, "startPaddingMinutes");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(query, "endPaddingMinutes");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(query, "effectiveStartUtcMillis");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(query, "effectiveEndUtcMillis");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(query, "epgProgramId");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(query, "sourceUrl");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(query, "programIconUrl");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(query, "playbackUri");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(query, "outputPath");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(query, "isHls");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(query, "status");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(query, "createdAt");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(query, "updatedAt");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(query, "startedAt");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(query, "completedAt");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(query, "bytesRecorded");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(query, "failureReason");
            // Only the first row is read; with LIMIT 1 there is at most one.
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

    @Override
    public void updateConfig(long userId, long playlistId, String newConfig) {
        // Runs the shared update statement held in slot 3. The bind order (value, playlistId,
        // userId) must match the placeholder order of that statement's SQL.
        RoomDatabase roomDatabase = (AppDatabase_Impl) this.database;
        roomDatabase.assertNotSuspendingTransaction();
        SharedSQLiteStatement cacheInstance = (SharedSQLiteStatement) this.cache;
        SupportSQLiteStatement _stmt = cacheInstance.acquire();
        // A null newConfig is bound as SQL NULL instead of throwing, which sets the column the
        // statement targets to NULL.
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
                roomDatabase.endTransaction();
            }
        } finally {
            // The acquired statement is handed back to its SharedSQLiteStatement even when the
            // transaction fails, so the next caller can reuse the compiled statement.
            cacheInstance.release(_stmt);
        }
    }

    public String getAccessToken(StreamKey key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, SyncApiException {
        // Reads the token JSON through the SyncManager's store. A missing access_token makes
        // getString throw JSONException.
        JSONObject tokens = ((SessionUpdateHelper) ((SyncManager) this.database).store).readTokens(key);
        // Reuse the stored token while it stays valid for at least 30 more seconds.
        if (tokens.optLong("expires_at", 0L) > System.currentTimeMillis() + 30000L) {
            return tokens.getString("access_token");
        }
        // Example: with the clock at 1,000,000 ms and expires_at at 1,020,000, only 20 s remain,
        // which is under the 30 s margin, so the token is refreshed. A missing expires_at reads as
        // 0 and always triggers a refresh. The current token is passed along so refreshAccessToken
        // can tell whether another thread has already replaced it.
        return refreshAccessToken(key, tokens.getString("access_token"));
    }

    /**
     * Turns a channel and its current programme into one home-row entry. The parameter named
     * playlistId receives the row key string from buildRows, while playlistBasedId carries the
     * numeric playlist id that goes into the launch target.
     */
    public ProgramItem createLiveChannelItem(final String playlistId, final long userId, final long playlistBasedId, final ChaineTVEntity channel, final EPGEntity programme, final int index, final boolean isCustomGroup, final long groupId) {
        // Slot 1 must hold a Context. The Context constructor arranges this by storing the
        // application context there.
        Context context = (Context) this.database;
        String channelName = channel.getDisplayName();
        if (TextUtils.isEmpty(channelName)) {
            // A channel with no display name gets the localized unknown-channel text. That text
            // also becomes the title when no programme name is available.
            channelName = context.getString(R.string.text_chaine_inconnue);
        }

        String title = programme != null && !TextUtils.isEmpty(programme.programName) ? programme.programName : channelName;
        long durationMs = 0L;
        if (programme != null) {
            // Programme times use the form read by parseUtcMillis. For example, a start at 12:00
            // and an end at 13:30 with the same offset give 5,400,000 ms. With no programme, the
            // duration stays 0.
            durationMs = parseUtcMillis(programme.endTime) - parseUtcMillis(programme.startTime);
        }

        // The item id is rowKey:LIVE:channelId, so items in the same row differ only in their last
        // part.
        String contentId = joinKey(playlistId, "LIVE", String.valueOf(channel.id));
        // Falls back to the bundled channels drawable when StringUtils.getChannelLogo gives null
        // or an empty string.
        String imageUrl = firstNonEmpty(
                StringUtils.getChannelLogo(context, channel),
                resourceUri(R.drawable.ic_channels, context)
        );

        String channelSnapshotId = String.valueOf(channel.id);
        // Launch target arguments: the 'live_channel' action, user, numeric playlist, channel id
        // as text, source group, whether that group is custom, then 0 and false. The resume
        // targets built in buildRows pass clamped progress and true in those last two positions.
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
        // 6 is the item type code passed for live channels. buildRows passes 0 for movies, 3 for
        // episodes and 1 for series.
        return new ProgramItem(contentId, 6, channelName, title, imageUrl, index, launchTarget, durationMs);
    }

    /**
     * Under IntegrationStore.LOCK, increments the AtomicLong kept for this id in the slot 3 map,
     * creating it through ResultMapper when it is absent, and then drops the id's entry from the
     * slot 2 map. Holding the lock makes both steps appear as one to any other code that takes the
     * same lock.
     */
    public void resetRecordingCounter(long id) {
        synchronized (IntegrationStore.LOCK) {
            ((AtomicLong) ((ConcurrentHashMap) cache).computeIfAbsent(id, new ResultMapper(28))).incrementAndGet();
            ((ConcurrentHashMap) adapter).remove(Long.valueOf(id));
        }
    }

    /**
     * Deletes the profile's stored Simkl actions and records (UserDataCleaner's profile wipe) in
     * one transaction, the same two deletes SessionAction's wipe runs. Kind 0 (database holds the
     * SyncManager).
     */
    public void deleteUserData(long userId) {
        // The AppDatabase is obtained from the SyncManager's context on each call rather than kept
        // in a slot. runInTransaction runs the task built from simklDao() and userId.
        AppDatabase appDatabase = AppDatabase.getInstance(((SyncManager) this.database).context);
        appDatabase.runInTransaction(new androidx.media3.exoplayer.audio.SharedTaskRunnable(appDatabase.simklDao(), userId, 12));
    }

    public void cancelScheduledTask(StartStopToken entry) {
        // getClass() on entry throws NullPointerException for a null token before any lock is
        // taken.
        entry.getClass();

        Runnable runnable;
        // cache holds the lock object that scheduleExpiry also locks through its support alias, so
        // the token map is never read and written at the same time.
        synchronized (cache) {
            runnable = (Runnable) ((LinkedHashMap) store).remove(entry);
        }

        // removeCallbacks runs outside the lock. A task that has already run is not affected, and
        // a token with no map entry does nothing.
        if (runnable != null) {
            Handler handler = (Handler) ((PinnedListStore) database).target;
            handler.removeCallbacks(runnable);
        }
    }

    // Advances startHash through the given number of keyed chain steps.
    public byte[] computeHashChain(byte[] startHash, int steps, OtsHashAddress params) {
        // startHash must be exactly config.b bytes and steps at most config.c - 1. Breaking either
        // rule passes a message to ThrowHelper.throwIllegalArgument and returns null instead of a chain value.
        HashFunctions hashUtils = (HashFunctions) this.adapter;
        // These come from the n_2 constructor: adapter holds the HashFunctions, database holds the
        // n_2 object, and store holds the public seed array, which setSeeds may replace.
        n_2 config = (n_2) this.database;
        int length = config.b;
        String message;
        if (startHash.length == length) {
            params.toByteArray();
            if (steps <= config.c - 1) {
                // Zero steps returns the very array that was passed in, not a copy.
                if (steps == 0) {
                    return startHash;
                }
                // The recursion reaches step 0 first, so a call with steps 3 runs the keyed step
                // three times, with hashAddress 0, 1 and 2 in that order. The recursion depth
                // equals steps.
                byte[] previous = this.computeHashChain(startHash, steps - 1, params);
                // The key address copies the layer, tree, OTS and chain fields of params, sets
                // hashAddress to this step's index and sets keyAndMask to 0. The mask address
                // below differs only in having keyAndMask 1.
                AddressBuilder keyBuilder = new AddressBuilder(1);
                keyBuilder.layerAddress = params.layerAddress;
                keyBuilder.treeAddress = params.treeAddress;
                keyBuilder.otsAddress = params.otsAddress;
                keyBuilder.chainAddress = params.chainAddress;
                keyBuilder.hashAddress = steps - 1;
                keyBuilder.keyAndMask = 0;
                OtsHashAddress keyParams = new OtsHashAddress(keyBuilder);
                // Both key and mask are PRF outputs keyed by the public seed in store, so a given
                // address always yields the same key and mask.
                byte[] key = hashUtils.prf((byte[]) this.store, keyParams.toByteArray());
                AddressBuilder maskBuilder = new AddressBuilder(1);
                maskBuilder.layerAddress = keyParams.layerAddress;
                maskBuilder.treeAddress = keyParams.treeAddress;
                maskBuilder.otsAddress = keyParams.otsAddress;
                maskBuilder.chainAddress = keyParams.chainAddress;
                maskBuilder.hashAddress = keyParams.hashAddress;
                maskBuilder.keyAndMask = 1;
                OtsHashAddress maskParams = new OtsHashAddress(maskBuilder);
                byte[] mask = hashUtils.prf((byte[]) this.store, maskParams.toByteArray());
                byte[] masked = new byte[length];

                // Each byte of the previous chain value is XORed with the matching mask byte (for
                // example 0x0F ^ 0xFF = 0xF0) before the keyed call.
                for (int index = 0; index < length; index++) {
                    masked[index] = (byte) (previous[index] ^ mask[index]);
                }

                int keyLength = key.length;
                int digestSize = hashUtils.digestSize;
                String error;
                // Both the key and the chain value must be digestSize bytes long. Only then is
                // xorBlock called with the key, offset 0 and the masked bytes, and its result
                // becomes this step's value.
                if (keyLength == digestSize) {
                    if (length == digestSize) {
                        return hashUtils.xorBlock(key, 0, masked);
                    }
                    error = "wrong in length";
                } else {
                    error = "wrong key length";
                }
                ThrowHelper.throwIllegalArgument(error);
                return null;
            }
            message = "max chain length must not be greater than w";
        } else {
            // The message states the required length; InflateAndConcat.wrap builds it from the
            // expected byte count and the two text pieces.
            message = InflateAndConcat.wrap(length, "startHash needs to be ", "bytes");
        }
        ThrowHelper.throwIllegalArgument(message);
        return null;
    }

    public void cancelTasksForId(long groupId) {
        Iterator iterator;

        // Removes every scheduled refresh, and every per-key lock object, whose key begins with
        // the prefix that InflateAndConcat.withSuffix builds from groupId and ':'.
        String prefix = InflateAndConcat.withSuffix(groupId, ":");
        // Locks the refresh map's own monitor, the same one scheduleRefresh locks, so no refresh
        // can be added for a key while this loop removes entries.
        synchronized ((HashMap) store) {
            iterator = ((HashMap<?, ?>) store).entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
                if (((String) entry.getKey()).startsWith(prefix)) {
                    ((ScheduledFuture<?>) entry.getValue()).cancel(false);
                    // cancel(false) stops a refresh that has not started but lets a running one
                    // finish. The iterator's own remove must be used here, because calling remove
                    // on the HashMap during iteration would make the next step throw
                    // ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }
        // This is the ConcurrentHashMap of per-key lock objects used by flushPendingReconcile. Its
        // key-set iterator tolerates removals made while it runs, so this pass takes no lock.
        iterator = ((AbstractMap<?, ?>) (ConcurrentHashMap<?, ?>) adapter).keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            if (key.startsWith(prefix)) {
                ((ConcurrentHashMap<?, ?>) adapter).remove(key);
            }
        }
    }

    /**
     * Records that a write to sessionToken's endpoint was delivered. The endpoints it affects join
     * the pending reconcile set and the delivered counter grows by one, both stored under keys
     * built from latencyCache.describe().
     */
    public void markSessionDelivered(LatencyCache latencyCache, String sessionToken, boolean success) throws PrivaViaException {
        synchronized (SyncLock.LOCK) {
            ((PrivaViaRepository) database).checkSession(latencyCache);
            // The stored set is copied into a new HashSet because the set SharedPreferences
            // returns must not be modified. A missing key starts from an empty set.
            Set<String> pendingTokens = new HashSet<>(((PrivaViaRepository) database).prefs.getStringSet(latencyCache.describe().concat(":reconcile"), Collections.<String>emptySet()));
            pendingTokens.addAll(relatedEndpoints(sessionToken, success));
            // Example: delivered 4 becomes 5. applyRemoteSync compares the counter it read before
            // fetching with the stored value, so this increment makes any fetch in flight discard
            // its results and schedule another refresh.
            long deliveredCount = ((PrivaViaRepository) database).prefs.getLong(latencyCache.describe().concat(":delivered"), 0L) + 1;
            // Both keys are written in one commit, which is synchronous and reports failure. A
            // failed write becomes PrivaViaException while the lock is still held.
            if (!((PrivaViaRepository) database).prefs.edit().putStringSet(latencyCache.describe().concat(":reconcile"), pendingTokens).putLong(latencyCache.describe().concat(":delivered"), deliveredCount).commit()) {
                throw new PrivaViaException("session_storage_failed");
            }
        }
    }

    // Selects the role of this instance; the meaning of the other fields depends on it.
    public final int kind;
    /**
     * Alias of slot 1, read by the Room methods that switch on kind and by the sync, token-refresh
     * and hash-seed code.
     */
    public Object target;
    /**
     * Alias of slot 2; deriveKeys and computeTag read the HashFunctions through it.
     */
    public Object delegate;

    @Override
    public boolean isFavorite(int contentId, long userId, long playlistId) {
        // kind 1 checks movie_favorites and every other kind checks serie_favorites. COUNT(*) > 0
        // yields 1 or 0, and a soft-deleted favourite reads as not a favourite.
        switch (kind) {
            case 1: {
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM movie_favorites WHERE userId = ? AND playlistId = ? AND movieId = ? AND isDeleted = 0", 3);
                query.bindLong(1, userId);
                query.bindLong(2, playlistId);
                query.bindLong(3, contentId);
                RoomDatabase database = (AppDatabase_Impl) target;
                // This group of methods calls assertNotMainThread, so Room throws when the call
                // runs on the main thread, unless main-thread queries were allowed when the
                // database was built.
                database.assertNotMainThread();
                Cursor cursor = database.query(query);
                try {
                    // An aggregate query always returns one row; the moveToFirst check still gives
                    // false for an empty cursor.
                    return cursor.moveToFirst() ? cursor.getInt(0) != 0 : false;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
            default: {
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) > 0 FROM serie_favorites WHERE userId = ? AND playlistId = ? AND serieId = ? AND isDeleted = 0", 3);
                query.bindLong(1, userId);
                query.bindLong(2, playlistId);
                query.bindLong(3, contentId);
                RoomDatabase database = (AppDatabase_Impl) target;
                database.assertNotMainThread();
                Cursor cursor = database.query(query);
                try {
                    return cursor.moveToFirst() ? cursor.getInt(0) != 0 : false;
                } finally {
                    cursor.close();
                    query.release();
                }
            }
        }
    }

    @Override
    public void deleteByUser2(long userId) {
        // Runs the shared statement in slot 4 with userId as its only argument, inside its own
        // transaction. No playlist filter is bound.
        RoomDatabase database = (AppDatabase_Impl) target;
        database.assertNotMainThread();
        SharedSQLiteStatement statements = (ReminderSportsTraktStatements) store;
        SupportSQLiteStatement statement = statements.acquire();
        statement.bindLong(1, userId);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            statements.release(statement);
        }
    }

    @Override
    public ArrayList findFavoritesByUser(long userId, long playlistId) {
        // Returns the favourites flagged with dirty = 1 for one user and playlist, soft-deleted
        // rows included, so both additions and removals are reported. kind picks the movie or
        // serie table.
        switch (kind) {
            case 1: {
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM movie_favorites WHERE userId = ? AND playlistId = ? AND dirty = 1", 2);
                query.bindLong(1, userId);
                query.bindLong(2, playlistId);
                RoomDatabase database = (AppDatabase_Impl) target;
                database.assertNotMainThread();
                Cursor cursor = database.query(query);
                ArrayList list;
                try {
                    int userIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                    int playlistIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
                    int movieIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "movieId");
                    int addedDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "addedDate");
                    int updatedAtColumn = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
                    int isDeletedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
                    int dirtyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        MovieFavoriteEntity movieFavoriteEntity = new MovieFavoriteEntity();
                        movieFavoriteEntity.userId = cursor.getLong(userIdColumn);
                        movieFavoriteEntity.playlistId = cursor.getLong(playlistIdColumn);
                        movieFavoriteEntity.movieId = cursor.getInt(movieIdColumn);
                        // addedDate is converted from epoch millis by StringUtils.fromTimestamp,
                        // and a NULL column passes null to it.
                        movieFavoriteEntity.addedDate = StringUtils.fromTimestamp(cursor.isNull(addedDateColumn) ? null : Long.valueOf(cursor.getLong(addedDateColumn)));
                        movieFavoriteEntity.updatedAt = cursor.getLong(updatedAtColumn);
                        movieFavoriteEntity.isDeleted = cursor.getInt(isDeletedColumn) != 0;
                        movieFavoriteEntity.dirty = cursor.getInt(dirtyColumn) != 0;
                        list.add(movieFavoriteEntity);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                return list;
            }
            default: {
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM serie_favorites WHERE userId = ? AND playlistId = ? AND dirty = 1", 2);
                query.bindLong(1, userId);
                query.bindLong(2, playlistId);
                RoomDatabase database = (AppDatabase_Impl) target;
                database.assertNotMainThread();
                Cursor cursor = database.query(query);
                ArrayList list;
                try {
                    int userIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                    int playlistIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
                    int serieIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "serieId");
                    int addedDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "addedDate");
                    int updatedAtColumn = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
                    int isDeletedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
                    int dirtyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        SerieFavoriteEntity serieFavoriteEntity = new SerieFavoriteEntity();
                        serieFavoriteEntity.userId = cursor.getLong(userIdColumn);
                        serieFavoriteEntity.playlistId = cursor.getLong(playlistIdColumn);
                        serieFavoriteEntity.serieId = cursor.getInt(serieIdColumn);
                        serieFavoriteEntity.addedDate = StringUtils.fromTimestamp(cursor.isNull(addedDateColumn) ? null : Long.valueOf(cursor.getLong(addedDateColumn)));
                        serieFavoriteEntity.updatedAt = cursor.getLong(updatedAtColumn);
                        serieFavoriteEntity.isDeleted = cursor.getInt(isDeletedColumn) != 0;
                        serieFavoriteEntity.dirty = cursor.getInt(dirtyColumn) != 0;
                        list.add(serieFavoriteEntity);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                return list;
            }
        }
    }

    // One chain per index: its start comes from the secret seed, then it is hashed to its end.
    public PrivaViaSyncClient deriveKeys(OtsHashAddress address) {
        n_2 params = (n_2) target;
        // chainEnds gets params.d entries. Each entry is the output of computeHashChain run for
        // params.c - 1 steps, the most that method's precondition allows.
        byte[][] chainEnds = new byte[params.d][];
        int i = 0;
        while (true) {
            int chainCount = params.d;
            if (i >= chainCount) {
                return new PrivaViaSyncClient(params, chainEnds);
            }
            AddressBuilder builder = new AddressBuilder(1);
            builder.layerAddress = address.layerAddress;
            builder.treeAddress = address.treeAddress;
            builder.keyAndMask = address.keyAndMask;
            builder.chainAddress = i;
            builder.hashAddress = address.hashAddress;
            builder.otsAddress = address.otsAddress;
            // address is replaced on each pass, so the next chain's address copies this one's
            // fields and only chainAddress changes. This same OtsHashAddress is the one passed to
            // computeHashChain for chain i.
            address = new OtsHashAddress(builder);
            if (i < 0 || i >= chainCount) {
                break;
            }
            // The start of chain i is the PRF keyed by the secret seed in cache over
            // MediaUtils.longToBytes(32, i), so chains differ only by index and address. cache
            // holds whatever secret seed array setSeeds last assigned.
            chainEnds[i] = computeHashChain(((HashFunctions) delegate).prf((byte[]) cache, MediaUtils.longToBytes(32, i)), params.c - 1, address);
            i++;
        }
        ThrowHelper.throwIllegalArgument("index out of bounds");
        return null;
    }

    @Override
    public ArrayList findFavoriteIds(long userId, long playlistId) {
        // Returns every favourite row of the user and playlist, soft-deleted and dirty rows
        // included. buildRows skips rows whose isDeleted is set.
        switch (kind) {
            case 1: {
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM movie_favorites WHERE userId = ? AND playlistId = ?", 2);
                query.bindLong(1, userId);
                query.bindLong(2, playlistId);
                RoomDatabase database = (AppDatabase_Impl) target;
                database.assertNotMainThread();
                Cursor cursor = database.query(query);
                ArrayList list;
                try {
                    int userIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                    int playlistIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
                    int movieIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "movieId");
                    int addedDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "addedDate");
                    int updatedAtColumn = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
                    int isDeletedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
                    int dirtyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        MovieFavoriteEntity movieFavoriteEntity = new MovieFavoriteEntity();
                        movieFavoriteEntity.userId = cursor.getLong(userIdColumn);
                        movieFavoriteEntity.playlistId = cursor.getLong(playlistIdColumn);
                        movieFavoriteEntity.movieId = cursor.getInt(movieIdColumn);
                        movieFavoriteEntity.addedDate = StringUtils.fromTimestamp(cursor.isNull(addedDateColumn) ? null : Long.valueOf(cursor.getLong(addedDateColumn)));
                        movieFavoriteEntity.updatedAt = cursor.getLong(updatedAtColumn);
                        movieFavoriteEntity.isDeleted = cursor.getInt(isDeletedColumn) != 0;
                        movieFavoriteEntity.dirty = cursor.getInt(dirtyColumn) != 0;
                        list.add(movieFavoriteEntity);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                return list;
            }
            default: {
                RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM serie_favorites WHERE userId = ? AND playlistId = ?", 2);
                query.bindLong(1, userId);
                query.bindLong(2, playlistId);
                RoomDatabase database = (AppDatabase_Impl) target;
                database.assertNotMainThread();
                Cursor cursor = database.query(query);
                ArrayList list;
                try {
                    int userIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
                    int playlistIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
                    int serieIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "serieId");
                    int addedDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "addedDate");
                    int updatedAtColumn = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
                    int isDeletedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
                    int dirtyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
                    list = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        SerieFavoriteEntity serieFavoriteEntity = new SerieFavoriteEntity();
                        serieFavoriteEntity.userId = cursor.getLong(userIdColumn);
                        serieFavoriteEntity.playlistId = cursor.getLong(playlistIdColumn);
                        serieFavoriteEntity.serieId = cursor.getInt(serieIdColumn);
                        serieFavoriteEntity.addedDate = StringUtils.fromTimestamp(cursor.isNull(addedDateColumn) ? null : Long.valueOf(cursor.getLong(addedDateColumn)));
                        serieFavoriteEntity.updatedAt = cursor.getLong(updatedAtColumn);
                        serieFavoriteEntity.isDeleted = cursor.getInt(isDeletedColumn) != 0;
                        serieFavoriteEntity.dirty = cursor.getInt(dirtyColumn) != 0;
                        list.add(serieFavoriteEntity);
                    }
                } finally {
                    cursor.close();
                    query.release();
                }
                return list;
            }
        }
    }

    /**
     * FavoriteSyncTask modes 0 (movies, kind 1) and 1 (series): the same update its other mode
     * runs on both tables. MAX keeps updatedAt from moving backwards; deleted rows stay as they are.
     */
    @Override
    public void markDirty(long timestamp, long userId) {
        // The table name comes from one of two literals chosen by kind, so the concatenated SQL
        // never contains caller text; only the timestamp and userId are bound.
        String table;
        switch (kind) {
            case 1:
                table = "movie_favorites";
                break;
            default:
                table = "serie_favorites";
                break;
        }
        RoomDatabase database = (AppDatabase_Impl) target;
        database.assertNotSuspendingTransaction();
        // A new statement is compiled on every call rather than taken from a shared one, so it is
        // closed in the finally block below, with any close error ignored. The update covers every
        // playlist of the user. Example: an updatedAt of 500 with timestamp 300 stays 500; with
        // timestamp 900 it becomes 900.
        SupportSQLiteStatement statement = database.compileStatement("UPDATE " + table + " SET dirty = 1, updatedAt = MAX(updatedAt, ?) WHERE userId = ? AND isDeleted = 0");
        statement.bindLong(1, timestamp);
        statement.bindLong(2, userId);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            try {
                statement.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Copies only the layer, tree and keyAndMask fields from address; the OTS, chain and hash
     * fields are not copied. data is the PRF key and the encoded address is its input, so equal
     * data and equal values in those three fields give the same tag.
     */
    public byte[] computeTag(byte[] data, OtsHashAddress address) {
        AddressBuilder builder = new AddressBuilder(1);
        builder.layerAddress = address.layerAddress;
        builder.treeAddress = address.treeAddress;
        builder.keyAndMask = address.keyAndMask;
        OtsHashAddress keyAddress = new OtsHashAddress(builder);
        return ((HashFunctions) delegate).prf(data, keyAddress.toByteArray());
    }

    @Override
    public void removeFavorite(int contentId, long userId, long playlistId) {
        // Both branches bind user, playlist and content id, in that order, to the shared statement
        // in slot 3. kind 1 expects GroupSqlStatements there and every other kind
        // ReminderSportsTraktStatements, so an instance built with the other type fails at the
        // cast.
        switch (kind) {
            case 1: {
                RoomDatabase database = (AppDatabase_Impl) target;
                database.assertNotMainThread();
                SharedSQLiteStatement statements = (GroupSqlStatements) cache;
                SupportSQLiteStatement statement = statements.acquire();
                statement.bindLong(1, userId);
                statement.bindLong(2, playlistId);
                statement.bindLong(3, contentId);
                try {
                    database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    statements.release(statement);
                }
                return;
            }
            default: {
                RoomDatabase database = (AppDatabase_Impl) target;
                database.assertNotMainThread();
                SharedSQLiteStatement statements = (ReminderSportsTraktStatements) cache;
                SupportSQLiteStatement statement = statements.acquire();
                statement.bindLong(1, userId);
                statement.bindLong(2, playlistId);
                statement.bindLong(3, contentId);
                try {
                    database.beginTransaction();
                    try {
                        statement.executeUpdateDelete();
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                } finally {
                    statements.release(statement);
                }
                return;
            }
        }
    }

    public void setSeeds(byte[] secretKeySeed, byte[] publicSeed) {
        // Checks secretKeySeed first, so its size error is reported before any problem with
        // publicSeed is looked at. The required size comes from the n_2 value b.
        int length = secretKeySeed.length;
        int digestSize = ((n_2) target).b;
        if (length == digestSize) {
            if (publicSeed != null) {
                if (publicSeed.length == digestSize) {
                    // Only the names cache and store are assigned, not their aliases. deriveKeys
                    // and computeHashChain read these two names and see the new arrays; code
                    // reading session, label, support, extra or episodeActionDao would still see
                    // the old ones. The arrays are stored as passed, not copied.
                    cache = secretKeySeed;
                    store = publicSeed;
                    return;
                }
                ThrowHelper.throwIllegalArgument("size of publicSeed needs to be equal to size of digest");
                return;
            }
            ThrowHelpers.throwNullPointer("publicSeed == null");
            return;
        }
        ThrowHelper.throwIllegalArgument("size of secretKeySeed needs to be equal to size of digest");
    }

    @Override
    public void deleteProgress(long userId, long playlistId) {
        // Runs the shared statement in slot 3, which daoType 4 fills with a
        // ReminderSportsTraktStatements, binding userId then playlistId.
        RoomDatabase database = (AppDatabase_Impl) target;
        database.assertNotMainThread();
        SharedSQLiteStatement statements = (ReminderSportsTraktStatements) cache;
        SupportSQLiteStatement statement = statements.acquire();
        statement.bindLong(1, userId);
        statement.bindLong(2, playlistId);
        try {
            database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            statements.release(statement);
        }
    }

    public boolean isPairValid(long userId, long playlistId) {
        SessionManager sessionManager = (SessionManager) cache;
        // -1 marks a missing user or playlist. The pair is valid only when both are set, both
        // match the session's active pair and the profile is not locked. The locked check runs
        // last and only when every earlier test passes.
        return userId != -1L && playlistId != -1L && sessionManager.getActiveUserId() == userId && sessionManager.getActivePlaylistId() == playlistId && !((EpisodeActionDaoImpl) store).isProfileLocked(userId);
    }

    @Override
    public SerieFavoriteEntity findFavorite(int serieId, long userId, long playlistId) {
        // Soft-deleted rows are returned as well, with isDeleted set. Returns null when no row
        // exists.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM serie_favorites WHERE userId = ? AND playlistId = ? AND serieId = ? LIMIT 1", 3);
        query.bindLong(1, userId);
        query.bindLong(2, playlistId);
        query.bindLong(3, serieId);
        RoomDatabase database = (AppDatabase_Impl) target;
        database.assertNotMainThread();
        Cursor cursor = database.query(query);
        SerieFavoriteEntity serieFavoriteEntity;
        try {
            int userIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int playlistIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int serieIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "serieId");
            int addedDateColumn = CursorUtil.getColumnIndexOrThrow(cursor, "addedDate");
            int updatedAtColumn = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            int isDeletedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
            int dirtyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
            // moveToFirst is false when no row matched, and serieFavoriteEntity is then set to
            // null.
            if (cursor.moveToFirst()) {
                serieFavoriteEntity = new SerieFavoriteEntity();
                serieFavoriteEntity.userId = cursor.getLong(userIdColumn);
                serieFavoriteEntity.playlistId = cursor.getLong(playlistIdColumn);
                serieFavoriteEntity.serieId = cursor.getInt(serieIdColumn);
                serieFavoriteEntity.addedDate = StringUtils.fromTimestamp(cursor.isNull(addedDateColumn) ? null : Long.valueOf(cursor.getLong(addedDateColumn)));
                serieFavoriteEntity.updatedAt = cursor.getLong(updatedAtColumn);
                serieFavoriteEntity.isDeleted = cursor.getInt(isDeletedColumn) != 0;
                serieFavoriteEntity.dirty = cursor.getInt(dirtyColumn) != 0;
            } else {
                serieFavoriteEntity = null;
            }
        } finally {
            cursor.close();
            query.release();
        }
        return serieFavoriteEntity;
    }

    public boolean isChannelVisible(ChaineTVEntity chaineTVEntity, ParentalFilter parentalFilter) {
        // A channel is visible only if the parental filter allows it, it is not hidden, and
        // PlaylistAuthCache resolves a non-empty stream URL for it using the Context in slot 1.
        return parentalFilter.isAllowed(chaineTVEntity) && !chaineTVEntity.hidden && !TextUtils.isEmpty(PlaylistAuthCache.resolveChannelUrl((Context) target, chaineTVEntity));
    }

    @Override
    public long sumProgress(long userId) {
        // Returns the latest lastWatchedDate across the user's serie progress rows. MAX over no
        // rows is NULL, and COALESCE turns that into 0.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COALESCE(MAX(lastWatchedDate), 0) FROM serie_progress WHERE userId = ?", 1);
        query.bindLong(1, userId);
        RoomDatabase database = (AppDatabase_Impl) target;
        database.assertNotMainThread();
        Cursor cursor = database.query(query);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Loads programmes for the given channels at the current time through
     * EpgShifter.loadShiftedEpg and re-keys them by each key's playlistId field. buildRows then
     * looks entries up with channel.id. If a key value repeats, the last programme put wins.
     */
    public HashMap buildEpgMap(List list) {
        HashMap map = new HashMap<>();
        Context context = (Context) target;
        DateTimeFormatter dateFormatter = EpgShifter.dateFormatter;
        // getClass() on context and on list fails fast with NullPointerException for a null
        // argument.
        context.getClass();
        list.getClass();
        DateTimeFormatter defaultFormatter = TimeFormatUtils.defaultFormatter;
        for (Map.Entry entry : (Set<Map.Entry>) EpgShifter.loadShiftedEpg(System.currentTimeMillis(), context, list).entrySet()) {
            map.put(((ChannelProgramKey) entry.getKey()).playlistId, (EPGEntity) entry.getValue());
        }
        return map;
    }

    @Override
    public TraktLocalBindingEntity findBindingByLocal(long userId, String contentType, String tmdbId) {
        // Same rule as findBinding but matching the tmdbId column: the newest non-deleted row, or
        // null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM trakt_local_bindings WHERE userId = ? AND contentType = ? AND tmdbId = ? AND isDeleted = 0 ORDER BY updatedAt DESC LIMIT 1", 3);
        query.bindLong(1, userId);
        query.bindString(2, contentType);
        query.bindString(3, tmdbId);
        RoomDatabase database = (AppDatabase_Impl) target;
        database.assertNotMainThread();
        Cursor cursor = database.query(query);
        TraktLocalBindingEntity traktLocalBindingEntity;
        try {
            int userIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int contentTypeColumn = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
            int itemKeyColumn = CursorUtil.getColumnIndexOrThrow(cursor, "itemKey");
            int traktIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "traktId");
            int slugColumn = CursorUtil.getColumnIndexOrThrow(cursor, "slug");
            int imdbIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "imdbId");
            int tmdbIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "tmdbId");
            int playlistIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int contentIdColumn = CursorUtil.getColumnIndexOrThrow(cursor, "contentId");
            int statusColumn = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int sourceColumn = CursorUtil.getColumnIndexOrThrow(cursor, "source");
            int createdAtColumn = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            int updatedAtColumn = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            int isDeletedColumn = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
            if (cursor.moveToFirst()) {
                traktLocalBindingEntity = new TraktLocalBindingEntity();
                traktLocalBindingEntity.userId = cursor.getLong(userIdColumn);
                traktLocalBindingEntity.contentType = cursor.getString(contentTypeColumn);
                traktLocalBindingEntity.itemKey = cursor.getString(itemKeyColumn);
                traktLocalBindingEntity.traktId = cursor.isNull(traktIdColumn) ? null : cursor.getString(traktIdColumn);
                traktLocalBindingEntity.slug = cursor.isNull(slugColumn) ? null : cursor.getString(slugColumn);
                traktLocalBindingEntity.imdbId = cursor.isNull(imdbIdColumn) ? null : cursor.getString(imdbIdColumn);
                traktLocalBindingEntity.tmdbId = cursor.isNull(tmdbIdColumn) ? null : cursor.getString(tmdbIdColumn);
                traktLocalBindingEntity.playlistId = cursor.getLong(playlistIdColumn);
                traktLocalBindingEntity.contentId = cursor.getLong(contentIdColumn);
                traktLocalBindingEntity.status = cursor.getString(statusColumn);
                traktLocalBindingEntity.source = cursor.getString(sourceColumn);
                traktLocalBindingEntity.createdAt = cursor.getLong(createdAtColumn);
                traktLocalBindingEntity.updatedAt = cursor.getLong(updatedAtColumn);
                traktLocalBindingEntity.isDeleted = cursor.getInt(isDeletedColumn) != 0;
            } else {
                traktLocalBindingEntity = null;
            }
        } finally {
            cursor.close();
            query.release();
        }
        return traktLocalBindingEntity;
    }

    public final int mode;
    public Object appContext;
    public Object appDatabase;
    public Object session;
    public Object episodeActionDao;

    /**
     * Builds the home rows for the session's active user and playlist: live resume, live
     * favourites and, unless liveOnly is set, VOD resume and VOD favourites, each capped at 12
     * items.
     */
    public TimedValue buildRows(boolean liveOnly) {
        AppDatabase appDatabase = (AppDatabase) this.appDatabase;
        Context appContext = (Context) this.appContext;
        SessionManager session = (SessionManager) this.session;
        long userId = session.getActiveUserId();
        long playlistId = session.getActivePlaylistId();
        // -1 is the session's value for no active user or playlist. Without both, no rows are
        // built and the locked flag is false.
        boolean profileReady = userId != -1L && playlistId != -1L;
        boolean profileLocked = profileReady && ((EpisodeActionDaoImpl) episodeActionDao).isProfileLocked(userId);
        if (!profileReady) {
            return new TimedValue(userId, playlistId, false, java.util.Collections.<ResumeRequest>emptyList());
        }
        // A locked profile returns the same empty result but with the third argument true, so the
        // caller can tell a locked profile apart from a missing one.
        if (profileLocked) {
            return new TimedValue(userId, playlistId, true, java.util.Collections.<ResumeRequest>emptyList());
        }
        // Account readiness is checked here and again after all rows are built.
        if (!TvHomeSync.isAccountReady(appContext)) {
            return new TimedValue(userId, playlistId, false, java.util.Collections.<ResumeRequest>emptyList());
        }

        // One filter is built for the user and shared by every row below, so all rows apply the
        // same parental rules.
        ParentalFilter parentalFilter = ParentalFilter.create(appDatabase, userId, null, false, false);
        List<ResumeRequest> requests = new java.util.ArrayList<>(4);

        // ── Last watched channels ──
        {
            String title = appContext.getString(R.string.tv_home_row_live_resume_title);
            String description = appContext.getString(R.string.tv_home_row_live_resume_description);
            HomeLaunchTarget target;
            java.util.ArrayList<ProgramItem> items;

            // There are two ways to find channels. When StalkerUtils.hasStreamRef is true,
            // channels come from the CatalogRegistry in one batch; otherwise each id is looked up
            // in the channel table.
            if (StalkerUtils.hasStreamRef(appContext, playlistId)) {
                // A LinkedHashSet keeps first-seen order and drops repeats. With last channel 5
                // and history ids 5, 9, 5, 12, the ids become 5, 9, 12.
                java.util.LinkedHashSet<Integer> channelIdSet = new java.util.LinkedHashSet<>();
                int lastChannelId = session.getLastLiveChannel(playlistId);
                if (lastChannelId > 0) {
                    channelIdSet.add(lastChannelId);
                }
                java.util.ArrayList<WatchHistoryEntity> recentHistory = appDatabase.watchHistoryDao().findByStatus(12, userId, playlistId);
                for (WatchHistoryEntity historyEntry : recentHistory) {
                    // At most 12 ids are gathered. The size is checked before each add, so the set
                    // stops at 12.
                    if (channelIdSet.size() >= 12) {
                        break;
                    }
                    if (historyEntry != null && !TextUtils.isEmpty(historyEntry.getContentId())) {
                        try {
                            // History content ids that are not integers are skipped.
                            channelIdSet.add(Integer.parseInt(historyEntry.getContentId()));
                        } catch (NumberFormatException ignored) {
                        }
                    }
                }

                List<ChaineTVEntity> channels = java.util.Collections.<ChaineTVEntity>emptyList();
                java.util.Map<Integer, EPGEntity> epgMap = java.util.Collections.emptyMap();
                try {
                    java.util.ArrayList<Integer> channelIds = new java.util.ArrayList<>(channelIdSet);
                    if (!channelIds.isEmpty()) {
                        android.content.Context ctx = appContext;
                        // The application context is used for the registry, falling back to the
                        // given context when it is null.
                        android.content.Context catalogCtx = ctx.getApplicationContext();
                        if (catalogCtx == null) catalogCtx = ctx;
                        channels = CatalogRegistry.getOrCreate(catalogCtx, playlistId).getChannelsByIds(channelIds);
                    }
                    // Any exception while loading channels or programmes is swallowed. If the
                    // channel lookup fails the row has no channels; if only the programme lookup
                    // fails the items get no programme data.
                    epgMap = buildEpgMap(channels);
                } catch (Exception ignored) {
                }

                java.util.ArrayList<ProgramItem> liveItems = new java.util.ArrayList<>();
                long previousGroupId = session.getLastLiveGroup(playlistId);
                // rank starts at 12 and drops by one per item added, so the first item gets 12 and
                // a twelfth item would get 1.
                int rank = 12;
                for (ChaineTVEntity channel : channels) {
                    if (liveItems.size() >= 12) {
                        break;
                    }
                    if (!isChannelVisible(channel, parentalFilter)) {
                        continue;
                    }
                    // Every item in this row shares the same key prefix. createLiveChannelItem
                    // joins it with LIVE and the channel id to make each item's id.
                    String channelKey = androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(userId, "live_resume:", ":").append(playlistId).toString();
                    ProgramItem item = createLiveChannelItem(channelKey, userId, playlistId, channel,
                            epgMap.get(channel.id), rank, false, previousGroupId);
                    liveItems.add(item);
                    rank--;
                }
                items = liveItems;
                // The row opens the first item's target, or a plain 'open_live' target when no
                // channel is visible.
                target = items.isEmpty()
                        ? new HomeLaunchTarget("open_live", userId, playlistId, null, -1L, false, 0L, false)
                        : items.get(0).link;
                // The live resume row is added even when it has no items. The other rows are added
                // only when they are non-empty.
                requests.add(new ResumeRequest("waveo_default", title, description, target, items));
            } else {
                java.util.ArrayList<ProgramItem> liveItems = new java.util.ArrayList<>();
                java.util.LinkedHashSet<Integer> channelIdSet = new java.util.LinkedHashSet<>();
                java.util.LinkedHashMap<ChaineTVEntity, Long> channelSourceGroup = new java.util.LinkedHashMap<>();
                long previousGroupId = session.getLastLiveGroup(playlistId);
                int lastChannelId = session.getLastLiveChannel(playlistId);
                if (lastChannelId > 0) {
                    // The last channel is fetched first so it leads the row. Its id goes into
                    // channelIdSet so the history loop does not add it again.
                    ChaineTVEntity lastChannel = appDatabase.channelDao().findChannel(lastChannelId, userId, playlistId);
                    if (isChannelVisible(lastChannel, parentalFilter)) {
                        channelSourceGroup.put(lastChannel, previousGroupId);
                        channelIdSet.add(lastChannel.id);
                    }
                }
                java.util.ArrayList<WatchHistoryEntity> recentHistory = appDatabase.watchHistoryDao().findByStatus(12, userId, playlistId);
                for (WatchHistoryEntity historyEntry : recentHistory) {
                    // The cap counts visible channels only, up to 12 including the last channel.
                    if (channelSourceGroup.size() >= 12) {
                        break;
                    }
                    if (historyEntry == null || TextUtils.isEmpty(historyEntry.getContentId())) {
                        continue;
                    }
                    int historyChannelId;
                    try {
                        historyChannelId = Integer.parseInt(historyEntry.getContentId());
                    } catch (NumberFormatException ignored) {
                        continue;
                    }
                    // An id is marked as seen before the visibility check, so a hidden channel
                    // that appears twice in history is looked up only once.
                    if (channelIdSet.add(historyChannelId)) {
                        ChaineTVEntity channel = appDatabase.channelDao().findChannel(historyChannelId, userId, playlistId);
                        if (isChannelVisible(channel, parentalFilter)) {
                            // Every channel in this row records the session's last group as its
                            // source group.
                            channelSourceGroup.put(channel, previousGroupId);
                        }
                    }
                }
                java.util.Map<Integer, EPGEntity> epgMap = buildEpgMap(new java.util.ArrayList<>(channelSourceGroup.keySet()));
                int rank = 12;
                for (java.util.Map.Entry<ChaineTVEntity, Long> entry : channelSourceGroup.entrySet()) {
                    ChaineTVEntity channel = entry.getKey();
                    String channelKey = androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(userId, "live_resume:", ":").append(playlistId).toString();
                    ProgramItem item = createLiveChannelItem(channelKey, userId, playlistId, channel,
                            epgMap.get(channel.id), rank, false, entry.getValue());
                    liveItems.add(item);
                    rank--;
                }
                items = liveItems;
                target = items.isEmpty()
                        ? new HomeLaunchTarget("open_live", userId, playlistId, null, -1L, false, 0L, false)
                        : items.get(0).link;
                requests.add(new ResumeRequest("waveo_default", title, description, target, items));
            }
        }

        // ── Live favourites ──
        {
            List<ChaineTVEntity> channels;
            // Favourite channels come from StalkerUtils.loadArchiveStreams for stream-ref
            // playlists, with an empty list on any error; for other playlists they come from
            // chaineFavoriteDao.
            if (StalkerUtils.hasStreamRef(appContext, playlistId)) {
                try {
                    channels = StalkerUtils.loadArchiveStreams(12, userId, playlistId, appContext);
                } catch (Exception e) {
                    channels = java.util.Collections.emptyList();
                }
            } else {
                channels = appDatabase.chaineFavoriteDao().getFavoritesByKind(12, userId, playlistId);
            }
            java.util.ArrayList<ProgramItem> liveItems = new java.util.ArrayList<>();
            if (channels != null) {
                java.util.Map<Integer, EPGEntity> epgMap = buildEpgMap(channels);
                int rank = 12;
                for (ChaineTVEntity channel : channels) {
                    if (!isChannelVisible(channel, parentalFilter)) {
                        continue;
                    }
                    String channelKey = androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(userId, "live_favorites:", ":").append(playlistId).toString();
                    // Favourite items carry isCustomGroup true and group -1, whereas resume items
                    // carry false and the session's last group.
                    ProgramItem item = createLiveChannelItem(channelKey, userId, playlistId, channel,
                            epgMap.get(channel.id), rank, true, -1L);
                    liveItems.add(item);
                    rank--;
                }
            }
            HomeLaunchTarget target = liveItems.isEmpty()
                    ? new HomeLaunchTarget("open_live", userId, playlistId, null, -1L, false, 0L, false)
                    : liveItems.get(0).link;
            String rowKey = androidx.media3.exoplayer.hls.InflateAndConcat.startBuilder(userId, "live_favorites:", ":").append(playlistId).toString();
            String title = appContext.getString(R.string.tv_home_row_live_favorites_title);
            String description = appContext.getString(R.string.tv_home_row_live_favorites_description);
            ResumeRequest liveFavoritesRequest = new ResumeRequest(rowKey, title, description, target, liveItems);
            if (!liveItems.isEmpty()) {
                requests.add(liveFavoritesRequest);
            }
        }

        // Both VOD rows are skipped entirely when liveOnly is true.
        if (!liveOnly) {
            // ── Resume playback of movies and series ──
            {
                List<ProgressBundle> unsortedItems = new java.util.ArrayList<>();
                boolean isStalker = StalkerUtils.hasStreamRef(appContext, playlistId);

                // Recently watched movies
                java.util.ArrayList<FilmProgressEntity> recentFilmProgress = appDatabase.filmProgressDao().getRecentProgress(userId, playlistId);
                java.util.Map<Integer, FilmEntity> filmMap = new java.util.HashMap<>();
                // For stream-ref playlists, all the needed films are fetched in one catalogue call
                // and kept by film.type, the field holding the id. A failed fetch leaves the map
                // empty, so the lookups below return null.
                if (isStalker && !recentFilmProgress.isEmpty()) {
                    java.util.ArrayList<Integer> filmIds = new java.util.ArrayList<>();
                    for (FilmProgressEntity entry : recentFilmProgress) {
                        if (entry != null) {
                            filmIds.add(entry.getFilmId());
                        }
                    }
                    try {
                        java.util.ArrayList<FilmEntity> films = CatalogRegistry.getOrCreate(appContext, playlistId).findFilmsByIds(filmIds);
                        for (FilmEntity film : films) {
                            filmMap.put(film.type, film);
                        }
                    } catch (Exception ignored) {
                    }
                }
                for (FilmProgressEntity entry : recentFilmProgress) {
                    if (entry == null) {
                        continue;
                    }
                    FilmEntity film;
                    if (isStalker) {
                        film = filmMap.get(entry.getFilmId());
                    } else {
                        film = appDatabase.filmDao().findFilm(entry.getFilmId(), userId, playlistId);
                    }
                    // A film is dropped if the filter rejects it or it has no title or no
                    // originalTitle. The last-watched date becomes the bundle's time, or 0 when
                    // there is none.
                    if (!parentalFilter.isAllowed(film)) {
                        continue;
                    }
                    if (TextUtils.isEmpty(film.title) || TextUtils.isEmpty(film.originalTitle)) {
                        continue;
                    }
                    Date lastWatchedDate = entry.getLastWatchedDate();
                    long watchedTime = lastWatchedDate != null ? lastWatchedDate.getTime() : 0L;
                    unsortedItems.add(new ProgressBundle(watchedTime, entry, film, null, null, null));
                }

                // Recently watched episodes
                java.util.ArrayList<EpisodeProgressEntity> recentEpisodeProgress = appDatabase.episodeProgressDao().getRecentProgress(userId, playlistId);
                java.util.Map<String, EpisodeEntity> episodeMap = new java.util.HashMap<>();
                java.util.LinkedHashSet<Integer> serieIdSet = new java.util.LinkedHashSet<>();
                for (EpisodeProgressEntity entry : recentEpisodeProgress) {
                    if (entry == null || TextUtils.isEmpty(entry.getEpisodeId())) {
                        continue;
                    }
                    // Each episode is looked up once here and cached by id for the second loop.
                    // Serie ids are collected only for stream-ref playlists.
                    EpisodeEntity episode = appDatabase.episodeDao().findEpisode(userId, playlistId, entry.getEpisodeId());
                    if (episode != null) {
                        episodeMap.put(entry.getEpisodeId(), episode);
                        if (isStalker && !TextUtils.isEmpty(episode.serieId)) {
                            try {
                                serieIdSet.add(Integer.parseInt(episode.serieId));
                            } catch (NumberFormatException ignored) {
                            }
                        }
                    }
                }
                java.util.Map<Integer, SerieEntity> seriesMap = new java.util.HashMap<>();
                if (isStalker && !serieIdSet.isEmpty()) {
                    try {
                        java.util.ArrayList<SerieEntity> series = CatalogRegistry.getOrCreate(appContext, playlistId).findSeriesByIds(new java.util.ArrayList<>(serieIdSet));
                        for (SerieEntity serie : series) {
                            seriesMap.put(serie.providerId, serie);
                        }
                    } catch (Exception ignored) {
                    }
                }
                for (EpisodeProgressEntity entry : recentEpisodeProgress) {
                    if (entry == null || TextUtils.isEmpty(entry.getEpisodeId())) {
                        continue;
                    }
                    EpisodeEntity episode = episodeMap.get(entry.getEpisodeId());
                    if (episode == null || TextUtils.isEmpty(episode.title)) {
                        continue;
                    }
                    SerieEntity series = null;
                    String rawSerieId = episode.serieId;
                    if (!isStalker) {
                        if (!TextUtils.isEmpty(rawSerieId)) {
                            try {
                                int serieId = Integer.parseInt(rawSerieId);
                                series = appDatabase.serieDao().findSerie(serieId, userId, playlistId);
                            } catch (Exception ignored) {
                            }
                        }
                    } else if (!TextUtils.isEmpty(rawSerieId)) {
                        try {
                            int serieId = Integer.parseInt(rawSerieId);
                            series = seriesMap.get(serieId);
                        } catch (NumberFormatException ignored) {
                        }
                    }
                    // When no series is found, the episode is dropped if
                    // parentalFilter.hasNoBlockedGroups() returns true and kept otherwise. A
                    // series that is found must pass isAllowed.
                    if (series == null) {
                        if (parentalFilter.hasNoBlockedGroups()) {
                            continue;
                        }
                    } else if (!parentalFilter.isAllowed(series)) {
                        continue;
                    }
                    Date lastWatchedDate = entry.getLastWatchedDate();
                    long watchedTime = lastWatchedDate != null ? lastWatchedDate.getTime() : 0L;
                    unsortedItems.add(new ProgressBundle(watchedTime, null, null, entry, episode, series));
                }

                // Films and episodes share one list, ordered by EntityComparator(8) before the
                // 12-item cap, so that order decides which entries make it into the row.
                unsortedItems.sort(new EntityComparator(8));
                java.util.ArrayList<ProgramItem> resumeItems = new java.util.ArrayList<>();
                int rank = 12;
                for (ProgressBundle item : unsortedItems) {
                    if (resumeItems.size() >= 12) {
                        break;
                    }
                    SerieEntity series = item.series;
                    EpisodeProgressEntity episodeProgress = item.episodeProgress;
                    FilmProgressEntity filmProgress = item.filmProgress;
                    EpisodeEntity episode2 = item.episode;
                    FilmEntity film1 = item.film;
                    ProgramItem resumeItem = null;
                    // As built above, each bundle holds either a film with its progress or an
                    // episode with its progress.
                    if (film1 != null && filmProgress != null) {
                        String vodResumeKey = vodResumeKey(userId, playlistId);
                        String movieKey = String.valueOf(film1.type);
                        String itemKey = joinKey(vodResumeKey, "MOVIE", movieKey);
                        String itemTitle = film1.title;
                        String itemSubtitle = film1.imageUrl;
                        if (TextUtils.isEmpty(itemSubtitle)) {
                            // The subtitle falls back to the title, and then to '' when the title
                            // is null.
                            itemSubtitle = film1.title != null ? film1.title : "";
                        }
                        String itemImage = firstNonEmpty(film1.releaseDate,
                                resourceUri(R.drawable.ic_movie_placeholder, appContext));
                        String movieContentId = String.valueOf(film1.type);
                        // Stored progress is clamped to at least 0 before it goes into the launch
                        // target.
                        HomeLaunchTarget target = new HomeLaunchTarget("movie_resume", userId, playlistId,
                                movieContentId, -1L, false, java.lang.Math.max(0L, filmProgress.getProgress()), true);
                        resumeItem = new ProgramItem(itemKey, 0, itemTitle, itemSubtitle,
                                itemImage, rank, target, filmProgress.getDuration());
                    } else if (episode2 != null && episodeProgress != null) {
                        // The episode display title uses the fullest format the data allows:
                        // series, label and episode title; series and label; label and episode
                        // title; or the label alone.
                        String serieTitle = series != null && !TextUtils.isEmpty(series.title) ? series.title : "";
                        String episodeLabel = appContext.getString(R.string.episode_number_format,
                                episode2.seasonNumber, episode2.episodeNumber);
                        String displayTitle = episodeLabel;
                        if (!TextUtils.isEmpty(serieTitle) && !TextUtils.isEmpty(episode2.title)) {
                            displayTitle = appContext.getString(R.string.episode_player_title_full_format,
                                    serieTitle, episodeLabel, episode2.title);
                        } else if (!TextUtils.isEmpty(serieTitle)) {
                            displayTitle = appContext.getString(R.string.episode_player_title_short_format,
                                    serieTitle, episodeLabel);
                        } else if (!TextUtils.isEmpty(episode2.title)) {
                            displayTitle = appContext.getString(R.string.episode_title_with_number_format,
                                    episodeLabel, episode2.title);
                        }
                        String vodResumeKey = vodResumeKey(userId, playlistId);
                        String episodeKey = episode2.episodeKey;
                        String itemKey = joinKey(vodResumeKey, "EPISODE", episodeKey);
                        String episodeSubtitle = episode2.subtitle;
                        if (TextUtils.isEmpty(episodeSubtitle)) {
                            episodeSubtitle = episode2.title;
                        }
                        // Artwork falls back from the episode thumbnail to the series poster, and
                        // then to the bundled placeholder.
                        String artUri = !TextUtils.isEmpty(episode2.thumbnail)
                                ? episode2.thumbnail
                                : (series != null ? series.posterUrl : null);
                        String episodeImage = firstNonEmpty(artUri,
                                resourceUri(R.drawable.ic_series_placeholder, appContext));
                        String episodeContentId = episode2.episodeKey;
                        HomeLaunchTarget target = new HomeLaunchTarget("episode_resume", userId, playlistId,
                                episodeContentId, -1L, false, java.lang.Math.max(0L, episodeProgress.getProgress()), true);
                        resumeItem = new ProgramItem(itemKey, 3, displayTitle, episodeSubtitle,
                                episodeImage, rank, target, episodeProgress.getDuration());
                    }
                    if (resumeItem != null) {
                        resumeItems.add(resumeItem);
                    }
                    // rank drops for every bundle visited, whether or not an item was made from
                    // it.
                    rank--;
                }
                HomeLaunchTarget target = resumeItems.isEmpty()
                        ? new HomeLaunchTarget("open_my_wave", userId, playlistId, null, -1L, false, 0L, false)
                        : resumeItems.get(0).link;
                String rowKey = vodResumeKey(userId, playlistId);
                String title = appContext.getString(R.string.tv_home_row_resume_playback_title);
                String description = appContext.getString(R.string.tv_home_row_resume_playback_description);
                ResumeRequest resumeRequest = new ResumeRequest(rowKey, title, description, target, resumeItems);
                if (!resumeItems.isEmpty()) {
                    requests.add(resumeRequest);
                }
            }

            // ── VOD favourites ──
            {
                java.util.ArrayList<WatchNextRef> favoriteItems = new java.util.ArrayList<>();
                boolean isStalker = StalkerUtils.hasStreamRef(appContext, playlistId);
                java.util.Map<Integer, FilmEntity> filmLookup = new java.util.HashMap<>();
                java.util.Map<Integer, SerieEntity> serieLookup = new java.util.HashMap<>();
                // For stream-ref playlists, the ids of active favourites are read first, and the
                // catalogue is then asked for all films and all series in two calls. Any failure
                // leaves both lookups empty.
                if (isStalker) {
                    try {
                        android.content.Context ctx = appContext;
                        android.content.Context dbCtx = ctx.getApplicationContext();
                        if (dbCtx == null) dbCtx = ctx;
                        java.util.ArrayList filmFavs = AppDatabase.getInstance(dbCtx).movieFavoriteDao().findFavoriteItems(userId, playlistId);
                        List<FilmEntity> films2 = java.util.Collections.emptyList();
                        if (!filmFavs.isEmpty()) {
                            PlaylistStore registry = CatalogRegistry.find(playlistId);
                            // CatalogRegistry.find can return null, in which case no films are
                            // loaded.
                            if (registry != null) films2 = registry.findFilmsByIds(filmFavs);
                        }
                        for (FilmEntity film : films2)
                            filmLookup.put(film.type, film);

                        android.content.Context serieDbCtx = ctx.getApplicationContext();
                        if (serieDbCtx == null) serieDbCtx = ctx;
                        java.util.ArrayList serieFavs = AppDatabase.getInstance(serieDbCtx).serieFavoriteDao().findFavoriteIds2(userId, playlistId);
                        List<SerieEntity> series2 = java.util.Collections.emptyList();
                        if (!serieFavs.isEmpty()) {
                            PlaylistStore registry = CatalogRegistry.find(playlistId);
                            if (registry != null) series2 = registry.findSeriesByIds(serieFavs);
                        }
                        for (SerieEntity serie : series2)
                            serieLookup.put(serie.providerId, serie);
                    } catch (Exception ignored) {
                    }
                }

                // Favourites
                java.util.ArrayList<MovieFavoriteEntity> favMovies = appDatabase.movieFavoriteDao().findFavoriteIds(userId, playlistId);
                // The full favourite lists include soft-deleted rows, so isDeleted is checked
                // here.
                for (MovieFavoriteEntity fav : favMovies) {
                    if (fav == null || fav.isDeleted) continue;
                    FilmEntity film;
                    if (isStalker)
                        film = filmLookup.get(fav.getMovieId());
                    else
                        film = appDatabase.filmDao().findFilm(fav.getMovieId(), userId, playlistId);
                    if (!parentalFilter.isAllowed(film)) continue;
                    // A film without a title is dropped. Unlike the resume row, originalTitle is
                    // not required here.
                    if (TextUtils.isEmpty(film.title)) continue;
                    Date addedDate = fav.getAddedDate();
                    long addedTime = addedDate != null ? addedDate.getTime() : 0L;
                    favoriteItems.add(new WatchNextRef(addedTime, film, null));
                }
                java.util.ArrayList<SerieFavoriteEntity> favSeries = appDatabase.serieFavoriteDao().findFavoriteIds(userId, playlistId);
                for (SerieFavoriteEntity fav : favSeries) {
                    if (fav == null || fav.isDeleted) continue;
                    SerieEntity serie;
                    if (isStalker)
                        serie = serieLookup.get(fav.getSerieId());
                    else
                        serie = appDatabase.serieDao().findSerie(fav.getSerieId(), userId, playlistId);
                    if (!parentalFilter.isAllowed(serie)) continue;
                    if (TextUtils.isEmpty(serie.title)) continue;
                    Date addedDate = fav.getAddedDate();
                    long addedTime = addedDate != null ? addedDate.getTime() : 0L;
                    favoriteItems.add(new WatchNextRef(addedTime, null, serie));
                }
                // Movies and series share one list, ordered by EntityComparator(7) before the
                // 12-item cap.
                favoriteItems.sort(new EntityComparator(7));
                java.util.ArrayList<ProgramItem> vodItems = new java.util.ArrayList<>();
                int rank = 12;
                for (WatchNextRef entry : favoriteItems) {
                    if (vodItems.size() >= 12) {
                        break;
                    }
                    SerieEntity series = entry.series;
                    FilmEntity film = entry.film;
                    ProgramItem item = null;
                    if (film != null) {
                        String vodFavoriteKey = vodFavoriteKey(userId, playlistId);
                        String movieKey = String.valueOf(film.type);
                        String itemKey = joinKey(vodFavoriteKey, "MOVIE", movieKey);
                        String itemTitle = film.title;
                        String itemSubtitle = film.imageUrl;
                        if (TextUtils.isEmpty(itemSubtitle)) {
                            itemSubtitle = film.title != null ? film.title : "";
                        }
                        String itemImage = firstNonEmpty(film.releaseDate,
                                resourceUri(R.drawable.ic_movie_placeholder, appContext));
                        String movieContentId = String.valueOf(film.type);
                        HomeLaunchTarget target = new HomeLaunchTarget("movie_detail", userId, playlistId,
                                movieContentId, -1L, false, 0L, false);
                        item = new ProgramItem(itemKey, 0, itemTitle, itemSubtitle,
                                itemImage, rank, target, 0L);
                    } else if (series != null) {
                        String vodFavoriteKey = vodFavoriteKey(userId, playlistId);
                        String serieKey = String.valueOf(series.providerId);
                        String itemKey = joinKey(vodFavoriteKey, "SERIE", serieKey);
                        String itemTitle = series.title;
                        String itemSubtitle = series.genre;
                        if (TextUtils.isEmpty(itemSubtitle)) {
                            itemSubtitle = series.title != null ? series.title : "";
                        }
                        String itemImage = firstNonEmpty(series.posterUrl,
                                resourceUri(R.drawable.ic_series_placeholder, appContext));
                        String serieContentId = String.valueOf(series.providerId);
                        HomeLaunchTarget target = new HomeLaunchTarget("serie_detail", userId, playlistId,
                                serieContentId, -1L, false, 0L, false);
                        item = new ProgramItem(itemKey, 1, itemTitle, itemSubtitle,
                                itemImage, rank, target, 0L);
                    }
                    if (item != null) {
                        vodItems.add(item);
                    }
                    rank--;
                }
                HomeLaunchTarget target = vodItems.isEmpty()
                        ? new HomeLaunchTarget("open_my_wave", userId, playlistId, null, -1L, false, 0L, false)
                        : vodItems.get(0).link;
                String rowKey = vodFavoriteKey(userId, playlistId);
                String title = appContext.getString(R.string.tv_home_row_vod_favorites_title);
                String description = appContext.getString(R.string.tv_home_row_vod_favorites_description);
                ResumeRequest vodFavoriteRequest = new ResumeRequest(rowKey, title, description, target, vodItems);
                if (!vodItems.isEmpty()) {
                    requests.add(vodFavoriteRequest);
                }
            }
        }

        // Readiness is checked again after all the database and catalogue work. If the account
        // stopped being ready in the meantime, the rows just built are discarded.
        if (!TvHomeSync.isAccountReady(appContext)) {
            return new TimedValue(userId, playlistId, false, java.util.Collections.<ResumeRequest>emptyList());
        }
        // The third argument is false here, as it is on every path where the profile is not
        // locked.
        return new TimedValue(userId, playlistId, false, requests);
    }

    // Selects which statement set removeAllFavorites runs.
    public final int variant;
    /**
     * Alias of slot 2, read by resetProgress, flushPendingReconcile and the HTTP callbacks.
     */
    public Object secondary;
    /**
     * Alias of slot 3; onResponse reads the host text from it.
     */
    public Object label;
    /**
     * Alias of slot 4, read by removeAllFavorites, refreshAccessToken and onResponse.
     */
    public Object extra;

    @Override
    public void removeAllFavorites(final long userId, final long playlistId) {
        // variant 1 runs the GroupSqlStatements held in slot 4, and every other variant runs the
        // ReminderSportsTraktStatements held there. Both bind userId then playlistId and run in
        // one transaction.
        switch (variant) {
            case 1: {
                final RoomDatabase _db = (AppDatabase_Impl) target;
                _db.assertNotSuspendingTransaction();
                final androidx.room.SharedSQLiteStatement _statements = (GroupSqlStatements) extra;
                final SupportSQLiteStatement _stmt = _statements.acquire();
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
                    _statements.release(_stmt);
                }
                return;
            }
            default: {
                final RoomDatabase _db = (AppDatabase_Impl) target;
                _db.assertNotSuspendingTransaction();
                final androidx.room.SharedSQLiteStatement _statements = (ReminderSportsTraktStatements) extra;
                final SupportSQLiteStatement _stmt = _statements.acquire();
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
                    _statements.release(_stmt);
                }
                return;
            }
        }
    }

    @Override
    public SerieProgressEntity findProgress(final int serieId, final long userId,
            final long playlistId) {
        // Returns progress for one series of one user and playlist. The query has no LIMIT, so
        // only the first row of the cursor is mapped, and null comes back when there is none.
        final String _sql = "SELECT * FROM serie_progress WHERE userId = ? AND playlistId = ? AND serieId = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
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
          final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
          final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
          final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serieId");
          final int _cursorIndexOfLastSeasonWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeasonWatched");
          final int _cursorIndexOfLastEpisodeWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEpisodeWatched");
          final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
          final int _cursorIndexOfLastWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedDate");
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
            _result.isWatched = _tmp != 0;
            final Long _tmp_1;
            if (_cursor.isNull(_cursorIndexOfLastWatchedDate)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getLong(_cursorIndexOfLastWatchedDate);
            }
            // lastWatchedDate is read as epoch millis and converted by
            // StringUtils.formatTimestamp, which receives null for a NULL column.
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
     * Applies fetched endpoint snapshots unless new local writes were delivered since delivered
     * was read, then clears the applied endpoints from the pending set. Returns false without
     * applying anything when the counter had already moved before the apply began, and true
     * otherwise.
     */
    public boolean applyRemoteSync(LatencyCache latency, HashMap<String, JSONObject> snapshots,
            HashSet<String> targets, long delivered, JSONObject channelsSnapshot, long syncStart)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            JSONException, PrivaViaException {
        boolean dataReplaced;
        synchronized (SyncLock.LOCK) {
            ((PrivaViaRepository) target).checkSession(latency);
            long storedDelivered = ((PrivaViaRepository) target).prefs
                    .getLong(latency.describe().concat(":delivered"), 0L);
            dataReplaced = false;
            // Example: delivered 5 was read when the flush started, and a write since then has
            // raised the stored counter to 6. The fetched results are stale, so a refresh is
            // scheduled and nothing is saved.
            if (delivered != storedDelivered) {
                scheduleRefresh(latency);
                return false;
            }
        }
        // Watched and playback data are applied together through ChannelSyncManager whenever
        // either was fetched. The one not fetched is read from its stored snapshot, and the
        // previously stored watched snapshot is passed first.
        if (snapshots.containsKey("/sync/watched") || snapshots.containsKey("/sync/playback")) {
          JSONObject activitiesSnapshot = ((PrivaViaRepository) target).loadSnapshot(latency, "/sync/watched");
          // channelsSnapshot, which syncMediaItems fills with the server_time found by
          // flushPendingReconcile, is passed only when playback was fetched; otherwise an empty
          // object takes its place.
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
            // Each fetched snapshot is saved. dataReplaced turns true after the first save, so the
            // finally block bumps the revision even if a later save, or the watchlist or outbox
            // step, throws.
            for (Map.Entry<String, JSONObject> entry : snapshots.entrySet()) {
                ((PrivaViaRepository) target).saveSnapshot(latency, entry.getKey(), entry.getValue());
                dataReplaced = true;
            }
            // The watchlist and outbox steps receive syncStart, the time fetching began, and get
            // null for any endpoint that was not fetched.
            GeneralHelpers.Companion.applyRemoteWatchlistSync(((PrivaViaRepository) target), latency, snapshots.get("/watchlist/items"), syncStart);
            AppUtils.processOutboxSync(((PrivaViaRepository) target), latency, snapshots.get("/sync/now-playing"),
                    snapshots.get("/sync/watched"), syncStart);
        } finally {
            // The revision is bumped only while this session is still the current one; a session
            // that is no longer current gets no bump.
            if (dataReplaced && ((PrivaViaRepository) target).session.isCurrentSession(latency)) {
                ((PrivaViaRepository) target).bumpSnapshotRevision(latency);
            }
        }
        synchronized (SyncLock.LOCK) {
            ((PrivaViaRepository) target).checkSession(latency);
            // The counter is checked again. If no write was delivered during the apply, the
            // fetched targets are removed from the pending set. Example: pending {/sync/watched,
            // /upnext} minus targets {/sync/watched} leaves {/upnext} stored; an empty remainder
            // removes the key and records delivered as the reconciled count.
            if (delivered == ((PrivaViaRepository) target).prefs.getLong(latency.describe() + ":delivered", 0L)) {
                HashSet<String> pendingDomains = new HashSet<>(
                        ((PrivaViaRepository) target).prefs.getStringSet(
                                latency.describe() + ":reconcile", Collections.EMPTY_SET));
                pendingDomains.removeAll(targets);
                SharedPreferences.Editor editor = ((PrivaViaRepository) target).prefs.edit();
                if (pendingDomains.isEmpty()) {
                    editor.remove(latency.describe() + ":reconcile")
                            .putLong(latency.describe() + ":reconciled", delivered);
                } else {
                    editor.putStringSet(latency.describe() + ":reconcile", pendingDomains);
                }
                // apply writes asynchronously; unlike the commit in markSessionDelivered, a failed
                // write is not reported here.
                editor.apply();
            } else {
                // A write delivered during the apply may have added pending endpoints, so another
                // refresh is scheduled.
                scheduleRefresh(latency);
            }
            ((PrivaViaRepository) target).notifyChanged(latency.maxSize);
        }
        return true;
    }

    @Override
    public void resetProgress(final int serieId, final long userId, final long playlistId) {
        // Runs the statement in slot 2, which daoType 4 fills with a
        // ReminderSportsTraktStatements, binding user, playlist and serie id in that order.
        final RoomDatabase _db = (AppDatabase_Impl) target;
        _db.assertNotSuspendingTransaction();
        final androidx.room.SharedSQLiteStatement _statements = (ReminderSportsTraktStatements) secondary;
        final SupportSQLiteStatement _stmt = _statements.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, userId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, playlistId);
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
            _statements.release(_stmt);
        }
    }

    @Override
    public ArrayList findProgressByUser(final long userId, final long playlistId) {
        // Returns only series with at least one episode watched, most recently watched first.
        final String _sql = "SELECT * FROM serie_progress WHERE userId = ? AND playlistId = ? AND lastEpisodeWatched > 0 ORDER BY lastWatchedDate DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, userId);
        _argIndex = 2;
        _statement.bindLong(_argIndex, playlistId);
        final RoomDatabase _db = (AppDatabase_Impl) target;
        _db.assertNotSuspendingTransaction();
        final Cursor _cursor = _db.query(_statement);
        try {
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfSerieId = CursorUtil.getColumnIndexOrThrow(_cursor, "serieId");
            final int _cursorIndexOfLastSeasonWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "lastSeasonWatched");
            final int _cursorIndexOfLastEpisodeWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "lastEpisodeWatched");
            final int _cursorIndexOfIsWatched = CursorUtil.getColumnIndexOrThrow(_cursor, "isWatched");
            final int _cursorIndexOfLastWatchedDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastWatchedDate");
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

    /**
     * Fetches every endpoint in the pending set for one session key and applies the results. A
     * per-key lock object from the slot 2 map makes two flushes of the same key run one after the
     * other, while SyncLock.LOCK is held only while preferences are read.
     */
    public void flushPendingReconcile(LatencyCache latency) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, PrivaViaException {
        try {
            synchronized (((ConcurrentHashMap) secondary).computeIfAbsent(latency.describe(), new ResultMapper(24))) {
                ((PrivaViaRepository) target).checkSession(latency);
                HashSet<String> pendingDomains;
                long delivered;
                synchronized (SyncLock.LOCK) {
                    // The pending set and the delivered counter are read together under the lock,
                    // so they describe the same moment. delivered is later passed to
                    // applyRemoteSync for its staleness check.
                    pendingDomains = new HashSet<>(((SharedPreferences) ((PrivaViaRepository) target).prefs).getStringSet(latency.describe().concat(":reconcile"), Collections.EMPTY_SET));
                    delivered = ((SharedPreferences) ((PrivaViaRepository) target).prefs).getLong(latency.describe().concat(":delivered"), 0L);
                }
                // An empty pending set means there is nothing to do, and the method returns
                // without any network call.
                if (!pendingDomains.isEmpty()) {
                    try {
                        PageLoader loader = new PageLoader((PrivaViaRepository) target);
                        JSONObject watchedSnapshot = new JSONObject();
                        if (pendingDomains.contains("/sync/watched")) {
                            // When watched data is pending, the server time is read first from the
                            // purchase field of the /sync/last_activities result. It is kept only
                            // when JsonUtil.parseServerTime gives a positive value; a missing
                            // field gives '' and is not stored.
                            String string = ((JSONObject) ((PrivaViaRepository) target).callApi(latency, "GET", "/sync/last_activities", null).purchase).optString("server_time", "");
                            if (JsonUtil.parseServerTime(string) > 0L) {
                                watchedSnapshot.put("server_time", string);
                            }
                        }
                        // mediaTargets keeps the fixed order of watched then playback, reduced to
                        // the ones that are pending. For example, pending {/sync/playback,
                        // /upnext} leaves {/sync/playback}.
                        LinkedHashSet<String> mediaTargets = new LinkedHashSet<>(Arrays.asList(new String[]{"/sync/watched", "/sync/playback"}));
                        mediaTargets.retainAll(pendingDomains);
                        // Media endpoints are synced first, and the others only if that apply was
                        // not discarded; if it returns false, the rest stay pending. With no media
                        // targets the first call returns true at once, so only the others are
                        // fetched.
                        if (syncMediaItems(latency, loader, mediaTargets, delivered, watchedSnapshot)) {
                            pendingDomains.removeAll(mediaTargets);
                            syncMediaItems(latency, loader, pendingDomains, delivered, watchedSnapshot);
                            return;
                        }
                        return;
                    } catch (Exception exc) {
                        ((PrivaViaRepository) target).setError(latency, PrivaViaRepository.errorCode(exc));
                        // Before the exception reaches the caller, an error code for this session
                        // key is recorded.
                        throw exc;
                    }
                }
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    /** Throws the given throwable as is, checked or not (the compiler sees an unchecked one). */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    @Override
    public StalkerConfigEntity findByUser(final long playlistId) {
        // Looks up the portal config by playlistId and returns the first row, or null when there
        // is none.
        final String _sql = "SELECT * FROM stalker_configs WHERE playlistId = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, playlistId);
        final RoomDatabase _db = (AppDatabase_Impl) target;
        _db.assertNotSuspendingTransaction();
        final Cursor _cursor = _db.query(_statement);
        try {
            final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
            final int _cursorIndexOfPortalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "portalUrl");
            final int _cursorIndexOfMacAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "macAddress");
            final int _cursorIndexOfPortalUsername = CursorUtil.getColumnIndexOrThrow(_cursor, "portalUsername");
            final int _cursorIndexOfPortalPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "portalPassword");
            final int _cursorIndexOfSerialNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "serialNumber");
            final int _cursorIndexOfDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceId");
            final int _cursorIndexOfSendDeviceId = CursorUtil.getColumnIndexOrThrow(_cursor, "sendDeviceId");
            final int _cursorIndexOfResolvedEndpoint = CursorUtil.getColumnIndexOrThrow(_cursor, "resolvedEndpoint");
            final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "timezone");
            final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
            final StalkerConfigEntity _result;
            if (_cursor.moveToFirst()) {
                _result = new StalkerConfigEntity();
                _result.playlistId = _cursor.getLong(_cursorIndexOfPlaylistId);
                // portalUrl, macAddress and timezone are read without null checks, so those
                // columns are expected to hold values.
                _result.portalUrl = _cursor.getString(_cursorIndexOfPortalUrl);
                _result.macAddress = _cursor.getString(_cursorIndexOfMacAddress);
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
            IllegalBlockSizeException, NoSuchPaddingException, JSONException, SyncApiException {
        // Locks on a per-owner object taken from the ConcurrentHashMap in slot 4. Concurrent
        // refreshes for the same owner therefore run one at a time, while different owners proceed
        // in parallel.
        synchronized (((ConcurrentHashMap) extra).computeIfAbsent(serverUrl.ownerId, new LockMapper(29))) {
            ((SyncManager) target).checkSession(serverUrl);
            JSONObject tokens = ((SessionUpdateHelper) ((SyncManager) target).store).readTokens(serverUrl);
            String accessToken = tokens.getString("access_token");
            // If the stored token differs from the one the caller saw, another thread has already
            // refreshed it, and that token is returned without a network call.
            if (!accessToken.equals(submittedToken)) {
                return accessToken;
            }
            // Sends the stored refresh token to /oauth2/token with grant_type refresh_token. The
            // network call happens while the per-owner lock is held, so callers waiting on that
            // lock then take the early return above.
            JSONObject refreshedTokens = ((PlaylistCloner) ((SyncManager) target).api).requestApi("POST", "/oauth2/token", null, new JSONObject().put("grant_type", "refresh_token").put("refresh_token", tokens.getString("refresh_token")), null).json();
            // When MediaRef.readTrimmedId gives an empty string for refresh_token, or below for
            // scope, the stored value is copied into the new tokens so it survives the save.
            if (MediaRef.readTrimmedId(refreshedTokens, "refresh_token").isEmpty()) {
                refreshedTokens.put("refresh_token", tokens.getString("refresh_token"));
            }
            if (MediaRef.readTrimmedId(refreshedTokens, "scope").isEmpty()) {
                refreshedTokens.put("scope", tokens.getString("scope"));
            }
            // applyTokenExpiry receives the current time and the new token object before it is
            // encrypted. getAccessToken later compares the expires_at field with the clock.
            app.util.AppUtils.applyTokenExpiry(System.currentTimeMillis(), refreshedTokens);
            ((SessionUpdateHelper) ((SyncManager) target).store).getClass();
            // Encryption happens before SyncLock.LOCK is taken, so the global lock covers only the
            // session check and the write.
            String encryptedTokens = SessionUpdateHelper.encryptJson(refreshedTokens);
            synchronized (SyncLock.LOCK) {
                ((SyncManager) target).checkSession(serverUrl);
                ((SessionUpdateHelper) ((SyncManager) target).store).saveTokens(serverUrl, encryptedTokens);
            }
            return refreshedTokens.getString("access_token");
        }
    }

    @Override
    public ArrayList findFavoritesForUser(final long userId) {
        // Returns the distinct, non-empty tmdb ids of favourite films across every playlist of the
        // user; an id favourited in several playlists appears once.
        final String _sql = "SELECT DISTINCT f.tmdb_id FROM films f INNER JOIN movie_favorites mf ON f.id = mf.movieId AND f.userId = mf.userId AND f.playlistId = mf.playlistId WHERE mf.userId = ? AND mf.isDeleted = 0 AND f.tmdb_id IS NOT NULL AND f.tmdb_id != ''";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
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
     * Loads each target path through the PageLoader and applies whatever was loaded. A 402, 403 or
     * 404 response does not stop the loop: the error is recorded and the path still counts as
     * completed, so applyRemoteSync clears it from the pending set.
     */
    public boolean syncMediaItems(LatencyCache latency, PageLoader loader, HashSet<String> targets, long delivered, JSONObject watchedSnapshot) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException, PrivaViaException {
        HashMap<String, JSONObject> responses = new HashMap<>();
        HashSet<String> completed = new HashSet<>();
        // loadedAt is read before the first request and passed on as syncStart, so it marks when
        // fetching began.
        long loadedAt = System.currentTimeMillis();
        try {
            Iterator<String> it = targets.iterator();
            while (it.hasNext()) {
                String path = it.next();
                try {
                    responses.put(path, loader.load(latency, path));
                } catch (PrivaViaException exc) {
                    int status = exc.httpStatus;
                    // Any other status ends the loop, and the catch below still applies what
                    // finished before rethrowing. For the three tolerated statuses, 404 records
                    // 'media_not_found' and 402 or 403 records 'supporter_required'.
                    if (status != 402 && status != 403 && status != 404) {
                        throw exc;
                    }
                    ((PrivaViaRepository) target).setError(latency, status == 404 ? "media_not_found" : "supporter_required");
                }
                completed.add(path);
            }
        } catch (Throwable th) {
            // Partial results are applied before the exception propagates, so paths fetched before
            // the failure leave the pending set when the counter has not moved.
            if (!completed.isEmpty()) {
                applyRemoteSync(latency, responses, completed, delivered, watchedSnapshot, loadedAt);
            }
            throw th;
        }
        // An empty target set applies nothing and reports success.
        if (completed.isEmpty()) {
            return true;
        }
        return applyRemoteSync(latency, responses, completed, delivered, watchedSnapshot, loadedAt);
    }

    @Override
    public void onFailure(Call call, IOException iOException) {
        // getClass() on both arguments fails fast on null. The failure is added under the list's
        // lock because calls can complete on different threads, and the latch is counted down so a
        // waiting thread learns this request is finished.
        call.getClass();
        iOException.getClass();
        ArrayList arrayList = (ArrayList) this.target;
        synchronized (arrayList) {
            arrayList.add(iOException);
        }
        ((CountDownLatch) this.secondary).countDown();
    }

    @Override
    public void onResponse(Call call, Response httpResponse) {
        call.getClass();
        httpResponse.getClass();
        // label holds the host text given to the constructor, extra the results list and target
        // the failures list, in line with the constructor's argument order.
        String str = (String) this.label;
        ArrayList arrayList = (ArrayList) this.extra;
        ArrayList arrayList2 = (ArrayList) this.target;
        try {
            // Parsed results go to the results list and any parsing error goes to the failures
            // list, each under its own lock. In both cases the latch is counted down once, so a
            // waiter that expects one count per request sees every request finish.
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

    /**
     * Alias of slot 1, read by the recording, binding and progress methods below and by
     * scheduleRefresh, scheduleExpiry and revokeToken.
     */
    public Object host;
    /**
     * Alias of slot 2; saveBinding casts it to TableInsertAdapter.
     */
    public Object insertAdapter;
    /**
     * Alias of slot 3: updateBinding reads a statement from it, scheduleRefresh an executor, and
     * scheduleExpiry a lock object.
     */
    public Object support;

        @Override
        public ArrayList findAllRecordings() {
            // Returns every recording of every user and playlist, newest created first.
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM recordings ORDER BY createdAt DESC", 0);
            final RoomDatabase db = (AppDatabase_Impl) host;
            db.assertNotMainThread();
            final Cursor _cursor = db.query(_statement);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
                final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
                final int _cursorIndexOfChannelTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelTvgId");
                final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                final int _cursorIndexOfIsCustomGroupContext = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomGroupContext");
                final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channelName");
                final int _cursorIndexOfChannelLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "channelLogoUrl");
                final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
                final int _cursorIndexOfProgramStartUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "programStartUtcMillis");
                final int _cursorIndexOfProgramEndUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "programEndUtcMillis");
                final int _cursorIndexOfStartPaddingMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "startPaddingMinutes");
                final int _cursorIndexOfEndPaddingMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "endPaddingMinutes");
                final int _cursorIndexOfEffectiveStartUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "effectiveStartUtcMillis");
                final int _cursorIndexOfEffectiveEndUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "effectiveEndUtcMillis");
                final int _cursorIndexOfEpgProgramId = CursorUtil.getColumnIndexOrThrow(_cursor, "epgProgramId");
                final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUrl");
                final int _cursorIndexOfProgramIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "programIconUrl");
                final int _cursorIndexOfPlaybackUri = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackUri");
                final int _cursorIndexOfOutputPath = CursorUtil.getColumnIndexOrThrow(_cursor, "outputPath");
                final int _cursorIndexOfIsHls = CursorUtil.getColumnIndexOrThrow(_cursor, "isHls");
                final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
                final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAt");
                final int _cursorIndexOfBytesRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "bytesRecorded");
                final int _cursorIndexOfFailureReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failureReason");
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
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        }

        public void revokeToken(String token) {
            // An empty token is skipped and a null token throws. The request to /oauth2/revoke is
            // sent once, its response is not read, and any failure is ignored.
            if (token.isEmpty()) return;
            try {
                ((PlaylistCloner) ((SyncManager) host).api).requestApi("POST", "/oauth2/revoke", null, new JSONObject().put("token", token), null);
            } catch (Exception ignored) { }
        }

        @Override
        public void deleteByUser(final long userId) {
            // Same shape as deleteByUser2: the statement in slot 4, bound with userId only, in its
            // own transaction.
            final RoomDatabase db = (AppDatabase_Impl) host;
            db.assertNotMainThread();
            final SharedSQLiteStatement statements = (ReminderSportsTraktStatements) store;
            final SupportSQLiteStatement _stmt = statements.acquire();
            _stmt.bindLong(1, userId);
            try {
                db.beginTransaction();
                try {
                    _stmt.executeUpdateDelete();
                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
            } finally {
                statements.release(_stmt);
            }
        }

        @Override
        public ArrayList findByType(final long userId, final String contentType) {
            // Returns all non-deleted bindings of one content type for a user, in no set order.
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM trakt_local_bindings WHERE userId = ? AND contentType = ? AND isDeleted = 0", 2);
            _statement.bindLong(1, userId);
            _statement.bindString(2, contentType);
            final RoomDatabase db = (AppDatabase_Impl) host;
            db.assertNotMainThread();
            final Cursor _cursor = db.query(_statement);
            try {
                final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
                final int _cursorIndexOfItemKey = CursorUtil.getColumnIndexOrThrow(_cursor, "itemKey");
                final int _cursorIndexOfTraktId = CursorUtil.getColumnIndexOrThrow(_cursor, "traktId");
                final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
                final int _cursorIndexOfImdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "imdbId");
                final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbId");
                final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
                final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
                final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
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
                    _item.isDeleted = _cursor.getInt(_cursorIndexOfIsDeleted) != 0;
                    _result.add(_item);
                }
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        }

        @Override
        public TraktLocalBindingEntity findBindingByRemote(final long userId, final String contentType, final String itemKey) {
            // Matches on the itemKey column. Unlike findBinding there is no ORDER BY, so when
            // several rows match, SQLite decides which one is returned.
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM trakt_local_bindings WHERE userId = ? AND contentType = ? AND itemKey = ? AND isDeleted = 0 LIMIT 1", 3);
            _statement.bindLong(1, userId);
            _statement.bindString(2, contentType);
            _statement.bindString(3, itemKey);
            final RoomDatabase db = (AppDatabase_Impl) host;
            db.assertNotMainThread();
            final Cursor _cursor = db.query(_statement);
            try {
                final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                final int _cursorIndexOfContentType = CursorUtil.getColumnIndexOrThrow(_cursor, "contentType");
                final int _cursorIndexOfItemKey = CursorUtil.getColumnIndexOrThrow(_cursor, "itemKey");
                final int _cursorIndexOfTraktId = CursorUtil.getColumnIndexOrThrow(_cursor, "traktId");
                final int _cursorIndexOfSlug = CursorUtil.getColumnIndexOrThrow(_cursor, "slug");
                final int _cursorIndexOfImdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "imdbId");
                final int _cursorIndexOfTmdbId = CursorUtil.getColumnIndexOrThrow(_cursor, "tmdbId");
                final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
                final int _cursorIndexOfContentId = CursorUtil.getColumnIndexOrThrow(_cursor, "contentId");
                final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                final int _cursorIndexOfSource = CursorUtil.getColumnIndexOrThrow(_cursor, "source");
                final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                final int _cursorIndexOfIsDeleted = CursorUtil.getColumnIndexOrThrow(_cursor, "isDeleted");
                final TraktLocalBindingEntity _result;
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
         * Debounces refreshes per session key: each call cancels the pending refresh for that key
         * and schedules a new DispatchTask 1,200 ms later. Three calls 500 ms apart produce one
         * run, 1,200 ms after the third. Calls for a session that is not current are ignored.
         */
        public void scheduleRefresh(LatencyCache t) {
            if (!((PrivaViaRepository) host).session.isCurrentSession(t)) return;
            // Synchronizes on the same map as cancelTasksForId, so a refresh cannot be scheduled
            // for a key while refreshes are being cancelled.
            synchronized ((HashMap) store) {
                // cancel(false) lets a refresh that has already started run to its end.
                Future existing = (ScheduledFuture) ((HashMap) store).remove(t.describe());
                if (existing != null) {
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

        @Override
        public void saveBinding(final TraktLocalBindingEntity binding) {
            // Inserts through the adapter in slot 2 inside its own transaction; what a key
            // conflict does depends on that adapter's SQL.
            final RoomDatabase db = (AppDatabase_Impl) host;
            db.assertNotMainThread();
            db.beginTransaction();
            try {
                ((TableInsertAdapter) insertAdapter).insert(binding);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        public void scheduleExpiry(StartStopToken entry) {
            // Stores the task in the map under the same lock cancelScheduledTask uses, then posts
            // it on the PinnedListStore's Handler. cancelScheduledTask needs this map entry to
            // remove the task again.
            DispatchTask task = new DispatchTask(this, entry, 8);
            synchronized (support) {
                ((LinkedHashMap) store).put(entry, task);
            }
            // Runs after 90 minutes
            ((Handler) ((PinnedListStore) host).target).postDelayed(task, 5400000L);
        }

        @Override
        public void updateBinding(final long userId, final long updatedAt, final String contentType, final String itemKey) {
            final RoomDatabase db = (AppDatabase_Impl) host;
            db.assertNotMainThread();
            // Binds 'STALE', updatedAt, userId, contentType and itemKey in that order; the
            // statement's SQL decides which columns these fill.
            final SharedSQLiteStatement statements = (ReminderSportsTraktStatements) support;
            final SupportSQLiteStatement _stmt = statements.acquire();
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
                statements.release(_stmt);
            }
        }

        @Override
        public void saveProgress(final SerieProgressEntity progress) {
            // insertOrReplace on the SyncDaoImpl in slot 4 runs inside this transaction, so its
            // work commits only when it returns normally.
            final RoomDatabase db = (AppDatabase_Impl) host;
            db.assertNotMainThread();
            db.beginTransaction();
            try {
                ((SyncDaoImpl) store).insertOrReplace(progress);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        @Override
        public ArrayList<RecordingEntity> findPending() {
            // Returns scheduled and running recordings of all users, earliest effective start
            // first; this is the filter of findScheduled without the user.
            final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM recordings WHERE status IN ('PLANNED', 'STARTING', 'RECORDING') ORDER BY effectiveStartUtcMillis ASC, createdAt DESC", 0);
            final RoomDatabase db = (AppDatabase_Impl) host;
            db.assertNotMainThread();
            final Cursor _cursor = db.query(_statement);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "userId");
                final int _cursorIndexOfPlaylistId = CursorUtil.getColumnIndexOrThrow(_cursor, "playlistId");
                final int _cursorIndexOfChannelId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelId");
                final int _cursorIndexOfChannelTvgId = CursorUtil.getColumnIndexOrThrow(_cursor, "channelTvgId");
                final int _cursorIndexOfGroupId = CursorUtil.getColumnIndexOrThrow(_cursor, "groupId");
                final int _cursorIndexOfIsCustomGroupContext = CursorUtil.getColumnIndexOrThrow(_cursor, "isCustomGroupContext");
                final int _cursorIndexOfChannelName = CursorUtil.getColumnIndexOrThrow(_cursor, "channelName");
                final int _cursorIndexOfChannelLogoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "channelLogoUrl");
                final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                final int _cursorIndexOfDescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                final int _cursorIndexOfNote = CursorUtil.getColumnIndexOrThrow(_cursor, "note");
                final int _cursorIndexOfProgramStartUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "programStartUtcMillis");
                final int _cursorIndexOfProgramEndUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "programEndUtcMillis");
                final int _cursorIndexOfStartPaddingMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "startPaddingMinutes");
                final int _cursorIndexOfEndPaddingMinutes = CursorUtil.getColumnIndexOrThrow(_cursor, "endPaddingMinutes");
                final int _cursorIndexOfEffectiveStartUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "effectiveStartUtcMillis");
                final int _cursorIndexOfEffectiveEndUtcMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "effectiveEndUtcMillis");
                final int _cursorIndexOfEpgProgramId = CursorUtil.getColumnIndexOrThrow(_cursor, "epgProgramId");
                final int _cursorIndexOfSourceUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "sourceUrl");
                final int _cursorIndexOfProgramIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "programIconUrl");
                final int _cursorIndexOfPlaybackUri = CursorUtil.getColumnIndexOrThrow(_cursor, "playbackUri");
                final int _cursorIndexOfOutputPath = CursorUtil.getColumnIndexOrThrow(_cursor, "outputPath");
                final int _cursorIndexOfIsHls = CursorUtil.getColumnIndexOrThrow(_cursor, "isHls");
                final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "status");
                final int _cursorIndexOfCreatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "createdAt");
                final int _cursorIndexOfUpdatedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "updatedAt");
                final int _cursorIndexOfStartedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "startedAt");
                final int _cursorIndexOfCompletedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "completedAt");
                final int _cursorIndexOfBytesRecorded = CursorUtil.getColumnIndexOrThrow(_cursor, "bytesRecorded");
                final int _cursorIndexOfFailureReason = CursorUtil.getColumnIndexOrThrow(_cursor, "failureReason");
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
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        }

    @Override
    public RecordingEntity findNextRecording() {
        RecordingEntity recordingEntity = null;
        // Returns the single most recently started recording that is STARTING or RECORDING, across
        // all users, or null when there is none.
        String str = "SELECT * FROM recordings WHERE status IN ('STARTING', 'RECORDING') ORDER BY startedAt DESC, effectiveStartUtcMillis DESC LIMIT 1";
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire(str, 0);
        RoomSQLiteQuery roomSQLiteQuery2 = roomSQLiteQuery;
        androidx.room.RoomDatabase roomDatabase = (AppDatabase_Impl) this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor2 = roomDatabase.query(roomSQLiteQuery2);
        Cursor cursor = cursor2;
        try {
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "channelId");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "channelTvgId");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "groupId");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "isCustomGroupContext");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "channelName");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "channelLogoUrl");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "description");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "note");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "programStartUtcMillis");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "programEndUtcMillis");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "startPaddingMinutes");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "endPaddingMinutes");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor, "effectiveStartUtcMillis");
            int columnIndexOrThrow18 = CursorUtil.getColumnIndexOrThrow(cursor, "effectiveEndUtcMillis");
            int columnIndexOrThrow19 = CursorUtil.getColumnIndexOrThrow(cursor, "epgProgramId");
            int columnIndexOrThrow20 = CursorUtil.getColumnIndexOrThrow(cursor, "sourceUrl");
            int columnIndexOrThrow21 = CursorUtil.getColumnIndexOrThrow(cursor, "programIconUrl");
            int columnIndexOrThrow22 = CursorUtil.getColumnIndexOrThrow(cursor, "playbackUri");
            int columnIndexOrThrow23 = CursorUtil.getColumnIndexOrThrow(cursor, "outputPath");
            int columnIndexOrThrow24 = CursorUtil.getColumnIndexOrThrow(cursor, "isHls");
            int columnIndexOrThrow25 = CursorUtil.getColumnIndexOrThrow(cursor, "status");
            int columnIndexOrThrow26 = CursorUtil.getColumnIndexOrThrow(cursor, "createdAt");
            int columnIndexOrThrow27 = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            int columnIndexOrThrow28 = CursorUtil.getColumnIndexOrThrow(cursor, "startedAt");
            int columnIndexOrThrow29 = CursorUtil.getColumnIndexOrThrow(cursor, "completedAt");
            int columnIndexOrThrow30 = CursorUtil.getColumnIndexOrThrow(cursor, "bytesRecorded");
            int columnIndexOrThrow31 = CursorUtil.getColumnIndexOrThrow(cursor, "failureReason");
            // moveToFirst is false when nothing is active, which leaves recordingEntity null.
            if (cursor.moveToFirst()) {
                recordingEntity = new RecordingEntity();
                recordingEntity.id = cursor.getLong(columnIndexOrThrow3);
                recordingEntity.userId = cursor.getLong(columnIndexOrThrow2);
                recordingEntity.playlistId = cursor.getLong(columnIndexOrThrow);
                recordingEntity.channelId = cursor.getInt(columnIndexOrThrow4);
                if (cursor.isNull(columnIndexOrThrow5)) {
                    recordingEntity.channelTvgId = null;
                } else {
                    recordingEntity.channelTvgId = cursor.getString(columnIndexOrThrow5);
                }
                recordingEntity.groupId = cursor.getLong(columnIndexOrThrow6);
                recordingEntity.isCustomGroupContext = cursor.getInt(columnIndexOrThrow7) != 0;
                if (cursor.isNull(columnIndexOrThrow8)) {
                    recordingEntity.channelName = null;
                } else {
                    recordingEntity.channelName = cursor.getString(columnIndexOrThrow8);
                }
                if (cursor.isNull(columnIndexOrThrow9)) {
                    recordingEntity.channelLogoUrl = null;
                } else {
                    recordingEntity.channelLogoUrl = cursor.getString(columnIndexOrThrow9);
                }
                if (cursor.isNull(columnIndexOrThrow10)) {
                    recordingEntity.title = null;
                } else {
                    recordingEntity.title = cursor.getString(columnIndexOrThrow10);
                }
                if (cursor.isNull(columnIndexOrThrow11)) {
                    recordingEntity.description = null;
                } else {
                    recordingEntity.description = cursor.getString(columnIndexOrThrow11);
                }
                if (cursor.isNull(columnIndexOrThrow12)) {
                    recordingEntity.note = null;
                } else {
                    recordingEntity.note = cursor.getString(columnIndexOrThrow12);
                }
                recordingEntity.programStartUtcMillis = cursor.getLong(columnIndexOrThrow13);
                recordingEntity.programEndUtcMillis = cursor.getLong(columnIndexOrThrow14);
                recordingEntity.startPaddingMinutes = cursor.getInt(columnIndexOrThrow15);
                recordingEntity.endPaddingMinutes = cursor.getInt(columnIndexOrThrow16);
                recordingEntity.effectiveStartUtcMillis = cursor.getLong(columnIndexOrThrow17);
                recordingEntity.effectiveEndUtcMillis = cursor.getLong(columnIndexOrThrow18);
                recordingEntity.epgProgramId = cursor.getLong(columnIndexOrThrow19);
                if (cursor.isNull(columnIndexOrThrow20)) {
                    recordingEntity.sourceUrl = null;
                } else {
                    recordingEntity.sourceUrl = cursor.getString(columnIndexOrThrow20);
                }
                if (cursor.isNull(columnIndexOrThrow21)) {
                    recordingEntity.programIconUrl = null;
                } else {
                    recordingEntity.programIconUrl = cursor.getString(columnIndexOrThrow21);
                }
                if (cursor.isNull(columnIndexOrThrow22)) {
                    recordingEntity.playbackUri = null;
                } else {
                    recordingEntity.playbackUri = cursor.getString(columnIndexOrThrow22);
                }
                if (cursor.isNull(columnIndexOrThrow23)) {
                    recordingEntity.outputPath = null;
                } else {
                    recordingEntity.outputPath = cursor.getString(columnIndexOrThrow23);
                }
                recordingEntity.isHls = cursor.getInt(columnIndexOrThrow24) != 0;
                if (cursor.isNull(columnIndexOrThrow25)) {
                    recordingEntity.status = null;
                } else {
                    recordingEntity.status = cursor.getString(columnIndexOrThrow25);
                }
                recordingEntity.createdAt = cursor.getLong(columnIndexOrThrow26);
                recordingEntity.updatedAt = cursor.getLong(columnIndexOrThrow27);
                recordingEntity.startedAt = cursor.getLong(columnIndexOrThrow28);
                recordingEntity.completedAt = cursor.getLong(columnIndexOrThrow29);
                recordingEntity.bytesRecorded = cursor.getLong(columnIndexOrThrow30);
                if (cursor.isNull(columnIndexOrThrow31)) {
                    recordingEntity.failureReason = null;
                } else {
                    recordingEntity.failureReason = cursor.getString(columnIndexOrThrow31);
                }
            }
            return recordingEntity;
        } finally {
            cursor.close();
            roomSQLiteQuery2.release();
        }
    }

    @Override
    public ArrayList findAllFavorites(long j) {
        // Serie counterpart of findFavoritesForUser: the distinct, non-empty tmdb ids of favourite
        // series across every playlist of the user.
        String str = "SELECT DISTINCT s.tmdb_id FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId AND s.userId = sf.userId AND s.playlistId = sf.playlistId WHERE sf.userId = ? AND sf.isDeleted = 0 AND s.tmdb_id IS NOT NULL AND s.tmdb_id != ''";
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire(str, 1);
        RoomSQLiteQuery roomSQLiteQuery2 = roomSQLiteQuery;
        roomSQLiteQuery2.bindLong(1, j);
        androidx.room.RoomDatabase roomDatabase = (AppDatabase_Impl) this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Cursor cursor2 = roomDatabase.query(roomSQLiteQuery2);
        Cursor cursor = cursor2;
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getString(0));
            }
            return arrayList;
        } finally {
            cursor.close();
            roomSQLiteQuery2.release();
        }
    }

    @Override
    public void saveFavorite(MovieFavoriteEntity movieFavoriteEntity) {
        // Casts slot 2 to EntityInsertionAdapter, whereas saveFavorite for series casts the same
        // slot to TableInsertAdapter, so each works only on an instance whose slot 2 holds that
        // type.
        androidx.room.RoomDatabase roomDatabase = (AppDatabase_Impl) this.database;
        roomDatabase.assertNotSuspendingTransaction();
        // The closing call sits in finally, so it runs even when the insert throws; setTransactionSuccessful() is only
        // reached after the insert returns.
        roomDatabase.beginTransaction();
        try {
            ((EntityInsertionAdapter) this.adapter).insert(movieFavoriteEntity);
            roomDatabase.setTransactionSuccessful();
        } finally {
            roomDatabase.endTransaction();
        }
    }

    @Override
    public MovieFavoriteEntity findMovieFavorite(int i, long j, long j2) {
        MovieFavoriteEntity movieFavoriteEntity = null;
        // Movie counterpart of findFavorite: the row for one movie, soft-deleted or not, or null.
        String str = "SELECT * FROM movie_favorites WHERE userId = ? AND playlistId = ? AND movieId = ? LIMIT 1";
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire(str, 3);
        RoomSQLiteQuery roomSQLiteQuery2 = roomSQLiteQuery;
        roomSQLiteQuery2.bindLong(1, j);
        roomSQLiteQuery2.bindLong(2, j2);
        roomSQLiteQuery2.bindLong(3, i);
        androidx.room.RoomDatabase roomDatabase = (AppDatabase_Impl) this.database;
        roomDatabase.assertNotSuspendingTransaction();
        Long l = null;
        Cursor cursor2 = roomDatabase.query(roomSQLiteQuery2);
        Cursor cursor = cursor2;
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "movieId");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "addedDate");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "isDeleted");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "dirty");
            if (cursor.moveToFirst()) {
                movieFavoriteEntity = new MovieFavoriteEntity();
                movieFavoriteEntity.userId = cursor.getLong(columnIndexOrThrow);
                movieFavoriteEntity.playlistId = cursor.getLong(columnIndexOrThrow2);
                movieFavoriteEntity.movieId = cursor.getInt(columnIndexOrThrow3);
                // l stays null for a NULL addedDate, and StringUtils.toDate receives null in that
                // case.
                if (!cursor.isNull(columnIndexOrThrow4)) {
                    l = Long.valueOf(cursor.getLong(columnIndexOrThrow4));
                }
                movieFavoriteEntity.addedDate = StringUtils.toDate(l);
                movieFavoriteEntity.updatedAt = cursor.getLong(columnIndexOrThrow5);
                movieFavoriteEntity.isDeleted = cursor.getInt(columnIndexOrThrow6) != 0;
                movieFavoriteEntity.dirty = cursor.getInt(columnIndexOrThrow7) != 0;
            }
            return movieFavoriteEntity;
        } finally {
            cursor.close();
            roomSQLiteQuery2.release();
        }
    }

    /**
     * Stores the four objects in slot order, so first, second, third and fourth become database,
     * adapter, cache and store, and kind fills all four selectors.
     */
    public AppDaoImpl(int kind, Object first, Object second, Object third, Object fourth) {
        this.kind = kind;
        this.daoType = this.kind;
        this.mode = this.kind;
        this.variant = this.kind;
        this.database = first;
        this.adapter = second;
        this.cache = third;
        this.store = fourth;
        linkSlots();
    }

    /**
     * For the hash-chain role, the HashFunctions is built from the n_2 values b and e, and cache
     * and store get new arrays of length b until setSeeds assigns other arrays.
     */
    public AppDaoImpl(androidx.datastore.preferences.protobuf.n_2 properties) {
        this.kind = 16;
        this.daoType = this.kind;
        this.mode = this.kind;
        this.variant = this.kind;
        if (properties == null) {
            // A null argument goes to ThrowHelpers.throwNullPointer, and throw null then raises
            // NullPointerException, so construction never continues past this point.
            androidx.recyclerview.widget.ThrowHelpers.throwNullPointer("params == null");
            throw null;
        }
        this.database = properties;
        int i12 = properties.b;
        this.adapter = new HashFunctions(i12, properties.e);
        this.cache = new byte[i12];
        this.store = new byte[i12];
        linkSlots();
    }

    /**
     * Fills only slot 1; the other three slots are null, so only methods that need nothing beyond
     * slot 1 can run on this instance.
     */
    public AppDaoImpl(Object primary, int kind) {
        this.kind = kind;
        this.daoType = this.kind;
        this.mode = this.kind;
        this.variant = this.kind;
        this.adapter = null;
        this.cache = null;
        this.store = null;
        this.database = primary;
        linkSlots();
    }

    /**
     * kind 10: the PinnedListStore in slot 1 supplies the Handler, a new Object in slot 3 serves
     * as the lock, and a LinkedHashMap in slot 4 maps each token to its posted task.
     */
    public AppDaoImpl(PinnedListStore pinnedListStore2, WatchHistorySync watchHistorySync3) {
        this.kind = 10;
        this.daoType = this.kind;
        this.mode = this.kind;
        this.variant = this.kind;
        this.database = pinnedListStore2;
        this.adapter = watchHistorySync3;
        this.cache = new Object();
        this.store = new LinkedHashMap<>();
        linkSlots();
    }

    /**
     * kind 12: a single-thread scheduled executor runs the debounced refreshes, a HashMap holds
     * their futures by session key, and a ConcurrentHashMap holds the per-key lock objects for
     * flushPendingReconcile.
     */
    public AppDaoImpl(PrivaViaRepository privaViaRepository) {
        this.kind = 12;
        this.daoType = this.kind;
        this.mode = this.kind;
        this.variant = this.kind;
        this.cache = Executors.newSingleThreadScheduledExecutor();
        this.store = new HashMap<>();
        this.adapter = new ConcurrentHashMap<>();
        this.database = privaViaRepository;
        linkSlots();
    }

    /**
     * kind 0: three ConcurrentHashMaps. refreshAccessToken takes its per-owner lock objects from
     * the one in slot 4, and resetRecordingCounter uses the ones in slots 2 and 3.
     */
    public AppDaoImpl(SyncManager syncManager) {
        this.kind = 0;
        this.daoType = this.kind;
        this.mode = this.kind;
        this.variant = this.kind;
        this.adapter = new ConcurrentHashMap<>();
        this.cache = new ConcurrentHashMap<>();
        this.store = new ConcurrentHashMap<>();
        this.database = syncManager;
        linkSlots();
    }

    /**
     * Leaves all four slots null, so only methods that read no slot object can run on this
     * instance.
     */
    public AppDaoImpl(int counter) {
        this.kind = counter;
        this.daoType = this.kind;
        this.mode = this.kind;
        this.variant = this.kind;
        linkSlots();
    }

    /**
     * kind 15, used by buildRows. The application context is kept rather than the context passed
     * in, so this instance does not keep a shorter-lived context alive. The AppDatabase,
     * SessionManager and EpisodeActionDaoImpl singletons fill the other slots.
     */
    public AppDaoImpl(Context context) {
        this.kind = 15;
        this.daoType = this.kind;
        this.mode = this.kind;
        this.variant = this.kind;
        Context applicationContext = context.getApplicationContext();
        this.database = applicationContext;
        this.adapter = AppDatabase.getInstance(applicationContext);
        this.cache = SessionManager.getInstance(applicationContext);
        this.store = EpisodeActionDaoImpl.getInstance(applicationContext);
        linkSlots();
    }

    /**
     * kind 7: indexes the metadata table's items. adapter gets two chars per item for the item
     * ids, and cache gets a CodepointNode tree into which each item is put by its codepoint
     * sequence.
     */
    public AppDaoImpl(Typeface typeface, u1.EmojiMetadataList table) {
        this.kind = 7;
        this.daoType = this.kind;
        this.mode = this.kind;
        this.variant = this.kind;
        this.store = typeface;
        this.database = table;
        this.cache = new t1.CodepointNode(1024);
        // Read the length of the item vector stored in the metadata table
        int listOffset = table.fieldOffset(6);
        int itemCount;
        // A field offset of 0 means the vector is absent, which gives an item count of 0 and an
        // empty char array.
        if (listOffset != 0) {
            int position = listOffset + table.position;
            // The stored int at position is an offset relative to position itself, and the
            // vector's first int is its length. Example: listOffset 8 with table.position 100 reads the
            // int at 108; if it is 20, the item count is read at 128.
            int vectorStart = table.buffer.getInt(position) + position;
            itemCount = table.buffer.getInt(vectorStart);
        } else {
            itemCount = 0;
        }
        this.adapter = new char[itemCount * 2];
        // The count is read a second time from the same table with the same steps, and it bounds
        // the loop below.
        int listOffset2 = table.fieldOffset(6);
        int itemCount2;
        if (listOffset2 != 0) {
            int position = listOffset2 + table.position;
            int vectorStart = table.buffer.getInt(position) + position;
            itemCount2 = table.buffer.getInt(vectorStart);
        } else {
            itemCount2 = 0;
        }
        // For each item, Character.toChars writes its id into the two chars starting at index * 2.
        // An id that fits one UTF-16 unit fills only the first char; an id above 0xFFFF fills both
        // with a surrogate pair, for example 0x1F600 becomes 0xD83D 0xDE00.
        for (int index = 0; index < itemCount2; index++) {
            t1.EmojiMetadata rasterizer = new t1.EmojiMetadata(this, index);
            u1.EmojiMetadataItem item = rasterizer.getMetadataItem();
            int idOffset = item.fieldOffset(4);
            // An item with no id field reads as id 0.
            Character.toChars(idOffset != 0 ? item.buffer.getInt(idOffset + item.position) : 0, (char[]) this.adapter, index * 2);
            u1.EmojiMetadataItem item2 = rasterizer.getMetadataItem();
            int codepointsOffset = item2.fieldOffset(16);
            int codepointLength;
            if (codepointsOffset != 0) {
                int position = codepointsOffset + item2.position;
                int vectorStart = item2.buffer.getInt(position) + position;
                codepointLength = item2.buffer.getInt(vectorStart);
            } else {
                codepointLength = 0;
            }
            // An item with no codepoints fails checkArgument with IllegalArgumentException, which
            // aborts the constructor.
            androidx.core.util.Preconditions.checkArgument(codepointLength > 0, "invalid metadata codepoint length");
            t1.CodepointNode root = (t1.CodepointNode) this.cache;
            u1.EmojiMetadataItem item3 = rasterizer.getMetadataItem();
            int codepointsOffset2 = item3.fieldOffset(16);
            int codepointLength2;
            if (codepointsOffset2 != 0) {
                int position = codepointsOffset2 + item3.position;
                int vectorStart = item3.buffer.getInt(position) + position;
                codepointLength2 = item3.buffer.getInt(vectorStart);
            } else {
                codepointLength2 = 0;
            }
            // The item is put into the tree over codepoint indexes 0 to length - 1, for example
            // indexes 0 to 2 for a three-codepoint sequence.
            root.put(rasterizer, 0, codepointLength2 - 1);
        }
        linkSlots();
    }

    /**
     * kind 9, for the HTTP callbacks: the list given first collects failures, the latch is counted
     * down once per finished call, the host text is passed to the parser, and the last list
     * collects parsed results.
     */
    public AppDaoImpl(ArrayList trustClients, CountDownLatch latch, DnsOverHttpsClient delegate, String dohHost, ArrayList cachedResult) {
        this.kind = 9;
        this.daoType = this.kind;
        this.mode = this.kind;
        this.variant = this.kind;
        this.database = trustClients;
        this.adapter = latch;
        this.cache = dohHost;
        this.store = cachedResult;
        linkSlots();
    }

    /**
     * The files this class was merged from name the same four Object slots differently. Slot 1:
     * database, __db, target, appContext, host. Slot 2: adapter,
     * __insertionAdapterOfRecordingEntity, delegate, appDatabase, secondary, insertAdapter. Slot 3:
     * cache, __deletionAdapterOfRecordingEntity, session, label, support. Slot 4: store,
     * __preparedStmtOfUpdateStatusFields, episodeActionDao, extra. Each constructor fills one set
     * of names and then calls this, which copies each slot's value into its other names, so every
     * method sees the objects the constructor stored whatever name it reads.
     */
    private void linkSlots() {
        // Each slot takes the general name first and the recording-DAO name second, so whichever
        // of the two the constructor set wins. A slot that neither name set stays null under every
        // alias.
        Object first = database != null ? database : __db;
        Object second = adapter != null ? adapter : __insertionAdapterOfRecordingEntity;
        Object third = cache != null ? cache : __deletionAdapterOfRecordingEntity;
        Object fourth = store != null ? store : __preparedStmtOfUpdateStatusFields;
        database = first;
        __db = first;
        target = first;
        appContext = first;
        host = first;
        adapter = second;
        __insertionAdapterOfRecordingEntity = second;
        delegate = second;
        appDatabase = second;
        secondary = second;
        insertAdapter = second;
        cache = third;
        __deletionAdapterOfRecordingEntity = third;
        session = third;
        label = third;
        support = third;
        store = fourth;
        __preparedStmtOfUpdateStatusFields = fourth;
        episodeActionDao = fourth;
        extra = fourth;
    }
}
