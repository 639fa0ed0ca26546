// Kinds of EpgSelectCallback that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
// (The "else" kind, 5, the programme reminder of the guide's options popup, is back in EpgSelectCallback.)
package app.epg3

import androidx.recyclerview.widget.RecyclerView
import stalker.CatalogRegistry
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import org.threeten.bp.LocalDate

/**
 * Dispatches by kind to one of four fragment callbacks. token ties the call to the request or
 * render it was made for. payload carries the kind's argument and is cast inside each branch, so a
 * payload of the wrong type fails with a ClassCastException; any other kind returns Unit.
 */
class EpgSelectCallbackUnbuiltKinds(
    val kind: Int,
    val fragment: EpgFragment,
    val token: Long,
    val payload: Any?
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            0 -> {
            val recyclerView = payload as RecyclerView?
            recyclerView?.let {
                // The row's stored render token must equal token, so a row rebound by a later
                // render answers false. A null RecyclerView, or a row with no Long token, also
                // gives false.
                val id = fragment.rowRenderTokens[it] as? Long
                id == token && it.E
            } ?: false
            }
            1 -> {
            val entity = payload as GroupEntity
            // The group is acted on only while the menu is unlocked, only if it is not custom or
            // custom groups are enabled, and only if its selection is not stale against token.
            if (!fragment.menuLocked && (!entity.isCustom || EpgFragment.customGroupsEnabled()) &&
                !fragment.isSelectionStale(entity.id, token)
            ) {
                // The group's own playlistId is used unless it is -1. In that case
                // playlistIdForGroup is asked, with -1 passed as its default.
                val fallbackGroupId = entity.playlistId.takeIf { it != -1L }
                    ?: fragment.playlistIdForGroup(entity.id, -1L)
                val useProgramMapForMenu = fragment.usesProgramMap()
                val displayedGroupId = fragment.displayedGroupId()
                val displayed =
                    if (!useProgramMapForMenu && !fragment.isLoading &&
                        displayedGroupId == fragment.menuGroupKey(entity.id)
                    ) {
                        // A guide loaded from another playlist counts as not displayed:
                        // loadedPlaylistId 7 with fallbackGroupId 3 gives false. If either id is
                        // -1, this check is skipped.
                        if (fallbackGroupId != -1L && fragment.loadedPlaylistId != -1L &&
                            fragment.loadedPlaylistId != fallbackGroupId
                        ) {
                            false
                        } else {
                            // Otherwise the shown group is reused only when no reload is pending,
                            // the content state is showing and the guide is visible. The group
                            // must also need no recovery, or recoveryCheck must return true; a
                            // null recoveryCheck counts as false.
                            val menuReadyForEmptyBodyRecovery =
                                !fragment.hasPendingReload && fragment.currentState == ContentState && fragment.isGuideVisible
                            menuReadyForEmptyBodyRecovery &&
                                (!fragment.needsRecovery(entity.id) || fragment.recoveryCheck?.invoke() == true)
                        }
                    } else {
                        false
                    }
                val alreadyRenderedForFactList =
                    !useProgramMapForMenu && fragment.isGroupRendered(entity.id, fallbackGroupId, fragment.selectedDate)
                // Either test skips the reload. The menu entry is deselected, today's window is
                // shifted to now, and the already loaded group is selected in place.
                if (displayed || alreadyRenderedForFactList) {
                    fragment.logEpg("group=${entity.id} alreadyRendered=$alreadyRenderedForFactList displayed=$displayed")
                    fragment.groupMenu?.deselectGroup(entity.id)
                    if (fragment.selectedDate == LocalDate.now()) fragment.guideState?.shiftWindow(System.currentTimeMillis())
                    fragment.selectLoadedGroup(
                        groupId = entity.id,
                        requestId = fallbackGroupId
                    )
                    fragment.finishMenuSelection("integratedMenu:skipReload")
                } else {
                    // Otherwise the group is made current before loadGroup runs, named by
                    // customName or else originalName, and token is passed along with the load.
                    fragment.prepareGroupLoad(entity.id)
                    fragment.currentGroupName = entity.customName ?: entity.originalName
                    fragment.setCurrentGroup(entity.id, entity)
                    fragment.groupMenu?.deselectGroup(entity.id)
                    fragment.loadGroup(
                        groupId = entity.id,
                        date = fragment.selectedDate,
                        reason = "integratedMenuFocus",
                        token = token,
                        requestId = fallbackGroupId
                    )
                }
            }
            Unit
            }
            2 -> {
            val callback = payload as ProgramPublishCheck
            // True only when the callback passes, token is still the current request, and the
            // activity's focused view lies inside guideContainer. No activity or no focused view
            // gives false.
            callback() && fragment.isRequestCurrent(token) && fragment.activity?.currentFocus?.let {
                EpgFragment.isViewInside(
                    it,
                    fragment.guideContainer
                )
            } == true
            }
            3 -> {
            val channelIds = payload as List<*>
            // The catalog is fetched or created for token and given the channels with these ids.
            // With no channel source, it gets an empty list.
            val appliedCatalog = CatalogRegistry.getOrCreate(fragment.requireContext(), token)
            appliedCatalog.applyChannels(appliedCatalog.channelSource()?.getChannelsByIds(channelIds) ?: emptyList())
            }
            else -> Unit
        }
    }
}
