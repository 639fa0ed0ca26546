// Kinds of SportsEpgLoader that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks

import app.recording.PlaybackHolder
import app.recording.RecordState
import app.recording.RecordingCheckResult
import app.recording.RecordingQueryLambda
import app.recording.RecordingUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.launch
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Suspend callback with two modes, each fixed by one of the constructors. In the downloaded mode,
 * id selects the recordings and index is handed to showPrograms. In the playback-state mode, id is
 * matched against the holder's requestId, index counts the attempts, and extra holds the state
 * shown before the check.
 */
class SportsEpgLoaderUnbuiltKinds(
    private val type: Int,
    private val target: Any?,
    private val source: Any?,
    private val id: Long,
    private val index: Int,
    private val extra: Any?
) : suspend (Any?) -> Unit {

    constructor(fragment: TvMyWaveFragment, id: Long, index: Int) :
        this(TYPE_DOWNLOADED, fragment, null, id, index, null)

    constructor(holder: PlaybackHolder, request: RecordingQueryLambda, id: Long, state: RecordState?, index: Int) :
        this(TYPE_PLAYBACK_STATE, holder, request, id, index, state)

    override suspend fun invoke(value: Any?) = run(value)

    suspend fun run(value: Any?) {
        when (type) {
            TYPE_DOWNLOADED -> {
                val fragment = target as TvMyWaveFragment
                var programs: List<RecordingEntity> = emptyList()
                // Any failure of the database read leaves the list empty, so showPrograms is still
                // called, with no programs.
                try {
                    programs = fragment.database.recordingDao().findAll(id)
                } catch (_: Throwable) {
                }
                val loaded = programs
                // Only showPrograms is moved to the main dispatcher; the read runs on whatever
                // dispatcher invoked this callback.
                withContext(Dispatchers.Main) {
                    fragment.showPrograms(index, loaded)
                }
            }
            TYPE_PLAYBACK_STATE -> {
                val holder = target as PlaybackHolder
                val request = source as RecordingQueryLambda
                val result = try {
                    val repository = holder.repository
                    val recordingId = request.recordingId
                    // Both repository calls run on IO. An active recording short-circuits to an
                    // unavailable result without any lookup.
                    val active = withContext(Dispatchers.IO) {
                        repository.isRecordingActive(recordingId)
                    }
                    if (active) {
                        RecordingCheckResult(unavailable = true)
                    } else {
                        val latest = withContext(Dispatchers.IO) {
                            repository.findRecording(
                                request.channelId,
                                request.recordingId,
                                request.kind,
                                request.startTime,
                                request.endTime,
                                request.paddingTime
                            )
                        }
                        RecordingCheckResult(recording = latest)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (_: Exception) {
                    RecordingCheckResult(retry = true)
                }
                // Ignore results for a request that has been replaced or released meanwhile
                if (!holder.released && id == holder.requestId) {
                    // pendingCheck is cleared only for the request that is still current.
                    holder.pendingCheck = null
                    if (result.retry) {
                        // After a failure, the earlier state is kept only if it was IDLE, PLANNED
                        // or ACTIVE; null or any other state falls back to UNAVAILABLE.
                        val previous = (extra as RecordState?)?.takeIf {
                            it == RecordState.IDLE || it == RecordState.PLANNED || it == RecordState.ACTIVE
                        }
                        holder.updateState(previous ?: RecordState.UNAVAILABLE)
                        // At most one retry happens: attempt 0 schedules a recheck as attempt 1,
                        // and a failure on attempt 1 schedules nothing more.
                        if (index < 1) {
                            val nextAttempt = index + 1
                            if (!holder.released && id == holder.requestId) {
                                // Cancelling the previous retry job keeps at most one recheck
                                // pending per holder.
                                holder.retryJob?.cancel()
                                holder.retryJob = holder.scope.launch {
                                    holder.recheck(id, nextAttempt)
                                }
                            }
                        }
                    } else {
                        val recording = result.recording
                        // -1 marks that no recording was found.
                        holder.recordingId = recording?.id ?: -1L
                        // The checks run in order: unavailable first, then a "PLANNED" status,
                        // then an active status as judged by RecordingUtils, else IDLE. A null
                        // recording with unavailable false ends as IDLE.
                        holder.updateState(
                            when {
                                result.unavailable -> RecordState.UNAVAILABLE
                                recording?.status == "PLANNED" -> RecordState.PLANNED
                                RecordingUtils.isActiveStatus(recording?.status) -> RecordState.ACTIVE
                                else -> RecordState.IDLE
                            }
                        )
                    }
                }
            }
        }
    }
}
