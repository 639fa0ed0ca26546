/*
 * Every method casts the single delegate field to its own type, so an instance only works for the
 * methods that match what it was built with. With a PrivaViaRepository it turns local film and
 * episode progress into watched entries. It keeps one entry per media key in a ReportBatcher,
 * fills missing IMDb ids from the remote index, and queues the rest as outbox actions, reporting
 * each skipped entry with a status and reason. Other delegates give locked snapshot storage,
 * WorkSpec constraint checks, per-index preference flags, framerate callbacks, task-to-coroutine
 * bridging and Completable execution.
 */
package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.work.impl.model.WorkSpec;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.privavia.PrivaViaSyncWorker;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;
import com.albevo.wave_iptv.simkl.persistence.SimklRecord;

import app.epg3.AppUtils;
import app.epg3.ScrollProgressListener;
import app.epg3.ThrowHelper;
import app.epg3.WaveFragmentCallback;

import app.dao.ProgressAction;
import app.dao.SyncManager;

import app.core.DatabaseLocks;

import app.playback.MediaUtils;

import app.privavia.sync.AuthStore;
import app.privavia.sync.PrivaViaException;
import app.privavia.sync.PrivaViaOutboxWorker;
import app.privavia.sync.PrivaViaRef;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.MediaId;
import app.privavia.sync.ReportBatcher;
import app.privavia.sync.SyncReporter;
import app.privavia.sync.WatchedIndex;

import app.ui3.BackStackListener;

import app.ui.StreamKey;
import androidx.work.impl.constraints.trackers.Trackers;

import app.dispatch2.DelayedDispatch;

import kotlinx.coroutines.CancellableContinuation;

import app.framerate.DisplayModeController;
import app.framerate.FramerateController;

import io.reactivex.CompletableObserver;

import io.reactivex.internal.functions.Functions;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;

import integration.IntegrationStore;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import owners.SessionHolder;


import app.database.dao.MultiCallback;
import app.database.dao.UserProgressDaoImpl;

import paging.PageLoader;

import androidx.work.impl.constraints.controllers.BatteryChargingController;
import androidx.work.impl.constraints.controllers.BatteryNotLowController;
import androidx.work.impl.constraints.controllers.ConstraintController;
import androidx.work.impl.constraints.controllers.NetworkConnectedController;
import androidx.work.impl.constraints.controllers.NetworkMeteredController;
import androidx.work.impl.constraints.controllers.NetworkNotRoamingController;
import androidx.work.impl.constraints.controllers.NetworkUnmeteredController;
import androidx.work.impl.constraints.controllers.StorageNotLowController;

import trakt.sync.ThrowingRunnable;
import app.onboarding.callbacks.LatencyCache;

import stalker.StalkerCallbackHandler;

import tracking.WorkConstraintsFactory;
import tracking.WorkConstraintsLogger;


import androidx.work.Logger;
import app.core.StringUtils;
import v4.JsonUtil;

public final class SyncImporter implements OnCompleteListener, ScrollProgressListener {
    /**
     * Keeps one entry per media key, preferring the later watch time held in listId. With an
     * existing entry at 1000 and a candidate at 2000, the candidate replaces it and the old one is
     * reported as excluded/superseded. On equal times the existing entry stays and the candidate
     * is the one reported.
     */
    public static void addOrReplace(ReportBatcher batcher, PrivaViaRef candidate) {
        Map<String, PrivaViaRef> entries = batcher.entries;
        PrivaViaRef existing = entries.get(candidate.item.key());
        if (existing == null) {
            entries.put(candidate.item.key(), candidate);
        } else if (existing.listId < candidate.listId) {
            batcher.addImport(existing, "excluded", "superseded");
            entries.put(candidate.item.key(), candidate);
        } else {
            batcher.addImport(candidate, "excluded", "superseded");
        }
    }

    /**
     * The obtained CollectionInfo, with hierarchical set to false, becomes the delegate.
     */
    public static SyncImporter fromCollectionInfo(int rowCount, int columnCount, int selectionMode) {
        return new SyncImporter(AccessibilityNodeInfo.CollectionInfo.obtain(rowCount, columnCount, false, selectionMode));
    }

    /**
     * Maps the stream key's owner, position and source plus the two names onto a cache row holding
     * the serialized snapshot. syncedAt is stamped only on a record that passes the size check; a
     * larger payload goes to throwFailure with media_snapshot_too_large instead.
     */
    public static SimklRecord buildSnapshotRecord(StreamKey key, String categoryName, String sortName, JSONObject snapshot) {
        SimklRecord record = new SimklRecord();
        record.rowId = key.ownerId;
        record.userId = key.position;
        record.title = key.source;
        record.externalId = categoryName;
        record.type = sortName;
        record.payloadJson = snapshot.toString();
        // The limit counts UTF-8 bytes, not characters, so 300000 three-byte characters already
        // reach the 900000 cap.
        if (record.payloadJson.getBytes(StandardCharsets.UTF_8).length <= 900000) {
            record.syncedAt = System.currentTimeMillis();
            return record;
        }
        ThrowHelper.throwFailure("media_snapshot_too_large");
        return null;
    }

    /**
     * Shared collaborator whose type depends on the constructor used; casting it to a type the
     * instance was not built with throws ClassCastException.
     */
    public final Object delegate;

    /**
     * Turns one film progress row into either a batched watched entry or a report line. The first
     * failing check sets the reason, in this order: partial playback, missing local film, then a
     * watch time that is not positive or lies ahead. A missing identifier only counts when no
     * earlier reason is set. Partial rows are reported as excluded, every other failure as
     * unrecognized.
     */
    public void addFilmProgress(ReportBatcher batcher, long profileId, FilmProgressEntity film, boolean partial) {
        PrivaViaRepository repository = (PrivaViaRepository) this.delegate;
        LatencyCache session = batcher.latencyCache;
        repository.checkSession(session);
        FilmDao dao = AppDatabase.getInstance(repository.context).filmDao();
        long accountId = session.maxSize;
        FilmEntity entity = dao.findFilm(film.filmId, accountId, profileId);
        String reason = "";
        String label;
        if (entity == null) {
            label = "";
        } else {
            label = entity.title;
        }
        Date watchedAt = film.lastWatchedDate;
        // The last watched date is preferred; updatedAt is the fallback when it is null.
        long watched = watchedAt == null ? film.updatedAt : watchedAt.getTime();
        if (partial) {
            reason = "partial_playback_not_imported";
        } else if (entity == null) {
            reason = "missing_local_content";
        } else if (watched <= 0L || watched > System.currentTimeMillis() + 300000L) {
            // Watch dates more than five minutes in the future are rejected.
            reason = "invalid_watch_date";
        }
        MediaId id = null;
        // The binding is resolved even when a reason is already set, so the report line can still
        // carry an id. An ambiguous binding surfaces as the IllegalArgumentException caught below.
        if (entity != null) {
            try {
                id = resolveBinding(profileId, film.filmId, batcher.latencyCache, null, null, "movie", entity.trailerUrl);
            } catch (IllegalArgumentException e) {
                if (reason.isEmpty()) {
                    reason = "missing_identifier";
                }
            }
        }
        if (reason.isEmpty()) {
            addOrReplace(batcher, new PrivaViaRef(id, watched, label));
        } else {
            batcher.add(SyncReporter.newWatchedReport("import", label, id, "movie", profileId, film.filmId, null, null, partial ? "excluded" : "unrecognized", reason));
        }
    }

    /**
     * Same flow as addEpisodeProgress's film counterpart, keyed on the episode's series. The
     * series id is parsed from the episode's text serieId. A value that does not parse leaves
     * serie null and serieId at -1, which counts as missing local content. The label prefers the
     * series title, then the episode title, then empty.
     */
    public void addEpisodeProgress(ReportBatcher batcher, long profileId, EpisodeProgressEntity episodeProgress, boolean isPartialProgress) {
        PrivaViaRepository repository = (PrivaViaRepository) this.delegate;
        LatencyCache session = batcher.latencyCache;
        repository.checkSession(session);
        Context context = repository.context;
        EpisodeEntity episode = AppDatabase.getInstance(context).episodeDao().findEpisode(session.maxSize, profileId, episodeProgress.episodeId);
        MediaId id = null;
        int serieId = -1;
        SerieEntity serie;
        if (episode != null) {
            try {
                serieId = Integer.parseInt(episode.serieId);
                serie = AppDatabase.getInstance(context).serieDao().findSerie(serieId, session.maxSize, profileId);
            } catch (NumberFormatException e) {
                serie = null;
            }
        } else {
            serie = null;
        }
        String invalidReason = "";
        String label;
        if (serie != null) {
            label = serie.title;
        } else {
            label = episode == null ? "" : episode.title;
        }
        Date watchedAt = episodeProgress.lastWatchedDate;
        long watched = watchedAt == null ? episodeProgress.updatedAt : watchedAt.getTime();
        Integer seasonNumber;
        if (episode == null) {
            seasonNumber = null;
        } else {
            seasonNumber = episode.seasonNumber;
        }
        Integer episodeNumber;
        if (episode == null) {
            episodeNumber = null;
        } else {
            episodeNumber = episode.episodeNumber;
        }
        if (isPartialProgress) {
            invalidReason = "partial_playback_not_imported";
        } else if (episode != null && serie != null) {
            // Watch dates more than five minutes in the future are rejected.
            if (watched > 0L && watched <= System.currentTimeMillis() + 300000L) {
                // A season of 0 is accepted while episode 0 is not; for example season 0 episode 1
                // passes, and season 1 episode 0 gives invalid_episode.
                if (seasonNumber.intValue() < 0 || episodeNumber.intValue() <= 0) {
                    invalidReason = "invalid_episode";
                }
            } else {
                invalidReason = "invalid_watch_date";
            }
        } else {
            invalidReason = "missing_local_content";
        }
        // Season and episode are passed so that bindings stored for one specific episode can
        // match.
        if (serie != null) {
            try {
                id = resolveBinding(profileId, serieId, batcher.latencyCache, seasonNumber, episodeNumber, "show", serie.externalId);
            } catch (IllegalArgumentException e2) {
                if (invalidReason.isEmpty()) {
                    invalidReason = "missing_identifier";
                }
            }
        }
        if (invalidReason.isEmpty()) {
            addOrReplace(batcher, new PrivaViaRef(id, watched, label));
        } else {
            // The report carries serieId, which stays -1 when the series id could not be parsed.
            batcher.add(SyncReporter.newWatchedReport("import", label, id, "show", profileId, serieId, seasonNumber, episodeNumber, isPartialProgress ? "excluded" : "unrecognized", invalidReason));
        }
    }

    /**
     * Returns true only when no controller in the delegate list reports the spec as constrained.
     * The list is the one built by the Trackers constructor.
     */
    public boolean hasNoConflicts(WorkSpec spec) {
        List<ConstraintController> conflicts = new ArrayList<>();
        for (Object candidate : (List) this.delegate) {
            ConstraintController rule = (ConstraintController) candidate;
            if (rule.isConstrained(spec)) {
                conflicts.add(rule);
            }
        }
        if (!conflicts.isEmpty()) {
            Logger.get();
            int flags = WorkConstraintsFactory.flags;
            CollectionsKt.joinToString(conflicts, ", ", "", "", -1, "...", WorkConstraintsLogger.INSTANCE);
        }
        return conflicts.isEmpty();
    }

    /**
     * Fills missing IMDb ids for batched entries in place. For each media type in progress.cache
     * that is not in progress.mapper, it gathers the distinct TMDB ids of entries that have a TMDB
     * id but no IMDb id and looks them up. It keeps only answers whose TMDB id was asked for and
     * whose IMDb id has the tt-and-digits form. Results are keyed type:tmdbId, so one TMDB id
     * under movie and under show stays separate.
     */
    public static void resolveImdbIds(ReportBatcher batcher, WatchedIndex progress) {
        ArrayList<MediaId> items = new ArrayList<>();
        for (PrivaViaRef entry : (Collection<PrivaViaRef>) batcher.entries.values()) {
            items.add(entry.item);
        }
        Map<String, String> mediaIds = new HashMap<>();
        for (String mediaType : progress.cache) {
            if (!((LinkedHashSet) progress.mapper).contains(mediaType)) {
                Set<String> tmdbIds = new LinkedHashSet<>();
                for (MediaId item : items) {
                    if (mediaType.equals(item.mediaType) && item.imdbId.isEmpty() && !item.tmdbId.isEmpty()) {
                        tmdbIds.add(item.tmdbId);
                    }
                }
                List<String> ids = new ArrayList<>(tmdbIds);
                // Identifiers are looked up in batches of 100.
                for (int start = 0; start < ids.size(); start += 100) {
                    // For 250 ids the slices are 0 to 100, 100 to 200 and 200 to 250; Math.min
                    // keeps the last slice inside the list.
                    JSONArray found = progress.fetchItems("tmdb", mediaType, ids.subList(start, Math.min(ids.size(), start + 100)));
                    // A null answer skips that slice, so its entries keep an empty IMDb id.
                    if (found != null) {
                        for (int index = 0; index < found.length(); index++) {
                            JSONObject item2 = found.optJSONObject(index);
                            if (item2 != null) {
                                String tmdbId = WatchedIndex.extractId(item2, "tmdb");
                                String imdbId = WatchedIndex.extractId(item2, "imdb");
                                if (tmdbIds.contains(tmdbId) && imdbId.matches("tt[0-9]+")) {
                                    mediaIds.put(mediaType + ":" + tmdbId, imdbId);
                                }
                            }
                        }
                    }
                }
            }
        }
        for (PrivaViaRef entry2 : (Collection<PrivaViaRef>) batcher.entries.values()) {
            String imdbId2 = mediaIds.get(entry2.item.mediaType + ":" + entry2.item.tmdbId);
            if (imdbId2 != null) {
                // MediaId is rebuilt with the found IMDb id and every other field copied; entries
                // with no match in the map stay unchanged.
                entry2.item = new MediaId(entry2.item.mediaType, entry2.item.tmdbId, imdbId2, entry2.item.season, entry2.item.episode, entry2.item.playlistId, entry2.item.contentId);
            }
        }
    }

    /**
     * Entry point of an import; at least one of movies or shows must be selected, otherwise it
     * fails with import_selection_empty. It takes an import id from processBatches, clears the
     * session's error and runs the import. The finally block saves state for that id even when the
     * import throws, but only while the session is still current.
     */
    public void importSelected(LatencyCache session, boolean movies, boolean shows) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, PrivaViaException {
        PrivaViaRepository repository = (PrivaViaRepository) this.delegate;
        if (movies || shows) {
            SyncReporter syncReporter = repository.queueRecorder;
            SyncReporter syncReporter2 = repository.queueRecorder;
            AuthStore authStore = repository.session;
            String importId = syncReporter.processBatches(session, "import");
            repository.setError(session, "");
            try {
                runImport(session, movies, shows, importId);
            } finally {
                if (authStore.isCurrentSession(session)) {
                    syncReporter2.saveState(session, importId);
                }
            }
            return;
        }
        StalkerCallbackHandler.throwFailure("import_selection_empty");
    }

    /**
     * Requires premium and availability before anything is read. The batch of candidate entries
     * comes from a locked callback given the session and the import id.
     */
    public void runImport(LatencyCache session, boolean movies, boolean shows, String initialImportId) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, PrivaViaException {
        ((PrivaViaRepository) this.delegate).requirePremium();
        ((PrivaViaRepository) this.delegate).checkAvailable(false);
        ReportBatcher batcher = (ReportBatcher) PrivaViaRepository.runLocked(new MultiCallback(this, session, initialImportId, 28));
        WatchedIndex progress;
        try {
            PrivaViaRepository repository = (PrivaViaRepository) this.delegate;
            progress = new WatchedIndex(repository, session, new PageLoader(repository).load(session, "/sync/watched"));
            resolveImdbIds(batcher, progress);
        } catch (Exception e) {
            for (PrivaViaRef entry2 : (Collection<PrivaViaRef>) batcher.entries.values()) {
                batcher.addImport(entry2, "excluded", "interrupted");
            }
            batcher.flush();
            throw e;
        }
        PrivaViaOutboxWorker outbox = new PrivaViaOutboxWorker((PrivaViaRepository) this.delegate);
        Map enqueued = new LinkedHashMap<>();
        // Each entry gets one outcome, checked in this order: kind not selected, already present
        // remotely, remote identity not recognised, or else bound and queued. The session is
        // rechecked before each entry.
        for (PrivaViaRef entry : (Collection<PrivaViaRef>) batcher.entries.values()) {
            ((PrivaViaRepository) this.delegate).checkSession(session);
            // hasEpisode decides the kind: an entry with an episode counts as a show, one without
            // as a movie.
            if (((entry.item.hasEpisode() && !shows) || (!entry.item.hasEpisode() && !movies))) {
                batcher.addImport(entry, "excluded", "not_selected");
            } else if (progress.hasCachedEntry(entry.item)) {
                batcher.addImport(entry, "already_present", "already_present");
            } else if (!progress.isFiltered(entry.item)) {
                batcher.addImport(entry, "unrecognized", "remote_identity_unresolved");
            } else {
                ((PrivaViaRepository) this.delegate).upsertBinding(session, entry.item);
                // The watch time in listId becomes an ISO-8601 instant; for example 0 gives
                // 1970-01-01T00:00:00Z.
                JSONObject body = entry.item.syncBody(Instant.ofEpochMilli(entry.listId).toString(), "watched_at");
                // The outbox key is watched: plus the media key. A null result means no action was
                // queued, and the entry is reported as superseded.
                PrivaViaOutboxEntity action = outbox.enqueueAction(session, "watched:".concat(entry.item.key()), "POST", "/sync/watched?report_added=true", body, initialImportId, entry.slug);
                if (action == null) {
                    batcher.addImport(entry, "excluded", "superseded");
                } else {
                    // Maps each queued action's query to its binding id; the map goes to the
                    // second locked callback below.
                    enqueued.put(action.query, action.bindingId);
                }
            }
        }
        // Reports are flushed before any sync work, so they are written even if a later step
        // throws.
        batcher.flush();
        // A sync is scheduled here only when at least one action was queued.
        if (!enqueued.isEmpty()) {
            PrivaViaSyncWorker.enqueueSync((Context) ((PrivaViaRepository) this.delegate).context, session.maxSize);
        }
        outbox.flushOutbox(session);
        ((PrivaViaRepository) this.delegate).updatePending(session);
        // When the locked check over the queued actions returns false, the session is marked
        // imported under its describe() key plus :imported. That write happens under
        // IntegrationStore.LOCK with a fresh session check, then listeners are notified and a sync
        // is scheduled. A true result ends in import_pending instead.
        if (!((Boolean) PrivaViaRepository.runLocked(new MultiCallback(this, session, enqueued, 27))).booleanValue()) {
            synchronized (IntegrationStore.LOCK) {
                ((PrivaViaRepository) this.delegate).checkSession(session);
                ((SharedPreferences) ((PrivaViaRepository) this.delegate).prefs).edit().putBoolean(session.describe() + ":imported", true).apply();
                ((PrivaViaRepository) this.delegate).notifyChanged(session.maxSize);
            }
            PrivaViaSyncWorker.enqueueSync((Context) ((PrivaViaRepository) this.delegate).context, session.maxSize);
            return;
        }
        StalkerCallbackHandler.throwFailure("import_pending");
    }

    /**
     * Runs a write action inside a Room transaction while holding the shared read lock and then
     * IntegrationStore.LOCK, with the session checked inside both. If the read lock cannot be
     * taken it fails with database_busy. The finally block releases the lock on every exit,
     * including an exception from the transaction.
     */
    public Object runInDatabase(StreamKey callback, ProgressAction action) {
        if (DatabaseLocks.tryAcquireReadLock()) {
            try {
                synchronized (IntegrationStore.LOCK) {
                    ((SyncManager) this.delegate).checkSession(callback);
                    AppDatabase database = AppDatabase.getInstance(((SyncManager) this.delegate).context);
                    return database.runInTransaction(new androidx.media3.datasource.DispatchingCallable(action, database, 14));
                }
            } finally {
                DatabaseLocks.releaseReadLock();
            }
        } else {
            ThrowHelper.throwFailure("database_busy");
            return null;
        }
    }

    public void submitSnapshot(StreamKey callback, String categoryName, String sortName, JSONObject snapshot) {
        // Stores the snapshot through the transactional path, so the session is checked before the
        // write.
        runInDatabase(callback, new androidx.fragment.app.SharedCallbacks(12, callback, categoryName, sortName, snapshot));
    }

    /**
     * Read-only counterpart of runInDatabase. It takes only the read lock, with no session check,
     * no transaction and no IntegrationStore.LOCK, and hands the Simkl DAO to the action.
     */
    public Object queryDatabase(ProgressAction action) {
        if (DatabaseLocks.tryAcquireReadLock()) {
            try {
                return action.apply(AppDatabase.getInstance(((SyncManager) this.delegate).context).simklDao());
            } finally {
                DatabaseLocks.releaseReadLock();
            }
        } else {
            ThrowHelper.throwFailure("database_busy");
            return null;
        }
    }

    public JSONObject fetchSnapshot(StreamKey callback, String categoryName, String sortName) {
        // Reads a stored snapshot through the lock-only path; the action decides what is returned
        // when none is stored.
        return (JSONObject) queryDatabase(new androidx.fragment.app.SharedCallbacks(13, this, callback, categoryName, sortName));
    }

    /**
     * Runs the delegate ThrowingRunnable as a Completable source. The observer first receives a
     * disposable, then onComplete or onError unless it disposed during the run. rethrowFatal is
     * called before any error is delivered. An error raised after disposal goes to the
     * undeliverable-error reporter rather than to the observer.
     */
    public void runWithObserver(CompletableObserver emitter) {
        Disposable disposable = Disposables.fromRunnable(Functions.EMPTY_RUNNABLE);
        emitter.onSubscribe(disposable);
        try {
            ((ThrowingRunnable) this.delegate).run();
        } catch (Throwable t) {
            MediaUtils.rethrowFatal(t);
            if (!disposable.isDisposed()) {
                emitter.onError(t);
            } else {
                AppUtils.reportUndeliverableError(t);
            }
            return;
        }
        if (!disposable.isDisposed()) {
            emitter.onComplete();
        }
    }

    public List<SimklRecord> getEntries(StreamKey key, String sortName) {
        // The rows come back from the locked read path, with no session check.
        return (List) queryDatabase(new MultiCallback(this, key, sortName, 23));
    }

    /**
     * The entries of one stored collection as JSON, in the order getEntries gives. Each payload
     * was written from a JSONObject (buildSnapshotRecord); the callers handle one that does not parse.
     */
    public List<JSONObject> listEntries(StreamKey key, String collection) throws JSONException {
        List<SimklRecord> records = getEntries(key, collection);
        ArrayList<JSONObject> entries = new ArrayList<>(records.size());
        for (SimklRecord record : records) {
            // A payload that does not parse throws JSONException, and no partial list is returned.
            entries.add(new JSONObject(record.payloadJson));
        }
        return entries;
    }

    /**
     * Chooses the MediaId for local content from stored bindings of this account, store and
     * profile. A binding is skipped if its season or episode is set and differs. It is also
     * skipped if a valid TMDB id was given and the binding holds a different non-empty one. If two
     * matching bindings give different identities, a valid TMDB id wins with no IMDb id; otherwise
     * it fails as ambiguous_media_binding. With no match it falls back to the given TMDB id.
     */
    public MediaId resolveBinding(long profileId, long contentId, LatencyCache session, Integer season, Integer episode, String mediaType, String tmdbId) {
        // Only positive digits without a leading zero count: 550 qualifies, while 0, 055 and null
        // do not.
        boolean hasRemoteId = tmdbId != null && tmdbId.matches("[1-9][0-9]*");
        ArrayList bindings = ((PrivaViaRepository) this.delegate).getDao().findBindingsForContent(session.maxSize, (String) session.store, session.currentSize, profileId, contentId, mediaType);
        int size = bindings.size();
        int i = 0;
        MediaId selected = null;
        while (i < size) {
            PrivaViaBindingEntity binding = (PrivaViaBindingEntity) bindings.get(i);
            i++;
            if (binding.season != null && !binding.season.equals(season)) {
                continue;
            }
            if (binding.episode != null && !binding.episode.equals(episode) || hasRemoteId && !binding.tmdbId.isEmpty() && !tmdbId.equals(binding.tmdbId)) {
                continue;
            }
            // Without a valid TMDB id, the binding's own TMDB id is used; season and episode
            // always come from the caller, not the binding.
            MediaId candidate = new MediaId(mediaType, hasRemoteId ? tmdbId : binding.tmdbId, binding.imdbId, season, episode, profileId, contentId);
            if (selected != null && !JsonUtil.sameIdentity(selected, candidate)) {
                if (hasRemoteId) {
                    return new MediaId(mediaType, tmdbId, null, season, episode, profileId, contentId);
                }
                com.google.protobuf.ThrowHelper.throwIllegalArgument("ambiguous_media_binding");
                return null;
            }
            selected = candidate;
        }
        if (selected != null) {
            return selected;
        }
        return new MediaId(mediaType, tmdbId, null, season, episode, profileId, contentId);
    }

    /**
     * Seven controllers; the four network ones share the single network state tracker.
     */
    public SyncImporter(Trackers settings) {
        this.delegate = CollectionsKt.listOf(new ConstraintController[]{new BatteryChargingController(settings.getBatteryChargingTracker()), new BatteryNotLowController(settings.getBatteryNotLowTracker()), new StorageNotLowController(settings.getStorageNotLowTracker()),
                new NetworkConnectedController(settings.getNetworkStateTracker()), new NetworkUnmeteredController(settings.getNetworkStateTracker()), new NetworkNotRoamingController(settings.getNetworkStateTracker()), new NetworkMeteredController(settings.getNetworkStateTracker())});
    }

    /**
     * The effective flag is enabled AND the stored enabled flag, which defaults to true when
     * absent. For example, enabled true with a stored false gives false. The imported key is
     * written only when it is absent or differs, so repeated calls with the same result do not
     * write. Both flag methods synchronize on this instance.
     */
    public synchronized boolean updateFlag(int index, boolean enabled) {
        boolean effective = enabled && ((SharedPreferences) this.delegate).getBoolean(StringUtils.enabledKey(index), true);
        SharedPreferences prefs = (SharedPreferences) this.delegate;
        if (!prefs.contains(StringUtils.importedKey(index)) || prefs.getBoolean(StringUtils.importedKey(index), false) != effective) {
            ((SharedPreferences) this.delegate).edit().putBoolean(StringUtils.importedKey(index), effective).apply();
        }
        return effective;
    }

    /**
     * imported is stored as imported && enabled, so disabling an index also clears its imported
     * flag.
     */
    public synchronized void saveFlags(int index, boolean enabled, boolean imported) {
        ((SharedPreferences) this.delegate).edit().putBoolean(StringUtils.enabledKey(index), enabled).putBoolean(StringUtils.importedKey(index), imported && enabled).apply();
    }

    public SyncImporter(int first, int second) {
        // The pair is kept as a two-element array, in argument order.
        this.delegate = new int[]{first, second};
    }

    public SyncImporter(Object obj) {
        this.delegate = obj;
    }

    @Override
    public void onFraction(float fraction) {
        FramerateController framerateController = (FramerateController) this.delegate;
        if (fraction <= 0.0f) {
            framerateController.clearOverride();
            return;
        }
        framerateController.pendingOverride = true;
        framerateController.overrideFps = fraction;
        if (framerateController.pendingLabel != null) {
            framerateController.overrideLabel = framerateController.pendingLabel;
        } else if (!TextUtils.isEmpty(framerateController.currentLabel)) {
            framerateController.overrideLabel = framerateController.currentLabel;
        } else {
            framerateController.overrideLabel = "";
        }
        framerateController.pendingLabel = null;
        framerateController.pendingFps = 0.0f;
    }

    @Override
    public void onMove(float viewportWidth, int viewportHeight) {
        ((FramerateController) this.delegate).activityHolder.setPreferredDisplayMode(viewportWidth, viewportHeight);
    }

    @Override
    public void onComplete(Task task) {
        CancellableContinuation it = (CancellableContinuation) this.delegate;
        Exception exception = task.getException();
        if (exception == null) {
            if (!task.isCanceled()) {
                Result.Companion companion = Result.Companion;
                it.resumeWith(task.getResult());
                return;
            }
            it.cancel(null);
            return;
        }
        Result.Companion companion2 = Result.Companion;
        it.resumeWith(ResultKt.createFailure(exception));
    }
}
