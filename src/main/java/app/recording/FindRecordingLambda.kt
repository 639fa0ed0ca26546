package app.recording

import com.albevo.wave_iptv.entity.RecordingEntity

/**
 * A program id match needs both ids positive; otherwise only an exact start and end pair counts.
 * The first matching entry wins.
 */
class FindRecordingLambda(private val repository: DeviceCode, private val rangeStart: Long, private val rangeEnd: Long, private val channelId: Int, private val programId: Long, private val startMillis: Long, private val endMillis: Long) {
    // Matches on the channel, then on the EPG program id or else the exact time slot
    suspend fun find(): RecordingEntity? { val d = DeviceCode.mutex; val entity = repository.database.recordingDao().findInRange(rangeStart, rangeEnd); for (entry in entity) { if (entry.channelId != channelId) continue; if (programId > 0L && entry.epgProgramId > 0L && entry.epgProgramId == programId) return entry; if (entry.programStartUtcMillis == startMillis && entry.programEndUtcMillis == endMillis) return entry }; return null }
}
