/*
 * Records the result of a failed outbox delivery, but only if the entry it was built for is still
 * the current one. It re-reads the entry by its query key and compares binding ids. On a match it
 * stores the incremented attempt count, the next attempt time, the terminal flag and the error
 * code, then reports a rejected or pending outcome; otherwise it reports the entry as superseded.
 * error must be non-null, because both branches read its code and http status.
 */
package app.privavia.sync;

import com.albevo.wave_iptv.privavia.persistence.PrivaViaDao;
import com.albevo.wave_iptv.privavia.persistence.PrivaViaOutboxEntity;

import app.onboarding.callbacks.LatencyCache;

public final class OutboxUpdateTask implements Runnable {
    public final PrivaViaOutboxWorker worker;
    public final LatencyCache latencyCache;
    public final PrivaViaOutboxEntity entry;
    public final PrivaViaException error;
    public final long nextAttemptAt;
    public final boolean terminal;
    public final boolean rejected;

    public OutboxUpdateTask(PrivaViaOutboxWorker privaViaOutboxWorker, LatencyCache latencyCache, PrivaViaOutboxEntity privaViaOutboxEntity, PrivaViaException privaViaException, long nextAttemptAt, boolean terminal, boolean rejected) {
        this.worker = privaViaOutboxWorker;
        this.latencyCache = latencyCache;
        this.entry = privaViaOutboxEntity;
        this.error = privaViaException;
        this.nextAttemptAt = nextAttemptAt;
        this.terminal = terminal;
        this.rejected = rejected;
    }

    @Override
    public final void run() {
        PrivaViaRepository repository = this.worker.client;
        PrivaViaDao dao = repository.getDao();
        LatencyCache latencyCache = this.latencyCache;
        long j = latencyCache.maxSize;
        String str = (String) latencyCache.store;
        long j2 = latencyCache.currentSize;
        PrivaViaOutboxEntity privaViaOutboxEntity = this.entry;
        // findOutboxEntry takes maxSize, currentSize, store, while updateOutboxRetry below takes
        // maxSize, store, currentSize.
        PrivaViaOutboxEntity current = dao.findOutboxEntry(j, j2, str, privaViaOutboxEntity.query);
        PrivaViaException privaViaException = this.error;
        if (current != null && current.bindingId == privaViaOutboxEntity.bindingId) {
            PrivaViaDao dao1 = repository.getDao();
            long j3 = latencyCache.maxSize;
            String str3 = (String) latencyCache.store;
            long j4 = latencyCache.currentSize;
            String key = privaViaOutboxEntity.query;
            long id = privaViaOutboxEntity.bindingId;
            // Counted from the entry held by this task, not from the re-read row.
            int attempts = privaViaOutboxEntity.attempts + 1;
            String code = privaViaException.code;
            dao1.updateOutboxRetry(j3, str3, j4, key, id, attempts, this.nextAttemptAt, this.terminal, code);
            boolean equals = "action_confirmation_required".equals(code);
            SyncReporter syncReporter = repository.queueRecorder;
            boolean rejected = this.rejected;
            // A confirmation-required error stays pending even when rejected is set. For example,
            // rejected with media_not_found gives rejected and media_not_found, while a
            // non-rejected error with any other code gives pending and retry_scheduled.
            syncReporter.reportOutcome(latencyCache, privaViaOutboxEntity, rejected && !equals ? "rejected" : "pending",
                    equals ? "confirmation_required"
                    : "media_not_found".equals(code) ? "media_not_found" : rejected ? "server_rejected" : "retry_scheduled",
                    false, privaViaException.code, privaViaException.httpStatus);
            return;
        }
        // The entry was replaced or removed in the meantime
        repository.queueRecorder.reportOutcome(latencyCache, privaViaOutboxEntity, "excluded", "superseded", true, privaViaException.code, privaViaException.httpStatus);
    }
}
