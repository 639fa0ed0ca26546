/*
 * Coalesces sync requests into one pending job per user and runs them on a single-thread scheduler
 * with delays, cooldowns and retry backoff. requestSync and reschedule merge state into the job
 * stored in pendingJobs under its intervalMs, which performSync reads as the user id; both hold
 * the pendingJobs monitor while doing so and end by calling schedule, which replaces any pending
 * future with a new DispatchTask. performSync first honours a stored cooldown, then drains the
 * action queue under a read lock and a per-user running mark, and finally runs a full syncUser for
 * queued jobs. Each outcome maps to a fixed delay, to backoff, or to leaving the job unscheduled.
 */
package trakt.sync;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

import androidx.media3.exoplayer.audio.TwoIdTaskRunnable;
import app.core.DatabaseLocks;
import app.core.OperationType;
import app.core.UpdateSourceTracker;
import app.sync3.EnumStrings;
import account.DispatchTask;

public final class TraktSyncScheduler {
    private static final int HTTP_LOCKED = 423;

    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Single-thread scheduler, so DispatchTask instances scheduled here start one at a time.
     */
    public static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Keyed by user id; requestSync and reschedule read and write entries only inside
     * synchronized(pendingJobs).
     */
    public static final ConcurrentHashMap<Long, PendingSyncJob> pendingJobs = new ConcurrentHashMap<>();

    public final Context context;

    public TraktSyncScheduler(Context context) {
        // Only the application context is kept, so the scheduler does not hold on to an activity
        // or service passed in.
        this.context = context.getApplicationContext();
    }

    public void requestSync(long userId, boolean manual, boolean showProgress) {
        // Non-positive ids are ignored and never create a job.
        if (userId <= 0) {
            return;
        }
        // The monitor keeps lookup, flag merging and scheduling atomic against a concurrent
        // reschedule for the same user.
        synchronized (pendingJobs) {
            PendingSyncJob job = pendingJobs.computeIfAbsent(userId, key -> new PendingSyncJob(key));
            // queued is sticky: once a manual request arrives it stays true across later
            // non-manual calls, and while no handler is held a subscription is registered and kept
            // on the job.
            job.queued = job.queued || manual;
            if (job.queued && job.handler == null) {
                job.handler = ActiveSubscriptions.register(userId);
            }
            // This line can only clear enabled, never set it; enabled picks a 600 ms delay,
            // otherwise 120 ms is used.
            job.enabled = job.enabled && showProgress;
            // A fresh request resets the backoff count, so the next failure starts again from the
            // first retry delay.
            job.attempts = 0;
            schedule(job, job.enabled ? 600L : 120L);
        }
    }

    public void reschedule(PendingSyncJob source, long delayMs) {
        synchronized (pendingJobs) {
            // The lookup goes by source.intervalMs, the user id, so source need not be the object
            // currently stored; when no entry exists a fresh job inherits the source's attempts.
            PendingSyncJob job = pendingJobs.get(source.intervalMs);
            if (job == null) {
                job = new PendingSyncJob(source.intervalMs);
                job.attempts = source.attempts;
                pendingJobs.put(source.intervalMs, job);
            } else {
                // Keeps the lower retry count, and a pending run is never pushed later: if the
                // existing future fires in 300 ms and 10,000 ms is requested, 300 ms is used.
                job.attempts = Math.min(job.attempts, source.attempts);
                if (job.scheduledFuture != null && !job.scheduledFuture.isDone()) {
                    long currentDelay = job.scheduledFuture.getDelay(TimeUnit.MILLISECONDS);
                    delayMs = Math.max(0L, Math.min(currentDelay, delayMs));
                }
            }
            job.queued = job.queued || source.queued;
            // When the entry has no handler it adopts the source's; when both have one, the
            // source's is closed; source.handler is cleared in every case.
            if (job.handler == null) {
                job.handler = source.handler;
            } else if (source.handler != null) {
                source.handler.close();
            }
            source.handler = null;
            // cancelled is sticky across merges, while enabled is reset, so rescheduled runs never
            // keep the 600 ms request delay flag.
            job.cancelled = job.cancelled || source.cancelled;
            job.enabled = false;
            schedule(job, delayMs);
        }
    }

    public void performSync(PendingSyncJob job) {
        // The job's intervalMs is the user id it was stored under in pendingJobs.
        long userId = job.intervalMs;
        TraktSyncManager manager = new TraktSyncManager(context);
        TraktAuthStore auth = manager.tokenStore;
        long now = System.currentTimeMillis();
        Long cooldown = manager.database.traktActionQueueDao().findLatestRunAfter(userId);
        // A cooldown still in the future defers the job by the remaining time but at least 120 ms:
        // 50 ms left gives 120 ms, 5,000 ms left gives 5,000 ms.
        if (cooldown != null && cooldown > now) {
            reschedule(job, Math.max(120L, cooldown - now));
            return;
        }
        // A cooldown that exists but has passed triggers the queue-drain phase and marks the job
        // cancelled for the later syncUser call; with no cooldown and no queued request there is
        // nothing to do.
        boolean cooldownActive = cooldown != null;
        if (!cooldownActive && !job.queued) return;
        job.cancelled = job.cancelled || cooldownActive;
        TraktSyncRunner sync = new TraktSyncRunner(manager);

        if (cooldownActive) {
            Set<Long> running = TraktSyncRunner.runningUsers;
            SyncResult result;
            if (userId > 0) {
                // The read lock is taken only when no restore is running; each branch that does
                // not enter the try releases it before building its result.
                if (UpdateSourceTracker.getState() == OperationType.RESTORE || !DatabaseLocks.tryAcquireReadLock()) {
                    result = new SyncResult("update_in_progress", 0, false, true);
                } else if (UpdateSourceTracker.getState() == OperationType.RESTORE) {
                    DatabaseLocks.releaseReadLock();
                    result = new SyncResult("update_in_progress", 0, false, true);
                } else if (!running.add(userId)) {
                    DatabaseLocks.releaseReadLock();
                    result = new SyncResult("already_running", 0, true, false);
                } else {
                    long sessionId = 0L;
                    String accessToken = null;
                    // The subscription is closed when the try block exits, whichever path it
                    // takes.
                    try (Subscription handler = ActiveSubscriptions.register(userId)) {
                        sessionId = auth.getSessionGeneration(userId);
                        if (manager.isEnabled()) {
                            accessToken = auth.getAccessToken(userId);
                        }
                        // An account cooldown still in effect yields the HTTP 423 result and skips
                        // the drain entirely.
                        if (manager.database.traktActionQueueDao().findAccountCooldownUntil(userId, System.currentTimeMillis()) != null) {
                            result = new SyncResult("Trakt HTTP 423", 0, false, true);
                        } else {
                            sync.checkInterrupted(false);
                            accessToken = manager.getAccessToken(userId);
                            if (TextUtils.isEmpty(accessToken)) {
                                result = new SyncResult("missing_session", 0, false, false);
                            } else {
                                // The session generation is read again after the token fetch, and
                                // ensureSession, the drain and recordError all use this value.
                                sessionId = auth.getSessionGeneration(userId);
                                sync.ensureSession(userId, sessionId, accessToken);
                                // Drain the queue at most twice while actions remain pending
                                for (int i = 0; i < 2; i++) {
                                    sync.checkInterrupted(false);
                                    sync.drainQueue(false, accessToken, userId, sessionId);
                                    // The second pass runs only if the first left actions pending;
                                    // after it the loop stops regardless.
                                    if (i == 1 || !sync.session.database.traktActionQueueDao().hasPending(userId, System.currentTimeMillis())) {
                                        break;
                                    }
                                }
                                // A false return from recordError is reported as session_changed,
                                // a true one as success.
                                if (!sync.recordError(userId, sessionId, accessToken, null)) {
                                    result = new SyncResult("session_changed", 0, false, false);
                                } else {
                                    result = new SyncResult(null, 1, true, false);
                                }
                            }
                        }
                    } catch (TraktHttpException e) {
                        if (e.statusCode == HTTP_LOCKED) {
                            String message = e.getMessage();
                            // On HTTP 423 a follow-up is posted with a delay from scheduleAfter;
                            // if tryPostSync refuses it the result becomes session_changed,
                            // otherwise the exception message.
                            long delay = TraktSyncRunner.scheduleAfter(System.currentTimeMillis());
                            if (!sync.session.tryPostSync(userId, sessionId, accessToken, new TwoIdTaskRunnable(sync, userId, delay, message, 22))) {
                                result = new SyncResult("session_changed", 0, false, false);
                            } else {
                                result = new SyncResult(e.getMessage(), 0, false, true);
                            }
                        } else if (!sync.recordError(userId, sessionId, accessToken, e.getMessage())) {
                            result = new SyncResult("session_changed", 0, false, false);
                        } else if (e.isAuthError()) {
                            result = new SyncResult("auth_required", 0, false, false);
                        } else {
                            result = new SyncResult(e.getMessage(), 0, false, e.isRetryable());
                        }
                    } catch (IOException | JSONException e) {
                        String error = e.getMessage();
                        boolean sessionChanged = "session_changed".equals(error);
                        // These three control messages are not recorded as errors; every other
                        // message is passed to recordError.
                        if (!"update_in_progress".equals(error) && !"sync_interrupted".equals(error) && !sessionChanged) {
                            sync.recordError(userId, sessionId, accessToken, error);
                        }
                        result = new SyncResult(error, 0, false, !sessionChanged);
                    } catch (RuntimeException e) {
                        // Database failures are retried later
                        result = new SyncResult(UpdateSourceTracker.getState() == OperationType.RESTORE ? "update_in_progress" : "database_locked", 0, false, true);
                    } finally {
                        // Runs on every exit from the try, handing the user id and the running set
                        // to removeAndRelease.
                        EnumStrings.removeAndRelease(userId, running);
                    }
                }
            } else {
                result = new SyncResult("invalid_user", 0, false, false);
            }
            // already_running retries after 1250 ms and update_in_progress after 10 s; other
            // failures go to backoff only when retryable, otherwise the job stays unscheduled
            // until the next request.
            if ("already_running".equals(result.value)) {
                reschedule(job, 1250L);
                return;
            } else if ("update_in_progress".equals(result.value)) {
                reschedule(job, 10000L);
                return;
            } else if (!result.succeeded) {
                if (result.retryable) {
                    backoff(job);
                }
                return;
            } else {
                // After a successful drain, a newly stored cooldown defers the full sync by at
                // least 120 ms; with none, control falls through to syncUser.
                cooldown = manager.database.traktActionQueueDao().findLatestRunAfter(userId);
                if (cooldown != null) {
                    reschedule(job, Math.max(120L, cooldown - System.currentTimeMillis()));
                    return;
                }
            }
        }
        if (job.queued) {
            // The full sync uses the same result handling, except that success simply ends the
            // run.
            SyncResult result = sync.syncUser(userId, false, job.cancelled);
            if ("already_running".equals(result.value)) {
                reschedule(job, 1250L);
            } else {
                if ("update_in_progress".equals(result.value)) {
                    reschedule(job, 10000L);
                } else if (!result.succeeded) {
                    if (result.retryable) {
                        backoff(job);
                    }
                }
            }
        }
    }

    /**
     * Advances the attempt count and reschedules with retryBackoffMs[attempt - 1]: attempts 0 uses
     * index 0 and attempts 4 uses index 4; once attempts reaches 5 the delay stays -1, the count
     * is left unchanged and the job is not rescheduled.
     */
    public void backoff(PendingSyncJob job) {
        int attempt = job.attempts;
        long delay = -1L;
        if (++attempt > 0 && attempt <= 5) {
            delay = TraktSyncUtils.retryBackoffMs[attempt - 1];
        }
        if (delay == -1L) {
            return;
        }
        job.attempts = attempt;
        reschedule(job, delay);
    }

    public void schedule(PendingSyncJob job, long delay) {
        // cancel(false) stops a pending run without interrupting one already executing.
        if (job.scheduledFuture != null && !job.scheduledFuture.isDone()) {
            job.scheduledFuture.cancel(false);
        }
        // The new generation, lastRunAt + 1, is stored on the job and passed to the DispatchTask,
        // so the job and its latest task hold the same number.
        final long generation = job.lastRunAt + 1;
        job.lastRunAt = generation;
        job.scheduledFuture = scheduler.schedule(
                new DispatchTask(this, job, generation, 2),
                delay,
                TimeUnit.MILLISECONDS
        );
    }

}
