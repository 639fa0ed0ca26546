/*
 * Runs one of three deferred actions, chosen by the constructor that built the task. Kind 0 binds
 * a series screen's start button. Kind 1 ends a profiler span and picks how the splash screen
 * launches the next screen. Kind 2 merges a remote playback entry into local film or episode
 * progress, but only when that entry is newer than the stored record, and then mirrors the result
 * into the content rows and the watch history. The fields are shared Object slots whose type
 * depends on kind, and run casts them back accordingly.
 */
package app.epg3;

import android.content.Context;
import android.widget.Button;

import app.binding.LocalBindingManager;
import app.history.ChannelSyncManager;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.PlaybackEntry;
import app.onboarding.callbacks.LatencyCache;
import app.playback.HomeLaunchTarget;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpisodeDao;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmDao;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SplashActivity;
import com.albevo.wave_iptv.dao.FilmProgressDao;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;
import nortador.Monitor;
import nortador.Span;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class ProgressSyncTask implements Runnable {
    /**
     * Set only by the constructors, to 0, 1 or 2; run casts target, source, extra and episode to a
     * different type for each value, so a slot's meaning is fixed by the constructor used.
     */
    public final int kind;
    public final Object target, source, extra, episode;
    /**
     * Kind 0 uses watched as the button's watched flag and reset to allow the fallback episode.
     * Kind 1 passes watched to every launch call, and reset selects the EPG-intent route. Kind 2
     * treats them as completed and reset.
     */
    public final boolean watched, reset;

    // Case 0 — SerieDetailsActivity
    public ProgressSyncTask(SerieDetailsActivity activity, EpisodeEntity primary,
                            Button mainButton, boolean momentWasFinished,
                            boolean watchedReset, EpisodeEntity primaryNextOr) {
        this.kind = 0;
        this.target = activity; this.source = primary; this.extra = mainButton;
        this.watched = momentWasFinished; this.reset = watchedReset;
        this.episode = primaryNextOr;
    }

    // Case 1 — SplashActivity
    public ProgressSyncTask(SplashActivity activity, Span profilerSpan,
                            HomeLaunchTarget homeTarget, boolean multiProfileEnabled,
                            boolean watchedReset, LocalBindingManager localBinding) {
        this.kind = 1;
        this.target = activity; this.source = profilerSpan;
        this.episode = homeTarget; this.watched = multiProfileEnabled;
        this.reset = watchedReset; this.extra = localBinding;
    }

    // Case 2 — ChannelSyncManager
    public ProgressSyncTask(ChannelSyncManager manager, PrivaViaBindingEntity binding,
                            LatencyCache savepoint, PlaybackEntry data,
                            boolean isCompleted, boolean isReset) {
        this.kind = 2;
        this.target = manager; this.source = binding;
        this.episode = savepoint; this.extra = data;
        this.watched = isCompleted; this.reset = isReset;
    }

    @Override public final void run() {
        int kind = this.kind;
        boolean watched = this.watched;
        boolean reset = this.reset;
        Object extra = this.extra;
        Object episode = this.episode;
        Object source = this.source;
        Object activity = this.target;

        switch (kind) {
            case 0: { // SerieDetailsActivity
                SerieDetailsActivity act = (SerieDetailsActivity)activity;
                // The activity's views are left alone once it is finishing or destroyed.
                if (act.isFinishing() || act.isDestroyed()) return;
                // When episodes by season are already loaded, the button is left as it is.
                if (act.episodesBySeason != null && !act.episodesBySeason.isEmpty()) return;
                EpisodeEntity showPrimary = (EpisodeEntity)source;
                Button btn = (Button)extra;
                EpisodeEntity primaryOrNext = (EpisodeEntity)episode;
                // The shown primary episode wins and keeps the watched flag; otherwise the
                // fallback episode is bound as unwatched, but only when reset is true. With no
                // primary and no reset, nothing is bound.
                if (showPrimary != null) act.bindStartButton(btn, showPrimary, watched);
                else if (reset) act.bindStartButton(btn, primaryOrNext, false);
                break;
            }

            case 1: { // SplashActivity
                SplashActivity act = (SplashActivity)activity;
                Span span = (Span)source;
                HomeLaunchTarget homeTarget = (HomeLaunchTarget)episode;
                LocalBindingManager localBinding = (LocalBindingManager)extra;

                // The span is ended before the finishing check, so it is closed even when the
                // activity is already gone.
                span.end();
                if (act.isFinishing() || act.isDestroyed()) return;
                // The checks run in order. A home target with no cloud session launches directly.
                // Otherwise reset launches the EPG intent, alone or with the target. Failing that,
                // launchWithIntents gets the local binding and the target, or null.
                if (homeTarget != null && !act.hasCloudSession()) {
                    act.launchDefaultTarget(homeTarget, watched);
                } else if (reset) {
                    Monitor.recordCurrent();
                    if (homeTarget != null)
                        act.launchSingleIntent(homeTarget, act.buildEpgIntent(), watched);
                    else
                        act.launchIntent(act.buildEpgIntent(), watched);
                } else if (homeTarget != null) {
                    act.launchWithIntents(localBinding, watched, homeTarget);
                } else {
                    act.launchWithIntents(localBinding, watched, null);
                }
                break;
            }

            default: { // ChannelSyncManager
                ChannelSyncManager mgr = (ChannelSyncManager)activity;
                PrivaViaBindingEntity flag = (PrivaViaBindingEntity)source;
                LatencyCache savepoint = (LatencyCache)episode;
                PlaybackEntry data = (PlaybackEntry)extra;

                // The entry gives a duration used as the last fallback, a progress value treated
                // as a percentage (divided by 100 below), and the timestamp that decides which
                // side is newer.
                long fallbackDuration = data.duration;
                double lastPos = data.progress;
                long ts = data.updatedAt;
                // The repository's context opens the database for every lookup and write below.
                PrivaViaRepository repository = (PrivaViaRepository)mgr.holder;

                // Only mediaType "movie" takes the film path; every other value, including null,
                // takes the episode path.
                if ("movie".equals(flag.mediaType)) {

                    // The film DAOs take int ids, so content ids above Integer.MAX_VALUE are
                    // skipped here rather than cut down by the int cast.
                    if (flag.contentId > (long)Integer.MAX_VALUE) break;

                    Context movieCtx = repository.context;

                    FilmDao dao = AppDatabase.getInstance(movieCtx).filmDao();
                    int movieId = (int)flag.contentId;
                    // savepoint.maxSize serves as the user id for every lookup and write in this
                    // case.
                    long accountUid = savepoint.maxSize;
                    long pid = flag.playlistId;
                    FilmEntity iss = dao.findFilm(movieId, accountUid, pid);
                    // An entry for a film with no local row is dropped.
                    if (iss == null) break;

                    FilmProgressDao dao3 = AppDatabase.getInstance(movieCtx).filmProgressDao();
                    long accountUid2 = savepoint.maxSize;
                    long pid2 = flag.playlistId;
                    FilmProgressEntity existing = dao3.getFilmProgress(
                            (int)flag.contentId, accountUid2, pid2);

                    // The remote entry is skipped when the local record is newer, or has the same
                    // timestamp and carries any state. For example, with both at 1000 and a local
                    // record that has progress 0, duration 0 and all flags false, it is
                    // overwritten; the same record with progress 5 is kept.
                    if (existing != null && (existing.updatedAt > ts || (
                            existing.updatedAt == ts && (existing.dirty || existing.isDeleted
                                    || existing.isWatched || existing.duration > 0L
                                    || existing.progress > 0L)))) {
                        break;
                    }

                    FilmProgressEntity entity = existing == null ? null : existing;
                    // With no stored progress, a new record keyed by user, playlist and film id is
                    // created.
                    if (entity == null) {
                        entity = new FilmProgressEntity();
                        entity.userId = savepoint.maxSize;
                        entity.playlistId = flag.playlistId;
                        entity.filmId = (int)flag.contentId;
                    }

                    // The first positive value wins: the stored duration, then the film row's
                    // updatedTime, then the entry's duration.
                    long mergedDur = entity.duration;
                    if (mergedDur <= 0L) mergedDur = iss.updatedTime;
                    if (mergedDur <= 0L) mergedDur = fallbackDuration;

                    // The write is skipped only when nothing is reset or watched, the position is
                    // positive and no positive duration exists, because progress is computed from
                    // the duration.
                    if (reset || watched || !(lastPos > 0.0) || mergedDur > 0L) {
                        long savedDuration = mergedDur, savedAt = ts;
                        entity.duration = savedDuration;
                        // Progress is the duration times the percentage over 100, rounded. For
                        // example, 3,600,000 at 25.0 gives 900,000; a reset gives 0.
                        long progress = reset ? 0L : Math.round(savedDuration * lastPos / 100.0);
                        entity.progress = progress;
                        entity.isWatched = watched;
                        entity.lastWatchedDate = reset ? null : new Date(savedAt);
                        entity.updatedAt = savedAt;
                        entity.isDeleted = reset;
                        // Records written here have dirty set false, which the skip check above
                        // reads as one of the markers that keep a same-timestamp record.
                        entity.dirty = false;

                        Context dbCtx = repository.context;
                        // The progress row is saved first; then the film row's progress and
                        // watched flag are updated to match, and a MOVIE history entry records the
                        // same values.
                        AppDatabase.getInstance(dbCtx).filmProgressDao().saveFilmProgress(entity);

                        AppDatabase.getInstance(dbCtx).filmDao().updateFilmProgress(
                                savepoint.maxSize, flag.playlistId, progress, entity.filmId);
                        AppDatabase.getInstance(dbCtx).filmDao().setWatched(
                                savepoint.maxSize, entity.filmId, flag.playlistId, watched);
                        mgr.saveWatchHistory(savepoint, flag.playlistId, "MOVIE",
                                String.valueOf(flag.contentId), ts, entity.progress, mergedDur,
                                watched, reset);
                    }
                } else {
                    Integer season = flag.season;
                    // An episode can only be found by season and episode number, so an entry
                    // missing either is dropped.
                    if (season == null) break;
                    Integer episodeNumber = flag.episode;
                    if (episodeNumber == null) break;
                    Context movieCtx = repository.context;

                    EpisodeDao dao2 = AppDatabase.getInstance(movieCtx).episodeDao();
                    long accountUid = savepoint.maxSize;
                    long pid = flag.playlistId;
                    String showIdStr = String.valueOf(flag.contentId);
                    // The show id is passed as the decimal string of contentId, together with
                    // user, playlist, season and number.
                    EpisodeEntity iss = dao2.findByNumber(accountUid, pid, showIdStr, season, episodeNumber);
                    if (iss == null) break;

                    long accountUid2 = savepoint.maxSize;
                    long pid2 = flag.playlistId;
                    // Episode progress is keyed by the episode row's episodeKey, not by the show
                    // id.
                    String epId = iss.episodeKey;
                    EpisodeProgressEntity existing = AppDatabase.getInstance(movieCtx).episodeProgressDao()
                            .findProgressByEpisode(accountUid2, pid2, epId);

                    // Same skip rule as for films: a newer local record, or an equal timestamp
                    // with any stored state, keeps the local data.
                    if (existing != null && (existing.updatedAt > ts || (
                            existing.updatedAt == ts && (existing.dirty || existing.isDeleted
                                    || existing.isWatched || existing.duration > 0L
                                    || existing.progress > 0L)))) {
                        break;
                    }

                    EpisodeProgressEntity entity = existing == null ? null : existing;
                    if (entity == null) {
                        entity = new EpisodeProgressEntity();
                        entity.userId = savepoint.maxSize;
                        entity.playlistId = flag.playlistId;
                        entity.episodeId = iss.episodeKey;
                    }

                    long mergedDur = entity.duration;
                    // The fallback chain here uses the episode row's lastUpdated before the
                    // entry's duration.
                    if (mergedDur <= 0L) mergedDur = iss.lastUpdated;
                    if (mergedDur <= 0L) mergedDur = fallbackDuration;

                    if (reset || watched || !(lastPos > 0.0) || mergedDur > 0L) {
                        long savedDuration = mergedDur, savedAt = ts;
                        entity.duration = savedDuration;
                        long progress = reset ? 0L : Math.round(savedDuration * lastPos / 100.0);
                        entity.progress = progress;
                        entity.isWatched = watched;
                        entity.lastWatchedDate = reset ? null : new Date(savedAt);
                        entity.updatedAt = savedAt;
                        entity.isDeleted = reset;
                        entity.dirty = false;

                        Context dbCtx = repository.context;
                        AppDatabase.getInstance(dbCtx).episodeProgressDao().updateProgress(entity);

                        AppDatabase.getInstance(dbCtx).episodeDao().updateProgress(
                                savepoint.maxSize, flag.playlistId, progress, entity.episodeId);
                        AppDatabase.getInstance(dbCtx).episodeDao().updateWatched(
                                watched, entity.episodeId, savepoint.maxSize, flag.playlistId);
                        // mgr.store maps "playlistId:contentId" to {playlistId, contentId, latest
                        // timestamp}. A new key stores data.updatedAt; an existing one raises slot
                        // 2 to the larger value. For example, key "7:42" holding 1000 with ts 1500
                        // becomes 1500.
                        HashMap latestBySeries = (HashMap)mgr.store;
                        String key = flag.playlistId + ":" + flag.contentId;
                        long[] arr = (long[])latestBySeries.get(key);
                        if (arr == null) latestBySeries.put(key,
                                new long[]{flag.playlistId, flag.contentId, data.updatedAt});
                        else arr[2] = Math.max(arr[2], ts);

                        // Every progress row of the series is scanned. The row just saved is
                        // marked deleted, so it is not counted. If any other row is undeleted and
                        // watched or has progress, run returns without touching the series
                        // history; otherwise a reset SERIE entry with zero progress and duration
                        // is saved.
                        if (reset) {
                            ArrayList<EpisodeProgressEntity> progressList = AppDatabase.getInstance(repository.context)
                                    .episodeProgressDao().getProgressBySeries(savepoint.maxSize, flag.playlistId,
                                            String.valueOf(flag.contentId));
                            for (EpisodeProgressEntity p : progressList) {
                                // Another episode still carries progress: the series entry stays.
                                if (!p.isDeleted && (p.isWatched || p.progress > 0L)) return;
                            }
                            mgr.saveWatchHistory(savepoint, flag.playlistId, "SERIE",
                                    String.valueOf(flag.contentId), data.updatedAt, 0L, 0L, false, true);
                        } else {
                            // Without reset, the series history takes this episode's progress and
                            // duration, with watched always passed as false.
                            mgr.saveWatchHistory(savepoint, flag.playlistId, "SERIE",
                                    String.valueOf(flag.contentId), data.updatedAt,
                                    entity.progress, mergedDur, false, false);
                        }
                    }
                }
                break;
            }
        }
    }
}
