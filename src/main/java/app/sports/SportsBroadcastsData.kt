package app.sports

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import app.callbacks.TvMyWaveItem
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wavetvplayer.R

import kotlin.jvm.internal.Ref

/**
 * Observer of the view model's broadcast match results while the event details dialog is open.
 * SportsEventClickHandler sets the selected broadcast key and the channels loading flag, then
 * posts a SportsBroadcastMatchResult (from the cache, a new load, or empty without a session).
 * The result for that broadcast fills the channels tab and ends its loading state.
 */
class SportsBroadcastsData(
    private val fragment: TvMyWaveSportsFragment,
    private val detailsRef: Ref.ObjectRef<SportsEventMatchResult>,
    private val broadcastQueryRef: Ref.ObjectRef<String?>,
    private val channelsLoading: Ref.BooleanRef,
    private val channelsRef: Ref.ObjectRef<List<TvMyWaveItem>>,
    private val emptyTextRef: Ref.IntRef,
    private val localEmpty: TextView,
    private val channelsAdapter: SportsGroupAdapter,
    private val localTab: TextView,
    private val loadingLabel: TextView,
    private val broadcastsLoading: Ref.BooleanRef,
    private val broadcastsShown: Ref.BooleanRef,
    private val broadcastsTab: TextView,
    private val sortLayout: LinearLayout,
    private val loadingView: View,
    private val matchesList: RecyclerView,
    private val broadcastsList: RecyclerView,
    private val broadcastsEmpty: TextView,
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        // null is the cleared state set before each load and when the dialog closes.
        val result = value as SportsBroadcastMatchResult? ?: return
        if (!fragment.isSportsEnabled()) {
            return
        }
        // Only the result for this dialog's event and the broadcast selected last is shown.
        if (result.event != detailsRef.element.event ||
            TvMyWaveSportsFragment.broadcastKey(result.broadcast) != broadcastQueryRef.element
        ) {
            return
        }
        channelsLoading.element = false
        TvMyWaveSportsFragment.updateLocalChannels(
            channelsRef,
            emptyTextRef,
            localEmpty,
            channelsAdapter,
            localTab,
            channelsLoading,
            fragment,
            result.matches,
            R.string.sports_center_event_details_no_broadcast_matches,
        )
        // The channels tab is rebound only while it is the shown tab; focus stays where it is.
        if (!broadcastsShown.element) {
            TvMyWaveSportsFragment.showChannelsTab(
                loadingLabel,
                broadcastsLoading,
                broadcastsShown,
                localTab,
                broadcastsTab,
                sortLayout,
                channelsLoading,
                channelsAdapter,
                loadingView,
                matchesList,
                localEmpty,
                emptyTextRef,
                broadcastsList,
                broadcastsEmpty,
                fragment,
                false,
            )
        }
    }
}
