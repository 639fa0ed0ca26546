/*
 * Performs small deferred UI jobs, mostly restoring focus to a list row or dialog and refreshing
 * adapter rows, meant to be posted and run later. One class covers several jobs: type picks the
 * branch, target is cast to the matching object, and position and offset change meaning per branch
 * (adapter position, view id, item count or refresh generation). Several branches first check that
 * the row or dialog still exists, so a task that runs after the UI changed does nothing or falls
 * back to focusing a parent view.
 */
package app.callbacks

import android.app.Dialog
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.albevo.wave_iptv.PreferencesFragment
import com.albevo.wave_iptv.ProfileSelectionActivity
import com.albevo.wave_iptv.tvmywave.TvMyWaveFragment
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import androidx.appcompat.app.AlertDialog
import app.epg3.ProgramListAdapter
import ui.DialogUtils

/**
 * Runnable for deferred focus restoring and list refresh work, selected by [type].
 */
class UiFocusTask : Runnable {

    private val type: Int
    private val position: Int
    private val offset: Int
    private val target: Any

    /**
     * Creates a task bound to any target object.
     */
    constructor(position: Int, offset: Int, type: Int, target: Any) {
        this.type = type
        this.target = target
        this.position = position
        this.offset = offset
    }

    /**
     * Creates a task bound to a fragment.
     */
    constructor(position: Int, target: Fragment, offset: Int, type: Int) {
        this.type = type
        this.position = position
        this.target = target
        this.offset = offset
    }

    /**
     * Executes queued work for this task.
     */
    override fun run() {
        // The target is cast according to type, so a task built with a type that does not match
        // its target throws ClassCastException.
        when (type) {
            TYPE_SPORTS_FRAGMENT -> {
                val fragment = target as TvMyWaveSportsFragment
                // position carries calendarRefresher's generation, so a task posted before a newer
                // refresh does nothing.
                if (position == fragment.calendarRefresher.state && fragment.needsListFocus()) {
                    fragment.recyclerView
                        .findViewHolderForAdapterPosition(offset)
                        ?.itemView
                        ?.requestFocus()
                }
            }
            TYPE_DIALOG_LISTVIEW -> {
                val dialog = target as AlertDialog
                // An offset of -1 or less gives a rank of 0 or less, which skips the
                // selected-position check; offset 2 gives rank 3, and then the list must already
                // have position selected.
                val rank = offset + 1
                if (dialog.isShowing) {
                    val listView = dialog.getListView()
                    if (listView != null &&
                        (rank <= 0 || listView.selectedItemPosition == position)
                    ) {
                        listView.requestFocus()
                        listView.setSelection(position)
                        // After focusing and selecting now, a follow-up task is posted to the list
                        // with the rank and a count of 4.
                        listView.post(
                            DelayedFocusTask(dialog, listView, position, rank, 4)
                        )
                    }
                }
            }
            TYPE_DIALOG_BUTTON -> {
                val dialog = target as Dialog
                // Layout is applied only to a dialog that is still showing and has a window.
                if (dialog.isShowing && dialog.window != null) {
                    DialogUtils.applyLayout(dialog, position, offset)
                }
            }
            TYPE_FILE_ITEM -> {
                val fragment = target as PreferencesFragment
                // A null holder, when no view is bound for that row, means no focus change.
                val holder = fragment.listView.findViewHolderForAdapterPosition(position)
                if (holder != null) {
                    // offset is a view id inside the row, or -1 for the row itself; a missing or
                    // unfocusable view falls back to the row.
                    val targetView: View? = if (offset == -1) holder.itemView else holder.itemView.findViewById<View>(offset)
                    if (targetView != null && targetView.isFocusable) {
                        targetView.requestFocus()
                    } else {
                        holder.itemView.requestFocus()
                    }
                }
            }
            TYPE_PLAYLIST_ITEM -> {
                val activity = target as ProfileSelectionActivity
                val holder = activity.profilesRecyclerView.findViewHolderForAdapterPosition(position)
                if (holder != null) {
                    val targetView: View? = if (offset == -1) holder.itemView else holder.itemView.findViewById<View>(offset)
                    if (targetView != null && targetView.isFocusable) {
                        targetView.requestFocus()
                    } else {
                        holder.itemView.requestFocus()
                    }
                }
            }
            TYPE_PROGRAM_RANGE -> {
                val adapter = target as ProgramListAdapter
                // offset is an item count here: position 5 and offset 3 refresh rows 5, 6 and 7.
                adapter.notifyItemRangeChanged(position, offset)
            }
            TYPE_TVMYWAVE_FRAGMENT -> {
                val fragment = target as TvMyWaveFragment
                // As in the sports branch, position must equal the restorer's current state,
                // otherwise the task is stale and ignored.
                if (position == fragment.scrollRestorer.state) {
                    val itemView = fragment.recyclerView.findViewHolderForAdapterPosition(offset)?.itemView
                    if (itemView != null) {
                        itemView.requestFocus()
                        return
                    }
                    // Fallbacks: a view the layout manager still holds for that position, then the
                    // list itself.
                    val targetView = fragment.recyclerView.layoutManager?.findViewByPosition(offset)
                    if (targetView != null) {
                        targetView.requestFocus()
                    } else {
                        fragment.recyclerView.requestFocus()
                    }
                }
            }
            else -> {
                // Reached for TYPE_FOCUS_STATE and any other unlisted type: position and offset
                // are two separate rows to refresh.
                val adapter = target as ProgramListAdapter
                adapter.notifyItemChanged(position)
                adapter.notifyItemChanged(offset)
            }
        }
    }

    private companion object {
        const val TYPE_TVMYWAVE_FRAGMENT = 0
        const val TYPE_PROGRAM_RANGE = 7
        const val TYPE_PLAYLIST_ITEM = 6
        const val TYPE_FILE_ITEM = 5
        const val TYPE_FOCUS_STATE = 3
        const val TYPE_DIALOG_BUTTON = 4
        const val TYPE_DIALOG_LISTVIEW = 1
        const val TYPE_SPORTS_FRAGMENT = 2
    }
}
