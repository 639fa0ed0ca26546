/*
 * Applies a restored navigator selection to the group list when mode is 0, or to the channel list
 * for any other mode, and then passes the shared restore state to
 * EpgFragment.finishNavigatorRestore. Before touching the UI it checks three things: the task is
 * still active, the fragment still holds this exact adapter instance, and the fragment's active
 * group still equals groupId. If any check fails, it asks the fragment to retry the group
 * selection instead. The three BooleanRef flags are shared by reference, so a flag set here is
 * seen by every holder of the same Ref objects.
 */
package app.epg3

import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

/**
 * holder is cast according to mode, so mode 0 needs a NavigatorGroupAdapter and every other mode
 * needs a NavigatorChannelAdapter; a mismatch throws ClassCastException when the task runs.
 */
internal class DeferredSelectTask(
    private val isActive: () -> Boolean,
    private val fragment: EpgFragment,
    private val holder: androidx.recyclerview.widget.ListAdapter<*, *>,
    private val groupId: Long?,
    private val selectionState: IntegratedNavigatorPanelData,
    private val recyclerView: RecyclerView,
    private val listDone: Ref.BooleanRef,
    private val otherListDone: Ref.BooleanRef,
    private val finished: Ref.BooleanRef,
    private val flag: Boolean,
    private val playlistId: Long?,
    private val restore: Boolean,
    private val playbackState: PlaylistNavigatorAdapter,
    private val mode: Int
) : Runnable {
    override fun run() {
        when (mode) {
            0 -> {
                val adapter = holder as NavigatorGroupAdapter
                // Identity comparison (===) discards a stale task: if the fragment replaced its
                // group adapter or switched to another group after this was posted, nothing is
                // selected.
                if (this.isActive() && this.fragment.groupAdapter === adapter && this.fragment.activeGroupId == groupId) {
                    adapter.nextFocusOverride = false

                    // 1) Appliquer la sélection en UI
                    val finalSelected = selectionState.selectedGroupPosition
                    // Every negative position collapses to -1, which clears the selection; e.g. a
                    // selectedGroupPosition of -3 is applied and scrolled as -1.
                    if (finalSelected >= 0) {
                        adapter.selectPosition(finalSelected)
                        EpgFragment.scrollToPosition(recyclerView, finalSelected)
                    } else {
                        adapter.selectPosition(-1)
                        EpgFragment.scrollToPosition(recyclerView, -1)
                    }

                    // 2) Finalisation de la restauration du navigateur
                    listDone.element = true
                    EpgFragment.finishNavigatorRestore(
                        listDone,
                        otherListDone,
                        finished,
                        groupId,
                        fragment,
                        flag,
                        playlistId,
                        selectionState,
                        restore,
                        playbackState
                    )
                } else {
                    // When the guard fails and groupId is null, nothing is retried and none of the
                    // restore flags change.
                    groupId?.let { fragment.retryGroupSelection(it) }
                }
            }

            else -> {
                val adapter = holder as NavigatorChannelAdapter
                // Same staleness guard as mode 0, but checked against the fragment's channel
                // adapter.
                if (this.isActive() && this.fragment.channelAdapter === adapter && this.fragment.activeGroupId == groupId) {
                    // 1) Appliquer la sélection en UI
                    val selectedGroup = selectionState.selectedGroup
                    val finalSelected = selectionState.selectedItemPosition
                    // A null selected group stores -1L as the adapter's current group id.
                    adapter.currentGroupId = selectedGroup?.id ?: -1L
                    adapter.nextFocusOverride = false
                    if (finalSelected >= 0) {
                        adapter.setSelectedIndex(finalSelected)
                        EpgFragment.scrollToPosition(recyclerView, finalSelected)
                    } else {
                        adapter.setSelectedIndex(-1)
                        EpgFragment.scrollToPosition(recyclerView, -1)
                    }

                    // 2) Finalisation de la restauration du navigateur
                    listDone.element = true
                    // The group list's flag goes first, as in mode 0, where listDone is the group list's.
                    EpgFragment.finishNavigatorRestore(
                        otherListDone,
                        listDone,
                        finished,
                        groupId,
                        fragment,
                        flag,
                        playlistId,
                        selectionState,
                        restore,
                        playbackState
                    )
                } else {
                    groupId?.let { fragment.retryGroupSelection(it) }
                }
            }
        }
    }
}
