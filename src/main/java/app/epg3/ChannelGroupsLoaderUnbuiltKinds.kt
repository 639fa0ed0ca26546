// The group load's recovered body (ChannelGroupsLoader), whose channel-load steps cannot compile here: they read members another version of EpgFragment has; set apart as they are (only the lines that moved, each under the spot of the load it came from), out of the build.
// EpgBootstrapper (EpgFragment.fetchGuideData) builds ChannelGroupsLoader, so this body is reached; it calls loadChannels, loadFavoriteChannels, loadGroupChannels, refreshGroupsEpg, setGroupListFocused and onGroupsShown and sets a Boolean pendingGroupFocus, which the tree's EpgFragment doesn't have (its pendingGroupFocus is the posted GroupLoadRunnable; its only guide load is fetchGuideData, the bootstrap that runs this loader, so the loads can't be pointed at it), so it stays here; the ChannelGroupsLoader that stays does the rest of this body with the screen's own members.
package app.epg3

import android.view.View
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

internal class ChannelGroupsLoaderUnbuiltKinds(
    private val fragment: EpgFragment,
    private val allGroups: List<GroupEntity>,
    private val playlistId: Long,
    private val focusGroup: Boolean,
    private val rootView: View,
) {
    // The else branch of the active group's check, when that group is not shown and no group is shown.
    fun activeGroupNotShown() = with(fragment) {
                        loadChannels(selectedDate)
    }

    // The else branch of the concrete-group check.
    fun noConcreteGroup() = with(fragment) {
                // With no concrete group, channels come from favorites or from the whole playlist.
                if (isAllFavorites) {
                    loadFavoriteChannels(selectedDate)
                } else {
                    loadGroupChannels(selectedDate, true, playlistId)
                }
                if (focusGroup) {
                    pendingGroupFocus = false
                    setGroupListFocused(false)
                } else {
                    restoreGroupFocus()
                }
    }

    // After the groups were shown.
    fun groupsShown() = with(fragment) {
            if (shouldRefreshEpg) {
                refreshGroupsEpg(playlistId, allGroups)
            }
            // Deferred to the view's message queue so it runs after this load has finished its
            // synchronous work.
            rootView.post { onGroupsShown() }
    }

    // No groups, with an EPG refresh asked for.
    fun noGroups() = with(fragment) {
            refreshGroupsEpg(playlistId, emptyList())
    }
}
