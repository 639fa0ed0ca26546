/*
 * Keeps at most one PolicySnapshot, pairing a user id with a ParentalFilter, in a volatile field
 * so that a replacement is seen by other threads. storeFilter refuses inactive filters, and
 * findFilter returns the cached filter only for the same user while it is still active, otherwise
 * null. canProceed is a staleness test for asynchronous results.
 */
package app.groups;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import account.ParentalLockManager;

import app.epg3.EpgDialogAction;
import app.http.BitrateSample;

/**
 * Caches one active parental-lock filter for a user.
 */
public final class ParentalGuard {
    public volatile PolicySnapshot cached;
    public long cachedId;
    public final BitrateSample session;

    public ParentalGuard(BitrateSample session) {
        this.session = session;
    }

    /**
     * All five conditions must hold, checked in order and stopping at the first failure: the id
     * equals cachedId, the session accepts the token, the lock generation equals
     * ParentalLockManager.counter, the owner is at least RESUMED, and stillValid returns true.
     */
    public static final boolean canProceed(long requestId, ParentalGuard guard, long sessionToken, long lockGeneration, LifecycleOwner owner, EpgDialogAction stillValid) {
        return requestId == guard.cachedId && guard.session.isCurrent(sessionToken) && lockGeneration == ParentalLockManager.counter.get()
                && ((LifecycleRegistry) owner.getLifecycle()).getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0
                && ((Boolean) stillValid.invoke()).booleanValue();
    }

    public final boolean storeFilter(long userId, ParentalFilter parentalFilter) {
        if (!parentalFilter.isActive()) {
            return false;
        }
        this.cached = new PolicySnapshot(userId, parentalFilter);
        return true;
    }

    public final ParentalFilter findFilter(long userId) {
        PolicySnapshot policySnapshot = this.cached;
        if (policySnapshot != null) {
            if (!(policySnapshot.userId == userId && policySnapshot.policy.isActive())) {
                policySnapshot = null;
            }
            if (policySnapshot != null) {
                return policySnapshot.policy;
            }
        }
        return null;
    }
}
