/*
 * Runs one of five series-detail actions against a SerieDetailsActivity, chosen by mode and driven
 * by a single string key. Mode 0 reads the series' episodes, their watch progress and the series
 * row through the activity's database, then posts them, grouped and keyed, to the activity's
 * mainHandler. Mode 2 resolves an external id for a tmdb id, fetches ratings and posts the
 * response the same way. The other modes pass the key on to scrolling, a progress-only row refresh
 * or tmdb id handling. Mode 2 resets ratingsRequestInFlight on every return, so the flag never
 * stays set after the task ends.
 */
package app.epg3;

import android.os.SystemClock;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.ratings.FeatureFlags;
import app.ratings.RatingsFetcher;
import app.ratings.ServerConfig;
import app.sports.CaseDispatchRunnable;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieDetailsActivity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wavetvplayer.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SerieDetailsTask implements Runnable {

    /**
     * Selects the branch in run: 0, 1, 2 and 3 have their own cases, and any other value takes the
     * default branch.
     */
    public final int mode;
    public final SerieDetailsActivity activity;
    /**
     * Read per mode: a tmdb id for modes 0, 2 and the default, and an episode key for modes 1 and
     * 3.
     */
    public final String key;

    public SerieDetailsTask(SerieDetailsActivity serieDetailsActivity, String key, int mode) {
        this.mode = mode;
        this.activity = serieDetailsActivity;
        this.key = key;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                SerieDetailsActivity self = this.activity;
                String tmdbId = this.key;
                // serieId is passed as a string to the episode and progress queries, but unchanged
                // to findSerie below.
                List<EpisodeEntity> episodes = self.database.episodeDao().getEpisodesForSeries(self.userId, self.playlistId, String.valueOf(self.serieId));
                Map<Integer, List<EpisodeEntity>> episodesBySeason = new HashMap<>();
                for (EpisodeEntity e : episodes) {
                    if (e != null) {
                        // Null rows are skipped, and episodes that share a seasonNumber go into
                        // one list in query order; for example, seasons 1, 1, 2 give two keys,
                        // with lists of two and one.
                        episodesBySeason.computeIfAbsent(e.seasonNumber, (k) -> new ArrayList<>()).add(e);
                    }
                }
                List<EpisodeProgressEntity> progressList = self.database.episodeProgressDao().getProgressBySeries(self.userId, self.playlistId, String.valueOf(self.serieId));
                Map<String, EpisodeProgressEntity> progressMap = new HashMap<>();
                // Rows without an episode id are dropped; if two rows share an id, the later one
                // replaces the earlier in the map.
                for (EpisodeProgressEntity p : progressList) {
                    if (p != null && p.getEpisodeId() != null) {
                        progressMap.put(p.getEpisodeId(), p);
                    }
                }
                SerieEntity serie = self.database.serieDao().findSerie(self.serieId, self.userId, self.playlistId);
                // The grouped episodes, progress map, series row and tmdb id are handed together
                // to one CaseDispatchRunnable, which is posted rather than run here.
                self.mainHandler.post(new CaseDispatchRunnable(self, progressMap, serie, episodesBySeason, tmdbId, 10));
                return;
            }
            case 1: {
                SerieDetailsActivity self = this.activity;
                String ep = this.key;
                self.scrollToEpisodeById(ep);
                return;
            }
            case 2: {
                SerieDetailsActivity self = this.activity;
                String tmdbId = this.key;
                long lookupStart = 0L;
                long fetchStart = 0L;
                try {
                    try {
                        // Timing markers: the messages are built and checked, but not logged.
                        String lookupMsg = "tmdbId=" + tmdbId;
                        lookupStart = SystemClock.elapsedRealtime();
                        TextUtils.isEmpty(lookupMsg);
                        // A null or empty external id ends the request before any ratings fetch.
                        String imdbId = FeatureFlags.lookupExternalId(tmdbId, "tv");
                        String lookup = "imdbId=" + (TextUtils.isEmpty(imdbId) ? "null" : imdbId);
                        SystemClock.elapsedRealtime();
                        TextUtils.isEmpty(lookup);
                        if (TextUtils.isEmpty(imdbId)) {
                            // lastRatingsTmdbId is cleared only if it still names this tmdb id, so a key
                            // set by a newer request is kept.
                            if (TextUtils.equals(self.lastRatingsTmdbId, tmdbId)) { self.lastRatingsTmdbId = null; }
                            return;
                        }
                        String fetchMsg = "imdbId=" + imdbId;
                        fetchStart = SystemClock.elapsedRealtime();
                        TextUtils.isEmpty(fetchMsg);
                        ServerConfig backendVoterRatings = RatingsFetcher.fetchRatings(imdbId);
                        // hasAny is true when a response exists and at least one of its three
                        // rating fields is set.
                        boolean hasAny = backendVoterRatings != null && (backendVoterRatings.primary != null || backendVoterRatings.secondary != null || backendVoterRatings.tertiary != null);
                        String completed = "hasAny=" + hasAny;
                        SystemClock.elapsedRealtime();
                        TextUtils.isEmpty(completed);
                        // The response is posted even when it is null or holds no rating, together
                        // with both ids.
                        self.mainHandler.post(new BackgroundTask4(self, tmdbId, imdbId, backendVoterRatings));
                        return;
                    } catch (Exception e) {
                        try {
                            // The fetch start is preferred over the lookup start, so logTiming
                            // measures from the stage that was running when the exception was
                            // thrown; both are zero only if the failure came before the first
                            // clock read.
                            if (fetchStart > 0L) {
                                SerieDetailsActivity.logTiming(fetchStart, e);
                            } else if (lookupStart > 0L) {
                                SerieDetailsActivity.logTiming(lookupStart, e);
                            }
                        } finally {
                            // lastRatingsTmdbId is still cleared if logTiming throws.
                            if (TextUtils.equals(self.lastRatingsTmdbId, tmdbId)) { self.lastRatingsTmdbId = null; }
                        }
                    }
                } finally {
                    // ratingsRequestInFlight is reset on every exit: success, no external id, or failure.
                    self.ratingsRequestInFlight = false;
                }
                return;
            }
            case 3: {
                AppCompatActivity self = this.activity;
                String episodeKey = this.key;
                RecyclerView epList = self.findViewById(R.id.rvEpisodes);
                // If the list is absent or uses another adapter type, nothing is refreshed.
                if (epList != null && epList.getAdapter() instanceof EpisodeAdapter) {
                    EpisodeAdapter episodeAdapterLocal = (EpisodeAdapter) epList.getAdapter();
                    int newIndex = episodeAdapterLocal.indexOfEpisode(episodeKey);
                    if (newIndex != -1) {
                        // RecyclerView passes the PROGRESS_ONLY payload to the adapter's bind call
                        // for that row; a result of -1 from indexOfEpisode means the key isn't
                        // listed, and nothing is notified.
                        episodeAdapterLocal.notifyItemChanged(newIndex, "PROGRESS_ONLY");
                    }
                }
                return;
            }
            default: {
                SerieDetailsActivity self = this.activity;
                String tmdbId = this.key;
                // Every mode other than 0 to 3 hands the key to onTmdbIdResolved.
                self.onTmdbIdResolved(tmdbId);
                return;
            }
        }
    }
}
