/*
 * Failure listener for a pairing request that chooses, by mode, between cancelling retries,
 * checking the pairing again and scheduling another retry for the same PairingJournal.
 */
package app.sync3;

import com.google.android.gms.tasks.OnFailureListener;

public final class SyncFailureHandler implements OnFailureListener {

    public final int mode;
    public final PairingRetryScheduler manager;
    public final PairingJournal request;

    public SyncFailureHandler(PairingRetryScheduler manager, PairingJournal request, int mode) {
        this.mode = mode;
        this.manager = manager;
        this.request = request;
    }

    @Override
    public final void onFailure(final Exception exception) {
        switch (this.mode) {
            case 0 -> {
                PairingRetryScheduler manager = this.manager;
                PairingJournal request = this.request;
                // If the request is no longer the pending pairing, its retries are cancelled
                // instead of rescheduled. An authorization denial starts a pairing check instead
                // of a plain retry.
                if (!manager.isPendingPairing(request)) {manager.cancelRetry();}
                else {
                    if (EntitlementClient.isAuthorizationDenied(exception))
                        manager.checkPairingAsync(request, 3);
                    else manager.scheduleRetry(request);
                }
            }
            case 1 -> {
                PairingRetryScheduler manager = this.manager;
                PairingJournal request = this.request;
                if (!manager.isPendingPairing(request)) manager.cancelRetry();
                else {
                    // Mode 1 also sends a premium-pairing-not-found error to the pairing check.
                    if (EntitlementClient.isPremiumPairingNotFound(exception) || EntitlementClient.isAuthorizationDenied(exception))
                        manager.checkPairingAsync(request, 3);
                    else manager.scheduleRetry(request);
                }
            }
            // Mode 2 and any other mode retry without checking whether the request is still
            // pending.
            case 2 -> {
                this.manager.scheduleRetry(this.request);
            }
            default -> {
                this.manager.scheduleRetry(this.request);
            }
        }
    }
}
