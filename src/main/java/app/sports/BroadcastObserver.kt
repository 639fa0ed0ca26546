/*
 * Reacts to a Boolean emission saying whether the broadcast match result is empty. When sports is
 * enabled and the value is true, it shows a no-broadcast message and switches to the channels tab.
 * The observer holds the views and Ref cells it was built with and passes them all to
 * showChannelsTab, so the flags it writes are the same cells that call receives. A false value
 * changes nothing.
 */
package app.sports

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView

import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import com.albevo.wavetvplayer.R

import kotlin.jvm.internal.Ref

internal class BroadcastObserver internal constructor(
    private val root: View,
    private val layout: LinearLayout,
    private val noBroadcastText: TextView,
    private val detailsText: TextView,
    private val titleText: TextView,
    private val subtitleText: TextView,
    private val emptyView: TextView,
    private val primaryList: RecyclerView,
    private val secondaryList: RecyclerView,
    private val adapterHolder: SportsGroupAdapter,
    private val fragment: TvMyWaveSportsFragment,
    private val noMatchFlag: Ref.BooleanRef,
    private val visibleFlag: Ref.BooleanRef,
    private val hasMatchesFlag: Ref.BooleanRef,
    private val messageRes: Ref.IntRef
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        // The cast runs before the enabled check, so a null or non-Boolean emission fails here
        // even when sports is disabled.
        val isEmpty = value as Boolean
        if (!fragment.isSportsEnabled()) {
            return
        }
        if (isEmpty) {
            // The shared refs are set before showChannelsTab, which is passed these same refs
            // along with the views.
            noMatchFlag.element = true
            // The stored message id and the text on screen are set to the same string, so they
            // agree when showChannelsTab reads messageRes.
            messageRes.element = R.string.sports_center_event_details_no_broadcast_matches
            noBroadcastText.setText(R.string.sports_center_event_details_no_broadcast_matches)
            TvMyWaveSportsFragment.showChannelsTab(
                titleText,
                visibleFlag,
                hasMatchesFlag,
                detailsText,
                subtitleText,
                layout,
                noMatchFlag,
                adapterHolder,
                root,
                primaryList,
                noBroadcastText,
                messageRes,
                secondaryList,
                emptyView,
                fragment,
                false
            )
            // Focus moves to the details text only after the tab switch has run.
            detailsText.requestFocus()
        }
    }
}
