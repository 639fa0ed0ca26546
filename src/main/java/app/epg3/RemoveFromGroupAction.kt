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
 * Removes a channel entry from a custom group and refreshes the guide by reloading its groups.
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
        PendingIds.addPendingId(entity.id)

        // The forced reload re-runs the screen's bootstrap (groups, then the selected
        // group's channels), so a custom group on screen is redrawn without the removed entry.
        fragment.reloadGroups(true)
        PlaylistUtils.makeWaveToast(fragment.requireContext(), fragment.getString(R.string.custom_groups_remove_from_group_success, entityName), Toast.LENGTH_SHORT).show()
    }
}
