package app.dao;

import app.onboarding.callbacks.LatencyCache;
import app.privavia.sync.MediaActionSession;
import app.privavia.sync.MediaId;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.ThrowingTask;
import app.ui.PrivaViaSectionLoader;

/**
 * Finds the ids a scrobble is sent under: the given tmdb/imdb ids when MediaId accepts them,
 * else the first stored binding of this session for the same playlist, content and media type.
 * Returns null when neither gives an identifier.
 */
public final class MediaLookupTask implements ThrowingTask {
    public final PrivaViaRepository repository;
    public final LatencyCache session;
    public final String mediaType;
    public final String tmdbId;
    public final String imdbId;
    public final Integer season;
    public final Integer episode;
    public final long playlistId;
    public final long contentId;

    public MediaLookupTask(PrivaViaRepository repository, LatencyCache session, String mediaType, String tmdbId,
                           String imdbId, Integer season, Integer episode, long playlistId, long contentId) {
        this.repository = repository;
        this.session = session;
        this.mediaType = mediaType;
        this.tmdbId = tmdbId;
        this.imdbId = imdbId;
        this.season = season;
        this.episode = episode;
        this.playlistId = playlistId;
        this.contentId = contentId;
    }

    @Override
    public final Object run() {
        try {
            return new MediaId(mediaType, tmdbId, imdbId, season, episode, playlistId, contentId);
        } catch (IllegalArgumentException unusable) {
            // The given ids are not usable: look for a binding stored for this content.
        }
        // The first stored binding of this session for the same playlist, content and media type.
        return new PrivaViaSectionLoader(new MediaActionSession(repository, session, 0L), playlistId, contentId,
                mediaType, season, episode, 1).run();
    }
}
