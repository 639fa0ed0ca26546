/*
 * One class serves three roles, and the constructor used sets each one up. The Context singleton
 * debounces playlist sync requests on a single-thread scheduler and builds the paged My Wave
 * channel and recording rows, while (database, kind) instances run Room queries for one of three
 * tables. Sync requests meet in pendingResults, guarded by lock. There each user and playlist pair
 * keeps its gathered scopes, its force flag and the one scheduled future that later requests
 * cancel and replace. The DAO role routes its reads and writes through shared helpers: query and
 * bindAll expand list arguments into placeholders, cursor readers map columns to entity fields,
 * and each write opens its own transaction. Fields of the role an instance was not built for stay
 * null, so its methods must be called on an instance of the matching role.
 */
package app.sync3;

import android.content.Context;
import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.ChaineTVEntity;
import com.albevo.wave_iptv.EPGDao;
import com.albevo.wave_iptv.EPGEntity;
import com.albevo.wave_iptv.EpgFragment;
import com.albevo.wave_iptv.SerieDao;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.dao.EpgManualChannelMapDao;
import com.albevo.wave_iptv.dao.TraktSectionSnapshotDao;
import com.albevo.wave_iptv.entity.EpgManualChannelMapEntity;
import com.albevo.wave_iptv.entity.GroupLockEntity;
import com.albevo.wave_iptv.entity.RecordingEntity;
import com.albevo.wave_iptv.entity.ReminderEntity;
import com.albevo.wave_iptv.entity.TraktSectionSnapshotEntity;
import com.albevo.wave_iptv.entity.WatchHistoryEntity;
import com.albevo.wavetvplayer.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function1;

import account.PremiumManager;
import androidx.media3.exoplayer.source.preload.BackgroundTask;
import app.callbacks.BadgeType;
import app.callbacks.CardStatus;
import app.callbacks.ChannelTab;
import app.callbacks.TvMyWaveItem;
import app.callbacks.TvMyWaveSection;
import app.callbacks.TvMyWaveSectionPage;
import app.content.PlaylistSyncRepository;
import app.core.AppUtils;
import app.core.StringUtils;
import app.core.TimeFormatUtils;
import app.database.adapters.HistoryReportSimklStatements;
import app.database.adapters.ReminderSportsTraktStatements;
import app.database.adapters.SqlStatementProvider;
import app.database.adapters.TableInsertAdapter;
import app.epg3.ChaineTVDaoImpl;
import app.epg3.PlaylistSqlQuery;
import app.epg3.ProgramData;
import app.epg3.RefreshState;
import app.film.FilmDaoImpl;
import app.progress.ProgramWindow;
import stalker.CatalogRegistry;
import stalker.PlaylistStore;

/**
 * Schedules the cloud sync of one user's playlist. Requests for the same "userId:playlistId" pair
 * are gathered in one SyncScheduleState until its run starts (BackgroundTask kind 11), which takes
 * the entry out under lock and syncs the playlist when it is linked to a remote one.
 *
 * The (database, kind) constructor gives the Room DAOs of series (kind 4), epg_manual_channel_map
 * (kind 5) and trakt_section_snapshots (kind 6).
 */
public final class SyncManager implements SerieDao, EpgManualChannelMapDao, TraktSectionSnapshotDao {

    /** Requests made within this delay of each other are sent as one sync. */
    private static final long DEBOUNCE_MS = 3_000L;

    /**
     * Set once by getInstance. It is volatile so that a thread seeing a non-null value also sees
     * the fully built manager under the double-checked locking below.
     */
    private static volatile SyncManager instance;

    /**
     * Both context fields hold the application context in the scheduler role and are null in the
     * DAO role, so My Wave helpers fail on a DAO instance.
     */
    public final Context context;
    public final Context appContext;
    /**
     * Guards pendingResults and every SyncScheduleState in it; requestSync and markDirty read and
     * change entries only while holding it.
     */
    public final Object lock = new Object();
    /**
     * Keyed by key(userId, playlistId): user 3 and playlist 12 give "3:12". An entry gathers
     * scopes and the force flag until its scheduled run.
     */
    public final HashMap<String, SyncScheduleState> pendingResults = new HashMap<>();
    public final PremiumManager premiumManager;
    public final PlaylistSyncRepository playlistSyncRepository;
    public final FilmDaoImpl filmDao;
    /**
     * A single worker thread, so scheduled sync runs of this manager execute one after another and
     * never overlap each other.
     */
    public final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();

    private SyncManager(Context context) {
        // The application context is kept instead of the caller's, so the singleton holds no
        // reference to the Activity or Service that first asked for it.
        this.context = context.getApplicationContext();
        this.appContext = this.context;
        this.premiumManager = PremiumManager.getInstance(this.context);
        this.playlistSyncRepository = new PlaylistSyncRepository(this.context);
        this.filmDao = new FilmDaoImpl(this.context);
        // The scheduler role has no Room DAO role, so no DAO kind and no database.
        this.kind = 0;
        this.db = null;
    }

    public static SyncManager getInstance(Context context) {
        SyncManager manager = instance;
        // Double-checked locking: the plain read serves every call after the first. The second
        // read inside the lock stops two threads that both saw null from each building a manager.
        if (manager == null) {
            synchronized (SyncManager.class) {
                manager = instance;
                if (manager == null) {
                    // Later calls ignore their context argument; the manager keeps the first
                    // caller's application context for its whole life.
                    manager = new SyncManager(context);
                    instance = manager;
                }
            }
        }
        return manager;
    }

    /** Whether this manager is still the current one; a manager replaced in the singleton field answers false. */
    public boolean isReady() {
        return instance == this;
    }

    /**
     * Two decimal ids joined by a colon. The value -1 never reaches here, because both public
     * entry points return early on it.
     */
    private static String key(long userId, long playlistId) {
        return userId + ":" + playlistId;
    }

    /** The pending entry of the pair, created when missing. Called under lock. */
    private SyncScheduleState stateFor(long userId, long playlistId) {
        String key = key(userId, playlistId);
        SyncScheduleState state = pendingResults.get(key);
        // A pair without an entry gets a fresh state with no scopes, no force and no scheduled
        // future.
        if (state == null) {
            state = new SyncScheduleState();
            pendingResults.put(key, state);
        }
        return state;
    }

    /**
     * Adds the scope to the pair's pending sync and (re)starts its delay. force asks the run for
     * a forced remote refresh.
     */
    public void requestSync(long userId, long playlistId, SyncScope scope, boolean force) {
        // -1 stands for no user or no playlist. Such requests are dropped before any entry is
        // created or any lock is taken.
        if (userId == -1L || playlistId == -1L) {
            return;
        }
        synchronized (lock) {
            SyncScheduleState state = stateFor(userId, playlistId);
            // Scopes from every request of the pair gather here, so the single run that follows
            // the last request covers all of them.
            state.pendingScopes.add(scope);
            // The running flag carries the force request. The OR keeps an earlier force when a
            // later request asks for none: forced then plain still gives a forced run.
            state.running = state.running || force;
            if (state.future != null) {
                // cancel(false) withdraws a run that has not started yet. A run already executing
                // is left to finish, since the debounce never interrupts a sync in progress.
                state.future.cancel(false);
            }
            // Each request restarts the three-second wait. Requests at 0 s, 2 s and 4 s give one
            // run at about 7 s, because the first two futures were cancelled.
            state.future = scheduler.schedule(new BackgroundTask(11, userId, playlistId, this), DEBOUNCE_MS, TimeUnit.MILLISECONDS);
        }
    }

    public void requestSync(long userId, long playlistId) {
        // Plain request: general scope, not forced, with the same debounce.
        requestSync(userId, playlistId, SyncScope.GENERAL, false);
    }

    /**
     * Records the scope as changed without starting a run; it goes with the pair's next requested
     * sync. force is kept for that run.
     */
    public void markDirty(long userId, long playlistId, SyncScope scope, boolean force) {
        // Same -1 guard as requestSync, so invalid pairs never leave a pending entry behind.
        if (userId == -1L || playlistId == -1L) {
            return;
        }
        synchronized (lock) {
            SyncScheduleState state = stateFor(userId, playlistId);
            state.pendingScopes.add(scope);
            // Unlike requestSync, no future is started or cancelled. A marked pair waits until a
            // requestSync for it schedules a run, and if one is already scheduled, the scope joins
            // the state that run will take.
            state.running = state.running || force;
        }
    }

    // ---- My Wave paging (the getInstance role): favorites and history rows, 18 channels a page ----

    private static final int PAGE_SIZE = 18;

    /** The programme time format of the My Wave cards: the user's 12h/24h choice (TimeFormatUtils.timePattern), made on first use. */
    public final Lazy<SimpleDateFormat> timeFormat = LazyKt.lazy(this::createTimeFormat);

    /**
     * The Lazy calls this once and caches the result. The 12h/24h pattern is read at that moment,
     * so a later change of the setting is not seen by this manager.
     */
    private SimpleDateFormat createTimeFormat() {
        return new SimpleDateFormat(TimeFormatUtils.timePattern(context), Locale.getDefault());
    }

    /**
     * Whether the My Wave rows are loaded: the premium state of PremiumManager, as TvMyWaveViewModel
     * reads it; a failing check counts as not premium.
     */
    public boolean isMyWaveEnabled() {
        try {
            // premiumManager is null in the DAO role. That role answers false here instead of
            // throwing.
            return premiumManager != null && premiumManager.isPremium();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fetched through AppDatabase.getInstance on every call rather than kept in a field; it needs
     * context, so it is not usable in the DAO role.
     */
    public AppDatabase getDatabase() {
        return AppDatabase.getInstance(context);
    }

    /** A last page with no rows that keeps the requested offset. */
    public static TvMyWaveSectionPage emptyPage(int offset) {
        // Same argument order as buildPage: no items, no further page, the given offset as next
        // offset, and a total of 0, so a pager stops here.
        return new TvMyWaveSectionPage(Collections.emptyList(), false, offset, 0);
    }

    /** Runs one page loader (ChannelPageLoader, HistoryLambda kind 0) at the offset; no user (-1) has no rows. */
    public TvMyWaveSectionPage loadPage(long userId, int offset, Function1 loader) {
        // No user means no rows, so the loader is never invoked in that case.
        if (userId == -1L) {
            return emptyPage(offset);
        }
        // The loader receives the offset as a boxed Integer and must return a TvMyWaveSectionPage,
        // or the cast throws.
        return (TvMyWaveSectionPage) loader.invoke(offset);
    }

    /**
     * The playlist filter of the history row (HistoryLambda kind 0): null (no filter) when the
     * profile is not restricted (util.ProfileSettings.isRestricted). For a restricted profile, playlist
     * id to whether its history may show: true for the requested playlist, false for each playlist in
     * which the profile has a locked group (group_locks, every lock counts, as in the row filter that
     * ParentalFilter.create(db, userId, null, ...) builds), since this filter goes by playlist, not by
     * group. A failed read hides the requested playlist.
     */
    public Map<Long, Boolean> watchProgressMap(long userId, long playlistId, boolean restricted) {
        // Unrestricted profiles see history from all playlists, which is signalled by null rather
        // than by an empty map.
        if (!restricted) {
            return null;
        }
        LinkedHashMap<Long, Boolean> visible = new LinkedHashMap<>();
        // Put first so that a lock in the requested playlist overwrites true with false. Requested
        // 5 with locks in 5 and 7 gives {5=false, 7=false}; with a lock only in 7 it gives
        // {5=true, 7=false}.
        visible.put(playlistId, Boolean.TRUE);
        try {
            // Several locks in the same playlist repeat the same false entry, so each playlist
            // appears at most once in the map.
            for (GroupLockEntity lock : getDatabase().groupLockDao().getLockedCategories(userId)) {
                visible.put(lock.playlistId, Boolean.FALSE);
            }
        } catch (Exception e) {
            // Any failure hides the requested playlist as well; entries added before the failure
            // stay in the map.
            visible.put(playlistId, Boolean.FALSE);
        }
        return visible;
    }

    public boolean isStalkerPlaylist(long playlistId) {
        return AppUtils.isStalkerPlaylistId(getDatabase(), playlistId);
    }

    /** The playlist's Stalker catalogue, or null when the playlist has none. */
    public PlaylistStore getPlaylistStore(long playlistId) {
        // The database check runs first, so CatalogRegistry is consulted only for playlists that
        // AppUtils reports as Stalker ones.
        return isStalkerPlaylist(playlistId) ? CatalogRegistry.getOrCreate(context, playlistId) : null;
    }

    /** The programme airing now on each channel (by tvg id in the playlist's guide), keyed by channel id. */
    public LinkedHashMap<Integer, EPGEntity> loadCurrentPrograms(long playlistId, List channels) {
        // Insertion order follows the channel list. A channel with nothing on air now is absent
        // from the map, not mapped to null.
        LinkedHashMap<Integer, EPGEntity> programs = new LinkedHashMap<>();
        // The guide stores start and stop as "yyyyMMddHHmmss Z" strings in UTC and compares them as text.
        String now = StringUtils.formatEpgTime(System.currentTimeMillis());
        // The DAO is fetched once for the loop, and one guide query follows per channel with a tvg
        // id.
        EPGDao epgDao = getDatabase().epgDao();
        // The list is raw; each element must be a ChaineTVEntity or the cast throws.
        for (Object item : channels) {
            ChaineTVEntity channel = (ChaineTVEntity) item;
            // Without a guide id a channel cannot be matched to the guide, so it gets no programme
            // and its card shows no live data.
            if (channel.tvgId == null || channel.tvgId.trim().isEmpty()) {
                continue;
            }
            EPGEntity program = epgDao.getEntry(playlistId, channel.tvgId, now);
            if (program != null) {
                programs.put(channel.id, program);
            }
        }
        return programs;
    }

    /**
     * One page of a list loaded whole: PAGE_SIZE channels from offset, each with its history row
     * (history keyed by channel id; empty for favorites) and the programme airing now.
     */
    public TvMyWaveSectionPage buildPage(ChannelTab tab, long playlistId, List channels, Map history, int offset) {
        // The offset is clamped into 0..size. With 40 channels, -5 reads from 0 and 100 reads from
        // 40, which gives an empty page.
        int start = Math.min(Math.max(offset, 0), channels.size());
        // subList is a view backed by channels, so the list must not change while this page is
        // being built.
        List page = channels.subList(start, Math.min(channels.size(), start + PAGE_SIZE));
        // Programmes are looked up for this page's channels only, which caps the guide queries at
        // PAGE_SIZE per call.
        LinkedHashMap<Integer, EPGEntity> programs = loadCurrentPrograms(playlistId, page);
        ArrayList<TvMyWaveItem> items = new ArrayList<>();
        for (Object item : page) {
            ChaineTVEntity channel = (ChaineTVEntity) item;
            // history must not be null. It is looked up by the channel id, and a missing key gives
            // a card without a history row.
            items.add(toChannelItem(tab, channel, (WatchHistoryEntity) history.get(channel.id), programs.get(channel.id)));
        }
        // With 40 channels and offset 36: start 36, four cards, next offset 40. Since 40 < 40 is
        // false, no more pages follow, and the total is 40.
        int nextOffset = start + page.size();
        return new TvMyWaveSectionPage(items, nextOffset < channels.size(), nextOffset, channels.size());
    }

    /** The card of a channel in a My Wave row, with the programme airing now when there is one. */
    public TvMyWaveItem toChannelItem(ChannelTab tab, ChaineTVEntity channel, WatchHistoryEntity history, EPGEntity program) {
        String channelName = channel.getDisplayName();
        // A blank or missing programme name counts as no title, and the card then uses the channel
        // name in its place.
        String programTitle = program != null && program.programName != null && !program.programName.trim().isEmpty() ? program.programName : null;
        // Missing or unreadable times become 0, which turns off the progress computation below.
        long start = program != null ? guideTime(program.startTime) : 0L;
        long end = program != null ? guideTime(program.endTime) : 0L;
        Integer progress = null;
        // Percent elapsed, clamped to 0..100: a 60-minute programme 15 minutes in gives 15*100/60
        // = 25. Before its start it shows 0, and after its end it shows 100.
        if (start > 0L && end > start) {
            long now = System.currentTimeMillis();
            progress = (int) Math.max(0L, Math.min(100L, (now - start) * 100L / (end - start)));
        }
        // The id is the tab name, source id, channel id and, with a history row, its id (e.g. the
        // tab then _2_55, or _2_55_9 with history 9), so one channel in two rows gets distinct
        // ids. The status is LIVE whenever a programme was found.
        return new TvMyWaveItem(
                tab.name() + "_" + channel.sourceId + "_" + channel.id + (history != null ? "_" + history.id : ""),
                tab,
                BadgeType.CHANNEL,
                channel.playlistId,
                channel.sourceId,
                channel.id,
                channel.tvgId,
                channel.lastSeen != null ? channel.lastSeen : -1L,
                false,
                channelName,
                channel.logoUrl,
                channel.streamUrl,
                null,
                channelName,
                programTitle,
                null,
                programTitle != null ? programTitle : channelName,
                program != null ? program.description : null,
                start,
                end,
                program != null ? program.extra : null,
                progress,
                null,
                null,
                program != null ? CardStatus.LIVE : CardStatus.DEFAULT,
                -1L,
                -1L,
                null,
                0L,
                null,
                null,
                0L,
                0L,
                null,
                false,
                channel.favorite);
    }

    /** A guide time ("yyyyMMddHHmmss Z") in epoch millis; 0 when missing or unreadable. */
    private static long guideTime(String value) {
        if (value == null || value.trim().isEmpty()) {
            return 0L;
        }
        try {
            // A new formatter per call, because SimpleDateFormat keeps parse state in the
            // instance. Locale.US keeps the digits and zone offset readable whatever the device
            // language.
            Date date = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(value.trim());
            return date != null ? date.getTime() : 0L;
        } catch (ParseException e) {
            // Malformed values read as 0 rather than throwing, and callers treat 0 as unknown.
            return 0L;
        }
    }

    /** When the reminder fires: the reminded programme's start (EpgFragment.reminderStartMillis); null when unknown. */
    public static Long triggerTimeOf(ReminderEntity reminder) {
        // Any non-positive start, whether unknown or unparsed, is reported as null so that no
        // trigger is set.
        long start = EpgFragment.reminderStartMillis(reminder);
        return start > 0L ? start : null;
    }

    /** The span of a guide programme; null when a time is missing or the range is empty. */
    public ProgramWindow programWindow(EPGEntity program) {
        long start = guideTime(program.startTime);
        long end = guideTime(program.endTime);
        // Both ends must parse to a positive time; how start and end relate is left to
        // ProgramWindow.fromRange.
        if (start <= 0L || end <= 0L) {
            return null;
        }
        return ProgramWindow.fromRange(start, end);
    }

    /**
     * The day of an instant in the EPG timezone as the guide's day tabs name it: today, yesterday,
     * tomorrow, else the abbreviated weekday and date; null when the instant is unknown (0 or below).
     */
    public String dayLabel(long millis) {
        if (millis <= 0L) {
            return null;
        }
        // The shift from TimeFormatUtils.toLocalMillis is applied first, and the day is then taken
        // in the device zone. The today used below is also the device-zone date, so both sides
        // compare in one zone.
        LocalDate date = Instant.ofEpochMilli(TimeFormatUtils.toLocalMillis(context, millis)).atZone(ZoneId.systemDefault()).toLocalDate();
        LocalDate now = LocalDate.now();
        if (date.equals(now)) {
            return context.getString(R.string.today);
        }
        if (date.equals(now.minusDays(1L))) {
            return context.getString(R.string.yesterday);
        }
        if (date.equals(now.plusDays(1L))) {
            return context.getString(R.string.tomorrow);
        }
        // Other days use the abbreviated weekday, a space, and the app's date pattern for argument
        // 2, formatted in the app's date locale.
        return date.format(DateTimeFormatter.ofPattern("EEE " + AppUtils.getDatePattern(2, context), AppUtils.getDateLocale(context)));
    }

    /**
     * A whole (unpaged) My Wave row of recordings: one card per recording, in the given order, with
     * its programme times, its channel and its recording state.
     */
    public TvMyWaveSection recordingSection(List<RecordingEntity> recordings, ChannelTab tab, int titleResId, BadgeType badge) {
        // One formatter for the whole list, taken from the lazy field, so the time pattern is read
        // at most once.
        DateFormat format = timeFormat.getValue();
        ArrayList<TvMyWaveItem> items = new ArrayList<>();
        for (RecordingEntity recording : recordings) {
            // A recording without a channel name shows an empty name, and one with a blank title
            // shows the channel name as its title.
            String channelName = recording.channelName != null ? recording.channelName : "";
            String title = recording.title != null && !recording.title.trim().isEmpty() ? recording.title : channelName;
            long start = recording.programStartUtcMillis;
            long end = recording.programEndUtcMillis;
            String meta = null;
            // Both times with end after start give a formatted range; a start alone gives a single
            // time; no start leaves meta null.
            if (start > 0L && end > start) {
                meta = context.getString(R.string.tv_my_wave_time_range_format,
                        TimeFormatUtils.formatTime(context, start, format), TimeFormatUtils.formatTime(context, end, format));
            } else if (start > 0L) {
                meta = TimeFormatUtils.formatTime(context, start, format);
            }
            // Set only when both stamps exist and completion comes after the start. A recording
            // with completedAt still 0 gets null.
            Long recordedDuration = recording.startedAt > 0L && recording.completedAt > recording.startedAt
                    ? recording.completedAt - recording.startedAt : null;
            // The card id is RECORDING_ plus the recording id. The status is SUCCESS only when the
            // status text is exactly COMPLETED.
            items.add(new TvMyWaveItem(
                    "RECORDING_" + recording.id,
                    tab,
                    badge,
                    recording.userId,
                    recording.playlistId,
                    recording.channelId,
                    recording.channelTvgId,
                    recording.groupId,
                    recording.isCustomGroupContext,
                    channelName,
                    recording.channelLogoUrl,
                    recording.sourceUrl,
                    recording.playbackUri,
                    title,
                    channelName,
                    meta,
                    title,
                    recording.description,
                    start,
                    end,
                    recording.programIconUrl,
                    null,
                    null,
                    null,
                    "COMPLETED".equals(recording.status) ? CardStatus.SUCCESS : CardStatus.DEFAULT,
                    -1L,
                    recording.id,
                    recording.status,
                    recording.bytesRecorded,
                    recording.failureReason,
                    recordedDuration,
                    0L,
                    0L,
                    null,
                    false,
                    false));
        }
        // The whole list forms one section: no further page, and both counts equal the number of
        // cards.
        return new TvMyWaveSection(tab, titleResId, items, false, items.size(), items.size());
    }

    // ---- Room DAO role: kind 4 series, kind 5 epg_manual_channel_map, kind 6 trakt_section_snapshots ----

    public static final int KIND_SERIES = 4;
    public static final int KIND_EPG_MANUAL_CHANNEL_MAP = 5;
    public static final int KIND_TRAKT_SECTION_SNAPSHOTS = 6;

    /**
     * 32 columns whose order must match the bind indexes in SerieInsertAdapter. OR REPLACE
     * overwrites a conflicting row instead of failing.
     */
    private static final String INSERT_SERIE = "INSERT OR REPLACE INTO `series` (`id`,`userId`,`playlistId`,`nom`,`urlStream`,`logoUrl`,`groupe`,`description`,`note`,`idGroupe`,`episodeProgress`,`episodeDuration`,`tvgId`,`qualite`,`isWatched`,`backdropUrl`,`trailerUrl`,`dateAjout`,`extension`,`category_id`,`group_order`,`genres`,`dateSortie`,`dureeEpisode`,`acteurs`,`realisateur`,`nomSerie`,`saisonN`,`episodeN`,`titreEpisode`,`groupId`,`tmdb_id`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * nullif(?, 0) turns a mapId of 0 into NULL, so a new mapping without an id does not store 0
     * as its key. OR REPLACE lets a conflicting row be replaced.
     */
    private static final String INSERT_MAPPING = "INSERT OR REPLACE INTO `epg_manual_channel_map` (`mapId`,`userId`,`playlistId`,`sourceId`,`sourceChannelId`,`localChannelId`,`locked`,`updatedAt`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";

    /**
     * 4, 5 or 6 in the DAO role and 0 in the scheduler role. It decides which statements the
     * constructor prepares.
     */
    public final int kind;
    /**
     * Null in the scheduler role, so every DAO method needs an instance built by the (database,
     * kind) constructor.
     */
    private final RoomDatabase db;
    /**
     * The insert adapter of this instance's table, chosen by kind: series, mappings or snapshots.
     */
    private EntityInsertionAdapter<Object> insertAdapter;
    /**
     * The mapping statements below are created for kind 5 only. Shared statements are compiled
     * once and reused through acquire and release, and each one stays null on other kinds.
     */
    private SharedSQLiteStatement deleteAllStatement;
    private SharedSQLiteStatement deleteForChannelStatement;
    private SharedSQLiteStatement deleteForChannelSourceStatement;
    private SharedSQLiteStatement deleteOrphanSourceStatement;
    private SharedSQLiteStatement deleteOrphanChannelStatement;
    /**
     * Series statements are created for the series branch only.
     */
    private SharedSQLiteStatement resetWatchedStatement;
    private SharedSQLiteStatement setWatchedStatement;
    private SharedSQLiteStatement tmdbIdStatement;
    /**
     * Snapshot statements are created for kind 6 only.
     */
    private SharedSQLiteStatement deleteSectionStatement;
    private SharedSQLiteStatement touchSectionStatement;
    private SharedSQLiteStatement deleteStaleStatement;
    private SharedSQLiteStatement deleteByUserStatement;
    private SharedSQLiteStatement markMappedStatement;

    public SyncManager(RoomDatabase database, int kind) {
        // The scheduler fields stay null here, so the sync and My Wave methods cannot run on a DAO
        // instance.
        this.context = null;
        this.appContext = null;
        this.premiumManager = null;
        this.playlistSyncRepository = null;
        this.filmDao = null;
        this.db = database;
        this.kind = kind;
        // Any kind other than 5 or 6 falls through to the series branch, including 4 and any
        // unknown value.
        if (kind == KIND_TRAKT_SECTION_SNAPSHOTS) {
            this.insertAdapter = new TableInsertAdapter(database, 23);
            this.deleteSectionStatement = new ReminderSportsTraktStatements(database, 27);
            this.touchSectionStatement = new ReminderSportsTraktStatements(database, 28);
            this.deleteStaleStatement = new ReminderSportsTraktStatements(database, 29);
            this.deleteByUserStatement = new HistoryReportSimklStatements(database, 0);
            this.markMappedStatement = new HistoryReportSimklStatements(database, 1);
        } else if (kind == KIND_EPG_MANUAL_CHANNEL_MAP) {
            this.insertAdapter = new MappingInsertAdapter(database);
            this.deleteAllStatement = new SqlStatementProvider(database, 0);
            this.deleteForChannelStatement = new SqlStatementProvider(database, 1);
            this.deleteForChannelSourceStatement = new SqlStatementProvider(database, 2);
            this.deleteOrphanSourceStatement = new SqlStatementProvider(database, 4);
            this.deleteOrphanChannelStatement = new SqlStatementProvider(database, 5);
        } else {
            this.insertAdapter = new SerieInsertAdapter(database);
            this.resetWatchedStatement = new PlaylistSqlQuery(database, 27);
            this.setWatchedStatement = new PlaylistSqlQuery(database, 28);
            this.tmdbIdStatement = new app.epg3.SqlStatementProvider(database, 4);
        }
    }

    // ---- series (kind 4). Columns are read into SerieEntity by the first commit's pairing
    // (id -> providerId, userId -> serieId, playlistId -> episodeNumber, ...). ----

    @Override
    public ArrayList<SerieEntity> findByProvider(long userId, long playlistId) {
        return series("SELECT * FROM series WHERE userId = ? AND playlistId = ?", userId, playlistId);
    }

    @Override
    public ArrayList<SerieEntity> findByProviderAndCategory(int userId, int idGroupe, long playlistId, String query) {
        // Substring match: the term is wrapped in % inside the SQL. A % or _ in the term also acts
        // as a LIKE wildcard.
        return series("SELECT * FROM series WHERE userId = ? AND idGroupe = ? AND playlistId = ? AND nom LIKE '%' || ? || '%'", (long) userId, (long) idGroupe, playlistId, query);
    }

    @Override
    public ArrayList<SerieEntity> findByCategoryName(long playlistId, String categoryId) {
        return series("SELECT * FROM series WHERE playlistId = ? AND category_id = ?", playlistId, categoryId);
    }

    /** LIKE without wildcards: the name matches whole, ignoring ASCII case. */
    @Override
    public ArrayList<SerieEntity> findByName(long playlistId, String name) {
        return series("SELECT * FROM series WHERE playlistId = ? AND nom LIKE ?", playlistId, name);
    }

    @Override
    public ArrayList<SerieEntity> findByKey(long playlistId, String tmdbId) {
        return series("SELECT * FROM series WHERE playlistId = ? AND tmdb_id = ?", playlistId, tmdbId);
    }

    @Override
    public ArrayList<SerieEntity> findSeriesByTmdb(long userId, String tmdbId) {
        return series("SELECT * FROM series WHERE userId = ? AND tmdb_id = ?", userId, tmdbId);
    }

    @Override
    public ArrayList<SerieEntity> findByTmdbIds(long userId, List<String> tmdbIds) {
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM series WHERE userId = ? AND tmdb_id IN (");
        // Placeholder count and bound values come from the same list. A null or empty list gets
        // one NULL placeholder, and IN (NULL) matches no row, so the result is empty.
        StringUtil.appendPlaceholders(sql, tmdbIds == null ? 1 : tmdbIds.size());
        sql.append(")");
        return series(sql.toString(), userId, tmdbIds);
    }

    @Override
    public ArrayList<SerieEntity> findByCategory(long playlistId, long groupId) {
        // Rows come back in the stored group order.
        return series("SELECT * FROM series WHERE playlistId = ? AND groupId = ? ORDER BY group_order", playlistId, groupId);
    }

    @Override
    public ArrayList<SerieEntity> findFavorites(long playlistId, long userId) {
        // Lists only favourites whose serie_favorites row is not deleted, newest first. The join
        // matches user and playlist as well as id.
        return series("SELECT s.* FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId AND s.userId = sf.userId AND s.playlistId = sf.playlistId WHERE sf.userId = ? AND sf.playlistId = ? AND sf.isDeleted = 0 ORDER BY sf.addedDate DESC", userId, playlistId);
    }

    @Override
    public ArrayList<SerieEntity> findExcluding(long playlistId, List<Long> excludedIds) {
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM series WHERE playlistId = ? AND id NOT IN (");
        StringUtil.appendPlaceholders(sql, excludedIds == null ? 1 : excludedIds.size());
        sql.append(")");
        return series(sql.toString(), playlistId, excludedIds);
    }

    @Override
    public ArrayList<SerieEntity> findAllInRange(List<? extends Number> ids, long userId, long playlistId) {
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM series WHERE userId = ? AND playlistId = ? AND id IN (");
        // Same list expansion as findByTmdbIds. Elements may be Integer or Long, since each binds
        // through longValue.
        StringUtil.appendPlaceholders(sql, ids == null ? 1 : ids.size());
        sql.append(")");
        return series(sql.toString(), userId, playlistId, ids);
    }

    @Override
    public ArrayList<SerieEntity> findAllIn(long playlistId, ArrayList<String> tmdbIds) {
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM series WHERE playlistId = ? AND tmdb_id IN (");
        StringUtil.appendPlaceholders(sql, tmdbIds == null ? 1 : tmdbIds.size());
        sql.append(")");
        return series(sql.toString(), playlistId, tmdbIds);
    }

    @Override
    public ArrayList<SerieEntity> findByIdRange(long userId, long playlistId, long groupId) {
        // Rows of one group, newest dateAjout first.
        return series("SELECT * FROM series WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY dateAjout DESC", userId, playlistId, groupId);
    }

    @Override
    public ArrayList<SerieEntity> findByProviderRange(int limit, long userId, long playlistId) {
        // The limit binds as the last placeholder, after the two ids.
        return series("SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ?", userId, playlistId, (long) limit);
    }

    @Override
    public int countByRange(long userId, long playlistId, long groupId) {
        // Arguments follow the SQL order, groupId before playlistId, which differs from the
        // parameter order.
        return (int) count("SELECT COUNT(*) FROM series WHERE userId = ? AND groupId = ? AND playlistId = ?", userId, groupId, playlistId);
    }

    @Override
    public ArrayList<SerieEntity> findAll(long playlistId) {
        return series("SELECT * FROM series WHERE playlistId = ?", playlistId);
    }

    @Override
    public ArrayList<SerieEntity> findByParent(long groupId, long playlistId) {
        return series("SELECT * FROM series WHERE groupId = ? AND playlistId = ? ORDER BY group_order", groupId, playlistId);
    }

    @Override
    public ArrayList<SerieEntity> findByQuery(String query) {
        // No user or playlist filter, so names match across the whole table.
        return series("SELECT * FROM series WHERE nom LIKE '%' || ? || '%'", query);
    }

    @Override
    public void insert(SerieEntity serie) {
        // insert and save both go through insertOne, so each writes with OR REPLACE in its own
        // transaction.
        insertOne(serie);
    }

    @Override
    public void insertAll(List<SerieEntity> series) {
        insertList(series);
    }

    @Override
    public void saveAll(ArrayList<SerieEntity> series) {
        insertList(series);
    }

    @Override
    public void save(SerieEntity serie) {
        insertOne(serie);
    }

    @Override
    public void delete(SerieEntity serie) {
        // The keys come from the fields readSeries fills from id, userId and playlistId, so an
        // entity read from this table deletes its own row.
        execute("DELETE FROM series WHERE id = ? AND userId = ? AND playlistId = ?", (long) serie.providerId, serie.serieId, serie.episodeNumber);
    }

    @Override
    public void deleteForUser(long userId, long playlistId) {
        execute("DELETE FROM series WHERE userId = ? AND playlistId = ?", userId, playlistId);
    }

    @Override
    public ArrayList<SerieEntity> findBySeason(long userId, long playlistId) {
        return series("SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY saisonN", userId, playlistId);
    }

    @Override
    public int countBySeason(long userId, long playlistId) {
        return (int) count("SELECT COUNT(DISTINCT saisonN) FROM series WHERE userId = ? AND playlistId = ?", userId, playlistId);
    }

    @Override
    public void resetPosition(long userId, long playlistId) {
        run(resetWatchedStatement, userId, playlistId);
    }

    @Override
    public void markWatched(long userId, long playlistId) {
        // Sets the flag on every row of the pair. readSeries exposes isWatched as
        // SerieEntity.favorite.
        execute("UPDATE series SET isWatched = 1 WHERE userId = ? AND playlistId = ?", userId, playlistId);
    }

    @Override
    public ArrayList<SerieEntity> findLatest(long userId, long playlistId) {
        return series("SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC", userId, playlistId);
    }

    /** isWatched is the column of SerieEntity.favorite. */
    @Override
    public void updateFavorite(long userId, int id, long playlistId, boolean favorite) {
        // Four binds in this order: the flag as 1 or 0, the id, userId, then playlistId.
        run(setWatchedStatement, favorite ? 1L : 0L, (long) id, userId, playlistId);
    }

    @Override
    public int countUnwatched(long userId, long playlistId) {
        return (int) count("SELECT COUNT(*) FROM series WHERE userId = ? AND playlistId = ? AND isWatched = 0", userId, playlistId);
    }

    @Override
    public ArrayList<SerieEntity> findUnwatched(long playlistId, long userId) {
        return series("SELECT * FROM series WHERE playlistId = ? AND userId = ? AND isWatched = 0", playlistId, userId);
    }

    @Override
    public ArrayList<SerieEntity> findEpisodes(long userId, long playlistId) {
        return series("SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY saisonN, episodeN", userId, playlistId);
    }

    @Override
    public ArrayList<SerieEntity> findRecent(int limit, long userId) {
        // Across all playlists of the user, newest first.
        return series("SELECT * FROM series WHERE userId = ? ORDER BY dateAjout DESC LIMIT ?", userId, (long) limit);
    }

    @Override
    public SerieEntity findSerie(int id, long userId, long playlistId) {
        ArrayList<SerieEntity> rows = series("SELECT * FROM series WHERE id = ? AND userId = ? AND playlistId = ? LIMIT 1", (long) id, userId, playlistId);
        // LIMIT 1 together with the empty check gives null when no row matches.
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** Deletes the series of this user and playlist whose id is in ids. */
    @Override
    public void updateOrder(List<Integer> ids, long userId, long playlistId) {
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("DELETE FROM series WHERE userId = ? AND playlistId = ? AND id IN (");
        // A null or empty id list binds one NULL and deletes nothing.
        StringUtil.appendPlaceholders(sql, ids == null ? 1 : ids.size());
        sql.append(")");
        execute(sql.toString(), userId, playlistId, ids);
    }

    @Override
    public ArrayList<SerieEntity> findRecentPage(int limit, int offset, long playlistId) {
        // Offset paging by newest dateAjout. Rows added between calls can shift later pages.
        return series("SELECT * FROM series WHERE playlistId = ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?", playlistId, (long) limit, (long) offset);
    }

    @Override
    public ArrayList<SerieEntity> findBySerieId(long userId, long playlistId, long groupId, int limit) {
        return series("SELECT * FROM series WHERE userId = ? AND playlistId = ? AND groupId = ? ORDER BY group_order LIMIT ?", userId, playlistId, groupId, (long) limit);
    }

    @Override
    public ArrayList<ProgramData> findPage(long userId, long playlistId, long afterId, int limit) {
        // Keyset paging: pass the last id of the previous page as afterId, so each page starts
        // after it no matter what was added earlier.
        RoomSQLiteQuery query = query("SELECT id, userId, playlistId, groupId, nom, description FROM series WHERE userId = ? AND playlistId = ? AND id > ? ORDER BY id ASC LIMIT ?", userId, playlistId, afterId, (long) limit);
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            ArrayList<ProgramData> rows = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                ProgramData row = new ProgramData();
                // The six columns fill ProgramData by position: id into position, userId into
                // startTime, playlistId into endTime, groupId into programId. The next afterId is
                // therefore the last row's position.
                row.position = cursor.getInt(0);
                row.startTime = cursor.getLong(1);
                row.endTime = cursor.getLong(2);
                // A series without a group yields a null programId, not 0.
                row.programId = cursor.isNull(3) ? null : Long.valueOf(cursor.getLong(3));
                row.title = cursor.isNull(4) ? null : cursor.getString(4);
                row.description = cursor.isNull(5) ? null : cursor.getString(5);
                rows.add(row);
            }
            return rows;
        } finally {
            // The cursor is closed and the pooled query released even when reading throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public int getEpisodeCount(long playlistId, long userId) {
        return (int) count("SELECT COUNT(*) FROM series WHERE playlistId = ? AND userId = ?", playlistId, userId);
    }

    @Override
    public int countSeasons(long userId, long playlistId) {
        // Counts distinct nomSerie values, while countBySeason counts distinct saisonN values.
        return (int) count("SELECT COUNT(DISTINCT nomSerie) FROM series WHERE userId = ? AND playlistId = ?", userId, playlistId);
    }

    @Override
    public int countItems(long userId, long playlistId) {
        return (int) count("SELECT COUNT(*) FROM series WHERE userId = ? AND playlistId = ?", userId, playlistId);
    }

    @Override
    public int countForPlaylist(long userId, long playlistId) {
        // Same query as countItems.
        return (int) count("SELECT COUNT(*) FROM series WHERE userId = ? AND playlistId = ?", userId, playlistId);
    }

    /** Series per group of the playlist: timestamp = groupId (null for series without a group), count. */
    @Override
    public ArrayList<RefreshState> getCounts(long userId, long playlistId) {
        return groupCounts(query("SELECT groupId, COUNT(id) AS count FROM series WHERE userId = ? AND playlistId = ? GROUP BY groupId", userId, playlistId));
    }

    /** Series entries of each given custom group (timestamp = groupId, count); groups without entries are absent. */
    @Override
    public ArrayList<RefreshState> getCountsForGroups(long userId, List<Long> groupIds) {
        StringBuilder sql = StringUtil.newStringBuilder();
        // contentType is compared upper-cased, so entries typed serie or Serie are counted too.
        sql.append("SELECT c.groupId AS groupId, COUNT(*) AS count FROM series s INNER JOIN custom_group_entries c ON c.contentId = s.id AND c.userId = s.userId AND c.playlistId = s.playlistId WHERE c.userId = ? AND UPPER(c.contentType) = 'SERIE' AND c.groupId IN (");
        // groupIds must not be null. An empty list binds one NULL and returns no rows.
        StringUtil.appendPlaceholders(sql, Math.max(1, groupIds.size()));
        sql.append(") GROUP BY c.groupId");
        return groupCounts(query(sql.toString(), userId, groupIds));
    }

    /** The favourite series of the playlist, counted as findFavorites lists them. */
    @Override
    public int countFavorites(long userId, long playlistId) {
        return (int) count("SELECT COUNT(*) FROM series s INNER JOIN serie_favorites sf ON s.id = sf.serieId AND s.userId = sf.userId AND s.playlistId = sf.playlistId WHERE sf.userId = ? AND sf.playlistId = ? AND sf.isDeleted = 0", userId, playlistId);
    }

    private ArrayList<RefreshState> groupCounts(RoomSQLiteQuery query) {
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            ArrayList<RefreshState> rows = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                RefreshState row = new RefreshState();
                // A NULL groupId stays null, so ungrouped series come back as their own entry.
                row.timestamp = cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0));
                row.count = cursor.getInt(1);
                rows.add(row);
            }
            return rows;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public ArrayList<SerieEntity> findByIds(List<String> tmdbIds, long userId, long playlistId) {
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("SELECT * FROM series WHERE userId = ? AND playlistId = ? AND tmdb_id IN (");
        StringUtil.appendPlaceholders(sql, tmdbIds == null ? 1 : tmdbIds.size());
        sql.append(")");
        return series(sql.toString(), userId, playlistId, tmdbIds);
    }

    @Override
    public ArrayList<SerieEntity> findMatching(SupportSQLiteQuery query) {
        // The caller's query is read as is. A RoomSQLiteQuery passed here is released by
        // readSeries and must not be reused.
        return readSeries(query);
    }

    @Override
    public ArrayList<SerieEntity> findByFilter(SupportSQLiteQuery query) {
        return readSeries(query);
    }

    @Override
    public int countByFilter(SupportSQLiteQuery query) {
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // An empty result counts as 0. The caller's query is not released here.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    @Override
    public int getCount() {
        // Counts across all users and playlists.
        return (int) count("SELECT COUNT(*) FROM series");
    }

    @Override
    public ArrayList<SerieEntity> findSearchPage(long playlistId, long userId, String query, int limit, int offset) {
        // Paged substring search in name order, scoped to one user and playlist.
        return series("SELECT * FROM series WHERE playlistId = ? AND userId = ? AND nom LIKE '%' || ? || '%' ORDER BY nom LIMIT ? OFFSET ?", playlistId, userId, query, (long) limit, (long) offset);
    }

    @Override
    public ArrayList<SerieEntity> search(long playlistId, long userId, String query) {
        return series("SELECT * FROM series WHERE playlistId = ? AND userId = ? AND nom LIKE '%' || ? || '%' ORDER BY nom", playlistId, userId, query);
    }

    /**
     * Sets tmdb_id to newTmdbId on the row when its tmdb_id is still oldTmdbId ("IS" also matches
     * NULL); returns the number of rows changed.
     */
    @Override
    public int countMatching(long userId, String oldTmdbId, String newTmdbId, long playlistId, int id) {
        SupportSQLiteStatement statement = tmdbIdStatement.acquire();
        // Binds follow this order: new id, user, playlist, row id, old id. Either id may be null
        // and binds as NULL.
        bindText(statement, 1, newTmdbId);
        statement.bindLong(2, userId);
        statement.bindLong(3, playlistId);
        statement.bindLong(4, id);
        bindText(statement, 5, oldTmdbId);
        return update(tmdbIdStatement, statement);
    }

    /**
     * Moves the series of one category from the groups in groupIds to the new group; returns the
     * number of rows changed.
     */
    @Override
    public int upsertSerie(long userId, long playlistId, String categoryId, ArrayList groupIds, long newGroupId, String newGroupName, int groupOrder) {
        StringBuilder sql = StringUtil.newStringBuilder();
        sql.append("UPDATE series SET groupId = ?, groupe = ?, group_order = ? WHERE userId = ? AND playlistId = ? AND category_id = ? AND groupId IN (");
        // The placeholder count changes with groupIds, so a statement is compiled for each call
        // instead of using a shared one.
        StringUtil.appendPlaceholders(sql, groupIds == null ? 1 : groupIds.size());
        sql.append(")");
        db.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = db.compileStatement(sql.toString());
        // bindAll expands groupIds after the six fixed values. A null groupIds binds one NULL,
        // matching its single placeholder.
        bindAll(statement, newGroupId, newGroupName, (long) groupOrder, userId, playlistId, categoryId, groupIds);
        db.beginTransaction();
        // Without setTransactionSuccessful, the endTransaction in the finally block rolls the
        // update back.
        try {
            int rows = statement.executeUpdateDelete();
            db.setTransactionSuccessful();
            return rows;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public boolean exists(String groupName) {
        // SQLite returns the comparison as 0 or 1, so non-zero means at least one row has this
        // group name.
        return count("SELECT COUNT(*) > 0 FROM series WHERE groupe = ?", groupName) != 0;
    }

    private void insertOne(Object entity) {
        // Room's guard against this blocking call being made inside a suspending transaction.
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        try {
            insertAdapter.insert(entity);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private void insertList(List<?> entities) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // The whole list shares one transaction, so a failure on any row rolls back every row
            // of the call.
            insertAdapter.insert((Iterable<Object>) entities);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Builds a pooled query from the arguments, and readSeries releases it once read.
     */
    private ArrayList<SerieEntity> series(String sql, Object... args) {
        return readSeries(query(sql, args));
    }

    private ArrayList<SerieEntity> readSeries(SupportSQLiteQuery query) {
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // getColumnIndex answers -1 for an absent column, so partial selects leave those
            // fields at their defaults instead of failing.
            int cId = CursorUtil.getColumnIndex(cursor, "id");
            int cUserId = CursorUtil.getColumnIndex(cursor, "userId");
            int cPlaylistId = CursorUtil.getColumnIndex(cursor, "playlistId");
            int cNom = CursorUtil.getColumnIndex(cursor, "nom");
            int cUrlStream = CursorUtil.getColumnIndex(cursor, "urlStream");
            int cLogoUrl = CursorUtil.getColumnIndex(cursor, "logoUrl");
            int cGroupe = CursorUtil.getColumnIndex(cursor, "groupe");
            int cDescription = CursorUtil.getColumnIndex(cursor, "description");
            int cNote = CursorUtil.getColumnIndex(cursor, "note");
            int cIdGroupe = CursorUtil.getColumnIndex(cursor, "idGroupe");
            int cEpisodeProgress = CursorUtil.getColumnIndex(cursor, "episodeProgress");
            int cEpisodeDuration = CursorUtil.getColumnIndex(cursor, "episodeDuration");
            int cTvgId = CursorUtil.getColumnIndex(cursor, "tvgId");
            int cQualite = CursorUtil.getColumnIndex(cursor, "qualite");
            int cIsWatched = CursorUtil.getColumnIndex(cursor, "isWatched");
            int cBackdropUrl = CursorUtil.getColumnIndex(cursor, "backdropUrl");
            int cTrailerUrl = CursorUtil.getColumnIndex(cursor, "trailerUrl");
            int cDateAjout = CursorUtil.getColumnIndex(cursor, "dateAjout");
            int cExtension = CursorUtil.getColumnIndex(cursor, "extension");
            int cCategoryId = CursorUtil.getColumnIndex(cursor, "category_id");
            int cGroupOrder = CursorUtil.getColumnIndex(cursor, "group_order");
            int cGenres = CursorUtil.getColumnIndex(cursor, "genres");
            int cDateSortie = CursorUtil.getColumnIndex(cursor, "dateSortie");
            int cDureeEpisode = CursorUtil.getColumnIndex(cursor, "dureeEpisode");
            int cActeurs = CursorUtil.getColumnIndex(cursor, "acteurs");
            int cRealisateur = CursorUtil.getColumnIndex(cursor, "realisateur");
            int cNomSerie = CursorUtil.getColumnIndex(cursor, "nomSerie");
            int cSaisonN = CursorUtil.getColumnIndex(cursor, "saisonN");
            int cEpisodeN = CursorUtil.getColumnIndex(cursor, "episodeN");
            int cTitreEpisode = CursorUtil.getColumnIndex(cursor, "titreEpisode");
            int cGroupId = CursorUtil.getColumnIndex(cursor, "groupId");
            int cTmdbId = CursorUtil.getColumnIndex(cursor, "tmdb_id");
            ArrayList<SerieEntity> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                SerieEntity s = new SerieEntity();
                // Columns go to the fields SerieInsertAdapter binds back from, e.g. id to
                // providerId and userId to serieId. Change both sides together so a row survives a
                // read and rewrite.
                if (cId != -1) s.providerId = cursor.getInt(cId);
                if (cUserId != -1) s.serieId = cursor.getLong(cUserId);
                if (cPlaylistId != -1) s.episodeNumber = cursor.getLong(cPlaylistId);
                if (cNom != -1) s.title = text(cursor, cNom);
                if (cUrlStream != -1) s.description = text(cursor, cUrlStream);
                if (cLogoUrl != -1) s.posterUrl = text(cursor, cLogoUrl);
                if (cGroupe != -1) s.group = text(cursor, cGroupe);
                if (cDescription != -1) s.genre = text(cursor, cDescription);
                if (cNote != -1) s.language = text(cursor, cNote);
                if (cIdGroupe != -1) s.year = cursor.getInt(cIdGroupe);
                if (cEpisodeProgress != -1) s.addedTime = cursor.getLong(cEpisodeProgress);
                if (cEpisodeDuration != -1) s.modifiedTime = cursor.getLong(cEpisodeDuration);
                if (cTvgId != -1) s.imageUrl = text(cursor, cTvgId);
                if (cQualite != -1) s.streamUrl = text(cursor, cQualite);
                if (cIsWatched != -1) s.favorite = cursor.getInt(cIsWatched) != 0;
                if (cBackdropUrl != -1) s.director = text(cursor, cBackdropUrl);
                if (cTrailerUrl != -1) s.cast = text(cursor, cTrailerUrl);
                if (cDateAjout != -1) s.seasonCount = cursor.getInt(cDateAjout);
                if (cExtension != -1) s.subtitles = text(cursor, cExtension);
                if (cCategoryId != -1) s.studio = text(cursor, cCategoryId);
                if (cGroupOrder != -1) s.episodeCount = cursor.getInt(cGroupOrder);
                if (cGenres != -1) s.plot = text(cursor, cGenres);
                if (cDateSortie != -1) s.tagline = text(cursor, cDateSortie);
                if (cDureeEpisode != -1) s.position = cursor.getInt(cDureeEpisode);
                if (cActeurs != -1) s.sortKey = text(cursor, cActeurs);
                if (cRealisateur != -1) s.searchKey = text(cursor, cRealisateur);
                if (cNomSerie != -1) s.backdropUrl = text(cursor, cNomSerie);
                if (cSaisonN != -1) s.minAge = cursor.getInt(cSaisonN);
                if (cEpisodeN != -1) s.runtime = cursor.getInt(cEpisodeN);
                if (cTitreEpisode != -1) s.trailerUrl = text(cursor, cTitreEpisode);
                // groupId may be NULL, which maps to a null updatedAt.
                if (cGroupId != -1) s.updatedAt = cursor.isNull(cGroupId) ? null : cursor.getLong(cGroupId);
                if (cTmdbId != -1) s.externalId = text(cursor, cTmdbId);
                list.add(s);
            }
            return list;
        } finally {
            cursor.close();
            // Only pooled Room queries are released here, whether built by this class or passed
            // in.
            if (query instanceof RoomSQLiteQuery) {
                ((RoomSQLiteQuery) query).release();
            }
        }
    }

    /**
     * Writes SerieEntity rows with INSERT_SERIE. Indexes 1 to 32 follow that SQL's column list.
     */
    private static final class SerieInsertAdapter extends EntityInsertionAdapter<Object> {
        SerieInsertAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        protected String createQuery() {
            return INSERT_SERIE;
        }

        @Override
        protected void bind(SupportSQLiteStatement statement, Object entity) {
            SerieEntity s = (SerieEntity) entity;
            // providerId goes to the id column, mirroring readSeries.
            statement.bindLong(1, s.providerId);
            statement.bindLong(2, s.serieId);
            statement.bindLong(3, s.episodeNumber);
            bindText(statement, 4, s.title);
            bindText(statement, 5, s.description);
            bindText(statement, 6, s.posterUrl);
            bindText(statement, 7, s.group);
            bindText(statement, 8, s.genre);
            bindText(statement, 9, s.language);
            statement.bindLong(10, s.year);
            statement.bindLong(11, s.addedTime);
            statement.bindLong(12, s.modifiedTime);
            bindText(statement, 13, s.imageUrl);
            bindText(statement, 14, s.streamUrl);
            statement.bindLong(15, s.favorite ? 1L : 0L);
            bindText(statement, 16, s.director);
            bindText(statement, 17, s.cast);
            statement.bindLong(18, s.seasonCount);
            bindText(statement, 19, s.subtitles);
            bindText(statement, 20, s.studio);
            statement.bindLong(21, s.episodeCount);
            bindText(statement, 22, s.plot);
            bindText(statement, 23, s.tagline);
            statement.bindLong(24, s.position);
            bindText(statement, 25, s.sortKey);
            bindText(statement, 26, s.searchKey);
            bindText(statement, 27, s.backdropUrl);
            statement.bindLong(28, s.minAge);
            statement.bindLong(29, s.runtime);
            bindText(statement, 30, s.trailerUrl);
            // updatedAt is nullable and written as NULL for series without a group.
            if (s.updatedAt == null) {
                statement.bindNull(31);
            } else {
                statement.bindLong(31, s.updatedAt);
            }
            bindText(statement, 32, s.externalId);
        }
    }

    // ---- epg_manual_channel_map (kind 5) ----

    @Override
    public void deleteMapping(long userId, long playlistId, long sourceId, int localChannelId) {
        // Binds user, playlist, localChannelId, then sourceId; localChannelId widens to long.
        run(deleteForChannelSourceStatement, userId, playlistId, localChannelId, sourceId);
    }

    @Override
    public ArrayList getMappings(long userId, long playlistId) {
        // A raw list of EpgManualChannelMapEntity rows for the pair.
        return mappings(query("SELECT * FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ?", userId, playlistId));
    }

    @Override
    public EpgManualChannelMapEntity findMapping(long userId, long playlistId, long sourceId, String sourceChannelId) {
        ArrayList<EpgManualChannelMapEntity> rows = mappings(query("SELECT * FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ? AND sourceId = ? AND sourceChannelId = ? LIMIT 1", userId, playlistId, sourceId, sourceChannelId));
        // Null when no mapping matches.
        return rows.isEmpty() ? null : rows.get(0);
    }

    @Override
    public void deleteMappings(long userId, long playlistId) {
        run(deleteAllStatement, userId, playlistId);
    }

    @Override
    public ArrayList getMappingsByType(int localChannelId, long userId, long playlistId) {
        return mappings(query("SELECT * FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ? AND localChannelId = ?", userId, playlistId, (long) localChannelId));
    }

    @Override
    public long insertMapping(EpgManualChannelMapEntity entity) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            // The rowid SQLite reports for the inserted row, returned only after the transaction
            // is marked successful.
            long rowId = insertAdapter.insertAndReturnId(entity);
            db.setTransactionSuccessful();
            return rowId;
        } finally {
            db.endTransaction();
        }
    }

    /** Removes the mappings whose EPG source is no longer one of the playlist's sources. */
    @Override
    public void deleteMappingsForPlaylist(long userId, long playlistId) {
        // The statement uses the pair twice, so userId and playlistId are bound twice in that
        // order.
        run(deleteOrphanSourceStatement, userId, playlistId, userId, playlistId);
    }

    /** Removes the mappings whose local channel no longer exists. */
    @Override
    public void deleteMappingsForUser(long userId, long playlistId) {
        run(deleteOrphanChannelStatement, userId, playlistId);
    }

    /** The playlist channel a mapping of this EPG channel id points at. */
    @Override
    public ChaineTVEntity findChannelForMapping(long userId, long playlistId, long sourceId, String sourceChannelId) {
        // The join on channel id, user and playlist finds only a channel of the mapping's own
        // playlist. LIMIT 1 picks one row when several match.
        RoomSQLiteQuery query = query("SELECT c.* FROM chaines_tv c INNER JOIN epg_manual_channel_map m ON m.localChannelId = c.id AND m.userId = c.userId AND m.playlistId = c.playlistId WHERE m.sourceId = ? AND m.playlistId = ? AND m.userId = ? AND m.sourceChannelId = ? LIMIT 1", sourceId, playlistId, userId, sourceChannelId);
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // No mapping, or a mapping whose channel is gone, gives null.
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The channel is built from the cursor's current row by ChaineTVDaoImpl.
            return ChaineTVDaoImpl.entityFromCursor(cursor);
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteMappingById(int localChannelId, long userId, long playlistId) {
        // localChannelId binds last, after user and playlist.
        run(deleteForChannelStatement, userId, playlistId, (long) localChannelId);
    }

    @Override
    public EpgManualChannelMapEntity findMappingByType(long userId, long playlistId, long sourceId, int localChannelId) {
        ArrayList<EpgManualChannelMapEntity> rows = mappings(query("SELECT * FROM epg_manual_channel_map WHERE userId = ? AND playlistId = ? AND sourceId = ? AND localChannelId = ? LIMIT 1", userId, playlistId, sourceId, (long) localChannelId));
        return rows.isEmpty() ? null : rows.get(0);
    }

    private ArrayList<EpgManualChannelMapEntity> mappings(RoomSQLiteQuery query) {
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // getColumnIndexOrThrow means every column must be present, so only SELECT * queries
            // fit this reader.
            int cMapId = CursorUtil.getColumnIndexOrThrow(cursor, "mapId");
            int cUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int cPlaylistId = CursorUtil.getColumnIndexOrThrow(cursor, "playlistId");
            int cSourceId = CursorUtil.getColumnIndexOrThrow(cursor, "sourceId");
            int cSourceChannelId = CursorUtil.getColumnIndexOrThrow(cursor, "sourceChannelId");
            int cLocalChannelId = CursorUtil.getColumnIndexOrThrow(cursor, "localChannelId");
            int cLocked = CursorUtil.getColumnIndexOrThrow(cursor, "locked");
            int cUpdatedAt = CursorUtil.getColumnIndexOrThrow(cursor, "updatedAt");
            ArrayList<EpgManualChannelMapEntity> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                EpgManualChannelMapEntity m = new EpgManualChannelMapEntity();
                m.mapId = cursor.getLong(cMapId);
                m.userId = cursor.getLong(cUserId);
                m.playlistId = cursor.getLong(cPlaylistId);
                m.sourceId = cursor.getLong(cSourceId);
                m.sourceChannelId = text(cursor, cSourceChannelId);
                m.localChannelId = cursor.getInt(cLocalChannelId);
                m.locked = cursor.getInt(cLocked) != 0;
                m.updatedAt = cursor.getLong(cUpdatedAt);
                list.add(m);
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }

    /**
     * Binds one mapping for INSERT_MAPPING.
     */
    private static final class MappingInsertAdapter extends EntityInsertionAdapter<Object> {
        MappingInsertAdapter(RoomDatabase database) {
            super(database);
        }

        @Override
        protected String createQuery() {
            return INSERT_MAPPING;
        }

        @Override
        protected void bind(SupportSQLiteStatement statement, Object entity) {
            EpgManualChannelMapEntity m = (EpgManualChannelMapEntity) entity;
            // mapId is passed as is; the SQL turns 0 into NULL.
            statement.bindLong(1, m.mapId);
            statement.bindLong(2, m.userId);
            statement.bindLong(3, m.playlistId);
            statement.bindLong(4, m.sourceId);
            bindText(statement, 5, m.sourceChannelId);
            statement.bindLong(6, m.localChannelId);
            statement.bindLong(7, m.locked ? 1L : 0L);
            statement.bindLong(8, m.updatedAt);
        }
    }

    // ---- trakt_section_snapshots (kind 6) ----

    /** Stamps cachedAt on the rows of one section. */
    @Override
    public void saveSnapshot(long userId, long cachedAt, String contentType, String sectionKey) {
        // Four binds: cachedAt, then user, content type and section key.
        SupportSQLiteStatement statement = touchSectionStatement.acquire();
        statement.bindLong(1, cachedAt);
        statement.bindLong(2, userId);
        bindText(statement, 3, contentType);
        bindText(statement, 4, sectionKey);
        // The row count is discarded, so stamping no rows goes unreported.
        update(touchSectionStatement, statement);
    }

    @Override
    public void deleteByUser(long userId) {
        run(deleteByUserStatement, userId);
    }

    /** Removes the rows cached before the given time. */
    @Override
    public void clearByUser(long cachedBefore) {
        // Only the cut-off is bound and no user narrows the delete.
        run(deleteStaleStatement, cachedBefore);
    }

    @Override
    public void deleteSnapshot(long userId, String contentType, String sectionKey) {
        SupportSQLiteStatement statement = deleteSectionStatement.acquire();
        statement.bindLong(1, userId);
        bindText(statement, 2, contentType);
        bindText(statement, 3, sectionKey);
        update(deleteSectionStatement, statement);
    }

    @Override
    public void saveAll(List snapshots) {
        // Uses insertList, so the whole list is written in one transaction through the adapter
        // made for kind 6.
        insertList(snapshots);
    }

    @Override
    public ArrayList findByType(long userId, String contentType) {
        // Sections in key order, with items in sortOrder within each section.
        return snapshots(query("SELECT * FROM trakt_section_snapshots WHERE userId = ? AND contentType = ? ORDER BY sectionKey, sortOrder", userId, contentType));
    }

    /** Marks the rows of this TMDB id as mapped to a local item; returns the rows changed. */
    @Override
    public int upsertSnapshot(long userId, long mappedPlaylistId, long mappedContentId, String tmdbId, String contentType) {
        SupportSQLiteStatement statement = markMappedStatement.acquire();
        statement.bindLong(1, mappedPlaylistId);
        statement.bindLong(2, mappedContentId);
        statement.bindLong(3, userId);
        bindText(statement, 4, contentType);
        bindText(statement, 5, tmdbId);
        // Returns the rows changed, which is 0 when no snapshot carries this tmdb id.
        return update(markMappedStatement, statement);
    }

    @Override
    public ArrayList findSnapshotItems(long userId, String contentType, String tmdbId) {
        return snapshots(query("SELECT * FROM trakt_section_snapshots WHERE userId = ? AND contentType = ? AND tmdbId = ?", userId, contentType, tmdbId));
    }

    @Override
    public ArrayList findSnapshots(long userId, String contentType, String sectionKey) {
        return snapshots(query("SELECT * FROM trakt_section_snapshots WHERE userId = ? AND contentType = ? AND sectionKey = ? ORDER BY sortOrder", userId, contentType, sectionKey));
    }

    private ArrayList<TraktSectionSnapshotEntity> snapshots(RoomSQLiteQuery query) {
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            // The same all-columns rule as the mapping reader.
            int cUserId = CursorUtil.getColumnIndexOrThrow(cursor, "userId");
            int cContentType = CursorUtil.getColumnIndexOrThrow(cursor, "contentType");
            int cSectionKey = CursorUtil.getColumnIndexOrThrow(cursor, "sectionKey");
            int cItemKey = CursorUtil.getColumnIndexOrThrow(cursor, "itemKey");
            int cSortOrder = CursorUtil.getColumnIndexOrThrow(cursor, "sortOrder");
            int cTraktId = CursorUtil.getColumnIndexOrThrow(cursor, "traktId");
            int cSlug = CursorUtil.getColumnIndexOrThrow(cursor, "slug");
            int cImdbId = CursorUtil.getColumnIndexOrThrow(cursor, "imdbId");
            int cTmdbId = CursorUtil.getColumnIndexOrThrow(cursor, "tmdbId");
            int cTitle = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int cOverview = CursorUtil.getColumnIndexOrThrow(cursor, "overview");
            int cReleaseDate = CursorUtil.getColumnIndexOrThrow(cursor, "releaseDate");
            int cYear = CursorUtil.getColumnIndexOrThrow(cursor, "year");
            int cPosterUrl = CursorUtil.getColumnIndexOrThrow(cursor, "posterUrl");
            int cBackdropUrl = CursorUtil.getColumnIndexOrThrow(cursor, "backdropUrl");
            int cTitleLogoUrl = CursorUtil.getColumnIndexOrThrow(cursor, "titleLogoUrl");
            int cTraktRating = CursorUtil.getColumnIndexOrThrow(cursor, "traktRating");
            int cImdbRating = CursorUtil.getColumnIndexOrThrow(cursor, "imdbRating");
            int cRottenRating = CursorUtil.getColumnIndexOrThrow(cursor, "rottenRating");
            int cInWatchlist = CursorUtil.getColumnIndexOrThrow(cursor, "inWatchlist");
            int cWatched = CursorUtil.getColumnIndexOrThrow(cursor, "watched");
            int cLastWatchedAt = CursorUtil.getColumnIndexOrThrow(cursor, "lastWatchedAt");
            int cNextSeason = CursorUtil.getColumnIndexOrThrow(cursor, "nextSeasonNumber");
            int cNextEpisode = CursorUtil.getColumnIndexOrThrow(cursor, "nextEpisodeNumber");
            int cProgress = CursorUtil.getColumnIndexOrThrow(cursor, "playbackProgressPercent");
            int cPausedAt = CursorUtil.getColumnIndexOrThrow(cursor, "playbackPausedAt");
            int cDuration = CursorUtil.getColumnIndexOrThrow(cursor, "playbackDurationMs");
            int cWatchedEpisodes = CursorUtil.getColumnIndexOrThrow(cursor, "watchedEpisodesJson");
            int cMappedLocally = CursorUtil.getColumnIndexOrThrow(cursor, "mappedLocally");
            int cMappedPlaylistId = CursorUtil.getColumnIndexOrThrow(cursor, "mappedPlaylistId");
            int cMappedContentId = CursorUtil.getColumnIndexOrThrow(cursor, "mappedContentId");
            int cCachedAt = CursorUtil.getColumnIndexOrThrow(cursor, "cachedAt");
            ArrayList<TraktSectionSnapshotEntity> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                TraktSectionSnapshotEntity e = new TraktSectionSnapshotEntity();
                e.userId = cursor.getLong(cUserId);
                e.contentType = text(cursor, cContentType);
                e.sectionKey = text(cursor, cSectionKey);
                e.itemKey = text(cursor, cItemKey);
                e.sortOrder = cursor.getInt(cSortOrder);
                e.traktId = text(cursor, cTraktId);
                e.slug = text(cursor, cSlug);
                e.imdbId = text(cursor, cImdbId);
                e.tmdbId = text(cursor, cTmdbId);
                e.title = text(cursor, cTitle);
                e.overview = text(cursor, cOverview);
                e.releaseDate = text(cursor, cReleaseDate);
                e.year = cursor.getInt(cYear);
                e.posterUrl = text(cursor, cPosterUrl);
                e.backdropUrl = text(cursor, cBackdropUrl);
                e.titleLogoUrl = text(cursor, cTitleLogoUrl);
                // Ratings may be NULL and then stay null; the other numeric columns are read as
                // plain values.
                e.traktRating = cursor.isNull(cTraktRating) ? null : cursor.getDouble(cTraktRating);
                e.imdbRating = cursor.isNull(cImdbRating) ? null : cursor.getDouble(cImdbRating);
                e.rottenRating = cursor.isNull(cRottenRating) ? null : cursor.getInt(cRottenRating);
                e.inWatchlist = cursor.getInt(cInWatchlist) != 0;
                e.watched = cursor.getInt(cWatched) != 0;
                e.lastWatchedAt = text(cursor, cLastWatchedAt);
                e.nextSeasonNumber = cursor.getInt(cNextSeason);
                e.nextEpisodeNumber = cursor.getInt(cNextEpisode);
                e.playbackProgressPercent = cursor.getDouble(cProgress);
                e.playbackPausedAt = text(cursor, cPausedAt);
                e.playbackDurationMs = cursor.getLong(cDuration);
                e.watchedEpisodesJson = text(cursor, cWatchedEpisodes);
                e.mappedLocally = cursor.getInt(cMappedLocally) != 0;
                e.mappedPlaylistId = cursor.getLong(cMappedPlaylistId);
                e.mappedContentId = cursor.getLong(cMappedContentId);
                e.cachedAt = cursor.getLong(cCachedAt);
                list.add(e);
            }
            return list;
        } finally {
            cursor.close();
            query.release();
        }
    }

    // ---- shared Room helpers ----

    /** A query whose arguments are bound in order: Long/Integer, String, null, or a List of them. */
    private static RoomSQLiteQuery query(String sql, Object... args) {
        // One slot per scalar and one per list element, and an empty list still takes one slot.
        // (7L, [a, b, c]) needs 4 slots, and (7L, []) needs 2.
        int count = 0;
        for (Object arg : args) {
            count += arg instanceof List ? Math.max(1, ((List<?>) arg).size()) : 1;
        }
        // acquire draws from Room's pool, so each caller releases the query after reading.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, count);
        bindAll(query, args);
        return query;
    }

    private static void bindAll(SupportSQLiteProgram program, Object... args) {
        int index = 1;
        for (Object arg : args) {
            if (arg instanceof List) {
                List<?> items = (List<?>) arg;
                // An empty list binds one NULL, matching the single placeholder its IN clause was
                // given.
                if (items.isEmpty()) {
                    program.bindNull(index++);
                }
                for (Object item : items) {
                    // Elements bind one after another, so later arguments shift by the list's
                    // size.
                    bindValue(program, index++, item);
                }
            } else {
                bindValue(program, index++, arg);
            }
        }
    }

    private static void bindValue(SupportSQLiteProgram program, int index, Object value) {
        if (value == null) {
            program.bindNull(index);
        } else if (value instanceof Number) {
            // Any Number binds through longValue: Integer and Long alike bind as integers, and a
            // fractional value would be cut.
            program.bindLong(index, ((Number) value).longValue());
        } else {
            // Any other value binds as its toString text.
            program.bindString(index, value.toString());
        }
    }

    private static void bindText(SupportSQLiteProgram program, int index, String value) {
        // A null value becomes SQL NULL instead of being passed to bindString.
        if (value == null) {
            program.bindNull(index);
        } else {
            program.bindString(index, value);
        }
    }

    /**
     * Reads a NULL column as null instead of relying on getString for NULL.
     */
    private static String text(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    /**
     * Returns the first column of the first row, or 0 when no row comes back. The COUNT queries,
     * exists and maxUpdatedAt share it.
     */
    private long count(String sql, Object... args) {
        RoomSQLiteQuery query = query(sql, args);
        db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(db, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    private void execute(String sql, Object... args) {
        db.assertNotSuspendingTransaction();
        // A fresh statement for each call, not a shared one, since the SQL and placeholder count
        // vary.
        SupportSQLiteStatement statement = db.compileStatement(sql);
        bindAll(statement, args);
        db.beginTransaction();
        try {
            statement.executeUpdateDelete();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Binds the values at indexes 1..n in the order given; the holder's SQL fixes what each index
     * means.
     */
    private void run(SharedSQLiteStatement holder, long... values) {
        SupportSQLiteStatement statement = holder.acquire();
        for (int i = 0; i < values.length; i++) {
            statement.bindLong(i + 1, values[i]);
        }
        // update releases the statement back to this same holder.
        update(holder, statement);
    }

    private int update(SharedSQLiteStatement holder, SupportSQLiteStatement statement) {
        db.assertNotSuspendingTransaction();
        db.beginTransaction();
        try {
            int rows = statement.executeUpdateDelete();
            db.setTransactionSuccessful();
            return rows;
        } finally {
            db.endTransaction();
            // In finally, so the shared statement goes back to its holder even when
            // executeUpdateDelete throws.
            holder.release(statement);
        }
    }

    @Override
    public long maxUpdatedAt(long userId) {
        // COALESCE gives 0 when the user has no series, and count returns it as a long.
        return count("SELECT COALESCE(MAX(dateAjout), 0) FROM series WHERE userId = ?", userId);
    }

    @Override
    public ArrayList<SerieEntity> getSeriesByPattern(long userId, String pattern) {
        // pattern is the LIKE pattern itself, so the caller supplies any wildcards; at most 60
        // rows come back.
        return series("SELECT * FROM series WHERE userId = ? AND nom LIKE ? LIMIT ?", userId, pattern, 60L);
    }

    @Override
    public ArrayList<SerieEntity> seriesPageForUser(int limit, int offset, long userId, long playlistId) {
        // Same paging as findRecentPage, narrowed to one user.
        return series("SELECT * FROM series WHERE userId = ? AND playlistId = ? ORDER BY dateAjout DESC LIMIT ? OFFSET ?", userId, playlistId, (long) limit, (long) offset);
    }
}
