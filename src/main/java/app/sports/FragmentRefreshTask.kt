/*
 * Applies a deferred refresh to the sports fragment's list once new UI state is ready. It does
 * nothing unless the fragment is attached, has a view, and the version captured at construction
 * still equals calendarRefresher.state. A task that passes takes one of three paths: it scrolls to
 * the top while a restore is pending, it replays the animated refresh while the scroll controller
 * runs, or it posts a PostedTask that returns focus to the given row.
 */
package app.sports

import android.view.View
import androidx.fragment.app.Fragment
import app.callbacks.PostedTask
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wavetvplayer.R

class FragmentRefreshTask : Function0<Unit> {
    /**
     * Selects the branch in invoke; the only constructor sets it to 0, and 0 is the only branch
     * handled.
     */
    val mode: Int
    val fragment: Fragment
    val second: Any?
    val first: Any
    val index: Int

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
                if (fragment.isAdded() && fragment.getView() != null) {
                    val calendar = fragment.calendarRefresher
                    // A task created for an older version finds a different state here and is
                    // dropped, so only the newest refresh touches the list.
                    if (index == calendar.state) {
                        if (fragment.pendingRestore) {
                            val recyclerView = fragment.recyclerView
                                ?: throw UninitializedPropertyAccessException("recyclerView")
                            recyclerView.scrollToPosition(0)
                            // The restore flag is cleared only once localPlaylists is non-empty,
                            // so while playlists are still empty every refresh keeps scrolling
                            // back to position 0.
                            if (!state.localPlaylists.isEmpty()) {
                                fragment.pendingRestore = false
                            }
                        } else if (fragment.scrollController.running) {
                            fragment.refreshWithAnimation()
                        } else if (focus != null) {
                            val adapter = fragment.adapter
                                ?: throw UninitializedPropertyAccessException("adapter")
                            // With no items or a hidden list, the focus request is dropped rather
                            // than retried.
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
        }
    }
}
