/*
 * Runs one of many deferred UI or data actions, chosen by the integer kind code, on the two stored
 * objects and the stored integer. Many branches first compare that integer with a generation or
 * request counter held by the target, and return early when a newer request has replaced this one.
 * Several branches hand follow-up work to another runnable (UiFocusTask, DispatchTask,
 * UiActionTask, FocusScrollRunnable, FilmDetailsRunnable), so one user action can run over several
 * posted steps. Any kind code without its own branch falls to the final branch, which focuses a
 * position in a FilmsActivity grid.
 */
package app.callbacks

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.view.View
import android.widget.ListView

import androidx.media3.common.util.ListenerSet
import androidx.media3.exoplayer.drm.DrmSessionEventListener
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.sports.FocusedRow
import app.sports.PreferenceKeys
import app.sports.Section

import app.ui.ContentType
import app.ui2.BackupSelectionDialog
import app.ui2.CancelListener
import app.ui2.DialogDismissClickListener
import ui.DialogUtils
import app.ui2.FileBrowserUtils

import app.settings.PrefsMenu
import app.recording.RecordingUtils
import app.tasks.DispatchTask
import app.core.AppUtils
import app.sync3.SyncManager
import app.sync3.SyncScope
import app.epg3.ChannelNavigatorAdapter
import app.epg3.ChannelViewHolder
import app.epg3.FavoritesManager
import app.epg3.FilmDetailsRunnable
import app.epg3.MultiSortComparator
import app.epg3.UiActionTask
import files.FileBrowser
import app.listing.FolderListing
import stalker.ContentSyncHelper
import trakt.sync.TraktSyncUtils

import com.albevo.wave_iptv.ChannelVisibilityManagementFragment
import com.albevo.wave_iptv.EpgChannelAssignmentCatalogFragment
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.FilmDetailsActivity
import com.albevo.wave_iptv.FilmEntity
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.entity.MovieFavoriteEntity
import com.albevo.wave_iptv.onboarding.slides.ConnectionMenuSlideFragment
import com.albevo.wave_iptv.player.ui.PlayerFocusLabelView
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment

import java.io.File
import java.io.FileFilter
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.CopyOnWriteArraySet

import kotlin.jvm.internal.Ref

/**
 * Deferred UI action; [kind] selects which action runs, [first] and [second] are its targets
 * and [intArg] is a position or request token.
 */
class PostedTask(
    val intArg: Int,
    val first: Any?,
    val second: Any?,
    val kind: Int
) : Runnable {

    /**
     * Only reorders the arguments into the primary constructor, so call sites can pass the integer
     * in second position.
     */
    constructor(first: Any?, intArg: Int, second: Any?, kind: Int) : this(intArg, first, second, kind)

    /**
     * Same as above, with the integer given third.
     */
    constructor(first: Any?, second: Any?, intArg: Int, kind: Int) : this(intArg, first, second, kind)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Each branch casts first and second to the types that kind expects, so a mismatched pair
        // throws ClassCastException here rather than failing silently.
        when (kind) {
            0 -> {
                val tvMyWaveFragment = first as TvMyWaveFragment
                val focusSnapshot = second as FocusSnapshot
                // The per-section map of last focused positions; this branch reads it as a
                // fallback and writes the chosen position back at the end.
                val lastPositions = tvMyWaveFragment.savedTabPositions
                // Ignore requests superseded by a newer focus restore or another section.
                if (intArg != tvMyWaveFragment.scrollRestorer.state) return
                // The snapshot also has to belong to the tab that is showing now, so a restore
                // queued for another tab is dropped.
                if (focusSnapshot.section != tvMyWaveFragment.activeTab) return
                val section = tvMyWaveFragment.currentSection() ?: return
                val sectionKey = section.section
                val items = section.items
                if (items.isEmpty()) return
                // The target is resolved in order: the item whose stable id matches the snapshot,
                // then the snapshot's own position, then the remembered position for the section.
                var index: Int?
                val stableId = focusSnapshot.stableId
                if (stableId != null) {
                    val foundIndex = items.indexOfFirst { it.stableId == stableId }.takeIf { it >= 0 }
                    index = foundIndex
                } else {
                    index = null
                }
                // Example with 5 items: if the stable id is not found and the snapshot position is
                // 7, it is out of range, so a saved position of 9 is clamped to 4. With no saved
                // entry, the branch returns without scrolling.
                val targetPos = index ?: run {
                    val pos = focusSnapshot.position
                    val safePos = if (pos in 0 until items.size) pos else null
                    safePos ?: lastPositions[sectionKey]?.coerceIn(0, items.lastIndex) ?: return
                }
                // Remembering the resolved position lets a later restore in this section fall back
                // to it.
                lastPositions[sectionKey] = targetPos
                val targetId = items.getOrNull(targetPos)?.stableId
                if (targetId != null && targetId.isNotBlank()) {
                    tvMyWaveFragment.currentItemKey = targetId
                }
                // The scroll is skipped only when focus already rests inside the list on the
                // target row and that row still has the target's stable id. If the position
                // matches but the target has no usable id, the branch also returns.
                val focused = tvMyWaveFragment.view?.findFocus()
                if (focused != null) {
                    val recyclerView = tvMyWaveFragment.recyclerView
                    if (tvMyWaveFragment.isDescendantOf(focused, recyclerView)) {
                        val itemView = recyclerView.findContainingItemView(focused)
                        val viewHolder = if (itemView == null) null else recyclerView.getChildViewHolder(itemView)
                        val focusedAdapterPosition = viewHolder?.bindingAdapterPosition ?: -1
                        if (focusedAdapterPosition == targetPos) {
                            if (targetId.isNullOrBlank()) return
                            val focusedStableId = tvMyWaveFragment.currentSection()?.items?.getOrNull(focusedAdapterPosition)?.stableId
                            if (focusedStableId == targetId) return
                        }
                    }
                }
                // Reached when nothing is focused, focus is outside the list, or the focused row
                // differs from the target.
                tvMyWaveFragment.scrollContentTo(targetPos)
            }
            // Reports a DRM session acquisition to the listener, using the dispatcher's window
            // index and media period id and passing the stored integer as the third argument.
            2 -> (first as DrmSessionEventListener.EventDispatcher).let { d -> (second as DrmSessionEventListener).onDrmSessionAcquired(d.windowIndex, d.mediaPeriodId, intArg) }
            3 -> {
                first as PreferenceKeys
                // Delegates to PreferenceKeys.focusPosition with the list and the stored position.
                PreferenceKeys.focusPosition(second as RecyclerView, intArg)
            }
            4 -> {
                val sportsFragment = first as TvMyWaveSportsFragment
                val focusState = second as FocusedRow
                // A token that differs from the refresher's current state means a newer calendar
                // refresh has run, so this focus request is stale.
                if (intArg != sportsFragment.calendarRefresher.state) return
                if (sportsFragment.needsListFocus()) {
                    val key = focusState.key
                    val index = if (key != null) {
                        sportsFragment.adapter.indexOfId(key).takeIf { it != -1 }
                    } else null
                    // The row with the saved key is preferred; otherwise the saved position is
                    // clamped into the adapter's range, e.g. position 12 with 10 items becomes 9.
                    val targetPosition = index ?: focusState.position.coerceIn(0, sportsFragment.adapter.getItemCount() - 1)
                    sportsFragment.recyclerView.scrollToPosition(targetPosition)
                    // Focus is requested in a second posted step, after the scroll has had a
                    // layout pass. The same token goes with it, so that step can also be dropped
                    // if it is stale.
                    sportsFragment.recyclerView.post(

                        UiFocusTask(
                            intArg,
                            sportsFragment,
                            targetPosition,
                            2)

                    )
                }
            }
            5 -> {
                val latestRequest = first as Ref.IntRef
                val item = second as Section
                // Runs the section's action only if no newer request has replaced this one in the
                // shared counter.
                if (intArg != latestRequest.element) return
                item.action.invoke()
            }
            6 -> {
                val sportsFragment = first as TvMyWaveSportsFragment
                val results = second as RecyclerView
                // Hands the list to focusFirstItem with the stored integer raised by one.
                sportsFragment.focusFirstItem(results, intArg + 1)
            }
            7 -> {
                val overlay = first as PlayerFocusLabelView
                val target = second as View
                // A label hidden again after this task was posted has a new hide generation, so
                // the outdated show request is ignored.
                if (intArg != overlay.hideGeneration) return
                overlay.showFor(target)
            }
            // Delivers the value that the contract produced without launching anything, under the
            // stored request code.
            8 -> {
                (first as androidx.activity.result.ActivityResultRegistry).dispatchResult(
                    intArg,
                    (second as androidx.activity.result.contract.ActivityResultContract.SynchronousResult<*>).value
                )
            }
            // Delivers result code 0, which is Activity.RESULT_CANCELED, with an Intent whose
            // action and extra carry the failed send's exception, so the caller's callback sees
            // the failure.
            9 -> {
                val dispatcher = first as androidx.activity.result.ActivityResultRegistry
                dispatcher.dispatchResult(
                    intArg,
                    0,
                    Intent()
                        .setAction("androidx.activity.result.contract.action.INTENT_SENDER_REQUEST")
                        .putExtra(
                            "androidx.activity.result.contract.extra.SEND_INTENT_EXCEPTION",
                            second as IntentSender.SendIntentException
                        )
                )
            }
            10 -> {
                val fragment = first as ConnectionMenuSlideFragment
                val card = second as View
                if (intArg != fragment.animationToken) return
                // Visibility 0 is View.VISIBLE. A card that is hidden or gone, or an animation
                // replaced by a newer token, keeps its current alpha.
                if (card.visibility != 0) return
                card.alpha = 1f
            }
            11 -> {
                val listView = first as ListView
                val view = second as View?
                if (!listView.isShown || listView.height <= 0) return
                // The usable height inside the padding; the item must fit strictly within it.
                val endSlop = listView.height - listView.paddingTop - listView.paddingBottom
                val itemHeight = view?.height ?: 0
                if (endSlop <= 0 || itemHeight <= 0 || itemHeight >= endSlop) return
                // Center the item slightly above the middle of the visible area.
                val desiredTop = listView.paddingTop + Math.round(endSlop * 0.45f)
                // Example: height 1000 with padding 20 and 20 gives 960 usable pixels. desiredTop
                // is 20 + 432 = 452, so a 100-pixel item is placed at 402 over 140 ms. The result
                // never goes above the top padding.
                val top = (desiredTop - (itemHeight / 2)).coerceAtLeast(listView.paddingTop)
                listView.smoothScrollToPositionFromTop(intArg, top, 140)
            }
            12 -> {
                val dialog: Dialog = first as androidx.appcompat.app.AlertDialog
                val listView = second as ListView
                // Skipped once the dialog is dismissed, so no focus is taken by a window that is
                // gone.
                if (!dialog.isShowing) return
                listView.requestFocus()
                // A negative stored position, such as -1, selects the first row.
                listView.setSelection(kotlin.math.max(0, intArg))
            }
            13 -> {
                val selection = first as BackupSelectionDialog
                val clickedCategory = second as PrefsMenu?
                val container = selection.rowsContainer
                // Acts only while the dialog is showing and the stored generation still matches,
                // so an old click does not move focus after the rows are rebuilt.
                if (selection.dialog.isShowing && intArg == selection.generation) {
                    // Focus falls back to the first category child, or to the select-all button
                    // when the container is empty.
                    val categoryView = selection.categoryViews[clickedCategory] as View?
                        ?: if (container.childCount > 0) container.getChildAt(0) else selection.selectAllButton
                    categoryView.requestFocus()
                }
            }
            14 -> {
                val browser = first as FileBrowser
                val currentFolder = second as File
                val listing: FolderListing
                // An unreadable folder, a listFiles call that throws, and one that returns null
                // all produce an empty listing instead of an error.
                if (!FileBrowserUtils.isReadableDirectory(currentFolder)) {
                    listing = FolderListing.empty()
                } else {
                    val directories = ArrayList<File>()
                    val files = ArrayList<File>()
                    val children = try {
                        currentFolder.listFiles()
                    } catch (e: RuntimeException) {
                        null
                    }
                    if (children == null) {
                        listing = FolderListing.empty()
                    } else {
                        // Readable subfolders are always kept, while readable files must also pass
                        // the browser's filter; entries that are neither are left out.
                        for (child in children) {
                            if (FileBrowserUtils.isReadableDirectory(child)) {
                                directories.add(child)
                            } else if (FileBrowserUtils.isReadableFile(child)) {
                                var accepted = false
                                try {
                                    accepted = (browser.fileFilter as FileFilter).accept(child)
                                } catch (e: RuntimeException) {
                                    // A failing filter rejects the file.
                                }
                                if (accepted) {
                                    files.add(child)
                                }
                            }
                        }
                        // Folders and files are sorted separately, each with its own comparator
                        // kind, and folders are passed ahead of files to the listing.
                        directories.sortWith(androidx.media3.datasource.cache.DispatchingOrderComparator(14))
                        files.sortWith(androidx.media3.datasource.cache.DispatchingOrderComparator(15))
                        listing = FolderListing(true, directories, files)
                    }
                }
                // The listing is handed to the main handler together with the request id and
                // folder, so the browser can tell whether the result is still current.
                FileBrowserUtils.mainHandler.post(
                    DispatchTask(
                        browser,
                        intArg,
                        currentFolder,
                        listing,
                        11))
            }
            15 -> {
                val browser = first as FileBrowser
                val storageLocations = second as ArrayList<File>
                val context = browser.context as Context
                // Locations found for an earlier request are dropped once the browser has moved to
                // a newer request.
                if (!browser.isCurrentRequest(intArg)) return
                if (storageLocations.isEmpty()) {
                    browser.onNoLocations()
                    return
                }
                // With exactly one location the chooser is skipped and that folder opens at once.
                if (storageLocations.size == 1) {
                    browser.openFolder(storageLocations[0])
                    return
                }
                // Each label is the storage description, a newline, then the path. When the
                // description equals the path, or the lookup throws, only the path is shown.
                val labels = Array(storageLocations.size) { index ->
                    val file = storageLocations[index]
                    val description = try {
                        RecordingUtils.getStorageDescription(context, file)
                    } catch (_: RuntimeException) {
                        file.absolutePath
                    }
                    if (description == file.absolutePath) file.absolutePath else "$description\n${file.absolutePath}"
                }
                val builder = DialogUtils.createBuilder(context)
                builder.setTitle(browser.title)
                // Picking a row uses the same location list, so row index and location index
                // match.
                builder.setItems(labels, androidx.media3.ui.MultiDialogClickListener(browser, storageLocations, 10))
                DialogUtils.buildDialog(
                    builder.setNegativeButton(android.R.string.cancel, DialogDismissClickListener(browser, 0)),
                    null
                ).apply {
                    // Both the Cancel button and a back-press cancel go to the browser, so closing
                    // the chooser either way is reported.
                    setOnCancelListener(CancelListener(browser, 0))
                }.show()
            }
            16 -> {
                val adapter = first as ChannelNavigatorAdapter
                val navigator = second as RecyclerView
                // Act only while this adapter is still attached to that list, and not while its
                // key navigator is active.
                if (adapter.recyclerView == navigator && navigator.isAttachedToWindow) {
                    // Returns while the focus controller is active, so this deferred scroll does
                    // not move the list during key navigation.
                    if (adapter.focusController.isActive()) return
                    (navigator.findViewHolderForAdapterPosition(intArg) as? ChannelViewHolder)?.let(adapter::scrollToHolder)
                }
            }
            18 -> {
                val fragment = first as ChannelVisibilityManagementFragment
                val layoutManager = second as LinearLayoutManager
                // Only a row that is currently laid out can be centered, because its width is
                // needed for the offset.
                val itemView = layoutManager.findViewByPosition(intArg) ?: return
                // The offset centers the tab, e.g. a strip 1080 wide and a tab 200 wide give an
                // offset of 440.
                layoutManager.scrollToPositionWithOffset(intArg, (fragment.tabsRecycler.width - itemView.width) / 2)
            }
            19 -> {
                val fragment = first as EpgChannelAssignmentCatalogFragment
                val assignments = second as ArrayList<*>
                // Results from an outdated load, or for a fragment no longer attached, are
                // dropped.
                if (intArg != fragment.loadGeneration || !fragment.isAdded) return
                // The list is replaced rather than merged, then sorted before the indexes, tabs
                // and picker are rebuilt from it.
                fragment.epgChannels.apply {
                    clear()
                    addAll(assignments as Collection<Nothing>)
                    sortWith(MultiSortComparator(1))
                }
                fragment.sourcesLoading = false
                fragment.rebuildIndexes()
                fragment.buildAlphabetTabs(fragment.pickerAlphabetTabs, true)
                if (fragment.pickerVisible) fragment.refreshPicker()
                // Saving the view state last means it records the freshly loaded and sorted data.
                fragment.saveViewState()
            }
            20 -> {
                val fragment = first as EpgChannelAssignmentListFragment
                val channels = second as ArrayList<app.model.ChannelAssignment>
                // The same staleness and attachment checks apply as for the catalog load.
                if (intArg != fragment.requestCounter || !fragment.isAdded) return
                fragment.allChannels.apply {
                    clear()
                    addAll(channels)
                }
                fragment.clearFocusOnMiss = false
                // The index is rebuilt before the filter is applied, and the filtered list exists
                // before the pending channel is scrolled to.
                fragment.rebuildIndex()
                fragment.applyFilter()
                fragment.setLoading(false)
                fragment.saveState()
                fragment.scrollToPendingChannel()
                // A further step is posted to the list so it runs after this scroll has been laid
                // out; focus restore is scheduled after it.
                fragment.channelList?.let { channelList ->
                    channelList.post(UiActionTask(fragment, channelList, 16))
                }
                fragment.scheduleFocusRestore()
            }
            22 -> {
                val header = first as View
                val targetList = second as RecyclerView
                // The header takes focus if it is shown and accepts it; otherwise focus moves into
                // the list.
                if (header.isShown) {
                    if (header.requestFocus()) return
                }
                // -1 means no position to scroll to, but the focus runnable is still posted with
                // it.
                if (intArg != -1) {
                    targetList.scrollToPosition(intArg)
                }
                targetList.post(
                    FocusScrollRunnable(
                        targetList,
                        intArg,
                        8,
                        0.toByte())
                )
            }
            27 -> {
                val fragment = first as EpgFragment
                val context = second as Context
                // A fragment that has been detached in the meantime shows no toast.
                if (!fragment.isAdded) return
                kotlin.collections.unsigned.CommonHelpers.toastFragmentString(fragment, intArg, context, 0)
            }
            28 -> {
                val activity = first as FilmDetailsActivity
                // The film record may be null, in which case no local film row is written when
                // adding a favorite.
                val favoriteRecord = second as FilmEntity?
                try {
                    val wasFavorite = activity.favorite
                    val nextFavoriteState = !wasFavorite
                    val movieId = intArg
                    // The stored flag decides the direction: a film that is not yet a favorite is
                    // added, otherwise it is removed.
                    if (!wasFavorite) {
                        val profileId = activity.userId
                        val playlistId = activity.playlistId
                        if (favoriteRecord != null) {
                            try {
                                // For a Stalker playlist the film is also written to the local
                                // database first, so the favorite has a film row to refer to.
                                if (AppUtils.isStalkerPlaylist(activity.database.playlistDao().findByKey(playlistId))) {
                                    ContentSyncHelper.insertMissingFilms(activity.database, profileId, playlistId, Collections.singletonList(favoriteRecord) as List<FilmEntity>)
                                }
                            } catch (ignored: Exception) {
                                // Caching the film is optional; the favorite is still stored.
                            }
                        }
                        val favoriteEntity = MovieFavoriteEntity(activity.userId, activity.playlistId, movieId)
                        // The new favorite is marked not deleted and dirty, with the current time,
                        // so the sync step picks it up as a local change.
                        favoriteEntity.updatedAt = System.currentTimeMillis()
                        favoriteEntity.isDeleted = false
                        favoriteEntity.dirty = true
                        activity.database.movieFavoriteDao().saveFavorite(favoriteEntity)
                    } else {
                        activity.database.movieFavoriteDao().removeFavorite(movieId, activity.userId, activity.playlistId)
                    }
                    // The flag flips only after the database write succeeds. If that write throws,
                    // the catch below runs and the flag keeps its old value.
                    activity.favorite = nextFavoriteState
                    FavoritesManager.getOrCreate(activity).setMovieFavorite(activity.userId, movieId, activity.playlistId, activity.favorite)
                    SyncManager.getInstance(activity).requestSync(activity.userId, activity.playlistId, SyncScope.GENERAL, false)
                    val traktIds = TraktSyncUtils.idsFromFilm(activity.film)
                    val syncManager = activity.syncManager
                    // The Trakt queue entry is added only when the film yields Trakt ids and the
                    // activity has a sync manager.
                    if (syncManager != null && traktIds != null) {
                        syncManager.localCache.enqueueSyncPair(activity.userId, activity.playlistId, ContentType.MOVIE, traktIds, activity.favorite, movieId)
                    }
                    // Success and failure are both reported through the main handler, the failure
                    // with the caught exception.
                    activity.mainHandler.post(FilmDetailsRunnable(activity, 14))
                } catch (failure: Exception) {
                    activity.mainHandler.post(FilmDetailsRunnable(activity, failure))
                }
            }
            else -> {
                val activity = first as FilmsActivity
                // Handles every kind code not listed above by focusing the stored grid position
                // through the given layout manager.
                activity.focusGridPosition(second as GridLayoutManager, intArg, 5)
            }
        }
    }
}
