/*
 * Records a live stream into one output file for a single scheduled recording and returns a
 * RecordingResult that describes the outcome. The run method checks the source, creates the
 * destination, posts a notification and then loops: it opens a stream session, copies bytes into
 * the shared output until the session ends, and retries with pauses until the end time passes or a
 * stop condition is met. The byte count, retry count, failure start time and last error carry
 * across sessions and decide the final result. The failureResult helper builds every failure that
 * happens after the destination exists.
 */
package app.recording2

import android.app.NotificationManager
import android.content.Context
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.services.RecordingForegroundService
import com.albevo.wavetvplayer.R
import app.recording.ProgressiveOutputTarget
import app.recording.RecordingDestinations
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.io.BufferedInputStream

/**
 * Holds one recording entity and the service whose repository, stream opener, power-standby
 * helpers and retry policy the job relies on.
 */
class RecordingStartJob(
    private val entity: RecordingEntity,
    private val service: RecordingForegroundService,
) {
    /**
     * Declared as an extension on CoroutineScope, so it must be called with a scope as receiver;
     * it suspends in the retry delays and in the standby waits.
     */
    suspend fun CoroutineScope.run(): RecordingResult {
        // A null or blank source URL fails at once with no destination created, so the result has
        // no URI or path.
        val sourceUrl = entity.sourceUrl?.takeIf { it.isNotBlank() }
            ?: return RecordingResult(
                bytesRecorded = 0L,
                playbackUri = null,
                outputPath = null,
                failureReason = service.getString(R.string.recording_failure_source_missing),
                success = false,
            )
        // Any Throwable while creating the destination becomes the destination-unavailable failure
        // instead of escaping the job.
        val target = try {
            RecordingDestinations.createDestination(
                service.applicationContext,
                entity.id,
                entity.effectiveStartUtcMillis,
                entity.title,
                entity.channelName,
                "ts",
                "video/mp2t",
            )
        } catch (_: Throwable) {
            return RecordingResult(
                bytesRecorded = 0L,
                playbackUri = null,
                outputPath = null,
                failureReason = service.getString(R.string.recording_error_destination_unavailable),
                success = false,
            )
        }

        // Stores zero bytes together with the playback URI and output reference before any data
        // arrives, so the repository knows the target from the start.
        service.repository.updateBytesWritten(entity.id, 0L, target.playbackUri, target.outputReference)

        val notificationText = service.getString(R.string.recording_notification_recording)
        // The safe cast leaves the notification unposted if the system service is missing or is
        // not a NotificationManager.
        service.getSystemService(Context.NOTIFICATION_SERVICE)?.let { manager ->
            (manager as? NotificationManager)?.notify(
                41205,
                service.buildNotification(notificationText),
            )
        }

        // Counts bytes across every session, so after a reconnect the total keeps growing instead
        // of starting over.
        var lastSize = 0L
        var retryCount = 0
        var lastError: String? = null
        // Turns true on the first byte of any session and is never reset.
        var hasData = false
        var lastUpdateTime = System.currentTimeMillis()
        var lastLogTime = 0L
        // Time of the first failed attempt in the current run of failures, 0 when none
        var failureStartedMs = 0L
        // A single output stream is opened once and shared by every session, so data from
        // reconnects is appended to the same file.
        val output = target.fileTarget.openOutput.invoke(false) as java.io.OutputStream

        // The use block closes the output on every exit, including the early failure returns
        // inside the loop.
        output.use { stream ->
            while (service.serviceScope.isActive && service.activeRecordingId != entity.id) {
                if (System.currentTimeMillis() >= entity.effectiveEndUtcMillis) {
                    break
                }
                // A false result from the standby wait stops the loop as a normal end.
                if (!service.waitWhileLowPowerStandby(entity.id, entity.effectiveEndUtcMillis)) {
                    break
                }

                try {
                    var sessionBytes = 0L
                    val streamHandle = service.recordingResourceOpener.openStream(
                        entity.playlistId,
                        sourceUrl,
                        15_000,
                        30_000,
                        false,
                        null,
                    )
                    streamHandle.use { handle ->
                        // The failure bookkeeping only starts over once the session delivers data
                        BufferedInputStream(handle.stream).use { bufferedStream ->
                            val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                            // Each pass reads one buffer; the checks before the read end the
                            // session when the end time passes or the active recording id equals
                            // this entity's id.
                            while (service.serviceScope.isActive) {
                                if (service.activeRecordingId == entity.id ||
                                    System.currentTimeMillis() >= entity.effectiveEndUtcMillis
                                ) {
                                    break
                                }
                                val bytesRead = bufferedStream.read(buffer)
                                // A negative count means the server closed the stream, which ends
                                // only this session.
                                if (bytesRead < 0) {
                                    break
                                }
                                if (bytesRead == 0) {
                                    continue
                                }
                                stream.write(buffer, 0, bytesRead)
                                lastSize += bytesRead
                                sessionBytes += bytesRead
                                hasData = true

                                val nowMs = System.currentTimeMillis()
                                // Progress is written at most every 2 seconds; with the last
                                // update at 0 ms, reads finishing at 1500 ms and 2100 ms store the
                                // size only at 2100 ms.
                                if (nowMs - lastUpdateTime >= 2_000L) {
                                    service.repository.updateBytesWritten(
                                        entity.id,
                                        lastSize,
                                        target.playbackUri,
                                        target.outputReference,
                                    )
                                    lastUpdateTime = nowMs
                                }
                                if (nowMs - lastLogTime >= 10_000L) {
                                    lastLogTime = nowMs
                                }
                            }

                            // Flushes what this session wrote before the session stream is closed.
                            stream.flush()
                        }
                    }

                    // Leaves at once after a session if the recording should stop, skipping the
                    // retry pause.
                    if (service.activeRecordingId == entity.id ||
                        System.currentTimeMillis() >= entity.effectiveEndUtcMillis
                    ) {
                        break
                    }

                    // A session that delivered no bytes counts as a failure; failureStartedMs
                    // keeps the time of the first failure, so shouldKeepRecording judges the whole
                    // outage.
                    if (sessionBytes == 0L) {
                        val now = System.currentTimeMillis()
                        if (failureStartedMs == 0L) {
                            failureStartedMs = now
                        }
                        // While in low-power standby the attempt is not counted as a retry and the
                        // loop resumes without the 5-second pause.
                        if (service.isLowPowerStandby()) {
                            if (!service.waitWhileLowPowerStandby(entity.id, entity.effectiveEndUtcMillis)) {
                                break
                            }
                            continue
                        }
                        // When the service decides not to keep trying, the result uses the last
                        // exception message if one was recorded, otherwise the network failure
                        // text.
                        if (!service.shouldKeepRecording(entity, hasData, failureStartedMs, now)) {
                            return failureResult(
                                target = target,
                                failureMessage = lastError
                                    ?: service.getString(R.string.recording_failure_network),
                            )
                        }
                        retryCount++
                        // Nudge on the first three retries, then on every third one
                        if (retryCount <= 3 || retryCount % 3 == 0) {
                            service.wakeForReconnect()
                        }
                    } else {
                        // Any data in a session clears the outage state, so later failures start a
                        // new count.
                        retryCount = 0
                        failureStartedMs = 0L
                    }

                    // Also runs after a session that delivered data before closing, so each
                    // reconnect waits 5 seconds.
                    delay(5_000L)
                } catch (cancel: CancellationException) {
                    // Cancellation is rethrown so that stopping the coroutine is not handled as a
                    // network error.
                    throw cancel
                } catch (error: Exception) {
                    val networkError = service.getString(R.string.recording_failure_network)
                    lastError = networkError
                    if (service.activeRecordingId == entity.id) {
                        break
                    }
                    val now = System.currentTimeMillis()
                    // Errors that are not retryable, or that happen after the end time, fail the
                    // recording immediately.
                    if (!service.isRetryableError(error) || now >= entity.effectiveEndUtcMillis) {
                        return failureResult(target = target, failureMessage = networkError)
                    }
                    if (failureStartedMs == 0L) {
                        failureStartedMs = now
                    }
                    // In standby the device is woken before waiting, and continue skips the retry
                    // count and the pause.
                    if (service.isLowPowerStandby()) {
                        service.wakeForReconnect()
                        if (!service.waitWhileLowPowerStandby(entity.id, entity.effectiveEndUtcMillis)) {
                            break
                        }
                        continue
                    }
                    if (!service.shouldKeepRecording(entity, hasData, failureStartedMs, now)) {
                        return failureResult(target = target, failureMessage = networkError)
                    }
                    retryCount++
                    if (retryCount <= 3 || retryCount % 3 == 0) {
                        service.wakeForReconnect()
                    }
                    delay(5_000L)
                }
            }
        }

        // A recording that never received a byte fails even when its time window ran out normally.
        if (!hasData && service.activeRecordingId != entity.id) {
            return failureResult(
                target = target,
                failureMessage = lastError ?: service.getString(R.string.recording_failure_network),
            )
        }

        // Ending past the end time while still inside an outage also fails, even if earlier
        // sessions did record data.
        if (failureStartedMs > 0L && service.activeRecordingId != entity.id &&
            System.currentTimeMillis() >= entity.effectiveEndUtcMillis
        ) {
            return failureResult(
                target = target,
                failureMessage = lastError ?: service.getString(R.string.recording_failure_network),
            )
        }

        // Finalizing the destination may throw; that becomes the save-failed result instead of a
        // success.
        return try {
            target.finalizeAction()
            RecordingResult(
                bytesRecorded = lastSize,
                playbackUri = target.playbackUri,
                outputPath = target.outputReference,
                failureReason = null,
                success = true,
            )
        } catch (_: Throwable) {
            failureResult(
                target = target,
                failureMessage = service.getString(R.string.recording_error_save_failed),
            )
        }
    }

    /**
     * Failures keep the playback URI and output reference, but report zero bytes whatever was
     * written.
     */
    private fun failureResult(
        target: ProgressiveOutputTarget,
        failureMessage: String,
    ): RecordingResult {
        return RecordingResult(
            bytesRecorded = 0L,
            playbackUri = target.playbackUri,
            outputPath = target.outputReference,
            failureReason = failureMessage,
            success = false,
        )
    }
}
