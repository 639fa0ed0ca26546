/*
 * Runs as a suspend block that publishes a playlist's group lists, installs the sidebar group
 * adapter, picks the starting group, then loads that group's channels and sets focus. Custom
 * groups are dropped from both lists unless custom groups are enabled. The filtered lists and a
 * request/playlist key go into the two shared Ref holders first, so the caller can read them.
 * Selection tries a system group (favorites or all) before a concrete group, and records the
 * choice in the fragment, the session manager and ChannelState before the channel loading that
 * reads activeGroupId. With no visible groups it either clears the list and refreshes EPG or
 * reports an error.
 */
package app.epg3

import android.os.SystemClock
import android.view.View
import android.widget.Toast
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import nortador.Monitor
import kotlinx.coroutines.CoroutineScope
import kotlin.jvm.internal.Ref

/**
 * Implements the suspend (CoroutineScope) -> Unit function type, so an instance can be passed
 * wherever such a block is expected; invoke only forwards to load.
 */
internal class ChannelGroupsLoader(
    private val fragment: EpgFragment,
    private val allGroups: List<GroupEntity>,
    private val visibleGroups: List<GroupEntity>,
    private val requestId: Long,
    private val playlistId: Long,
    private val resultHolder: Ref.ObjectRef<ReloadKey?>,
    private val groupHolder: Ref.ObjectRef<GroupLists?>,
    private val focusGroup: Boolean,
    private val initialGroupId: Long,
    private val rootView: View,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(p1: CoroutineScope) { p1.load() }

    suspend fun CoroutineScope.load() = with(fragment) {
        SystemClock.elapsedRealtime()
        val showCustom = EpgFragment.customGroupsEnabled()
        // Only entries whose isCustom is exactly true are removed, so a null isCustom is kept.
        // This local shadows the constructor field, so the rest of load sees the filtered list.
        val allGroups = if (showCustom) this@ChannelGroupsLoader.allGroups else this@ChannelGroupsLoader.allGroups.filterNot { it.isCustom == true }
        val providerScopedVisibleGroups = if (showCustom) visibleGroups else visibleGroups.filterNot { it.isCustom == true }
        val payload = ReloadKey(requestId, playlistId)
        // Both holders are filled before applyGroups and before any branch, so the caller gets the
        // key and lists even when no group is visible.
        resultHolder.element = payload
        groupHolder.element = GroupLists(allGroups = allGroups, visibleGroups = providerScopedVisibleGroups)
        applyGroups(payload, providerScopedVisibleGroups)

        if (providerScopedVisibleGroups.isNotEmpty()) {
            SystemClock.elapsedRealtime()
            // The adapter is kept on the fragment because the selection step below calls
            // setSelection on it once activeGroupId is known.
            channelGroupAdapter = SidebarGroupListAdapter(
                context = requireContext(),
                fragment = this,
                groups = providerScopedVisibleGroups,
                onGroupClick = EpgGroupAction(this, 0) as (GroupEntity) -> Unit,
                onGroupLongClick = EpgGroupAction(this, 1) as (GroupEntity) -> Unit,
                onSelectionChanged = EpgGroupAction(this, 4) as (GroupEntity) -> Unit,
            )
            recyclerViewChannelGroups.adapter = channelGroupAdapter
            SystemClock.elapsedRealtime()
            updateToolbar()
            SystemClock.elapsedRealtime()
            val lastConsultedGroupId = sessionManager.getConsultedLiveGroup(playlistId)
            // A group from the last watched channel counts only when no group restore is in
            // progress and a channel id above 0 was saved; otherwise -1 marks it as absent.
            val persistedGroupId = if (!restoringGroup) {
                val savedChannelId = sessionManager.getLastWatchedLiveChannel(playlistId)
                if (savedChannelId > 0L) sessionManager.getLastWatchedLiveGroup(playlistId) else -1L
            } else {
                -1L
            }
            val pendingGroupId = pendingSelection?.takeIf { it.first == playlistId }?.second
            // Priority is a pending selection for this same playlist, then the persisted group
            // unless it is -1 or 0, then the last consulted group. Example: a pending selection
            // for another playlist and a persisted 0 give lastConsultedGroupId.
            var preferredGroupId = pendingGroupId ?: persistedGroupId.takeIf { it != -1L && it != 0L } ?: lastConsultedGroupId
            // runCatching turns any exception from ChannelState into null instead of aborting the
            // load.
            val selectedGroupId = runCatching { ChannelState.getSelectedGroupId() }.getOrNull()
            val preserveRestoredGroup = restoringGroup && isGroupVisible(restoredGroupId)
            // The restored group is looked up in the full list first, then in the visible list; an
            // id of 0 or below never produces a group.
            val restoredGroup = if (restoringGroup && restoredGroupId > 0L) {
                allGroups.firstOrNull { it.id == restoredGroupId } ?: providerScopedVisibleGroups.firstOrNull { it.id == restoredGroupId }
            } else {
                null
            }

            // A system group is chosen only when custom groups are enabled. A visible restored
            // group becomes favorites only if it has the favorites id and favorites are visible;
            // any other visible restored group becomes the all group. Without one, the preferred
            // id decides in the same way.
            val systemGroupId = if (EpgFragment.customGroupsEnabled()) {
                when {
                    preserveRestoredGroup && restoredGroupId == favoritesGroupId && favoritesVisible -> favoritesGroupId

                    preserveRestoredGroup -> allGroupId

                    preferredGroupId == favoritesGroupId && favoritesVisible -> favoritesGroupId

                    preferredGroupId == allGroupId -> allGroupId

                    else -> null
                }
            } else {
                null
            }

            if (systemGroupId != null) {
                // The concrete selection is cleared with -1, and the system id is written to
                // ChannelState and the session manager instead.
                setSelectedGroup(-1L)
                isAllFavorites = systemGroupId == favoritesGroupId
                selectedGroupName = getString(
                    if (isAllFavorites) R.string.ui_all_favorites
                    else R.string.vod_group_all,
                )
                selectedGroupIsCustom = false
                skipRefresh = true
                groupsVisible = true
                isLoadingGroups = true
                runCatching { ChannelState.setSelectedGroupId(systemGroupId) }
                sessionManager.saveLastLiveGroup(playlistId, systemGroupId)
            } else {
                // Restored group first, then the preferred, last consulted and stored group, then the first visible one
                val restoredGroupIdToUse = when {
                    restoredGroup != null -> restoredGroup.id

                    allGroups.any { it.id == preferredGroupId && preferredGroupId != -1L } -> preferredGroupId

                    // This case returns the last consulted group only if it exists in allGroups. A
                    // null from any case falls through to the ChannelState selection, used only
                    // when the preferred id is not -1, and finally to the first visible group.
                    preferredGroupId != -1L && allGroups.isNotEmpty() -> lastConsultedGroupId.takeIf { sgid ->
                        allGroups.any { it.id == sgid }
                    }

                    else -> null
                }
                    ?: selectedGroupId.takeIf { sgid -> preferredGroupId != -1L && sgid != null && sgid != -1L && allGroups.any { it.id == sgid } }
                    ?: providerScopedVisibleGroups.firstOrNull()?.id

                if (restoredGroupIdToUse != null && restoredGroupIdToUse != -1L) {
                    val group = allGroups.firstOrNull { it.id == restoredGroupIdToUse }
                        ?: providerScopedVisibleGroups.firstOrNull { it.id == restoredGroupIdToUse }
                    // A group missing from both lists leaves the previous selection in place, yet
                    // activeGroupId is still saved and pushed to ChannelState below.
                    if (group != null) {
                        setSelectedGroup(group.id)
                        selectedGroupName = group.customName ?: group.originalName
                        selectedGroupIsCustom = group.isCustom
                    }
                    sessionManager.saveLastLiveGroup(playlistId, activeGroupId)
                    val gk = ChannelState.groupKey
                    ChannelState.setSelectedGroupId(activeGroupId)
                }
            }
            applyGroupSelection(playlistId)
            SystemClock.elapsedRealtime()
            updateToolbar()
            // The adapter is highlighted only for a concrete group; -1 stands for a system group
            // or no selection.
            if (activeGroupId != -1L) {
                channelGroupAdapter.setSelection(playlistId, activeGroupId)
            }
            SystemClock.elapsedRealtime()
            prepareGroupChannels(playlistId, requestId, providerScopedVisibleGroups)
            SystemClock.elapsedRealtime()
            updateToolbar()
            SystemClock.elapsedRealtime()
            refreshSelection()
            SystemClock.elapsedRealtime()
            updateToolbar()
            SystemClock.elapsedRealtime()
            Monitor.markCurrent("epg.menu.groups_committed")
            // focusGroup chooses between selectGroupAndFocus and loading the group and then
            // restoring focus. An active id that is not among the visible groups falls back to the
            // first visible group.
            if (activeGroupId != -1L) {
                val activeGroup = providerScopedVisibleGroups.firstOrNull { it.id == activeGroupId }
                if (activeGroup != null) {
                    if (focusGroup) {
                        selectGroupAndFocus(playlistId, activeGroup)
                    } else {
                        loadGroup(activeGroup)
                        restoreGroupFocus()
                    }
                } else {
                    val firstGroup = providerScopedVisibleGroups.firstOrNull()
                    if (firstGroup != null) {
                        if (focusGroup) {
                            selectGroupAndFocus(playlistId, firstGroup)
                        } else {
                            loadGroup(firstGroup)
                            restoreGroupFocus()
                        }
                    } else {
                        loadChannels(selectedDate)
                    }
                }
            } else {
                // With no concrete group, isAllFavorites, as set in the system-group branch,
                // chooses the favorites load over the all-groups channel load.
                if (isAllFavorites) {
                    loadFavoriteChannels(selectedDate)
                } else {
                    loadGroupChannels(selectedDate, true, playlistId)
                }
                if (focusGroup) {
                    // With focusGroup set, any pending group focus is dropped and the group list
                    // is marked unfocused instead of restoring focus.
                    pendingGroupFocus = null
                    setGroupListFocused(false)
                } else {
                    restoreGroupFocus()
                }
            }
            SystemClock.elapsedRealtime()
            SystemClock.elapsedRealtime()
            SystemClock.elapsedRealtime()
            updateToolbar()
            onGroupsLoaded()
            if (shouldRefreshEpg) {
                // The EPG refresh gets allGroups, not only the visible groups.
                refreshGroupsEpg(playlistId, allGroups)
            }
            // Queued through the root view, so onGroupsShown runs later and not inside load.
            rootView.post { onGroupsShown() }
        }
        else if (shouldRefreshEpg) {
            Monitor.markCurrent("epg.groups.empty")
            setUiState(ContentState)
            channelGroupAdapter?.setGroupsWithCounts(emptyList(), emptyMap())
            prepareGroupChannels(playlistId, requestId, emptyList())
            refreshSelection()
            onGroupsLoaded()
            refreshGroupsEpg(playlistId, emptyList())
            rootView.post { finishEpgLoading() }
        } else {
            // Without a refresh, an empty list is an error: both the state and the toast report
            // that no live group is visible, and the adapter is emptied if one exists.
            Monitor.markCurrent("epg.groups.empty")
            setUiState(
                ErrorState(
                    getString(R.string.error_aucun_groupe_live_visible),
                ),
            )
            Toast.makeText(
                requireContext(),
                R.string.toast_aucun_groupe_de_chaines_tv_visible,
                Toast.LENGTH_LONG,
            ).show()
            channelGroupAdapter?.setGroupsWithCounts(emptyList(), emptyMap())
            refreshSelection()
        }
    }
}
