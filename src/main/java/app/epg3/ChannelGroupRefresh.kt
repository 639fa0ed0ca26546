/*
 * Applies freshly loaded channel groups to the EPG fragment's drawer, but only while the reload
 * identified by startNs and entry is still current; otherwise it returns false and changes
 * nothing. On success it hands the groups to the fragment, creates or updates the group adapter,
 * repairs the selected group, restores focus to the previously focused row and publishes a
 * DrawerGroupsResult to the queued callbacks. The focus snapshot must be taken before the adapter
 * changes, because it reads view holders of the old list.
 */
package app.epg3

import androidx.recyclerview.widget.LinearLayoutManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity

class ChannelGroupRefresh(
    private val fragment: EpgFragment,
    private val startNs: Long,
    private val entry: ReloadKey,
    private val channels: List<Any>,
    private val groups: List<GroupEntity>,
    private val groupMap: Map<String, List<ProgramGuideSchedule>>,
    private val forceRefresh: Boolean
) {

    operator fun invoke(): Boolean {
        val fragment = fragment
        // A newer reload has replaced this one, so it returns before touching any state.
        if (!fragment.isReloadCurrent(startNs, entry)) {
            return false
        }

        val entryUserId = entry.userId
        val entryPlaylistId = entry.playlistId
        ChannelState.setProvider(entryUserId, entryPlaylistId)

        fragment.onGroupsLoaded(entry, groups)

        // Channels are pushed only on a forced refresh; otherwise the fragment keeps its current
        // channel list.
        if (forceRefresh) {
            fragment.refreshChannels(entryPlaylistId, channels)
        }

        val p = fragment.channelGroupAdapter
        // Equal groups mean rows keep their places, so no focus snapshot is taken and only the
        // group-to-schedule map is refreshed below.
        val dataIsSame = p != null && EpgFragment.haveSameGroups(p.groups, groups)

        // Remember the focused group so focus can be restored after the list changes.
        val focusSnapshot: DrawerFocusSnapshot? = if (dataIsSame) {
            null
        } else {
            val adapter = fragment.channelGroupAdapter
            val recyclerView = fragment.recyclerViewChannelGroups
            // A snapshot is only taken while the drawer panel is visible and its views exist;
            // otherwise there is no focus to restore.
            if (adapter != null && recyclerView != null && fragment.channelGroupsContainer != null &&
                fragment.groupsPanelState().isVisible()
            ) {
                // Focus may sit on a child inside a row, so the containing item view and its
                // holder are looked up first.
                val keyView = recyclerView.findFocus()
                val keyOwner = keyView?.let { recyclerView.findContainingItemView(it) }
                val keyHolder = keyOwner?.let {
                    recyclerView.findContainingViewHolder(it)
                }
                keyHolder?.let { holder ->
                    val position = holder.bindingAdapterPosition
                    // -1 is RecyclerView's NO_POSITION, seen for a holder not bound to a current
                    // position; no snapshot is kept then.
                    if (position != -1) {
                        adapter.keyAt(position)?.let { stableKey ->
                            DrawerFocusSnapshot(
                            stableKey,
                                position,
                                (recyclerView.layoutManager as? LinearLayoutManager)?.let {
                                // Row top relative to the list's top padding, e.g. top 120 with
                                // padding 20 gives 100; only computed for LinearLayoutManager so
                                // the row can return to the same height.
                                holder.itemView.top - recyclerView.paddingTop
                            })
                        }
                    } else {
                        null
                    }
                }
            } else {
                null
            }
        }

        // No adapter yet creates one; same groups only swaps the schedule map; changed groups
        // resubmit the whole list.
        if (fragment.channelGroupAdapter == null) {
            fragment.setupChannelGroupAdapter(groups, groupMap)
        } else if (dataIsSame) {
            fragment.channelGroupAdapter?.updateGroupMap(groupMap)
        } else {
            fragment.channelGroupAdapter?.submitGroups(groups, groupMap)
        }

        val p2 = fragment.channelGroupAdapter
        if (p2 != null) {
            if (!fragment.keepGroupSelection) {
                // A selection id of 0 or less is left alone unless the list is empty; an empty
                // list always reaches the reset path, since no group can match.
                if (fragment.selectedGroupId > 0 || groups.isEmpty()) {
                    val selectedGroup =
                        groups.firstOrNull { it.id == fragment.selectedGroupId }
                    if (selectedGroup != null) {
                        // Name falls back from custom name to original name to the name already
                        // stored on the fragment.
                        val displayName =
                            selectedGroup.customName
                                ?: (selectedGroup.originalName ?: fragment.selectedGroupName)
                        fragment.selectedGroupName = displayName
                        fragment.selectedGroupIsCustom = selectedGroup.isCustom
                        runCatching { ChannelState.updateGroupKey(displayName) }
                    } else {
                        // The selected group is gone, so selection moves to the first group, or to
                        // -1 when there are no groups.
                        val firstGroup = groups.firstOrNull()
                        val droppedSelectionId = -1L
                        fragment.selectGroup(firstGroup?.id ?: droppedSelectionId)
                        fragment.selectedGroupName = firstGroup?.let {
                            (it.customName ?: it.originalName)
                        } ?: ""
                        fragment.selectedGroupIsCustom = firstGroup?.isCustom ?: false
                        var savedGroupId: Long = droppedSelectionId
                        if (firstGroup == null) {
                            // With no groups, channels and group key are cleared and -1 is saved
                            // as the last live group; runCatching keeps a failing update from
                            // stopping the refresh.
                            runCatching {
                                ChannelState.updateChannels(listOf())
                                ChannelState.setSelectedGroupId(droppedSelectionId)
                                ChannelState.updateGroupKey("")
                            }
                            val lastGroupId = fragment.sessionManager
                            val playlistId =
                                lastGroupId.getActivePlaylistId()
                            // -1 means no active playlist, so nothing is saved.
                            if (playlistId != -1L) {
                                lastGroupId.saveLastLiveGroup(playlistId, savedGroupId)
                            }

                        } else {
                            runCatching {
                                ChannelState.setSelectedGroupId(
                                    firstGroup.id
                                )
                            }
                            runCatching { ChannelState.updateGroupKey(fragment.selectedGroupName) }
                            val access = fragment.sessionManager
                            val playlistId =
                                access.getActivePlaylistId()
                            if (playlistId != -1L) {
                                savedGroupId = firstGroup.id
                                access.saveLastLiveGroup(playlistId, savedGroupId)
                            }

                        }
                    }
                }
            }

            // Runs whenever an adapter exists, whether or not the selection was changed above.
            fragment.onGroupsApplied(entryPlaylistId, groups, groupMap)
        }

        // Bring the previously focused group back into view and focus it.
        if (focusSnapshot != null) {
            val adapter = fragment.channelGroupAdapter
            if (adapter != null && adapter.itemCount > 0) {
                // Prefers the row's stable key in the new list; if that key is gone, the old index
                // is clamped, e.g. position 9 in a 5-row list becomes 4.
                val positionChosen =
                    adapter.indexOfKey(focusSnapshot.stableFocusKey).takeIf { it != -1 }
                        ?: focusSnapshot.fallbackPosition.coerceIn(0, adapter.itemCount - 1)
                val recyclerView = fragment.recyclerViewChannelGroups!!
                val layoutManager = recyclerView.layoutManager
                val topOffset = focusSnapshot.topOffset
                if (layoutManager is LinearLayoutManager && topOffset != null) {
                    layoutManager.scrollToPositionWithOffset(positionChosen, topOffset)
                } else {
                    layoutManager?.scrollToPosition(positionChosen)
                }

                // Focus is requested after the scroll has had a layout pass, since
                // findViewHolderForAdapterPosition can return null for a row not yet laid out.
                recyclerView.post(
                    Runnable {
                        fragment.recyclerViewChannelGroups
                            ?.findViewHolderForAdapterPosition(positionChosen)
                            ?.itemView
                            ?.requestFocus()
                    }
                )
            }
        }

        val result = DrawerGroupsResult(channels, groups)
        fragment.groupsResult = result
        // Copied and cleared before running, so each queued callback runs once and callbacks
        // queued during the loop wait for the next refresh.
        val pending = fragment.pendingGroupCallbacks.toList()
        fragment.pendingGroupCallbacks.clear()

        for (callback in pending) {
            // A throwing callback is swallowed so the remaining ones still run.
            runCatching { callback(result.allGroups, result.visibleGroups) }
        }
        return true
    }

}
