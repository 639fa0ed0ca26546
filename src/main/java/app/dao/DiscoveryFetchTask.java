package app.dao;

import app.ui.StreamKey;

/**
 * Runs just before SyncManager.requestWithRetry sends a request: kind 0 for the first attempt,
 * kind 1 for the retry with a refreshed token. Both refuse the call when the session is no longer
 * current, premium is gone or the quota is paused.
 */
public final class DiscoveryFetchTask implements ThrowingAction {
    public final SyncManager manager;
    public final StreamKey session;
    public final int kind;

    public DiscoveryFetchTask(SyncManager manager, StreamKey session, int kind) {
        this.manager = manager;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public void execute() throws SyncApiException {
        manager.checkQuota(session);
    }
}
