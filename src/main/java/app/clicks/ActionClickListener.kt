package app.clicks

import app.ui.adapter.MixedRowAdapter
import app.ui.adapter.PreviewAdapter
import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import androidx.media3.common.MediaItem
import app.epg3.EpgAssignmentCandidate
import app.model.ChannelProposal
import app.model.ChannelAssignment
import assignment.PlaylistOption
import callbacks.ResultCallback
import com.albevo.wave_iptv.BaseActivity
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EPGGuideActivity
import com.albevo.wave_iptv.EpgChannelAssignmentActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import com.albevo.wavetvplayer.R
import app.error.ExceptionThrowers
import ui.DialogUtils
import app.ui2.MultiTypeAdapter
import app.playback.NavigationTarget
import app.playback.PlaybackMode
import app.playback.PlaybackParams
import app.playback.PlaybackRequest
import app.grid.PosterViewHolder
import app.grid.RowGridModel
import app.grid.RowGridOverlay
import account.SessionManager
import app.epg3.CallbackDispatcher
import app.epg3.ChannelNavigatorAdapter
import app.epg3.ChannelViewHolder
import app.epg3.ChannelHistoryAdapter
import app.epg3.EpgPlayerListener
import app.epg3.HistoryLoadLambda
import app.epg3.EpgAssignmentTask3
import app.epg3.EpisodeAdapter
import app.epg3.FilmAdapter
import app.epg3.FilmViewHolder
import app.epg3.EpgChannelAdapter2
import app.epg3.ChannelViewHolder4
import app.epg3.GroupAdapterHolder
import app.epg3.SimpleViewHolder
import app.epg3.TabGroupAdapter2
import app.epg3.TitleViewHolder2
import app.epg3.SearchResultAdapter2
import app.epg3.OpenChannelClickListener
import app.epg3.ChannelState
import app.epg3.EpgMiniAdapter
import app.epg3.TaggedValue
import app.epg3.ChannelPickConsumer
import app.epg3.ProgressChannelViewHolder
import app.epg3.GlobalSearchCallback
import app.epg3.SearchResultAdapter
import app.epg3.SimpleChannel
import app.epg3.ProgramGuideSchedule
import app.epg3.RelatedEpisodeAdapter
import app.epg3.RelatedEpisodeItem
import app.epg3.RelatedEpisodeViewHolder
import app.core.PlaylistAuthCache
import app.core.AppUtils
import app.core.StringUtils
import app.core.TimeFormatUtils
import java.time.LocalDate
import coroutines.CoroutineLauncher
import ui.ProviderInfo
import player.PlayerSession
import tasks.ReplayLaunchTask
import ui.JobCompletionHandler
import ui.ReplayProgram

/**
 * Click listener shared by many screens; [kind] selects the action and
 * [target] / [payload] carry the objects that action works on.
 */
class ActionClickListener(
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
    @JvmField val kind: Int
) : View.OnClickListener {

    /**
     * This is a shortcut for the program-row click (kind 28): the controller becomes the target
     * and the holder the payload.
     */
    constructor(controller: EpgMiniAdapter, holder: ProgressChannelViewHolder, entity: EPGEntity) :
        this(controller, holder, 28)

    /**
     * Each kind casts target and payload to fixed types, so pairing a kind with the wrong objects
     * throws ClassCastException on click.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val editorFragment = target as NameRulesEditorFragment
                val dialog = payload as androidx.appcompat.app.AlertDialog
                val model = editorFragment.viewModel
                model.selectedIds.clear()
                // The neutral button deletes the step being edited, the preset's first step (the
                // editor edits getFirstRule()); the save button's twin keeps the same shape.
                model.updateSelectedGroup(null) { preset -> preset.copy(steps = preset.steps.drop(1)) }
                dialog.dismiss()
            }
            1 -> {
                val holder = target as PosterViewHolder
                val delegate = holder.adapter.callbacks
                val pos = holder.bindingAdapterPosition
                val overlay = delegate.overlay as RowGridOverlay
                val click = (delegate.model as RowGridModel).selectListener
                // A position of -1 means the holder is not bound to an adapter position, so the
                // click is ignored. bringToFront draws the container above its siblings.
                if (click != null && pos != -1) {
                    overlay.focusedPosition = pos
                    view.requestFocus()
                    overlay.root.bringToFront()
                    click.onItemSelected(view, payload!!)
                }
            }
            2 -> {
                val activity = target as BaseActivity
                val block = payload as Runnable
                activity.dismissExitDialog()
                block.run()
            }
            7 -> {
                val holder = target as PreviewAdapter
                val channel = payload as ChaineTVEntity
                // Playback starts only when the host is EPGGuideActivity, and other hosts ignore
                // the click.
                val context = holder.context as Context
                if (context is EPGGuideActivity) {
                    val source = PlaylistAuthCache.resolveChannelUrl(context.applicationContext, channel)
                    // setMediaItem must precede prepare so the new item is the one loaded, and
                    // play-when-ready starts it once ready.
                    val item = MediaItem.fromUri(source)
                    context.player.setMediaItem(item)
                    context.player.prepare()
                    context.player.setPlayWhenReady(true)
                }
            }
            8 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                val radio = payload as RadioButton
                // The radio is checked before the fragment is notified, so it reads the new state.
                radio.isChecked = true
                fragment.focusView(view)
            }
            9 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                val editText = payload as EditText
                if (editText.isEnabled) {
                    // A disabled field is ignored. Focus is taken before the fragment is notified.
                    if (!editText.isFocused) editText.requestFocus()
                    fragment.focusView(editText)
                }
            }
            11 -> {
                val holder = target as MixedRowAdapter
                val channel = payload as EpgAssignmentCandidate
                (holder.primary as EpgChannelAssignmentEditorFragment).applyAutoCandidate(channel)
            }
            12 -> {
                val holder = target as MixedRowAdapter
                val providedText = payload as String
                val fragment = holder.primary as EpgChannelAssignmentEditorFragment
                // The search runs only while the fragment is attached and not saving, on
                // normalized text.
                if (fragment.isAdded && !fragment.saving) {
                    val display = StringUtils.normalize(providedText)
                    fragment.autoSearchExecutor.execute(EpgAssignmentTask3(fragment, display, 0))
                }
            }
            13 -> {
                val holder = target as MultiTypeAdapter
                val group = payload as ChannelProposal
                val fragment = holder.owner as EpgChannelAssignmentGroupAutoFragment
                // Clicks are ignored while busy. The selection is persisted before changing page.
                if (!fragment.loading) {
                    fragment.saveState()
                    fragment.getHostActivity()?.showEditorFragment(group.channelId, true)
                }
            }
            14 -> {
                val holder = target as MultiTypeAdapter
                val assignment = payload as ChannelAssignment
                val fragment = holder.owner as EpgChannelAssignmentListFragment
                if (!fragment.loading) {
                    // The clicked channel becomes the list's focus target and is saved before the
                    // background task is queued.
                    fragment.focusChannelId = assignment.channelId
                    fragment.saveState()
                    val activity = fragment.getHostActivity()
                    if (activity != null) {
                        val pid = assignment.channelId
                        EpgChannelAssignmentActivity.loadExecutor.execute(
                            androidx.media3.exoplayer.audio.f_2(activity.applicationContext, activity.userId, activity.playlistId, pid, 2)
                        )
                        // The page changes right away, without waiting for the queued task.
                        activity.showEditorFragment(pid, true)
                    }
                }
            }
            16 -> {
                val holder = target as EpisodeAdapter
                val episode = payload as EpisodeEntity
                val listener = holder.source
                if (listener != null) {
                    (listener as SerieDetailsActivity).playEpisode(episode)
                }
            }
            20 -> {
                val screen = target as FilmAdapter
                val holder = payload as FilmViewHolder
                val callback = screen.activity ?: return
                val pos = holder.adapterPosition
                // Positions outside the item list are ignored.
                if (pos == -1 || pos < 0 || pos >= screen.items.size) return
                screen.items[pos]?.let(callback::openItem)
            }
            21 -> {
                val dispatcher = target as CallbackDispatcher
                val action = payload as TaggedValue
                val activity = dispatcher.primary as GlobalSearchActivity
                val dialog = dispatcher.secondary as androidx.appcompat.app.AlertDialog
                if (action.visible) {
                    activity.allPlaylistsScope = true
                    activity.selectedPlaylistId = -1L
                } else {
                    activity.allPlaylistsScope = false
                    activity.selectedPlaylistId = action.sourceId
                }
                // The scope is persisted in private preferences with apply(), which writes
                // asynchronously.
                activity.getSharedPreferences("IPTVPrefs", 0).edit()
                    .putBoolean("global_search_scope_all_playlists", activity.allPlaylistsScope)
                    .putLong("global_search_scope_playlist_id", activity.selectedPlaylistId)
                    .apply()
                activity.updateEntriesHeader()
                activity.refreshAdapterState()
                activity.applyAllowedFilters(SessionManager.getInstance(activity).getActiveUserId())
                val query = activity.currentQueryText()
                // Only queries of 3 or more characters are re-run. currentQuery and searchCompleted
                // are reset before searching the same text in the new scope.
                if (query.isNotEmpty() && query.length >= 3) {
                    activity.currentQuery = ""
                    activity.searchCompleted = false
                    activity.performSearch(query)
                }
                dialog.dismiss()
            }
            22 -> {
                val holder = target as SearchResultAdapter
                val listener = holder.clickListener
                // Without a listener, the adapter opens the result itself.
                if (listener != null) {
                    val activity = (listener as GlobalSearchCallback).activity
                    activity.focusController?.captureBeforePlay(view, payload)
                    activity.openResult(payload)
                } else {
                    holder.openItem(payload, true)
                }
            }
            23 -> {
                val holder = target as PreviewAdapter
                val channel = payload as ChaineTVEntity
                val listener = holder.genericItemClickListener as ChannelPickConsumer? ?: return
                val activity = listener.host
                val program = listener.epg
                val context = activity.activity
                val hasTimeshift = channel.isVisible()
                val now = System.currentTimeMillis()
                // This is true when the program has not started yet. A future program asks before
                // opening the channel.
                val canOpenLive = now < TimeFormatUtils.toMillis(program.startTime)
                val isProgramFinished = now > TimeFormatUtils.toMillis(program.endTime)
                when {
                    canOpenLive -> {
                        val dialog = androidx.appcompat.app.AlertDialog.Builder(DialogUtils.createThemedDialog(0, context))
                            .setTitle(context.getString(R.string.dialog_programme_a_venir))
                            .setMessage(context.getString(R.string.dialog_ce_programme) + program.programName + context.getString(R.string.dialog_commencera) + TimeFormatUtils.formatTime(program.startTime) + context.getString(R.string.dialog_voulez_vous_ouvrir_la_chaine))
                            .setPositiveButton(context.getString(R.string.dialog_ouvrir_la_chaine), OpenChannelClickListener(activity, channel, 0))
                            .setNegativeButton(context.getString(R.string.text_annuler), null)
                            .create()
                        DialogUtils.setupDialog(dialog, null)
                        dialog.show()
                    }
                    isProgramFinished && !hasTimeshift -> {
                        val dialog = androidx.appcompat.app.AlertDialog.Builder(DialogUtils.createThemedDialog(0, context))
                            .setTitle(context.getString(R.string.dialog_timeshift_non_disponible))
                            .setMessage(context.getString(R.string.dialog_ce_programme_est_termine_et_cette_chaine_ne_prend))
                            .setPositiveButton(context.getString(R.string.dialog_ouvrir_la_chaine_en_direct), OpenChannelClickListener(activity, channel, 1))
                            .setNegativeButton(context.getString(R.string.text_annuler), null)
                            .create()
                        DialogUtils.setupDialog(dialog, null)
                        dialog.show()
                    }
                    else -> activity.openChannel(channel, if (isProgramFinished) program else null)
                }
            }
            24 -> {
                val holder = target as SearchResultAdapter2
                holder.fragment.onItemClick(view, payload)
            }
            26 -> {
                val adapter = target as TabGroupAdapter2
                val holder = payload as TitleViewHolder2
                adapter.listener?.onIndexChanged(holder.adapterPosition)
            }
            29 -> {
                val adapter = target as RelatedEpisodeAdapter
                val viewHolder = payload as RelatedEpisodeViewHolder
                val pos = viewHolder.bindingAdapterPosition
                // A position outside the items yields no episode and no click. The player switches
                // to the episode as its own episode picker does (selectEpisodeIndex, source 0).
                val entry = if (pos >= 0 && pos < adapter.items.size) adapter.items[pos] as RelatedEpisodeItem else null
                entry?.episode?.let { adapter.host.playEpisode(it, 0) }
            }
            17 -> {
                val playerListener = target as EpgPlayerListener
                val channel = payload as ChaineTVEntity
                val fragment = playerListener.fragment
                // The fragment's active params take precedence over the listener's stored ones.
                val currentParams = fragment.activeParams ?: playerListener.listener
                if (fragment.isLocked(currentParams) || !EpgFragment.canNavigate() ||
                    !fragment.matchesPanel(fragment.panelMode, currentParams)
                ) return
                val favoriteEntries = fragment.favoritesData?.let { EpgFragment.flattenFavorites(it) }.orEmpty()
                val navigatorChannels = fragment.navigatorChannels
                // A favorite matches on the same streamId when the playlist ids are equal or
                // either side is -1, which acts as a wildcard. For example, a favorite with
                // playlist -1 matches a channel in playlist 5 with the same streamId.
                val matchingFavorite = favoriteEntries.firstOrNull {
                    it.channel.streamId == channel.streamId &&
                        (it.channel.sourceId == channel.sourceId || it.channel.sourceId == -1L || channel.sourceId == -1L)
                }
                // Any missing piece (navigation blocked, no context, no favorites source, blank
                // provider label) makes this block yield null. That null leads to the "URL not
                // available" message below.
                val params = run {
                    if (!EpgFragment.canNavigate() || fragment.context == null) return@run null
                    val candidate = fragment.findFavoritesSource(currentParams) ?: return@run null
                    val usesFavoritesPlaylist = candidate.isAllFavorites
                    val usePlaylistId = if (usesFavoritesPlaylist) fragment.allFavoritesId else fragment.favoritesId
                    val sourceName = if (usesFavoritesPlaylist) fragment.getString(R.string.ui_all_favorites) else fragment.getString(R.string.favoris)
                    val rawProviderLabel = fragment.resolveProviderLabel(channel)?.takeIf { it.isNotBlank() } ?: return@run null
                    // The normalized label is preferred. The raw label is kept only when
                    // normalization returns null.
                    val providerLabel = when (val resolved = fragment.normalizeProviderLabel(rawProviderLabel)) {
                        null -> rawProviderLabel
                        else -> resolved
                    }
                    // An existing favorite stream is reused, passing 0 for missing timestamps.
                    // Otherwise a new stream is built from the channel and label.
                    val providerChannel = fragment.resolveFavoriteStream(
                        channel, providerLabel, matchingFavorite?.name, matchingFavorite?.logo,
                        matchingFavorite?.addedAt ?: 0L, matchingFavorite?.updatedAt ?: 0L
                    ) ?: fragment.buildStream(channel, providerLabel)
                    val targetChannelId = providerChannel.streamId
                    val artwork = fragment.timeRange(providerChannel)
                    val channelName = fragment.displayName(channel, null)
                        .takeIf { it.isNotBlank() }
                        ?: fragment.getString(R.string.text_chaine_inconnue)
                    // The playlist id falls back from the channel, to the current params, to the
                    // session, where -1 means unknown at each level. Channel -1, params -1 and
                    // session 3 give 3.
                    val playlistId = channel.sourceId.takeIf { it != -1L }
                        ?: currentParams.playlistId.takeIf { it != -1L }
                        ?: fragment.sessionManager.currentPlaylistId().takeIf { it != -1L }
                        ?: -1L
                    val portalId = channel.portalId.takeIf { it != -1L }
                        ?: currentParams.portalId.takeIf { it != -1L }
                        ?: fragment.sessionManager.currentPortalId().takeIf { it != -1L }
                        ?: -1L
                    // The key falls back to the bare stream id when resolveChannelKey returns null.
                    val playbackKey = EpgFragment.resolveChannelKey(playlistId, channel.streamId) ?: channel.streamId.toString()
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
                        // The favorites group id is set only for the all-favorites list and is -1
                        // otherwise.
                        favoritesGroupId = usePlaylistId.takeIf { usesFavoritesPlaylist } ?: -1L
                        isReplay = false
                        // A blank or null stream option on the channel inherits the one from the
                        // current params.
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
                if (params == null) {
                    fragment.showMessage(R.string.toast_url_de_la_video_non_disponible, null)
                    return
                }
                // The favorites source is looked up with the new params first, then with the
                // current ones.
                val active = fragment.findFavoritesSource(params) ?: fragment.findFavoritesSource(currentParams)
                (fragment.playerHolder?.current as PlayerSession?)?.let { fragment.detachPlayer(it) }
                if (!fragment.preparePlayback(params, null)) return
                if (active != null) {
                    val favoriteChannels = favoriteEntries.map { it.channel }
                    val favoriteIds = favoriteChannels.mapTo(HashSet()) { EpgFragment.channelIdentity(it) }
                    // The navigator list puts favorites first, then the navigator channels whose
                    // channelIdentity is not already among them. Favorites [A, B] and navigator
                    // [B, C] give [A, B, C].
                    val startNumber = navigatorChannels.filterNot { channel ->
                        val channelToken = EpgFragment.channelIdentity(channel)
                        channelToken in favoriteIds
                    }
                    fragment.openNavigator(active, channel, favoriteChannels + startNumber)
                }
                fragment.startPlayback(params, "favoritesPanel", false)
            }
            28 -> {
                val controller = target as EpgMiniAdapter
                val holder = payload as ProgressChannelViewHolder
                val callback = controller.listener ?: return
                val position = holder.bindingAdapterPosition
                if (position == -1) return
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
                val item = controller.currentList[position] as EPGEntity
                val selection = callback.fragment
                // The row highlight and selection are updated before this check, so they change
                // even when navigation is refused.
                if (!EpgFragment.canNavigate()) return
                selection.cancelPendingLoads()
                selection.programAdapter?.setSelectedPosition(position)
                selection.setGuideVisible(false)
                selection.hideGuide()
                // The current channel falls back to the adapter's selected position. A missing
                // adapter gives -1, and getOrNull turns that into null, which ends the handler.
                val currentChannel = selection.selectedChannel
                    ?: selection.channels.getOrNull(selection.channelAdapter?.selectedPosition ?: -1)
                    ?: return
                if (!selection.isChannelPlayable(currentChannel)) return
                val playlistKey = selection.selectedGroup
                selection.rememberProgram(currentChannel, item)
                // A null window means the program times could not be read, and the user sees a
                // format error.
                val timestampRange = EpgFragment.programWindow(item)
                val timestampWindow = timestampRange?.let { (start, end) ->
                    TimeFormatUtils.getProgramStatus(start, end, System.currentTimeMillis())
                    ReplayProgram(start, item.id.toString(), item.title.orEmpty(), end, item.description.orEmpty()).apply {
                        // The archive id is attached only when it is positive.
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
                        // Only one replay job runs at a time, and clicks while it is active are
                        // dropped.
                        if (activeJob?.isActive == true) return
                        val baseParams = selection.playerState().params.current() as PlaybackParams? ?: return
                        val timeOffset = selection.epgTimeOffset
                        val replayJob = CoroutineLauncher.launch(
                            kotlin.collections.unsigned.a_2.e(selection), null,
                            ReplayLaunchTask(selection, baseParams, currentChannel, timestampWindow, selection.selectedGroup, timeOffset, null), 3
                        )
                        replayJob.onCompletion(JobCompletionHandler(selection, replayJob, 16))
                        selection.replayJob = replayJob
                    }
                    1 -> {
                        val params = selection.buildLiveParams(currentChannel, playlistKey) ?: run {
                            selection.showToast(R.string.toast_url_de_la_video_non_disponible)
                            return
                        }
                        // No restart happens when this channel and group are already playing.
                        if (!selection.isAlreadyPlaying(currentChannel, playlistKey, params)) {
                            val seriesKey = selection.channels
                            selection.stopPreview()
                            // The navigator opens and playback starts only when preparation
                            // succeeds.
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
            3 -> {
                val popup = target as ChannelHistoryAdapter
                val dialog = payload as AlertDialog
                val callback = popup.itemClickListener as EpgPlayerListener?
                if (callback != null) {
                    val fragment = callback.fragment
                    val channel = callback.listener
                    val baseContext = fragment.context
                    if (baseContext != null) {
                        // The application context is used when available, and the fragment's
                        // context otherwise.
                        val appContext = baseContext.applicationContext ?: baseContext
                        if (EpgFragment.canLoadEpg(appContext)) {
                            // The constant is on the left, so a null grouping mode simply means
                            // not grouped.
                            val groupedByPlaylist = "grouped_by_playlist" == AppUtils.getGroupMenuLayout(appContext)
                            // The portal falls back from the channel to the session's current
                            // portal, where -1 means unknown at each level. Channel -1 and session
                            // 7 give 7.
                            val portalId = channel.portalId.takeIf { it != -1L }
                                ?: fragment.sessionManager.currentPortalId().takeIf { it != -1L }
                                ?: -1L
                            // Each reload takes a fresh id from the fragment's counter, and the
                            // previous job is cancelled before the new one is stored. Only the
                            // latest reload stays running.
                            val requestId = ++fragment.epgRequestCounter
                            fragment.epgLoadJob?.cancel(null)
                            fragment.epgLoadJob = CoroutineLauncher.launch(
                                kotlin.collections.unsigned.a_2.e(fragment), null,
                                HistoryLoadLambda(fragment, requestId, channel, appContext, groupedByPlaylist, portalId, 0), 3
                            )
                        }
                    }
                }
                // The dialog closes whether or not a reload was started.
                dialog.dismiss()
            }
            4 -> {
                val holder = target as ChannelNavigatorAdapter
                val callback = holder.listener
                if (callback != null) {
                    val channel = payload as ChannelViewHolder
                    val pos = channel.bindingAdapterPosition
                    // The check runs before the pending focus preview is cancelled, so an unbound
                    // row triggers nothing.
                    if (pos == -1) return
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
                    callback.fragment.onChannelSelected(entity!!, pos)
                }
            }
            6 -> {
                val holder = target as EpgPlayerListener
                val date = payload as LocalDate
                holder.fragment.loadEpgForDate(holder.listener, date)
            }
            25 -> {
                val holder = target as ChannelViewHolder4
                val action = payload as EpgChannelAdapter2
                val pos = holder.bindingAdapterPosition
                // getOrNull turns a stale position such as -1 into null, so nothing is opened.
                val entry = action.items.getOrNull(pos) as SimpleChannel?
                if (entry != null) {
                    (action.currentPrograms[entry.channelId] as ProgramGuideSchedule?)?.let { action.callback.invoke(it) }
                }
            }
            27 -> {
                val adapter = target as GroupAdapterHolder
                val holder = payload as SimpleViewHolder
                adapter.cancelPendingScroll()
                adapter.listener?.let { delegate ->
                    val pos = holder.bindingAdapterPosition
                    // Unbound or out-of-range positions are ignored, after the pending focus preview
                    // has been cancelled.
                    if (pos == -1 || pos >= adapter.itemCount) return
                    val item = adapter.getGroupAt(pos) as GroupEntity
                    item.customName ?: item.originalName
                    delegate.fragment.selectGroup(item.id, pos, true)
                }
            }
        }
    }
}
