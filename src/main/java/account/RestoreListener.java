/*
 * Receives the outcome of one redeem validation and posts exactly one RedeemResult on the owning
 * PremiumManager's redeemStatus on every path. Both callbacks first reset lastAttempt to -1 and
 * clear the pending attempt for this session under the manager's stateLock, then drop the outcome
 * with a failure result if stateVersion has moved on. onHolderReady lets the manager process the
 * validated holder and records success or failure in prefs; onResult handles an error result,
 * keeping a RedeemRequest when a restore may be completed later.
 */
package account;

import android.text.TextUtils;

import app.content.ActivationError;
import app.content.ValidationCallback;

import java.util.ArrayList;
import java.util.Objects;

import app.core.PlaylistCloner;

import app.history.WatchHistorySync;

public final class RestoreListener implements ValidationCallback {
    public final Object owner;
    public final Object payload;
    public final String productId;
    public final String restoreToken;
    /**
     * Compared with the manager's stateVersion; a mismatch means the result belongs to an older
     * session.
     */
    public final long sessionNonce;
    /**
     * Compared with the manager's lastRedeemSeq only when a restore is required.
     */
    public final long expectedVersion;

    public RestoreListener(ArrayList payload, ArrayList owner, String productId, String restoreToken, long sessionNonce, long expectedVersion) {
        this.payload = payload;
        this.owner = owner;
        this.productId = productId;
        this.restoreToken = restoreToken;
        this.sessionNonce = sessionNonce;
        this.expectedVersion = expectedVersion;
    }

    @Override
    public void onHolderReady(com.google.crypto.tink.internal.s holder) {
        boolean accepted;
        synchronized (((PremiumManager) this.owner).stateLock) {
            PremiumManager premiumManager = (PremiumManager) this.owner;
            // The in-flight markers are cleared before the staleness check, so even a stale result
            // ends the attempt.
            premiumManager.lastAttempt = -1L;
            PremiumManager.clearPendingAttempt(premiumManager, this.sessionNonce);
            PremiumManager current = (PremiumManager) this.owner;
            // A newer session replaced this one.
            if (current.stateVersion != this.sessionNonce) {
                current.redeemStatus.postValue(RedeemResult.ofFailure());
                return;
            }
            WatchHistorySync device = (WatchHistorySync) this.payload;
            String product = this.productId;
            // Java monitors are reentrant, so taking stateLock again on the same thread does not
            // block.
            synchronized (current.stateLock) {
                accepted = current.processValidatedHolder(holder, device, product, true);
            }
        }
        // The prefs write and the status post happen after the lock is released.
        PremiumManager premiumManager = (PremiumManager) this.owner;
        if (accepted) {
            // A success resets the failure count to zero and stamps the attempt time.
            premiumManager.prefs.edit().putInt("fireRedeemFailureCount", 0).putLong("fireRedeemLastAttempt", System.currentTimeMillis()).apply();
            ((PremiumManager) this.owner).redeemStatus.postValue(new RedeemResult(3, null));
            return;
        }
        // A rejected holder counts as a failure and is reported with code 4 and an unknown-format
        // result.
        PremiumManager.recordRedeemFailure(premiumManager);
        ((PremiumManager) this.owner).redeemStatus.postValue(RedeemResult.ofSuccess(PlaylistCloner.unknownFormat()));
    }

    @Override
    public void onResult(PlaylistCloner result) {
        long nonce = this.sessionNonce;
        synchronized (((PremiumManager) this.owner).stateLock) {
            PremiumManager premiumManager = (PremiumManager) this.owner;
            premiumManager.lastAttempt = -1L;
            PremiumManager.clearPendingAttempt(premiumManager, nonce);
            if (((PremiumManager) this.owner).stateVersion != nonce) {
                ((PremiumManager) this.owner).redeemStatus.postValue(RedeemResult.ofFailure());
                return;
            }
            ActivationError status = (ActivationError) result.primary;
            // A restore-required result for an outdated redeem sequence is dropped as a failure.
            // Otherwise, on a try without a restore token and with a non-empty secondary value,
            // the request is kept in pendingRedeem and the result posted; in every other case it
            // is rewritten as INSTALLATION_RESTORE_EXPIRED.
            if (status == ActivationError.INSTALLATION_RESTORE_REQUIRED) {
                if (this.expectedVersion != ((PremiumManager) this.owner).lastRedeemSeq) {
                    ((PremiumManager) this.owner).redeemStatus.postValue(RedeemResult.ofFailure());
                    return;
                } else {
                    // Keep the request so the restore can be completed later.
                    if (this.restoreToken == null && !TextUtils.isEmpty((String) result.secondary)) {
                        PremiumManager pendingOwner = (PremiumManager) this.owner;
                        pendingOwner.pendingRedeem = new RedeemRequest(this.productId, (WatchHistorySync) this.payload, result, nonce);
                        pendingOwner.redeemStatus.postValue(RedeemResult.ofSuccess(result));
                        return;
                    }
                    result = new PlaylistCloner(ActivationError.INSTALLATION_RESTORE_EXPIRED, null, 0);
                }
            }
            // Expired results, including those rewritten above, are not counted as failures; every
            // other error is. Either way the result is posted with code 4.
            if (((ActivationError) result.primary) != ActivationError.INSTALLATION_RESTORE_EXPIRED) {
                PremiumManager.recordRedeemFailure((PremiumManager) this.owner);
            }
            Objects.toString((ActivationError) result.primary);
            ((PremiumManager) this.owner).redeemStatus.postValue(RedeemResult.ofSuccess(result));
        }
    }

    /**
     * This constructor supplies a PremiumManager owner and a WatchHistorySync payload, the types
     * both callbacks cast to.
     */
    public RestoreListener(PremiumManager owner, long sessionNonce, WatchHistorySync payload, String productId, long expectedVersion, String restoreToken) {
        this.owner = owner;
        this.sessionNonce = sessionNonce;
        this.payload = payload;
        this.productId = productId;
        this.expectedVersion = expectedVersion;
        this.restoreToken = restoreToken;
    }
}
