package app.epg3

import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.sports.PlaybackSuspendLambda
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EpgFragment
import com.albevo.wave_iptv.ProgramGuideGridView
import java.io.Serializable
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * EPG actions run later, selected by [action]: 0 restores focus on a program
 * row, any other value opens the program options.
 */
class EpgFocusAction private constructor(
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
     * Action 0: refocus a program row once layout allows. Arguments map one-to-one onto the
     * fields.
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
     * Action 1: open program options. The fields are reused, so the popup state sits in
     * `gridView`, the channel entity in `indexRef`, `rootView` in `rowViewArg` and `statusText` in
     * `targetArg`.
     */
    constructor(
        fragment: EpgFragment,
        programRef: ProgramGuideSchedule?,
        channelId: String?,
        gridView: EpgOptionsPopupState?,
        indexRef: ChaineTVEntity?,
        timeMillis: Long,
        rootView: android.view.View?,
        statusText: String?,
    ) : this(
        1,
        fragment,
        timeMillis,
        programRef,
        gridView,
        indexRef,
        rootView,
        statusText,
        channelId,
    )
    override fun invoke(): Any? {
        when (action) {
            0 -> {
                @Suppress("UNCHECKED_CAST")
                val request = programRef as Ref.ObjectRef<PendingFocusRequest>
                val list = gridView as RecyclerView
                val index = indexRef as Ref.IntRef
                val gridRoot = targetArg as ProgramGuideGridView<*>
                // Does nothing unless the request time is still current and the pending request id
                // matches the captured one, so stale posts are ignored.
                if (fragment.isCurrentFocusRequest(timeMillis)) {
                    val pending = fragment.pendingRequest
                    if (pending != null && pending.requestId == request.element.requestId) {
                        val position = index.element
                        val row = rowViewArg
                        // Order: focus the row directly, then the fallback if allowed, otherwise
                        // scroll the timeline and retry later.
                        if (fragment.focusProgramRow(list, position, row)) {
                            fragment.reportFocusResult("program-focus", true)
                        } else if (fragment.canFallbackFocus(request.element)) {
                            if (fragment.focusFallback(row, gridRoot)) {
                                fragment.reportFocusResult("program-fallback", true)
                            } else {
                                fragment.reportFocusResult("program-fallback-failed", false)
                            }
                        } else {
                            // The timeline scrolls only on the first attempt, to the channel's
                            // program start or to now. Later attempts only retry.
                            if (request.element.attemptCount <= 1) {
                                val time = fragment.programStartFor(channelIdRef) ?: System.currentTimeMillis()
                                fragment.timeline.scrollToTime(time)
                            }
                            fragment.retryFocusLater()
                        }
                    }
                }
            }
            else -> {
                val point = programRef as ProgramGuideSchedule?
                val date = gridView as EpgOptionsPopupState?
                val targetEntity = indexRef as ChaineTVEntity?
                val mode = targetArg as String?
                fragment.dismissOptionsMenu()
                // `viewLifecycleOwner` throws if the fragment has no view.
                val viewLifecycleOwner = fragment.viewLifecycleOwner
                // Tied to the view lifecycle, so the work is cancelled when the view is destroyed.
                viewLifecycleOwner.lifecycleScope.launch(
                    block = PlaybackSuspendLambda(fragment, point, channelIdRef, date, targetEntity, timeMillis, rowViewArg, mode)
                )
            }
        }
        return Unit
    }
}
