package app.epg3

import android.content.Context
import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import app.timeshift.TaskSuspendLambda
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import app.core.PlaylistUtils
import org.threeten.bp.LocalDate

/**
 * Removes a channel entry from a custom group and refreshes the guide, reusing the displayed data
 * where it can instead of reloading.
 */
internal class RemoveFromGroupAction(
    private val fragment: EpgFragment,
    private val groupId: Long,
    private val entryId: Long,
    private val timeMs: Long,
) {
    /**
     * Channel loading runs in the caller's context. The result and any error report are handed
     * over on the main thread.
     */
    suspend fun loadGroup(group: GroupEntity, groupName: LocalDate, reason: String) {
        try {
            val result = fragment.loadGroupChannels(groupId, entryId, timeMs, group)
            withContext(Dispatchers.Main) { GroupChannelsLoader(fragment, groupId, timeMs, groupName, entryId, reason, result) }
        } catch (be: CancellationException) {
            throw be
        } catch (_: Exception) {
            withContext(Dispatchers.Main) { EpgErrorReport(fragment, null, 12) }
        }
    }

    suspend fun awaitPreload(baseToken: Long?, groupName: LocalDate, entityName: String, channelInfo: Job) {
        val reloadToken = baseToken

        // Waits at most 120 ms for the preload. A timeout yields null, which counts as not done,
        // as does any result other than true.
        val preloadDoneInTime = withTimeoutOrNull(120L) { TaskSuspendLambda(channelInfo, 5).invoke(this) } == true

        // The fragment can be removed during the wait. Clearing the flag keeps it from staying set
        // when the load is abandoned.
        if (!fragment.isAdded || fragment.isDetached) {
            fragment.silentLoadActive = false
            return
        }

        // The selection or token may have changed while waiting, so staleness is checked only
        // after the wait.
        val isStale = fragment.isReloadStale(groupId, entryId, groupName, reloadToken)
        if (isStale) {
            fragment.silentLoadActive = false
            fragment.onReloadSkipped(reloadToken, groupId, "loadEpgDataSilently:staleAfterPreloadWait")
            fragment.logDebug("group=$groupId token=$reloadToken")
            return
        }

        // A slow preload is cancelled rather than awaited, and the EPG load still starts.
        if (!preloadDoneInTime) {
            if (channelInfo.isActive) {
                channelInfo.cancel(null)
            }
            fragment.logDebug("group=$groupId waitedMs=120")
        }
        channelInfo.isActive

        EpgFragment.startEpgLoad(
            this@RemoveFromGroupAction.fragment,
            groupId,
            groupName,
            entryId,
            timeMs,
            reloadToken,
            entityName,
            64
        )
    }

    suspend fun removeFromGroup(mutation: ChannelMutationContext?, value: DisplayedProgramGuideSnapshot, entity: GroupEntity, parameters: Context) {
        val channelProgramsByChannelId = value.schedulesByChannelId
        val success = withContext(Dispatchers.IO) { EpgLoadCoroutine5(fragment, parameters, entity, timeMs, entryId).toggleGroup() }
        // The fragment may have detached during the IO call. The toasts below use requireContext,
        // which would throw.
        if (!fragment.isAdded || fragment.context == null) return
        // A null result ends the call without any toast.
        if (success == null) return

        val entityName = entity.customName ?: entity.originalName ?: entity.id.toString()
        if (!success) {
            PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.custom_groups_remove_from_group_error, entityName), Toast.LENGTH_SHORT).show()
            return
        }

        NetworkWarmer.warmUp()
        fragment.clearCaches("customGroupEntryRemoved")
        PendingIds.addPendingId(entity.id)

        var handledOptimistically = false
        val isCurrentGroup = fragment.groupSelected && fragment.normalizeGroupId(fragment.selectedGroupId) == fragment.normalizeGroupId(entity.id)

        // This optimistic path applies only when the mutation targets the group now on screen.
        // Hidden entries are left out.
        if (isCurrentGroup && mutation != null && mutation.type == ChannelMutationType.CUSTOM_GROUP) {
            val targetItem = mutation.targetItem
            if (fragment.normalizeGroupId(mutation.groupId) == fragment.normalizeGroupId(entity.id)) {
                val activeMutableList = mutation.items.filter { !it.entity.hidden }
                // Despite its name, this is the visible list without the removed channel.
                val channelToRemove = activeMutableList.filter { i -> !EpgFragment.sameChannelId(i.channelId, targetItem.channelId) }
                val removeNeighbor = EpgFragment.findNeighborChannelId(fragment, activeMutableList, channelToRemove, targetItem.channelId)
                fragment.applyChannelList(mutation, channelToRemove, channelProgramsByChannelId, removeNeighbor, groupId, true)
                EpgFragment.onMutationApplied(fragment, mutation)
                handledOptimistically = true
            }
        }

        // Without a matching mutation, the entry is dropped from the displayed snapshot instead.
        if (isCurrentGroup && !handledOptimistically) {
            val targetProgramId = EpgFragment.buildChannelKey(timeMs, entryId.toInt())
            val programs = value.channels
            if (programs.isNotEmpty()) {
                // Position of the removed entry, matched by key, raw id or parsed number
                val nextProgramIndex = programs.indexOfFirst { program -> EpgFragment.sameChannelId(program.channelId, targetProgramId) || EpgFragment.sameChannelId(program.channelId, entryId.toString()) || EpgFragment.parseChannelNumber(program.channelId)?.toLong() == entryId }
                if (nextProgramIndex >= 0) {
                    val filteredChannels = programs.toMutableList()
                    filteredChannels.removeAt(nextProgramIndex)
                    // Focus moves to the entry that took the removed one's place. Example:
                    // removing index 1 of 5 focuses the old index 2, and removing index 4 focuses
                    // the new last index, 3.
                    val removeCoroutine5 = filteredChannels.getOrNull(nextProgramIndex.coerceAtMost(filteredChannels.lastIndex))
                    val nextProgramId = removeCoroutine5?.channelId ?: filteredChannels.lastOrNull()?.channelId
                    // Insertion order follows the displayed channels. Channels without schedules
                    // get an empty list.
                    val filteredSchedules = LinkedHashMap(filteredChannels.associateBy({ it.channelId }) { program -> channelProgramsByChannelId[program.channelId] ?: emptyList<Any>() })

                    fragment.setFocusChannelId(nextProgramId)
                    EpgFragment.showChannels(fragment, filteredChannels, filteredSchedules, fragment.currentDate, true, null, 16)
                    val invokeLater = fragment.view
                    invokeLater?.post(ActivityTask(fragment, filteredChannels, 0))
                    NetworkWarmer.warmUp()
                    PendingIds.addPendingId(entity.id)
                    handledOptimistically = true
                }
            } else {
                fragment.reloadEpg(true)
                handledOptimistically = true
            }
        }

        // Any case not applied in place falls back to a full reload.
        if (!handledOptimistically) fragment.reloadEpg(true)
        PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.custom_groups_remove_from_group_success, entityName), Toast.LENGTH_SHORT).show()
    }
}
