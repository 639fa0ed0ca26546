package app.callbacks

import app.recording.PlaybackHolder
import app.recording.RecordState
import app.recording.RecordingCheckResult
import app.recording.RecordingQueryLambda
import app.recording.RecordingUtils
import app.sports.SportsEventUi
import app.sync3.GroupSyncCoordinator
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.GroupVisibilityEntity
import com.albevo.wave_iptv.entity.RecordingEntity
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Suspending work for the TV, sports, recording and EPG group screens, selected by [type].
 */
class SportsEpgLoader private constructor(
    private val type: Int,
    private val target: Any?,
    private val source: Any?,
    private val id: Long,
    private val index: Int,
    private val extra: Any?
) : suspend (Any?) -> Unit {

    constructor(fragment: EpgFragment, id: Long, group: GroupEntity, spoofedCid: Long?, index: Int) :
        this(TYPE_GROUP_VISIBILITY, fragment, group, id, index, spoofedCid)

    constructor(index: Int, viewModel: SportsCenterViewModel, category: SportsEventUi, id: Long) :
        this(TYPE_EVENTS, null, viewModel, id, index, category)

    constructor(fragment: TvMyWaveFragment, id: Long, index: Int) :
        this(TYPE_DOWNLOADED, fragment, null, id, index, null)

    constructor(holder: PlaybackHolder, request: RecordingQueryLambda, id: Long, state: RecordState?, index: Int) :
        this(TYPE_PLAYBACK_STATE, holder, request, id, index, state)

    override suspend fun invoke(value: Any?) = run(value)

    /**
     * Executes queued work for this task.
     *
     * @param value Receiver handed on to the sports event loader.
     */
    suspend fun run(value: Any?) {
        when (type) {
            TYPE_EVENTS -> {
                val viewModel = source as SportsCenterViewModel
                val category = extra as SportsEventUi
                // Main.immediate runs the call in place when already on the main thread instead of
                // dispatching again.
                withContext(Dispatchers.Main.immediate) {
                    viewModel.loadEvents(index, value, category, id)
                }
            }
            TYPE_PLAYBACK_STATE -> {
                val holder = target as PlaybackHolder
                val request = source as RecordingQueryLambda
                val result = try {
                    val repository = holder.repository
                    val recordingId = request.recordingId
                    val active = withContext(Dispatchers.IO) {
                        repository.isRecordingActive(recordingId)
                    }
                    // An active recording skips the lookup and is reported as unavailable.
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
                    // Cancellation is rethrown so the coroutine still stops. Any other exception
                    // becomes a retry result.
                    throw e
                } catch (_: Exception) {
                    RecordingCheckResult(retry = true)
                }
                // Ignore results for a request that has been replaced or released meanwhile
                if (!holder.released && id == holder.requestId) {
                    holder.pendingCheck = null
                    if (result.retry) {
                        // On failure, the state from before the check is kept if it was IDLE,
                        // PLANNED or ACTIVE. Null or any other state falls back to UNAVAILABLE.
                        val previous = (extra as RecordState?)?.takeIf {
                            it == RecordState.IDLE || it == RecordState.PLANNED || it == RecordState.ACTIVE
                        }
                        holder.updateState(previous ?: RecordState.UNAVAILABLE)
                        // Allows one retry: a first check (index 0) schedules attempt 1, and a
                        // failing attempt 1 only updates the state.
                        if (index < 1) {
                            val nextAttempt = index + 1
                            if (!holder.released && id == holder.requestId) {
                                // The holder keeps only one retry job. An earlier one is cancelled
                                // before the new one is stored.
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
            else -> {
                val panel = target as EpgFragment
                val group = source as GroupEntity
                val spoofedCid = extra as Long?
                var synced = false
                if (EpgFragment.isGroupEditingEnabled()) {
                    try {
                        // Stores the group as not visible for this id and the group's playlist.
                        GroupSyncCoordinator(panel.database).saveVisibility(
                            listOf(GroupVisibilityEntity(id, group.id, false)),
                            id,
                            group.playlistId
                        )
                        // Set only after the save returns. It stays false when editing is off or
                        // the save throws.
                        synced = true
                    } catch (_: Exception) {
                    }
                }
                // Editing state is read again after the save and passed to the fragment separately
                // from the sync result.
                val editable = EpgFragment.isGroupEditingEnabled()
                withContext(Dispatchers.Main) {
                    panel.applyGroupVisibility(group, editable, synced, spoofedCid, index)
                }
            }
        }
    }

    private companion object {
        const val TYPE_DOWNLOADED = 0
        const val TYPE_EVENTS = 1
        const val TYPE_PLAYBACK_STATE = 2
        const val TYPE_GROUP_VISIBILITY = 3
    }
}
