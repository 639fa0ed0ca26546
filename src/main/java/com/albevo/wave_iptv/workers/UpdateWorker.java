/*
 * Runs one background update of a playlist's films, series, channels and EPG through a PageLoader
 * session, and mirrors its progress into the "IPTVPrefs" preferences for the UI. doWork resolves
 * the user and playlist IDs, exits early for Stalker, ignored or not-yet-due runs, takes the AUTO
 * lock in UpdateSourceTracker, and on older Android versions tries to run in the foreground. It
 * then goes to runContentChain (work scope 1) or runEpg (work scope 2). runContentChain never runs
 * EPG itself; when it reaches EPG it schedules a scope-2 follow-up through scheduleFollowUp. EPG
 * retry counters persist in "UpdateWorkerState" across runs, and onStopped can fire while a step
 * is running, signalling through abortFlag and the volatile fields.
 */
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

import update.PageLoader;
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
 * A WorkManager Worker whose instance fields hold the state of the current run, shared between
 * doWork, the step helpers and onStopped.
 */
public class UpdateWorker extends Worker {

    /**
     * Passed to PageLoader.runStep as its abort signal. onStopped sets it to true, and it is reset
     * to the value of stopped just before each step starts.
     */
    public final AtomicBoolean abortFlag = new AtomicBoolean(false);
    /**
     * Set only by onStopped and cleared at the start of doWork. Volatile because onStopped can run
     * while doWork is still executing.
     */
    public volatile boolean stopped = false;
    /**
     * Set to true by markUpdateCompleted. onStopped reads it and, when true, skips the
     * cancelled-UI reset and the resume follow-up.
     */
    public volatile boolean finished = false;

    /**
     * Holds the session token captured after an EPG step. onStopped falls back to it when the
     * session has no token of its own, then clears it.
     */
    public volatile String contentKey = null;
    /**
     * The content type of the step in progress. onStopped uses it to choose the type to resume,
     * and doWork's finally block resets it to null.
     */
    public volatile ContentType currentType = null;
    /**
     * -1 means unresolved. doWork fills it from input data or the active session, or from the
     * playlist's owner when it is 0 or below.
     */
    public long userId = -1L;
    public long playlistId = -1L;

    /**
     * The PageLoader for this run. doWork creates it, startSession replaces it, and doWork's
     * finally block or onStopped closes it.
     */
    public PageLoader session = null;

    /**
     * Both locks are acquired at the start of the network work and released by releaseLocks,
     * either from doWork's finally block or from onStopped.
     */
    public WifiManager.WifiLock wifiLock;
    public PowerManager.WakeLock wakeLock;

    // ─── CONSTRUCTEUR ─────────────────────────────────────────────────────────

    public UpdateWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    // ─── CYCLE DE VIE ─────────────────────────────────────────────────────────

    @Override
    public final void onStopped() {
        // The stop flags are raised before anything else, so a step running on the worker thread
        // sees abortFlag as early as possible.
        stopped = true;
        abortFlag.set(true);

        // 1. Sauvegarde activite en cours dans la session
        if (session != null) {
            // The session's own token takes priority. contentKey is stored into the session only
            // when the session has no token.
            String token = session.getToken();
            if (token != null) {
                token.substring(0, Math.min(8, token.length()));
                session.setToken(token);
            } else if (contentKey != null) {
                contentKey.substring(0, Math.min(8, contentKey.length()));
                session.setToken(contentKey);
            }
        }
        contentKey = null;

        // 2. Lire l'etat de l'UI
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        // Starts as true, so a run that already called markUpdateCompleted counts as complete
        // without reading preferences.
        boolean alreadyCompleted = true;

        if (!finished) {
            String completedStatus = getApplicationContext().getString(R.string.update_completed_success_state);
            String status = prefs.getString("last_update_status", "");
            boolean isUpdating = prefs.getBoolean("is_updating", false);
            int progress = prefs.getInt("last_update_progress", 0);
            // A stop counts as completed only when all three hold: not updating, progress at 100,
            // and the status string equal to the success text. For example, a status of success
            // with progress 60 is still treated as interrupted.
            if (isUpdating || progress < 100 || !completedStatus.equals(status)) {
                alreadyCompleted = false;
            }
        }

        // 3. Reinitialiser l'UI seulement si l'arret n'est pas pendant la finalisation.
        if (!alreadyCompleted) {
            // Resets the UI state to cancelled with progress 0 and stamps last_cancel_time, so the
            // UI no longer shows an update in progress.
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

        // 5. Planifier un follow-up de reprise, sauf si la playlist est ignoree
        if (!alreadyCompleted && !isWorkerIgnored() && session != null && session.isResumable()) {
            ContentType startType = currentType != null ? currentType : session.getStartType();
            if (startType == ContentType.EPG) {
                scheduleFollowUp(ContentType.EPG, 2, 10L,
                        "reprise EPG apr\u00e8s interruption", 1);
            } else {
                scheduleFollowUp(startType, 1, 10L,
                        "reprise contenu apr\u00e8s interruption", 1);
            }
        }

        // 6. Fermer la session
        if (session != null) {
            // The session is closed last because the resume decision above still needs
            // session.isResumable and getStartType.
            session.close();
        }

        // The AUTO operation lock taken at the start of the run is freed by doWork's finally
        // once the running step returns.
    }

    /**
     * Both locks are created non-reference-counted, so a single release frees each one. Exceptions
     * from release are swallowed, and the fields are nulled even when a lock was not held.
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

    public final void rescheduleWithReason(String reason) {
        // Does nothing unless the input data has "reschedule_auto". With a complete schedule key
        // and time it schedules the next alarm for this playlist; otherwise it rebuilds every auto
        // schedule. Any failure is swallowed.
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

    public final void rescheduleAuto() {
        // Same as rescheduleWithReason but with a fixed reason. It also returns early for ignored
        // playlists, so an ignored run is not put back on the auto schedule here.
        if (!getInputData().getBoolean("reschedule_auto", false)) {
            return;
        }

        if (isWorkerIgnored()) {
            return;
        }

        isForegroundAllowed();
        try {
            if (isRescheduled()) {
                UpdateService.scheduleNextAutoUpdate(
                        getApplicationContext(),
                        getScheduleKey(),
                        userId,
                        playlistId,
                        "fin worker");
            } else {
                UpdateService.scheduleAutoUpdates(getApplicationContext());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Removes both EPG retry counters only when at least one exists, so the common case does not
     * write to preferences.
     */
    public final void clearRetryCounts() {
        SharedPreferences retryPrefs = getApplicationContext().getSharedPreferences(
                "UpdateWorkerState", Context.MODE_PRIVATE);
        boolean hasRetryState = retryPrefs.contains("epg_retry_count") ||
                retryPrefs.contains("epg_manifest_retry_count");
        if (!hasRetryState) {
            return;
        }

        retryPrefs.edit()
                .remove("epg_retry_count")
                .remove("epg_manifest_retry_count")
                .apply();
    }

    // ─── STEPS CONTENU ────────────────────────────────────────────────────────

    public final Result runContentChain(ContentType startType, UpdateOptions opts) {
        // Runs content types in the order given by ContentType.next, starting at startType. Each
        // branch either advances to the next type, schedules an EPG follow-up, or returns a
        // WorkManager result.
        ContentType current = startType;

        // A start type of EPG under work scope 1 runs no step here. It either schedules the
        // scope-2 follow-up 30 seconds later with policy 4 (ExistingWorkPolicy.APPEND_OR_REPLACE),
        // or finishes the run when EPG is disabled.
        if (startType == ContentType.EPG) {
            if (opts.updateEPG) {
                clearRetryCounts();
                scheduleFollowUp(ContentType.EPG, 2, 30L,
                        "transition vers EPG", 4);
            } else {
                if (session != null) {
                    session.reportSkipped(ContentType.EPG, getApplicationContext().getString(R.string.update_report_reason_disabled_by_policy));
                }
                markUpdateCompleted();
                cancelFollowUp();
            }
            return Result.success();
        }

        // The loop stops before EPG, so EPG steps run only in runEpg under a follow-up worker.
        while (current != ContentType.EPG) {
            boolean skip;
            // The ordinal selects which flag in opts allows the type. A disabled type is marked
            // done without running its step.
            switch (current.ordinal()) {
                case 0:
                    skip = !opts.updateFilms;
                    break;
                case 1:
                    skip = !opts.updateSeries;
                    break;
                case 2:
                    skip = !opts.updateChannels;
                    break;
                case 3:
                    skip = !opts.updateEPG;
                    break;
                default:
                    skip = true;
                    break;
            }

            // A disabled type is reported as skipped, marked completed with progress 100, and the
            // chain moves on. If the next type is EPG, or there is none, the run ends here.
            if (skip) {
                current.key.toUpperCase();
                if (session != null) {
                    session.reportSkipped(current, getApplicationContext().getString(R.string.update_report_reason_disabled_by_policy));
                }
                markTypeCompleted(current);
                markProgressComplete();

                current = current.next();

                if (current == null) {
                    markUpdateCompleted();
                    cancelFollowUp();
                    return Result.success();
                }

                if (current == ContentType.EPG) {
                    if (opts.updateEPG) {
                        clearRetryCounts();
                        scheduleFollowUp(ContentType.EPG, 2,
                                30L, "transition vers EPG", 4);
                    } else {
                        if (session != null) {
                            session.reportSkipped(ContentType.EPG, getApplicationContext().getString(R.string.update_report_reason_disabled_by_policy));
                        }
                        markUpdateCompleted();
                        cancelFollowUp();
                    }
                    return Result.success();
                }

                continue;
            }

            // Type a executer
            long tStart = System.currentTimeMillis();

            // currentType is recorded before the step so that onStopped, if it fires during
            // runStep, resumes at this type.
            currentType = current;
            current.name();
            current.key.toUpperCase();

            markUpdateStarted(current);
            // Copying stopped into abortFlag clears any leftover abort state, but keeps the abort
            // if a stop already arrived before the step began.
            abortFlag.set(stopped);

            int result = session.runStep(current, opts, abortFlag);

            long tEnd = System.currentTimeMillis();
            current.name();
            kotlin.collections.unsigned.CommonHelpers.decimalText(result);

            // 0 = type termine, 1 = tout termine, 2 = retry, 3 = erreur permanente, sinon erreur critique
            switch (ActionCodes.classify(result)) {
                // The type finished. Marking it complete before checking nextType means the last
                // content type is recorded even when the run ends.
                case 0: {
                    ContentType nextType = current.next();
                    current.key.toUpperCase();
                    if (nextType != null) {
                        nextType.key.toUpperCase();
                    }

                    markTypeCompleted(current);
                    markProgressComplete();

                    if (nextType == null) {
                        markUpdateCompleted();
                        cancelFollowUp();
                        return Result.success();
                    }

                    if (nextType == ContentType.EPG) {
                        if (opts.updateEPG) {
                            clearRetryCounts();
                            scheduleFollowUp(ContentType.EPG, 2,
                                    30L, "bundle termin\u00e9", 4);
                        } else {
                            markUpdateCompleted();
                            cancelFollowUp();
                        }
                        return Result.success();
                    }

                    current = nextType;
                    break;
                }

                case 1:
                    markUpdateCompleted();
                    cancelFollowUp();
                    return Result.success();

                // A retry result stamps the retry time and returns Result.retry, so WorkManager
                // re-runs the whole worker with its backoff.
                case 2: {
                    current.key.toUpperCase();

                    if (isWorkerIgnored()) {
                        cancelFollowUp();
                        rescheduleWithReason("retry contenu ignore");
                        return Result.success();
                    }

                    recordRetry(current);

                    // Gives up when getRunAttemptCount() reaches 120: the run is marked failed and the auto
                    // schedule resumes.
                    if (getRunAttemptCount() >= 120) {
                        markUpdateFailed("Retry max atteint sur " + current.key);
                        cancelFollowUp();
                        rescheduleAuto();
                        return Result.success();
                    }
                    return Result.retry();
                }

                // A permanent error ends the run as failed but returns success, clears the EPG
                // counters and puts the playlist back on the auto schedule.
                case 3:
                    current.key.toUpperCase();

                    if (isWorkerIgnored()) {
                        cancelFollowUp();
                        rescheduleWithReason("echec permanent contenu ignore");
                        return Result.success();
                    }

                    markUpdateFailed("Erreur permanente sur " + current.key);
                    cancelFollowUp();
                    clearRetryCounts();
                    rescheduleAuto();
                    return Result.success();

                // Critical error: marked failed, but returns retry and leaves the counters and auto
                // schedule untouched.
                default:
                    current.key.toUpperCase();

                    if (isWorkerIgnored()) {
                        cancelFollowUp();
                        rescheduleWithReason("echec contenu ignore");
                        return Result.success();
                    }

                    markUpdateFailed("Erreur critique sur " + current.key);
                    cancelFollowUp();
                    return Result.retry();
            }
        }

        return Result.success();
    }

    // ─── STEP EPG ─────────────────────────────────────────────────────────────

    public final Result runEpg(UpdateOptions opts) {
        // With EPG disabled by policy the step is reported as skipped and the run is completed,
        // which also cancels any pending follow-up.
        if (!opts.updateEPG) {
            clearRetryCounts();
            if (session != null) {
                session.reportSkipped(ContentType.EPG, getApplicationContext().getString(R.string.update_report_reason_disabled_by_policy));
            }
            markUpdateCompleted();
            cancelFollowUp();
            return Result.success();
        }

        currentType = ContentType.EPG;
        markUpdateStarted(ContentType.EPG);
        abortFlag.set(stopped);

        // runEpg only runs when doWork has a session, so session is dereferenced here without a
        // null check.
        int result = session.runStep(ContentType.EPG, opts, abortFlag);

        // The token is kept in contentKey so onStopped can hand it back to the session if the
        // worker is stopped after this point.
        contentKey = session.getToken();

        if (contentKey != null) {
            try {
                contentKey.substring(0, 8);
            } catch (Exception e) {
                contentKey.getClass();
            }
        }

        switch (ActionCodes.classify(result)) {
            // Both the type-finished and all-finished codes complete the run, because EPG is the
            // last step.
            case 0:
            case 1:
                kotlin.collections.unsigned.CommonHelpers.decimalText(result);
                clearRetryCounts();
                markTypeCompleted(ContentType.EPG);
                markProgressComplete();
                markUpdateCompleted();
                cancelFollowUp();
                contentKey = null;
                return Result.success();

            case 2: {
                if (isWorkerIgnored()) {
                    cancelFollowUp();
                    clearRetryCounts();
                    rescheduleWithReason("retry EPG ignore");
                    return Result.success();
                }

                // A transient retry removes the manifest counter, so the permanent-error count
                // only builds up over consecutive permanent errors.
                SharedPreferences pManifest = getApplicationContext().getSharedPreferences(
                        "UpdateWorkerState", Context.MODE_PRIVATE);
                if (pManifest.contains("epg_manifest_retry_count")) {
                    pManifest.edit().remove("epg_manifest_retry_count").apply();
                }

                recordRetry(ContentType.EPG);
                SharedPreferences prefs = getApplicationContext().getSharedPreferences("UpdateWorkerState", Context.MODE_PRIVATE);
                // The counter persists across workers in "UpdateWorkerState". doWork clears it at
                // the start of every non-follow-up run, and success or final failure clears it
                // here.
                int retryCount = prefs.getInt("epg_retry_count", 0) + 1;
                prefs.edit().putInt("epg_retry_count", retryCount).apply();

                // With retryCount at 51 the run gives up, is marked failed, and returns to the
                // auto schedule.
                if (retryCount > 50) {
                    markUpdateFailed("Retry max atteint sur EPG");
                    cancelFollowUp();
                    clearRetryCounts();
                    rescheduleAuto();
                    return Result.success();
                }

                // The delay grows by 10 seconds per attempt, with a ceiling of 180. Attempt 1
                // waits 10 s, attempt 5 waits 50 s, attempt 18 waits 180 s, and attempt 30 would
                // be 300 s but is capped at 180 s.
                long delay = retryCount == 1 ? 10L : Math.min(retryCount * 10L, 180L);
                // The retry is a new follow-up worker rather than Result.retry, so this run ends
                // with success and WorkManager's own attempt count does not grow.
                scheduleFollowUp(ContentType.EPG, 2, delay,
                        "retry EPG (tentative " + retryCount + ")", 4);
                return Result.success();
            }

            case 3: {
                if (isWorkerIgnored()) {
                    cancelFollowUp();
                    clearRetryCounts();
                    rescheduleWithReason("echec permanent EPG ignore");
                    return Result.success();
                }

                // A permanent error resets the transient retry counter, so the two counters track
                // separate streaks.
                SharedPreferences pRetry = getApplicationContext().getSharedPreferences(
                        "UpdateWorkerState", Context.MODE_PRIVATE);
                if (pRetry.contains("epg_retry_count")) {
                    pRetry.edit().remove("epg_retry_count").apply();
                }

                recordRetry(ContentType.EPG);
                SharedPreferences p = getApplicationContext().getSharedPreferences("UpdateWorkerState", Context.MODE_PRIVATE);
                int manifestRetries = p.getInt("epg_manifest_retry_count", 0) + 1;
                p.edit().putInt("epg_manifest_retry_count", manifestRetries).apply();

                // The third consecutive permanent error gives up. Earlier ones wait 60 seconds per
                // attempt, so attempt 1 waits 60 s and attempt 2 waits 120 s.
                if (manifestRetries >= 3) {
                    markUpdateFailed("Erreur EPG permanente apres " + manifestRetries + " tentatives");
                    cancelFollowUp();
                    clearRetryCounts();
                    rescheduleAuto();
                    contentKey = null;
                    return Result.success();
                }

                scheduleFollowUp(ContentType.EPG, 2,
                        60L * manifestRetries,
                        "retry EPG permanent (tentative " + manifestRetries + ")", 4);
                return Result.success();
            }

            default:
                if (isWorkerIgnored()) {
                    cancelFollowUp();
                    clearRetryCounts();
                    rescheduleWithReason("echec EPG ignore");
                    return Result.success();
                }

                // Critical EPG error: marked failed with counters cleared, returning retry without
                // rescheduling.
                markUpdateFailed("Erreur critique sur EPG");
                cancelFollowUp();
                clearRetryCounts();
                return Result.retry();
        }
    }

    /**
     * Checks and repairs the stored server and EPG URLs of the target playlist before a run, and
     * saves the playlist only when a value changed. Every exception is swallowed, so a repair
     * problem never fails the update.
     */
    public final void repairPlaylistUrls() {
        try {
            SessionManager sessionManager = SessionManager.getInstance(getApplicationContext());
            // An unset playlistId falls back to the session's active playlist, and -1 from both
            // means there is nothing to repair.
            long targetPlaylistId = playlistId > -1L
                    ? playlistId
                    : sessionManager.getActivePlaylistId();
            if (targetPlaylistId == -1L) {
                return;
            }

            AppDatabase db = AppDatabase.getInstance(getApplicationContext());
            if (db == null) {
                return;
            }
            PlaylistEntity playlist = db.playlistDao().findByKey(targetPlaylistId);
            if (playlist == null || AppUtils.isStalkerPlaylist(playlist)) {
                return;
            }

            boolean changed = false;
            boolean xtreamOrM3u = AppUtils.isXtreamPlaylist(playlist);

            // The server URL is only rewritten when AppUtils.isXtreamPlaylist is false. First the
            // share-link normalization result is trimmed and kept if it differs, then the
            // resolveUrl probe may replace it again.
            if (!xtreamOrM3u) {
                String serverUrl = playlist.getServerUrl();
                String cleanedServerUrl = ServerUrls.normalizeShareLink(serverUrl);
                if (!TextUtils.isEmpty(cleanedServerUrl)) {
                    cleanedServerUrl = cleanedServerUrl.trim();
                }
                if (!TextUtils.isEmpty(cleanedServerUrl)
                        && !TextUtils.equals(serverUrl, cleanedServerUrl)) {
                    playlist.setServerUrl(cleanedServerUrl);
                    ServerUrls.maskSecrets(cleanedServerUrl);
                    serverUrl = cleanedServerUrl;
                    changed = true;
                }

                // The probe uses the possibly normalized URL. A non-null result means the HTTPS
                // URL failed and its alternative answered.
                String resolvedServerUrl = resolveUrl(serverUrl, false);
                if (resolvedServerUrl != null) {
                    playlist.setServerUrl(resolvedServerUrl);
                    changed = true;
                }
            }

            // For Xtream playlists the ordered pool of server URLs for this playlist is passed
            // along, and other playlists pass an empty list.
            String epgUrl = playlist.getEpgUrl();
            List<String> xtreamPoolUrls = xtreamOrM3u
                    ? new PlaylistServerUrls(getApplicationContext()).getOrderedUrls(targetPlaylistId)
                    : Collections.emptyList();
            // The EPG URL is only touched when PlaylistUtils.resolveEpgSource does not report a
            // match for the current value. It is probed with the retrying fetcher, unlike the
            // server URL.
            if (!PlaylistUtils.resolveEpgSource(playlist, epgUrl, xtreamPoolUrls).matched) {
                String cleanedEpgUrl = ServerUrls.normalizeShareLink(epgUrl);
                if (!TextUtils.isEmpty(cleanedEpgUrl)) {
                    cleanedEpgUrl = cleanedEpgUrl.trim();
                }
                if (!TextUtils.isEmpty(cleanedEpgUrl) && !TextUtils.equals(epgUrl, cleanedEpgUrl)) {
                    playlist.setEpgUrl(cleanedEpgUrl);
                    ServerUrls.maskSecrets(cleanedEpgUrl);
                    epgUrl = cleanedEpgUrl;
                    changed = true;
                }

                String resolvedEpgUrl = resolveUrl(epgUrl, true);
                if (resolvedEpgUrl != null) {
                    playlist.setEpgUrl(resolvedEpgUrl);
                    changed = true;
                }
            }

            if (changed) {
                db.playlistDao().savePlaylist(playlist);
            }
        } catch (Exception _e) {}
    }

    /**
     * Returns a replacement URL or null. Null means keep the current value: the input is empty,
     * not HTTPS, answered, failed with an HTTP error, or has no working alternative.
     */
    public static String resolveUrl(String urlStr, boolean useRetry) {
        if (TextUtils.isEmpty(urlStr)) return null;
        urlStr = urlStr.trim();

        // Une URL HTTPS en echec est remplacee par son alternative si celle-ci repond
        String protocol = urlStr.toLowerCase(Locale.ROOT);
        if (protocol.startsWith("https://")) {
            int status = probeUrl(urlStr, useRetry);
            // Status 2 is a failure with no HTTP error cause. Status 3 means the server answered
            // with an HTTP error, so the HTTPS URL is kept. The alternative must differ from the
            // input and open successfully (status 1) to be returned.
            if (status == 2) {
                String alt = ServerUrls.normalizeHttps(urlStr);
                if (!TextUtils.isEmpty(alt) && !TextUtils.equals(alt, urlStr)) {
                    int altStatus = probeUrl(alt, useRetry);
                    if (altStatus == 1) {
                        return alt;
                    }
                }
            }
        }

        return null;
    }

    // Renvoie 1 si le flux s'ouvre, sinon 2 ou 3 selon la cause de l'echec
    public static int probeUrl(String url, boolean useRetry) {
        // The stream is opened only to test reachability and is always closed in finally.
        // MalformedURLException is an IOException, so a badly formed URL also returns 2 or 3
        // instead of throwing.
        InputStream stream = null;
        try {
            if (useRetry) {
                // The retrying path uses an 8-second connect and 15-second read timeout, while the
                // direct path uses 8 seconds for both.
                stream = HttpFetcher.openWithRetry(url, 8000, 15000, true, null);
            } else {
                URL u = new URL(url);
                int connectTimeoutMs = 8000;
                int readTimeoutMs = 8000;
                List<?> userAgents = HttpFetcher.USER_AGENTS;
                stream = HttpFetcher.openLegacyStream(connectTimeoutMs, readTimeoutMs, u.toString());
            }
            return 1;
        } catch (IOException e) {
            e.getMessage();
            return HttpFetcher.hasHttpErrorCause(e) ? 3 : 2;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Closes any current session before replacing it, so only one PageLoader is open per worker.
     */
    public final void startSession() {
        if (session != null) {
            session.close();
        }
        Object lock = PageLoader.LOCK;
        session = new PageLoader(getApplicationContext(), userId, playlistId);
    }

    public final void markProgressComplete() {
        getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .edit()
                .putInt("last_update_progress", 100)
                .putLong("last_update_time", System.currentTimeMillis())
                .apply();
    }

    /**
     * Failures return null instead of throwing, and releaseLocks tolerates a null field, so the
     * update continues without the lock.
     */
    public final WifiManager.WifiLock acquireWifiLock() {
        try {
            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm == null) return null;
            WifiManager.WifiLock wl = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WaveIPTV:UpdateWifiLock");
            wl.setReferenceCounted(false);
            wl.acquire();
            return wl;
        } catch (Exception e) {
            return null;
        }
    }

    public final PowerManager.WakeLock acquireWakeLock() {
        try {
            PowerManager pm = (PowerManager) getApplicationContext().getSystemService(Context.POWER_SERVICE);
            if (pm == null) return null;
            PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WaveIPTV:UpdateWakeLock");
            wl.setReferenceCounted(false);
            // The timeout is 120 × 60 × 1000 = 7,200,000 ms, so the system drops the wake lock
            // after two hours even if releaseLocks is never reached.
            wl.acquire(120 * 60 * 1000L);
            return wl;
        } catch (Exception e) {
            return null;
        }
    }

    public final void cancelFollowUp() {
        // Only non-follow-up runs cancel pending follow-ups. The unique name includes the playlist
        // ID when it is above 0, and falls back to the shared name otherwise.
        if (getInputData().getBoolean("is_follow_up", false)) return;
        WorkManager.getInstance(getApplicationContext())
                .cancelUniqueWork(playlistId > 0L ? ("auto_update_followup_" + playlistId) : "auto_update_followup");
    }

    /**
     * Schedules the next part of the run, either through UpdateService when the run may use the
     * foreground or as a WorkManager one-time request. Ignored playlists only go back to the auto
     * schedule, and a non-resumable session schedules nothing.
     */
    public final void scheduleFollowUp(ContentType nextType, int workScope, long delaySeconds,
                                  String reason, int updatePolicy) {
        if (isWorkerIgnored()) {
            rescheduleWithReason("follow-up ignore");
            return;
        }

        if (!session.isResumable()) {
            return;
        }

        // A null nextType falls back to the session's start type for the key. The forced type is
        // still written only when nextType is non-null.
        ContentType effectiveType = nextType != null ? nextType : session.getStartType();
        String effectiveKey = effectiveType.key;
        String effectiveWorkScope = EnumStrings.contentKindName(workScope);

        if (isForegroundAllowed()) {
            UpdateService.scheduleDelayedUpdate(
                    getApplicationContext(),
                    getScheduleKey(),
                    getScheduledAt(),
                    userId,
                    playlistId,
                    delaySeconds,
                    true,
                    effectiveWorkScope,
                    nextType != null ? nextType.name() : null,
                    reason);
            effectiveKey.toUpperCase();
            return;
        }

        Set fpk = CollectionsKt.toSet(new LinkedHashSet<>());
        // The follow-up waits for any connected network and has no other constraint.
        Constraints c = new Constraints(NetworkType.CONNECTED, false, false, false, false, -1L, -1L, fpk);

        Data.Builder data = new Data.Builder();
        data.putBoolean("is_follow_up", true);
        data.putString("work_scope", effectiveWorkScope);
        data.putLong("playlist_id", playlistId);
        data.putLong("user_id", userId);
        // Schedule data is copied so the follow-up keeps the auto-reschedule flag, the foreground
        // permission and the alarm identity.
        putScheduleData(data);
        if (nextType != null) {
            data.putString("forced_content_type", nextType.name());
        }

        WorkRequest.Builder followUpBuilder = new OneTimeWorkRequest.Builder(UpdateWorker.class);
        followUpBuilder.setConstraints(c);
        WorkRequest.Builder delayedBuilder = (OneTimeWorkRequest.Builder) ((OneTimeWorkRequest.Builder) followUpBuilder.setInitialDelay(delaySeconds, TimeUnit.SECONDS)).setBackoffCriteria(BackoffPolicy.LINEAR, 60L, TimeUnit.SECONDS);
        delayedBuilder.addTag("auto_update_followup");
        delayedBuilder.addTag("playlist_" + playlistId);
        delayedBuilder.setInputData(data.build());
        OneTimeWorkRequest wr = (OneTimeWorkRequest) delayedBuilder.build();

        WorkManager.getInstance(getApplicationContext())
                .enqueueUniqueWork(playlistId > 0L ? ("auto_update_followup_" + playlistId) : "auto_update_followup",
                        ExistingWorkPolicy.values()[updatePolicy - 1], wr);

        effectiveKey.toUpperCase();
    }

    // ─── DOWORK PRINCIPAL ─────────────────────────────────────────────────────

    @Override
    public final Result doWork() {
        OperationType opType = OperationType.AUTO;

        // A retried worker can reuse the same state fields, so every run flag is reset before
        // anything reads it.
        abortFlag.set(false);
        currentType = null;
        stopped = false;
        finished = false;

        boolean isFollowUp = getInputData().getBoolean("is_follow_up", false);

        SessionManager sessionManager = SessionManager.getInstance(getApplicationContext());
        long sessionUserId = sessionManager.getActiveUserId();
        long storedPlaylistId = sessionManager.getActivePlaylistId();
        // Input IDs take priority. Missing keys fall back to the active user and playlist from
        // SessionManager.
        userId = getInputData().getLong("user_id", sessionUserId);
        playlistId = getInputData().getLong("playlist_id", storedPlaylistId);

        boolean isStalker = false;
        if (playlistId > -1L) {
            try {
                AppDatabase db = AppDatabase.getInstance(getApplicationContext());
                PlaylistEntity pl = db != null ? db.playlistDao().findByKey(playlistId) : null;
                isStalker = AppUtils.isStalkerPlaylist(pl);
            } catch (Exception e) {
                isStalker = false;
            }
        }
        // Stalker playlists are not updated here. The worker returns success before taking the
        // lock, so nothing needs releasing.
        if (isStalker) {
            StringUtils.setUpdating(getApplicationContext(), false);
            return Result.success();
        }

        int retryAttempt = getRunAttemptCount();

        try {
            // 10 is Android's THREAD_PRIORITY_BACKGROUND value, which lowers this worker thread's
            // scheduling priority.
            android.os.Process.setThreadPriority(10);
        } catch (Exception e) {
        }

        String scheduleKey = getScheduleKey();
        long scheduledAt = getScheduledAt();

        if (StringUtils.isIgnoredPlaylist(getApplicationContext(), scheduledAt)) {
            StringUtils.setUpdating(getApplicationContext(), false);
            rescheduleWithReason("worker ignore");
            return Result.success();
        }

        // No lock is held yet, so returning retry here needs no cleanup besides clearing the
        // updating flag.
        if (!isNetworkUsable()) {
            StringUtils.setUpdating(getApplicationContext(), false);
            return Result.retry();
        }

        // When another operation holds the lock, this run is rescheduled 300 seconds later and
        // returns success, so WorkManager does not count it as a failure.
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
            // Without foreground permission or a complete alarm schedule, the retry is unique
            // WorkManager work that replaces any earlier lock-retry for the playlist. Otherwise
            // UpdateService schedules it, with the work scope defaulting to "content_bundle".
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
                WorkManager.getInstance(getApplicationContext())
                        .enqueueUniqueWork(playlistId > 0L ? ("auto_update_lock_retry_" + playlistId) : "auto_update_lock_retry",
                                ExistingWorkPolicy.REPLACE, retry);
            } else {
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

        // Below Android 12 the worker tries to become a foreground worker, waiting up to 10
        // seconds for setForegroundAsync. An interrupt restores the thread's interrupt flag and
        // counts as not promoted.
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

            // If promotion failed and the run did not come from an alarm, it is deferred by 600
            // seconds as unique work marked "is_deferred", keeping its scope and forced type, and
            // the lock is released.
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


        // Completer userId a partir de la playlist si absent
        if (playlistId > 0L && userId <= 0L) {
            try {
                AppDatabase db = AppDatabase.getInstance(getApplicationContext());
                if (db != null) {
                    PlaylistEntity pl = db.playlistDao().findByKey(playlistId);
                    if (pl != null) userId = pl.getUserOwnerId();
                }
            } catch (Exception _e) {}
        }
        // Recréer la session avec les IDs corrects
        if (session != null) { session.close(); }
        // This session is used for the resumability check, the progress reset and sessionReady.
        // startSession replaces it after the URL repair.
        session = new PageLoader(getApplicationContext(), userId, playlistId);

        String forcedTypeName = getInputData().getString("forced_content_type");
        ContentType forcedType = null;
        if (forcedTypeName != null) {
            try {
                // An unknown type name from the input is ignored rather than failing the run.
                forcedType = ContentType.valueOf(forcedTypeName);
            } catch (IllegalArgumentException ignored) {
                forcedType = null;
            }
        }

        // 1 = chaine de contenu complete, 2 = EPG seul
        String scopeStr = getInputData().getString("work_scope");
        int workScope = 1;
        if (scopeStr != null && !scopeStr.isEmpty()) {
            // Maps the stored scope string back to its code by comparing against
            // EnumStrings.contentKindName, the same function scheduleFollowUp uses to write it. An
            // unmatched string keeps scope 1.
            int[] scopeValues = ActionCodes.scopeCodes(2);
            for (int s : scopeValues) {
                if (EnumStrings.contentKindName(s).equals(scopeStr)) {
                    workScope = s;
                    break;
                }
            }
        }

        // A forced EPG type always runs the EPG step, whatever scope string came with it.
        if (forcedType == ContentType.EPG) {
            workScope = 2;
        }

        Objects.toString(getTags());
        if (forcedType != null) {
            forcedType.name();
        }
        if (forcedType != null) {
            forcedType.name();
        }

        if (!isFollowUp) {
            // A fresh full-chain run over a resumable session discards the earlier progress. It
            // cancels the pending follow-up, deactivates and clears the session, removes the
            // per-type completed keys, and resets the UI status to preparation with progress 0.
            if (workScope == 1 && session.isResumable()) {
                cancelFollowUp();
                PageLoader resetSession = session;
                Context sessionContext = resetSession.context;
                resetSession.setActive(false);
                String pendingToken = resetSession.getToken();
                if (pendingToken != null) {
                    resetSession.setToken(pendingToken);
                }
                resetSession.clearProgress();
                SharedPreferences.Editor progressEditor = sessionContext
                        .getSharedPreferences("UpdateProgressPrefs", Context.MODE_PRIVATE).edit();
                progressEditor.putBoolean(resetSession.scopedKey("is_updating"), false);
                progressEditor.remove(resetSession.scopedKey("current_content_type"));
                progressEditor.remove(resetSession.scopedKey("update_start_time"));
                for (ContentType type : ContentType.values()) {
                    progressEditor.remove(resetSession.scopedKey("completed_" + type.name().toLowerCase()));
                    progressEditor.remove(resetSession.scopedKey("completed_time_" + type.name().toLowerCase()));
                }
                progressEditor.apply();
                sessionContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
                        .putBoolean("is_updating", false)
                        .putBoolean("is_auto_update_in_progress", false)
                        .putString("last_update_status", sessionContext.getString(R.string.update_preparation))
                        .putInt("last_update_progress", 0)
                        .apply();
            }
            // Every non-follow-up run starts with empty EPG retry counters, so retry streaks only
            // continue through follow-ups.
            clearRetryCounts();
        }

        long startTime = System.currentTimeMillis();

        // Once getRunAttemptCount() exceeds 120, the run fails before any network work and hands back to the auto
        // schedule.
        if (getRunAttemptCount() > 120) {
            markUpdateFailed("Limite de retries atteinte");
            cancelFollowUp();
            if (session != null) {
                session.close();
            }
            currentType = null;
            StringUtils.setUpdating(getApplicationContext(), false);
            UpdateSourceTracker.release(opType);
            rescheduleAuto();
            return Result.success();
        }

        new SimpleDateFormat("HH:mm:ss dd/MM/yyyy").format(new Date());
        Objects.toString(getId());

        try {
            wifiLock = acquireWifiLock();
            wakeLock = acquireWakeLock();

            boolean keepFavorites = getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                    .getBoolean("keep_favorites", true);

            boolean allowFilms;
            boolean allowSeries;
            boolean allowChannels;
            boolean allowEpg;

            Context context = getApplicationContext();
            Context applicationContext = context.getApplicationContext();
            SharedPreferences policyPrefs = applicationContext.getSharedPreferences(
                    "PlaylistContentPolicyPrefs", Context.MODE_PRIVATE);
            applicationContext.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
            SyncPolicy contentPolicy;
            // Without a playlist ID every type is allowed. Otherwise each type is read from
            // per-playlist keys that default to allowed.
            if (playlistId <= 0L) {
                contentPolicy = new SyncPolicy(true, true, true, true);
            } else {
                contentPolicy = new SyncPolicy(
                        policyPrefs.getBoolean("allowed_films_" + playlistId, true),
                        policyPrefs.getBoolean("allowed_series_" + playlistId, true),
                        policyPrefs.getBoolean("allowed_channels_" + playlistId, true),
                        policyPrefs.getBoolean("allowed_epg_" + playlistId, true));
            }
            allowFilms = contentPolicy.films;
            allowSeries = contentPolicy.series;
            allowChannels = contentPolicy.channels;
            allowEpg = contentPolicy.epg;

            UpdateOptions opts = new UpdateOptions(
                    allowFilms, allowSeries, allowChannels, allowEpg, keepFavorites);

            // Both IDs are required. Otherwise the run returns retry, or reschedules if the playlist
            // is ignored.
            boolean sessionReady = session.userId != -1L && session.playlistId != -1L;
            // Both IDs must be resolved. -1 in either one leads to a retry, or to the auto
            // schedule when the playlist is ignored.
            if (sessionReady) {
                session.isResumable();
            }

            if (!sessionReady) {
                if (isWorkerIgnored()) {
                    rescheduleWithReason("preconditions ignorees");
                    return Result.success();
                }
                return Result.retry();
            }

            // With every type disabled the run is completed at once, which also stamps the last
            // sync time and reschedules the next auto update.
            if (!allowFilms && !allowSeries && !allowChannels && !allowEpg) {
                markUpdateCompleted();
                cancelFollowUp();
                return Result.success();
            }

            // This check runs before any network access. markNetworkError leaves
            // "is_auto_update_in_progress" set while the retry is pending.
            if (!isNetworkUsable()) {
                if (isWorkerIgnored()) {
                    rescheduleWithReason("reseau ignore");
                    return Result.success();
                }
                markNetworkError(null);
                return Result.retry();
            }

            // The URL repair runs before the session is recreated, so the new PageLoader is built
            // after the playlist row is saved.
            repairPlaylistUrls();

            startSession();

            session.begin();

            Result outcome;
            ContentType firstType;
            // A forced type overrides the session's stored start type, and work scope 2 then
            // overrides both to EPG.
            if (forcedType != null) {
                session.setStartType(forcedType);
                firstType = forcedType;
            } else {
                firstType = session.getStartType();
            }
            if (workScope == 2 && firstType != ContentType.EPG) {
                firstType.toString();
                firstType = ContentType.EPG;
                session.setStartType(ContentType.EPG);
            }
            currentType = firstType;
            firstType.key.toUpperCase();

            // The second network check records firstType, so the UI keeps showing the type that
            // will resume.
            if (!isNetworkUsable()) {
                if (isWorkerIgnored()) {
                    rescheduleWithReason("reseau ignore");
                    return Result.success();
                }
                markNetworkError(firstType);
                return Result.retry();
            }

            if (workScope == 2) {
                outcome = runEpg(opts);
            } else {
                outcome = runContentChain(firstType, opts);
            }
            return outcome;

        } catch (Exception e) {
            // Any exception inside the try marks the run failed and asks WorkManager to retry,
            // unless the playlist is ignored.
            if (isWorkerIgnored()) {
                cancelFollowUp();
                clearRetryCounts();
                rescheduleWithReason("erreur worker ignoree");
                return Result.success();
            }
            markUpdateFailed(e.getMessage());
            return Result.retry();
        } finally {
            // The cleanup runs for every exit of the try block: the locks and the session are
            // freed, the updating flag is cleared and the AUTO lock is released.
            releaseLocks();
            if (session != null) {
                session.close();
            }
            currentType = null;
            StringUtils.setUpdating(getApplicationContext(), false);
            UpdateSourceTracker.release(opType);
        }
    }

    // ─── HELPERS ──────────────────────────────────────────────────────────────

    public final boolean isWorkerIgnored() {
        String scheduleKey = getScheduleKey();
        long scheduledAt = getScheduledAt();
        // The ignore decision depends only on the scheduled time taken from the input data.
        return StringUtils.isIgnoredPlaylist(getApplicationContext(), scheduledAt);
    }

    /**
     * Copies the alarm identity into new work input. A run allowed to use the foreground, or one
     * on a complete auto schedule, gives the same foreground permission to the work it schedules.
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
     * Builds the low-importance ongoing notification, with ID 1002, used when promoting the
     * worker. Channel creation failures are ignored, and tapping the notification opens
     * MainActivity through an immutable PendingIntent.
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
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        Notification notification = builder.build();
        // On Android 10 and above the three-argument ForegroundInfo carries a service-type value
        // that differs from the one used on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return new ForegroundInfo(1002, notification, 1);
        }
        return new ForegroundInfo(1002, notification, 0);
    }

    // ─── MESSAGES ET MARQUAGE ────────────────────────────────────────────────

    public final String getPreparationMessage(ContentType type) {
        // Maps ordinals 0 to 3 to the films, series, channels and EPG preparation texts. Any other
        // ordinal gets the general preparation text.
        switch (type.ordinal()) {
            case 0:
                return getApplicationContext().getString(R.string.update_films_preparation);
            case 1:
                return getApplicationContext().getString(R.string.update_series_preparation);
            case 2:
                return getApplicationContext().getString(R.string.update_channels_preparation);
            case 3:
                return getApplicationContext().getString(R.string.update_epg_preparation);
            default:
                return getApplicationContext().getString(R.string.update_preparation);
        }
    }

    /**
     * Records success synchronously with commit before finished is set, so onStopped sees a
     * completed state. It then stamps the playlist's last sync date, closes the session report as
     * successful and reschedules the next auto run.
     */
    public final void markUpdateCompleted() {
        SharedPreferences prefs = getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE);
        prefs.getBoolean("is_updating", false); prefs.getString("last_update_status", ""); prefs.getInt("last_update_progress", 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("is_updating", false);
        editor.putBoolean("is_auto_update_in_progress", false);
        editor.remove("current_update_type");
        editor.remove("update_start_time");
        editor.putLong("last_update_check", System.currentTimeMillis());
        editor.putString("last_update_status", getApplicationContext().getString(R.string.update_completed_success_state));
        editor.putInt("last_update_progress", 100);
        editor.commit();
        finished = true;
        prefs.getBoolean("is_updating", false); prefs.getString("last_update_status", ""); prefs.getInt("last_update_progress", 0);

        try {
            SessionManager sessionManager = SessionManager.getInstance(getApplicationContext());
            // Falls back to the active playlist only when playlistId is below 0. Database errors
            // are swallowed, so completion still proceeds.
            long targetPlaylistId = playlistId > -1L ? playlistId : sessionManager.getActivePlaylistId();
            if (targetPlaylistId != -1L) {
                AppDatabase.getInstance(getApplicationContext()).playlistDao().updateLastSync(targetPlaylistId, new Date());
            }
        } catch (Exception e) {
        }

        if (session != null) {
            session.finishReport(null, true);
        }

        rescheduleAuto();
    }

    /**
     * Marks the run failed with progress 0 and a last_error_time stamp, and closes the session
     * report with the error text. Unlike the completion path, it leaves current_update_type in
     * place.
     */
    public final void markUpdateFailed(String error) {
        getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("is_updating", false)
                .putBoolean("is_auto_update_in_progress", false)
                .remove("update_start_time")
                .putString("last_update_status", getApplicationContext().getString(R.string.update_completed_failed))
                .putInt("last_update_progress", 0)
                .putLong("last_error_time", System.currentTimeMillis())
                .apply();

        if (session != null) {
            session.finishReport(error, false);
        }
    }

    /**
     * Shows the preparation text for the type again and stamps retry_time_ plus the lowercase type
     * name.
     */
    public final void recordRetry(ContentType type) {
        getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .edit()
                .putString("last_update_status", getPreparationMessage(type))
                .putLong("retry_time_" + type.name().toLowerCase(), System.currentTimeMillis())
                .apply();
    }

    /**
     * Sets both updating flags and the current type. The same timestamp source is used for the
     * start time and the last update time.
     */
    public final void markUpdateStarted(ContentType type) {
        getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("is_updating", true)
                .putBoolean("is_auto_update_in_progress", true)
                .putString("current_update_type", type.name())
                .putString("last_update_status", getPreparationMessage(type))
                .putLong("update_start_time", System.currentTimeMillis())
                .putLong("last_update_time", System.currentTimeMillis())
                .apply();
    }

    /**
     * Writes the completed flag and time for the type. EPG and any other ordinal fall to the
     * general success text.
     */
    public final void markTypeCompleted(ContentType type) {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("completed_" + type.name().toLowerCase(), true)
                .putLong("completed_time_" + type.name().toLowerCase(), System.currentTimeMillis());

        String successMessage;
        switch (type.ordinal()) {
            case 0:
                successMessage = getApplicationContext().getString(R.string.update_films_completed);
                break;
            case 1:
                successMessage = getApplicationContext().getString(R.string.update_series_completed);
                break;
            case 2:
                successMessage = getApplicationContext().getString(R.string.update_channels_completed);
                break;
            default:
                successMessage = getApplicationContext().getString(R.string.update_completed_success_state);
                break;
        }

        editor.putString("last_update_status", successMessage).apply();
        type.key.toUpperCase();
        ContentType reindexType;
        // Each completed type schedules a search index refresh for that type alone, and only when
        // both IDs are above -1. A failure to schedule is swallowed.
        switch (type.ordinal()) {
            case 0:
                reindexType = ContentType.FILMS;
                break;
            case 1:
                reindexType = ContentType.SERIES;
                break;
            case 2:
                reindexType = ContentType.CHANNELS;
                break;
            case 3:
                reindexType = ContentType.EPG;
                break;
            default:
                return;
        }
        if (userId > -1L && playlistId > -1L) {
            try {
                SearchIndexManager.getInstance(getApplicationContext()).schedulePlaylistRefresh(
                        userId,
                        playlistId,
                        EnumSet.of(reindexType),
                        "update_worker_" + type.name().toLowerCase(Locale.ROOT));
            } catch (Exception e) {
                type.toString();
            }
        }
    }

    /**
     * is_updating is cleared while is_auto_update_in_progress stays true, which marks an auto
     * update waiting on the network. A null type removes the stored current type.
     */
    public final void markNetworkError(ContentType type) {
        SharedPreferences.Editor editor = getApplicationContext().getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("is_updating", false)
                .putBoolean("is_auto_update_in_progress", true)
                .putString("last_update_status", getApplicationContext().getString(R.string.cloud_sync_error_network))
                .putInt("last_update_progress", 0)
                .putLong("last_update_time", System.currentTimeMillis());
        if (type != null) {
            editor.putString("current_update_type", type.name());
        } else {
            editor.remove("current_update_type");
        }
        editor.apply();
    }

    // ─── UTILS ────────────────────────────────────────────────────────────────

    public final String getScheduleKey() {
        return getInputData().getString("schedule_key");
    }

    public final long getScheduledAt() {
        return getInputData().getLong("scheduled_at", 0L);
    }

    /**
     * All three must hold: the reschedule flag, a non-empty schedule key and a scheduled time
     * above 0. For example, a key with scheduled_at 0 counts as not rescheduled.
     */
    public final boolean isRescheduled() {
        return getInputData().getBoolean("reschedule_auto", false)
                && !TextUtils.isEmpty(getScheduleKey())
                && getScheduledAt() > 0L;
    }

    public final boolean isNetworkUsable() {
        // From Android 13, an enabled low-power standby with the screen off and no exemption means
        // no network, whatever the connection state.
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

        // A validated internet connection is accepted at once. An unvalidated one without a
        // captive portal is accepted only while the device is interactive. For example,
        // unvalidated Wi-Fi with the screen off returns false.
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
     * Reads the flag that putScheduleData propagates. It decides whether work is scheduled through
     * UpdateService or directly in WorkManager.
     */
    public final boolean isForegroundAllowed() {
        return getInputData().getBoolean("allow_foreground_from_alarm", false);
    }
}
