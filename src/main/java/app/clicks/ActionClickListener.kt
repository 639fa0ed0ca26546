/*
 * Routes clicks from many screens through one View.OnClickListener. The constructor stores an
 * action number in kind and two untyped objects, target and payload, and onClick casts them to the
 * types that action expects before calling into them. The branches share no state with one
 * another. A kind that does not match its objects fails with a ClassCastException when the view is
 * clicked, not when the listener is built. Several branches read an adapter position at click time
 * and ignore the click when it is -1 or outside the items, and a kind with no branch does nothing.
 */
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
import com.albevo.wave_iptv.EPGGuideActivity
import com.albevo.wave_iptv.EpgChannelAssignmentActivity
import com.albevo.wave_iptv.EpgChannelAssignmentEditorFragment
import com.albevo.wave_iptv.EpgChannelAssignmentGroupAutoFragment
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.ui.fragments.NameRulesEditorFragment
import com.albevo.wavetvplayer.R
import ui.DialogUtils
import app.ui2.MultiTypeAdapter
import app.grid.PosterViewHolder
import app.grid.RowGridModel
import app.grid.RowGridOverlay
import account.SessionManager
import app.epg3.CallbackDispatcher
import app.epg3.AssignmentAutoSearchTask
import app.epg3.EpisodeAdapter
import app.epg3.FilmAdapter
import app.epg3.FilmViewHolder
import app.epg3.GuideChannelAdapter
import app.epg3.GuideChannelViewHolder
import app.epg3.GroupAdapterHolder
import app.epg3.SimpleViewHolder
import app.epg3.TabStripAdapter
import app.epg3.TabTitleViewHolder
import app.epg3.SearchSectionItemAdapter
import app.epg3.OpenChannelClickListener
import app.epg3.TaggedValue
import app.epg3.ChannelPickConsumer
import app.epg3.GlobalSearchCallback
import app.epg3.SearchResultAdapter
import app.epg3.SimpleChannel
import app.epg3.ProgramGuideSchedule
import app.epg3.RelatedEpisodeAdapter
import app.epg3.RelatedEpisodeItem
import app.epg3.RelatedEpisodeViewHolder
import app.core.PlaylistAuthCache
import app.core.StringUtils
import app.core.TimeFormatUtils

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
     * kind is fixed at construction, so one instance always runs the same branch; the clicked view
     * is used only by the branches that move focus or pass it on.
     */
    override fun onClick(view: View) {
        when (kind) {
            0 -> {
                val editorFragment = target as NameRulesEditorFragment
                val dialog = payload as androidx.appcompat.app.AlertDialog
                val model = editorFragment.viewModel
                // Selected ids are cleared first; drop(1) on a preset with no steps gives an empty
                // list rather than failing.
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
                // The click is ignored when no selection listener is set or the holder is unbound
                // (position -1). Otherwise the focused position is recorded and the overlay root
                // is raised before the listener receives the item.
                if (click != null && pos != -1) {
                    overlay.focusedPosition = pos
                    view.requestFocus()
                    overlay.root.bringToFront()
                    // payload is asserted non-null here, so a listener built with a null payload
                    // throws when clicked.
                    click.onItemSelected(view, payload!!)
                }
            }
            2 -> {
                val activity = target as BaseActivity
                val block = payload as Runnable
                // The exit dialog is dismissed first, and then the supplied block runs on the
                // click thread.
                activity.dismissExitDialog()
                block.run()
            }
            7 -> {
                val holder = target as PreviewAdapter
                val channel = payload as ChaineTVEntity
                val context = holder.context as Context
                // Playback happens only when the adapter's context is the guide activity; any
                // other host ignores the click. The channel URL is resolved with the application
                // context, then set on the activity's player, prepared and marked to play when
                // ready, in that order.
                if (context is EPGGuideActivity) {
                    val source = PlaylistAuthCache.resolveChannelUrl(context.applicationContext, channel)
                    val item = MediaItem.fromUri(source)
                    context.player.setMediaItem(item)
                    context.player.prepare()
                    context.player.setPlayWhenReady(true)
                }
            }
            8 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                val radio = payload as RadioButton
                // The row click checks its radio button, then passes the row view to the
                // fragment's focus handling.
                radio.isChecked = true
                fragment.focusView(view)
            }
            9 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                val editText = payload as EditText
                // A disabled field ignores the click. An enabled field requests focus only if it
                // lacks focus, and the fragment is given the field rather than the clicked view.
                if (editText.isEnabled) {
                    if (!editText.isFocused) editText.requestFocus()
                    fragment.focusView(editText)
                }
            }
            11 -> {
                val holder = target as MixedRowAdapter
                // The adapter's primary owner must be the editor fragment, which receives the
                // chosen candidate directly.
                val channel = payload as EpgAssignmentCandidate
                (holder.primary as EpgChannelAssignmentEditorFragment).applyAutoCandidate(channel)
            }
            12 -> {
                val holder = target as MixedRowAdapter
                val providedText = payload as String
                val fragment = holder.primary as EpgChannelAssignmentEditorFragment
                // The search is skipped while the fragment is detached or saving. Otherwise the
                // text is normalized and the task is handed to the fragment's own executor with 0
                // as its last argument.
                if (fragment.isAdded && !fragment.saving) {
                    val display = StringUtils.normalize(providedText)
                    fragment.autoSearchExecutor.execute(AssignmentAutoSearchTask(fragment, display, 0))
                }
            }
            13 -> {
                val holder = target as MultiTypeAdapter
                val group = payload as ChannelProposal
                val fragment = holder.owner as EpgChannelAssignmentGroupAutoFragment
                // Clicks are ignored while loading. State is saved before the editor opens for the
                // proposal's channel, and nothing opens when the fragment has no host activity.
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
                        // The task receives the application context together with the user,
                        // playlist and channel ids. It is queued on the activity's shared load
                        // executor, and the editor then opens for the same channel.
                        EpgChannelAssignmentActivity.loadExecutor.execute(
                            androidx.media3.exoplayer.audio.IdPairRunnable(activity.applicationContext, activity.userId, activity.playlistId, pid, 2)
                        )
                        activity.showEditorFragment(pid, true)
                    }
                }
            }
            16 -> {
                val holder = target as EpisodeAdapter
                val episode = payload as EpisodeEntity
                val listener = holder.source
                // A null source ignores the click; otherwise the source must be the series details
                // activity, which plays the episode.
                if (listener != null) {
                    (listener as SerieDetailsActivity).playEpisode(episode)
                }
            }
            20 -> {
                val screen = target as FilmAdapter
                val holder = payload as FilmViewHolder
                // Nothing happens without an activity callback, for a stale position, or for a
                // null entry. For example, with 3 items, a holder at position 3 is ignored.
                val callback = screen.activity ?: return
                val pos = holder.adapterPosition
                if (pos == -1 || pos < 0 || pos >= screen.items.size) return
                screen.items[pos]?.let(callback::openItem)
            }
            21 -> {
                val dispatcher = target as CallbackDispatcher
                val action = payload as TaggedValue
                val activity = dispatcher.primary as GlobalSearchActivity
                val dialog = dispatcher.secondary as androidx.appcompat.app.AlertDialog
                // A visible action selects all playlists and stores -1 as the playlist id; any
                // other action narrows the scope to its own source id.
                if (action.visible) {
                    activity.allPlaylistsScope = true
                    activity.selectedPlaylistId = -1L
                } else {
                    activity.allPlaylistsScope = false
                    activity.selectedPlaylistId = action.sourceId
                }
                // The scope is saved with apply(), which writes asynchronously, before the header,
                // adapter state and filters are refreshed for the active user.
                activity.getSharedPreferences("IPTVPrefs", Context.MODE_PRIVATE).edit()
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
                // The dialog closes last, whether or not a search was re-run; for example, a
                // 2-character query only changes the scope.
                dialog.dismiss()
            }
            22 -> {
                val holder = target as SearchResultAdapter
                val listener = holder.clickListener
                // With a search callback attached, the focus controller, if present, records the
                // clicked view before the activity opens the result. Without a callback, the
                // adapter opens the item itself, passing true.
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
                // The click is ignored when the adapter has no item-click listener; the guide host
                // and its program both come from that listener.
                val listener = holder.genericItemClickListener as ChannelPickConsumer? ?: return
                val activity = listener.host
                val program = listener.epg
                val context = activity.activity
                val hasTimeshift = channel.isVisible()
                val now = System.currentTimeMillis()
                // The program's start and end are converted to milliseconds and compared with the
                // current time.
                val canOpenLive = now < TimeFormatUtils.toMillis(program.startTime)
                val isProgramFinished = now > TimeFormatUtils.toMillis(program.endTime)
                // The branches are tried in order. With now before startTime, the first dialog
                // appears. With now after endTime and isVisible() false, the second dialog
                // appears. With now between start and end, the channel opens with a null program.
                // With now after the end and isVisible() true, the channel opens with the program
                // passed along.
                when {
                    canOpenLive -> {
                        // Each dialog's positive button opens the channel through
                        // OpenChannelClickListener, with 0 as the last argument here and 1 in the
                        // next dialog. Cancel only closes the dialog.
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
                val holder = target as SearchSectionItemAdapter
                // The clicked view and the raw payload go straight to the section's fragment.
                holder.fragment.onItemClick(view, payload)
            }
            26 -> {
                val adapter = target as TabStripAdapter
                val holder = payload as TabTitleViewHolder
                // The position is read at click time and reported as is, including -1 for an
                // unbound holder; nothing happens when no listener is set.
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
            25 -> {
                val holder = target as GuideChannelViewHolder
                val action = payload as GuideChannelAdapter
                // getOrNull turns a stale or -1 position into null. A channel with no entry in
                // currentPrograms is also ignored; otherwise the callback receives that channel's
                // schedule.
                val pos = holder.bindingAdapterPosition
                val entry = action.items.getOrNull(pos) as SimpleChannel?
                if (entry != null) {
                    (action.currentPrograms[entry.channelId] as ProgramGuideSchedule?)?.let { action.callback.invoke(it) }
                }
            }
            27 -> {
                val adapter = target as GroupAdapterHolder
                val holder = payload as SimpleViewHolder
                // The pending scroll is cancelled even when no listener is set, so every click
                // stops it.
                adapter.cancelPendingScroll()
                adapter.listener?.let { delegate ->
                    val pos = holder.bindingAdapterPosition
                    // Unbound or out-of-range positions are ignored, after the pending focus preview
                    // has been cancelled.
                    if (pos == -1 || pos >= adapter.itemCount) return
                    val item = adapter.getGroupAt(pos) as GroupEntity
                    item.customName ?: item.originalName
                    // The fragment receives both the group's id and its current list position,
                    // with true as the last argument.
                    delegate.fragment.selectGroup(item.id, pos, true)
                }
            }
        }
    }
}
