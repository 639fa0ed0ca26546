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

class ActionClickListenerUnbuiltKinds(
    @JvmField val target: Any?,
    @JvmField val payload: Any?,
    @JvmField val kind: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (kind) {
            5 -> {
                val holder = target as VisibilityAdapter
                val viewHolder = payload as VisibilityViewHolder
                holder.fragment?.toggleVisibility(viewHolder.bindingAdapterPosition, false)
            }
            10 -> {
                val fragment = target as EpgChannelAssignmentEditorFragment
                val holder = payload as EditorState
                if (fragment.saving) {
                    // While saving, the click only signals that it is blocked.
                    EpgChannelAssignmentEditorFragment.signalBlocked(view)
                } else {
                    val playlists = holder.playlists
                    // -1 stands for "no playlist"; the click cycles to the next enabled playlist
                    val options = ArrayList<Long>(playlists.size + 1)
                    options.add(-1L)
                    for (entry in playlists) {
                        val option = entry as PlaylistOption?
                        if (option != null && option.id > 0L && option.enabled) {
                            options.add(option.id)
                        }
                    }
                    // A size of 1 means only the -1 entry exists, so no playlist is enabled. The
                    // selection is forced to -1, and auto-match is unchecked and disabled.
                    if (options.size > 1) {
                        // Each click advances one step and wraps around. With options [-1, 4, 9]
                        // and 9 selected, idx is 2 and (2 + 1) % 3 is 0, so the choice returns to
                        // -1. An id not in the list counts as index 0, so the next pick is the
                        // first enabled playlist.
                        val idx = options.indexOf(fragment.selectedPlaylistId).let { if (it == -1) 0 else it }
                        fragment.selectedPlaylistId = options[(idx + 1) % options.size]
                        fragment.refreshPlaylistLabel(playlists)
                        val en = fragment.selectedPlaylistId > 0L
                        // Auto-match is available only with a real playlist (id > 0).
                        fragment.autoMatchCheck.setEnabled(en)
                        if (!en) {
                            // The flag is raised only around the programmatic uncheck and lowered
                            // straight after.
                            fragment.suppressCheckEvents = true
                            fragment.autoMatchCheck.setChecked(false)
                            fragment.suppressCheckEvents = false
                        }
                        fragment.updateControls()
                    } else {
                        fragment.selectedPlaylistId = -1L
                        fragment.refreshPlaylistLabel(playlists)
                        fragment.suppressCheckEvents = true
                        fragment.autoMatchCheck.setChecked(false)
                        fragment.suppressCheckEvents = false
                        fragment.autoMatchCheck.setEnabled(false)
                        fragment.updateControls()
                    }
                    fragment.refreshResults()
                    // The search re-runs only when searchOnChange is set.
                    if (fragment.searchOnChange) fragment.runSearch(null, view)
                }
            }
            15 -> {
                val fragment = target as EpgFragment
                val dialog = payload as androidx.appcompat.app.AlertDialog
                val player = fragment.playerHolder?.current as PlayerSession?
                fragment.playbackTracker.save(fragment.context, player)
                fragment.releaseSession(player)
                dialog.dismiss()
            }
            18 -> {
                val activity = target as FilmDetailsActivity
                val providerLabel = payload as String
                activity.onTagClicked(providerLabel)
            }
            19 -> {
                val activity = target as FilmsActivity
                val providerLabel = payload as String
                // Focus is taken first. Selection index and scroll are reset, and loading happens
                // only on a cache miss.
                if (!view.hasFocus()) view.requestFocus()
                activity.selectCategory(providerLabel)
                activity.selectedIndex = -1
                activity.scrollOffset = 0
                if (!activity.categoryCache.isLoaded(activity.currentCategory.get())) {
                    activity.loadCategory(view)
                }
            }
        }
    }
}
