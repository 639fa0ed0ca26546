package app.privavia.sync;

import app.onboarding.callbacks.LatencyCache;

/**
 * The repository and account session a media action runs under, with the session generation the
 * action was started in; MediaActionTask drops the action when the stored generation has moved on.
 */
public final class MediaActionSession {
    public final PrivaViaRepository repository;
    public final LatencyCache latencyCache;
    public final long generation;

    public MediaActionSession(PrivaViaRepository repository, LatencyCache latencyCache, long generation) {
        this.repository = repository;
        this.latencyCache = latencyCache;
        this.generation = generation;
    }
}
