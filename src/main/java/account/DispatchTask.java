/*
 * Runnable that carries one of several background jobs, chosen by kind, each reading a target, a
 * long sequence and a payload that it casts to the types that kind expects. The jobs cover a
 * parental PIN lookup posted back to the main thread, a premium check guarded by a version number,
 * handing a due Trakt sync job to an executor, saving favorite sets, error text, sync status and
 * user JSON, probing a stream's frame rate, and waiting on a work operation before reconciling a
 * stored expiry. The creator must pair each kind with matching target and payload types, or run
 * throws ClassCastException. In several kinds the long is compared with current state, so an
 * outdated task changes nothing.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import app.framerate.FramerateController;
import app.sports.WatchSyncHelper;

import app.ui.ContentType;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.EpgFragment;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

import androidx.work.Operation;
import app.net.HlsUrls;
import app.watchnext.TvHomeSync;
import app.core.ChannelBridge;
import app.core.PlaylistCloner;

import trakt.sync.TraktSyncManager;
import trakt.sync.TraktSyncRunner;
import trakt.sync.PendingSyncJob;
import trakt.sync.SessionRefresher;
import trakt.sync.TraktSyncScheduler;

public final class DispatchTask implements Runnable {

    public final int kind;

    public final Object target;
    public final long   sequence;
    public final Object payload;

    /**
     * Both constructors set the same four fields and differ only in whether sequence or payload
     * comes second.
     */
    public DispatchTask(Object target, long sequence, Object payload, int kind) {
        this.kind    = kind;
        this.target  = target;
        this.sequence = sequence;
        this.payload = payload;
    }

    public DispatchTask(Object target, Object payload, long sequence, int kind) {
        this.kind    = kind;
        this.target  = target;
        this.payload = payload;
        this.sequence = sequence;
    }


    @Override
    public final void run() {
        switch (kind) {
            case 0: {
                ParentalLockManager manager = (ParentalLockManager) target;
                final long sequence = this.sequence;
                final app.groups.ParentalLockCallback callback =
                    (app.groups.ParentalLockCallback) payload;
                // Here sequence is the user id; the database lookup blocks the thread running this
                // task, and only the posted runnable, built from the callback and the result, runs
                // on the main looper.
                final boolean locked = manager.isPinProtected(sequence);
                manager.mainHandler.post(
                    new androidx.media3.exoplayer.audio.TargetFlagRunnable(12, callback, locked));
                return;
            }
            case 1: {
                PremiumManager manager = (PremiumManager) target;
                final long sequence = this.sequence;
                final app.history.WatchHistorySync historySync =
                    (app.history.WatchHistorySync) payload;
                // The result is applied only while stateVersion still equals the version captured
                // in sequence, so a task built with 3 does nothing once the version is 4; holding
                // stateLock keeps the comparison and the update together against other holders of
                // that lock.
                synchronized (manager.stateLock) {
                    if (manager.stateVersion == sequence) {
                        if (manager.hasPremium(historySync)) {
                            manager.premiumStatus.postValue(true);
                        } else {
                            manager.resetPremium(true);
                        }
                    }
                }
                return;
            }
            case 2: {
                TraktSyncScheduler scheduler = (TraktSyncScheduler) target;
                final PendingSyncJob job = (PendingSyncJob) payload;
                final long expectedLastRunAt = this.sequence;
                final ConcurrentHashMap pendingJobs = TraktSyncScheduler.pendingJobs;
                // Under the pendingJobs monitor, the job goes ahead only if its lastRunAt still
                // equals the value captured at scheduling and it is still the entry for its
                // interval key; the two-argument remove succeeds only when key and value both
                // match, so a job that was replaced or already claimed is skipped.
                synchronized (pendingJobs) {
                    if (job.lastRunAt != expectedLastRunAt) return;
                    if (!pendingJobs.remove(Long.valueOf(job.intervalMs), job)) return;
                }
                // Hands the claimed job to the scheduler's executor as a kind 26 task, outside the
                // synchronized block so the lock is held only for the check and removal.
                TraktSyncScheduler.executor.execute(
                    new app.core.DispatchTask(scheduler, job, 26));
                return;
            }
            case 3: {
                WatchSyncHelper helper = (WatchSyncHelper) target;
                final long sequence = this.sequence;
                final SessionRefresher[] refreshers = (SessionRefresher[]) payload;
                TraktSyncManager manager = (TraktSyncManager) helper.manager;
                trakt.sync.TraktSyncCache syncSettings = manager.syncSettings;
                // Saves the missing and baseline favorite sets under sequence, movies from
                // refreshers[0] and TV from refreshers[1]; the payload array needs at least two
                // entries whose handler and refreshTask fields hold Sets.
                syncSettings.saveFavoriteMissing(
                    sequence, ContentType.MOVIE, (java.util.Set) refreshers[0].handler);
                syncSettings.saveFavoriteMissing(
                    sequence, ContentType.TV,    (java.util.Set) refreshers[1].handler);
                syncSettings.saveFavoriteBaseline(
                    sequence, ContentType.MOVIE, (java.util.Set) refreshers[0].refreshTask);
                syncSettings.saveFavoriteBaseline(
                    sequence, ContentType.TV,    (java.util.Set) refreshers[1].refreshTask);
                return;
            }
            case 4: {
                TraktSyncManager manager = (TraktSyncManager) target;
                final long sequence = this.sequence;
                final Throwable failure = (Exception) payload;
                // getMessage can be null, and that null is passed on unchanged as the stored
                // error.
                manager.syncSettings.saveLastError(sequence, failure.getMessage());
                return;
            }
            // Kind 5 (the Trakt tables reset) is built only by code set apart: DispatchTaskUnbuiltKinds.
            case 6: {
                TraktSyncRunner manager = (TraktSyncRunner) target;
                final long   sequence = this.sequence;
                final String action   = (String) payload;
                // Records the action string as the sync status for the given sequence.
                manager.session.setSyncStatus(sequence, action);
                return;
            }
            case 7: {
                trakt.sync.TraktSyncCache cache = (trakt.sync.TraktSyncCache) target;
                final long        sequence  = this.sequence;
                // The JSON is written as its toString text through the cache's SharedPreferences
                // under a key made from "user_" and sequence; apply writes in the background and
                // does not block this thread.
                final JSONObject  jsonData  = (JSONObject) payload;
                ((SharedPreferences) cache.prefs)
                    .edit()
                    .putString(androidx.media3.exoplayer.hls.InflateAndConcat.concat("user_", sequence), jsonData.toString())
                    .apply();
                return;
            }
            case 8: {
                FramerateController controller = (FramerateController) target;
                final long   sequence = this.sequence;
                final String url      = (String) payload;
                PlaylistCloner host = controller.host;
                // A value of 0 means no usable rate was found, and then nothing is posted.
                float fps = 0f;
                MediaExtractor extractor = null;
                try {
                    // Probing runs only during live playback, and only for a non-empty stream URL
                    // that neither HlsUrls.isHlsUrl nor isLiveUrl accepts; in every other case fps
                    // stays 0.
                    if (controller.isPlayingLive()) {
                        final EpgFragment fragment = (EpgFragment) host.primary;
                        final String streamUrl = fragment.currentStreamUrl;
                        if (!TextUtils.isEmpty(streamUrl)
                                && !HlsUrls.isHlsUrl(streamUrl)
                                && !FramerateController.isLiveUrl(streamUrl)) {
                            // The extractor opens the stream with the app's user agent and a
                            // Connection: close header.
                            extractor = new MediaExtractor();
                            HashMap<String, String> headers = new HashMap<>();
                            headers.put("User-Agent",
                                ChannelBridge.getInstance(host.requireAppContext())
                                    .getUserAgent());
                            headers.put("Connection", "close");
                            extractor.setDataSource(streamUrl, headers);
                            int trackCount = extractor.getTrackCount();
                            // Only the first track whose mime starts with video/ is examined: a
                            // positive frame-rate wins, otherwise capture-rate rounded to the
                            // nearest integer, so 29.97 becomes 30; the loop stops after that
                            // track whether or not a rate was found.
                            for (int i = 0; i < trackCount; i++) {
                                MediaFormat fmt = extractor.getTrackFormat(i);
                                String mime = fmt.getString("mime");
                                if (mime != null && mime.startsWith("video/")) {
                                    if (fmt.containsKey("frame-rate")) {
                                        int rate = fmt.getInteger("frame-rate");
                                        if (rate > 0) { fps = rate; break; }
                                    }
                                    if (fmt.containsKey("capture-rate")) {
                                        int rate = Math.round(fmt.getFloat("capture-rate"));
                                        if (rate > 0) { fps = rate; break; }
                                    }
                                    if (fmt.containsKey("durationUs")) {
                                        fmt.getLong("durationUs");
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } catch (SecurityException e) { /* fps stays 0 */ }
                  catch (IOException e) { /* fps stays 0 */ }
                  catch (IllegalArgumentException e) { /* fps stays 0 */ }
                  catch (Exception e) { /* fps stays 0 */ }
                finally {
                    // Releasing in finally frees the extractor on every path, and a failure while
                    // releasing is swallowed so it cannot escape run.
                    if (extractor != null) {
                        try { extractor.release(); } catch (Exception ignore) {}
                    }
                }
                // stale is cleared whether the probe worked or not.
                controller.stale = false;
                // Only a positive rate posts a RefreshRateTask, carrying sequence and url, to the
                // controller's handler.
                if (fps > 0f) {
                    controller.getHandler().post(
                        new app.framerate.RefreshRateTask(controller, sequence, url, fps));
                }
                return;
            }
            default: {
                // Every kind not matched above ends here and treats target as a WorkManager
                // Operation and payload as a Context.
                Operation session = (Operation) target;
                final Context context  = (Context) payload;
                final long    sequence = this.sequence;
                boolean completed = false;
                try {
                    // get blocks this thread until the operation's result is ready; any exception
                    // leaves completed false, and an interruption restores the thread's interrupt
                    // flag so code further up can still see it.
                    session.getResult().get();
                    completed = true;
                } catch (Exception e) {
                    if (e instanceof InterruptedException) {
                        Thread.currentThread().interrupt();
                    }
                }
                boolean shouldRetry = false;
                // Under expiryLock, success resets the retry count and asks for another pass only
                // when the stored expiry differs from sequence, clearing the pending flag when
                // they match; a missing value reads as -1, so it differs unless sequence is -1. On
                // failure the pre-incremented count allows retries for counts 1 and 2, so the
                // first two failures retry and the third does not.
                synchronized (TvHomeSync.expiryLock) {
                    android.content.SharedPreferences prefs = context.getSharedPreferences("tv_home_sync_state", 0);
                    long persisted = prefs.getLong("expiry_epoch_millis", -1L);
                    if (completed) {
                        TvHomeSync.expiryRetryCount = 0;
                        shouldRetry = persisted != sequence;
                        if (!shouldRetry) {
                            prefs.edit().remove("expiry_reconciliation_pending").apply();
                        }
                    } else {
                        if (++TvHomeSync.expiryRetryCount <= 2) {
                            shouldRetry = true;
                        }
                    }
                }
                // The retry is posted to TvHomeSync's handler 750 ms later, after the lock is
                // released.
                if (shouldRetry) {
                    TvHomeSync.getHandler().postDelayed(
                        new com.google.firebase.functions.d_2(context, 21), 750L);
                }
                return;
            }
        }
    }
}
