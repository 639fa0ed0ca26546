// Kinds of GroupSelectionHandler that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R

/**
 * Applies a loaded list of live groups (the second argument) to an EpgFragment, with groupId
 * holding the playlist id. Kind 0 ends the group-loading state, then selects the first group with
 * a positive id that is not custom: it shows an error when there is none, and otherwise saves the
 * group as the playlist's last live group, shows its channels and loads its guide. Kind 1 first
 * resumes a pending guide request for the same playlist. Failing that, once the screen is resumed
 * and focused, it reopens the saved group or the first one. Any other kind does nothing.
 */
class GroupSelectionHandlerUnbuiltKinds(
    val owner: Any,
    val groupId: Long,
    val kind: Int,
) : Function2<Any?, Any?, Unit> {
    /**
     * p1 is never read. p2 is cast to List<GroupEntity> without a check, so any other argument
     * fails with a ClassCastException.
     */
    override fun invoke(p1: Any?, p2: Any?) {
        when (kind) {
            0 -> {
                val fragment = owner as EpgFragment
                val playlistId = groupId
                // First real, non-custom live group
                val first = (p2 as List<GroupEntity>).firstOrNull { it.id > 0L && !it.isCustom }
                fragment.isLoadingGroups = false
                if (first == null) {
                    fragment.showError(
                        ErrorState(
                            fragment.getString(R.string.error_aucun_groupe_live_visible),
                        ),
                    )
                } else {
                    fragment.setSelectedGroupId(first.id)
                    fragment.selectedGroupName = first.customName ?: first.originalName!!
                    fragment.selectedGroupIsCustom = false
                    // Saved per playlist so that kind 1 can restore it through getLastLiveGroup.
                    fragment.sessionManager.saveLastLiveGroup(playlistId, first.id)
                    // A failure while updating ChannelState is swallowed, so the channels are
                    // still shown and the guide still loads.
                    runCatching {
                        ChannelState.setSelectedGroupId(first.id)
                        ChannelState.updateGroupKey(fragment.selectedGroupName)
                    }
                    fragment.onGroupSelected(first.id)
                    EpgFragment.showGroupChannels(fragment, first.id, true, 4)
                    fragment.loadGuide(first.id, playlistId, fragment.guideState)
                }
                return
            }

            1 -> {
                val fragment = owner as EpgFragment
                val forPlaylist = groupId
                val groups = p2 as List<GroupEntity>
                // The request is resumed only when one is stored but not already pending, and only
                // for this playlist while the fragment is resumed; otherwise the normal restore
                // below runs.
                if (groups.isNotEmpty() && fragment.pendingGuideRequest.hasRequest() && !fragment.pendingGuideRequest.pending) {
                    if (fragment.pendingGuideRequest.key?.playlistId == forPlaylist && fragment.isResumed) {
                        fragment.resumePendingGuide(forPlaylist, true)
                        return
                    }
                }
                if (fragment.view == null) return
                // Any view lifecycle state below RESUMED, such as STARTED, leaves the selection
                // unchanged.
                if ((fragment.viewLifecycleOwner.lifecycle as LifecycleRegistry).currentState.compareTo(Lifecycle.State.RESUMED) < 0) return
                val hasWindow = fragment.activity?.window?.decorView?.hasWindowFocus() ?: false
                if (!hasWindow || fragment.isSelectionLocked || fragment.pendingSelectionId > 0L) {
                    return
                }
                // Restore the last selected group, falling back to the first one
                val savedId = fragment.sessionManager.getLastLiveGroup(forPlaylist)
                // If savedId matches no group, the first group is used; an empty list returns
                // without selecting anything.
                val target = groups.firstOrNull { it.id == savedId } ?: groups.firstOrNull() ?: return
                fragment.setSelectedGroupId(target.id)
                fragment.selectedGroupName = target.customName ?: target.originalName ?: ""
                fragment.selectedGroupIsCustom = target.isCustom
                fragment.channelGroupAdapter.selectGroup(target.playlistId, target.id)
                fragment.openGroup(target)
                return
            }
        }
    }
}
