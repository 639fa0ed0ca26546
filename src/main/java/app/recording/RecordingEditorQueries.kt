package app.recording

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Reads of the recording editor (TvRecordingEditorActivity) on the recording manager. */

/** The stored recording as a draft, or null when no row has that id (as RecordingQueryLambda kind 0). */
suspend fun DeviceCode.getRecording(recordingId: Long): RecordingDraft? = withContext(Dispatchers.IO) {
    database.recordingDao().findRecordingById(recordingId)?.let {
        RecordingDraft(it.id, it.userId, it.playlistId, it.channelId, it.channelTvgId, it.groupId, it.isCustomGroupContext, it.channelName, it.channelLogoUrl, it.title ?: "", it.description, it.note, it.programStartUtcMillis, it.programEndUtcMillis, it.startPaddingMinutes, it.endPaddingMinutes, it.epgProgramId, it.sourceUrl, it.programIconUrl, it.status, it.playbackUri, it.outputPath, it.bytesRecorded, it.startedAt, it.completedAt)
    }
}

/** The channel with that number in the user's playlist. */
suspend fun DeviceCode.getByChannel(channelId: Int, userId: Long, playlistId: Long): ChaineTVEntity? =
    withContext(Dispatchers.IO) { database.channelDao().findByNumber(channelId, userId, playlistId) }

/** The EPG row with that id; ids of zero or below give null without a query. */
suspend fun DeviceCode.getProgram(programId: Long): EPGEntity? = withContext(Dispatchers.IO) {
    if (programId <= 0L) null else database.epgDao().getEntryById(programId)
}

/** The programme of the channel (tvg id) that runs at [atMillis] in the playlist's guide. */
suspend fun DeviceCode.findCurrentProgram(tvgId: String?, playlistId: Long, atMillis: Long): EPGEntity? =
    withContext(Dispatchers.IO) {
        if (tvgId.isNullOrBlank()) return@withContext null
        // The guide stores start and stop as "yyyyMMddHHmmss Z" strings and compares them as text.
        val time = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).format(Date(atMillis))
        database.epgDao().getEntry(playlistId, tvgId, time)
    }
