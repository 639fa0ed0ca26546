package app.sports

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref

/**
 * Click handler that locks the tab choice and shows the channels tab from the captured views and
 * flags. The Ref holders are shared, so flag changes are seen by every holder of the same refs.
 */
class SportsSearchClickListener(
    val searchActive: Ref.BooleanRef,
    val searchEdit: TextView,
    val forMeSelected: Ref.BooleanRef,
    val bySportSelected: Ref.BooleanRef,
    val messageView: TextView,
    val followsButton: TextView,
    val filterRow: LinearLayout,
    val followsSelected: Ref.BooleanRef,
    val inputController: SportsGroupAdapter,
    val progressBar: View,
    val recyclerView: RecyclerView,
    val messageText: TextView,
    val scrollPosition: Ref.IntRef,
    val resultsRecyclerView: RecyclerView,
    val headerText: TextView,
    val fragment: TvMyWaveSportsFragment
) : View.OnClickListener {
    override fun onClick(view: View) {
        TvMyWaveSportsFragment.Companion.WINDOW_OPTIONS
        // Set before showChannelsTab, as for any explicit tab switch.
        searchActive.element = true
        TvMyWaveSportsFragment.showChannelsTab(
            searchEdit,
            forMeSelected,
            bySportSelected,
            messageView,
            followsButton,
            filterRow,
            followsSelected,
            inputController,
            progressBar,
            recyclerView,
            messageText,
            scrollPosition,
            resultsRecyclerView,
            headerText,
            fragment,
            true
        )
    }
}
