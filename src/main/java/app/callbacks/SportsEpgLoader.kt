/*
 * Runs one of two kinds of suspending work, picked by the constructor used: loading sports events
 * into SportsCenterViewModel, or hiding a group and reporting the result to EpgFragment. The
 * private constructor keeps all inputs in untyped shared fields, and run casts them back according
 * to type. In the group path, the sync runs in the caller's context and only the UI call is moved
 * to the main dispatcher.
 */
package app.callbacks

import app.recording.RecordState
import app.recording.RecordingCheckResult
import app.sports.SportsEventUi
import app.sync3.GroupSyncCoordinator
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.entity.GroupVisibilityEntity
import com.albevo.wave_iptv.entity.RecordingEntity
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

    /**
     * Stores the fragment as target, the group as source and spoofedCid as extra, which run reads
     * back in its group branch.
     */
    constructor(fragment: EpgFragment, id: Long, group: GroupEntity, spoofedCid: Long?, index: Int) :
        this(TYPE_GROUP_VISIBILITY, fragment, group, id, index, spoofedCid)

    /**
     * Stores the view model as source and the category as extra; target stays null because the
     * events branch never reads it.
     */
    constructor(index: Int, viewModel: SportsCenterViewModel, category: SportsEventUi, id: Long) :
        this(TYPE_EVENTS, null, viewModel, id, index, category)

    /**
     * Delegates to run, so an instance can be passed wherever a suspend (Any?) -> Unit is
     * expected.
     */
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
                // Main.immediate avoids a redispatch when the caller is already on the main
                // thread.
                withContext(Dispatchers.Main.immediate) {
                    viewModel.loadEvents(index, value, category, id)
                }
            }
            else -> {
                val panel = target as EpgFragment
                val group = source as GroupEntity
                // Casting to nullable Long lets a null extra through to the fragment.
                val spoofedCid = extra as Long?
                var synced = false
                // The sync is tried only while group editing is enabled; any exception leaves
                // synced false, and the fragment is still updated below.
                if (EpgFragment.isGroupEditingEnabled()) {
                    try {
                        GroupSyncCoordinator(panel.database).syncGroupsForUser(
                            listOf(GroupVisibilityEntity(id, group.id, false)),
                            id,
                            group.playlistId
                        )
                        synced = true
                    } catch (_: Exception) {
                    }
                }
                // The flag is read again here and passed to the fragment together with the sync
                // outcome.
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
