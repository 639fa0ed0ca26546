package com.albevo.wave_iptv.workers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ForegroundInfo;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.albevo.wave_iptv.AppDatabase;
import com.albevo.wave_iptv.MainActivity;
import com.albevo.wave_iptv.UpdateService;
import com.albevo.wave_iptv.entity.PlaylistEntity;
import com.albevo.wavetvplayer.R;

import com.google.common.util.concurrent.ListenableFuture;

import app.content.PlaylistServerUrls;
import app.content.SyncPolicy;

import app.ui.state.UpdateOptions;
import app.core.ContentType;

import app.core.HttpFetcher;
import app.core.AppUtils;
import app.core.StringUtils;
import app.core.OperationType;
import app.core.UpdateSourceTracker;
import app.core.SearchIndexManager;
import app.core.PlaylistUtils;
import app.core.ServerUrls;

import account.SessionManager;

import app.sync3.EnumStrings;


import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.collections.CollectionsKt;
import lastSession.ActionCodes;

/**
 * Runs one automatic update pass for a playlist. Films, series and channels run in ordinal order
 * inside one run. EPG always runs as a separate follow-up with work scope 2. UI status lives in
 * "IPTVPrefs", and the EPG retry counters live in "UpdateWorkerState".
 */
public class UpdateWorker extends Worker {

    /**
     * Passed to session.runStep so that a stop can reach a step that is already running. It is
     * re-synced from stopped just before each step.
     */
    public final AtomicBoolean abortFlag = new AtomicBoolean(false);
    /**
     * Volatile, so the stop path and the running pass see each other's writes.
     */
    public volatile boolean stopped = false;
    /**
     * Set only by markUpdateCompleted. It lets the stop path leave the success status alone when
     * the stop arrives after the run finished.
     */
    public volatile boolean finished = false;

    /**
     * Holds the session token read after the EPG step. The stop path falls back to it when the
     * session has no token of its own.
     */
    public volatile String contentKey = null;
    public volatile ContentType currentType = null;
    /**
     * -1 means unknown. Both IDs are filled from the input data, with the active session as the
     * fallback.
     */
    public long userId = -1L;
    public long playlistId = -1L;

    public WifiManager.WifiLock wifiLock;
    public PowerManager.WakeLock wakeLock;

    // ─── CONSTRUCTEUR ─────────────────────────────────────────────────────────

    public UpdateWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    // ─── CYCLE DE VIE ─────────────────────────────────────────────────────────

    @Override
    public final void onStopped() {
        // Both flags are raised before any cleanup, so a running step sees the abort as early as
        // possible.
        stopped = true;
        abortFlag.set(true);

        // 1. Saving the token into the session reads the update session: set apart in
        // UpdateWorkerUnbuiltKinds.
        // Cleared so that a later stop cannot reuse a stale token.
        contentKey = null;

        // 2. Lire l'etat de l'UI
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Stays true when markUpdateCompleted already ran in this pass. Otherwise the stop counts
        // as an interruption if the prefs show is_updating, progress below 100, or a status other
        // than the success text.
        boolean alreadyCompleted = true;

        if (!finished) {
            String completedStatus = getApplicationContext().getString(R.string.update_completed_success_state);
            String status = prefs.getString("last_update_status", "");
            boolean isUpdating = prefs.getBoolean("is_updating", false);
            int progress = prefs.getInt("last_update_progress", 0);
            if (isUpdating || progress < 100 || !completedStatus.equals(status)) {
                alreadyCompleted = false;
            }
        }

        // 3. Reinitialiser l'UI seulement si l'arret n'est pas pendant la finalisation.
        if (!alreadyCompleted) {
            // The cancelled state is written only on interruption. A stop after a finished run
            // must not overwrite the success state shown in the UI.
            prefs.edit()
                    .putBoolean("is_updating", false)
                    .putBoolean("is_auto_update_in_progress", false)
                    .remove("current_update_type")
                    .remove("update_start_time")
                    .putString("last_update_status", getApplicationContext().getString(R.string.update_cancelled))
                    .putInt("last_update_progress", 0)
                    .putLong("last_cancel_time", System.currentTimeMillis())
                    .apply();
        }

        StringUtils.setUpdating(getApplicationContext(), false);

        // 4. Liberer les verrous
        releaseLocks();

        // 5-6. The resume follow-up and the session close read the update session: set apart in
        // UpdateWorkerUnbuiltKinds.

        // Frees the AUTO operation lock taken at the start of the run.
        UpdateSourceTracker.release(OperationType.AUTO);
    }

    /**
     * Releases only locks that are held and ignores release errors. Nulling the fields makes the
     * second call (stop path plus finally) a no-op. Both locks are not reference-counted, so one
     * release frees each fully.
     */
    public final void releaseLocks() {
        if (wifiLock != null && wifiLock.isHeld()) {
            try {
                wifiLock.release();
            } catch (Exception ignored) {
            }
        }
        wifiLock = null;

        if (wakeLock != null && wakeLock.isHeld()) {
            try {
                wakeLock.release();
            } catch (Exception ignored) {
            }
        }
        wakeLock = null;
    }

    // ─── ALARMES ──────────────────────────────────────────────────────────────

    /**
     * Same as rescheduleAuto, but without the ignored-playlist check. This is the path taken when
     * the playlist is ignored, with the reason passed through.
     */
    public final void rescheduleWithReason(String reason) {
        if (!getInputData().getBoolean("reschedule_auto", false)) {
            return;
        }

        try {
            if (isRescheduled()) {
                UpdateService.scheduleNextAutoUpdate(
                        getApplicationContext(),
                        getScheduleKey(),
                        userId,
                        playlistId,
                        reason);
            } else {
                UpdateService.scheduleAutoUpdates(getApplicationContext());
            }
        } catch (Exception e) {
        }
    }

    // ─── RETRIES ──────────────────────────────────────────────────────────────

    // ─── STEPS CONTENU ────────────────────────────────────────────────────────

    // ─── STEP EPG ─────────────────────────────────────────────────────────────

    // ─── DOWORK PRINCIPAL ─────────────────────────────────────────────────────

    @Override
    public final Result doWork() {
        OperationType opType = OperationType.AUTO;

        // Per-run state is reset before anything can read it.
        abortFlag.set(false);
        currentType = null;
        stopped = false;
        finished = false;

        // Follow-ups skip the due check and the reset of resumable progress below.
        boolean isFollowUp = getInputData().getBoolean("is_follow_up", false);

        SessionManager sessionManager = SessionManager.getInstance(getApplicationContext());
        long sessionUserId = sessionManager.getActiveUserId();
        long storedPlaylistId = sessionManager.getActivePlaylistId();
        // Input data takes precedence; the active session IDs are only fallbacks.
        userId = getInputData().getLong("user_id", sessionUserId);
        playlistId = getInputData().getLong("playlist_id", storedPlaylistId);

        boolean isStalker = false;
        // Stalker playlists are never updated by this worker. A database failure counts as not
        // Stalker.
        if (playlistId > -1L) {
            try {
                AppDatabase db = AppDatabase.getInstance(getApplicationContext());
                PlaylistEntity pl = db != null ? db.playlistDao().findByKey(playlistId) : null;
                isStalker = AppUtils.isStalkerPlaylist(pl);
            } catch (Exception e) {
                isStalker = false;
            }
        }
        if (isStalker) {
            StringUtils.setUpdating(getApplicationContext(), false);
            return Result.success();
        }

        int retryAttempt = getRunAttemptCount();

        try {
            // 10 is THREAD_PRIORITY_BACKGROUND. A failure to set it is ignored.
            android.os.Process.setThreadPriority(10);
        } catch (Exception e) {
        }

        String scheduleKey = getScheduleKey();
        long scheduledAt = getScheduledAt();

        // Checked before the network and the lock, so an ignored run never takes the lock.
        if (StringUtils.isIgnoredPlaylist(getApplicationContext(), scheduledAt)) {
            StringUtils.setUpdating(getApplicationContext(), false);
            rescheduleWithReason("worker ignore");
            return Result.success();
        }

        // Returns before acquiring the lock, so there is nothing to release here.
        if (!isNetworkUsable()) {
            StringUtils.setUpdating(getApplicationContext(), false);
            return Result.retry();
        }

        // Another operation holds the lock, so the run is pushed back 300 s instead of waiting.
        // Alarm-allowed work goes through UpdateService. Other work enqueues unique work per
        // playlist, copying is_follow_up, work_scope and forced_content_type so the retry resumes
        // the same step.
        if (!UpdateSourceTracker.acquire(opType)) {
            OperationType current = UpdateSourceTracker.getState();
            Objects.toString(current);
            Objects.toString(current);
            String reason = "lock d\u00e9tenu par " + current;
            if (isWorkerIgnored()) {
                rescheduleWithReason("retry lock ignore");
                return Result.success();
            }
            Set fpk = CollectionsKt.toSet(new LinkedHashSet<>());
            Constraints c = new Constraints(NetworkType.CONNECTED, false, false, false, false, -1L, -1L, fpk);
            Data previousData = getInputData();
            boolean previousIsFollowUp = previousData.getBoolean("is_follow_up", false);
            String previousWorkScope = previousData.getString("work_scope");
            String previousForcedContentType = previousData.getString("forced_content_type");
            if (!isForegroundAllowed() && !isRescheduled()) {
                Data.Builder data = new Data.Builder();
                data.putBoolean("is_follow_up", previousIsFollowUp);
                data.putLong("playlist_id", playlistId);
                data.putLong("user_id", userId);
                putScheduleData(data);
                if (previousWorkScope != null) {
                    data.putString("work_scope", previousWorkScope);
                }
                if (previousForcedContentType != null) {
                    data.putString("forced_content_type", previousForcedContentType);
                }

                WorkRequest.Builder retryBuilder = new OneTimeWorkRequest.Builder(UpdateWorker.class);
                retryBuilder.setConstraints(c);
                WorkRequest.Builder delayedBuilder = (OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder) retryBuilder.setInitialDelay(300L, TimeUnit.SECONDS)).setBackoffCriteria(BackoffPolicy.LINEAR, 60L, TimeUnit.SECONDS);
                delayedBuilder.addTag("auto_update_lock_retry");
                delayedBuilder.setInputData(data.build());
                OneTimeWorkRequest retry = (OneTimeWorkRequest) delayedBuilder.build();
                // The unique name is per playlist; for example, playlist 42 gives
                // auto_update_lock_retry_42. An ID of 0 or below shares the plain name.
                WorkManager.getInstance(getApplicationContext())
                        .enqueueUniqueWork(playlistId > 0L ? ("auto_update_lock_retry_" + playlistId) : "auto_update_lock_retry",
                                ExistingWorkPolicy.REPLACE, retry);
            } else {
                // An empty scope falls back to content_bundle.
                String scope = TextUtils.isEmpty(previousWorkScope) ? "content_bundle" : previousWorkScope;
                UpdateService.scheduleDelayedUpdate(getApplicationContext(), getScheduleKey(), getScheduledAt(), userId,
                        playlistId, 300L, previousIsFollowUp, scope, previousForcedContentType, reason);
            }
            return Result.success();
        }

        // A fresh run with nothing due and getRunAttemptCount() at 0 or below exits early. The lock acquired above
        // must be released here.
        if (!isFollowUp && !StringUtils.hasDueUpdate(getApplicationContext(), scheduleKey, scheduledAt) && getRunAttemptCount() <= 0) {
            StringUtils.setUpdating(getApplicationContext(), false);
            UpdateSourceTracker.release(opType);
            return Result.success();
        }

        StringUtils.setUpdating(getApplicationContext(), true);

        // Below Android 12 the run asks to go foreground and waits up to 10 s. A timeout or error
        // leaves promoted false, and an interrupt is re-flagged on the thread.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            String foregroundTitle = getApplicationContext().getString(R.string.update_notification_auto_progress);
            boolean promoted = false;
            try {
                ForegroundInfo fgInfo = createForegroundInfo(foregroundTitle);
                ListenableFuture<Void> future = setForegroundAsync(fgInfo);
                future.get(10L, TimeUnit.SECONDS);
                promoted = true;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            } catch (Exception e) {
            }

            // Without foreground and without the alarm flag, the whole run is deferred by 600 s as
            // unique work marked is_deferred. The updating flag and lock are released before
            // returning.
            if (!promoted && !isForegroundAllowed()) {
                if (isWorkerIgnored()) {
                    rescheduleWithReason("foreground ignore");
                    StringUtils.setUpdating(getApplicationContext(), false);
                    UpdateSourceTracker.release(opType);
                    return Result.success();
                }
                Set fpk = CollectionsKt.toSet(new LinkedHashSet<>());
                Constraints c = new Constraints(NetworkType.CONNECTED, false, false, false, false, -1L, -1L, fpk);
                Data.Builder data = new Data.Builder();
                data.putLong("playlist_id", playlistId);
                data.putLong("user_id", userId);
                data.putBoolean("is_deferred", true);
                putScheduleData(data);
                String previousWorkScope = getInputData().getString("work_scope");
                if (previousWorkScope != null) {
                    data.putString("work_scope", previousWorkScope);
                }
                String previousForcedContentType = getInputData().getString("forced_content_type");
                if (previousForcedContentType != null) {
                    data.putString("forced_content_type", previousForcedContentType);
                }
                WorkRequest.Builder deferredBuilder = new OneTimeWorkRequest.Builder(UpdateWorker.class);
                deferredBuilder.setConstraints(c);
                WorkRequest.Builder delayedBuilder = (OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder) deferredBuilder.setInitialDelay(600L, TimeUnit.SECONDS)).setBackoffCriteria(BackoffPolicy.LINEAR, 60L, TimeUnit.SECONDS);
                delayedBuilder.addTag("auto_update_deferred");
                delayedBuilder.setInputData(data.build());
                OneTimeWorkRequest deferred = (OneTimeWorkRequest) delayedBuilder.build();
                WorkManager.getInstance(getApplicationContext())
                        .enqueueUniqueWork(playlistId > 0L ? ("auto_update_deferred_" + playlistId) : "auto_update_deferred",
                                ExistingWorkPolicy.REPLACE, deferred);
                StringUtils.setUpdating(getApplicationContext(), false);
                UpdateSourceTracker.release(opType);
                return Result.success();
            }
        }

        // The update run (the session IDs, update.PageLoader's session, the reset of resumable progress,
        // the retry limit, the content policy, the URL repair, runStep per content type, follow-ups and
        // reports) is set apart in UpdateWorkerUnbuiltKinds: the tree has no such session. Nothing is
        // updated here; the updating flag and the AUTO lock taken above are given back.
        StringUtils.setUpdating(getApplicationContext(), false);
        UpdateSourceTracker.release(opType);
        return Result.success();
    }

    // ─── HELPERS ──────────────────────────────────────────────────────────────

    public final boolean isWorkerIgnored() {
        // Depends only on scheduled_at from the input data, which is 0 when absent.
        String scheduleKey = getScheduleKey();
        long scheduledAt = getScheduledAt();
        return StringUtils.isIgnoredPlaylist(getApplicationContext(), scheduledAt);
    }

    /**
     * Copies the alarm flags so that retried or deferred work keeps the same scheduling path.
     * scheduled_at is copied only when positive.
     */
    public final void putScheduleData(Data.Builder builder) {
        if (getInputData().getBoolean("reschedule_auto", false)) {
            builder.putBoolean("reschedule_auto", true);
        }
        if (isForegroundAllowed() || isRescheduled()) {
            builder.putBoolean("allow_foreground_from_alarm", true);
        }
        String scheduleKey = getScheduleKey();
        if (scheduleKey != null) {
            builder.putString("schedule_key", scheduleKey);
        }
        long scheduledAt = getScheduledAt();
        if (scheduledAt > 0L) {
            builder.putLong("scheduled_at", scheduledAt);
        }
    }

    /**
     * Creating the channel every time is harmless, since re-creating an existing channel only
     * updates its name and description. FLAG_IMMUTABLE is required for PendingIntents from Android
     * 12.
     */
    public final ForegroundInfo createForegroundInfo(String progressText) {
        Context context = getApplicationContext();
        try {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(
                        "update_service_channel",
                        context.getString(R.string.update_service_channel_name),
                        NotificationManager.IMPORTANCE_LOW);
                channel.setDescription(context.getString(R.string.update_service_channel_desc));
                notificationManager.createNotificationChannel(channel);
            }
        } catch (Exception ignored) {
        }
        PendingIntent openPendingIntent = PendingIntent.getActivity(
                context,
                0,
                new Intent(context, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "update_service_channel");
        builder.setContentTitle(context.getString(R.string.update_notification_title));
        builder.setContentText(progressText);
        builder.setSmallIcon(R.drawable.ic_sync);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setContentIntent(openPendingIntent);
        builder.setPriority(-1);
        Notification notification = builder.build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new ForegroundInfo(1002, notification, 1);
        }
        return new ForegroundInfo(1002, notification, 0);
    }

    // ─── MESSAGES ET MARQUAGE ────────────────────────────────────────────────

    // ─── UTILS ────────────────────────────────────────────────────────────────

    public final String getScheduleKey() {
        return getInputData().getString("schedule_key");
    }

    public final long getScheduledAt() {
        return getInputData().getLong("scheduled_at", 0L);
    }

    /**
     * All three are required: the reschedule_auto flag, a non-empty schedule_key, and a positive
     * scheduled_at.
     */
    public final boolean isRescheduled() {
        return getInputData().getBoolean("reschedule_auto", false)
                && !TextUtils.isEmpty(getScheduleKey())
                && getScheduledAt() > 0L;
    }

    public final boolean isNetworkUsable() {
        // On Android 13+, low power standby with the screen off blocks the network unless the app
        // is exempt.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            try {
                PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                if (pm != null && pm.isLowPowerStandbyEnabled()
                        && !pm.isInteractive()
                        && !pm.isExemptFromLowPowerStandby()) {
                    return false;
                }
            } catch (Exception e) {
            }
        }

        ConnectivityManager cm =
                (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }

        Network network = cm.getActiveNetwork();
        if (network == null) {
            return false;
        }

        NetworkCapabilities caps = cm.getNetworkCapabilities(network);
        if (caps == null) {
            return false;
        }

        boolean hasInternet = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        boolean validated = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        boolean captivePortal = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);

        // A validated internet connection is always usable. An unvalidated one without a captive
        // portal is usable only while the device is interactive. A captive portal is never usable.
        if (hasInternet && validated) {
            return true;
        }

        if (hasInternet && !captivePortal) {
            boolean interactive = false;
            try {
                PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    interactive = pm.isInteractive();
                }
            } catch (Exception e) {
            }
            return interactive;
        }

        return false;
    }

    /**
     * Read from the input data. Defaults to false.
     */
    public final boolean isForegroundAllowed() {
        return getInputData().getBoolean("allow_foreground_from_alarm", false);
    }
}
