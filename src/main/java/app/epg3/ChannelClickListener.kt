/*
 * Handles a tap on a channel history row, and actionType picks between starting playback and
 * removing the row. For playback, the adapter's item click listener is cast to EpgPlayerListener
 * to reach the EpgFragment and its source params. From these and the clicked ProgramProgress it
 * resolves a stream URL, a schedule entry, a target group id and a group, then builds a
 * PlaybackRequest wrapped in PlaybackParams. It saves the provider, group and channel selection in
 * ChannelState and the session manager, and only then opens the playback screen. For removal, it
 * drops the matching row from the adapter and deletes the channel through ChannelHistoryManager,
 * or reloads the whole history when no row matches.
 */
package app.epg3

import android.view.View
import android.widget.Toast
import androidx.media3.effect.ViewActionTask
import app.core.PlaylistUtils
import app.playback.NavigationTarget
import app.playback.PlaybackMode
import app.playback.PlaybackParams
import app.playback.PlaybackRequest
import app.playback.PlayerPanel
import app.shared.FragmentAction
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R

// Click listener for a channel history item: opens the channel or removes it from history
class ChannelClickListener(
    val holder: ChannelHistoryAdapter,
    val selection: ProgramProgress,
    val actionType: Int  // 0 = open channel, otherwise remove from history
) : View.OnClickListener {

    /**
     * Only actionType 0 starts playback; every other value goes to the removal branch.
     */
    override fun onClick(view: View) {
        when (actionType) {
            0 -> {
                // Primary item click - open channel
                val clickListener = holder.itemClickListener
                // With no item click listener there is no fragment to reach, so the click is
                // ignored; the next cast throws if the listener is not an EpgPlayerListener.
                if (clickListener == null) return
                val listener = clickListener as EpgPlayerListener
                val fragment = listener.fragment
                val sourceParams = listener.listener
                val favoritesId = fragment.favoritesGroupId
                // Returns silently when the fragment refuses interaction or the current playlist
                // group cannot be selected for these source params.
                if (!EpgFragment.canInteract() || !fragment.isGroupSelectable(fragment.currentPlaylistGroup, sourceParams)) return
                // A null channel shows an error toast and stops before any URL work.
                val channel = selection.channel ?: run {
                    fragment.showToast(R.string.toast_erreur_chane_slectionne_invalide)
                    return
                }

                // launchParams stays null when interaction is blocked, the fragment has no context
                // or the channel has no non-blank URL, and null leads to the toast below.
                val launchParams = if (EpgFragment.canInteract() && fragment.context != null) {
                    fragment.getChannelUrl(channel)?.takeIf { it.isNotBlank() }?.let { rawUrl ->
                        val resolvedUrl = fragment.resolveUrl(rawUrl) ?: rawUrl
                        // The entry built from the selection's title, description and times is
                        // tried first; if it is null a fallback entry is built, so schedule is
                        // never null below.
                        val schedule = fragment.buildProgramEntry(channel, resolvedUrl, selection.title, selection.description, selection.startTime, selection.endTime)
                            ?: fragment.buildFallbackProgramEntry(channel, resolvedUrl)
                        val program = schedule.program

                        val title = schedule.displayTitle
                        val timeRange = fragment.getTimeRange(schedule)
                        val actualGroupId = sourceParams.actualGroupId
                        val groupPlaylistId = sourceParams.groupPlaylistId
                        val requestedGroupId = sourceParams.requestedGroupId
                        // A null lastSeen becomes -1L, which the when below sends to the -999L
                        // branch.
                        val lastSeen = channel.lastSeen ?: -1L

                        // The first matching case wins. Example: favoritesId 2, actualGroupId 5,
                        // requestedGroupId 7, lastSeen 0, not from favorites gives 7, because
                        // lastSeen 0 passes none of the lastSeen cases. Any positive lastSeen
                        // beats the requested and actual ids.
                        val targetGroupId: Long = when {
                            actualGroupId == favoritesId || requestedGroupId == favoritesId -> favoritesId

                            lastSeen == -999L || lastSeen == -1L -> -999L

                            lastSeen > 0L -> lastSeen

                            sourceParams.isFromFavorites || actualGroupId == -999L -> -999L

                            requestedGroupId > 0L -> requestedGroupId

                            actualGroupId > 0L -> actualGroupId

                            else -> {
                                // When no id is positive, the fragment's fallbackGroupId is used
                                // if positive, otherwise -1L.
                                val fallback = fragment.fallbackGroupId
                                if (fallback > 0L) fallback else -1L
                            }
                        }

                        // The favorites id looks up a group by groupPlaylistId, and -999L looks up
                        // a custom group by the channel's sourceId. Each falls back to the active
                        // playlist id when its id is -1L.
                        val group = when (targetGroupId) {
                            favoritesId -> {
                                val id = if (groupPlaylistId == -1L) null else groupPlaylistId
                                fragment.findGroup(id ?: fragment.sessionManager.activePlaylistId)
                            }

                            -999L -> {
                                val id = channel.sourceId.takeIf { it != -1L }
                                fragment.findCustomGroup(id ?: fragment.sessionManager.activePlaylistId)
                            }

                            else -> {
                                // A non-positive id other than the two above gives no group, and
                                // any exception from loadGroupWithOffset is caught by runCatching
                                // and also leaves group null.
                                if (targetGroupId > 0L) runCatching {
                                    val sourceId = channel.sourceId.takeIf { it != -1L }
                                    fragment.loadGroupWithOffset(sourceId ?: groupPlaylistId, targetGroupId)
                                }.getOrNull() else null
                            }
                        }
                        val tvHelper = fragment.tvHelper

                        val userId = sourceParams.userId
                        val playlistId = sourceParams.playlistId
                        val activeUserId = fragment.sessionManager.activeUserId
                        val activePlaylistId = fragment.sessionManager.activePlaylistId
                        val groupName = fragment.currentGroupName


                        // The item's contentId, destination, resume flags and user, playlist and
                        // preferred group ids feed the request fields below.
                        val item = tvHelper.createProgramItem(channel, group, userId, playlistId, activeUserId, activePlaylistId,
                            -999L, groupName, EpgFragmentAction(fragment, 3), FragmentAction(fragment, 23), EpgFragmentAction(fragment, 4))
                        // Falls back to the text_chaine_inconnue string when the fragment gives no
                        // non-blank name.
                        val displayName = fragment.getChannelDisplayName(channel, null)?.takeIf { it.isNotBlank() } ?: fragment.getString(R.string.text_chaine_inconnue)
                        val request = PlaybackRequest().apply {
                            category = NavigationTarget.PLAYER_NAVIGATOR
                            mode = PlaybackMode.LIVE
                            channelName = title.toString()
                            channelId = program?.description ?: ""
                            startTime = timeRange.first
                            endTime = timeRange.second
                            programTitle = fragment.getProgramTitle(channel)
                            programDescription = resolvedUrl
                            streamUrl = displayName
                            logoUrl = title.toString()
                            isPreview = true
                            recordedDurationMs = 0L
                            this.groupName = item.contentId
                            lastPosition = channel.id
                            bookmarkTime = item.resumePositionMs
                            // Destination order: the item's destination, then
                            // sourceParams.currentGroup, then the fragment's current group name.
                            val destination = if (item.destination != null) item.destination else {
                                val currentGroup = sourceParams.currentGroup
                                if (currentGroup != null) currentGroup else fragment.currentGroupName
                            }
                            note = destination
                            isPlaying = item.preferFavorites
                            isPaused = item.shouldResume
                            // Holds the resume position only when the item should resume;
                            // otherwise -1L.
                            retryDelay = if (item.shouldResume) item.resumePositionMs else -1L
                            isReplay = item.shouldResume
                            // The channel's own non-blank tvgId is preferred, then the schedule
                            // program's channel tvgId, which may be null.
                            sourceTag = channel.tvgId?.takeIf { it.isNotBlank() } ?: program?.channel?.tvgId
                            token = title.toString()
                            lastUpdated = timeRange.first
                            createdAt = timeRange.second
                            hasArchive = false
                            isFavorite = false
                            isLocked = sourceParams.launchedFromSearch
                            autoPlay = sourceParams.returnToEpgOnBack
                            fromSearch = false
                            expiresAt = item.userId
                            resumeTime = item.playlistId
                            bufferedTime = item.preferredGroupId
                            sortIndex = 1
                        }
                        PlaybackParams(request)
                    }
                } else null

                if (launchParams == null) {
                    fragment.showToast(R.string.toast_url_de_la_video_non_disponible)
                } else {
                    // Any existing player panel is hidden before the launch check, whether or not
                    // playback then starts.
                    val overlay = fragment.playerOverlay
                    if (overlay != null) {
                        val panel = overlay.panel as PlayerPanel?
                        if (panel != null) {
                            fragment.hidePlayerPanel(panel)
                        }
                    }
                    // Nothing is saved and nothing is launched unless canStartPlayback accepts the
                    // params.
                    if (fragment.canStartPlayback(launchParams, null)) {
                        val allGroupId = fragment.allGroupId
                        val groupId = launchParams.actualGroupId
                        val playlistId = launchParams.playlistId
                        val fromFavorites = launchParams.isFromFavorites

                        val groupPlaylistId = launchParams.groupPlaylistId
                        // Example: groupPlaylistId -1 and playlistId 8 give 8; groupPlaylistId 4
                        // gives 4.
                        val targetPlaylistId = if (groupPlaylistId == -1L) playlistId else groupPlaylistId

                        // Falls back to the channel's sourceId only when the params carry no
                        // playlist id (-1L).
                        val channelPlaylistId = if (playlistId == -1L) channel.sourceId else playlistId
                        // Remember the selected group and channel
                        kotlin.runCatching {
                            // A -1L user id or target playlist skips the provider save.
                            if (launchParams.userId != -1L && targetPlaylistId != -1L) {
                                // Save provider selection for this user
                                ChannelState.setProvider(launchParams.userId, targetPlaylistId)
                            }

                            // Ordinary groups apply the pending group first, then store the
                            // positive id and the non-blank group name. Favorites or special
                            // groups instead store the favorites id or allGroupId with the
                            // matching label.
                            if (!fromFavorites && !fragment.isSpecialGroup(groupId)) {
                                ChannelState.applyPendingGroup()
                                if (groupId > 0) ChannelState.setSelectedGroupId(groupId)
                                launchParams.currentGroup?.takeIf { it.isNotBlank() }?.let { ChannelState.updateGroupKey(it) }
                            } else {
                                // Example: groupId equal to favoritesId stores favoritesId with
                                // ui_all_favorites; any other special or favorites case stores
                                // allGroupId with vod_group_all.
                                val selectedGroupId = if (groupId == favoritesId) favoritesId else allGroupId
                                val key = ChannelState.groupKey

                                ChannelState.setSelectedGroupId(selectedGroupId)
                                ChannelState.updateGroupKey(
                                    if (selectedGroupId == favoritesId) fragment.getString(
                                        R.string.ui_all_favorites
                                    ) else fragment.getString(R.string.vod_group_all)
                                )
                            }

                            // If resolveChannelKey returns null, the plain channel id string is
                            // used as the key.
                            val channelKey = EpgFragment.resolveChannelKey(channelPlaylistId, channel.id)
                            ChannelState.selectChannel(channelKey ?: channel.id.toString())
                        }

                        // The last live group is saved only for favorites, special or positive
                        // groups with a known target playlist. A favorites launch from a
                        // non-special group, for example groupId 12, saves allGroupId instead.
                        if (fromFavorites || fragment.isSpecialGroup(groupId) || groupId > 0L) {
                            if (targetPlaylistId != -1L) {
                                val savedGroupId = if (fromFavorites && !fragment.isSpecialGroup(groupId)) allGroupId else groupId
                                fragment.sessionManager.saveLastLiveGroup(targetPlaylistId, savedGroupId)
                            }
                        }

                        // Example: channelPlaylistId 3 and targetPlaylistId 9 save the channel
                        // twice, once per playlist. lastPlayedChannelId changes only when the id
                        // is positive and the playlist is known.
                        if (channel.id > 0 && channelPlaylistId != -1L) {
                            fragment.sessionManager.saveLastLiveChannel(channel.id, channelPlaylistId)
                            if (targetPlaylistId != -1L && targetPlaylistId != channelPlaylistId) {
                                fragment.sessionManager.saveLastLiveChannel(channel.id, targetPlaylistId)
                            }
                            fragment.lastPlayedChannelId = channel.id
                        }

                        // Runs last, after all selection state above has been stored.
                        fragment.launchPlaybackScreen(launchParams, "historyPanel", false)
                    }
                }
            }

            else -> {
                // Remove the item from history
                holder.dismissPopup()
                val items = holder.currentList
                val channel = selection.channel
                // A row matches only when channel id, playlistId and sourceId all agree, and a
                // null selection channel never matches, so a found index means channel is
                // non-null.
                val index = items.indexOfFirst { item ->
                    val itemChannel = (item as? ChannelListItem)?.channel?.channel
                    itemChannel != null && channel != null && itemChannel.id == channel.id && itemChannel.playlistId == channel.playlistId && itemChannel.sourceId == channel.sourceId
                }
                if (index != -1) {
                    // Remove from adapter
                    val newList = ArrayList(items)
                    newList.removeAt(index)
                    holder.submitList(
                        newList,
                        ViewActionTask(
                            holder,
                            index,
                            12
                        )
                    )
                    // The toast text uses the channel's displayName; channel cannot be null here
                    // because a match required it.
                    val context = holder.context
                    val message = context.getString(
                        R.string.toast_item_removed_from_history,
                        channel!!.displayName
                    )
                    PlaylistUtils.makeWaveToast(context, message, Toast.LENGTH_SHORT).show()
                    // The stored history is changed only after the adapter list and the toast.
                    ChannelHistoryManager.requireInstance().remove2(channel)
                } else {
                    // Not in the list: remove from history and reload it
                    ChannelHistoryManager.requireInstance().remove2(channel)
                    // If the reload throws, the adapter is given an empty list.
                    try {
                        val channelHistory =
                            ChannelHistoryManager.requireInstance().getHistoryWithEpg(
                                -1L,
                                holder.context,
                                false
                            )
                        holder.setChannels(channelHistory as List<ProgramProgress>)
                    } catch (e: Exception) {
                        holder.setChannels(ArrayList())
                    }
                }
            }
        }
    }
}
