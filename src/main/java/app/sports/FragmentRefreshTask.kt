package app.sports

import android.view.View
import androidx.fragment.app.Fragment
import app.player.EpgLayout
import app.callbacks.PostedTask
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.entity.GroupEntity
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wavetvplayer.R

/**
 * The constructor fixes the mode: 0 refreshes the sports list, 1 resets the EPG for a locked
 * group. index is a calendar version in mode 0 and a focus argument in mode 1.
 */
class FragmentRefreshTask : Function0<Unit> {
    val mode: Int
    val fragment: Fragment
    val second: Any?
    val first: Any
    val index: Int

    constructor(fragment: EpgFragment, first: EpgLayout, second: GroupEntity, index: Int) {
        this.mode = 1
        this.fragment = fragment
        this.first = first
        this.second = second
        this.index = index
    }

    internal constructor(fragment: TvMyWaveSportsFragment, index: Int, first: SportsUiState, second: FocusedRow?) {
        this.mode = 0
        this.fragment = fragment
        this.index = index
        this.first = first
        this.second = second
    }

    override fun invoke() {
        when (this.mode) {
            0 -> {
                val fragment = fragment as TvMyWaveSportsFragment
                val state = first as SportsUiState
                val focus = second as FocusedRow?
                TvMyWaveSportsFragment.WINDOW_OPTIONS
                // Nothing is done once the fragment is detached or its view is gone.
                if (fragment.isAdded() && fragment.getView() != null) {
                    val calendar = fragment.calendarRefresher
                    // The task is ignored if the calendar version changed after it was created.
                    if (index == calendar.state) {
                        // The list scrolls to the top. The flag is cleared only once playlists are
                        // present, so the restore repeats until data arrives.
                        if (fragment.pendingRestore) {
                            val recyclerView = fragment.recyclerView
                                ?: throw UninitializedPropertyAccessException("recyclerView")
                            recyclerView.scrollToPosition(0)
                            if (!state.localPlaylists.isEmpty()) {
                                fragment.pendingRestore = false
                            }
                        } else if (fragment.scrollController.running) {
                            // While a scroll is active, the list is refreshed instead of restoring
                            // focus.
                            fragment.refreshWithAnimation()
                        } else if (focus != null) {
                            val adapter = fragment.adapter
                                ?: throw UninitializedPropertyAccessException("adapter")
                            if (adapter.itemCount > 0) {
                                val list = fragment.recyclerView
                                    ?: throw UninitializedPropertyAccessException("recyclerView")
                                if (list.isShown()) {
                                    // calendar.state equals index here, so the posted task
                                    // carries the same version.
                                    val first = calendar.state
                                    val list2 = fragment.recyclerView
                                        ?: throw UninitializedPropertyAccessException("recyclerView")
                                    list2.post(PostedTask(first, fragment, focus, 4))
                                    Unit
                                }
                            }
                        }
                    }
                }
            }

            else -> {
                val fragment = fragment as EpgFragment
                val layout = first as EpgLayout
                val groupEntity = second as GroupEntity
                fragment.setPreviewChannel(null)
                fragment.resetChannels(true)
                fragment.resetPrograms()
                // The load is cancelled before the group switches, so no earlier load keeps
                // running.
                fragment.loadJob?.cancel(null)
                fragment.loadJob = null
                fragment.currentGroup = groupEntity
                fragment.channels = emptyList<Any?>()
                fragment.programs = emptyList<Any?>()
                fragment.currentChannel = null
                fragment.updateHeader()
                fragment.focusedProgram = null
                val view = layout.root
                val epgFragment = fragment.channelAdapter
                epgFragment?.submitChannels(null)
                val epgEntity = fragment.epgAdapter
                epgEntity?.submitList(null, null)
                fragment.channelAdapter?.setSelectedPosition(-1)
                val epgAdapter = fragment.epgAdapter
                epgAdapter?.setSelectedPosition(-1)
                val iterator = listOf(
                    R.id.channelsProgressBar,
                    R.id.epgProgressBar
                ).iterator()
                while (iterator.hasNext()) {
                    val id = iterator.next()
                    // 8 is View.GONE.
                    view?.findViewById<View>(id)?.setVisibility(8)
                }
                fragment.epgViewBinder.bind(layout)
                // A placeholder naming the locked group is shown, with -1 for both times.
                fragment.showProgramInfo(
                    null,
                    fragment.getString(
                        R.string.text_group_locked_placeholder,
                        fragment.groupTitle(groupEntity)),
                    null,
                    null,
                    -1L,
                    -1L)
                // Focus is requested only in layout modes 3 and 4.
                if (fragment.isLayoutMode(3) || fragment.isLayoutMode(4)) {
                    fragment.requestFocusArea(2, index)
                }
                Unit
            }
        }
    }
}
