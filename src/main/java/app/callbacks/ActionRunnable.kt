/*
 * Runs one deferred UI update chosen by kind: restoring focus in the TvMyWave sports area,
 * finishing the AppIntro premium check, applying loaded channel assignments, finishing a group
 * deletion in FilmsActivity, or showing playlist update status. The secondary constructors fix
 * kind to 0, 4 and 2 for their targets, while the AppCompatActivity one takes kind from the
 * caller. Any kind other than 0 to 3 falls to the playlist-settings branch. position and flag
 * change meaning per kind: a request stamp checked against the host in kinds 0 and 2, the former
 * list index and success result in kind 3, and values forwarded to the host in kinds 1 and 4.
 */
package app.callbacks

import android.content.Intent
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity

import app.core.AppUtils
import app.core.PlaylistUtils
import app.epg3.FilmsIdActionTask
import app.epg3.PendingIds
import app.ui.state.UpdateStage
import app.sports.SportsFragmentAction

import account.PremiumManager

import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgChannelAssignmentListFragment
import com.albevo.wave_iptv.FilmsActivity
import com.albevo.wave_iptv.PlaylistSettingsFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.onboarding.AppIntroActivity
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import com.albevo.wavetvplayer.R
import androidx.localbroadcastmanager.content.LocalBroadcastManager

// kind selects which deferred UI action this runnable performs.
class ActionRunnable private constructor(
    val kind: Int,
    val position: Int,
    val flag: Boolean,
    val target: Any?,
    val firstArg: Any?,
    val secondArg: Any?,
) : Runnable {

    /**
     * Focus-restore form with kind 0. secondArg is the view that must still hold focus when the
     * runnable runs.
     */
    constructor(position: Int, target: TvMyWaveFragment, firstArg: FrameLayout, secondArg: View?, flag: Boolean) : this(
        0,
        position,
        flag,
        target,
        firstArg,
        secondArg,
    )

    /**
     * The only form that takes kind from the caller. The branches below cast target to
     * AppIntroActivity for kind 1 and to FilmsActivity for kind 3.
     */
    constructor(target: AppCompatActivity, firstArg: Any?, secondArg: Any?, position: Int, flag: Boolean, kind: Int) : this(
        kind,
        position,
        flag,
        target,
        firstArg,
        secondArg,
    )

    /**
     * Status form with kind 4, handled by the else branch.
     */
    constructor(target: PlaylistSettingsFragment, firstArg: String, flag: Boolean, secondArg: UpdateStage, position: Int) : this(
        4,
        position,
        flag,
        target,
        firstArg,
        secondArg,
    )

    /**
     * Channel-assignment form with kind 2. position is the request stamp compared against
     * requestCounter.
     */
    constructor(target: EpgChannelAssignmentListFragment, position: Int, firstArg: ArrayList<*>, secondArg: List<*>, flag: Boolean) : this(
        2,
        position,
        flag,
        target,
        firstArg,
        secondArg,
    )

    override fun run() {
        when (kind) {
            0 -> {
                val tvMyWaveFragment = target as TvMyWaveFragment
                val frameLayout = firstArg as FrameLayout
                val view = secondArg as View?
                // Only the latest focus request may act.
                if (position != tvMyWaveFragment.scrollRestorer.state || !tvMyWaveFragment.sportsSelected || !frameLayout.isShown || !tvMyWaveFragment.canRestoreFocus()) {
                    return
                }
                // Focus must still be on the view captured when this was scheduled. If the user
                // has moved elsewhere, nothing changes.
                if (tvMyWaveFragment.getView()?.findFocus() != view) {
                    return
                }
                val tvMyWaveSportsFragment = tvMyWaveFragment.sportsFragment
                // With flag set and a sports fragment present, pending updates and tracker state
                // are cleared before focus moves. This stops an older anchor or pending target
                // from pulling focus back.
                if (flag) {
                    if (tvMyWaveSportsFragment != null) {
                        if (!tvMyWaveSportsFragment.isViewReady()) {
                            return
                        }
                        if (tvMyWaveSportsFragment.getView() == null) {
                            return
                        }
                        tvMyWaveSportsFragment.cancelPendingUpdate()
                        val tracker = tvMyWaveSportsFragment.focusTracker
                        tracker.cancel()
                        tracker.anchorView = null
                        tracker.anchorKey = null
                        tracker.pendingFocus = null
                        // Visibility 0 is View.VISIBLE. With items shown, the focus state is saved
                        // and item focus is switched off, then preserveScrollPosition receives the
                        // list together with a SportsFragmentAction. An empty or hidden list just
                        // takes initial focus.
                        if (tvMyWaveSportsFragment.adapter.getItemCount() != 0 && tvMyWaveSportsFragment.recyclerView.getVisibility() == 0) {
                            tvMyWaveSportsFragment.saveFocusState()
                            tvMyWaveSportsFragment.setItemsFocusable(false)
                            tvMyWaveSportsFragment.scrollHelper.preserveScrollPosition(tvMyWaveSportsFragment.recyclerView, SportsFragmentAction(tvMyWaveSportsFragment, 6), LazySupplier(2))
                        } else {
                            tvMyWaveSportsFragment.requestInitialFocus()
                        }
                    } else {
                        frameLayout.requestFocus()
                    }
                } else if (tvMyWaveSportsFragment != null) {
                    tvMyWaveSportsFragment.requestInitialFocus()
                } else {
                    frameLayout.requestFocus()
                }
            }
            1 -> {
                val activity = target as AppIntroActivity
                val premiumManager = firstArg as PremiumManager
                val completion = secondArg as Runnable
                // A finishing or destroyed activity gets no dialogs and no completion.
                if (activity.isFinishing || activity.isDestroyed) {
                    return
                }
                // The pending timeout is removed and cleared first, so it cannot also fire after
                // this result is handled.
                val runnable = activity.pendingTimeoutRunnable
                if (runnable != null) {
                    activity.loadingHandler.removeCallbacks(runnable)
                    activity.pendingTimeoutRunnable = null
                }
                activity.dismissLoadingDialog()
                // completion runs only when premium is available. Otherwise position and flag are
                // forwarded to the two premium prompts.
                if (premiumManager.isAvailable()) {
                    completion.run()
                } else {
                    activity.showPremiumRequiredDialog(position)
                    activity.showPremiumNotice(flag)
                }
            }
            2 -> {
                val fragment = target as EpgChannelAssignmentListFragment
                val channels = firstArg as ArrayList<app.model.ChannelAssignment>
                val groups = secondArg as List<GroupEntity>
                val nextAllChannels = fragment.allChannels
                // A stale request, where position no longer equals requestCounter, or a detached
                // fragment leaves allChannels untouched.
                if (position != fragment.requestCounter || !fragment.isAdded) {
                    return
                }
                // allChannels is refilled in place, so holders of that list see the new contents.
                // rebuildIndex follows so the index matches them before tabs and search are
                // updated.
                nextAllChannels.clear()
                nextAllChannels.addAll(channels)
                fragment.clearFocusOnMiss = true
                fragment.rebuildIndex()
                fragment.updateGroupTabs(groups)
                fragment.cancelSearchOrApply()
                // Loading is switched off only when flag allows it and the fragment is still
                // marked loading.
                if (flag && fragment.loading) {
                    fragment.setLoading(false)
                }
                fragment.saveState()
                fragment.scrollToPendingChannel()
            }
            3 -> {
                val activity = target as FilmsActivity
                val item = firstArg as GroupEntity
                val preferredPlaylistId = secondArg as Long?
                if (!flag) {
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.custom_groups_toast_group_delete_error), 0).show()
                    activity.onGroupDeleteFailed(item.id)
                } else {
                    activity.reloadFilter(item.type, false)
                    activity.removeFromCache(item.id)
                    activity.reloadGroupCache()
                    PendingIds.addPendingId(item.id)
                    val removedId = item.id
                    // removeGroup is called until it reports a negative index, so every occurrence
                    // of the id is removed, not just the first.
                    activity.filmsAdapter?.let { adapter ->
                        while (adapter.removeGroup(removedId) >= 0) Unit
                    }
                    activity.refreshAdapterData()
                    val adapter2 = activity.filmsAdapter
                    val displayItems: List<GroupEntity?> = adapter2?.displayItems ?: emptyList()
                    val deletedId = item.id
                    // Pick the group to select after deletion: the preferred one, else the nearest to the old position.
                    val targetId: Long = if (displayItems.isEmpty()) {
                        -1L
                    } else if (preferredPlaylistId != null && preferredPlaylistId != deletedId && FilmsActivity.findGroupById(preferredPlaylistId, displayItems) != null) {
                        preferredPlaylistId
                    } else {
                        var nearest: GroupEntity? = null
                        // Example: with three display items and position 5, the index is 2, and if
                        // that slot is null, item 1 is used. A negative position skips this and
                        // falls back to the first item, and a null first item yields -1.
                        if (position >= 0) {
                            val index = minOf(position, displayItems.size - 1)
                            nearest = displayItems[index]
                            if (nearest == null && index > 0) {
                                nearest = displayItems[index - 1]
                            }
                        }
                        (nearest ?: displayItems[0])?.id ?: -1L
                    }
                    // Only when the deleted group was the selected one does the activity open
                    // another group. Otherwise targetId is just selected and opened, unless it is
                    // -1.
                    if (activity.selectedGroupId == item.id) {
                        var next: GroupEntity? = FilmsActivity.findGroupById(targetId, displayItems)
                        if (next == null && displayItems.isNotEmpty()) {
                            next = displayItems[0]
                        }
                        if (next != null) {
                            activity.filmsAdapter?.selectGroup(next.id)
                            activity.openContentById(next.id)
                            activity.dismissFocusOverlay()
                            activity.openGroup(next, false)
                        } else {
                            // With nothing left to open, the selection, loading flag and title are
                            // reset.
                            activity.selectedGroupId = -1L
                            activity.loading = false
                            activity.currentTitle = ""
                        }
                    } else if (targetId != -1L) {
                        activity.filmsAdapter?.selectGroup(targetId)
                        activity.openContentById(targetId)
                    }
                    PlaylistUtils.makeWaveToast(activity, activity.getString(R.string.custom_groups_toast_group_deleted), 0).show()
                    val localBroadcast = LocalBroadcastManager.getInstance(activity)
                    val intent = Intent("com.albevo.wave_iptv.ACTION_GROUP_VISIBILITY_CHANGED")
                    localBroadcast.sendBroadcast(intent)
                    // Fallback order for the selection: the adapter's selection, then targetId,
                    // then a positive selectedGroupId, else -1.
                    val selectedId = activity.filmsAdapter?.selectedGroupId
                        ?: if (targetId != -1L) targetId else if (activity.selectedGroupId > 0L) activity.selectedGroupId else -1L
                    // The follow-up task gets the resolved selection. In the grouped_by_playlist
                    // layout with autoRestore on, it is handed to loadSectionAsync with the
                    // current search query. Otherwise it runs at once.
                    val refreshTask = FilmsIdActionTask(activity, selectedId, 21)
                    if ("grouped_by_playlist" == AppUtils.getGroupMenuLayout(activity) && activity.autoRestore) {
                        activity.loadSectionAsync(activity.searchQuery, 0L, false, refreshTask)
                    } else {
                        refreshTask.run()
                    }
                }
            }
            else -> {
                val settingsFragment = target as PlaylistSettingsFragment
                val name = firstArg as String
                val stage = secondArg as UpdateStage
                // Status and progress are applied only while the fragment is attached, and flag
                // feeds both calls.
                if (settingsFragment.isAdded) {
                    settingsFragment.setStatusText(name, flag, stage)
                    settingsFragment.setProgressState(position, flag)
                }
            }
        }
    }
}
