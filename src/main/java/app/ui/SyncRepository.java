package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.lifecycle.MutableLiveData;

import app.dao.MediaRef;
import app.dispatch.RunnableDispatcher;
import app.privavia.sync.PrivaViaRepository;
import app.query.AppProvider;
import app.ratings.CandidateItem;
import app.sync.SyncImporter;

import com.albevo.wavetvplayer.R;

import trakt.sync.SyncResult;
import trakt.sync.TraktSyncManager;
import trakt.sync.TraktSyncRunner;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import app.content.MyWaveLookup;
import app.dao.SyncManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The My Wave integration sync hub. Each request is a PendingTask: it is cached under its key and
 * becomes the known (latest) task, results come back through postResult, which posts a
 * DeferredTask to the main thread, and publishState puts the task's state into syncState. The
 * pending RunnableDispatcher (kind 8) then ticks the state down until the cooldown stored under
 * nextKey has run out.
 *
 * Built with kind 1 (MyWaveViewModel's Simkl section cache) the same fields hold the section
 * loader's state instead: prefs the Simkl SyncManager, handler the MyWaveLookup, traktSyncer the
 * label of the session the caches belong to, flags and traktClient ConcurrentHashMaps, syncState
 * the AtomicLong generation, and executor runs the section fetches.
 */
public final class SyncRepository {
    public static volatile SyncRepository instance;

    public final Context context;
    /** SharedPreferences holding the next-sync time per mode and group (nextKey). */
    public Object prefs;
    /** The PrivaVia repository (mode 3 list requests). */
    public Object flags;
    /** The Trakt sync manager (mode 2). */
    public Object traktSyncer;
    /** Tasks by PendingTask.cacheKey until their result is published. */
    public final ConcurrentHashMap itemCache = new ConcurrentHashMap();
    /** MutableLiveData of PlaybackState: playlistId = group, position = mode, seriesId = start. */
    public Object syncState;
    /** Main-thread Handler. */
    public Object handler;
    /** The cooldown ticker, RunnableDispatcher kind 8. */
    public Object pending;
    /** The latest requested PendingTask. */
    public Object knownItems;
    /** Kind 1: runs SectionFetchTask / SectionPageTask. */
    public ExecutorService executor;
    /** Kind 1: section sizes by "type:section" key. */
    public Object traktClient;

    public SyncRepository(Context context) {
        this.context = context.getApplicationContext();
        this.prefs = this.context.getSharedPreferences("my_wave_sync", Context.MODE_PRIVATE);
        this.flags = PrivaViaRepository.getInstance(this.context);
        this.traktSyncer = new TraktSyncManager(this.context);
        this.syncState = new MutableLiveData<PlaybackState>();
        this.handler = new Handler(Looper.getMainLooper());
        this.pending = new RunnableDispatcher(this, 8);
        this.executor = Executors.newSingleThreadExecutor();
    }

    /** Kind 1, the Simkl section cache (see the class comment). */
    public SyncRepository(Context context, int kind) {
        this.context = context.getApplicationContext();
        this.prefs = new SyncManager(this.context);
        this.handler = new MyWaveLookup(this.context);
        this.traktSyncer = "";
        this.flags = new ConcurrentHashMap();
        this.traktClient = new ConcurrentHashMap();
        this.syncState = new AtomicLong();
        this.executor = Executors.newSingleThreadExecutor();
    }

    public static SyncRepository getInstance(Context context) {
        SyncRepository repository = instance;
        if (repository == null) {
            synchronized (SyncRepository.class) {
                repository = instance;
                if (repository == null) {
                    repository = new SyncRepository(context);
                    instance = repository;
                }
            }
        }
        return repository;
    }

    public final TraktSyncManager getTraktSyncer() {
        return (TraktSyncManager) this.traktSyncer;
    }

    /** Preference key of the next allowed sync time (wall clock, ms) for a mode and group. */
    public static String nextKey(int mode, long groupId) {
        return "next_sync_" + mode + "_" + groupId;
    }

    /**
     * The key of a title's entry in itemCache: its type and item key, as MyWaveFragment.buildCacheKey
     * forms it ("" for no item).
     */
    public static String cacheKey(MediaItem2 item) {
        return item == null ? "" : item.type + ":" + item.buildKey();
    }

    /**
     * A task stays current while it is the latest request and its two-minute deadline has not
     * passed.
     */
    public final boolean isStillCurrent(PendingTask task) {
        return task != null && this.knownItems == task && SystemClock.elapsedRealtime() < task.deadline;
    }

    /** The integrations need the same premium check as the PrivaVia repository's requirePremium. */
    public final boolean isSignedIn() {
        try {
            ((PrivaViaRepository) this.flags).requirePremium();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Whole seconds left until the next sync of this mode and group is allowed; 0 when none. */
    public final int remainingCooldown(int mode, long groupId) {
        long next = ((SharedPreferences) this.prefs).getLong(nextKey(mode, groupId), 0L);
        long remaining = next - System.currentTimeMillis();
        if (remaining <= 0L) {
            return 0;
        }
        return (int) Math.min(Integer.MAX_VALUE, (remaining + 999L) / 1000L);
    }

    /**
     * Requests a sync of the given source mode for a playlist, under the profile groupId. A request
     * equal to one still running is dropped; during the cooldown the request only publishes the
     * idle state, which the ticker counts down. Otherwise it becomes the latest task, shows as
     * running, and SyncTask mode 0 runs it off the main thread.
     */
    public final void requestSync(int mode, long playlistId, long groupId) {
        PendingTask task = new PendingTask(groupId, playlistId, playlistId, mode);
        PendingTask running = (PendingTask) this.itemCache.get(task.cacheKey);
        if (running != null && isStillCurrent(running)) {
            return;
        }
        this.knownItems = task;
        if (remainingCooldown(mode, groupId) > 0) {
            publishState(task, 1, 0, false);
            return;
        }
        this.itemCache.put(task.cacheKey, task);
        publishState(task, 2, R.string.my_wave_sync_running, false);
        this.executor.execute(new SyncTask(this, task, 0));
    }

    /**
     * The Trakt sync (mode 2) of the task's profile, on the executor. A sync refused because
     * another one or a playlist update is running is tried once more two seconds later (SyncTask
     * mode 1 passes retried = true); the result is posted as done (3) or failed (4).
     */
    public final void runSync(PendingTask task, boolean retried) {
        this.executor.execute(() -> {
            if (!isStillCurrent(task)) {
                postResult(task, 1, 0, false);
                return;
            }
            SyncResult result = new TraktSyncRunner(getTraktSyncer()).syncUser(task.groupId, false, true);
            if (result.value != null && result.retryable && !retried) {
                ((Handler) this.handler).postDelayed(new SyncTask(this, task, 1), 2000L);
                return;
            }
            postResult(task, result.value == null ? 3 : 4, result.value == null ? 0 : R.string.trakt_sync_failed, false);
        });
    }

    /** Results are published on the main thread. */
    public final void postResult(PendingTask task, int status, int messageRes, boolean flag) {
        ((Handler) this.handler).post(new DeferredTask(this, task, status, messageRes, flag));
    }

    /**
     * Sets the task's state (message in retries, flag in isPaused); a done state (3) lasts until
     * the cooldown ends. The ticker is restarted to count the state down.
     */
    public final void publishState(PendingTask task, int status, int messageRes, boolean flag) {
        long resumeAt = SystemClock.elapsedRealtime() + remainingCooldown(task.mode, task.groupId) * 1000L;
        ((MutableLiveData) this.syncState).setValue(new PlaybackState(task.groupId, task.mode, task.startTime, status, messageRes, flag, resumeAt));
        Handler handler = (Handler) this.handler;
        Runnable ticker = (Runnable) this.pending;
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    /**
     * Kind 1: the session's stored bindings of this content type (movies, or shows and anime) as
     * {playlist id, content id} pairs, the stream references the section lookup adds local items
     * from. Only bindings with both ids positive, in the given playlist (0: all), are given.
     */
    public final ArrayList loadBindings(StreamKey session, ContentType type, long playlistId) throws JSONException {
        ArrayList bindings = new ArrayList();
        List<JSONObject> entries = ((SyncImporter) ((SyncManager) this.prefs).generation).listEntries(session, "bindings");
        for (JSONObject entry : entries) {
            MediaRef ref = MediaRef.fromJson(entry);
            if ("movie".equals(ref.type) != (type == ContentType.MOVIE)) {
                continue;
            }
            if (ref.playlistId > 0L && ref.contentId > 0L && (AppProvider.isAllPlaylists(playlistId) || ref.playlistId == playlistId)) {
                bindings.add(new long[]{ref.playlistId, ref.contentId});
            }
        }
        return bindings;
    }

    /** Message for a failed PrivaVia request, from the repository's error code. */
    public static int errorMessageFor(Throwable error) {
        if (error == null) {
            return R.string.privavia_error;
        }
        String code = PrivaViaRepository.errorCode(error);
        if ("network_unavailable".equals(code)) {
            return R.string.cloud_sync_error_network;
        }
        if ("premium_required".equals(code)) {
            return R.string.my_wave_integrations_premium_message;
        }
        return R.string.privavia_error;
    }

    /**
     * Kind 1: the Simkl home sections of a content type, built from what the session stores: the
     * paused titles ("playback", newest first) as "continue"; for shows, the library's shows being
     * watched as "upnext" (some episodes watched) and "start" (none yet); the library's plan-to-watch
     * titles as "watchlist"; the other watched ones as "history" (last watched first); each pinned list's
     * stored items as "list:" plus its id. The trending sections "week" and "month" have no stored
     * list and stay empty. Keys come in the stored layout's order ("meta", "layout:" + type, as My
     * Wave's section order dialog saves it), then the rest in this order; hidden keys are left out.
     * An entry bound to a local title carries that binding's "playlist" and "content".
     */
    public final LinkedHashMap<String, List<JSONObject>> buildHomeSections(StreamKey session, ContentType type) throws JSONException {
        SyncImporter store = (SyncImporter) ((SyncManager) this.prefs).generation;
        boolean movies = type == ContentType.MOVIE;
        HashMap<String, JSONObject> bindings = new HashMap<>();
        for (JSONObject binding : store.listEntries(session, "bindings")) {
            bindings.putIfAbsent(linkKey(MediaRef.fromJson(binding)), binding);
        }
        LinkedHashMap<String, List<JSONObject>> lists = new LinkedHashMap<>();
        LinkedHashMap<String, JSONObject> paused = new LinkedHashMap<>();
        List<JSONObject> playback = store.listEntries(session, "playback");
        playback.sort(newestFirst("paused_at"));
        for (JSONObject entry : playback) {
            String key = linkKey(entryRef(entry, type));
            if (key != null && "movie".equals(entryType(entry, type)) == movies) {
                paused.putIfAbsent(key, entry);
            }
        }
        lists.put("continue", new ArrayList<>(paused.values()));
        List<JSONObject> library = new ArrayList<>();
        for (JSONObject entry : store.listEntries(session, "library")) {
            if ("movie".equals(entryType(entry, type)) == movies) {
                library.add(entry);
            }
        }
        if (!movies) {
            ArrayList<JSONObject> upNext = new ArrayList<>();
            ArrayList<JSONObject> start = new ArrayList<>();
            for (JSONObject entry : library) {
                if ("watching".equals(entry.optString("status"))) {
                    (entry.optInt("watched_episodes_count", 0) > 0 ? upNext : start).add(entry);
                }
            }
            upNext.sort(newestFirst("last_watched_at"));
            start.sort(newestFirst("added_to_watchlist_at"));
            lists.put("upnext", upNext);
            lists.put("start", start);
        }
        ArrayList<JSONObject> watchlist = new ArrayList<>();
        ArrayList<JSONObject> history = new ArrayList<>();
        for (JSONObject entry : library) {
            if ("plantowatch".equals(entry.optString("status"))) {
                watchlist.add(entry);
            } else if (!"watching".equals(entry.optString("status")) && !MediaRef.readTrimmedId(entry, "last_watched_at").isEmpty()) {
                history.add(entry);
            }
        }
        watchlist.sort(newestFirst("added_to_watchlist_at"));
        history.sort(newestFirst("last_watched_at"));
        lists.put("watchlist", watchlist);
        lists.put("week", new ArrayList<>());
        lists.put("month", new ArrayList<>());
        lists.put("history", history);
        for (JSONObject pin : store.listEntries(session, "pins")) {
            String listKey = "list:" + MediaRef.readTrimmedId(pin, "id");
            ArrayList<JSONObject> items = new ArrayList<>();
            for (JSONObject entry : store.listEntries(session, listKey)) {
                if ("movie".equals(entryType(entry, type)) == movies) {
                    items.add(entry);
                }
            }
            lists.put(listKey, items);
        }
        JSONObject layout = store.fetchSnapshot(session, "meta", "layout:" + type.name());
        ArrayList<String> hidden = com.bumptech.glide.d_2.optStringList(layout, "hidden");
        ArrayList<String> order = com.bumptech.glide.d_2.optStringList(layout, "order");
        for (String key : lists.keySet()) {
            if (!order.contains(key)) {
                order.add(key);
            }
        }
        LinkedHashMap<String, List<JSONObject>> sections = new LinkedHashMap<>();
        for (String key : order) {
            List<JSONObject> entries = lists.get(key);
            if (entries == null || hidden.contains(key)) {
                continue;
            }
            ArrayList<JSONObject> linked = new ArrayList<>();
            for (JSONObject entry : entries) {
                JSONObject binding = bindings.get(linkKey(entryRef(entry, type)));
                if (binding != null) {
                    entry = new JSONObject(entry.toString())
                        .put("playlist", binding.optLong("playlist", -1L))
                        .put("content", binding.optLong("content", -1L));
                }
                linked.add(entry);
            }
            sections.put(key, linked);
        }
        return sections;
    }

    /**
     * The lookup's candidates of stored Simkl entries: one per entry with a TMDB id that fits an
     * int, with the title and year the entry stores.
     */
    public static ArrayList<CandidateItem> toSearchResults(List<JSONObject> entries) {
        ArrayList<CandidateItem> candidates = new ArrayList<>();
        for (JSONObject entry : entries) {
            JSONObject media = mediaOf(entry);
            String tmdbId = media == null ? "" : MediaRef.sanitizeNumericId(MediaRef.readTrimmedId(media.optJSONObject("ids"), "tmdb"));
            if (!tmdbId.isEmpty() && Long.parseLong(tmdbId) <= Integer.MAX_VALUE) {
                candidates.add(new CandidateItem(0.0, Integer.parseInt(tmdbId), media.optString("title", ""), null,
                    media.optInt("year", 0) > 0 ? String.valueOf(media.optInt("year")) : null, null, null));
            }
        }
        return candidates;
    }

    /** Kind 1: keeps the local titles the lookup found through bindings, by "playlist:content". */
    public final void linkEntries(List items) {
        for (MediaItem2 item : (List<MediaItem2>) items) {
            ((ConcurrentHashMap) this.flags).put(item.localId + ":" + item.localPosition, item);
        }
    }

    /**
     * Kind 1: the row items of stored Simkl entries, in entry order, one per title. An entry takes
     * the lookup's result of its TMDB id; a bound entry takes its local title instead when the
     * result is missing or not playable (as the PrivaVia rows do). An entry with neither is left out
     * when it has a TMDB id or the host asks for local matches, and shows its stored title
     * otherwise. A paused entry carries its progress (and episode). Each item's Simkl identity is
     * kept in itemCache under cacheKey(item), where My Wave's watchlist toggle reads it.
     */
    public final ArrayList<MediaItem2> buildItems(List<JSONObject> entries, List results, ContentType type, ItemHost host) {
        HashMap<String, MediaItem2> byTmdb = new HashMap<>();
        for (MediaItem2 result : (List<MediaItem2>) results) {
            if (result.tmdbId != null) {
                byTmdb.putIfAbsent(result.tmdbId, result);
            }
        }
        ArrayList<MediaItem2> items = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (JSONObject entry : entries) {
            JSONObject media = mediaOf(entry);
            MediaRef ref = entryRef(entry, type);
            if (media == null || ref == null) {
                continue;
            }
            long playlistId = entry.optLong("playlist", -1L);
            long contentId = entry.optLong("content", -1L);
            MediaItem2 item = ref.tmdbId.isEmpty() ? null : byTmdb.get(ref.tmdbId);
            if (playlistId > 0L && contentId > 0L) {
                MediaItem2 local = (MediaItem2) ((ConcurrentHashMap) this.flags).get(playlistId + ":" + contentId);
                if (local != null && (item == null || !item.playable)) {
                    item = local;
                }
            }
            String title = media.optString("title", "").trim();
            if (item == null && (!ref.tmdbId.isEmpty() || host.requireLocalMatch || title.isEmpty())) {
                continue;
            }
            JSONObject episode = entry.optJSONObject("episode");
            ClampedPercent progress = !entry.has("progress") ? null : new ClampedPercent((int) Math.round(entry.optDouble("progress", 0.0)),
                episode == null ? null : this.context.getString(R.string.episode_number_format, episode.optInt("season"), episode.optInt("number")));
            item = item == null
                ? new MediaItem2(null, title, null, media.optInt("year", 0) > 0 ? String.valueOf(media.optInt("year")) : null, 0.0,
                    null, null, null, null, null, false, true, false, type, null, false, -1L, -1L, progress, false)
                : progress == null ? item
                : new MediaItem2(item.tmdbId, item.title, item.description, item.releaseDate, item.rating, item.posterUrl,
                    item.backdropUrl, item.logoUrl, item.trailerUrl, item.thumbnailUrl, item.playable, item.watchable, item.hero,
                    type, item.genres, item.local, item.localId, item.localPosition, progress, false);
            if (seen.add(item.buildKey())) {
                items.add(item);
                this.itemCache.put(cacheKey(item), new MediaRef(ref.type, ref.simklId, ref.tmdbId, ref.imdbId, ref.tvdbId,
                    null, null, playlistId, contentId, false));
            }
        }
        return items;
    }

    /** The title object of a stored entry: its "movie" or "show", or the entry itself (list items). */
    private static JSONObject mediaOf(JSONObject entry) {
        JSONObject media = entry.optJSONObject("movie");
        if (media == null) {
            media = entry.optJSONObject("show");
        }
        return media == null && entry.has("ids") ? entry : media;
    }

    /** "movie", "show" or "anime": the library's list type, else the entry's type (an episode is a show's). */
    private static String entryType(JSONObject entry, ContentType type) {
        String kind = entry.optString("_wave_type", entry.optString("type", ""));
        if ("movie".equals(kind) || "show".equals(kind) || "anime".equals(kind)) {
            return kind;
        }
        return "episode".equals(kind) || type != ContentType.MOVIE ? "show" : "movie";
    }

    private static MediaRef entryRef(JSONObject entry, ContentType type) {
        return MediaRef.fromSimklIds(mediaOf(entry), entryType(entry, type));
    }

    /** A title's key across movies and shows (anime counts as a show), season and episode left out. */
    private static String linkKey(MediaRef ref) {
        if (ref == null) {
            return null;
        }
        return ("movie".equals(ref.type) ? "movie" : "show") + ref.withoutSeasonEpisode().baseKey().substring(ref.type.length());
    }

    /** Newest first by an ISO date field; entries without it go last. */
    private static Comparator<JSONObject> newestFirst(String field) {
        return (a, b) -> b.optString(field, "").compareTo(a.optString(field, ""));
    }
}
