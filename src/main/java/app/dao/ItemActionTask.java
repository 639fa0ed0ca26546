package app.dao;

import app.ui.StreamKey;

/**
 * The job behind SyncManager.fetchLocalDetails: after the readiness and session checks it builds
 * the media reference of one local movie or show (its tmdb id, the season and episode asked for,
 * and its playlist and content ids). The id is resolved against the account later, when the
 * reference is pushed. A blank or invalid id fails the job with MediaRef's own error.
 */
public final class ItemActionTask implements SyncJob {
    public final SyncManager manager;
    public final StreamKey session;
    public final String mediaType;
    public final String tmdbId;
    public final long playlistId;
    public final long contentId;
    public final Integer season;
    public final Integer episode;

    public ItemActionTask(SyncManager manager, StreamKey session, String mediaType, String tmdbId,
            long playlistId, long contentId, Integer season, Integer episode) {
        this.manager = manager;
        this.session = session;
        this.mediaType = mediaType;
        this.tmdbId = tmdbId;
        this.playlistId = playlistId;
        this.contentId = contentId;
        this.season = season;
        this.episode = episode;
    }

    @Override
    public Object run() throws SyncApiException {
        manager.ensureReady();
        manager.checkSession(session);
        return new MediaRef(mediaType, "", tmdbId, "", "", season, episode, playlistId, contentId, false);
    }
}
