package sportscenter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.sports.SportsGroupAdapter
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref

/**
 * Focus listener of the event dialog's local channels tab: when the tab gains focus, the channels
 * list is shown in place of the broadcasts list, without moving focus (the broadcasts tab's
 * counterpart is SportsFocusListener).
 */
class ChannelsTabFocusListener(
    private val loadingView: View,
    private val sortLayout: LinearLayout,
    private val label: TextView,
    private val localTab: TextView,
    private val broadcastsTab: TextView,
    private val localEmpty: TextView,
    private val broadcastsEmpty: TextView,
    private val matchesList: RecyclerView,
    private val broadcastsList: RecyclerView,
    private val channelsAdapter: SportsGroupAdapter,
    private val fragment: TvMyWaveSportsFragment,
    private val broadcastsLoading: Ref.BooleanRef,
    private val broadcastsShown: Ref.BooleanRef,
    private val channelsLoading: Ref.BooleanRef,
    private val emptyTextRef: Ref.IntRef,
) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View, hasFocus: Boolean) {
        if (hasFocus) {
            TvMyWaveSportsFragment.showChannelsTab(
                label, broadcastsLoading, broadcastsShown, localTab, broadcastsTab, sortLayout, channelsLoading,
                channelsAdapter, loadingView, matchesList, localEmpty, emptyTextRef, broadcastsList, broadcastsEmpty,
                fragment, false,
            )
        }
    }
}
