/*
 * Coordinates a content update between the UI and UpdateService. It publishes an UpdateState
 * through a StateFlow and one-off UiEvents through a buffered channel, starts runs with a
 * foreground-service intent, and cancels them through the bound service or a stop intent. Progress
 * reaches it from service callbacks, local broadcasts and the shared "IPTVPrefs" preferences,
 * which hold run-wide keys and per-ContentType keys suffixed with the lowercase type name. State
 * changes go through compare-and-set retry loops, so concurrent writers here do not overwrite each
 * other's changes. A stop sets updateActive and a grace deadline, then a watchdog coroutine polls
 * until the service looks idle or an eight-second window ends, and stopUpdateLockGuard clears the
 * stop; finalizeIfCompleted closes runs that stay flagged in preferences with nothing driving
 * them.
 */
package app.update

import account.SessionManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.SystemClock
import androidx.core.content.ContextCompat
import androidx.core.content.edit
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.content.PlaylistContentPolicy
import app.epg3.BoundServiceConnection
import app.groupmenu.GroupMenuCache
import app.ui.PreferenceChangeDispatcher
import app.core.ContentType
import app.ui.state.ShowError
import app.ui.state.ShowSuccess
import app.ui.state.UnknownError
import app.ui.state.UiEvent
import app.ui.state.UpdateOptions
import app.ui.state.UpdateStage
import app.ui.state.UpdateState
import com.albevo.wave_iptv.UpdateService
import com.albevo.wave_iptv.update.repository.UpdateBroadcastReceiver
import com.albevo.wavetvplayer.R
import java.util.Locale
import java.util.concurrent.ExecutionException
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import util.AutoUpdateUtils
import app.core.OperationType
import app.core.UpdateSourceTracker

/**
 * Created once per process through getInstance with the application context. Constructing it
 * registers a preference listener and a local broadcast receiver, and it launches a first sync
 * with the service or the stored preferences.
 */
class UpdateManager(val context: Context) {
    // ===== FIELDS =====
    val stateFlow = MutableStateFlow(UpdateState())
    /**
     * Read-only view of the mutable flow declared just above; all writes in this class go through
     * the mutable one with compareAndSet.
     */
    val _stateFlow = stateFlow.asStateFlow()
    /**
     * Buffered channel for one-shot UI events such as success and error messages. As a
     * channel-backed flow, each event goes to a single collector, unlike the state flow, which
     * keeps the latest value.
     */
    val events = Channel<UiEvent>(Channel.BUFFERED)
    val eventsFlow = events.receiveAsFlow()
    /**
     * Coroutine scope on the IO dispatcher, used for the initial sync, the stop watchdog and
     * status posting.
     */
    val scope = CoroutineScope(Dispatchers.IO)
    val dispatcher = PreferenceChangeDispatcher(this, 5)
    val receiver = UpdateBroadcastReceiver(this)
    val serviceCallbacks = UpdateServiceCallbacks(this)
    val connection = BoundServiceConnection(this, 1)
    /**
     * Set to true by stopUpdate once a cancel is being sent. The early return of stopUpdate,
     * startUpdate, finalizeIfCompleted, stopUpdateLockGuard and clearUpdatingState set it back to
     * false.
     */
    val updateInFlight = AtomicBoolean(false)
    /**
     * True while a stop request is pending. It is set by stopUpdate and cleared by resetFlags or
     * stopUpdateLockGuard; while it is true, onServiceProgress ignores progress and startUpdate
     * waits for it to clear.
     */
    val updateActive = AtomicBoolean(false)
    /**
     * Guards watchStartup so that at most one watchdog loop polls at a time.
     */
    val stopCheckInFlight = AtomicBoolean(false)
    /**
     * Guards finalizeIfCompleted so that only one caller writes the closing preferences and state
     * at a time.
     */
    val updateFinishing = AtomicBoolean(false)
    /**
     * Holds the elapsedRealtimeNanos of the run this process started or first saw progress for. 0
     * means no run is recorded, which hasEnabledContent and onServiceProgress test.
     */
    @Volatile
    var updateStartedAtNanos = 0L
    /**
     * Holds the reason and the elapsedRealtime in ms of the last forced stop. stopUpdateLockGuard
     * writes them, and they are cleared when a new run is recorded.
     */
    @Volatile
    var lastDeferredCancelReason: String? = null
    @Volatile
    var lastDeferredCancelAt = 0L
    /**
     * Receives the active user id from SessionManager when a run is recorded, and is set back to
     * -1 when a run is closed or stopped.
     */
    @Volatile
    var availableStorage = -1L
    /**
     * Holds the start time of a run stopped by stopUpdateLockGuard, copied from
     * updateStartedAtNanos. -1 means none, and it is restored to -1 whenever a new run is
     * recorded.
     */
    @Volatile
    var skipFinalizeRunStartNanos = -1L
    /**
     * Holds the elapsedRealtime of the first stop request of the current stop. watchStartup
     * measures its window from it, so later stop requests do not extend the window.
     */
    @Volatile
    var updateStartRequestedAt = 0L
    /**
     * Holds the elapsedRealtime before which isUpdateIdle always reports busy. stopUpdate pushes
     * it at least 800 ms ahead, and the value 0 lets the check pass at once.
     */
    @Volatile
    var stopCheckDeadline = 0L
    /**
     * Assigned in init before any other use. Several methods fetch "IPTVPrefs" again through
     * getSharedPreferences, which returns the same cached instance within a process.
     */
    lateinit var prefs: SharedPreferences
    var service: UpdateService? = null
    var bound = false

    // ===== INIT =====
    init {
        val broadcastManager = LocalBroadcastManager.getInstance(context)
        prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
        // The UI state starts from the bound service or the stored preferences.
        scope.launch { syncServiceState() }
        // Preference changes are forwarded to the dispatcher, and status and completion broadcasts
        // are forwarded to the receiver; both objects were constructed with this manager.
        prefs.registerOnSharedPreferenceChangeListener(dispatcher)
        broadcastManager.registerReceiver(
            receiver, IntentFilter().apply {
                addAction("com.albevo.wave_iptv.UPDATE_STATUS")
                addAction("com.albevo.wave_iptv.UPDATE_COMPLETE")
            })
    }

    // Starts the stop watchdog while a stop request is pending.
    fun logStep(step: String) {
        val isActive = updateActive
        val logStep = isActive.get()
        // The step label is only passed on to watchStartup. Without a pending stop nothing is
        // launched, and watchStartup itself lets only one loop run.
        if (logStep) {
            scope.launch { watchStartup(this@UpdateManager, step) }
        }
    }

    /**
     * Returns success when a new run was started, and also when an existing run is still alive and
     * is only resynced instead of restarted. A failure carries either the no-content message or
     * the caught exception.
     */
    suspend fun startUpdate(options: UpdateOptions): Result<Unit> {
        try {
            val sessionManager = SessionManager.getInstance(context)
            val activeUserId = sessionManager.getActivePlaylistId()
            val playlistPolicy = PlaylistContentPolicy(context)
            // A playlist id of 0 or below means there is no active playlist, so no policy applies
            // and the caller's options pass unchanged.
            val syncPolicy = if (activeUserId > 0L) playlistPolicy.readAllowed(activeUserId) else null

            // Each content flag survives only if both the caller and the playlist policy allow it;
            // keepFavorites is not filtered. Example: films requested but policy.films false gives
            // updateFilms false.
            val resolvedOptions =
                if (syncPolicy == null) options
                else
                    UpdateOptions(
                        options.updateFilms && syncPolicy.films,
                        options.updateSeries && syncPolicy.series,
                        options.updateChannels && syncPolicy.channels,
                        options.updateEPG && syncPolicy.epg,
                        options.keepFavorites)

            val hasAllowedContent =
                resolvedOptions.updateFilms ||
                    resolvedOptions.updateSeries ||
                    resolvedOptions.updateChannels ||
                    resolvedOptions.updateEPG

            // With every type filtered out, no state, preference or service is touched. This
            // return sits inside the try, so the catch block below does not set an error stage for
            // it.
            if (!hasAllowedContent) {
                return Result.failure(
                    IllegalStateException(
                        context.getString(R.string.content_management_update_none_allowed)))
            }

            // A stop is still pending, so the watchdog is started and this loop polls every 80 ms,
            // letting stopUpdateIfIdle finish the stop once the service is idle. After 9300 ms the
            // stop is forced, which bounds the wait at about 9.3 seconds plus one delay.
            if (updateActive.get()) {
                logStep("start_precheck")
                val start = SystemClock.elapsedRealtime()
                val timeoutMs = 9300L
                while (updateActive.get()) {
                    stopUpdateIfIdle()
                    val stillBusy = updateActive.get()
                    if (!stillBusy) break
                    val now = SystemClock.elapsedRealtime()
                    if (now - start > timeoutMs) {
                        stopUpdateLockGuard()
                        break
                    }
                    delay(80)
                }
            }
            // === Forcer le bind au service pour garantir que tout est préparé ===
            if (!bound || service == null) {
                bindPrepareService()
                delay(500) // attendre un peu que le bind soit prêt
            }

            // If the UI still shows a run, the old run is checked before another starts. A live
            // service task, preferences still flagged after finalizeIfCompleted, a pending stop or
            // a running auto-update each make this call return success without sending a new start
            // intent.
            val uiState = stateFlow.value
            val isSkippingFinalize = uiState.isRunning
            if (isSkippingFinalize) {
                val currentService = service
                var serviceRunning = false
                if (currentService != null) {
                    serviceRunning = isServiceRunning(currentService)
                }
                val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                var retryAfter = false
                // A true result means the stale run was just closed, so its is_updating flag is
                // not consulted.
                if (!finalizeIfCompleted(prefs, serviceRunning)) {
                    retryAfter = prefs.getBoolean("is_updating", false)
                }

                val resetGuard = AutoUpdateUtils.isAutoUpdateRunning(context)

                if (serviceRunning || retryAfter) {
                    syncServiceState()
                    return Result.success(Unit)
                }
                if (updateActive.get()) {
                    logStep("start_running_guard")
                    return Result.success(Unit)
                }
                if (resetGuard) {
                    syncServiceState()
                    return Result.success(Unit)
                }
                // Nothing drives the old run any more, so its flags, stored markers and UI state
                // are wiped before the new run is set up.
                clearUpdatingState()
            }
            // This elapsedRealtimeNanos value is both the in-memory run start and the run token
            // sent to the service and stored by resetContentPrefs. restoreContentState overlays
            // stored per-type enabled flags only when a positive token is stored.
            val startRunSync = SystemClock.elapsedRealtimeNanos()
            updateStartedAtNanos = startRunSync
            // Wall-clock millis, stored as update_start_time. hasRecentUpdate and isAutoUpdateDue
            // compare it with System.currentTimeMillis, not with the elapsed clock used by the
            // other timers.
            val performancePolicy = System.currentTimeMillis()
            availableStorage = sessionManager.getActiveUserId()
            // Clearing the forced-stop markers and the stop flags here keeps a cancel from a
            // previous run from affecting this one.
            skipFinalizeRunStartNanos = -1L
            lastDeferredCancelReason = null
            lastDeferredCancelAt = 0L
            resetFlags()
            updateInFlight.set(false)
            val enabledContent =
                mapOf(
                    ContentType.FILMS to resolvedOptions.updateFilms,
                    ContentType.SERIES to resolvedOptions.updateSeries,
                    ContentType.CHANNELS to resolvedOptions.updateChannels,
                    ContentType.EPG to resolvedOptions.updateEPG)

            val preparationLabel = context.getString(R.string.update_preparation)

            // Fresh per-type maps: progress 0, not completed, current and total -1 for unknown,
            // and the preparation label only on enabled types. Example: with only EPG enabled, the
            // status map holds the label for EPG and empty strings for the other types.
            val contentProgressPerType =
                ContentType.values().associateWith { 0 }
            val contentCompletedPerType =
                ContentType.values().associateWith { false }
            val contentCurrentPerType =
                ContentType.values().associateWith { -1 }
            val contentTotalPerType =
                ContentType.values().associateWith { -1 }
            val contentStatusPerType =
                ContentType.values()
                    .associateWith { type -> if (enabledContent[type] == true) preparationLabel else "" }
            // The per-type preference keys are reset before the state is published, so a sync
            // running meanwhile restores this run's values rather than the last run's.
            resetContentPrefs(preparationLabel, startRunSync, enabledContent)
            // Retry loop: each pass copies the latest snapshot and publishes it only if no other
            // writer changed it in between. The preference write and the service start happen
            // once, after the write that succeeds.
            while (true) {
                val value = stateFlow.value
                val updated =
                    value.copy(
                        isRunning = true,
                        progress = 0,
                        status = preparationLabel,
                        currentStep = UpdateStage.PREPARING,
                        error = null,
                        contentTypeProgress = contentProgressPerType,
                        contentTypeCompleted = contentCompletedPerType,
                        contentTypeCurrent = contentCurrentPerType,
                        contentTypeTotal = contentTotalPerType,
                        contentTypeStatus = contentStatusPerType,
                        contentTypeEnabled = enabledContent)
                if (stateFlow.compareAndSet(value, updated)) {
                    val now = stateFlow.value
                    stateFlow.value = now
                    // is_updating is written before the service starts, so finalizeIfCompleted and
                    // syncServiceState treat the run as in progress even before the service
                    // reports anything.
                    context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit {
                        putBoolean("is_updating", true)
                        putString(
                            "last_update_status",
                            context.getString(R.string.update_preparation))
                        putInt("last_update_progress", 0)
                        putLong("update_start_time", performancePolicy)
                        putLong("last_update_time", System.currentTimeMillis())
                    }
                    // The extras carry the filtered options, the run token and force_full_update
                    // false. ContextCompat uses startForegroundService on Android 8 and later and
                    // startService before that.
                    val intent =
                        Intent(context, UpdateService::class.java).apply {
                            action = "com.albevo.wave_iptv.UPDATE_ACTION"
                            putExtra("update_films", resolvedOptions.updateFilms)
                            putExtra("update_series", resolvedOptions.updateSeries)
                            putExtra("update_channels", resolvedOptions.updateChannels)
                            putExtra("update_epg", resolvedOptions.updateEPG)
                            putExtra("content_progress_run_token", startRunSync)
                            putExtra("keep_favorites", resolvedOptions.keepFavorites)
                            putExtra("force_full_update", false)
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                    ContextCompat.startForegroundService(context, intent)
                    return Result.success(Unit)
                }
            }
        } catch (exception: Exception) {
            // Any exception ends here, including a coroutine cancellation during one of the delays
            // above. The stage becomes ERROR with isRunning false, and the message, or a fallback
            // text when it is null, is also sent as a ShowError event.
            while (true) {
                val snapshot1 = stateFlow.value
                val value = exception.message ?: "Erreur inconnue"
                if (stateFlow.compareAndSet(
                        snapshot1,
                        snapshot1.copy(
                            isRunning = false,
                            currentStep = UpdateStage.ERROR,
                            error = UnknownError(value)))) break
            }
            events.send(
                ShowError(UnknownError(exception.message ?: "Erreur lors du démarrage")))
            return Result.failure(exception)
        }
    }

    /**
     * Cancels the current run, whether it was started here, by the auto-update scheduler or is
     * only flagged in preferences, and then starts the stop watchdog. Success is also returned
     * when nothing was running.
     */
    suspend fun stopUpdate(): Result<Unit> {
        try {
            val ctx = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            // An auto-update counts as active if AutoUpdateUtils reports it or the source tracker
            // reports AUTO. isAutoUpdateDue adds runs whose alarms are stored and whose last start
            // lies within 30 minutes.
            val isAutoUpdate = AutoUpdateUtils.isAutoUpdateRunning(context) ||
                    UpdateSourceTracker.getState() == OperationType.AUTO
            var stateRunning = false
            if (isAutoUpdateDue(ctx)) {
                stateRunning = true
            }
            val uiState = stateFlow.value
            // Nothing shows in the UI, no stop is pending and no auto run is active, so no cancel
            // is sent.
            if (!uiState.isRunning && !updateActive.get() && !isAutoUpdate && !stateRunning) {
                updateInFlight.set(false)
                return Result.success(Unit)
            }
            updateInFlight.set(true)
            val stopElapsed = SystemClock.elapsedRealtime()
            // Only the first stop of a series records its time, so a second tap does not restart
            // the watchdog window. Example: a stop at elapsed 10,000 ms sets the idle grace to
            // 10,800 ms and the forced stop to about 18,000 ms.
            if (updateActive.compareAndSet(false, true)) {
                updateStartRequestedAt = stopElapsed
            }
            // maxOf keeps an existing later deadline instead of shortening it.
            stopCheckDeadline = maxOf(stopCheckDeadline, stopElapsed + 800)
            AutoUpdateUtils.clearAutoUpdateState(context)

            UpdateService.cancelAutoUpdate(context)

            val updateSvc = service

            // A bound service is cancelled directly; otherwise a STOP_UPDATE intent reaches the
            // service through startService.
            if (updateSvc != null && bound) {
                updateSvc.cancelUpdateByUser()
            } else {
                val intent =
                    Intent(context, UpdateService::class.java).apply {
                        action = "com.albevo.wave_iptv.STOP_UPDATE"
                    }
                context.startService(intent)
            }
            // While the service winds down, the state shows CLEANING_UP with isRunning still true;
            // stopUpdateLockGuard later sets IDLE.
            while (true) {
                val value = stateFlow.value
                val updated = value.copy(
                        isRunning = true,
                        progress = 0,
                        status = context.getString(R.string.update_state_cleaned),
                        currentStep = UpdateStage.CLEANING_UP,
                        error = null)
                if (stateFlow.compareAndSet(value, updated)) {
                    events.send(
                        ShowSuccess(
                            context.getString(R.string.update_cancelled_by_user)))
                    // Launches the watchdog now that updateActive is true.
                    logStep("stopUpdate")
                    return Result.success(Unit)
                }
            }
        } catch (exception: Exception) {
            // Exceptions are returned as failure without changing the state or sending an event.
            return Result.failure(exception)
        }
    }

    // Reconciles the UI state with the bound service or, without one, with the stored preferences.
    suspend fun syncServiceState() {
        try {
            val initialService = service
            // Without a bound service, only the preferences can tell whether a run is alive. If
            // one is, the UI is rebuilt from the stored status and progress; for example, a status
            // containing "films" with progress 40 gives UPDATING_FILMS at 40.
            if (initialService == null) {
                val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                val finalizeIfCompleted = finalizeIfCompleted(
                    prefs,
                    false)
                var checkCpuUsage = false
                if (!finalizeIfCompleted) {
                    checkCpuUsage = isUpdateInProgress(prefs)
                }
                val statusText = currentStatusText(prefs, checkCpuUsage)
                val storedProgress = getStoredProgress(prefs)
                if (checkCpuUsage) {
                    while (true) {
                        val value = stateFlow.value
                        val snapshot1 = value
                        val updated = snapshot1.copy(
                                isRunning = true,
                                progress = storedProgress,
                                status = statusText,
                                currentStep = parseStatus(statusText),
                                error = null)
                        if (stateFlow.compareAndSet(
                                snapshot1,
                                updated)) break
                    }
                    restoreContentState()
                    return
                }
                // A pending stop can be finished here when no service is bound and the preferences
                // report idle.
                if (updateActive.get()) {
                    stopUpdateIfIdle()
                }
            }
            // The service is still unbound after the branch above, so the sync ends.
            val boundService = service ?: return
            val serviceRunning = isServiceRunning(boundService)
            val prefs = context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
            val preserveUiState =
                if (finalizeIfCompleted(prefs, serviceRunning)) {
                    false
                } else {
                    isUpdateInProgress(prefs)
                }
            // The run counts as active if the service task is alive, or if the preferences still
            // flag it after finalizeIfCompleted had its chance to close it.
            val isActiveUpdate = serviceRunning || preserveUiState
            // The status prefers the service's reported text and falls back to the stored status
            // chain.
            val serviceStatus = getServiceStatus(boundService).ifBlank { null }
            val serviceProgress = serviceStatus ?: currentStatusText(prefs, isActiveUpdate)
            // A live service's progress is used as is. Otherwise the larger of the service and
            // stored progress is kept: service 0 and stored 40 gives 40, so a finished service
            // does not reset the bar.
            val progress =
                if (serviceRunning) getServiceProgress(boundService)
                else
                    maxOf(getServiceProgress(boundService), getStoredProgress(prefs))
            val statusText2 = serviceProgress
            // An inactive run with no status or no progress, while the UI still shows running, is
            // a leftover. A pending stop is finished if the service is idle; otherwise everything
            // is cleared.
            if (!isActiveUpdate &&
                (statusText2.length <= 0 || progress <= 0) &&
                stateFlow.value.isRunning) {
                if (updateActive.get()) {
                    stopUpdateIfIdle()
                } else {
                    clearUpdatingState()
                }
            }
            // There is nothing useful to show, so the rest of the sync is skipped.
            if (!isActiveUpdate &&
                (statusText2.length <= 0 || progress <= 0)) return
            while (true) {
                val value = stateFlow.value
                val snapshot1 = value
                // The stage is chosen by the first match. An active run follows its status text,
                // and a COMPLETED or ERROR stage already shown is kept. A successful 100% becomes
                // COMPLETED, and a failure text that is not a cancellation becomes ERROR. Anything
                // else, including a cancel message, gives IDLE.
                val currentStep =
                    when {
                        isActiveUpdate -> parseStatus(statusText2)
                        snapshot1.currentStep == UpdateStage.COMPLETED ||
                            snapshot1.currentStep == UpdateStage.ERROR ->
                            snapshot1.currentStep
                        progress >= 100 && isSuccessfulCompletion(progress, statusText2) ->
                            UpdateStage.COMPLETED
                        isFailureStatus(progress, statusText2) &&
                            !isCancelledStatus(statusText2) -> UpdateStage.ERROR
                        else -> UpdateStage.IDLE
                    }
                val updated =
                    snapshot1.copy(
                        isRunning = isActiveUpdate,
                        progress = progress,
                        status = statusText2,
                        currentStep = currentStep,
                        error = if (isActiveUpdate) null else snapshot1.error)
                if (stateFlow.compareAndSet(snapshot1, updated)) {
                    // Per-type details are reloaded only for an active run.
                    if (isActiveUpdate) restoreContentState()
                    break
                }
            }
        } catch (exception: Exception) {}
    }

    /**
     * Copies one type's progress from preferences into the state. contentTypeChar is the key
     * suffix and is lowercased, so "EPG" reads last_update_content_progress_epg. Each value falls
     * back to the run-wide key of the same name when the per-type key is absent.
     */
    fun updateContentProgress(contentType: ContentType, contentTypeChar: String) {
        val suffix = contentTypeChar.lowercase(Locale.ROOT)
        val contentProgressKeyForType = "last_update_content_progress_".plus(suffix)
        val contentCurrentKeyForType = "last_update_content_current_".plus(suffix)
        val contentTotalKeyForType = "last_update_content_total_".plus(suffix)
        val contentCompletedKeyForType = "last_update_content_completed_".plus(suffix)
        val contentStatusKeyForType = "last_update_content_status_".plus(suffix)
        val hasProgressKey = prefs.contains(contentProgressKeyForType)
        val progress =
            if (hasProgressKey) {
                prefs.getInt(contentProgressKeyForType, -1)
            } else {
                prefs.getInt("last_update_content_progress", -1)
            }
        val currentKey = prefs.contains(contentCurrentKeyForType)
        val current =
            if (currentKey) {
                prefs.getInt(contentCurrentKeyForType, -1)
            } else {
                prefs.getInt("last_update_content_current", -1)
            }
        val totalKey = prefs.contains(contentTotalKeyForType)
        val total =
            if (totalKey) {
                prefs.getInt(contentTotalKeyForType, -1)
            } else {
                prefs.getInt("last_update_content_total", -1)
            }
        val completedKey = prefs.contains(contentCompletedKeyForType)
        val completed =
            if (completedKey) {
                prefs.getBoolean(contentCompletedKeyForType, false)
            } else {
                prefs.getBoolean("last_update_content_completed", false)
            }
        // The stored completed flag counts only with its own evidence: progress of 100 or more, or
        // a known current reaching a positive total. Example: completed true, progress 80, current
        // 50 and total 50 gives true; with total -1 it gives false.
        val derivedCompleted =
            completed && (progress >= 100 || (current >= 0 && total > 0 && current >= total))
        val statusKey = prefs.contains(contentStatusKeyForType)
        val contentStatus =
            if (statusKey) {
                prefs.getString(contentStatusKeyForType, "").orEmpty()
            } else {
                prefs.getString("last_update_content_status", "").orEmpty()
            }
        // Negative values mean unknown and a blank status means none, so these leave the previous
        // entries in place; only completed is always overwritten. Progress is clamped, so 120
        // becomes 100.
        while (true) {
            val value = stateFlow.value
            val snapshot1 = value
            val updatedProgress = snapshot1.contentTypeProgress.toMutableMap()
            if (progress >= 0) {
                updatedProgress.put(contentType, progress.coerceIn(0, 100))
            }
            val updatedCompleted = snapshot1.contentTypeCompleted.toMutableMap()
            updatedCompleted.put(contentType, derivedCompleted)
            val updatedCurrent = snapshot1.contentTypeCurrent.toMutableMap()
            if (current >= 0) {
                updatedCurrent.put(contentType, current)
            }
            val updatedTotal = snapshot1.contentTypeTotal.toMutableMap()
            if (total >= 0) {
                updatedTotal.put(contentType, total)
            }
            val updatedStatus = snapshot1.contentTypeStatus.toMutableMap()
            if (contentStatus.isNotBlank()) {
                updatedStatus.put(contentType, contentStatus)
            }
            val updated =
                snapshot1.copy(
                    contentTypeProgress = updatedProgress,
                    contentTypeCompleted = updatedCompleted,
                    contentTypeCurrent = updatedCurrent,
                    contentTypeTotal = updatedTotal,
                    contentTypeStatus = updatedStatus)
            if (stateFlow.compareAndSet(snapshot1, updated)) break
        }
    }

    /**
     * Asks Android to bind UpdateService with the prepare action and BIND_AUTO_CREATE, which
     * creates the service if needed. The call returns before any connection is made, and
     * exceptions from bindService are dropped.
     */
    fun bindPrepareService() {
        Thread.currentThread().name
        try {
            val intent =
                Intent(context, UpdateService::class.java).apply {
                    action = "com.albevo.wave_iptv.ACTION_PREPARE_BIND"
                }
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE)
        } catch (e: Exception) {}
    }

    // Closes out an update left marked as running in the preferences once nothing is driving it anymore.
    fun finalizeIfCompleted(sharedPrefs: SharedPreferences, serviceRunning: Boolean): Boolean {
        // Returns true when the run was closed, or when another thread is closing it at that
        // moment. False means the run is not flagged or still looks alive.
        val isUpdateInProgress = isUpdateInProgress(sharedPrefs)
        if (isUpdateInProgress) {
            // Each guard means something may still be driving the run: a run recorded in this
            // process, a live service task, an auto-update, a tracked operation, a scheduled auto
            // run within 30 minutes, or a start or update time under 30 seconds old. Example: a
            // run started 10 s ago with no service bound yet stays open.
            if (hasEnabledContent()) {
                return false
            }
            if (serviceRunning) {
                return false
            }
            if (AutoUpdateUtils.isAutoUpdateRunning(context)) {
                return false
            }
            if (UpdateSourceTracker.getState() != OperationType.NONE) {
                return false
            }
            val queueUpdateDue = isAutoUpdateDue(sharedPrefs)
            if (queueUpdateDue) {
                return false
            }
            val hasRecent = hasRecentUpdate(sharedPrefs)
            if (hasRecent) {
                return false
            }
            // compareAndSet lets one caller close the run. A concurrent caller gets true without
            // writing anything, and the finally block releases the flag.
            if (!updateFinishing.compareAndSet(false, true)) {
                return true
            }
            try {
                // The run counts as a success only if every enabled ContentType has its per-type
                // completed flag set. Otherwise it is recorded as cancelled with progress
                // 0.
                val completedOnEnabledContent =
                    ContentType.values().filter { type ->
                        sharedPrefs.getBoolean(
                            "last_update_content_enabled_" +
                                type.name.lowercase(Locale.ROOT),
                            true)
                    }.all { type ->
                        sharedPrefs.getBoolean(
                            "last_update_content_completed_" +
                                type.name.lowercase(Locale.ROOT),
                            false)
                    }
                // A missing enabled key defaults to enabled, so that type then needs its completed
                // flag. Example: films and EPG enabled, with films completed but EPG not, gives
                // the cancelled text and progress 0.
                val status =
                    if (completedOnEnabledContent) {
                        context.getString(R.string.update_completed_success_state)
                    } else {
                        context.getString(R.string.update_cancelled)
                    }
                val progress = if (completedOnEnabledContent) 100 else 0
                // The stored flags are cleared before the state, so a sync that reads the
                // preferences next sees the run as closed.
                sharedPrefs.edit {
                    putBoolean("is_updating", false)
                    putBoolean("is_auto_update_in_progress", false)
                    remove("current_update_type")
                    remove("update_start_time")
                    putString("last_update_status", status)
                    putInt("last_update_progress", progress)
                }
                // lastUpdateTime moves only on success; a cancelled close keeps the previous time.
                while (true) {
                    val value = stateFlow.value
                    val snapshot1 = value
                    val updated =
                        snapshot1.copy(
                            isRunning = false,
                            progress = progress,
                            status = status,
                            currentStep =
                                if (completedOnEnabledContent) {
                                    UpdateStage.COMPLETED
                                } else {
                                    UpdateStage.IDLE
                                },
                            error = null,
                            lastUpdateTime =
                                if (completedOnEnabledContent) {
                                    System.currentTimeMillis()
                                } else {
                                    snapshot1.lastUpdateTime
                                })
                    if (stateFlow.compareAndSet(snapshot1, updated)) break
                }
                // The stop flags and run markers are reset after the state is published, so the
                // next run starts with no recorded start time.
                resetFlags()
                updateInFlight.set(false)
                updateStartedAtNanos = 0
                availableStorage = -1

                return true
            } finally {
                updateFinishing.set(false)
            }
        }
        return false
    }

    /**
     * Clears the stop-request flags and timestamps, which lets isUpdateIdle answer at once and
     * ends watchStartup on its next poll. updateInFlight is left to the callers.
     */
    fun resetFlags() {
        updateActive.set(false)
        stopCheckInFlight.set(false)
        updateStartRequestedAt = 0
        stopCheckDeadline = 0
    }

    /**
     * Finishes a pending stop by showing IDLE with the cancelled-by-user text and recording the
     * cancelled run. The compareAndSet makes it act once per stop, so the watchdog and startUpdate
     * can both call it. It does not touch the preferences.
     */
    fun stopUpdateLockGuard() {
        if (!updateActive.compareAndSet(true, false)) return
        stopCheckInFlight.set(false)
        updateStartRequestedAt = 0
        stopCheckDeadline = 0

        val status = context.getString(R.string.update_cancelled_by_user)
        while (true) {
            val value = stateFlow.value
            val snapshot1 = value
            val updated =
                snapshot1.copy(
                    isRunning = false,
                    progress = 0,
                    status = status,
                    currentStep = UpdateStage.IDLE,
                    error = null)
            if (stateFlow.compareAndSet(
                    snapshot1,
                    updated)) break
        }

        // The cancelled run's start is kept in skipFinalizeRunStartNanos before
        // updateStartedAtNanos goes back to 0. Resetting it to 0 also makes hasEnabledContent stop
        // counting a recorded run.
        if (updateStartedAtNanos != 0L) {
            skipFinalizeRunStartNanos = updateStartedAtNanos
        }
        lastDeferredCancelReason = "cancel_" + status
        lastDeferredCancelAt = SystemClock.elapsedRealtime()
        updateStartedAtNanos = 0
        availableStorage = -1

        updateInFlight.set(false)
    }

    /**
     * Resets the run completely: the flags, the stored running markers and progress, and the whole
     * UI state, keeping only lastUpdateTime and itemsUpdated from the old state. Stored per-type
     * content keys and last_update_status are left as they are.
     */
    fun clearUpdatingState() {
        resetFlags()
        updateInFlight.set(false)

        context.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit {
            putBoolean("is_updating", false)
            putBoolean("is_auto_update_in_progress", false)
            remove("current_update_type")
            remove("update_start_time")
            putInt("last_update_progress", 0)
        }

        while (true) {
            val value = stateFlow.value
            val snapshot1 = value
            val updated =
                UpdateState(
                    lastUpdateTime = snapshot1.lastUpdateTime,
                    itemsUpdated = snapshot1.itemsUpdated)
            if (stateFlow.compareAndSet(
                    snapshot1,
                    updated)) break
        }
    }

    /**
     * Applies a progress callback from the service. While a stop is pending, the call returns at
     * once, so late progress cannot overwrite the cleaning-up state.
     */
    fun onServiceProgress(progress: Int, status: String) {
        Thread.currentThread().name
        if (updateActive.get()) {
            return
        }

        val statusText = status
        // Uses the same substring rules as parseStatus, without the terminal words. A status
        // naming none of them keeps the current stage.
        val nextStep =
            when {
                statusText.contains("films") -> UpdateStage.UPDATING_FILMS
                statusText.contains("séries") -> UpdateStage.UPDATING_SERIES
                statusText.contains("chaînes") -> UpdateStage.UPDATING_CHANNELS
                statusText.contains("EPG") || statusText.contains("guide") ->
                    UpdateStage.UPDATING_EPG
                statusText.contains("nettoyage") -> UpdateStage.CLEANING_UP
                else -> stateFlow.value.currentStep
            }
        // Progress for a run this process did not start, such as an auto-update, records a start
        // time here. hasEnabledContent, and through it finalizeIfCompleted, then treat the run as
        // live.
        if (updateStartedAtNanos == 0L) {
            updateStartedAtNanos = SystemClock.elapsedRealtimeNanos()
            availableStorage = SessionManager.getInstance(context).getActiveUserId()
            skipFinalizeRunStartNanos = -1
            lastDeferredCancelReason = null
            lastDeferredCancelAt = 0
        }
        while (true) {
            val value = stateFlow.value
            val snapshot1 = value
            val updated =
                snapshot1.copy(
                    isRunning = true,
                    progress = progress,
                    status = status,
                    currentStep = nextStep,
                    error = null)
            if (stateFlow.compareAndSet(
                    snapshot1,
                    updated)) break
        }
    }

    /**
     * Hands the message and the success flag to CancelUpdateLambda on the IO scope and returns
     * without waiting.
     */
    fun postUpdateStatus(message: String, success: Boolean) {
        val launcher =
            CancelUpdateLambda(this, message, success)
        scope.launch(block = launcher)
    }

    /**
     * True when a run start is recorded in this process, or when the UI shows a running state with
     * at least one enabled type. finalizeIfCompleted uses it to leave such runs open.
     */
    fun hasEnabledContent(): Boolean {
        val uiState = stateFlow.value
        if (updateStartedAtNanos == 0L) {
            if (!uiState.isRunning) {
                return false
            }
            if (!uiState.contentTypeEnabled.values.any { it }) {
                return false
            }
            return true
        }
        return true
    }

    /**
     * A status counts as success only at progress 100 or more, when it is non-blank and contains
     * none of the four localized failure words. Both sides are trimmed and lowercased in the
     * default locale, so the uppercase variant also matches without regard to case. Example:
     * progress 100 with a status containing the failure text returns false.
     */
    fun isSuccessfulCompletion(progress: Int, amount: String): Boolean {
        if (progress < 100) {
            return false
        }
        if (amount.isBlank()) {
            return false
        }
        val locale = Locale.getDefault()
        val lowerAmount = amount.trim().toString().lowercase(locale)
        val lowerFailed =
            context.getString(R.string.update_completed_failed)
                .trim().toString().lowercase(locale)
        val lowerErreur =
            context.getString(R.string.text_erreur_lowercase)
                .trim().toString().lowercase(locale)
        val upperErreur =
            context.getString(R.string.text_erreur_uppercase)
                .trim().toString().lowercase(locale)
        val lowerEchec =
            context.getString(R.string.text_echec)
                .trim().toString().lowercase(locale)
        val containsFailed = lowerAmount.contains(lowerFailed)
        if (containsFailed) {
            return false
        }
        val containsErreur = lowerAmount.contains(lowerErreur)
        if (containsErreur) {
            return false
        }
        val containsUpperErreur = lowerAmount.contains(upperErreur)
        if (containsUpperErreur) {
            return false
        }
        val containsEchec = lowerAmount.contains(lowerEchec)
        if (containsEchec) {
            return false
        }
        return true
    }

    /**
     * Matches a status against the two localized cancel texts, exactly or as contained text, after
     * trimming and lowercasing. The plain cancel text is also tried with U+274C removed, so a
     * status without that character still matches. Null or blank returns false.
     */
    fun isCancelledStatus(status: String?): Boolean {
        if (status == null) {
            return false
        }
        if (status.isBlank()) {
            return false
        }
        val locale = status.trim().toString()
        val lowerStatus = Locale.getDefault()
        val normalizedStatus = locale.lowercase(lowerStatus)
        val lowerCancelledByUser =
            context.getString(R.string.update_cancelled_by_user)
                .trim().toString().lowercase(lowerStatus)
        val lowerCancelled =
            context.getString(R.string.update_cancelled)
                .trim().toString().lowercase(lowerStatus)
        val baseCancelled = lowerCancelled
            .replace("\u274C", "")
            .trim()
        if (normalizedStatus == lowerCancelledByUser) {
            return true
        }
        if (normalizedStatus == lowerCancelled) {
            return true
        }
        if (normalizedStatus == baseCancelled) {
            return true
        }
        if (normalizedStatus.contains(lowerCancelledByUser)) {
            return true
        }
        if (normalizedStatus.contains(baseCancelled)) {
            return true
        }
        return false
    }

    // True once the stop grace period is over and neither the service, the preferences nor a manual run report activity.
    fun isUpdateIdle(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // stopCheckDeadline is 0 outside a stop, so this check passes then. During a stop it keeps
        // the answer at busy for at least 800 ms after the request.
        if (now < stopCheckDeadline) {
            return false
        }
        val serviceUpdating = service?.isUpdating ?: false
        val prefsUpdating = prefs.getBoolean("is_updating", false)
        // db_in_use_by_service is read from preferences; with no service bound, serviceUpdating
        // counts as false.
        val dbInUse = prefs.getBoolean("db_in_use_by_service", false)
        val manualUpdating = UpdateSourceTracker.getState() == OperationType.MANUAL
        if (serviceUpdating) {
            return false
        }
        if (prefsUpdating) {
            return false
        }
        if (dbInUse) {
            return false
        }
        if (manualUpdating) {
            return false
        }
        return true
    }

    /**
     * Forces the stop only when one is pending and isUpdateIdle agrees. Otherwise it does nothing,
     * leaving the watchdog or the timeout in startUpdate to force it.
     */
    fun stopUpdateIfIdle() {
        if (!updateActive.get() || !isUpdateIdle()) {
            return
        }
        stopUpdateLockGuard()
    }

    /**
     * Returns true for any terminal text: a successful 100%, or a status containing the success,
     * failure or cancel texts or one of the error words. Callers check success and cancellation
     * separately to tell these cases apart.
     */
    fun isFailureStatus(progress: Int, text: String): Boolean {
        if (text.isBlank()) {
            return false
        }
        if (progress >= 100 && isSuccessfulCompletion(progress, text)) {
            return true
        }
        val locale = Locale.getDefault()
        val normalized = text.trim().toString().lowercase(locale)
            .replace("\u274C", "").trim()

        // Blank hints are skipped, since an empty string is contained in every status. U+274C is
        // removed from both sides before comparing.
        val terminalHints =
            listOf(
                context.getString(R.string.update_completed_success_state),
                context.getString(R.string.update_completed_failed),
                context.getString(R.string.update_cancelled),
                context.getString(R.string.update_cancelled_by_user))
        val checkTerminalHint = terminalHints
            .map { hint ->
                hint.trim()
                    .toString()
                    .lowercase(locale)
                    .replace("\u274C", "")
                    .trim()
            }
            .any { hint -> hint.isNotBlank() && normalized.contains(hint) }
        if (checkTerminalHint) {
            return true
        }
        val containsErreur =
            normalized.contains(
                context.getString(R.string.text_erreur_lowercase)
                    .trim().toString().lowercase(locale))
        val containsUpper =
            normalized.contains(
                context.getString(R.string.text_erreur_uppercase)
                    .trim().toString().lowercase(locale))
        val containsEchec =
            normalized.contains(
                context.getString(R.string.text_echec).trim().toString()
                    .lowercase(locale))
        if (!containsErreur && !containsUpper && !containsEchec) {
            return false
        }
        return true
    }

    /**
     * Writes a clean per-type slate in one edit: enabled flags from the map, progress 0, current
     * and total -1, not completed, and the given label only for enabled types. The run-wide
     * content keys are reset the same way and the run token is stored; with EPG alone,
     * last_update_content_status_epg gets the label and the other statuses get empty strings.
     */
    fun resetContentPrefs(message: String, startNanos: Long, enabledByType: Map<ContentType, Boolean>) {

        prefs.edit {
            ContentType.values().forEach { type ->
                val suffix = type.name.lowercase(Locale.ROOT)
                putBoolean(
                    "last_update_content_enabled_$suffix",
                    enabledByType[type] == true)
                putInt("last_update_content_progress_$suffix", 0)
                putInt("last_update_content_current_$suffix", -1)
                putInt("last_update_content_total_$suffix", -1)
                putBoolean("last_update_content_completed_$suffix", false)
                putString(
                    "last_update_content_status_$suffix",
                    if (enabledByType[type] == true) message else "")
            }
            remove("last_update_content_type")
            putInt("last_update_content_progress", 0)
            putInt("last_update_content_current", -1)
            putInt("last_update_content_total", -1)
            putBoolean("last_update_content_completed", false)
            putString("last_update_content_status", "")
            putLong("last_update_content_run_token", startNanos)
        }
    }

    /**
     * Picks the first non-blank text from last_update_status, then from
     * last_update_content_status. With neither, an active run gets the preparation label and an
     * inactive one gets an empty string, which syncServiceState treats as nothing to show.
     */
    fun currentStatusText(lastStatusPrefs: SharedPreferences, isActive: Boolean): String {
        val statusText =
            lastStatusPrefs.getString("last_update_status", "")
                .orEmpty().trim().toString()
        if (statusText.isNotEmpty()) {
            return statusText
        }
        val contentStatus =
            lastStatusPrefs.getString("last_update_content_status", "")
                .orEmpty().trim().toString()
        if (contentStatus.isNotEmpty()) {
            return contentStatus
        }
        return if (isActive) {
            context.getString(R.string.update_preparation)
        } else {
            ""
        }
    }

    /**
     * Rebuilds the per-type maps from stored preferences. Types with none of the progress,
     * current, total or status keys keep their current entries. For the other types, current,
     * total, completed and status are overwritten even when they are -1 or empty, and progress
     * only when it is non-negative.
     */
    fun restoreContentState() {
        val versionPrefs = prefs
        val serviceUpdating = isUpdateInProgress(versionPrefs)
        val autoUpdating = versionPrefs.getBoolean("is_auto_update_in_progress", false)
        val runToken =
            versionPrefs.getLong("last_update_content_run_token", -1)
        // Stored enabled flags are applied only for a non-auto run with a positive run token. A
        // run flagged as updating without that, such as an auto-update, starts with all types
        // disabled, and a run that is not flagged keeps the enabled map already shown.
        val overlayAutoUpdate =
            serviceUpdating && !autoUpdating && runToken > 0
        while (true) {
            val value = stateFlow.value
            val snapshot1 = value
            val enabledMap =
                if (serviceUpdating && !overlayAutoUpdate) {
                    ContentType.values().associateWith { false }
                        .toMutableMap()
                } else {
                    snapshot1.contentTypeEnabled.toMutableMap()
                }
            val progressMap = snapshot1.contentTypeProgress.toMutableMap()
            val completedMap =
                snapshot1.contentTypeCompleted.toMutableMap()
            val currentMap = snapshot1.contentTypeCurrent.toMutableMap()
            val totalMap = snapshot1.contentTypeTotal.toMutableMap()
            val statusMap = snapshot1.contentTypeStatus.toMutableMap()
            ContentType.values().forEach { type ->
                val suffix = type.name.lowercase(Locale.ROOT)
                val progressKey = "last_update_content_progress_$suffix"
                val currentKey = "last_update_content_current_$suffix"
                val totalKey = "last_update_content_total_$suffix"
                val completedKey = "last_update_content_completed_$suffix"
                val statusKey = "last_update_content_status_$suffix"
                val enabledKey = "last_update_content_enabled_$suffix"
                val hasContentState =
                    versionPrefs.contains(progressKey) ||
                        versionPrefs.contains(currentKey) ||
                        versionPrefs.contains(totalKey) ||
                        versionPrefs.contains(statusKey)
                if (hasContentState) {
                    val progress = versionPrefs.getInt(progressKey, -1)
                    val current = versionPrefs.getInt(currentKey, -1)
                    val total = versionPrefs.getInt(totalKey, -1)
                    val contentStatusRaw = versionPrefs.getString(statusKey, "")
                    val contentStatus = contentStatusRaw ?: ""
                    // Uses the same completion rule as updateContentProgress: the flag needs
                    // progress of 100 or a current reaching a positive total.
                    val completed =
                        versionPrefs.getBoolean(completedKey, false) &&
                            (progress >= 100 ||
                                (current >= 0 && total > 0 && current >= total))
                    if (overlayAutoUpdate && versionPrefs.contains(enabledKey)) {
                        enabledMap.put(
                            type,
                            versionPrefs.getBoolean(enabledKey, false))
                    }
                    if (progress >= 0) {
                        progressMap.put(type, progress.coerceIn(0, 100))
                    }
                    currentMap.put(type, current)
                    totalMap.put(type, total)
                    completedMap.put(type, completed)
                    statusMap.put(type, contentStatus)
                }
            }
            val updated =
                snapshot1.copy(
                    contentTypeProgress = progressMap,
                    contentTypeCompleted = completedMap,
                    contentTypeCurrent = currentMap,
                    contentTypeTotal = totalMap,
                    contentTypeStatus = statusMap,
                    contentTypeEnabled = enabledMap)
            if (stateFlow.compareAndSet(
                    snapshot1,
                    updated)) break
        }
    }

    // Loads the active user's movie, series and live group menus again after their cache entries
    // were dropped. Blocks until each load ends, so it runs off the main thread; a failed load
    // leaves that menu to load on its next use.
    fun warmUpFullCache() {
        val userId = SessionManager.getInstance(context).getActiveUserId()
        if (userId == -1L) return
        val menus = GroupMenuCache.getInstance(context)
        // get() blocks this thread for each menu in the order VOD, SERIE, LIVE. Only
        // ExecutionException is caught, so other exceptions from get() reach the caller.
        listOf("VOD", "SERIE", "LIVE").forEach { type ->
            try {
                menus.getMenuAsync(userId, type).get()
            } catch (e: ExecutionException) {
            }
        }
    }

    companion object {
        /**
         * Length of the watchStartup window in ms, counted from the first stop request; at 80 ms
         * per poll this is about 100 polls.
         */
        const val WATCHDOG_STOP_WINDOW_MS = 8000L

        @Volatile
        var INSTANCE: UpdateManager? = null

        /**
         * Lazily creates the shared manager. The second check inside the lock keeps concurrent
         * first callers from each creating one; the application context is stored.
         */
        fun getInstance(context: Context): UpdateManager =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: UpdateManager(context.applicationContext).also { INSTANCE = it }
            }

        /**
         * The run-wide content keys. updateContentProgress reads five of them as fallbacks when a
         * per-type key is missing.
         */
        val contentPrefKeys =
            setOf(
                "last_update_content_type",
                "last_update_content_progress",
                "last_update_content_current",
                "last_update_content_total",
                "last_update_content_completed",
                "last_update_content_status")

        /**
         * Reads the service's progress through a reflective getCurrentProgress call. When that
         * method is missing, throws or returns a non-number, it falls back to last_update_progress
         * in the service's preferences, then to 0.
         */
        fun getServiceProgress(service: UpdateService): Int {
            return runCatching {
                val method = service.javaClass.getMethod("getCurrentProgress")
                (method.invoke(service) as? Number)?.toInt()
            }
                .getOrNull()
                ?: runCatching {
                    service.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                        .getInt("last_update_progress", 0)
                }
                    .getOrNull()
                ?: 0
        }

        /**
         * Uses the same lookup order for the status via getCurrentStatus. A blank result at either
         * step counts as missing, so the result is empty only when both steps are blank or fail.
         */
        fun getServiceStatus(service: UpdateService): String {
            return runCatching {
                    val method = service.javaClass.getMethod("getCurrentStatus")
                    (method.invoke(service) as? String)?.takeIf { it.isNotBlank() }
                }
                    .getOrNull()
                    ?: runCatching {
                        service.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE)
                            .getString("last_update_status", "")
                            ?.takeIf { it.isNotBlank() }
                    }
                        .getOrNull()
                    ?: ""
        }

        // Waits for the service to go idle after a stop request and forces the stop once the window has elapsed.
        suspend fun watchStartup(manager: UpdateManager, reason: String) {
            val isUpdateActive = manager.updateActive
            val shouldCheckStartup = isUpdateActive.get()
            if (!shouldCheckStartup) return
            val isPrecheckRunning = manager.stopCheckInFlight
            // compareAndSet lets only one watchdog run at a time; a second call returns at once.
            val shouldRunPrecheck = isPrecheckRunning.compareAndSet(false, true)
            if (!shouldRunPrecheck) return
            var timedOut = true
            try {
                val startRequestTime = manager.updateStartRequestedAt
                // The window is measured from the first stop request when one was recorded,
                // otherwise from now.
                val watchStartedAt =
                    if (startRequestTime > 0) startRequestTime else SystemClock.elapsedRealtime()
                // The loop ends early once the stop has been cleared elsewhere or the service
                // looks idle; otherwise it polls every 80 ms until the window is over. Example:
                // with a stop at 10,000 ms and the service busy throughout, the loop ends at or
                // after 18,000 ms with timedOut still true.
                while (true) {
                    val isActive = manager.updateActive
                    val isUpdateStillActive = isActive.get()
                    if (!isUpdateStillActive) {
                        timedOut = false
                        break
                    }
                    val serviceIdle = manager.isUpdateIdle()
                    if (serviceIdle) {
                        timedOut = false
                        break
                    }
                    val now = SystemClock.elapsedRealtime()
                    if (now - watchStartedAt >= WATCHDOG_STOP_WINDOW_MS) break
                    delay(80)
                }
            } catch (e: Throwable) {
                // A cancellation or any other throwable releases the watchdog flag before
                // propagating, so a later stop can start a new watchdog.
                manager.stopCheckInFlight.set(false)
                throw e
            }
            manager.stopCheckInFlight.set(false)
            // A timeout forces the stop. Otherwise stopUpdateIfIdle rechecks and finishes it only
            // if a stop is still pending and the service is idle.
            if (timedOut) {
                manager.stopUpdateLockGuard()
            } else {
                manager.stopUpdateIfIdle()
            }
        }

        /**
         * Maps a status text to a stage by case-sensitive substring tests in a fixed order, where
         * the first match wins: a status containing both "films" and "terminé" maps to
         * UPDATING_FILMS. Unmatched text, including an empty one, gives IDLE.
         */
        fun parseStatus(backStackEntry: String): UpdateStage {
            return when {
                backStackEntry.contains("films") -> UpdateStage.UPDATING_FILMS
                backStackEntry.contains("séries") -> UpdateStage.UPDATING_SERIES
                backStackEntry.contains("chaînes") -> UpdateStage.UPDATING_CHANNELS
                backStackEntry.contains("EPG") || backStackEntry.contains("guide") ->
                    UpdateStage.UPDATING_EPG
                backStackEntry.contains("nettoyage") -> UpdateStage.CLEANING_UP
                backStackEntry.contains("terminé") -> UpdateStage.COMPLETED
                backStackEntry.contains("erreur") -> UpdateStage.ERROR
                backStackEntry.contains("préparation") -> UpdateStage.PREPARING
                else -> UpdateStage.IDLE
            }
        }

        /**
         * Returns the lowercase type suffix of a per-type content key, so
         * "last_update_content_status_EPG" gives "epg". Keys with any other prefix, including the
         * enabled keys and the run-wide keys, and keys with an empty suffix give null.
         */
        fun extractContentSuffix(key: String): String? {
            val suffix =
                when {
                    key.startsWith("last_update_content_progress_") ->
                        key.removePrefix("last_update_content_progress_")
                    key.startsWith("last_update_content_current_") ->
                        key.removePrefix("last_update_content_current_")
                    key.startsWith("last_update_content_total_") ->
                        key.removePrefix("last_update_content_total_")
                    key.startsWith("last_update_content_completed_") ->
                        key.removePrefix("last_update_content_completed_")
                    key.startsWith("last_update_content_status_") ->
                        key.removePrefix("last_update_content_status_")
                    else -> null
                }
                    ?: return null
            if (suffix.isBlank()) return null
            return suffix.lowercase(Locale.ROOT)
        }

        /**
         * True when at least one auto-update alarm id is stored and the later of last_update_time
         * and update_start_time is within 30 minutes (1,800,000 ms) of now or lies in the future.
         * Example: a reference 10 minutes old gives true, 31 minutes gives false, and no stored
         * times give false.
         */
        fun isAutoUpdateDue(deque: SharedPreferences): Boolean {
            val alarmIds = deque.getStringSet("auto_update_run_alarms", null)
            if (alarmIds == null || alarmIds.isEmpty()) {
                return false
            }
            val now = System.currentTimeMillis()
            val lastUpdateTime = deque.getLong("last_update_time", 0L)
            val updateStartTime = deque.getLong("update_start_time", 0L)
            val referenceTime = maxOf(lastUpdateTime, updateStartTime)
            if (referenceTime <= 0L) {
                return false
            }
            if (referenceTime > now) {
                return true
            }
            return now - referenceTime <= 30 * 60 * 1000L
        }

        /**
         * Either the manual flag or the auto-update flag marks a run as in progress.
         */
        fun isUpdateInProgress(isRunning: SharedPreferences): Boolean {
            return isRunning.getBoolean("is_updating", false) ||
                isRunning.getBoolean("is_auto_update_in_progress", false)
        }

        /**
         * Uses the same reference time as isAutoUpdateDue but a 30-second window, and a future
         * time counts as not recent here. Example: a start 20 s ago gives true; one 40 s ago gives
         * false.
         */
        fun hasRecentUpdate(sharedPreferences: SharedPreferences): Boolean {
            val now = System.currentTimeMillis()
            val lastUpdateTime = sharedPreferences.getLong("last_update_time", 0L)
            val updateStartTime = sharedPreferences.getLong("update_start_time", 0L)
            val referenceTime = maxOf(lastUpdateTime, updateStartTime)
            if (referenceTime <= 0L) {
                return false
            }
            if (referenceTime > now) {
                return false
            }
            return now - referenceTime <= 30_000L
        }

        /**
         * Requires the service's isUpdating flag and an update task that is not done. A null task
         * makes the comparison with false fail and returns false, while an exception while reading
         * the task counts as running.
         */
        fun isServiceRunning(serviceProvider: UpdateService): Boolean {
            if (!serviceProvider.isUpdating) {
                return false
            }
            return runCatching { serviceProvider.updateTask?.isDone == false }
                .getOrDefault(true)
        }

        /**
         * Maps loose English and French type names to a ContentType after lowercasing in the root
         * locale; "VOD" gives FILMS and "Guide_TV" gives EPG, and anything else gives null.
         */
        fun parseContentType(type: String): ContentType? {
            val normalized = type.lowercase(Locale.ROOT)
            return when (normalized) {
                "tvguide",
                "guide_tv",
                "guide",
                "epg" -> ContentType.EPG
                "live",
                "chaines",
                "chaînes",
                "channels" -> ContentType.CHANNELS
                "vod",
                "movies",
                "film",
                "films" -> ContentType.FILMS
                "shows",
                "serie",
                "series",
                "séries" -> ContentType.SERIES
                else -> null
            }
        }

        /**
         * Returns the stored overall progress clamped to 0..100, so 150 reads as 100 and -5 as 0;
         * a missing key reads as 0.
         */
        fun getStoredProgress(targetPrefs: SharedPreferences): Int {
            return targetPrefs.getInt("last_update_progress", 0).coerceIn(0, 100)
        }
    }
}
