package app.database.dao;

import app.history.ChannelSyncManager;
import app.onboarding.callbacks.LatencyCache;
import app.privavia.sync.PrivaViaRepository;
import app.privavia.sync.ThrowingTask;

/**
 * Work run under the database read lock (PrivaViaRepository.runLocked); kind selects the work and
 * owner, key and session are its arguments.
 */
public final class DispatchTask implements ThrowingTask {
    public final Object owner;
    public final Object key;
    public final Object session;
    public final int kind;

    public DispatchTask(Object owner, Object key, Object session, int kind) {
        this.owner = owner;
        this.key = key;
        this.session = session;
        this.kind = kind;
    }

    @Override
    public final Object run() {
        switch (this.kind) {
            case 29: {
                // The bindings of the session's user, generation and type; the caller matches them
                // against its key itself, so the key does not narrow the query.
                PrivaViaRepository repository = (PrivaViaRepository) ((ChannelSyncManager) this.owner).holder;
                LatencyCache latencyCache = (LatencyCache) this.session;
                return repository.getDao().findBindings(latencyCache.maxSize, latencyCache.currentSize, (String) latencyCache.store);
            }
            default:
                // Only kind 29 is built (ChannelSyncManager); other kinds do nothing.
                return null;
        }
    }
}
