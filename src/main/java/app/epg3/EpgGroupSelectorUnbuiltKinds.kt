// Kinds of EpgGroupSelector that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wavetvplayer.R
import kotlin.collections.unsigned.CommonHelpers
import kotlin.jvm.internal.Ref
import app.core.RequestKey
import coroutines.CoroutineLauncher
import org.threeten.bp.LocalDate

/**
 * Function2 that receives the all-groups and visible-groups lists and picks the group to show,
 * restoring favourites mode or choosing a concrete group for channel loading.
 */
class EpgGroupSelectorUnbuiltKinds : Function2<Any?, Any?, Unit> {
    /**
     * The only constructor sets branch to 0.
     */
    val branch: Int
    val target: Any
    val id: Long
    val sourceId: Long
    val flag: Boolean
    /**
     * Stored untyped and cast back to RequestKey in selectGroup.
     */
    val request: Any?
    val callback: Any?

    constructor(
        fragment: EpgFragment,
        id: Long,
        flag: Boolean,
        request: RequestKey?,
        callback: PendingFocusRequest?,
        sourceId: Long,
    ) {
        this.branch = 0
        this.target = fragment
        this.id = id
        this.flag = flag
        this.request = request
        this.callback = callback
        this.sourceId = sourceId
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?, p2: Any?) {
        when (this.branch) {
            // p1 is taken as all groups and p2 as visible groups; any branch other than 0 does
            // nothing.
            0 -> selectGroup(p1 as List<GroupEntity>, p2 as List<GroupEntity>)
        }
    }

    private fun selectGroup(groups: List<GroupEntity>, visibleGroups: List<GroupEntity>) {
        val fragment0 = this.target as EpgFragment
        val requestKey = this.request as RequestKey?
        val focusRequest = this.callback as PendingFocusRequest?
        val flag = this.flag
        val sourceId = this.sourceId
        val ownerId = this.id
        // Returns early when EpgFragment.isSelectionCurrent reports false for these stored values.
        if (!EpgFragment.isSelectionCurrent(flag, fragment0, requestKey, sourceId, ownerId)) return
        val date =
            fragment0.selectedDate ?: LocalDate.now()
        val allFavoritesId = fragment0.allFavoritesGroupId
        val requestTracker = fragment0.groupRequestTracker
        // With no visible groups, fallback groups are shown if available; otherwise an error state
        // and a toast are set, and the tracker is cleared only when flag is set.
        if (visibleGroups.isEmpty()) {
            if (fragment0.hasFallbackGroups(ownerId)) {
                fragment0.setGroupState(GroupsReady)
                fragment0.showAllGroups(ownerId, groups)
            } else {
                val string = fragment0.getString(R.string.error_aucun_groupe_live_visible)
                fragment0.setGroupState(ErrorState(string))
                if (flag) {
                    requestTracker.clear()
                }
                CommonHelpers.toastFragmentString(fragment0, R.string.toast_aucun_groupe_de_chaines_tv_visible, fragment0.requireContext(), 1)
            }
        } else {
            // A pending restore counts only when flag is set and its first value equals ownerId;
            // otherwise the session manager's resume group for the owner is used.
            val groupId = run {
                val saved = when {
                    flag -> fragment0.pendingGroupRestore?.takeIf { it.first == ownerId }?.second
                    else -> null
                }

                saved
                    ?: fragment0.sessionManager.getLiveResumeGroup(ownerId)
            }
            val restoreFavorites = EpgFragment.isFavoritesRestoreEnabled()
            // Favourites are restored only when enabled and the group is a favourites group; for
            // the all-favourites id at least one favourite must exist, else the normal path below
            // runs.
            if (restoreFavorites && fragment0.isFavoritesGroup(groupId) &&
                (groupId != allFavoritesId || fragment0.hasAnyFavorites())
            ) {
                run {
                    fragment0.favoritesMode = true
                    fragment0.allFavoritesMode = groupId == allFavoritesId
                    fragment0.setFavoritesMode(true)
                    // In favourites mode the ordinary group selection is cleared to -1.
                    fragment0.setSelectedGroupId(-1)
                    val string = fragment0.getString(
                        if (fragment0.allFavoritesMode) {
                            R.string.ui_all_favorites
                        } else {
                            R.string.favoris
                        },
                    )
                    fragment0.selectedGroupTitle = string
                    fragment0.titleOverridden = false
                    fragment0.favoritesOwnerId = ownerId
                    fragment0.favoritesRestored = true
                    // A failure from ChannelState is ignored so the rest of the restore still
                    // runs.
                    try {
                        ChannelState.setSelectedGroupId(groupId)
                    } catch (_: Exception) {
                    }
                    fragment0.sessionManager.saveLastLiveGroup(ownerId, groupId)
                    fragment0.loadChannels(groupId)
                    if (flag && fragment0.isGroupPanelOpen) {
                        fragment0.closeGroupPanel()
                    }
                    if (flag) {
                        fragment0.focusGroupList(ownerId)
                    }
                    // The tracker is marked pending only when this request's key matches it.
                    if (requestKey != null && requestTracker.matches(requestKey)) {
                        requestTracker.pending = true
                    }
                    if (fragment0.allFavoritesMode) {
                        fragment0.loadAllFavorites(date, true, ownerId)
                    } else {
                        fragment0.loadFavorites(date, true, ownerId)
                    }
                }
            } else {
                val lastGroupId = groupId
                val ref = Ref.ObjectRef<Long?>()
                var focusedGroup: Long? = null
                // A focus request wins if its group is not a favourites group and exists among all
                // groups.
                if (focusRequest != null) {
                    val focusGroupId = focusRequest.groupId
                    if (!fragment0.isFavoritesGroup(focusGroupId)) {
                        val any = groups.any { it.id == focusGroupId }
                        focusedGroup = if (any) focusGroupId else null
                    }
                }
                if (focusedGroup != null) {
                    ref.element = focusedGroup
                } else if (lastGroupId != -1L) {
                    val any = groups.any { it.id == lastGroupId }
                    if (any) {
                        ref.element = lastGroupId
                    }
                }
                // A candidate that is not among the visible groups is dropped.
                if (ref.element != null) {
                    val none = visibleGroups.none { it.id == ref.element }
                    if (none) {
                        ref.element = null
                    }
                }
                // Falls back to the first visible group. Example: focus group 7 hidden and
                // restored id -1 give the first visible group's id.
                if (ref.element == null) {
                    val entity = visibleGroups.firstOrNull()
                    ref.element = entity?.id
                }
                val element = ref.element
                // No usable group: the selection is reset to -1 with an empty title, and channels
                // load without a group.
                if (element == null || element == -1L) {
                    if (flag) {
                        requestTracker.clear()
                    }
                    fragment0.setSelectedGroupId(-1)
                    fragment0.selectedGroupTitle = ""
                    fragment0.titleOverridden = false
                    fragment0.loadChannels()
                } else {
                    // The chosen id travels in ref to PlaylistChangeLambda, launched in the
                    // fragment's view lifecycle scope.
                    CoroutineLauncher.launch(
                        CommonHelpers.viewLifecycleScope(fragment0),
                        null,
                        PlaylistChangeLambda(visibleGroups, fragment0, ownerId, flag, requestKey, date, ref, sourceId),
                        3,
                    )
                }
            }
        }
    }
}
