/*
 * Applies a refreshed sports event result to the event details screen, and returns false without
 * changing anything when the result belongs to another event. Its Ref holders are shared with the
 * fragment, so writes to currentEvent, isSelected, shownNoChannels and hasFocusRequest are visible
 * to the fragment's tab helpers it calls. On a match it stores the result and refreshes local
 * channels unless loading. It then submits sorted broadcasts to the adapter, updates the tab
 * count, and finally picks the tab to show.
 */
package app.sports

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.callbacks.TvMyWaveItem
import app.dispatch.MixedListAdapter

import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment

import kotlin.jvm.internal.Ref

class EventUpdateHandler(
    val currentEvent: Ref.ObjectRef<SportsEventMatchResult>,
    val isSelected: Ref.BooleanRef,
    val fragment: TvMyWaveSportsFragment,
    val isLoading: Ref.BooleanRef,
    val shownNoChannels: Ref.BooleanRef,
    val adapter: MixedListAdapter,
    val selectedChannel: Ref.ObjectRef<*>,
    val broadcastsTab: TextView,
    val isRefreshing: Ref.BooleanRef,
    val scoreboardState: SportsGroupAdapter,
    val titleView: TextView,
    val hasFocusRequest: Ref.BooleanRef,
    val previousEvent: Ref.ObjectRef<List<TvMyWaveItem>>,
    val scrollPosition: Ref.IntRef,
    val emptyView: TextView,
    val detailsView: TextView,
    val container: LinearLayout,
    val channelList: RecyclerView,
    val divider: View,
    val broadcastList: RecyclerView,
    val summaryView: TextView
) : Function1<SportsEventMatchResult, Boolean> {
    
    override fun invoke(matchResult: SportsEventMatchResult): Boolean {
        // Check if still on the same event
        if (matchResult.event.providerId != (currentEvent.element as SportsEventMatchResult).event.providerId ||
            matchResult.event.startUtcMillis != (currentEvent.element as SportsEventMatchResult).event.startUtcMillis) {
            // An event is identified by providerId and startUtcMillis together; a difference in
            // either means the result is stale for this screen.
            return false
        }
        
        currentEvent.element = matchResult
        // The safe cast with == true treats a null or non-Boolean search value as false.
        isSelected.element = fragment.viewModel._searchingLiveData.value as? Boolean == true
        
        // While loading, the local channel list is left as it is and shownNoChannels is not
        // updated.
        if (!isLoading.element) {
            shownNoChannels.element = isSelected.element
            TvMyWaveSportsFragment.updateLocalChannels(
                previousEvent, scrollPosition, emptyView, scoreboardState, titleView, shownNoChannels,
                fragment, matchResult.matches, com.albevo.wavetvplayer.R.string.sports_center_event_details_no_channels
            )
        }
        
        // The sort mode comes from the shared selectedChannel Ref, so the same event is reordered
        // whenever that mode changes.
        val filteredChannels = TvMyWaveSportsFragment.sortBroadcasts(matchResult.event.broadcasts, selectedChannel.element as BroadcastSortMode)
        
        adapter.setDedupedItems(filteredChannels)
        // The tab count comes from cleanBroadcasts over all broadcasts, not from the filtered
        // list just submitted.
        broadcastsTab.text = fragment.getString(
            com.albevo.wavetvplayer.R.string.sports_center_event_details_broadcasts_tab,
            TvMyWaveSportsFragment.cleanBroadcasts(matchResult.event.broadcasts).size
        )
        
        // The broadcasts tab opens by itself only when not searching, refreshing or loading, the
        // scoreboard has no rows and the adapter holds at least one broadcast.
        if (!isSelected.element && !isRefreshing.element && !isLoading.element && scoreboardState.rows.size == 0 && adapter.items.size > 0) {
            // Focus is read before the tab switch so that focus on the title moves to the
            // broadcasts tab afterwards.
            val hasFocus = titleView.hasFocus()
            TvMyWaveSportsFragment.showBroadcastsTab(
                detailsView, hasFocusRequest, titleView, broadcastsTab, container, adapter,
                channelList, emptyView, divider, isSelected, broadcastList, summaryView, fragment, false
            )
            if (hasFocus) {
                broadcastsTab.requestFocus()
            }
        } else {
            // Otherwise a pending focus request keeps the broadcasts tab, and without one the
            // channels tab is shown.
            if (hasFocusRequest.element) {
                TvMyWaveSportsFragment.showBroadcastsTab(
                    detailsView, hasFocusRequest, titleView, broadcastsTab, container, adapter,
                    channelList, emptyView, divider, isSelected, broadcastList, summaryView, fragment, false
                )
            } else {
                TvMyWaveSportsFragment.showChannelsTab(
                    detailsView, isSelected, hasFocusRequest, titleView, broadcastsTab, container, shownNoChannels,
                    scoreboardState, divider, channelList, emptyView, scrollPosition, broadcastList, summaryView, fragment, false
                )
            }
        }
        
        return true
    }
}
