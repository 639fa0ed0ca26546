package app.epg3

import android.content.Context
import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.core.PlaylistUtils

/**
 * Removes a channel entry from a custom group and refreshes the guide by reloading its groups.
 */
internal class RemoveFromGroupAction(
    private val fragment: EpgFragment,
    private val groupId: Long,
    private val entryId: Long,
    private val timeMs: Long,
) {
    suspend fun removeFromGroup(mutation: ChannelMutationContext?, value: DisplayedProgramGuideSnapshot, entity: GroupEntity, parameters: Context) {
        val channelProgramsByChannelId = value.schedulesByChannelId
        val success = withContext(Dispatchers.IO) { ChannelEpgGroupTask(fragment, parameters, entity, timeMs, entryId).toggleGroup() }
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
