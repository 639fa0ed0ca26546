/*
 * Records an HLS stream into one output file by polling its media playlist until the scheduled
 * end, a stop request or an end-of-list tag. run fetches the source, picks a variant when it gets
 * a master playlist, and rejects playlists that carry key tags. It then picks a container from the
 * extension of the first resource, creates the destination, and appends each new init section and
 * segment in playlist order. A set of resource ids keeps refreshes from copying the same resource
 * twice. The running byte total goes to the repository after each copy.
 */
package app.recording2

import android.app.NotificationManager
import android.content.Context
import app.recording.ProgressiveOutputTarget
import app.recording.RecordingDestinations
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.services.RecordingForegroundService
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import java.io.OutputStream
import java.util.Locale

/**
 * Wraps one scheduled recording; the service supplies network reads, the repository, the coroutine
 * scope and the stop flag, and each run call creates a fresh destination.
 */
internal class RecordingJob(
    private val entity: RecordingEntity,
    private val service: RecordingForegroundService,
) {

    /**
     * Used only before a destination exists, so the result carries no playback URI or output path.
     */
    private fun failure(message: String) = RecordingResult(
        success = false,
        playbackUri = null,
        outputPath = null,
        bytesRecorded = 0L,
        failureReason = message,
    )

    /**
     * Used once a destination exists, so the result still points at the partly written output;
     * bytesRecorded stays 0 even if bytes were already copied.
     */
    private fun failedResult(target: ProgressiveOutputTarget, message: String) = RecordingResult(
        success = false,
        playbackUri = target.playbackUri,
        outputPath = target.outputReference,
        bytesRecorded = 0L,
        failureReason = message,
    )

    // Picks the highest-bandwidth variant of a master playlist, falling back to the first one.
    private fun selectVariant(content: String, resolvedUrl: String): DownloadedText? {
        val lines = content.lines()
        // BANDWIDTH of the most recent STREAM-INF, kept until its URI line arrives; -1 means the
        // tag had none.
        var pendingBandwidth = -1
        var pendingExpectStream = false
        var best: String? = null
        var bestBandwidth = -1
        var firstVariant: String? = null
        for (raw in lines) {
            val line = raw.trim()
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                pendingExpectStream = true
                pendingBandwidth = Regex("BANDWIDTH=(\\d+)").find(line)
                    ?.groupValues?.getOrNull(1)?.toIntOrNull() ?: -1
            } else if (pendingExpectStream && line.isNotBlank() && !line.startsWith("#")) {
                pendingExpectStream = false
                // A URI that cannot be resolved is skipped, so it can be neither the first variant
                // nor the best one.
                val variantUrl = RecordingForegroundService.resolveUrl(resolvedUrl, line) ?: continue
                if (firstVariant == null) firstVariant = variantUrl
                // Strict comparison against a start of -1 means variants without BANDWIDTH never
                // become best; for 800000 then 2000000 the second wins, and if neither has
                // BANDWIDTH, firstVariant is used.
                if (pendingBandwidth > bestBandwidth) {
                    bestBandwidth = pendingBandwidth
                    best = variantUrl
                }
                pendingBandwidth = -1
            }
        }
        // Null when no variant resolved; run reports this as a network failure.
        val selectedUrl = best ?: firstVariant ?: return null
        // Only one level is followed: the fetched variant is not checked again for STREAM-INF.
        return service.readRecordingContent(entity.playlistId, selectedUrl)
    }

    suspend fun run(): RecordingResult {
        val url = entity.sourceUrl?.takeIf { it.isNotBlank() }
            ?: return failure(service.getString(R.string.recording_failure_source_missing))
        var initial = service.readRecordingContent(entity.playlistId, url)
        // A master playlist is recognised by substring alone; a failed variant fetch leaves
        // initial null.
        if (initial?.content?.contains("#EXT-X-STREAM-INF") == true) {
            initial = selectVariant(initial.content, initial.resolvedUrl)
        }
        if (initial == null) {
            return failure(service.getString(R.string.recording_failure_network))
        }
        // The key check runs on the chosen media playlist, not on the master.
        if (
            initial.content.contains("#EXT-X-KEY") ||
            initial.content.contains("#EXT-X-SESSION-KEY")
        ) {
            return failure(service.getString(R.string.recording_failure_drm))
        }

        val initialLines = initial.content.lines().map { it.trim() }
        val map = initialLines.firstOrNull { it.startsWith("#EXT-X-MAP:") }
        val mapUri = map?.let { Regex("URI=\"([^\"]+)\"").find(it)?.groupValues?.getOrNull(1) }
        val firstSegment = initialLines.firstOrNull { it.isNotBlank() && !it.startsWith("#") }
        // Container detection prefers the init-section URI, then the first segment, then the
        // playlist URL itself.
        val probe = mapUri ?: firstSegment ?: initial.resolvedUrl
        // For "seg/001.m4s?token=x" the query and path are stripped to "001.m4s", giving "m4s" and
        // the mp4 profile; a name without a dot or with an unknown extension falls through to ts.
        val extension = probe.substringBefore('?').substringAfterLast('/').substringAfterLast('.').lowercase(Locale.US)
        val profile = when (extension) {
            "aac" -> HlsOutputProfile("aac", "audio/aac")
            "m4a" -> HlsOutputProfile("m4a", "audio/mp4")
            "m4s", "mp4", "cmfv", "fmp4" -> HlsOutputProfile("mp4", "video/mp4")
            else -> HlsOutputProfile("ts", "video/mp2t")
        }
        // Any Throwable from destination creation ends the job before anything is written.
        val target = try {
            RecordingDestinations.createDestination(
                service.applicationContext,
                entity.id,
                entity.effectiveStartUtcMillis,
                entity.title,
                entity.channelName,
                profile.extension,
                profile.mimeType,
            )
        } catch (_: Throwable) {
            return failure(service.getString(R.string.recording_error_destination_unavailable))
        }
        // Stores the destination with 0 bytes before copying starts, so the output location is
        // known even if nothing is copied.
        service.repository.recordRecordingEvent(entity.id, 0L, target.playbackUri, target.outputReference)

        val notification = service.getString(R.string.recording_notification_recording)
        (service.getSystemService(Context.NOTIFICATION_SERVICE) as? NotificationManager)
            ?.notify(41205, service.buildNotification(notification))

        // The stream is closed by the use block below before finalizeAction runs.
        val output = target.fileTarget.openOutput.invoke(false) as OutputStream
        var totalBytes = 0L
        var baseUrl = initial.resolvedUrl
        // Seeded with the playlist already fetched, so the first pass does not request it again.
        var pending: DownloadedText? = initial
        // Ids of every init section and segment already written; it persists across refreshes so
        // repeated playlist entries are skipped.
        val copiedResources = mutableSetOf<String>()
        // Default refresh interval in seconds until an EXT-X-TARGETDURATION tag is seen; a value
        // that does not parse keeps the previous one.
        var targetDuration = 6
        output.use { stream ->
            while (
                service.scope.isActive &&
                service.stopRequestedId != entity.id &&
                System.currentTimeMillis() < entity.effectiveEndUtcMillis
            ) {
                // Later passes re-read the playlist from the last resolved URL; a failed read
                // aborts the recording.
                val media = pending
                    ?: service.readRecordingContent(entity.playlistId, baseUrl)
                    ?: return failedResult(
                        target,
                        service.getString(R.string.recording_failure_network),
                    )
                pending = null
                // Keeps the post-redirect URL so relative URIs on this and later passes resolve
                // against it.
                baseUrl = media.resolvedUrl
                val text = media.content
                if (text.contains("#EXT-X-KEY") || text.contains("#EXT-X-SESSION-KEY")) {
                    return failedResult(target, service.getString(R.string.recording_failure_drm))
                }

                var ended = false
                for (raw in text.lines()) {
                    val line = raw.trim()
                    when {
                        line.startsWith("#EXT-X-TARGETDURATION:") ->
                            targetDuration = line.substringAfter(':').toIntOrNull() ?: targetDuration
                        line.startsWith("#EXT-X-MAP:") -> {
                            val uri = Regex("URI=\"([^\"]+)\"").find(line)?.groupValues?.getOrNull(1)
                                ?.takeIf { it.isNotBlank() }
                                ?: continue
                            val resolved = RecordingForegroundService.resolveUrl(baseUrl, uri)
                                ?: return failedResult(
                                    target,
                                    service.getString(R.string.recording_failure_network),
                                )
                            val resourceId = service.recordingResourceOpener.resourceId(
                                entity.playlistId,
                                resolved,
                            )
                            // add returns false for an id already written, so each resource is
                            // copied at most once.
                            if (copiedResources.add(resourceId)) {
                                // Null from the copy means the transfer failed, which aborts the
                                // whole recording.
                                val copied = RecordingForegroundService.copyRecordingTo(
                                    service,
                                    entity.playlistId,
                                    resolved,
                                    stream,
                                ) ?: return failedResult(
                                    target,
                                    service.getString(R.string.recording_failure_network),
                                )
                                totalBytes += copied
                                service.repository.recordRecordingEvent(
                                    entity.id,
                                    totalBytes,
                                    target.playbackUri,
                                    target.outputReference,
                                )
                            }
                        }
                        // Segments listed after the tag in the same pass are still copied; the
                        // loop only stops after this pass.
                        line == "#EXT-X-ENDLIST" -> ended = true
                        else -> if (!line.startsWith("#") && line.isNotBlank()) {
                            val resolved = RecordingForegroundService.resolveUrl(baseUrl, line)
                                ?: return failedResult(
                                    target,
                                    service.getString(R.string.recording_failure_network),
                                )
                            val resourceId = service.recordingResourceOpener.resourceId(
                                entity.playlistId,
                                resolved,
                            )
                            if (copiedResources.add(resourceId)) {
                                val copied = RecordingForegroundService.copyRecordingTo(
                                    service,
                                    entity.playlistId,
                                    resolved,
                                    stream,
                                ) ?: return failedResult(
                                    target,
                                    service.getString(R.string.recording_failure_network),
                                )
                                totalBytes += copied
                                service.repository.recordRecordingEvent(
                                    entity.id,
                                    totalBytes,
                                    target.playbackUri,
                                    target.outputReference,
                                )
                            }
                        }
                    }
                }
                // Flushes once per playlist pass so the data written so far reaches the
                // destination before the wait.
                stream.flush()
                if (ended) break
                // The wait is clamped to 3–12 seconds: a target duration of 2 waits 3 s, 10 waits
                // 10 s, 20 waits 12 s.
                delay(targetDuration.coerceIn(3, 12) * 1000L)
            }
        }
        // Zero bytes counts as failure unless this recording was stopped on request; a stopped
        // recording goes on to finalize even when empty.
        if (totalBytes <= 0L && service.stopRequestedId != entity.id) {
            return failedResult(target, service.getString(R.string.recording_failure_network))
        }
        // Any exception from finalizing is reported as a save failure, still with the target's
        // paths.
        runCatching { target.finalizeAction() }
            .getOrElse {
                return failedResult(
                    target,
                    service.getString(R.string.recording_error_save_failed),
                )
            }
        // Success reports the full byte total.
        return RecordingResult(
            success = true,
            playbackUri = target.playbackUri,
            outputPath = target.outputReference,
            bytesRecorded = totalBytes,
            failureReason = null,
        )
    }

}
