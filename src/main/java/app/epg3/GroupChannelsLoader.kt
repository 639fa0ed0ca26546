/*
 * Delivers a loaded channel list for one group to the EPG fragment and drops it if the fragment is
 * not attached or if the active user, the current group or the selected date changed in the
 * meantime. When the result is still current, it writes the group key, the channels and the group
 * id into ChannelState. It then notifies the fragment, marks the channels as loaded, clears the
 * pending load and passes the date back to onDateChanged.
 */
package app.epg3

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import org.threeten.bp.LocalDate

class GroupChannelsLoader(
    private val fragment: EpgFragment,
    private val sessionId: Long,
    private val channelGroupId: Long,
    private val selectedGroup: LocalDate,
    private val timestamp: Long,
    private val groupTitle: String,
    private val channels: List<*>
) {
    fun load() {
        if (!fragment.isAdded || fragment.isDetached) {
            return
        }
        // Apply the result only while session, group and date are still the ones it was loaded for
        val sessionManager = fragment.sessionManager
        if (sessionManager.getActiveUserId() != sessionId) {
            return
        }
        if (fragment.currentGroupId != channelGroupId) {
            return
        }
        if (selectedGroup != fragment.selectedDate) {
            return
        }
        ChannelState.updateGroupKey(groupTitle)
        ChannelState.updateChannels(channels as List<ChaineTVEntity>)
        ChannelState.setSelectedGroupId(channelGroupId)
        // ChannelState is already filled when this callback runs.
        fragment.onGroupChannelsLoaded(channelGroupId, timestamp, "loadChannelsForGroup")
        fragment.channelsLoaded = true
        fragment.pendingGroupLoad = null
        fragment.onDateChanged(selectedGroup)
    }
}
