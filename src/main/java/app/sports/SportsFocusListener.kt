/*
 * Forwards a gain of focus on a view to the fragment's static showBroadcastsTab, passing along all
 * thirteen captured views, refs, adapter and fragment unchanged, with false as the final argument.
 * The two Ref.BooleanRef fields are mutable boxes, so any value written into them is visible to
 * every other holder of the same refs. The listener keeps no state of its own beyond these
 * captured references.
 */
package app.sports

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.dispatch.MixedListAdapter
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref

internal class SportsFocusListener(
    val `$titleView`: TextView,
    val `$hasFocusRef`: Ref.BooleanRef,
    val `$countView`: TextView,
    val `$statusView`: TextView,
    val `$container`: LinearLayout,
    val `$adapter`: MixedListAdapter,
    val `$playlistRows`: RecyclerView,
    val `$emptyView`: TextView,
    val `$divider`: View,
    val `$searchesVisibleRef`: Ref.BooleanRef,
    val `$eventRows`: RecyclerView,
    val `$searchView`: TextView,
    val `this$0`: TvMyWaveSportsFragment,
) : View.OnFocusChangeListener {
    override fun onFocusChange(
        v: View,
        hasFocus: Boolean,
    ) {
        // Only a gain of focus acts; losing focus leaves everything as it is.
        if (hasFocus) {
            TvMyWaveSportsFragment.showBroadcastsTab(
                `$titleView`,
                `$hasFocusRef`,
                `$countView`,
                `$statusView`,
                `$container`,
                `$adapter`,
                `$playlistRows`,
                `$emptyView`,
                `$divider`,
                `$searchesVisibleRef`,
                `$eventRows`,
                `$searchView`,
                `this$0`,
                false,
            )
        }
    }
}
