/*
 * Applies a broadcast sort when clicked: mode 0 sorts by channel and any other mode by country.
 * Both branches pass every stored view, adapter and Ref holder unchanged to
 * TvMyWaveSportsFragment.applyBroadcastSort. The constructor only copies its arguments into
 * fields. Because the Ref holders are shared with the listener's creator, any change
 * applyBroadcastSort makes through them is seen by the other code holding the same Ref. One class
 * serves both sort buttons, with the mode fixed when the listener is built.
 */
package app.sports

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import app.dispatch.MixedListAdapter
import kotlin.jvm.internal.Ref

class SportsRowClickListener : View.OnClickListener {
    val list: RecyclerView
    val mode: Int
    val pending: Ref.ObjectRef<SportsEventMatchResult>
    val flag: Ref.BooleanRef
    /**
     * Comes from the constructor parameter named ref and is the first argument given to
     * applyBroadcastSort.
     */
    val selection: Ref.ObjectRef<BroadcastSortMode>
    val adapter: SportsPreferences
    val presenter: MixedListAdapter
    val fragment: TvMyWaveSportsFragment
    val titleView: TextView
    val subtitleView: TextView
    val countView: TextView
    val statusView: TextView
    val emptyView: TextView
    val panel: LinearLayout
    val secondList: RecyclerView
    val hintView: TextView
    val footerContainer: View
    /**
     * A second boolean holder, passed just after footerContainer and before footerView.
     */
    val flag2: Ref.BooleanRef
    val footerView: TextView

    /**
     * The argument order differs from the field order: the sort holder comes first and mode comes
     * last.
     */
    constructor(
        ref: Ref.ObjectRef<BroadcastSortMode>,
        adapter: SportsPreferences,
        presenter: MixedListAdapter,
        fragment: TvMyWaveSportsFragment,
        pending: Ref.ObjectRef<SportsEventMatchResult>,
        list: RecyclerView,
        flag: Ref.BooleanRef,
        titleView: TextView,
        subtitleView: TextView,
        countView: TextView,
        statusView: TextView,
        emptyView: TextView,
        panel: LinearLayout,
        secondList: RecyclerView,
        hintView: TextView,
        footerContainer: View,
        flag2: Ref.BooleanRef,
        footerView: TextView,
        mode: Int,
    ) {
        this.mode = mode
        this.selection = ref
        this.adapter = adapter
        this.presenter = presenter
        this.fragment = fragment
        this.pending = pending
        this.list = list
        this.flag = flag
        this.titleView = titleView
        this.subtitleView = subtitleView
        this.countView = countView
        this.statusView = statusView
        this.emptyView = emptyView
        this.panel = panel
        this.secondList = secondList
        this.hintView = hintView
        this.footerContainer = footerContainer
        this.flag2 = flag2
        this.footerView = footerView
    }

    public override fun onClick(v: View) {
        // Only 0 is tested, so any other value, not just 1, selects the country sort.
        when (mode) {
            0 -> {
                val sortMode = BroadcastSortMode.CHANNEL
                TvMyWaveSportsFragment.applyBroadcastSort(
                    selection,
                    adapter,
                    presenter,
                    fragment,
                    pending,
                    list,
                    flag,
                    titleView,
                    subtitleView,
                    countView,
                    statusView,
                    emptyView,
                    panel,
                    secondList,
                    hintView,
                    footerContainer,
                    flag2,
                    footerView,
                    sortMode,
                )
            }

            else -> {
                // Only the sort mode differs between the branches; every other argument is the
                // same field in the same position.
                val sortMode = BroadcastSortMode.COUNTRY
                TvMyWaveSportsFragment.applyBroadcastSort(
                    selection,
                    adapter,
                    presenter,
                    fragment,
                    pending,
                    list,
                    flag,
                    titleView,
                    subtitleView,
                    countView,
                    statusView,
                    emptyView,
                    panel,
                    secondList,
                    hintView,
                    footerContainer,
                    flag2,
                    footerView,
                    sortMode,
                )
            }
        }

    }
}
