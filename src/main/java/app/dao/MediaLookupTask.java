package app.dao;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaBindingEntity;

import app.onboarding.callbacks.LatencyCache;
import app.privavia.sync.MediaId;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.ThrowingTask;

import java.util.List;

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
        List<PrivaViaBindingEntity> rows = repository.getDao().findBindings(session.maxSize,
                session.currentSize, (String) session.store);
        for (PrivaViaBindingEntity row : rows) {
            if (row.playlistId == playlistId && row.contentId == contentId && row.mediaType.equals(mediaType)) {
                return new MediaId(mediaType, row.tmdbId, row.imdbId, season, episode, playlistId, contentId);
            }
        }
        return null;
    }
}
