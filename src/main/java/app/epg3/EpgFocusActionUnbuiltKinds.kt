// Action 0 of EpgFocusAction: its only builder is TaskRunnable2 kind 2, which nothing in this tree builds, and it cannot compile here (EpgFragment members that exist nowhere); set apart as it is, out of the build.
package app.epg3

import androidx.recyclerview.widget.RecyclerView
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * Every constructor argument is kept in a loosely typed field next to an action code. invoke casts
 * the fields back to concrete types, so each field's runtime type must match what its action
 * expects, or the cast throws ClassCastException.
 */
class EpgFocusActionUnbuiltKinds private constructor(
    val action: Int,
    val fragment: EpgFragment,
    val timeMillis: Long,
    val programRef: Any?,
    val gridView: Any?,
    val indexRef: Serializable?,
    val rowViewArg: android.view.View?,
    val targetArg: Any?,
    val channelIdRef: String?,
) : Function0<Any?> {
    /**
     * Fixes the action to 0. targetEpgRow goes into rowViewArg and rootView into targetArg, which
     * are the slots action 0 reads back in invoke.
     */
    constructor(
        fragment: EpgFragment,
        timeMillis: Long,
        programRef: Ref.ObjectRef<PendingFocusRequest>,
        gridView: androidx.recyclerview.widget.RecyclerView,
        indexRef: Ref.IntRef,
        targetEpgRow: android.view.View,
        rootView: com.albevo.wave_iptv.ProgramGuideGridView<*>,
        channelId: String,
    ) : this(
        0,
        fragment,
        timeMillis,
        programRef,
        gridView,
        indexRef,
        targetEpgRow,
        rootView,
        channelId,
    )
    /**
     * Returns Unit whatever happens, and any action code other than 0 falls through doing nothing.
     */
    override fun invoke(): Any? {
        when (action) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val request = programRef as Ref.ObjectRef<PendingFocusRequest>
                val list = gridView as RecyclerView
                val index = indexRef as Ref.IntRef
                val gridRoot = targetArg as ProgramGuideGridView<*>
                // The work runs only if the fragment still treats timeMillis as current and its
                // pending request has the same requestId as the captured one. A newer request
                // therefore silently cancels this run.
                if (fragment.isCurrentFocusRequest(timeMillis)) {
                    val pending = fragment.pendingRequest
                    if (pending != null && pending.requestId == request.element.requestId) {
                        val position = index.element
                        val row = rowViewArg
                        // Tries the row at the captured index first. If that fails and fallback is
                        // allowed, it tries the fallback target. Otherwise it scrolls and retries.
                        // Each outcome is reported under its own label.
                        if (fragment.focusProgramRow(list, position, row)) {
                            fragment.reportFocusResult("program-focus", true)
                        } else if (fragment.canFallbackFocus(request.element)) {
                            if (fragment.focusFallback(row, gridRoot)) {
                                fragment.reportFocusResult("program-fallback", true)
                            } else {
                                fragment.reportFocusResult("program-fallback-failed", false)
                            }
                        } else {
                            // The timeline scrolls only when attemptCount is 0 or 1, so later
                            // retries do not re-scroll. When programStartFor returns null, the
                            // current clock time is used.
                            if (request.element.attemptCount <= 1) {
                                val time = fragment.programStartFor(channelIdRef) ?: System.currentTimeMillis()
                                fragment.timeline.scrollToTime(time)
                            }
                            // A retry is scheduled on every pass through this branch, whatever the
                            // attempt count.
                            fragment.retryFocusLater()
                        }
                    }
                }
            }
        }
        return Unit
    }
}
