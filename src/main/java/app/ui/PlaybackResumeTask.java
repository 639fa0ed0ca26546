/*
 * Task with two behaviours, chosen by the constructor that built it; get and run both run it, and
 * any throwable is rethrown unchecked. State 0 turns one JSON item into a media item. It guesses
 * movie or TV from the JSON, parses the item, looks it up by IMDb id when no TMDB id is known,
 * then fetches details and returns the first result or null. State 1 finds a remote resume point.
 * It picks the freshest remote playback entry among the content's bindings. It drops that entry if
 * local progress is newer, or if a queued watched, clear or resume report is at least as new.
 * Otherwise it returns a SeekTarget built from the entry's percent.
 */
package app.ui;

import android.content.Context;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;

import app.dao.SyncManager;
import app.playback.MediaUtils;
import app.onboarding.callbacks.LatencyCache;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.MediaId;
import app.privavia.sync.PlaybackEntry;
import app.privavia.sync.SeekTarget;
import app.privavia.sync.PrivaViaOutboxWorker;
import app.privavia.sync.SyncReporter;
import app.privavia.sync.ThrowingTask;
import app.util.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONObject;

import v4.JsonUtil;

public final class PlaybackResumeTask implements ThrowingSupplier, ThrowingTask {

    /**
     * 0 selects the item-lookup path and 1 the resume-point path. The Object fields below hold
     * different types in each state and are cast back in run.
     */
    public final int state;
    public final Object owner;
    public final Object target;
    public final Object data;
    public final Object filter;
    public final Object extra;
    public final long startTime;
    public final long endTime;

    public PlaybackResumeTask(SyncManager activity, StreamKey session, JSONObject json, ContentType contentType, long startTime, long endTime, ItemHost itemHost) {
        this.state = 0;
        this.owner = activity;
        this.target = session;
        this.data = json;
        this.filter = contentType;
        this.startTime = startTime;
        this.endTime = endTime;
        this.extra = itemHost;
    }

    public PlaybackResumeTask(PrivaViaRepository repository, LatencyCache session, long startTime, long endTime, String mediaType, Integer season, Integer episode) {
        this.state = 1;
        this.owner = repository;
        this.target = session;
        this.startTime = startTime;
        this.endTime = endTime;
        this.data = mediaType;
        this.filter = season;
        this.extra = episode;
    }

    /**
     * Runs the same work as run, for the supplier interface.
     */
    @Override
    public final Object get() {
        return run();
    }

    @Override
    public final Object run() {
        try {
            switch (state) {
                case 0: {
                    SyncManager activity = (SyncManager) this.owner;
                    StreamKey session = (StreamKey) this.target;
                    JSONObject json = (JSONObject) this.data;
                    ContentType contentType = (ContentType) this.filter;
                    long startTime = this.startTime;
                    ItemHost itemHost = (ItemHost) this.extra;
                    activity.ensureSession(session);
                    String mediaType = MediaUtils.optFirstNonNullString(json, "mediatype", "media_type", "type");
                    // Explicit movie or show objects, and media type strings, override the
                    // contentType passed in. For example, mediatype "episode" gives TV, and an
                    // unrecognised type keeps the caller's value.
                    if (json.optJSONObject("movie") != null || "movie".equals(mediaType)) {
                        contentType = ContentType.MOVIE;
                    } else if (json.optJSONObject("show") != null || "show".equals(mediaType) || "tv".equals(mediaType) || "episode".equals(mediaType) || "season".equals(mediaType)) {
                        contentType = ContentType.TV;
                    }
                    // Wraps the single object as {"items":[json]} so the list parser can be reused
                    // for one item.
                    ArrayList mediaItems = MediaUtils.parseMediaItems(new JSONObject().put("items", new JSONArray().put(json)), contentType, false, false);
                    if (mediaItems.isEmpty()) {
                        return null;
                    }
                    MediaId mediaId = ((TmdbMovieMapper) mediaItems.get(0)).source;
                    String tmdbId = mediaId.tmdbId;
                    String imdbId = mediaId.imdbId;
                    if (tmdbId.isEmpty() && !imdbId.isEmpty()) {
                        // Only an IMDb id is known: look the item up by it before fetching
                        try {
                            String type = mediaId.mediaType;
                            PrivaViaRepository repository = (PrivaViaRepository) activity.store;
                            List ids = Collections.singletonList(imdbId);
                            JSONObject response = (JSONObject) repository.fetchAsync(repository.ioExecutor, startTime, new androidx.fragment.app.SharedCallbacks(16, repository, "imdb", type, new ArrayList(ids))).get();
                            activity.cacheItems(session, type, response);
                        } catch (Exception e) {
                            // A failed IMDb lookup does not end the task: the session is checked
                            // again and the detail fetch below still runs.
                            activity.ensureSession(session);
                        }
                    }
                    // Results are read back from the group's own mediaItems list after the fetch,
                    // not taken from a return value.
                    ItemGroup itemGroup = new ItemGroup(null, null, mediaItems, false);
                    activity.fetchItemsForGroups(session, Collections.singletonList(itemGroup), contentType, this.endTime, itemHost);
                    List results = itemGroup.mediaItems;
                    if (results.isEmpty()) {
                        return null;
                    }
                    return results.get(0);
                }
                default: {
                    PrivaViaRepository repository = (PrivaViaRepository) this.owner;
                    LatencyCache session = (LatencyCache) this.target;
                    String mediaType = (String) this.data;
                    Integer season = (Integer) this.filter;
                    Integer episode = (Integer) this.extra;
                    repository.checkSession(session);
                    Context context = repository.context;
                    // Remote playback entries from the "/sync/playback" snapshot, indexed by key
                    // for findEntry.
                    LinkedHashMap entries = JsonUtil.indexByKey(JsonUtil.parseEntries(repository.loadSnapshot(session, "/sync/playback")));
                    List<PrivaViaBindingEntity> bindings = repository.getDao().findBindingsForContent(session.maxSize, (String) session.store, session.currentSize, this.startTime, this.endTime, mediaType);
                    MediaId bestId = null;
                    PlaybackEntry bestEntry = null;
                    for (PrivaViaBindingEntity binding : bindings) {
                        Integer bindingSeason = binding.season;
                        // A binding with no season or episode matches any request. Otherwise the
                        // value must equal the requested one, so a null request fails against a
                        // binding with a value.
                        if (bindingSeason == null || Objects.equals(season, bindingSeason)) {
                            Integer bindingEpisode = binding.episode;
                            if (bindingEpisode == null || Objects.equals(episode, bindingEpisode)) {
                                MediaId candidate = new MediaId(mediaType, binding.tmdbId, binding.imdbId, season, episode, this.startTime, this.endTime);
                                PlaybackEntry entry = JsonUtil.findEntry(entries, candidate);
                                // Keeps the entry with the largest updatedAt; on a tie the first
                                // one found stays.
                                if (entry != null && (bestEntry == null || entry.updatedAt > bestEntry.updatedAt)) {
                                    bestId = candidate;
                                    bestEntry = entry;
                                }
                            }
                        }
                    }
                    if (bestEntry == null) {
                        return null;
                    }
                    double percent = bestEntry.progress;
                    long remoteUpdatedAt = bestEntry.updatedAt;
                    // Rejects unset timestamps, timestamps more than 300000 ms (5 minutes) in the
                    // future, and progress outside the open range (0, 100). For example, 100.0 is
                    // not resumed.
                    if (remoteUpdatedAt <= 0 || remoteUpdatedAt > System.currentTimeMillis() + 300000 || percent <= 0.0d || percent >= 100.0d) {
                        return null;
                    }
                    // Stays 0 when no local progress row exists, so any positive remote time
                    // passes the comparison below.
                    long localUpdatedAt = 0;
                    boolean untouched = false;
                    if ("movie".equals(mediaType)) {
                        FilmProgressEntity progress = AppDatabase.getInstance(context).filmProgressDao().findFilmProgress((int) this.endTime, session.maxSize, this.startTime);
                        if (progress != null) {
                            localUpdatedAt = progress.updatedAt;
                            // Untouched means the local row holds no progress, duration or state
                            // flags.
                            untouched = (progress.dirty || progress.isDeleted || progress.isWatched || progress.duration > 0 || progress.progress != 0) ? false : true;
                        }
                    } else {
                        // For shows the episode row must exist, because its progress is looked up
                        // by episodeKey.
                        EpisodeEntity episodeEntity = AppDatabase.getInstance(context).episodeDao().findByNumber(session.maxSize, this.startTime, String.valueOf(this.endTime), season, episode);
                        if (episodeEntity == null) {
                            return null;
                        }
                        EpisodeProgressEntity progress = AppDatabase.getInstance(context).episodeProgressDao().findProgress(session.maxSize, this.startTime, episodeEntity.episodeKey);
                        if (progress != null) {
                            localUpdatedAt = progress.updatedAt;
                            untouched = (progress.dirty || progress.isDeleted || progress.isWatched || progress.duration > 0 || progress.progress != 0) ? false : true;
                        }
                    }
                    // Remote wins only when it is strictly newer, or equal while the local row is
                    // untouched. For example, remote 1000 against local 1000 with progress 40
                    // returns null.
                    if (remoteUpdatedAt < localUpdatedAt || remoteUpdatedAt == localUpdatedAt && !untouched) {
                        return null;
                    }
                    // Skip the resume point if a newer watched/clear change or resume report is already queued
                    SyncReporter reporter = repository.queueRecorder;
                    // Checks the exact id, then a season-level id if a season is set, then the
                    // show-level id if the id has an episode. A queued change on any of them can
                    // cover this item.
                    ArrayList<MediaId> candidates = new ArrayList<>();
                    candidates.add(bestId);
                    Integer bestSeason = bestId.season;
                    if (bestSeason != null) {
                        candidates.add(new MediaId(bestId.mediaType, bestId.tmdbId, bestId.imdbId, bestSeason, null, -1L, -1L));
                    }
                    if (bestId.hasEpisode()) {
                        candidates.add(new MediaId(bestId.mediaType, bestId.tmdbId, bestId.imdbId, null, null, -1L, -1L));
                    }
                    boolean superseded = false;
                    candidateLoop:
                    for (MediaId candidate : candidates) {
                        // Each id is tried by its full key and, when an IMDb id exists, by its
                        // IMDb-only key; empty keys are skipped.
                        String[] keys = {candidate.key(),
                                candidate.imdbId.isEmpty() ? "" : new MediaId(candidate.mediaType, "", candidate.imdbId, candidate.season, candidate.episode, -1L, -1L).key()};
                        for (String key : keys) {
                            if (key.isEmpty()) {
                                continue;
                            }
                            for (String prefix : new String[] {"watched:", "playback:"}) {
                                PrivaViaOutboxEntity outbox = reporter.store.getDao().findOutboxEntry(session.maxSize, session.currentSize, (String) session.store, Strings.concat(prefix, key));
                                // Only "/scrobble/clear" and "/sync/watched" outbox rows count;
                                // other queued content types are ignored.
                                if (outbox == null || !outbox.contentType.equals("/scrobble/clear") && !outbox.contentType.startsWith("/sync/watched")) {
                                    continue;
                                }
                                JSONObject payload = SyncReporter.parseJson(outbox.body);
                                MediaId queued = JsonUtil.parseMediaId(payload);
                                if (queued == null) {
                                    continue;
                                }
                                // A null season or episode in the queued change covers every
                                // value. The id comparison then uses bestId's own season and
                                // episode, so only the media ids decide it.
                                boolean sameMedia = queued.mediaType.equals(bestId.mediaType)
                                        && (queued.season == null || queued.season.equals(bestId.season))
                                        && (queued.episode == null || queued.episode.equals(bestId.episode))
                                        && JsonUtil.sameMedia(new MediaId(queued.mediaType, queued.tmdbId, queued.imdbId, bestId.season, bestId.episode, -1L, -1L), bestId);
                                // A queued change older than the remote entry does not block the
                                // resume.
                                if (!sameMedia || PrivaViaOutboxWorker.findWatchedAt(outbox.createdAt, payload) < remoteUpdatedAt) {
                                    continue;
                                }
                                superseded = true;
                                break candidateLoop;
                            }
                            // A stored resume report with intentAt at or after the remote time
                            // also blocks it. A missing field reads as 0, which never blocks,
                            // because the remote time is positive by this point.
                            if (reporter.loadSnapshot(session, "report:resume:".concat(key)).optLong("intentAt") >= remoteUpdatedAt) {
                                superseded = true;
                                break candidateLoop;
                            }
                        }
                    }
                    if (superseded) {
                        return null;
                    }
                    // The session is checked again after all the lookups, before the result is
                    // built.
                    repository.checkSession(session);
                    return new SeekTarget(context, session, percent);
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so this throw is never reached; it only gives the method
            // a way to end.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
