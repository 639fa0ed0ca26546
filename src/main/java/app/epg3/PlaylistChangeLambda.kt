/*
 * Handles a change of the active playlist. It resolves a group on the IO dispatcher, then checks
 * that the fragment is attached and the request still valid. It then selects the group, publishes
 * it to swapState, persists it, and either restores a channel or displays the group. The
 * fragment's swapState is shared with other requests and is only updated while it still matches
 * this request's key: the key is replaced and pending cleared first, then pending is set again
 * once a real group is selected. The group must be selected before the header, persistence and
 * channel restoration steps, because they all read selectedGroupId.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.core.PlaylistTarget
import app.core.RequestKey
import org.threeten.bp.LocalDate

class PlaylistChangeLambda(
    val groups: List<GroupEntity>,
    val fragment: EpgFragment,
    val playlistId: Long,
    val isReload: Boolean,
    val playlist: RequestKey?,
    val source: LocalDate,
    val resultRef: Ref.ObjectRef<*>,
    val channelId: Long,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val expectedRequestKey = playlist
        val reloadPlaylist = isReload
        val expectedPlaylistId = playlistId
        val epgFragment = fragment

        // When the task yields null, the first group in the list is used. That is also null if
        // groups is empty.
        val group = withContext(
            Dispatchers.IO,
            GroupResolveTask(epgFragment, resultRef, groups, channelId, expectedPlaylistId),
        ) as GroupEntity? ?: groups.firstOrNull()
        // A detached fragment stops the block before any state is touched.
        if (!epgFragment.isAdded) return

        // Ignore le résultat si la playlist active a changé entre-temps.
        if (epgFragment.activePlaylistId != expectedPlaylistId) return
        // A request superseded by a newer reload, key or channel is dropped after the playlist
        // check.
        if (!EpgFragment.isLoadStillValid(
                reloadPlaylist,
                epgFragment,
                expectedRequestKey,
                channelId,
                expectedPlaylistId
            )
        ) return

        // With no group, the selection is reset to -1 and only the group list is refreshed. No
        // channel is restored or shown, and swapState is cleared only on a reload.
        if (group == null) {
            if (reloadPlaylist) epgFragment.swapState.clear()
            epgFragment.selectGroup(-1L)
            epgFragment.selectedGroupName = ""
            epgFragment.selectedGroupIsCustom = false
            epgFragment.refreshGroups()
            return
        }
        epgFragment.selectGroup(group.id)
        // A custom name takes precedence over the original name.
        epgFragment.selectedGroupName = group.customName ?: group.originalName
        epgFragment.selectedGroupIsCustom = group.isCustom

        // Publie la cible retenue sans encore marquer la requête comme acceptée.
        if (expectedRequestKey != null) {
            val swapState = epgFragment.swapState
            // The published key pairs the playlist with the newly selected group id.
            val publishedKey = PlaylistTarget(expectedPlaylistId, epgFragment.selectedGroupId)
            if (swapState.matches(expectedRequestKey)) {
                swapState.key = publishedKey
                swapState.pending = false
            }
        }
        epgFragment.updateHeader()
        // The group is saved in the session before ChannelState. Any exception from ChannelState
        // is swallowed, so the remaining steps still run.
        epgFragment.sessionManager.saveLastLiveGroup(expectedPlaylistId, epgFragment.selectedGroupId)
        // Persiste le groupe réellement retenu (fallback inclus).
        try {
            ChannelState.setSelectedGroupId(epgFragment.selectedGroupId)
        } catch (e: Exception) {}
        // Tab sync is skipped for -1, but the group list is refreshed in every case.
        if (epgFragment.selectedGroupId != -1L) epgFragment.syncGroupTab(epgFragment.selectedGroupId)
        epgFragment.refreshGroupList(epgFragment.selectedGroupId, true)
        // Only a reload clears an active filter and invalidates this playlist's panel cache.
        if (reloadPlaylist && epgFragment.isFilterActive) {
            epgFragment.clearFilter()
        }
        if (reloadPlaylist) {
            epgFragment.invalidatePanelCache(expectedPlaylistId)
        }

        // Restaure la dernière chaîne regardée pour cette playlist.
        val lastChannelId = epgFragment.lastChannelKey(
            epgFragment.selectedGroupId,
            expectedPlaylistId,
        )?.takeIf { it.isNotBlank() }
        // A non-blank saved channel key for this group and playlist is restored directly.
        // playlistId has the same value as expectedPlaylistId.
        if (lastChannelId != null) {
            epgFragment.restoreChannel(epgFragment.selectedGroupId, playlistId, "handleActivePlaylistChanged")
        } else {
            val currentGroup = epgFragment.selectedGroupId
            // The fallback runs only for a real playlist id, not -1.
            if (expectedPlaylistId != -1L) {
                val lastLiveGroup = runCatching {
                    epgFragment.sessionManager.getLastLiveGroup(expectedPlaylistId)
                }.getOrDefault(-1L)
                // The last channel is restored when there is no usable current group or saved
                // group, or when both groups share a category. If group 12 is in category A and
                // group 7 in category B, nothing is restored.
                val restorePlaylist = currentGroup <= 0L ||
                        lastLiveGroup == -1L ||
                        epgFragment.groupCategory(lastLiveGroup) == epgFragment.groupCategory(currentGroup)
                if (restorePlaylist) {
                    val lastChannel = runCatching {
                        epgFragment.sessionManager.getLastLiveChannel(expectedPlaylistId)
                    }.getOrDefault(-1)
                    // A failed lookup defaults to -1, which skips the restore.
                    if (lastChannel > 0) {
                        val lastWatchedGroup =
                            epgFragment.sessionManager.getLastWatchedLiveGroup(expectedPlaylistId)
                        // If the last live channel, say 42, is also the last watched channel and
                        // the groups share a category, its saved playlist is used. Otherwise the
                        // current playlist is used.
                        val historyPlaylistId = if (
                            lastChannel == epgFragment.sessionManager.getLastWatchedLiveChannel(
                                expectedPlaylistId
                            ) &&
                            epgFragment.groupCategory(currentGroup) == epgFragment.groupCategory(lastWatchedGroup)
                        ) {
                            epgFragment.sessionManager.getLastLiveChannelPlaylist(expectedPlaylistId)
                        } else {
                            expectedPlaylistId
                        }
                        // An unresolved key falls back to the plain number, such as "42".
                        val resolvedId = EpgFragment.resolveChannelKey(
                            historyPlaylistId,
                            lastChannel
                        ) ?: lastChannel.toString()
                        try {
                            ChannelState.selectChannel(resolvedId)
                        } catch (e: Exception) {
                        }
                        epgFragment.pendingChannelKey = resolvedId
                        // The channel number is kept for later only while nothing is playing;
                        // otherwise it is -1.
                        epgFragment.pendingChannelNumber = if (!epgFragment.isPlaying()) lastChannel else -1
                        epgFragment.logDebug("playlistId=$expectedPlaylistId reason=handleActivePlaylistChanged channelId=$resolvedId")
                    }
                }
            }
        }
        // Only a real group is displayed. pending is set again here after being cleared above.
        if (epgFragment.selectedGroupId != -1L) {
            if (expectedRequestKey != null) {
                val swapState = epgFragment.swapState
                if (swapState.matches(expectedRequestKey)) {
                    swapState.pending = true
                }
            }

            // A reload in EPG view opens or loads the live entry with a clamped time. Every other
            // case just shows the group.
            if (reloadPlaylist && epgFragment.viewMode == ViewMode.EPG) {
                epgFragment.liveEntryGroupId = epgFragment.selectedGroupId
                epgFragment.liveEntryTime = EpgFragment.clampEntryTime(epgFragment.liveEntryTime)
                val entryExists = epgFragment.hasLiveEntry(epgFragment.selectedGroupId, expectedPlaylistId, source)
                if (entryExists) {
                    epgFragment.openLiveEntry(
                        groupId = epgFragment.selectedGroupId,
                        playlistId = expectedPlaylistId,
                    )
                } else {
                    epgFragment.loadLiveEntry(
                        epgFragment.selectedGroupId,
                        source,
                        "liveScreenEntry",
                        epgFragment.liveEntryTime,
                        expectedPlaylistId
                    )
                }
            } else {
                epgFragment.showGroup(epgFragment.selectedGroupId, expectedPlaylistId, source)
            }
        }
    }
}
