/*
 * Copies already-resolved series and season metadata into a VideoPlayerActivity when run. It first
 * discards the whole result if the activity has moved on since the values were captured. After
 * that it runs in a fixed order: series fields onto the activity, the current season's list into
 * the related-items adapter, stream headers, title and thumbnail prefetch, and finally a pause
 * event if playback is running. Later steps read activity.currentLanguage2 and
 * activity.seriesTitle, so the series copy must come first.
 */
package app.epg3;

import android.text.TextUtils;

import androidx.media3.common.Player;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.VideoPlayerActivity;

import java.util.HashMap;
import java.util.List;

import trakt.sync.MediaIds;
import trakt.sync.TraktSyncUtils;

/**
 * Aplica al player la metadata de serie y episodios ya resuelta, solo si el player sigue en el
 * mismo episodio y con los mismos valores con los que se lanzó la resolución.
 */
public final class EpisodeMetadataApplier implements Runnable {
    public final VideoPlayerActivity activity;
    public final EpisodeEntity episode;
    /**
     * Snapshots compared in run() against activity.lastPositionMs, userId and playlistId, in that
     * order.
     */
    public final long token;
    public final long generation;
    public final long revision;
    public final SerieEntity series;
    public final HashMap episodesByGroup;
    public final HashMap extras;

    public EpisodeMetadataApplier(VideoPlayerActivity activity, EpisodeEntity episode, long token, long generation, long revision, SerieEntity series, HashMap episodesByGroup, HashMap extras) {
        this.activity = activity;
        this.episode = episode;
        this.token = token;
        this.generation = generation;
        this.revision = revision;
        this.series = series;
        this.episodesByGroup = episodesByGroup;
        this.extras = extras;
    }

    @Override
    public final void run() {
        VideoPlayerActivity activity = this.activity;
        EpisodeEntity episode = this.episode;
        long token = this.token;
        long generation = this.generation;
        long revision = this.revision;
        SerieEntity series = this.series;
        HashMap episodesByGroup = this.episodesByGroup;
        HashMap extras = this.extras;

        // The episode is compared by reference and the three longs by value. Any single mismatch
        // drops the result silently; for example, if lastPositionMs went from 1200 to 5000 after
        // capture, nothing is applied.
        if (activity.currentEpisode != episode || activity.lastPositionMs != token || activity.userId != generation || activity.playlistId != revision) {
            return;
        }

        // A null series skips only this block; the season list, headers, title and thumbnail steps
        // below still run.
        if (series != null) {
            // TextUtils.isEmpty is true for null or empty strings, so missing series values never
            // overwrite what the activity already holds.
            if (!TextUtils.isEmpty(series.backdropUrl)) {
                activity.seriesTitle = series.backdropUrl;
            }
            if (!TextUtils.isEmpty(series.posterUrl)) {
                activity.currentLanguage2 = series.posterUrl;
            }
            if (!TextUtils.isEmpty(series.externalId)) {
                activity.cachedFilmKey = series.externalId;
            }
            if (TraktSyncUtils.idsFromSerie(series) != null || !TextUtils.isEmpty(activity.cachedFilmKey)) {
                String cachedKey = activity.cachedFilmKey;
                MediaIds ids = TraktSyncUtils.idsFromSerie(series);
                // Ids from the series win; otherwise they are derived from the cached key through
                // idsFromTmdbId.
                activity.cachedData = ids == null ? TraktSyncUtils.idsFromTmdbId(cachedKey) : ids;
            }
        }

        // A season with no entry in the map gives null, and the adapter update is skipped.
        List list = (List) episodesByGroup.get(episode.seasonNumber);
        RelatedItemsAdapter adapter = activity.refresher;
        if (adapter != null && list != null) {
            adapter.submitItems(list, episode, activity.currentLanguage2);
        }

        activity.updateStreamHeaders(episodesByGroup, activity.currentLanguage2, extras);
        activity.updateTitle(activity.seriesTitle);
        activity.prefetchThumbnail(episode.groupKey);

        Player player = activity.player;
        // The pause event is reported only while the player is actually playing.
        if (player != null && player.isPlaying()) {
            activity.reportPauseEvent("episode_metadata_resolved");
        }
    }
}
