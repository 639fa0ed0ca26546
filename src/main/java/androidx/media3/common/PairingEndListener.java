package androidx.media3.common;

import app.sync3.NamedRevision;
import app.sync3.PairingJournal;
import app.sync3.PairingRetryScheduler;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Kind-numbered success listener. Kind 3 (PairingRetryScheduler.checkPairingAsync: the pairing
 * journal of a pairing that was refused, expired or not found has been completed and removed):
 * while that journal is still the pending pairing, the pairing ends: no pairing is pending or
 * active any more, the back-off counters start again, the state publishes the pairing id with the
 * given revision, and the queued check of that pairing is removed. Nothing here grants or
 * restores premium. The tree builds no other kind; another one throws an exception
 * that names it.
 */
public final class PairingEndListener implements OnSuccessListener<Object> {
    public final PairingRetryScheduler scheduler;
    public final PairingJournal journal;
    public final int revision;
    public final int kind;

    public PairingEndListener(PairingRetryScheduler scheduler, PairingJournal journal, int revision, int kind) {
        this.scheduler = scheduler;
        this.journal = journal;
        this.revision = revision;
        this.kind = kind;
    }

    @Override
    public void onSuccess(Object result) {
        if (kind != 3) {
            throw new IllegalStateException("PairingEndListener kind " + kind + " is not built by this tree");
        }
        PairingRetryScheduler scheduler = this.scheduler;
        if (!scheduler.isPendingPairing(journal)) {
            scheduler.cancelRetry();
            return;
        }
        scheduler.pendingPairing = null;
        scheduler.pairingActive = false;
        scheduler.failureCount = 0;
        scheduler.rateLimitCount = 0;
        scheduler.lastRetryMillis = 0L;
        scheduler.stateLiveData.setValue(new NamedRevision(journal.pairingId, revision));
        scheduler.mainHandler.removeCallbacks(scheduler.retryRunnable);
    }
}
