/*
 * Processes one queued action while holding a lock shared by actions with the same user and dedupe
 * key. On any runtime failure it asks the queue worker for another sync with the same flags.
 */
package trakt.sync;

import com.albevo.wave_iptv.entity.TraktActionQueueEntity;

public final class QueueRetryTask implements Runnable {
    public final TraktActionQueue sync;
    public final TraktActionQueueEntity action;
    public final boolean add;
    public final boolean force;
    public final long id;

    @Override
    public void run() {
        try {
            TraktActionQueueEntity queueEntity = this.action;
            long userId = queueEntity.userId;
            // Striped lock chosen by user and dedupe key
            int hash = queueEntity.dedupeKey.hashCode() + (int) (userId ^ userId >>> 32) * 31;
            // Masking with 0x3f gives 0..63 even for a negative hash, so LockPool.lockPool needs at
            // least 64 entries.
            synchronized(LockPool.lockPool[hash & 0x3f]) {
                // Equal user and key always map to the same lock, so their processing is
                // serialized; different pairs can share one of the 64 stripes, e.g. userId 1 just
                // adds 31 to the key's hashCode.
                this.sync.processEntity(this.action, this.add, this.force);
            }
        } catch (RuntimeException e) {
            // Only RuntimeException is caught, and the new request reuses id, add and force
            // unchanged.
            this.sync.queueWorker.requestSync(this.id, this.add, this.force);
        }

    }

    public QueueRetryTask(TraktActionQueue traktActionQueue, TraktActionQueueEntity traktActionQueueEntity, boolean flag, boolean force, long id) {
        this.sync = traktActionQueue;
        this.action = traktActionQueueEntity;
        this.add = flag;
        this.force = force;
        this.id = id;
    }
}
