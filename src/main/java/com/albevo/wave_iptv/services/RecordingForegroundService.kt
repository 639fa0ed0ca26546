/*
 * Runs a foreground service that records one live stream at a time into an output stream from
 * DeviceCode. onStartCommand sends start and stop intents to startRecording and stopRequestedId.
 * startRecording takes wake and Wi-Fi locks, shows the notification and launches recordingJob on
 * the IO scope. That job marks the row RECORDING, reopens the source through StreamUrlResolver
 * again and again, and copies bytes until the end time, a stop request or a stall, then writes
 * COMPLETED or FAILED. The job checks the volatile ids on each loop instead of being cancelled,
 * and finishRecordingService hands shutdown back to the main thread.
 */
package com.albevo.wave_iptv.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager

import androidx.core.app.NotificationCompat

import app.recording2.DownloadedText
import app.core.RestartHelper
import app.core.UpdateSourceTracker
import app.recording.DeviceCode
import app.recording.RecordingUtils
import recorder.StreamUrlChecker
import app.recording.StreamUrlResolver

import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wavetvplayer.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

import java.io.EOFException
import java.io.OutputStream
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.Locale

class RecordingForegroundService : Service() {

    companion object {
        private const val CHANNEL_ID = "live_recordings"
        private const val NOTIFICATION_ID = 41205
        /**
         * Pause between connection attempts, applied after clean passes as well as failures.
         */
        private const val RETRY_DELAY_MS = 2_000L
        /**
         * A recording stops retrying after 120 seconds with no copied bytes, unless the last
         * failure was a network error.
         */
        private const val STALL_TIMEOUT_MS = 120_000L

        fun resolveUrl(base: String, relative: String): String? =
            try {
                URL(URL(base), relative).toString()
            } catch (e: Exception) {
                null
            }
    }

    /**
     * SupervisorJob keeps one failing child from cancelling the whole scope; onDestroy cancels it.
     */
    val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    lateinit var recordingStorage: DeviceCode
    private lateinit var database: AppDatabase
    lateinit var recordingResourceOpener: StreamUrlResolver
    private var recordingJob: Job? = null
    private var wakeLock: PowerManager.WakeLock? = null
    private var wifiLock: WifiManager.WifiLock? = null
    /**
     * -1 means no recording. It is volatile because the main thread writes it while the IO job and
     * posted callbacks read it.
     */
    @Volatile var activeRecordingId: Long = -1L
    /**
     * The copy loops compare this with their own id, so a stop for a different id leaves the
     * current recording running.
     */
    @Volatile var stopRequestedId: Long = -1L

    override fun onCreate() {
        super.onCreate()
        recordingStorage = DeviceCode(applicationContext)
        database = AppDatabase.getDatabase(applicationContext)
        recordingResourceOpener = StreamUrlResolver(applicationContext)
        // The fields above are set before this early return, so onStartCommand can use them even
        // if the channel is not created.
        val manager = getSystemService(NOTIFICATION_SERVICE) as? NotificationManager ?: return
        val channel = NotificationChannel(
            CHANNEL_ID,
            getString(R.string.recording_notification_channel_name),
            NotificationManager.IMPORTANCE_LOW,
        ).apply {
            description = getString(R.string.recording_notification_channel_description)
        }
        manager.createNotificationChannel(channel)
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onTaskRemoved(rootIntent: Intent?) {
        val hasActiveRecording = activeRecordingId > 0L || recordingJob?.isActive == true
        super.onTaskRemoved(rootIntent)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            "com.albevo.wave_iptv.action.START_RECORDING_SERVICE" -> {
                val recordingId = intent?.getLongExtra("extra_recording_id", -1L) ?: -1L
                if (recordingId > 0L) startRecording(recordingId)
            }
            "com.albevo.wave_iptv.action.STOP_RECORDING_SERVICE" -> {
                val recordingId = intent?.getLongExtra("extra_recording_id", -1L) ?: -1L
                if (recordingId > 0L) {
                    // A running job sees the flag in its loop checks and winds down on its own;
                    // with no running job the service stops at once.
                    stopRequestedId = recordingId
                    if (recordingJob?.isActive != true) {
                        stopRecordingService()
                    }
                }
            }
            // Restoring the index and stopping happen only when no restore or restart is pending;
            // otherwise the service stays up.
            null -> {
                // Restarted by the system without an intent.
                if (recordingJob?.isActive != true) {
                    scope.launch {
                        if (!UpdateSourceTracker.isRestoring() && !RestartHelper.isRestartRequired(applicationContext)) {
                            RecordingUtils.restoreIndexIntoDatabase(applicationContext, database)
                            activeRecordingId = -1L
                            stopRequestedId = -1L
                            releaseLocks()
                            stopSelf()
                        }
                    }
                }
            }
        }
        // START_STICKY lets the system recreate the service with a null intent, which the branch
        // above handles.
        return START_STICKY
    }

    override fun onDestroy() {
        // The job is cancelled before the scope so locks are released while the service is still
        // alive.
        recordingJob?.cancel()
        releaseLocks()
        scope.cancel()
        super.onDestroy()
    }

    private fun startRecording(recordingId: Long) {
        val running = recordingJob?.isActive == true
        // A repeated start for the recording already running is ignored.
        if (activeRecordingId == recordingId && running) return
        // A start for a different id while another is running marks the new one FAILED and leaves
        // the current recording untouched.
        if (running && activeRecordingId > 0L && activeRecordingId != recordingId) {
            scope.launch {
                RecordingUtils.markFinished(applicationContext, recordingId, "FAILED", getString(R.string.recording_failure_other_active_recording))
            }
            return
        }
        // Any earlier job is cancelled and the stop flag is cleared, so a stale stop request
        // cannot end the new recording.
        recordingJob?.cancel()
        stopRequestedId = -1L
        activeRecordingId = recordingId
        startForeground(NOTIFICATION_ID, buildNotification(getString(R.string.recording_notification_starting)))
        (getSystemService(POWER_SERVICE) as? android.os.PowerManager)?.let { pm ->
            try {
                // Locks are only created when not held. Without reference counting, the single
                // release in releaseLocks frees them; a failure to acquire is ignored and
                // recording goes on without the lock.
                if (wakeLock == null || wakeLock?.isHeld != true) {
                    wakeLock = pm.newWakeLock(android.os.PowerManager.PARTIAL_WAKE_LOCK, "WaveIPTV:RecordingWakeLock").apply {
                        setReferenceCounted(false)
                        acquire()
                    }
                }
            } catch (e: Exception) {
            }
        }
        (applicationContext.getSystemService(WIFI_SERVICE) as? WifiManager)?.let { wm ->
            try {
                if (wifiLock == null || wifiLock?.isHeld != true) {
                    @Suppress("DEPRECATION")
                    wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WaveIPTV:RecordingWifiLock").apply {
                        setReferenceCounted(false)
                        acquire()
                    }
                }
            } catch (e: Exception) {
            }
        }
        describePowerState()
        recordingJob = scope.launch {
            val dao = database.recordingDao()
            val recording = dao.findRecordingById(recordingId)
            // With no row to record, the job ends and the service stops.
            if (recording == null) {
                finishRecordingService(recordingId)
                return@launch
            }
            if (!isValidStreamUrl(recording.sourceUrl)) {
                recording.status = "FAILED"
                recording.failureReason = getString(R.string.recording_failure_empty_stream)
                recording.updatedAt = System.currentTimeMillis()
                dao.updateRecording(recording)
                finishRecordingService(recordingId)
                return@launch
            }

            // Set after a network error so the next check ignores the stall timeout.
            var forcedRetry = false
            // Starting at the current time gives the first pass a full stall window.
            var lastProgressAt = System.currentTimeMillis()
            // A destination that cannot be created fails the recording, as RecordingStartJob does.
            val destination = try {
                recordingStorage.createOutputStream(recording)
            } catch (_: Throwable) {
                recording.status = "FAILED"
                recording.failureReason = getString(R.string.recording_error_destination_unavailable)
                recording.updatedAt = System.currentTimeMillis()
                dao.updateRecording(recording)
                finishRecordingService(recordingId)
                return@launch
            }
            // The status becomes RECORDING only after the destination exists, so a failed
            // destination never shows as recording.
            recording.status = "RECORDING"
            recording.startedAt = System.currentTimeMillis()
            recording.updatedAt = recording.startedAt
            dao.updateRecording(recording)
            (getSystemService(NOTIFICATION_SERVICE) as? NotificationManager)
                ?.notify(NOTIFICATION_ID, buildNotification(getString(R.string.recording_notification_recording)))
            // use closes the output once the retry loop ends, whatever the reason.
            destination.use { output ->
                while (stopRequestedId != recordingId &&
                    shouldKeepRecording(recording, forcedRetry, lastProgressAt, System.currentTimeMillis())
                ) {
                    // If low power standby does not end before the deadline, the scope is
                    // cancelled or a stop is requested, recording ends without another attempt.
                    if (!waitWhileLowPowerStandby(recordingId, recording.effectiveEndUtcMillis)) break
                    try {
                        // Each pass opens a fresh connection, so a dropped stream resumes
                        // appending to the same output.
                        recordingResourceOpener.openStream(recordingId, recording.sourceUrl.orEmpty(), 15_000, 20_000, false, null)
                            .use { handle ->
                                val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                                var copied = 0L
                                // The inner loop ends at end of stream, a stop request or the end
                                // time; each read may block until data arrives.
                                while (stopRequestedId != recordingId &&
                                    System.currentTimeMillis() < recording.effectiveEndUtcMillis
                                ) {
                                    val read = handle.stream.read(buffer)
                                    if (read < 0) break
                                    output.write(buffer, 0, read)
                                    copied += read
                                }
                                // lastProgressAt moves only when a pass copied bytes, so repeated
                                // empty connections run out the 120-second stall window.
                                if (copied > 0L) lastProgressAt = System.currentTimeMillis()
                                recording.bytesRecorded += copied
                            }
                        forcedRetry = false
                    } catch (error: Exception) {
                        // Output write failures land here too. Only errors from isNetworkError
                        // keep retrying past the stall window; any other error falls back to the
                        // stall timeout.
                        forcedRetry = isNetworkError(error)
                    }
                    delay(RETRY_DELAY_MS)
                }
            }
            // For example, a stop request after 5 MB gives COMPLETED, while a stall before the end
            // time gives FAILED with the earlier failureReason left as it was, unless no bytes
            // were recorded.
            val reachedEnd = stopRequestedId == recordingId ||
                System.currentTimeMillis() >= recording.effectiveEndUtcMillis
            if (reachedEnd && recording.bytesRecorded > 0L) {
                recording.status = "COMPLETED"
            } else {
                recording.status = "FAILED"
                if (recording.bytesRecorded == 0L) {
                    recording.failureReason = getString(R.string.recording_failure_empty_stream)
                }
            }
            recording.completedAt = System.currentTimeMillis()
            recording.updatedAt = recording.completedAt
            dao.updateRecording(recording)
            // Reports the change after the final row is written.
            recordingStorage.sendRecordingsChanged(recording.userId, recording.playlistId, recording.id)
            finishRecordingService(recordingId)
        }
    }

    private fun stopRecordingService() {
        activeRecordingId = -1L
        stopRequestedId = -1L
        releaseLocks()
        // STOP_FOREGROUND_REMOVE also removes the ongoing notification.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
    }

    // Runs on the main thread and stops the service only if this recording is still the active one.
    private fun finishRecordingService(recordingId: Long) {
        // The job calls this from an IO thread; posting puts the id check and stopSelf on the main
        // thread, where onStartCommand also runs.
        Handler(Looper.getMainLooper()).post {
            if (activeRecordingId == recordingId) stopRecordingService()
        }
    }

    private fun copyStream(recordingId: Long, url: String, output: OutputStream): Long? =
        try {
            recordingResourceOpener.openStream(recordingId, url, 15_000, 20_000, false, null).use { handle ->
                handle.stream.copyTo(output)
            }
        } catch (e: Exception) {
            null
        }

    private fun downloadText(recordingId: Long, url: String): DownloadedText? =
        try {
            // The true flag is the only difference from the recording call. The whole body is read
            // as text and paired with handle.stream.currentUrl.
            recordingResourceOpener.openStream(recordingId, url, 15_000, 20_000, true, null).use { handle ->
                val text = handle.stream.bufferedReader().use { it.readText() }
                DownloadedText(text, handle.stream.currentUrl)
            }
        } catch (e: Exception) {
            null
        }

    // Blank URLs are accepted here; anything else must pass the URL check.
    private fun isValidStreamUrl(url: String?): Boolean {
        if (url.isNullOrBlank()) return true
        // An exception from the checker counts as invalid.
        return runCatching { StreamUrlChecker.isValid(applicationContext, url) }.getOrDefault(false)
    }

    private fun isNetworkError(error: Exception): Boolean {
        // Walks the cause chain, so an IOException wrapping a SocketTimeoutException counts, and
        // so does any exception whose message contains "Connection reset", after lowercasing.
        var current: Throwable? = error
        while (current != null) {
            if (current is EOFException || current is SocketTimeoutException ||
                current is ConnectException || current is SocketException
            ) {
                return true
            }
            val message = current.message?.lowercase(Locale.ROOT) ?: ""
            if (message.contains("unexpected end of stream") || message.contains("connection reset") ||
                message.contains("connection refused") || message.contains("failed to connect") ||
                message.contains("broken pipe") || message.contains("timeout")
            ) {
                return true
            }
            current = current.cause
        }
        return false
    }

    fun shouldKeepRecording(
        recording: RecordingEntity,
        useForcedRetry: Boolean,
        lastProgressAt: Long,
        now: Long,
    ): Boolean {
        // For example, with lastProgressAt 130 seconds ago and no forced retry this returns false;
        // at exactly 120 seconds it still returns true.
        if (now >= recording.effectiveEndUtcMillis) return false
        if (useForcedRetry) return true
        // An unset lastProgressAt of zero or below anchors at now, which always passes.
        val anchor = if (lastProgressAt > 0L) lastProgressAt else now
        return now - anchor <= STALL_TIMEOUT_MS
    }

    // Returns true once low power standby is over, false if the wait was abandoned.
    suspend fun waitWhileLowPowerStandby(recordingId: Long, deadline: Long): Boolean {
        // Polls every 3 seconds; delay also throws if the job is cancelled during the wait.
        if (!isLowPowerStandbyActive()) return true
        do {
            if (!scope.isActive || stopRequestedId == recordingId || System.currentTimeMillis() >= deadline) {
                return false
            }
            delay(3_000L)
        } while (isLowPowerStandbyActive())
        return true
    }

    private fun isLowPowerStandbyActive(): Boolean {
        if (Build.VERSION.SDK_INT >= 33) {
            val pm = getSystemService(POWER_SERVICE) as? PowerManager
            // Standby counts only when it is enabled and the screen is not interactive, and only
            // on API 33 and above.
            if (pm != null && pm.isLowPowerStandbyEnabled && !pm.isInteractive) {
                return true
            }
        }
        return false
    }

    private fun describePowerState(): String {
        val pm = getSystemService(POWER_SERVICE) as? PowerManager
        val interactive = pm?.isInteractive ?: false
        val idle = pm?.isDeviceIdleMode ?: false
        val lowPowerStandby = if (Build.VERSION.SDK_INT >= 33) pm?.isLowPowerStandbyEnabled ?: false else false
        val wakeLockHeld = wakeLock?.isHeld == true
        // Summarises the power-related flags and whether each lock is held, in one line.
        return "interactive=$interactive idle=$idle lowPowerStandby=$lowPowerStandby wakeLock=$wakeLockHeld wifiLock=${wifiLock?.isHeld == true}"
    }

    fun buildNotification(text: String): Notification =
        NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.app_logo)
            .setContentTitle(getString(R.string.recording_notification_title))
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setCategory(Notification.CATEGORY_SERVICE)
            .build()

    private fun releaseLocks() {
        // Each release has its own try, so a failure on one lock does not skip the other; clearing
        // the fields makes the next start create new locks.
        try {
            if (wifiLock?.isHeld == true) wifiLock?.release()
        } catch (e: Throwable) {
        }
        wifiLock = null
        try {
            if (wakeLock?.isHeld == true) wakeLock?.release()
        } catch (e: Throwable) {
        }
        wakeLock = null
    }
}
