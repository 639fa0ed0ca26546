/*
 * Checks a recording draft on the IO dispatcher, saves it and arranges its capture. The checks run
 * in order: context ids, title, raw time range, padded range, then overlap with stored recordings.
 * The first check that fails returns a SaveResult holding only an error string resource. On
 * success the entity is loaded or created, its status is chosen, and finished output is deleted
 * when the recording is re-planned. The fields are then copied, the row is written and re-read,
 * and the destination folder is kept in shared preferences. Finally alarms are set or a start
 * broadcast is sent, and sendRecordingsChanged is called.
 */
package app.recording

import android.content.Context
import android.content.Intent
import app.core.StringUtils
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.recording.RecordingStartReceiver
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun DeviceCode.saveRecording(
    request: RecordingDraft,
    destinationTreeUri: String?,
    rememberAsDefault: Boolean
): SaveResult = withContext(Dispatchers.IO) {
    val context = appContext
    // playlistId and userId are rejected only at exactly -1, while channelId must be above zero.
    if (request.channelId <= 0 || request.playlistId == -1L || request.userId == -1L) {
        return@withContext SaveResult(errorResId = R.string.recording_error_invalid_context)
    }
    if (request.title.trim().isEmpty()) {
        return@withContext SaveResult(errorResId = R.string.recording_error_missing_title)
    }
    if (request.programEndUtcMillis <= request.programStartUtcMillis) {
        return@withContext SaveResult(errorResId = R.string.recording_error_invalid_range)
    }
    // The padding widens the window. For example, 20:00 to 21:00 with paddings of 2 and 5 minutes
    // gives 19:58 to 21:05. Multiplying by the Long 60_000L keeps the arithmetic in Long. Negative
    // paddings can shrink or invert the window, which the next check catches.
    val effectiveStart = request.programStartUtcMillis - request.startPaddingMinutes * 60_000L
    val effectiveEnd = request.programEndUtcMillis + request.endPaddingMinutes * 60_000L
    if (effectiveEnd <= effectiveStart) {
        return@withContext SaveResult(errorResId = R.string.recording_error_invalid_range)
    }

    // The padded window is passed with request.recordingId, and any row returned blocks the save.
    val conflicts = database.recordingDao().findByTimeRange(effectiveStart, effectiveEnd, request.recordingId)
    if (conflicts.isNotEmpty()) {
        return@withContext SaveResult(errorResId = R.string.recording_error_conflict)
    }

    val now = System.currentTimeMillis()
    // An edit reuses the stored row, or builds a new entity under the same id if none is found,
    // and keeps an existing positive createdAt. A new draft gets createdAt set to now and leaves
    // the id to the insert.
    val entity = if (request.recordingId > 0L) {
        (database.recordingDao().findRecordingById(request.recordingId)
            ?: RecordingEntity()).apply {
            id = request.recordingId
            createdAt = if (createdAt > 0L) createdAt else now
        }
    } else {
        RecordingEntity().apply { createdAt = now }
    }
    // A new draft, or one whose existing status counts as finished, becomes PLANNED. Otherwise the
    // existing status is kept, and a null status falls back to PLANNED.
    val nextStatus = when {
        request.recordingId <= 0L -> "PLANNED"
        RecordingUtils.isFinishedStatus(request.existingStatus) -> "PLANNED"
        request.existingStatus != null -> request.existingStatus
        else -> "PLANNED"
    }
    // Re-planning a finished recording discards its previous output first.
    if (request.recordingId > 0L && nextStatus == "PLANNED" && RecordingUtils.isFinishedStatus(request.existingStatus)) {
        // A failed deletion stops the save before any database write, so the stored row is left
        // unchanged.
        if (!deleteRecordingFiles(entity)) {
            return@withContext SaveResult(errorResId = R.string.recording_error_delete_failed)
        }
    }

    // A blank URL becomes null. A non-blank URL is replaced by StringUtils.resolvePlaybackUrl's
    // result, or kept as trimmed text when that call returns null.
    val storedSourceUrl = request.sourceUrl
        ?.trim()
        ?.takeIf { it.isNotBlank() }
        ?.let { StringUtils.resolvePlaybackUrl(context, it) ?: it }

    entity.apply {
        userId = request.userId
        playlistId = request.playlistId
        channelId = request.channelId
        channelTvgId = request.channelTvgId
        groupId = request.groupId
        isCustomGroupContext = request.isCustomGroupContext
        channelName = request.channelName
        channelLogoUrl = request.channelLogoUrl
        title = request.title.trim()
        description = request.description
        note = request.note
        programStartUtcMillis = request.programStartUtcMillis
        programEndUtcMillis = request.programEndUtcMillis
        startPaddingMinutes = request.startPaddingMinutes
        endPaddingMinutes = request.endPaddingMinutes
        effectiveStartUtcMillis = effectiveStart
        effectiveEndUtcMillis = effectiveEnd
        epgProgramId = request.epgProgramId
        sourceUrl = storedSourceUrl
        programIconUrl = request.programIconUrl
        status = nextStatus
        // Progress fields carry over only when the new status counts as active. Otherwise they are
        // cleared to null or 0, so a re-planned recording starts with no output.
        playbackUri = request.existingPlaybackUri.takeIf { RecordingUtils.isActiveStatus(nextStatus) }
        outputPath = request.existingOutputPath.takeIf { RecordingUtils.isActiveStatus(nextStatus) }
        bytesRecorded = request.existingBytesRecorded.takeIf { RecordingUtils.isActiveStatus(nextStatus) } ?: 0L
        startedAt = request.existingStartedAt.takeIf { RecordingUtils.isActiveStatus(nextStatus) } ?: 0L
        completedAt = request.existingCompletedAt.takeIf { RecordingUtils.isActiveStatus(nextStatus) } ?: 0L
        updatedAt = now
        failureReason = null
        // This is a case-sensitive suffix test on the resolved URL, and a null URL gives false.
        isHls = storedSourceUrl?.endsWith(".m3u8") == true
    }

    // An update keeps entity.id, while an insert uses the id that insertRecording returns. The row
    // is then re-read so the later steps work from stored values, and a missing row returns the
    // save-failed error.
    val storedId = if (request.recordingId > 0L) {
        database.recordingDao().updateRecording(entity)
        entity.id
    } else {
        database.recordingDao().insertRecording(entity)
    }
    val storedEntity = database.recordingDao().findRecordingById(storedId)
        ?: return@withContext SaveResult(errorResId = R.string.recording_error_save_failed)

    if (storedEntity.id > 0L) {
        // The destination is kept per recording under recording_tree_uri_ plus the id. A null or
        // blank choice is stored as __app_default__.
        context.applicationContext
            .getSharedPreferences("recording_destination_preferences", Context.MODE_PRIVATE)
            .edit()
            .putString(
                "recording_tree_uri_" + storedEntity.id,
                destinationTreeUri?.takeIf { it.isNotBlank() } ?: "__app_default__"
            )
            .apply()
    }
    // Remembering a blank or null destination removes default_tree_uri instead of storing it.
    if (rememberAsDefault) {
        context.applicationContext
            .getSharedPreferences("recording_destination_preferences", Context.MODE_PRIVATE)
            .edit()
            .apply {
                if (!destinationTreeUri.isNullOrBlank()) {
                    putString("default_tree_uri", destinationTreeUri)
                } else {
                    remove("default_tree_uri")
                }
            }
            .apply()
    }

    // A PLANNED recording whose padded window already contains the current time gets a stop alarm
    // and an immediate start broadcast. Any other PLANNED recording gets start and stop alarms.
    // For example, a 19:58 to 21:05 window saved at 20:10 starts at once.
    if (storedEntity.status == "PLANNED") {
        val currentTime = System.currentTimeMillis()
        if (storedEntity.effectiveStartUtcMillis <= currentTime && storedEntity.effectiveEndUtcMillis > currentTime) {
            RecordingUtils.scheduleStopAlarm(context, storedEntity.id, storedEntity.effectiveEndUtcMillis)
            if (storedEntity.id > 0L) {
                val startIntent = Intent(context.applicationContext, RecordingStartReceiver::class.java).apply {
                    action = "com.albevo.wave_iptv.action.RECORDING_START"
                    putExtra("extra_recording_id", storedEntity.id)
                }
                context.applicationContext.sendBroadcast(startIntent)
            }
        } else {
            RecordingUtils.scheduleRecordingAlarms(
                context,
                storedEntity.id,
                storedEntity.effectiveStartUtcMillis,
                storedEntity.effectiveEndUtcMillis
            )
        }
    } else if (RecordingUtils.isActiveStatus(storedEntity.status)) {
        // An active recording only has its stop alarm set again, using the padded end just saved.
        RecordingUtils.scheduleStopAlarm(context, storedEntity.id, storedEntity.effectiveEndUtcMillis)
    }
    // Listeners are told about the change for this user and playlist, and the successful result
    // carries the stored id.
    sendRecordingsChanged(storedEntity.userId, storedEntity.playlistId, storedEntity.id)
    return@withContext SaveResult(recordingId = storedEntity.id)
}
