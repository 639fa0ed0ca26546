package app.sports

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.tvmywave.sports.TvMyWaveSportsFragment
import kotlin.jvm.internal.Ref
import app.tasks.DispatchTask
import androidx.appcompat.view.ContextThemeWrapper

// Shared callback; [kind] selects how the four captured values are interpreted.
class GuideActionLambda : Function1<Any?, Any?> {
    /**
     * Fixed at construction; 0, 1 and 2 each select a branch of invoke, and any other value makes
     * invoke return null without reading the captured values.
     */
    val kind: Int
    val first: Any?
    val second: Any?
    val third: Any?
    val fourth: Any?

    constructor(
        first: Any?,
        second: Any?,
        third: View,
        fourth: Any?,
        kind: Int,
    ) {
        // The constructor stores the values unchecked, so if a captured value does not match the
        // type its branch casts it to, the mismatch shows up as a ClassCastException only when
        // invoke runs.
        this.kind = kind
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
    }

    /**
     * Kinds 0 and 1 return Unit, and kind 2 returns a Boolean focus result; p1 is cast to the item
     * type that the chosen branch expects.
     */
    override operator fun invoke(p1: Any?): Any? {
        val obj = p1
        when (this.kind) {
            0 -> {
                val fragment = this.first as TvMyWaveSportsFragment
                val requestId = this.second as View
                val root = this.third as View
                @Suppress("UNCHECKED_CAST")
                val onGo = this.fourth as (SportsLeagueKey) -> Unit
                val item = obj as SportsLeagueKey
                // onGo runs only when all three checks pass: the fragment still reports
                // requestId's view as active, sports are enabled, and root is attached; otherwise
                // the item is dropped and Unit is still returned.
                if (fragment.isViewActive(requestId) && fragment.isSportsEnabled() && root.isAttachedToWindow) {
                    onGo(item)
                }
                return Unit
            }
            1 -> {
                val fragment = this.first as TvMyWaveSportsFragment
                @Suppress("UNCHECKED_CAST")
                val sourceItem = this.second as Ref.ObjectRef<SportsCenterSettings>
                val clicked = this.third as Button
                val root = this.fourth as ContextThemeWrapper
                val item = obj as NamedItem
                val state = fragment.viewModel.stateLiveData.value
                // The match is by exact name, so with no state or no sport of that name nothing is
                // saved and the button is left as it was.
                val matchedSport = state?.sports?.firstOrNull {
                    it.name == item.name
                }
                if (matchedSport != null) {
                    fragment.viewModel.saveDefaultSports(matchedSport)
                    // Assigning a copy to the shared ref lets every other holder of this Ref see
                    // the new default sport name.
                    sourceItem.element = sourceItem.element.copy(defaultSportName = matchedSport.name)
                    TvMyWaveSportsFragment.updateDefaultSportButton(fragment, clicked, root)
                }
                return Unit
            }
            2 -> {
                val recyclerView = this.first as RecyclerView
                val streamEpoch = this.second as SportsGroupAdapter
                val firstFocus = this.third as TextView
                val fallbackFocus = this.fourth as TextView
                val item = obj as SportsEventMatchGroup
                // 0 is View.VISIBLE; when the list is invisible or gone, focus moves to
                // fallbackFocus and that request's result is returned.
                return if (recyclerView.visibility == 0) {
                    // For playlistId 7 and channel key "abc" this gives "7:abc", and rows are
                    // compared in the same format.
                    val targetKey = "${item.playlistId}:${DayUtils.channelKey(item.getFirstVariant())}"
                    // The first PlaylistGroup whose playlist and channel key match wins. Other row
                    // types never match.
                    val index = streamEpoch.rows.indexOfFirst {
                        it is PlaylistGroup && "${it.group.playlistId}:${DayUtils.channelKey(it.group.getFirstVariant())}" == targetKey
                    }
                    if (index >= 0) {
                        recyclerView.scrollToPosition(index)
                        // Right after scrollToPosition the holder may not exist yet, in which case
                        // this yields false.
                        val requested = recyclerView.findViewHolderForAdapterPosition(index)?.itemView?.requestFocus() ?: false
                        if (!requested) {
                            // The row's holder is not bound yet; retry once the list has laid out.
                            recyclerView.post(DispatchTask(recyclerView, streamEpoch, index, targetKey, 3))
                        }
                        // True is returned whenever a matching row exists, even when focus is only
                        // deferred to the posted task.
                        true
                    } else {
                        firstFocus.requestFocus()
                    }
                } else {
                    fallbackFocus.requestFocus()
                }
            }
            else -> return null // kinds nothing builds
        }
    }
}
