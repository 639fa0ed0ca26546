/*
 * Runs one of many small UI actions that callers post to a thread or view, with priority choosing
 * the branch and target, optionIndex and itemHolder supplying that branch's arguments. Many
 * branches first check that the work is still current: they compare the int with a request counter
 * on the target, or compare a view with the target's current view, and silently return when either
 * no longer matches. Most branches move focus, update progress text or bars, or open dialogs. The
 * series branch reads the database on the thread that runs it and hands only the result to the UI
 * thread through runOnUiThread.
 */
package app.epg3

import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.ListView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.playlist.PlaylistSelection
import app.support.AppUtils2
import app.ui2.DialogConfig
import app.http.BitrateSample
import app.playback.PlayerAdvancedOptions
import app.ratings.RequestParams
import app.settings.panel.SettingsSectionsPanel
import app.ui2.SpinnerSelectionListener
import app.core.StoragePickerHelper
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.EpisodeEntity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.PlaylistGeneralFragment
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import com.albevo.wave_iptv.ProgramGuideRowGridView
import com.albevo.wave_iptv.SerieDetailsActivity
import com.albevo.wave_iptv.VideoPlayerActivity
import androidx.appcompat.app.AlertDialog
import dialogs.DialogHolder
import listeners.PositionListener
import listeners.StalkerConfig
import playlistui.PlaylistSettingsPresenter
import stalker.StalkerUtils
import com.albevo.wavetvplayer.R

/**
 * Runnable that performs one of several posted UI actions; [priority] selects the action.
 */
class IntArgUiActionTask(
    val target: Any?,
    val optionIndex: Int,
    val itemHolder: Any?,
    val priority: Int,
) : Runnable {

    /**
     * Takes itemHolder before optionIndex and only reorders the arguments, so both constructors
     * build identical tasks.
     */
    constructor(
        target: Any?,
        itemHolder: Any?,
        optionIndex: Int,
        priority: Int,
    ) : this(target, optionIndex, itemHolder, priority)

    /**
     * Each branch casts target and itemHolder to the types its priority expects, so a mismatched
     * pairing throws ClassCastException. Any priority above 22, and 3 and 8 (set apart in
     * IntArgUiActionTaskUnbuiltKinds), takes the last branch.
     */
    override fun run() {
        when (priority) {
            0 -> {
                val activity = target as FilmsActivity
                val initialPosition = optionIndex
                val item = itemHolder as DownloadTask
                // The data source is cleared on every run, even when the checks below skip
                // applying content.
                activity.dataSource = null
                // Content is applied only while the grid is active and the current playlist id
                // passes FilmsActivity.isSpecialId.
                if (activity.gridActive && FilmsActivity.isSpecialId(activity.currentPlaylistId)) {
                    val rv = activity.listView as RecyclerView?
                    val focusedView = rv?.focusedChild
                    // The focused child's adapter position, or -1 when there is no recycler view
                    // or nothing inside it has focus.
                    val focused = if (rv != null && focusedView != null) {
                        (focusedView.layoutParams as RecyclerView.LayoutParams).absoluteAdapterPosition
                    } else {
                        -1
                    }
                    // Applies content only when nothing is focused or focus is still on the
                    // position captured at post time, so content is not replaced after focus has
                    // moved to another item.
                    if (focused == -1 || focused == initialPosition) {
                        val s = activity.currentItemId
                        // Hybrid mode is used when a different item is already current: for
                        // example, current id 42 and item id 7 gives true, while current id 0
                        // gives false.
                        val useHybridMode = s > 0L && s != item.id
                        activity.applyContent(item, initialPosition, false, false, useHybridMode)
                    }
                }
                return
            }
            1 -> {
                val activity = target as GlobalSearchActivity
                val initialPosition = optionIndex
                val item = itemHolder
                val recyclerView = activity.resultsRecycler
                // With no adapter there is nothing to focus, so all three fallbacks are skipped.
                val adapter = recyclerView.adapter ?: return
                val childCount = adapter.itemCount
                // First choice is the remembered adapter position, if it is set and in range: with
                // 10 items, positions 0 to 9 are tried and 10 is skipped.
                if (initialPosition != -1 && initialPosition < childCount) {
                    val i = activity.resultsRecycler.findViewHolderForAdapterPosition(initialPosition)
                    val view = i?.itemView
                    // findViewHolderForAdapterPosition returns null for positions that are not
                    // laid out, so the next fallback handles off-screen items.
                    if (view != null && view.isFocusable) {
                        view.requestFocus()
                        return
                    }
                }
                // Second choice finds the remembered item by its key, which still works when the
                // item has moved to a new index.
                val d = item
                val resultsAdapter = activity.resultsAdapter
                if (d != null && resultsAdapter != null) {
                    val key = resultsAdapter.itemKey(d)
                    val index = resultsAdapter.indexOfKey(key)
                    if (index != -1) {
                        val i = activity.resultsRecycler.findViewHolderForAdapterPosition(index)
                        val view = i?.itemView
                        if (view != null && view.isFocusable) {
                            view.requestFocus()
                            return
                        }
                    }
                }
                // Last choice is the first visible item, and only with a GridLayoutManager; if
                // this also fails, focus is left unchanged.
                val layoutManager = activity.resultsRecycler.layoutManager
                if (layoutManager is GridLayoutManager) {
                    val id = layoutManager.findFirstVisibleItemPosition()
                    if (id != -1) {
                        val i = activity.resultsRecycler.findViewHolderForAdapterPosition(id)
                        val view = i?.itemView
                        if (view != null && view.isFocusable) {
                            view.requestFocus()
                        }
                    }
                }
                return
            }
            2 -> {
                val holder = target as GroupAdapterHolder
                val grid = itemHolder as RecyclerView
                val childIndex = optionIndex
                // Skips if the holder now belongs to another list or the grid is detached,
                // because the task can run after the row was rebound.
                if (holder.recyclerView !== grid || !grid.isAttachedToWindow) return
                // Nothing is scrolled while the holder's focus helper reports it is active.
                if (holder.focusHelper.isActive()) return
                val item = grid.findViewHolderForAdapterPosition(childIndex)
                // Only a SimpleViewHolder at that position is scrolled to; a null holder or
                // another holder type is ignored.
                if (item is SimpleViewHolder) {
                    holder.scrollToHolder(item)
                }
                return
            }
            4 -> {
                val fragment = target as PlaylistGeneralFragment
                val requestId = optionIndex
                val pinned = itemHolder as View
                // The work is dropped if a newer request has raised the counter or the fragment's
                // root view has been replaced since posting.
                if (requestId != fragment.requestCounter || fragment.rootView !== pinned) {
                    return
                }
                // The loading flag is static and shared by all fragment instances, and it is
                // cleared even when the progress bar cannot be hidden.
                PlaylistGeneralFragment.isLoadingStats = false
                val progressBar = fragment.statsProgress
                // The bar is hidden only while the fragment is still added.
                if (progressBar != null && fragment.isAdded) {
                    progressBar.visibility = View.GONE
                }
                return
            }
            5 -> {
                val host = target as DialogHolder
                val newText = itemHolder as String?
                val progress = optionIndex
                // Reaches the same saveUpdateProgress as priority 15, but through the dialog
                // holder's owner, which must be a PlaylistGeneralFragment.
                val fragment = host.owner as PlaylistGeneralFragment
                fragment.saveUpdateProgress(progress, newText)
                return
            }
            6 -> {
                val activity = target as PlaylistManagementActivity
                val selection = itemHolder as PlaylistSelection
                val playlist = selection.playlist
                val opts = optionIndex
                val entity = playlist
                // No dialog is opened over a finishing or destroyed activity or while a delete,
                // save or other operation of the screen is in progress.
                if (activity.isFinishing || activity.isDestroyed || activity.isOperationBlocked()) {
                    return
                }
                // Active playlist id; -1 means no playlist is active.
                val ans = activity.sessionManager.activePlaylistId
                // Option 1 asks to delete only the playlist and skips the active-playlist check
                // below, with PlaylistActionTask kind 1 as the confirm action.
                if (opts == 1) {
                    val dialog = DialogConfig(0)
                    dialog.iconRes = R.drawable.ic_dialog_warning
                    dialog.title = activity.getString(R.string.dialog_supprimer_playlist)
                    dialog.message = activity.getString(
                        R.string.playlist_management_dialog_delete_only_playlist_message,
                        entity.name,
                    )
                    dialog.positiveText = activity.getString(R.string.btn_supprimer)
                    dialog.positiveAction = PlaylistActionTask(activity, selection, 1)
                    dialog.negativeText = activity.getString(R.string.btn_annuler)
                    AppUtils2.createConfirmationDialog(activity, dialog)
                } else {
                    // Any other option first refuses deletion of the active playlist, showing a
                    // dialog that has only an OK button and no positive action.
                    if (ans != -1L && ans == entity.getPlaylistId()) {
                        val dialog = DialogConfig(0)
                        dialog.iconRes = R.drawable.ic_dialog_warning
                        dialog.title = activity.getString(R.string.dialog_impossible_supprimer_playlist_active)
                        dialog.message = activity.getString(
                            R.string.dialog_impossible_supprimer_playlist_active_message,
                            entity.name,
                        )
                        dialog.positiveText = activity.getString(R.string.btn_ok)
                        AppUtils2.createConfirmationDialog(activity, dialog)
                    } else {
                        // Otherwise a normal delete confirmation whose confirm action is
                        // PlaylistActionTask kind 2.
                        val dialog = DialogConfig(0)
                        dialog.iconRes = R.drawable.ic_dialog_warning
                        dialog.title = activity.getString(R.string.dialog_supprimer_playlist)
                        dialog.message = activity.getString(
                            R.string.dialog_etes_vous_sur_de_vouloir_supprimer_la_playlist,
                            entity.name,
                        )
                        dialog.positiveText = activity.getString(R.string.btn_supprimer)
                        dialog.positiveAction = PlaylistActionTask(activity, selection, 2)
                        dialog.negativeText = activity.getString(R.string.btn_annuler)
                        AppUtils2.createConfirmationDialog(activity, dialog)
                    }
                }
                return
            }
            7 -> {
                val activity = target as PlaylistManagementActivity
                val sample = itemHolder as BitrateSample
                val restored = optionIndex
                // Passes the stored index plus one, so 3 becomes 4.
                activity.restoreFocus(sample, restored + 1)
                return
            }
            9 -> {
                val host = target as DialogHolder
                val value = itemHolder as String?
                val progress = optionIndex
                val fragment = host.owner as PlaylistSettingsFragment
                // Progress from a dialog is applied only while its owning fragment is added and
                // not detached.
                if (fragment.isAdded && !fragment.isDetached) {
                    // Switches the fragment to its update-in-progress state on the first progress
                    // event, so later events only update the text and the bar.
                    if (!fragment.updateActive) {
                        fragment.showUpdateInProgress()
                    }
                    // A null value keeps the previous status text; only the bar value changes.
                    value?.let { fragment.updateStatusText?.text = it }
                    fragment.updateProgressBar?.progress = progress
                }
                return
            }
            10 -> {
                val fragment = target as PreferencesFragment
                val requestCode = optionIndex
                val pinnedView = itemHolder as View
                // A result from an older request is ignored and leaves the pending work alone.
                if (requestCode != fragment.pendingRequestCode) {
                    return
                }
                // Pending work is cancelled for a matching request even when the dialog below is
                // not shown.
                fragment.cancelPendingWork()
                // The dialog opens only if the fragment is still added and still shows the view
                // captured at post time.
                if (fragment.isAdded && fragment.view === pinnedView) {
                    fragment.showPremiumRequiredDialog()
                }
                return
            }
            11 -> {
                @Suppress("UNCHECKED_CAST")
                val ready = target as Function0<Boolean>?
                val grid = itemHolder as ProgramGuideGridView<*>
                val cachedIndex = optionIndex
                // A null readiness check counts as ready; when focusNearestItem reports false for
                // the cached index, the whole grid takes focus instead.
                if ((ready == null || ready.invoke()) &&
                    !grid.focusNearestItem(cachedIndex, false)
                ) {
                    grid.requestFocus()
                }
                return
            }
            12 -> {
                val holder = target as ChannelRowHolder
                val viewChannelId = itemHolder as String?
                val selectedIndex = optionIndex
                val rowGrid: ProgramGuideRowGridView = holder.rowGrid
                // Scrolls only if the row still shows the same channel id (two nulls count as
                // equal) and the row grid has an adapter, because the holder may have been rebound
                // after posting.
                if (holder.channelId == viewChannelId && rowGrid.adapter != null) {
                    rowGrid.scrollToTimeOffset(selectedIndex)
                }
                return
            }
            13 -> {
                val activity = target as SerieDetailsActivity
                val seriesId = optionIndex
                val pinned = itemHolder as Button?
                try {
                    // These database reads run on whatever thread runs this task, not on the UI
                    // thread.
                    val entity = activity.database.episodeProgressDao().getLatestForSerie(
                        activity.userId,
                        activity.playlistId,
                        seriesId.toString(),
                    )
                    var episode: EpisodeEntity? = null
                    var hasInProgress = false

                    if (entity != null) {
                        episode = activity.database.episodeDao().getEpisode(
                            activity.userId,
                            activity.playlistId,
                            entity.episodeId,
                        )
                        if (episode != null) {
                            // Progress is cached only when its episode still exists, and only then
                            // is hasInProgress set.
                            activity.progressByEpisodeId.put(entity.episodeId, entity)
                            hasInProgress = true
                        }
                    }

                    // Without progress, the series' first episode (season 1, episode 1).
                    val candidate = episode
                        ?: activity.database.episodeDao().findByNumber(
                            activity.userId,
                            activity.playlistId,
                            seriesId.toString(),
                            1,
                            1,
                        )
                    // Only looked up when no episode matches the number directly: the first stored
                    // episode of the series, in season and episode order.
                    val fallback = if (candidate == null) {
                        // Ids and numbers are passed as strings: a series id of 57 is queried as
                        // "57".
                        activity.database.episodeDao().getEpisodesForSeries(
                            activity.userId,
                            activity.playlistId,
                            seriesId.toString(),
                        ).firstOrNull()
                    } else {
                        null
                    }
                    // The result is handed to the UI thread; any exception in the reads or while
                    // posting is caught and swallowed, so nothing is posted and the screen is left
                    // as it was.
                    activity.runOnUiThread(
                        ProgressSyncTask(
                            activity,
                            candidate,
                            pinned,
                            hasInProgress,
                            fallback != null,
                            fallback,
                        ),
                    )
                } catch (_: Exception) {
                }
                return
            }
            14 -> {
                val activity = target as SerieDetailsActivity
                val rows = itemHolder as RecyclerView
                val requestId = optionIndex
                activity.requestFocusAt(rows, requestId, 0)
                return
            }
            15 -> {
                val fragment = target as PlaylistGeneralFragment
                val label = itemHolder as String?
                val progress = optionIndex
                fragment.saveUpdateProgress(progress, label)
                return
            }
            16 -> {
                val activity = target as VideoPlayerActivity
                val updates = itemHolder as RequestParams
                val filmId = optionIndex
                // The set of ids in flight is read before the update, so the id is always released
                // from it.
                val inFlight = activity.loadedEpisodeIds
                try {
                    activity.applyEpisodeUpdates(updates)
                } finally {
                    // Runs in finally, so the id is released even when applyEpisodeUpdates throws;
                    // the exception still propagates.
                    inFlight.remove(filmId)
                }
                return
            }
            17 -> {
                val activity = target as VideoPlayerActivity
                val requestedIndex = optionIndex
                val localFilm = itemHolder as FilmEntity
                // Film context is restored only if the index still refers to the current film and
                // its original title is a Stalker URL.
                if (activity.isCurrentFilm(requestedIndex) && StalkerUtils.isStalkerUrl(localFilm.originalTitle)) {
                    StalkerUtils.restoreFilmContext(activity.intent, localFilm)
                }
                return
            }
            18 -> {
                val manager = target as SpinnerSelectionListener
                val listView = itemHolder as ListView
                val position = optionIndex
                // The listener's target must be a VideoPlayerActivity, or this cast throws.
                val activity = manager.target as VideoPlayerActivity
                activity.centerListItem(listView, position)
                return
            }
            19 -> {
                val presenter = target as PlaylistSettingsPresenter
                val binding = itemHolder as AlertDialog
                val selectedLabel = optionIndex
                // Nothing is done after the presenter has been detached.
                if (presenter.detached) {
                    return
                }
                // The list selection is set and focused only while the dialog is still showing.
                if (binding.isShowing) {
                    binding.getListView().setSelection(selectedLabel)
                    binding.getListView().requestFocus()
                }
                return
            }
            20 -> {
                val panel = target as SettingsSectionsPanel
                val requestedPosition = optionIndex
                val action = itemHolder as Runnable
                // Runs the action only if the panel is not released and no newer scroll request
                // has replaced this one: if request 3 is posted and then request 4, the task for 3
                // is dropped.
                if (panel.released || requestedPosition != panel.scrollRequestId) {
                    return
                }
                action.run()
                return
            }
            21 -> {
                val activity = target as Context
                @Suppress("UNCHECKED_CAST")
                val actions = itemHolder as ArrayList<Runnable>
                val position = optionIndex
                // Skips all actions when the context is no longer alive according to
                // StoragePickerHelper.
                if (!StoragePickerHelper.isContextAlive(activity)) {
                    return
                }
                // The position must be a valid index into the list, or get throws
                // IndexOutOfBoundsException.
                actions[position].run()
                return
            }
            22 -> {
                val config = target as StalkerConfig
                val requestedIndex = optionIndex
                // The step object is forwarded unchanged and may be null; the config's listener
                // must be a PositionListener.
                val step = itemHolder
                (config.listener as PositionListener).onPosition(requestedIndex, step)
                return
            }
            else -> {
                val panel = target as PlayerAdvancedOptions
                val tabHost = itemHolder as View
                val tabIndex = optionIndex
                // Posts a MultiTaskRunnable of kind 3 to the tab view, so the tab change runs on a
                // later pass of the UI queue, not inside this run.
                tabHost.post(MultiTaskRunnable(panel, tabIndex, 3))
                return
            }
        }
    }
}
