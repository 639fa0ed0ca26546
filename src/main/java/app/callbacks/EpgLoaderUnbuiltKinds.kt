// Kinds of EpgLoader that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.callbacks

import com.albevo.wave_iptv.entity.GroupEntity
import app.epg3.SidebarGroupListAdapter
import app.epg3.GroupPositionCache
import app.groups.ParentalFilter
import app.prefs.Prefs
import app.settings.SettingsStore
import app.sync3.SyncManager
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ui.activities.CustomGroupManagementActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.coroutines.cancellation.CancellationException

/**
 * Suspending work picked by caseIndex. owner and payload are cast to each case's own types, and
 * groupId, timestamp and offset change meaning per case: ids, a request stamp, a position or a
 * page offset.
 */
internal class EpgLoaderUnbuiltKinds(
    private var caseIndex: Int,
    private var owner: Any?,
    private var groupId: Long,
    private var timestamp: Long,
    private var offset: Int,
    private var payload: Any?
) {
    /**
     * Case 0 returns a section page, case 1 returns a repository result, and cases 3, 4 and the
     * default return Unit. Every other caseIndex, 2 included, runs the default branch.
     */
    suspend fun run(): Any? {
        return when (caseIndex) {
            // Case 0 - loads one page of a section
            0 -> {
                val syncManager = owner as SyncManager
                val type = payload as ChannelTab
                // A manager that is not ready yields the empty page for the requested offset and
                // never starts a load.
                if (!syncManager.isReady()) {
                    SyncManager.emptyPage(offset)
                } else {
                    val hasNearby = SettingsStore.isSectionFiltered(syncManager.context, groupId)
                    // The section's filtered setting feeds buildGroupMap. The resulting config
                    // reaches only the history loader (ordinal 1).
                    val config = SyncManager.buildGroupMap(syncManager, groupId, timestamp, hasNearby)
                    // Ordinal 0 pages channels and ordinal 1 pages history. Any other tab gets an
                    // empty page whose offset is clamped to zero, so -5 becomes 0, and whose size
                    // is 0.
                    val result = when (type.ordinal) {
                        0 -> syncManager.loadPage(groupId, offset, ChannelPageLoader(syncManager, groupId, timestamp))
                        1 -> syncManager.loadPage(
                            groupId,
                            offset,
                            HistoryLambda(syncManager, groupId, timestamp, config, 0)
                        )
                        else -> {
                            val empty = emptyList<TvMyWaveItem>()
                            TvMyWaveSectionPage(empty, false, offset.coerceAtLeast(0), empty.size)
                        }
                    }
                    // The parental filter for this group is built after the load, from the
                    // manager's current content settings.
                    val filter = ParentalFilter.create(syncManager.contentSettings(), groupId, null, false, false)
                    // The manager may have been reset while the page was loading
                    if (syncManager.isReady()) {
                        // copy keeps the page's other fields and replaces only its items with
                        // those the filter allows.
                        result.copy(items = filter.apply(result.items))
                    } else {
                        SyncManager.emptyPage(offset)
                    }
                }
            }

            // Case 1 - loads repository data for a string filter
            1 -> {
                val activity = owner as CustomGroupManagementActivity
                // If the activity cannot load, this case returns an empty list and never touches
                // the repository.
                if (!activity.canLoad()) {
                    emptyList<Any>()
                } else {
                    val repo = activity.repository
                    val uid = activity.selectedPlaylistId
                    val filter = payload as String
                    // The repository read runs on the IO dispatcher, with timestamp and groupId
                    // passed as its first and last arguments.
                    withContext(Dispatchers.IO) {
                        repo.loadPlaylistsForUser(timestamp, uid, filter, groupId)
                    }
                }
            }

            // Case 3 - loads the channel catalog in the background
            3 -> {
                val yf = payload as GroupEntity
                val fragment = owner as EpgFragment

                val pair = try {
                    withContext(Dispatchers.IO) {
                        fragment.loadChannelCatalog(yf, groupId)
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    return Unit
                }

                // The result is dropped if, during the load, the fragment switched to another
                // source, another group or a newer request, or was removed.
                if (fragment.currentSource == yf) {
                    val session = fragment.sessionManager
                    // Only apply the result if it still belongs to the current request
                    if (session.currentGroupId() == groupId && fragment.requestTracker.isLatest(timestamp) &&
                        fragment.isAdded
                    ) {
                        // A null result reports a missing catalog. Otherwise the catalog is stored
                        // with its source entity before the ready event is dispatched, so handlers
                        // of that event can read it.
                        if (pair == null) {
                            fragment.onChannelCatalogMissing()
                        } else {
                            fragment.channelCatalog = Pair(yf, pair)
                            fragment.dispatchEvent("channelCatalogReady")
                        }
                    }
                }
                Unit
            }

            // Case 4 - builds the group list adapter
            4 -> {
                // payload is the group list. It is a var because a header item may be put in front
                // of it.
                var list = payload as List<Any?>
                val fragment = owner as EpgFragment
                // A fragment that is not added, is detached, has no context, or is in
                // grouped_by_playlist mode gets no new adapter.
                if (!fragment.isAdded || fragment.isDetached) return Unit

                val context = fragment.context ?: return Unit

                val playlistsMode = "grouped_by_playlist" == Prefs.groupingMode(context)
                if (playlistsMode) return Unit

                // timestamp serves as the default playlist id for the header. A saved group
                // selection from the active playlist replaces it with the selection's id.
                var playlistId = timestamp
                // Any exception from the position cache, the selection lookup or the header check
                // is swallowed. The list keeps whatever it held at that point, and the adapter is
                // still built.
                try {
                    GroupPositionCache.record(groupId, timestamp, fragment.activePlaylistId, offset)
                    val selection = fragment.lastGroupSelection()?.takeIf { it.playlistId == fragment.activePlaylistId }
                    if (selection != null) {
                        playlistId = selection.id
                    }

                    // When the offset check or the pinned-header check passes, the header is
                    // prepended and becomes item 0.
                    if (fragment.shouldShowHeader(offset) || EpgFragment.hasPinnedHeader(playlistId, fragment)) {
                        list = listOf(fragment.createHeaderItem(playlistId)) + list
                    }
                } catch (e: Exception) {
                }

                fragment.groupsLoading = false
                val adapter = SidebarGroupListAdapter(
                    fragment.requireContext(),
                    fragment,
                    list,
                    fragment::onGroupClicked,
                    fragment::onGroupLongClicked,
                    fragment::onGroupFocused,
                    fragment::onGroupMenuRequested
                )

                fragment.groupAdapter = adapter
                // The adapter is stored on the fragment first, so currentAdapter below reads it
                // back even when the recycler view is null.
                fragment.groupRecyclerView?.adapter = adapter

                fragment.showLoading(false)
                // Focus moves to position 0 before the selection is restored.
                if (fragment.focusFirstGroup) {
                    fragment.focusGroupAt(0)
                }
                // With the restore flag or TV mode set, the lookup may find a selected group. A
                // result of -1 means none, and the selection is cleared.
                val targetId = fragment.findSelectedGroupId(list, fragment.restoreSelection || fragment.isTvMode())

                val currentAdapter = fragment.groupAdapter
                if (targetId != -1L) {
                    currentAdapter?.selectById(targetId)
                } else {
                    currentAdapter?.setSelection(null, null)
                }
                Unit
            }

            else -> {
                // Default case: payload is the fragment. Groups load on the caller's dispatcher,
                // and the result and position are then handed to EpgLoader on Main.
                val fragment = payload as EpgFragment
                try {
                    val result = fragment.loadGroups(groupId, timestamp)

                    // If the position lookup fails, position stays 0 and the handoff still runs.
                    var position = 0
                    try {
                        position = fragment.findGroupPosition(groupId, timestamp)
                    } catch (error: Exception) {
                    }

                    withContext(Dispatchers.Main) {
                        EpgLoader(fragment, groupId, timestamp, position, result).run()
                    }
                } catch (e: Exception) {
                    // Any failure of the load or the handoff shows the groups error for this
                    // timestamp on Main.
                    withContext(Dispatchers.Main) {
                        fragment.showGroupsError(timestamp)
                    }
                }
                Unit
            }
        }
    }
}
