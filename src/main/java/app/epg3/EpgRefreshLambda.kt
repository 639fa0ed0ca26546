/*
 * Function object that submits the panel's groups or channels to a list adapter, passing a
 * DeferredSelectTask built from the same captured state as the commit callback. kind picks the
 * path: 0 pairs a GroupListAdapter with panel.groups, any other value a ChannelListAdapter with
 * panel.channels. The Ref.BooleanRef flags are holders shared with the caller, not copies of their
 * values.
 */
package app.epg3

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import kotlin.jvm.internal.Ref

internal class EpgRefreshLambda(
    private val adapter: ListAdapter<*, *>,
    private val panel: IntegratedNavigatorPanelData,
    private val fragment: EpgFragment,
    private val channelId: Long?,
    private val recyclerView: RecyclerView,
    private val changedBefore: Ref.BooleanRef,
    private val layoutIndexChanged: Ref.BooleanRef,
    private val hasEpgData: Ref.BooleanRef,
    private val sortMode: Boolean,
    private val requestedLayout: Long?,
    private val hasFocus: Boolean,
    private val adapterRef: PlaylistNavigatorAdapter,
    private val kind: Int,
) : (() -> Unit) -> Unit {
    /**
     * onComplete is not run here; it goes into the task, and submitList runs that task only after
     * the new list has been committed.
     */
    override fun invoke(onComplete: () -> Unit) {
        when (kind) {
            0 -> {
                // The cast throws ClassCastException if kind 0 arrives with any other adapter
                // type.
                val groupAdapter = adapter as GroupListAdapter
                groupAdapter.submitList(
                    panel.groups,
                    DeferredSelectTask(
                        onComplete,
                        fragment,
                        groupAdapter,
                        channelId,
                        panel,
                        recyclerView,
                        changedBefore,
                        layoutIndexChanged,
                        hasEpgData,
                        sortMode,
                        requestedLayout,
                        hasFocus,
                        adapterRef,
                        0,
                    ),
                )
            }
            else -> {
                // Every non-zero kind lands here, and the task gets 1, not the incoming kind.
                val channelAdapter = adapter as ChannelListAdapter
                channelAdapter.submitList(
                    panel.channels,
                    DeferredSelectTask(
                        onComplete,
                        fragment,
                        channelAdapter,
                        channelId,
                        panel,
                        recyclerView,
                        changedBefore,
                        layoutIndexChanged,
                        hasEpgData,
                        sortMode,
                        requestedLayout,
                        hasFocus,
                        adapterRef,
                        1,
                    ),
                )
            }
        }
    }
}
