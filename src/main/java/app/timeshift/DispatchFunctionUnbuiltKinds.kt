// Kinds of DispatchFunction that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.timeshift

import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.android.HandlerContext
import app.sports.ChannelRepository
import hf.r_2
import java.util.LinkedHashMap
import kotlin.jvm.internal.Ref
import kotlin.sequences.`SequencesKt___SequencesKt$minus$1`
import app.sports.Identity
import app.sports.SportsSearchResult

/**
 * Each kind casts the two constructor values and the argument to the types that kind expects, so a
 * value of another type makes invoke throw ClassCastException.
 */
class DispatchFunctionUnbuiltKinds(
    val coroutineContext: Any?,
    val streamCache: Any?,
    val kind: Int,
) : (Any?) -> Any? {

    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any? {
        // Kinds other than 1, 2, 8, 9 and 10 do nothing and return Unit.
        when (kind) {
            1 -> {
                val handler = coroutineContext as ChannelRepository
                val recycler = streamCache as RecyclerView
                val isReapply = p1 as Boolean
                // Both flags are cleared on every call, but the anchor is dropped and the focus
                // target recomputed from the recycler's focused view only when the argument is
                // true.
                handler.pending = false
                handler.armed = false
                if (isReapply) {
                    handler.anchor = null
                    handler.focusTarget = handler.findFocusTarget(recycler.findFocus(), recycler)
                }
            }

            2 -> {
                val filter = coroutineContext as SportsSearchResult
                val current = streamCache as Identity
                val candidate = p1 as Identity
                // A candidate whose key id equals the filter's id gives false even when the
                // current identity matches it.
                return candidate.key.id != filter.id && current.matches(candidate)
            }

            8 -> {
                val ioDispatcher = coroutineContext as HandlerContext
                val runnable = streamCache as Runnable
                // The throwable is only cast and never used; the call just removes the runnable
                // from the handler.
                p1 as Throwable?
                ioDispatcher.handler.removeCallbacks(runnable)
            }

            9 -> {
                return `SequencesKt___SequencesKt$minus$1`.a(
                    coroutineContext as Ref.BooleanRef,
                    streamCache,
                    p1
                )
            }

            10 -> {
                val cacheQueue = coroutineContext as r_2
                val m = streamCache as LinkedHashMap<*, *>
                val false_ = p1 as Boolean
                // Nothing happens once s() returns true; otherwise the argument picks P with the
                // map or c0 with a new IllegalStateException.
                if (!cacheQueue.s()) {
                    if (false_) cacheQueue.P(m) else cacheQueue.c0(IllegalStateException())
                }
            }
        }
        // Kinds 1, 8 and 10 end here and return Unit.
        return Unit
    }
}
