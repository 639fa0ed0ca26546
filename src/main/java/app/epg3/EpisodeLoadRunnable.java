/*
 * Runs a background episode load for one of two targets, chosen by the constructor that built it.
 * For the EPG editor fragment it loads assignments for a source and season and posts them to the
 * UI. Unless forced, it then saves them and posts a second UI action, stopping whenever a newer
 * request generation appears. For the video player it builds a season-to-episodes map from the
 * database (Stalker playlists) or the series info cache, finds the requested episode by key with
 * intent and database fallbacks, and resolves its stream URL. It then posts UI runnables for
 * playback, backdrop, series header and episode list. UI work goes through runOnUiThreadIfAttached
 * or postToUi, but fields such as episodesBySeason and currentEpisode are written directly from
 * this thread.
 */
package app.epg3;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import app.callbacks.DeferredAction;
import app.clicks.DeferredUiRunnable;
import app.core.AppUtils;
import account.SessionManager;
import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment;
import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;
import stalker.StalkerUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;

public final class EpisodeLoadRunnable implements Runnable {
    /**
     * Set to 0 by the fragment constructor and 1 by the player constructor; run() sends every
     * value other than 0 to the player branch.
     */
    public final int kind;
    public final Object target;
    public final String episodeId;
    public final int episodeNumber;
    public final boolean forceRefresh;
    public final long startTime;
    public final int generation;

    /**
     * Argument order differs from the player constructor: here episodeId comes before
     * episodeNumber and forceRefresh before startTime. In this branch episodeId is used as the
     * source id and episodeNumber as the season passed to loadAssignments. startTime must come
     * from SystemClock.elapsedRealtime, because durations are measured against that clock.
     */
    public EpisodeLoadRunnable(EpgChannelAssignmentEditorFragment target, int generation, String episodeId, int episodeNumber, boolean forceRefresh, long startTime) {
        kind = 0;
        this.target = target;
        this.generation = generation;
        this.episodeId = episodeId;
        this.episodeNumber = episodeNumber;
        this.forceRefresh = forceRefresh;
        this.startTime = startTime;
    }

    /**
     * In this branch forceRefresh is passed to the playback task as a flag, and generation is used
     * both as the first argument of findSerie and in the series header task.
     */
    public EpisodeLoadRunnable(VideoPlayerActivity target, int generation, int episodeNumber, String episodeId, long startTime, boolean forceRefresh) {
        kind = 1;
        this.target = target;
        this.generation = generation;
        this.episodeNumber = episodeNumber;
        this.episodeId = episodeId;
        this.startTime = startTime;
        this.forceRefresh = forceRefresh;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                EpgChannelAssignmentEditorFragment fragment = (EpgChannelAssignmentEditorFragment) target;
                int gen = generation;
                String sid = episodeId;
                int season = episodeNumber;
                boolean force = forceRefresh;
                long start = startTime;
                try {
                    // Results are dropped when a newer request has bumped requestSequence or the
                    // thread was interrupted. Both are checked again before saving, since the load
                    // can be slow.
                    if (!Thread.currentThread().isInterrupted() && gen == fragment.requestSequence) {
                        // The load duration runs from the caller's startTime, not from this line,
                        // so it includes any time the task waited in the queue.
                        ArrayList episodes = fragment.epgRepository.loadAssignments(fragment.userId, fragment.playlistId, fragment.preferredSourceId, sid, season, force);
                        long duration = SystemClock.elapsedRealtime() - start;
                        // Results are posted before any save, so the UI gets them without waiting
                        // for the write. An empty list is still posted.
                        fragment.runOnUiThreadIfAttached(new TaskRunnable(fragment, gen, episodes, sid, duration, force));
                        // Forced refreshes and empty results are never written back, and the
                        // generation and interrupt checks are repeated here because the load can
                        // take long enough for a newer request to start.
                        if (!force && !episodes.isEmpty() && !Thread.currentThread().isInterrupted() && gen == fragment.requestSequence) {
                            long writeStart = SystemClock.elapsedRealtime();

                            try {
                                fragment.epgRepository.saveAssignments(fragment.playlistId, episodes);
                            } catch (CancellationException ce) {
                                throw ce;
                            } catch (Exception ex) {
                                // Échec de l'enregistrement : abandon silencieux
                                return;
                            }

                            long writeDuration = SystemClock.elapsedRealtime() - writeStart;
                            // The second UI action carries how long the write took, measured
                            // separately from the load duration.
                            DeferredAction action = new DeferredAction(fragment, gen, episodes, writeDuration, sid);
                            fragment.runOnUiThreadIfAttached(action);
                        }
                    }
                } catch (CancellationException ce) {
                    // Tâche annulée : rien à signaler
                } catch (Exception ex) {
                    // Any load failure other than cancellation posts an error task tagged with
                    // this generation, so the fragment can tell whether the error belongs to its
                    // current request.
                    fragment.runOnUiThreadIfAttached(new androidx.media3.effect.ViewActionTask(fragment, gen, 16));
                }
                break;
            }

            default: {
                VideoPlayerActivity playerActivity = (VideoPlayerActivity) target;
                int gen = generation;
                long start = startTime;
                boolean ranRecently = forceRefresh;

                try {
                    // The database handle is fetched once and cached on the activity for later
                    // runs.
                    if (playerActivity.database == null) {
                        playerActivity.database = AppDatabase.getInstance(playerActivity.getApplicationContext());
                    }

                    // A playlistId of -1 skips the lookup, so isStalkerPlaylist receives null.
                    boolean isStalker = AppUtils.isStalkerPlaylist(playerActivity.playlistId != -1L
                            ? playerActivity.database.playlistDao().findByKey(playerActivity.playlistId)
                            : null);
                    int seasonNum = this.episodeNumber;
                    Map episodesMap;

                    if (isStalker) {
                        // For Stalker playlists, the stored episodes for this number (passed to
                        // the DAO as a String) are grouped by season and merged with the episode
                        // built from the launch intent's extras.
                        EpisodeEntity stalkerEpisode = StalkerUtils.episodeFromBundle(playerActivity.getIntent(), playerActivity.userId, playerActivity.playlistId, seasonNum);
                        episodesMap = VideoPlayerActivity.mergeEpisode(VideoPlayerActivity.groupBySeason(playerActivity.database.episodeDao()
                                .getEpisodesForSeries(playerActivity.userId, playerActivity.playlistId, String.valueOf(seasonNum))), stalkerEpisode);
                    } else {
                        SeriesInfoCache infoCache = SeriesInfoCache.getInstance(playerActivity);
                        long userId = playerActivity.userId;
                        long playlistId = playerActivity.playlistId;
                        // Invalid ids give an empty map. On the main looper, the cache
                        // read runs through CompletableFuture and get() blocks until it finishes.
                        // Any failure, interruption included, gives an empty map.
                        if (!SeriesInfoCache.isValidKey(seasonNum, userId, playlistId)) {
                            episodesMap = new HashMap<>();
                        } else if (Looper.myLooper() == Looper.getMainLooper()) {
                            try {
                                FilmProgressSupplier supplier = new FilmProgressSupplier(infoCache, userId, playlistId, seasonNum, 1);
                                episodesMap = (Map) CompletableFuture.supplyAsync(supplier).get();
                            } catch (Exception ex) {
                                episodesMap = new HashMap<>();
                            }
                        } else {
                            episodesMap = infoCache.getEpisodes(seasonNum, userId, playlistId);
                        }
                    }

                    // The map is published before the search. The fallbacks below may replace it
                    // with a copy or a one-episode map.
                    playerActivity.episodesBySeason = episodesMap;
                    String targetId = this.episodeId;

                    // Premier parcours : arrêt dès que l'épisode est trouvé
                    EpisodeEntity found = null;
                    for (Object seasonList : episodesMap.values()) {
                        for (EpisodeEntity candidate : (List<EpisodeEntity>) seasonList) {
                            if (candidate.episodeKey.equals(targetId)) {
                                found = candidate;
                                break;
                            }
                        }
                        if (found != null) {
                            break;
                        }
                    }

                    // Finds the first episode whose key equals episodeId, leaving the outer loop
                    // as soon as a season yields a match. Every candidate key is dereferenced, so
                    // a null key ends the run in the outer catch.
                    EpisodeEntity target = null;
                    for (Object seasonList : episodesMap.values()) {
                        for (EpisodeEntity candidate : (List<EpisodeEntity>) seasonList) {
                            if (candidate.episodeKey.equals(targetId)) {
                                target = candidate;
                                break;
                            }
                        }
                        if (target != null) {
                            break;
                        }
                    }

                    // Stalker fallback: the episode is rebuilt from the intent. Its season list
                    // and the map are copied rather than edited, so the map already published on
                    // the activity is never mutated in place.
                    if (target == null && isStalker) {
                        target = StalkerUtils.episodeFromBundle(playerActivity.getIntent(), playerActivity.userId, playerActivity.playlistId, seasonNum);
                        if (target != null) {
                            HashMap seasonMap = new HashMap<>(playerActivity.episodesBySeason);
                            // A season missing from the map gives an empty list, so the new season
                            // holds only the rebuilt episode.
                            ArrayList seasonEpisodesx = new ArrayList<>((Collection) seasonMap.getOrDefault(target.seasonNumber, Collections.EMPTY_LIST));
                            // N'ajoute l'épisode que s'il est absent de sa saison
                            boolean alreadyPresent = false;
                            for (Object item : seasonEpisodesx) {
                                EpisodeEntity entry = (EpisodeEntity) item;
                                if (entry != null && TextUtils.equals(entry.episodeKey, target.episodeKey)) {
                                    alreadyPresent = true;
                                    break;
                                }
                            }

                            if (!alreadyPresent) {
                                seasonEpisodesx.add(target);
                                seasonEpisodesx.sort(new MultiSortComparator(14));
                                seasonMap.put(target.seasonNumber, seasonEpisodesx);
                                playerActivity.episodesBySeason = seasonMap;
                            }
                        }
                    }

                    // Database fallback. If either id is -1, both are replaced by the session's
                    // active user and playlist. A hit replaces episodesBySeason with a single
                    // season holding only that episode, and any lookup failure is treated as not
                    // found.
                    if (target == null) {
                        try {
                            if (playerActivity.database == null) {
                                playerActivity.database = AppDatabase.getInstance(playerActivity.getApplicationContext());
                            }

                            long userId = playerActivity.userId;
                            long playlistId = playerActivity.playlistId;
                            if (userId == -1L || playlistId == -1L) {
                                SessionManager session = SessionManager.getInstance(playerActivity.getApplicationContext());
                                userId = session.getActiveUserId();
                                playlistId = session.getActivePlaylistId();
                            }

                            target = playerActivity.database.episodeDao().findEpisode(userId, playlistId, targetId);
                            if (target != null) {
                                boolean inlineUrlEmpty = TextUtils.isEmpty(target.streamUrl);
                                playerActivity.episodesBySeason = new HashMap<>();
                                ArrayList<EpisodeEntity> singleEpisode = new ArrayList<>();
                                singleEpisode.add(target);
                                playerActivity.episodesBySeason.put(target.seasonNumber, singleEpisode);
                            }
                        } catch (Exception ex) {
                        }

                        // Nothing was found by any route, so two UI actions (14, then 15) are
                        // posted and the run ends before any playback work.
                        if (target == null) {
                            playerActivity.postToUi(new PlayerActionRunnable(playerActivity, 14));
                            playerActivity.postToUi(new PlayerActionRunnable(playerActivity, 15));
                            return;
                        }
                    }

                    playerActivity.currentEpisode = target;
                    // A non-empty "videoUrl" extra in the launch intent overrides the episode's
                    // own stream URL. Either one goes through resolveStreamUrl, and an empty
                    // result posts action 16 and stops.
                    String id = playerActivity.getIntent().getStringExtra("videoUrl");
                    String uri = playerActivity.resolveStreamUrl(target, TextUtils.isEmpty(id) ? target.streamUrl : id);
                    if (TextUtils.isEmpty(uri)) {
                        playerActivity.postToUi(new PlayerActionRunnable(playerActivity, 16));
                        return;
                    }

                    // Playback is posted before the series metadata lookups below, so those
                    // lookups do not delay it.
                    playerActivity.postToUi(new BackgroundTask2(playerActivity, start, ranRecently, uri, 6));
                    ArrayList seasonEpisodes = new ArrayList<>();
                    // Despite its name, this local holds the episode's season number, which later
                    // selects the season list from the map.
                    int episodeNumber = target.seasonNumber;
                    String cover = null;
                    String backdrop = null;
                    String title = null;
                    SerieEntity serieEntityx = null;

                    try {
                        AppDatabase appDatabase = AppDatabase.getInstance(playerActivity.getApplicationContext());
                        long serieUserId = playerActivity.resolveUserId(target.userId);
                        long seriePlaylistId = playerActivity.resolvePlaylistId(target.playlistId);
                        // The series row is queried only when both resolved ids differ from -1.
                        // Stalker playlists fall back to the series carried in the intent.
                        // Failures are ignored, leaving title, cover and backdrop null.
                        if (serieUserId != -1L && seriePlaylistId != -1L) {
                            serieEntityx = appDatabase.serieDao().findSerie(gen, serieUserId, seriePlaylistId);
                        }

                        if (serieEntityx == null && isStalker) {
                            serieEntityx = StalkerUtils.extractSeries(playerActivity.getIntent());
                        }

                        if (serieEntityx != null) {
                            title = serieEntityx.title;
                            // The backdrop URL is read from the series' director field.
                            backdrop = serieEntityx.director;
                            cover = serieEntityx.posterUrl;
                        }
                    } catch (Exception ex) {
                    }

                    // The backdrop is stored and shown only when non-empty; otherwise the
                    // activity's previous backdropUrl stays.
                    if (!TextUtils.isEmpty(backdrop)) {
                        playerActivity.backdropUrl = backdrop;
                        playerActivity.postToUi(new VideoPlaybackTask(playerActivity, backdrop, 4));
                    }

                    int currentSeason = target.seasonNumber;
                    playerActivity.postToUi(new DeferredUiRunnable(playerActivity, gen, cover, serieEntityx, currentSeason));
                    // The season list comes from episodesMap, the map built at the start. An
                    // episode added only by the Stalker or database fallback is therefore absent
                    // here. The int key is boxed to Integer, so the map's keys must be Integers.
                    if (episodesMap.containsKey(episodeNumber)) {
                        seasonEpisodes.addAll((Collection) episodesMap.get(Integer.valueOf(episodeNumber)));
                        Collections.sort(seasonEpisodes, new MultiSortComparator(15));
                    }

                    // The full map prefers episodesBySeason, which includes fallback changes, and
                    // uses episodesMap only if that field is null. It is copied so the UI task
                    // does not share the activity's map.
                    Map currentSeasonMap = playerActivity.episodesBySeason;
                    Map baseSeasonMap = currentSeasonMap != null ? currentSeasonMap : episodesMap;
                    HashMap allEpisodes = new HashMap<>(baseSeasonMap);
                    // Progress is loaded on this background thread before the final episode-list
                    // task is posted.
                    HashMap progress = playerActivity.loadEpisodeProgress(target);
                    playerActivity.postToUi(new DeferredTask2(playerActivity, allEpisodes, target, title, progress, seasonEpisodes, 4));
                } catch (Exception ex) {
                    // Any other failure in the player branch is printed and reported to the UI as
                    // action 17.
                    ex.printStackTrace();
                    playerActivity.postToUi(new PlayerActionRunnable(playerActivity, 17));
                }
                break;
            }
        }
    }
}
