/*
 * Runs one of many small UI jobs, chosen by taskType, on a target object with an argument payload.
 * run() casts both fields with as to the types its branch expects, so a mismatched pair throws at
 * run time. A taskType with no branch, such as 2 or 10, falls through the when and does nothing.
 * Several branches pass work on to other runnables, such as ParentalPinRunnable, FilmsUpdateTask
 * and ViewActionTask, or to a handler.
 */
package app.epg3

import android.app.Activity
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.leanback.app.p_2
import androidx.media3.effect.ViewActionTask
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.GlobalSearchActivity
import com.albevo.wave_iptv.GroupVisibilityListFragment
import com.albevo.wave_iptv.LoadingActivity
import com.albevo.wave_iptv.M3ULoadingActivity
import com.albevo.wave_iptv.MyApplication
import com.albevo.wave_iptv.MyWaveFragment
import com.albevo.wave_iptv.PlaylistManagementActivity
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.ProgramGuideFragment
import com.albevo.wave_iptv.ProgramGuideRowGridView
import com.albevo.wave_iptv.entity.UserEntity
import com.albevo.wavetvplayer.R
import account.ParentalLockManager
import app.callbacks2.DialogDismissListener
import app.http.BitrateSample
import app.onboarding.callbacks.FocusOnShowListener
import app.settings.panel.SettingsSectionsPanel
import app.ui.ChannelSync
import app.ui.MediaItem2
import ui.DialogUtils
import app.core.PlayerSettings
import app.core.ChannelBridge
import util.GuideContextHelper
import app.core.PlaylistResult
import app.core.PlaylistUtils
import app.core.RestartHelper
import androidx.appcompat.app.AlertDialog

/**
 * Tasks 13 and 19 accept a null argument; every other branch casts to non-null types, so a null
 * there throws. The secondary constructor makes the TextView the target, and tasks 20 and 21 rely
 * on that.
 */
class UiTaskRunnable(
    private val target: Any?,
    private val argument: Any?,
    private val taskType: Int,
) : Runnable {

    // Constructeur secondaire : le fragment n'est pas conservé
    constructor(fragment: PreferencesFragment, view: TextView, extra: Any?, taskType: Int)
        : this(view, extra, taskType)

    override fun run() {
        when (taskType) {

            // Task 0 — GlobalSearchActivity — query
            0 -> {
                val query = argument as String
                // The activity is read from the target field of the p_2 object passed in, not from
                // target itself.
                val activity = (target as p_2).target as GlobalSearchActivity
                // The search runs again only when the query changed or its last run never completed;
                // pendingRunnable is cleared in both cases.
                if (query != activity.currentQuery || !activity.searchCompleted) {
                    activity.performSearch(query)
                }
                activity.pendingRunnable = null
            }

            // Task 1 — SearchResultAdapter — String
            1 -> {
                val adapter = target as SearchResultAdapter
                val key = argument as String
                // The index is looked up when the task runs, not when it was created, and the item
                // is notified before scheduleRefresh is called.
                val index = adapter.indexOfKey(key)
                adapter.notifyItemChanged(index)
                adapter.scheduleRefresh()
            }

            // Task 3 — GuideChannelAdapter — RecyclerView
            3 -> {
                val holder = target as GuideChannelAdapter
                val recycler = argument as RecyclerView
                // Identity comparison: if the adapter is now attached to a different RecyclerView,
                // or to none, the refresh is skipped.
                if (holder.recyclerView === recycler) {
                    holder.refreshVisibleHolders()
                }
            }

            // Task 4 — GuideChannelAdapter — Long (id de l'élément)
            4 -> {
                val adapter = target as GuideChannelAdapter
                val itemId = argument as Long
                // A linear scan returns the first position whose stable id matches. For ids [5, 9,
                // 9] and itemId 9 it gives 1; an absent id gives -1 and nothing gets focus.
                val resolvedIndex = adapter.items.indices
                    .firstOrNull { adapter.getItemId(it) == itemId } ?: -1
                if (resolvedIndex >= 0) {
                    // findViewHolderForAdapterPosition returns null when that position has no
                    // laid-out holder, so an off-screen item gets no focus.
                    val holder = adapter.recyclerView?.findViewHolderForAdapterPosition(resolvedIndex)
                    holder?.itemView?.requestFocus()
                }
            }

            // Task 5 — FilmsGroupListAdapter — HashSet<Long>
            5 -> {
                val adapter = target as FilmsGroupListAdapter
                val groupIds = argument as HashSet<Long?>
                // Null ids are skipped, and for each other id only the first group with that id is
                // refreshed. With group ids [1, 3] and the set {3, null}, only position 1 is
                // notified; a null groups list yields -1 and nothing happens.
                for (groupId in groupIds) {
                    if (groupId == null) continue
                    val names = adapter.groups
                    val index = names?.indexOfFirst { it?.id == groupId } ?: -1
                    if (index >= 0) {
                        adapter.notifyItemChanged(index)
                    }
                }
            }

            // Task 6 — GroupVisibilityListFragment — ParentalLockManager
            6 -> {
                val fragment = target as GroupVisibilityListFragment
                val manager = argument as ParentalLockManager
                // The PIN state is read before the isAdded and hasPremiumAccess check, so it is
                // queried even when nothing is then posted.
                val isPinProtected = manager.isPinProtected(fragment.playlistId)
                if (fragment.isAdded() && fragment.hasPremiumAccess()) {
                    // runOnUiThread runs the runnable at once when it is already on the UI thread;
                    // otherwise it posts it.
                    fragment.requireActivity().runOnUiThread(
                        ParentalPinRunnable(fragment, isPinProtected, manager)
                    )
                }
            }

            // Task 7 — LoadingActivity — String
            7 -> {
                val activity = target as LoadingActivity
                val message = argument as String
                PlaylistUtils.makeWaveToast(activity, message, 1).show()
                activity.finish()
            }

            // Task 8 — M3ULoadingActivity — LoadParams
            8 -> {
                val activity = target as M3ULoadingActivity
                val loadParams = argument as LoadParams
                // Each lookup may return null. The modal uses a safe call and the stop button is
                // checked, but progressBar and message are passed to the task as found.
                val modal = activity.findViewById<View>(R.id.loadingModal)
                val progressBar = activity.findViewById<ProgressBar>(R.id.progressBar)
                val message = activity.findViewById<TextView>(R.id.loadingMessage)
                val stopButton = activity.findViewById<Button>(R.id.btnStopLoading)
                // The button is stored on the activity even when the lookup returned null.
                activity.stopLoadingButton = stopButton
                modal?.setVisibility(View.VISIBLE)
                if (stopButton != null) {
                    stopButton.setVisibility(View.VISIBLE)
                    stopButton.post(TabFocusRunnable(activity, 5))
                    stopButton.setOnClickListener(M3uLoadClickListener(activity, 0))
                }
                val task = M3uPlaylistImportTask(
                    activity, activity.database, activity.session,
                    progressBar, message, activity, activity.executor
                )
                // The task is stored on the activity before execute starts it with loadParams.
                activity.loadingTask = task
                task.execute(loadParams)
            }

            // Task 9 — M3ULoadingActivity — ChannelSync
            9 -> {
                val activity = target as M3ULoadingActivity
                val sync = argument as ChannelSync
                val format = activity.getString(R.string.toast_error_qr)
                val builder = StringBuilder(format)
                val playlistName = sync.channelData
                // The message follows the resource text with no separator. The cast throws if
                // channelData is not a String.
                val errorMessage = builder.append(playlistName as String).toString()
                PlaylistUtils.makeWaveToast(activity, errorMessage, 1).show()
            }

            // Task 11 — M3uPlaylistImportTask — ArrayList
            11 -> {
                val task = target as M3uPlaylistImportTask
                val channels = argument as ArrayList<Any?>
                task.fillChannelDetails(channels)
                task.channelDao.insertAll(channels)
            }

            // Task 13 — MyWaveFragment — MediaItem2
            13 -> {
                (target as MyWaveFragment).updateMainDetails(argument as MediaItem2?)
            }

            // Task 15 — PlaylistManagementActivity — BitrateSample
            15 -> {
                val activity = target as PlaylistManagementActivity
                val sample = argument as BitrateSample
                activity.restoreFocus(sample, 0)
            }

            // Task 16 — PlaylistSettingsFragment — PlaylistSettingsLoadCallback
            16 -> {
                val fragment = target as PlaylistSettingsFragment
                val loadCallback = argument as PlaylistSettingsLoadCallback
                // Any exception from loading is swallowed and an empty list is posted instead, so
                // FilmsUpdateTask is still queued.
                val loadedPlaylists = try {
                    fragment.loadActivePlaylists()
                } catch (ignored: Exception) {
                    emptyList<Any?>()
                }
                // A new handler on the main looper is created only when mainHandler is null. It is
                // cached on the fragment and reused on later runs.
                val handler = fragment.mainHandler
                    ?: Handler(Looper.getMainLooper()).also { fragment.mainHandler = it }
                handler.post(
                    FilmsUpdateTask(
                        fragment,
                        loadCallback,
                        loadedPlaylists,
                        19
                    )
                )
            }

            // Task 17 — PlaylistSettingsFragment — String
            17 -> {
                val fragment = target as PlaylistSettingsFragment
                val targetPlaylistName = argument as String
                // The dialog is built only while the fragment has an activity, is added and is not
                // detached. Otherwise nothing happens and pendingAutoUpdateSchedule keeps its
                // value.
                if (fragment.getActivity() != null && fragment.isAdded()
                    && !fragment.isDetached()
                ) {
                    // The message is the resource text, a space, then the playlist name. The OK
                    // button has no listener, so it only closes the dialog.
                    AlertDialog.Builder(fragment.requireContext(), R.style.AlertDialogTheme)
                        .setTitle(fragment.getString(R.string.dialog_mise_a_jour_programmee))
                        .setMessage(
                            fragment.getString(R.string.dialog_mise_a_jour_programmee_pour)
                                    + " " + targetPlaylistName
                        )
                        .setPositiveButton(
                            fragment.getString(R.string.btn_ok),
                            null
                        )
                        .create()
                        .apply {
                            DialogUtils.setupDialog(this, null)
                            show()
                        }
                    // The flag is cleared only on the path that showed the dialog.
                    fragment.pendingAutoUpdateSchedule = false
                }
            }

            // Task 18 — PlaylistSettingsFragment — View → requestFocus
            18 -> {
                val fragment = target as PlaylistSettingsFragment
                val view = argument as View
                // Focus is requested only while the fragment is added and not detached.
                if (fragment.isAdded() && !fragment.isDetached()) {
                    view.requestFocus()
                }
            }

            // Task 19 — PreferencesFragment — android.net.Uri
            19 -> {
                val fragment = target as PreferencesFragment
                // A null Uri is passed through, and the other two arguments are always null here.
                fragment.startBackgroundLoad(argument as Uri?, null, null)
            }

            // Task 20 — PreferencesFragment — PlayerSettings
            20 -> {
                // Here target is the TextView from the secondary constructor, not the fragment.
                val textView = target as TextView
                val state = argument as PlayerSettings
                textView.setText(
                    PreferencesFragment.formatPercent(state.autoplayThresholdPercent)
                )
            }

            // Task 21 — PreferencesFragment — ChannelBridge
            21 -> {
                // Here too target is the TextView, and no fragment is involved.
                PreferencesFragment.setUserAgentSummary(
                    target as TextView,
                    argument as ChannelBridge
                )
            }

            // Task 22 — PreferencesFragment — PlaylistResult
            22 -> {
                val fragment = target as PreferencesFragment
                val result = argument as PlaylistResult
                val baseCount = result.skippedCount
                val added = result.playlistsRestored
                val updated = result.itemsRestored
                // Partial restore reports updated against a total of skipped + failed + errors;
                // for example 10 + 2 + 3 gives 15.
                val message = if (result.partial) {
                    fragment.getString(R.string.restore_success_partial, updated, baseCount + result.failedCount + result.errorCount)
                } else {
                    // When the restore is not partial, the simple message is used only when
                    // fallbackToSession is set and nothing was added or updated. For example,
                    // fallback with 0 added and 2 updated still gives restore_success with 0 and
                    // 2.
                    if (result.fallbackToSession && added == 0 && updated == 0) {
                        fragment.getString(R.string.restore_success_simple)
                    } else {
                        fragment.getString(R.string.restore_success, added, updated)
                    }
                }
                // Every result path shows the toast and then restarts the app with the application
                // context.
                PlaylistUtils.makeWaveToast(fragment.requireContext(), message, 1).show()
                RestartHelper.restartApp(fragment.requireContext().getApplicationContext(), true)
            }

            // Task 23 — PreferencesFragment — UserEntity
            23 -> {
                val fragment = target as PreferencesFragment
                val user = argument as UserEntity
                // The user is locked and the adapter refreshed only when runGuardedAction returns
                // true. The user id is converted to Long before the call.
                if (fragment.runGuardedAction(null, PreferencesAction(fragment, 19))) {
                    fragment.pinManager.setUserLocked(user.getUserId().toLong(), true)
                    fragment.refreshSelectionAdapter()
                }
            }

            // Task 24 — PreferencesFragment — SettingsSectionsPanel
            24 -> {
                val fragment = target as PreferencesFragment
                val indicator = argument as SettingsSectionsPanel
                // Identity check: the panel refreshes only while it is still the fragment's
                // current loaderState.
                if (fragment.loaderState === indicator) {
                    indicator.refreshSelection()
                }
            }

            // Task 25 — PreferencesFragment — String destination
            25 -> {
                // As in task 0, the fragment is read from the target field of the p_2 object.
                val holder = target as p_2
                val destination = argument as String
                val fragment = holder.target as PreferencesFragment
                fragment.applyBackupDestination(null, destination)
            }

            // Task 26 — ProfileSelectionActivity — List<UserEntity>
            26 -> {
                val activity = target as ProfileSelectionActivity
                val profiles = argument as List<UserEntity>
                val activeId = activity.profileManager.getActiveUserId()
                var scrollPosition = 0
                // An active id of -1 keeps position 0, and so does an id missing from the list.
                // For example, active id 7 with profile ids [3, 7] gives 1.
                if (activeId != -1L) {
                    val index = profiles.indexOfFirst { it.getUserId().toLong() == activeId }
                    if (index >= 0) {
                        scrollPosition = index
                    }
                }
                activity.profilesRecyclerView.scrollToPosition(scrollPosition)
                // After the immediate scroll, a new main-looper Handler posts ViewActionTask with
                // the same position and code 27, 200 ms later.
                Handler(Looper.getMainLooper())
                    .postDelayed(ViewActionTask(activity, scrollPosition, 27), 200L)
            }

            // Task 27 — ProgramGuideFragment — View
            27 -> {
                val fragment = target as ProgramGuideFragment<*>
                val view = argument as View
                // The zone resolved from the fragment's context is applied only when
                // isViewAttached accepts the view.
                if (fragment.isViewAttached(view)) {
                    fragment.applyZone(GuideContextHelper.resolve(fragment.context), true)
                }
            }

            // Task 28 — ProgramGuideAdapter — RecyclerView
            28 -> {
                val programGuideAdapter = target as ProgramGuideAdapter
                val recycler = argument as RecyclerView
                // This is the same identity guard as task 3: a recycler other than the adapter's
                // current one skips the update.
                if (programGuideAdapter.recyclerView === recycler) {
                    programGuideAdapter.updateVisibleItems()
                }
            }

        }
    }
}
