/*
 * Task listener that updates a PairingRetryScheduler after a pairing lookup: a failure schedules
 * the next check with exponential backoff, and a success schedules an immediate check.
 */
package app.sync3;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

public final class SyncCallbackHandler implements OnSuccessListener, OnFailureListener {

    public final int mode;
    public final PairingRetryScheduler manager;

    public SyncCallbackHandler(PairingRetryScheduler manager, int mode) {
        this.mode = mode;
        this.manager = manager;
    }

    @Override
    public void onFailure(@NonNull Exception exception) {
        PairingRetryScheduler manager = this.manager;
        manager.retryPaused = false;
        // The delay uses failureCount before it is incremented: 0 gives 60000 ms, 1 gives 120000,
        // 3 gives 480000, and 4 or more would give 960000 but is capped at 900000.
        manager.scheduleCheck(
                Math.min(
                        900000L,
                        60000L << Math.min(4, Math.max(0, manager.failureCount++))
                )
        );
    }

    @Override
    public void onSuccess(Object result) {
        // Mode 0 keeps any pairing already pending and marks pairing active. Other modes replace
        // the pending pairing and reset the failure count and retry time, so the backoff restarts
        // at one minute.
        switch (this.mode) {
            case 0 -> {
                var request = (PairingJournal) result;
                PairingRetryScheduler manager = this.manager;
                manager.retryPaused = false;
                manager.pairingActive = true;
                if (manager.pendingPairing == null && request != null) manager.setPendingPairing(request);
                manager.scheduleCheck(0L);
            }
            default -> {
                var request = (PairingJournal) result;
                PairingRetryScheduler manager = this.manager;
                manager.setPendingPairing(request);
                manager.failureCount = 0;
                manager.lastRetryMillis = 0L;
                manager.scheduleCheck(0L);
            }
        }
    }
}
