// Kinds of ActionClickListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.clicks

import android.view.View
import android.app.AlertDialog
import assignment.EditorState
import assignment.PlaylistOption
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.FilmsActivity
import player.PlayerSession
import ui.VisibilityAdapter
import ui.VisibilityViewHolder
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wavetvplayer.R
import app.error.ExceptionThrowers
import app.playback.NavigationTarget
import app.playback.PlaybackMode
import app.playback.PlaybackParams
import app.playback.PlaybackRequest
import app.epg3.ChannelNavigatorAdapter
import app.epg3.ChannelViewHolder
import app.epg3.ChannelHistoryAdapter
import app.epg3.EpgPlayerListener
import app.epg3.HistoryLoadLambda
import app.epg3.ChannelState
import app.epg3.EpgMiniAdapter
import app.epg3.ProgressChannelViewHolder
import app.core.AppUtils
import app.core.TimeFormatUtils
import java.time.LocalDate
import coroutines.CoroutineLauncher
import ui.ProviderInfo
import tasks.ReplayLaunchTask
import ui.JobCompletionHandler
import ui.ReplayProgram

/**
 * Routes every click to one branch picked by kind, after casting target and payload to the screen
 * object and the row, dialog, label or date that branch expects; a kind with no branch does
 * nothing, and a mismatched target or payload fails at the cast.
 */
class ActionClickListenerUnbuiltKinds(
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
    @JvmField val kind: Int
) : View.OnClickListener {

    /**
     * The entity is not kept; the holder becomes the payload and the kind is fixed at 28, so the
     * click later reads the program from the adapter's current list by position.
     */
    constructor(controller: EpgMiniAdapter, holder: ProgressChannelViewHolder, entity: EPGEntity) :
        this(controller, holder, 28)

    /**
     * Each branch reads only its own casts, so the same instance never changes behaviour between
     * clicks.
     */
    override fun onClick(view: View) {
        when (kind) {
            // Toggles the row at its current adapter position, passing false; when the adapter has
            // no fragment the safe call skips the toggle.
            5 -> {
                val holder = target as VisibilityAdapter
                val viewHolder = payload as VisibilityViewHolder
                holder.fragment?.toggleVisibility(viewHolder.bindingAdapterPosition, false)
            }
            10 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                val holder = payload as EditorState
                // While a save is running the click only signals that it is blocked, and the
                // selection, check box and results stay as they are.
                if (fragment.saving) {
                    EpgChannelAssignmentEditorFragment.signalBlocked(view)
                } else {
                    val playlists = holder.playlists
                    // -1 stands for "no playlist"; the click cycles to the next enabled playlist
                    val options = ArrayList<Long>(playlists.size + 1)
                    // The list always starts with -1, so it has more than one entry only when at
                    // least one playlist qualifies.
                    options.add(-1L)
                    // Null entries, ids of zero or below and disabled playlists are skipped, so
                    // they can never be selected.
                    for (entry in playlists) {
                        val option = entry as PlaylistOption?
                        if (option != null && option.id > 0L && option.enabled) {
                            options.add(option.id)
                        }
                    }
                    // With options [-1, 7, 9] and 7 selected, idx is 1 and the next id is 9; from
                    // 9 the index wraps to 0 and gives -1; a selected id not in the list counts as
                    // index 0, so it moves on to 7.
                    if (options.size > 1) {
                        val idx = options.indexOf(fragment.selectedPlaylistId).let { if (it == -1) 0 else it }
                        fragment.selectedPlaylistId = options[(idx + 1) % options.size]
                        fragment.refreshPlaylistLabel(playlists)
                        // Auto-match is offered only for a real playlist; when -1 comes round it
                        // is also unchecked.
                        val en = fragment.selectedPlaylistId > 0L
                        fragment.autoMatchCheck.setEnabled(en)
                        if (!en) {
                            // The flag is raised around setChecked so the check box's own listener
                            // can tell this programmatic change from a user tap.
                            fragment.suppressCheckEvents = true
                            fragment.autoMatchCheck.setChecked(false)
                            fragment.suppressCheckEvents = false
                        }
                        fragment.updateControls()
                    } else {
                        // With no enabled playlist the selection is forced to -1 and auto-match is
                        // unchecked and then disabled, whatever was selected before.
                        fragment.selectedPlaylistId = -1L
                        fragment.refreshPlaylistLabel(playlists)
                        fragment.suppressCheckEvents = true
                        fragment.autoMatchCheck.setChecked(false)
                        fragment.suppressCheckEvents = false
                        fragment.autoMatchCheck.setEnabled(false)
                        fragment.updateControls()
                    }
                    // Results refresh in both branches, but a new search runs only when
                    // searchOnChange is set, with a null query and the clicked view.
                    fragment.refreshResults()
                    if (fragment.searchOnChange) fragment.runSearch(null, view)
                }
            }
            15 -> {
                val fragment = target as EpgFragment
                // The session is read from the player holder and may be null; both save and
                // releaseSession receive that same value.
                val dialog = payload as androidx.appcompat.app.AlertDialog
                val player = fragment.playerHolder?.current as PlayerSession?
                fragment.playbackTracker.save(fragment.context, player)
                fragment.releaseSession(player)
                dialog.dismiss()
            }
            18 -> {
                // Forwards the tag's label unchanged to the activity.
                val activity = target as FilmDetailsActivity
                val providerLabel = payload as String
                activity.onTagClicked(providerLabel)
            }
            19 -> {
                val activity = target as FilmsActivity
                val providerLabel = payload as String
                // Focus moves to the clicked view only when it does not already hold it.
                if (!view.hasFocus()) view.requestFocus()
                activity.selectCategory(providerLabel)
                // The selected index becomes -1 and the scroll offset 0, so the new category opens
                // with no item chosen, at its top.
                activity.selectedIndex = -1
                activity.scrollOffset = 0
                // The category is loaded only when the cache does not already hold the current
                // category; otherwise the cached content is reused.
                if (!activity.categoryCache.isLoaded(activity.currentCategory.get())) {
                    activity.loadCategory(view)
                }
            }
            // Builds live playback parameters for a channel picked in the favourites panel, then
            // opens the navigator and starts playback.
            17 -> {
                val playerListener = target as EpgPlayerListener
                val channel = payload as ChaineTVEntity
                val fragment = playerListener.fragment
                // The fragment's active parameters win; the listener's own parameters are used
                // only when none are active.
                val currentParams = fragment.activeParams ?: playerListener.listener
                // Nothing happens while the params are locked, navigation is not allowed or the
                // panel mode does not match them.
                if (fragment.isLocked(currentParams) || !EpgFragment.canNavigate() ||
                    !fragment.matchesPanel(fragment.panelMode, currentParams)
                ) return
                // Without favourites data the list is empty, so no favourite can match and the
                // navigator later gets only non-favourite channels.
                val favoriteEntries = fragment.favoritesData?.let { EpgFragment.flattenFavorites(it) }.orEmpty()
                val navigatorChannels = fragment.navigatorChannels
                // A source id of -1 on either side acts as a wildcard: stream 50 with source -1
                // matches favourite stream 50 from any source.
                val matchingFavorite = favoriteEntries.firstOrNull {
                    it.channel.streamId == channel.streamId &&
                        (it.channel.sourceId == channel.sourceId || it.channel.sourceId == -1L || channel.sourceId == -1L)
                }
                // Any step that returns null from run ends with params being null, which shows the
                // URL-unavailable toast.
                val params = run {
                    if (!EpgFragment.canNavigate() || fragment.context == null) return@run null
                    val candidate = fragment.findFavoritesSource(currentParams) ?: return@run null
                    val usesFavoritesPlaylist = candidate.isAllFavorites
                    // The group id and name come from the candidate source: all-favourites uses
                    // allFavoritesId with its label, otherwise favoritesId with the plain
                    // favourites label.
                    val usePlaylistId = if (usesFavoritesPlaylist) fragment.allFavoritesId else fragment.favoritesId
                    val sourceName = if (usesFavoritesPlaylist) fragment.getString(R.string.ui_all_favorites) else fragment.getString(R.string.favoris)
                    // A missing or blank provider label aborts the build.
                    val rawProviderLabel = fragment.resolveProviderLabel(channel)?.takeIf { it.isNotBlank() } ?: return@run null
                    // The normalised label replaces the raw one only when normalisation returns
                    // non-null.
                    val providerLabel = when (val resolved = fragment.normalizeProviderLabel(rawProviderLabel)) {
                        null -> rawProviderLabel
                        else -> resolved
                    }
                    // A stored favourite stream is preferred, with the matching favourite's name,
                    // logo and times, or zeros when none matched; buildStream is the fallback.
                    val providerChannel = fragment.resolveFavoriteStream(
                        channel, providerLabel, matchingFavorite?.name, matchingFavorite?.logo,
                        matchingFavorite?.addedAt ?: 0L, matchingFavorite?.updatedAt ?: 0L
                    ) ?: fragment.buildStream(channel, providerLabel)
                    val targetChannelId = providerChannel.streamId
                    // The returned pair supplies both the start and end of the request and the EPG
                    // start and end.
                    val artwork = fragment.timeRange(providerChannel)
                    val channelName = fragment.displayName(channel, null)
                        .takeIf { it.isNotBlank() }
                        ?: fragment.getString(R.string.text_chaine_inconnue)
                    // The first id other than -1 wins: channel -1, params 4 and session 9 give 4;
                    // all three at -1 give -1.
                    val playlistId = channel.sourceId.takeIf { it != -1L }
                        ?: currentParams.playlistId.takeIf { it != -1L }
                        ?: fragment.sessionManager.currentPlaylistId().takeIf { it != -1L }
                        ?: -1L
                    // Portal ids use the same order: channel, then current params, then session,
                    // then -1.
                    val portalId = channel.portalId.takeIf { it != -1L }
                        ?: currentParams.portalId.takeIf { it != -1L }
                        ?: fragment.sessionManager.currentPortalId().takeIf { it != -1L }
                        ?: -1L
                    // The key falls back to the bare stream id when resolveChannelKey returns null.
                    val playbackKey = EpgFragment.resolveChannelKey(playlistId, channel.streamId) ?: channel.streamId.toString()
                    // Credentials and server URL are copied from the current params, while the
                    // stream and EPG ids use the resolved provider channel.
                    PlaybackParams(PlaybackRequest().apply {
                        destination = NavigationTarget.PLAYER_NAVIGATOR
                        mode = PlaybackMode.LIVE
                        streamId = targetChannelId.toString()
                        providerName = (providerChannel.provider as ProviderInfo?)?.name.orEmpty()
                        startMs = artwork.first
                        endMs = artwork.second
                        logoUrl = fragment.logoUrl(channel)
                        providerTitle = providerLabel
                        displayName = channelName
                        itemId = targetChannelId.toString()
                        autoPlay = true
                        resumePositionMs = 0L
                        channelKey = playbackKey
                        channelId = channel.streamId
                        groupId = usePlaylistId
                        groupName = sourceName
                        fromFavorites = true
                        fromHistory = false
                        // The favourites group id is set only for all-favourites sources;
                        // otherwise it is -1.
                        favoritesGroupId = usePlaylistId.takeIf { usesFavoritesPlaylist } ?: -1L
                        isReplay = false
                        // A blank or null stream option on the channel falls back to the current
                        // params' option.
                        streamOption = channel.streamOption?.takeIf { it.isNotBlank() } ?: currentParams.streamOption
                        epgChannelId = targetChannelId.toString()
                        epgStartMs = artwork.first
                        epgEndMs = artwork.second
                        isSeries = false
                        isMovie = false
                        serverUrl = currentParams.serverUrl
                        username = currentParams.username
                        password = currentParams.password
                        sourcePortalId = portalId
                        sourcePlaylistId = playlistId
                        sourceId = candidate.sourceId
                        originType = 1
                    })
                }
                // The toast is the only feedback for every failed build step above.
                if (params == null) {
                    fragment.showMessage(R.string.toast_url_de_la_video_non_disponible, null)
                    return
                }
                // The source is looked up for the new params first and for the current params only
                // if that fails.
                val active = fragment.findFavoritesSource(params) ?: fragment.findFavoritesSource(currentParams)
                (fragment.playerHolder?.current as PlayerSession?)?.let { fragment.detachPlayer(it) }
                // When preparation fails the method stops before the navigator opens or playback
                // starts.
                if (!fragment.preparePlayback(params, null)) return
                // The navigator opens only when a favourites source was found, but playback below
                // still starts without it.
                if (active != null) {
                    val favoriteChannels = favoriteEntries.map { it.channel }
                    val favoriteIds = favoriteChannels.mapTo(HashSet()) { EpgFragment.channelIdentity(it) }
                    // Favourites come first, then navigator channels whose identity is not among
                    // them: favourites A, B and navigator B, C, D give A, B, C, D.
                    val startNumber = navigatorChannels.filterNot { channel ->
                        val channelToken = EpgFragment.channelIdentity(channel)
                        channelToken in favoriteIds
                    }
                    fragment.openNavigator(active, channel, favoriteChannels + startNumber)
                }
                fragment.startPlayback(params, "favoritesPanel", false)
            }
            // Plays or replays the program clicked in the mini EPG, choosing the path by the
            // program's status against the current time.
            28 -> {
                val controller = target as EpgMiniAdapter
                val holder = payload as ProgressChannelViewHolder
                // Without a listener or with an unbound row (position -1) the click does nothing
                // at all.
                val callback = controller.listener ?: return
                val position = holder.bindingAdapterPosition
                if (position == -1) return
                // Focus state is cleared before the new selected position is set, so only the
                // clicked row stays highlighted.
                controller.clearFocusState()
                controller.setSelectedPosition(position)
                try {
                    // The last group id is stored again, and a pending group is applied only for
                    // real groups (> 0), as in the channel-list click.
                    ChannelState.getSelectedGroupId()?.let { channelId ->
                        ChannelState.setSelectedGroupId(channelId)
                        if (channelId > 0L) ChannelState.applyPendingGroup()
                    }
                } catch (_: Exception) {}
                // The program is read from the adapter's current list at the row's position.
                val item = controller.currentList[position] as EPGEntity
                val selection = callback.fragment
                if (!EpgFragment.canNavigate()) return
                // Pending loads are cancelled and the guide is hidden before the channel checks
                // below, even when they end the click.
                selection.cancelPendingLoads()
                selection.programAdapter?.setSelectedPosition(position)
                selection.setGuideVisible(false)
                selection.hideGuide()
                // The explicitly selected channel wins, then the channel at the channel adapter's
                // selected position; with neither the click ends.
                val currentChannel = selection.selectedChannel
                    ?: selection.channels.getOrNull(selection.channelAdapter?.selectedPosition ?: -1)
                    ?: return
                if (!selection.isChannelPlayable(currentChannel)) return
                val playlistKey = selection.selectedGroup
                // The program is remembered for the channel before its time window is checked.
                selection.rememberProgram(currentChannel, item)
                // A program without a usable window makes the result null, which shows the
                // EPG-format toast.
                val timestampRange = EpgFragment.programWindow(item)
                val timestampWindow = timestampRange?.let { (start, end) ->
                    TimeFormatUtils.getProgramStatus(start, end, System.currentTimeMillis())
                    ReplayProgram(start, item.id.toString(), item.title.orEmpty(), end, item.description.orEmpty()).apply {
                        // The archive id becomes the program id only when it is positive;
                        // otherwise the replay program keeps no program id.
                        EpgFragment.archiveId(item).takeIf { it > 0 }?.let { programId = it.toString() }
                    }
                }
                if (timestampWindow == null) {
                    selection.showToast(R.string.toast_erreur_format_epg)
                    return
                }
                // The branch depends on the declaration order of ProgramStatus's values:
                // ordinal 0 starts a replay, 1 opens live, 2 means not yet available; branch 3
                // (timeshift unavailable) is kept, but ProgramStatus has no fourth value.
                // Reordering that enum silently changes which branch runs, and any other ordinal
                // throws.
                when (TimeFormatUtils.getProgramStatus(timestampWindow.startMs, timestampWindow.endMs, System.currentTimeMillis()).ordinal) {
                    0 -> {
                        // Replay is refused while a cast session is connected.
                        if (selection.castSession.isConnected()) {
                            selection.showToast(R.string.dialog_timeshift_non_disponible)
                            return
                        }
                        if (!EpgFragment.supportsReplay(currentChannel, timestampWindow)) {
                            selection.showToast(R.string.replay_not_available)
                            return
                        }
                        if (!EpgFragment.canNavigate()) return
                        val activeJob = selection.replayJob
                        // Only one replay launch may run at a time; a click during an active job
                        // is dropped.
                        if (activeJob?.isActive == true) return
                        // Replay needs the player's current params as a base; without them nothing
                        // launches.
                        val baseParams = selection.playerState().params.current() as PlaybackParams? ?: return
                        val timeOffset = selection.epgTimeOffset
                        // The launch runs in the view lifecycle scope and carries the EPG time
                        // offset and selected group.
                        val replayJob = CoroutineLauncher.launch(
                            kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(selection), null,
                            ReplayLaunchTask(selection, baseParams, currentChannel, timestampWindow, selection.selectedGroup, timeOffset, null), 3
                        )
                        // The completion handler is attached before the job is stored, so it is in
                        // place however early the job ends.
                        replayJob.onCompletion(JobCompletionHandler(selection, replayJob, 16))
                        // Storing the job is what the isActive check above tests on the next
                        // click.
                        selection.replayJob = replayJob
                    }
                    // Live path: when no live params can be built, the URL-unavailable toast is
                    // shown instead.
                    1 -> {
                        val params = selection.buildLiveParams(currentChannel, playlistKey) ?: run {
                            selection.showToast(R.string.toast_url_de_la_video_non_disponible)
                            return
                        }
                        // When the same channel, group and params are already playing, the click
                        // changes nothing.
                        if (!selection.isAlreadyPlaying(currentChannel, playlistKey, params)) {
                            val seriesKey = selection.channels
                            // The preview stops before preparation; the navigator opens, playback
                            // starts and the guide closes only when preparation succeeds.
                            selection.stopPreview()
                            if (selection.preparePlayback(params, null)) {
                                selection.openLiveNavigator(currentChannel, playlistKey, seriesKey)
                                selection.startPlayback(params, "navigatorProgram", false)
                                selection.closeGuide()
                            }
                        }
                    }
                    2 -> selection.showToast(R.string.toast_ce_programme_n_est_pas_encore_disponible)
                    3 -> selection.showToast(R.string.dialog_timeshift_non_disponible)
                    else -> ExceptionThrowers.throwNoWhenBranchMatched()
                }
            }
            // Closes the history popup and, when its listener, context and EPG loading all allow
            // it, restarts the EPG load for the listener's channel.
            3 -> {
                val popup = target as ChannelHistoryAdapter
                val dialog = payload as AlertDialog
                val callback = popup.itemClickListener as EpgPlayerListener?
                if (callback != null) {
                    val fragment = callback.fragment
                    val channel = callback.listener
                    val baseContext = fragment.context
                    if (baseContext != null) {
                        // The application context is used when present, so the load does not hold
                        // the fragment's context.
                        val appContext = baseContext.applicationContext ?: baseContext
                        if (EpgFragment.canLoadEpg(appContext)) {
                            val groupedByPlaylist = "grouped_by_playlist" == AppUtils.getGroupMenuLayout(appContext)
                            // The channel's portal is used, else the session's, else -1.
                            val portalId = channel.portalId.takeIf { it != -1L }
                                ?: fragment.sessionManager.currentPortalId().takeIf { it != -1L }
                                ?: -1L
                            // The request counter is bumped and the previous load cancelled before
                            // the new job replaces it in epgLoadJob.
                            val requestId = ++fragment.epgRequestCounter
                            fragment.epgLoadJob?.cancel(null)
                            fragment.epgLoadJob = CoroutineLauncher.launch(
                                kotlin.collections.unsigned.CommonHelpers.viewLifecycleScope(fragment), null,
                                HistoryLoadLambda(fragment, requestId, channel, appContext, groupedByPlaylist, portalId, 0), 3
                            )
                        }
                    }
                }
                // The dialog is dismissed in every case, even when no load was started.
                dialog.dismiss()
            }
            // Handles a channel row click in the navigator: stores the group and channel in
            // ChannelState, then hands the channel to the fragment.
            4 -> {
                val holder = target as ChannelNavigatorAdapter
                val callback = holder.listener
                if (callback != null) {
                    val channel = payload as ChannelViewHolder
                    val pos = channel.bindingAdapterPosition
                    // The check runs before the pending focus preview is cancelled, so an unbound
                    // row triggers nothing.
                    if (pos == -1) return
                    // Pending scroll work is cancelled before the channel at the row's position is
                    // read.
                    holder.cancelPendingScroll()
                    val entity = holder.getChannelAt(pos)
                    try {
                        // A pending group is applied only for real groups (id > 0), before the
                        // group id is stored.
                        if (holder.groupId > 0L) {
                            try { ChannelState.applyPendingGroup() } catch (_: Exception) {}
                            ChannelState.setSelectedGroupId(holder.groupId)
                        } else if (holder.groupId == -1L || holder.groupId == -999L || holder.groupId == -1001L) {
                            // Special groups are remembered as -999, except -1001 which keeps its own id
                            ChannelState.setSelectedGroupId(if (holder.groupId == -1001L) -1001L else -999L)
                        }
                        entity?.let {
                            // The key is "playlistId_id" when the playlist id is positive.
                            // Playlist 12 and channel 345 give "12_345", and playlist 0 gives just
                            // "345".
                            ChannelState.selectChannel(if (it.sourceId > 0) "${it.sourceId}_${it.id}" else it.id.toString())
                        }
                    } catch (_: Exception) {}
                    // The fragment receives the same position that was used to read the channel.
                    callback.fragment.onChannelSelected(entity!!, pos)
                }
            }
            // Loads the guide for the picked date, for the channel held by the listener.
            6 -> {
                val holder = target as EpgPlayerListener
                val date = payload as LocalDate
                holder.fragment.loadEpgForDate(holder.listener, date)
            }
        }
    }
}
