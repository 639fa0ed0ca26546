/*
 * Drives a timed recheck of one pending pairing from a single process-wide instance.
 * setPendingPairing records the journal and resets the backoff counters when the pairing id
 * changes; scheduleRetry then picks a delay and scheduleCheck posts retryRunnable on the main
 * looper. checkPairingAsync runs the check on the entitlement executor and routes the result to
 * success and failure listeners that receive the candidate and its revision. The counters, flags
 * and journal are plain fields shared between these calls.
 */
package app.sync3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import app.playback.TaskRunnable;

import com.google.android.gms.tasks.Tasks;

public final class PairingRetryScheduler {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    public static volatile PairingRetryScheduler instance;
    /**
     * Every post and removal of retryRunnable goes through this main-looper handler, so at most
     * one check is queued.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final EntitlementClient repository;
    public final Context appContext;
    public final androidx.lifecycle.MutableLiveData stateLiveData = new androidx.lifecycle.MutableLiveData();

    public final TaskRunnable retryRunnable = new TaskRunnable(this, 3);
    /**
     * scheduleCheck posts nothing while this is zero or negative.
     */
    public int startCount;
    /**
     * Indexes the normal retry delay table; post-incremented in scheduleRetry and reset to 0 for a
     * new pairing id.
     */
    public int failureCount;
    /**
     * Exponent of the post-expiry backoff, reset like failureCount.
     */
    public int rateLimitCount;
    public boolean pairingActive;
    public boolean retryPaused;
    public PairingJournal pendingPairing;
    public long lastCheckMillis;
    public long lastRetryMillis;

    public PairingRetryScheduler(@NonNull Context context) {
        appContext = context.getApplicationContext();
        repository = new EntitlementClient(appContext);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static @NonNull PairingRetryScheduler getInstance(@NonNull Context context) {
        PairingRetryScheduler result = instance;
        if (result == null) {
            synchronized (PairingRetryScheduler.class) {
                result = instance;
                if (result == null) {
                    instance = result = new PairingRetryScheduler(context);
                }
            }
        }
        return result;
    }

    public void scheduleRetry(@NonNull PairingJournal journal) {
        retryPaused = false;
        // A journal that is not the pending one gets an immediate check instead of a backoff.
        if (!isPendingPairing(journal)) {
            scheduleCheck(0L);
            return;
        }
        long delay;
        long now = System.currentTimeMillis();
        // Past expiry plus a 30 s grace period, back off exponentially up to 15 minutes.
        if (journal.expiresAtMillis > 0L
                && now >= journal.expiresAtMillis + 30000L) {
            // Shift capped at 4: count 0 gives 60 s, 1 gives 120 s, 3 gives 480 s, 4 or more gives
            // 960 s, which the cap cuts to 900 s.
            delay = Math.min(900000L,
                    60000L << Math.min(4, Math.max(0, rateLimitCount++)));
        } else {
            // The index is clamped to 0..8, so after nine failures the ninth table entry repeats.
            delay = PlaylistSyncUtils.RETRY_DELAYS_MS[Math.min(Math.max(0, failureCount++), 8)];
        }
        scheduleCheck(delay);
    }

    /**
     * Despite the name this clears the pause and requests an immediate check rather than leaving
     * the runnable unposted.
     */
    public void cancelRetry() {
        retryPaused = false;
        scheduleCheck(0L);
    }

    public void setPendingPairing(@NonNull PairingJournal journal) {
        pairingActive = true;
        PairingJournal current = pendingPairing;
        if (current == null || !current.pairingId.equals(journal.pairingId)) {
            failureCount = 0;
            rateLimitCount = 0;
            // setValue must run on the main thread; it publishes revision 1 for the new pairing id
            // only.
            stateLiveData.setValue(new NamedRevision(journal.pairingId, 1));
        }
        pendingPairing = journal;
    }

    public boolean isPendingPairing(@NonNull PairingJournal journal) {
        PairingJournal current = pendingPairing;
        return current != null && current.pairingId.equals(journal.pairingId);
    }

    /**
     * Removing first means a new call replaces any earlier pending check instead of adding a
     * second one.
     */
    public void scheduleCheck(long delayMs) {
        mainHandler.removeCallbacks(retryRunnable);
        // Skips posting when not started, paused, or when pairing is active but no journal is
        // recorded yet.
        if (startCount <= 0 || retryPaused || pairingActive && pendingPairing == null) return;
        mainHandler.postDelayed(retryRunnable, Math.max(0L, delayMs));
    }

    public void checkPairingAsync(@NonNull PairingJournal candidate, int revision) {
        // Listeners added without an executor run on the main thread, where they can touch this
        // scheduler's fields.
        Tasks.call(EntitlementClient.executor, new PairingTask(repository, candidate, 1))
            .addOnSuccessListener(new androidx.media3.common.PairingEndListener(this, candidate, revision, 3))
            .addOnFailureListener(new SyncFailureHandler(this, candidate, 3));
    }
}
