/*
 * Carries one media action request and, when run, applies it through the repository of its session
 * holder. run validates the session, builds a MediaId from the request, and falls back to a locked
 * lookup when MediaId rejects the given values. It then hands the id, with the enabled and
 * confirmed flags, to applyAction. Every failure, including the session and missing-id errors
 * raised here, is caught and recorded with setError rather than thrown, and run always returns
 * null.
 */
package app.privavia.sync;

import android.content.Context;

import app.ui.PrivaViaSectionLoader;

import app.onboarding.callbacks.LatencyCache;

import integration.IntegrationStore;

public final class MediaActionTask implements ThrowingTask {
    /**
     * Supplies the latency cache, the repository and the generation that the stored revision is
     * compared with.
     */
    public final MediaActionSession holder;
    public final String mediaType;
    public final String tmdbId;
    public final Integer season;
    public final Integer episode;
    public final long playlistId;
    public final long contentId;
    public final boolean enabled;
    public final boolean confirmed;

    public MediaActionTask(MediaActionSession detailsHolder, String mediaType, String tmdbId, Integer season, Integer episode, long playlistId, long contentId, boolean enabled, boolean confirmed) {
        this.holder = detailsHolder;
        this.mediaType = mediaType;
        this.tmdbId = tmdbId;
        this.season = season;
        this.episode = episode;
        this.playlistId = playlistId;
        this.contentId = contentId;
        this.enabled = enabled;
        this.confirmed = confirmed;
    }

    @Override
    public final Object run() {
        String str = this.mediaType;
        String str2 = this.tmdbId;
        Integer num = this.season;
        Integer num2 = this.episode;
        long j = this.playlistId;
        long j2 = this.contentId;
        boolean z = this.enabled;
        boolean z2 = this.confirmed;
        MediaActionSession detailsHolder = this.holder;
        LatencyCache latencyCache = detailsHolder.latencyCache;
        PrivaViaRepository privaViaRepository = detailsHolder.repository;
        try {
            privaViaRepository.checkSession(latencyCache);
            Context context = privaViaRepository.context;
            // An action started under an earlier session is dropped while a service of the profile
            // is being disconnected, or when the account revision no longer matches the holder's
            // generation
            if (IntegrationStore.hasTransition(context, latencyCache.maxSize) || IntegrationStore.getRevision(context, latencyCache.maxSize) != detailsHolder.generation) {
                throw new PrivaViaException("session_changed");
            }
            // Initialisation runs only after both session checks pass, so a stale action ends in
            // the catch below without it.
            privaViaRepository.ensureInitialized();
            MediaId mediaId;
            try {
                // No imdb id is passed, so the tmdb id alone must pass MediaId's checks. A
                // non-numeric tmdb id, a media type other than movie or show, or a season or
                // episode that does not fit leads to the fallback.
                mediaId = new MediaId(str, str2, null, num, num2, j, j2);
            } catch (IllegalArgumentException unused) {
                // Fall back to looking the media up when the given ids are not usable
                mediaId = (MediaId) PrivaViaRepository.runLocked(new PrivaViaSectionLoader(detailsHolder, j, j2, str, num, num2, 1));
            }
            // The lookup may return null; the exception below is caught by the outer handler and
            // recorded like any other error.
            if (mediaId == null) {
                throw new PrivaViaException("missing_media_id");
            }
            privaViaRepository.applyAction(latencyCache, mediaId, z, z2);
        } catch (Exception exception) {
            privaViaRepository.setError(latencyCache, PrivaViaRepository.errorCode(exception));
        }
        return null;
    }
}
