/*
 * Immutable holder pairing a progress id with film progress and its film, episode progress and its
 * episode, and a series.
 */
package app.watchnext;

import com.albevo.wave_iptv.EpisodeEntity;
import com.albevo.wave_iptv.FilmEntity;
import com.albevo.wave_iptv.SerieEntity;
import com.albevo.wave_iptv.entity.EpisodeProgressEntity;
import com.albevo.wave_iptv.entity.FilmProgressEntity;

public final class ProgressBundle {
    public final long progressId;
    public final FilmProgressEntity filmProgress;
    public final FilmEntity film;
    public final EpisodeProgressEntity episodeProgress;
    public final EpisodeEntity episode;
    public final SerieEntity series;

    /**
     * Stores each argument as given, with no copying or checks, so any reference may be null and
     * readers must test the fields they use.
     */
    public ProgressBundle(
            long progressId,
            FilmProgressEntity filmProgress,
            FilmEntity film,
            EpisodeProgressEntity episodeProgress,
            EpisodeEntity episode,
            SerieEntity series
    ) {
        this.progressId = progressId;
        this.filmProgress = filmProgress;
        this.film = film;
        this.episodeProgress = episodeProgress;
        this.episode = episode;
        this.series = series;
    }
}
