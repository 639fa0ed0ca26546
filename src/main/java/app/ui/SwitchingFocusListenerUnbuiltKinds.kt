// Kinds of SwitchingFocusListener that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.ui

import android.view.View
import app.epg3.GuideChannelViewHolder
import app.epg3.GuideChannelAdapter
import app.epg3.SimpleChannel
import app.epg3.ProgramGuideSchedule
import app.epg3.SimpleProgram
import app.time.Timestamp
import app.epg3.ScheduleEntryFactory
import app.epg3.UiTaskRunnable
import androidx.core.widget.NestedScrollView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.VideoPlayerActivity
import com.albevo.wavetvplayer.R
import app.epg3.ScrollIntoViewTask
import app.epg3.TabGroupAdapter
import app.epg3.TabViewHolder
import app.player.controls.PlayerControlsTheme
import app.playback.PlayerOverlayViews
import app.epg3.ChannelHistoryAdapter
import app.epg3.ChannelProgramViewHolder
import app.epg3.ChannelNavigatorAdapter
import app.epg3.ChannelViewHolder
import app.epg3.FocusCheckTask
import app.callbacks.PostedTask
import androidx.recyclerview.widget.RecyclerView

/**
 * TIME_UNSET equals Long.MIN_VALUE + 1. It marks "no time" for the scroll target and for the
 * stored focus times.
 */
private const val TIME_UNSET = -9223372036854775807L

/**
 * One focus listener type serves several screens: kind picks the branch, and first and second are
 * cast to that branch's types. An unknown kind does nothing.
 */
class SwitchingFocusListenerUnbuiltKinds(
    val first: Any,
    val second: Any?,
    val kind: Int
) : View.OnFocusChangeListener {

    @Suppress("UNCHECKED_CAST")
    override fun onFocusChange(v: View?, isFocused: Boolean) {
        when (kind) {
            11 -> {
                val channelListAdapter = first as TabGroupAdapter
                val channelListVisibilityHolder = second as TabViewHolder
                // Kind 11 only shows the channel-visibility help text when the item gains focus,
                // and only while the adapter has a fragment.
                if (isFocused) {
                    val fragment = channelListAdapter.fragment
                    if (fragment != null) {
                        channelListVisibilityHolder.bindingAdapterPosition
                        fragment.showHelp(R.string.help_channel_visibility_default)
                    }
                }
            }
            13 -> {
                val epgFragment = first as EpgFragment
                val overlay = second as PlayerOverlayViews
                // The time bar's focus color is applied on both gain and loss, before either path
                // below runs.
                PlayerControlsTheme.applyTimeBarFocusColor(v, isFocused)
                if (isFocused) {
                    // On gaining focus, the pending hide of the guide is cancelled first. The
                    // guide then scrolls to the current program's start (TIME_UNSET when there is
                    // no current program), the row is marked focused and auto-hide is scheduled
                    // again with false.
                    epgFragment.focusHandler.removeCallbacks(epgFragment.hideGuideRunnable)
                    val program = epgFragment.currentProgram()
                    epgFragment.scrollToTime(
                        if (program != null) epgFragment.startTimeOf(program) else TIME_UNSET,
                        overlay
                    )
                    epgFragment.setRowFocused(overlay, true)
                    epgFragment.scheduleAutoHide(false)
                } else {
                    // On losing focus, a pending restore clears its flag and resets both stored
                    // times before restoreRowFocus runs, so one request restores once. Both paths
                    // reset lastFocusTime and unmark the row.
                    if (epgFragment.restoreFocusPending) {
                        epgFragment.restoreFocusPending = false
                        epgFragment.pendingFocusTime = TIME_UNSET
                        epgFragment.lastFocusTime = TIME_UNSET
                        EpgFragment.restoreRowFocus(epgFragment, overlay)
                        epgFragment.setRowFocused(overlay, false)
                    }
                    else
                    {
                        epgFragment.lastFocusTime = TIME_UNSET
                        epgFragment.setRowFocused(overlay, false)
                    }
                }
            }
            21 -> {
                val activity = first as VideoPlayerActivity
                val targetView = second as NestedScrollView?
                if (isFocused) {
                    if (targetView != null && v != null) {
                        // The scroll is posted to the scroll view, so it runs after this callback
                        // returns. Without a scroll view or a view, only onPanelItemFocused runs.
                        targetView.post(ScrollIntoViewTask(activity, v, targetView, 3))
                    }
                    activity.onPanelItemFocused()
                }
            }
            16 -> {
                val channelViewHolder = first as GuideChannelViewHolder
                val adapterContext = second as GuideChannelAdapter
                // The holder's focused look follows every change, gain or loss.
                channelViewHolder.setFocusedState(isFocused)
                if (isFocused) {
                    val index: Int = channelViewHolder.getBindingAdapterPosition()
                    // An unbound holder's position is NO_POSITION (-1); getOrNull then returns
                    // null, so no program info is shown.
                    val channel = adapterContext.items.getOrNull(index)
                    if (channel != null) {
                        val epgFragment: EpgFragment = adapterContext.fragment
                        val epgDataMap = adapterContext.currentPrograms
                        val channelId = (channel as SimpleChannel).channelId
                        val specificEpgEntries = epgDataMap[channelId] as ProgramGuideSchedule?
                        epgFragment.selectedChannelId = channelId
                        // The selected channel id and its grid index are stored before any program
                        // info is shown, whether a schedule exists or not.
                        epgFragment.selectedChannelIndex = epgFragment.gridAdapter.indexOfChannel(channelId)
                        if (specificEpgEntries != null) {
                            epgFragment.showProgramInfo(specificEpgEntries)
                        } else {
                            // With no schedule for the channel, a placeholder entry is built from
                            // the resolved channel. It is titled with the "no info" string and
                            // shown in place of real data.
                            val fakeEntry: SimpleChannel = epgFragment.resolveChannel(channel)
                            val fakeChannelId = fakeEntry.id
                            val currentTimeMillis = System.currentTimeMillis()
                            val entry = SimpleProgram(
                                fakeChannelId,
                                "",
                                fakeEntry.displayName?.toString() ?: "",
                                fakeEntry
                            )
                            // Placeholder programs get a negative id derived from the channel id.
                            val pid = -2L - (fakeChannelId.hashCode().toLong() and 0x7fffffffL)
                            // The window runs from 1 ms before now to 60 000 ms after, so the
                            // current time falls inside the placeholder.
                            val start = Timestamp.fromEpochMilli(currentTimeMillis - 1L)
                            val end = Timestamp.fromEpochMilli(currentTimeMillis + 60000L)
                            val entryInfo = ScheduleEntryFactory.create(
                                pid,
                                start,
                                end,
                                epgFragment.getString(R.string.programguide_no_info),
                                entry,
                                fakeEntry.primaryInfo,
                                fakeEntry.secondaryInfo
                            )
                            epgFragment.showProgramInfo(entryInfo)
                        }
                    }
                } else {
                    // On focus loss, the adapter's follow-up work is posted to the view, so it
                    // runs later on the UI thread.
                    v!!.post(UiTaskRunnable(v, adapterContext, 2))
                }
            }
            9 -> {
                val mixedRowAdapter = first as ChannelHistoryAdapter
                val channelHolder = second as ChannelProgramViewHolder
                // Any running animation is cancelled first, so a quick focus in and out does not
                // let the old animation finish over the new one.
                v!!.animate().cancel()
                if (mixedRowAdapter.scaleOnFocus) {
                    if (isFocused) {
                        v.animate().scaleX(1.06f).scaleY(1.06f).setDuration(150).start()
                    } else {
                        v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start()
                    }
                } else {
                    // With scaling off, the scale is set straight to 1.0, which clears any scale
                    // left from earlier.
                    v.scaleX = 1.0f
                    v.scaleY = 1.0f
                }
                // Both texts follow focus in their selected state; a TextView set to marquee
                // ellipsizing only scrolls while selected.
                channelHolder.channelName.isSelected = isFocused
                channelHolder.programTitle.isSelected = isFocused
            }
            10 -> {
                // Built only by ChannelNavigatorAdapter.bindChannelView (nothing constructs the adapter); it reads
                // the adapter's listener field, set apart in ChannelNavigatorAdapterUnbuiltKinds.
                val adapter = first as ChannelNavigatorAdapter
                val channelCard = second as ChannelViewHolder
                val itemFocusListener = adapter.listener
                val nameView = channelCard.name
                val programView = channelCard.currentProgram
                nameView.isSelected = isFocused
                // Focus gain marks the recycler focused at once. On loss it is cleared directly
                // only when there is no recyclerView; otherwise FocusCheckTask checks later.
                if (isFocused) adapter.setRecyclerFocused(true)
                channelCard.itemView.isSelected = adapter.isItemSelected(channelCard.bindingAdapterPosition)
                if (isFocused) {
                    // Without a listener, focus still updates the name and the selection look, but
                    // no preview is scheduled and the program view is not selected.
                    if (itemFocusListener != null) {
                        val index = channelCard.bindingAdapterPosition
                        if (index != RecyclerView.NO_POSITION) {
                            if (adapter.autoFocus) adapter.setSelectedPosition(index)
                            val selectedChannel = adapter.getChannelAt(index)
                            selectedChannel?.let {
                                // The last pending preview is cancelled before a new one is stored
                                // and posted 250 ms later. When focus moves quickly through items,
                                // only the item that keeps focus for 250 ms gets its task run.
                                adapter.cancelPendingScroll()
                                val preview = PostedTask(adapter, it, index, 17)
                                adapter.pendingScroll = preview
                                adapter.handler.postDelayed(preview, 250)
                            }
                            programView.setSelected(true)
                        }
                    }
                } else {
                    programView.setSelected(false)
                    // Focus loss also cancels any pending preview, so a channel the user has left
                    // does not open later.
                    adapter.cancelPendingScroll()
                    val listView = adapter.recyclerView
                    if (listView == null) {
                        adapter.setRecyclerFocused(false)
                    } else {
                        listView.post(FocusCheckTask(adapter, 1))
                    }
                }
            }
        }
    }
}
