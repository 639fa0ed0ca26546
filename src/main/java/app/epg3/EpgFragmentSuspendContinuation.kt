// ContinuationImpl and Result.value are internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation state of [EpgFragment.loadGuideEntries]. */
internal class EpgFragmentSuspendContinuation(
    @JvmField val fragment: EpgFragment,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    /**
     * These slots keep loadGuideEntries' locals across suspension.
     */
    @JvmField
    var objectSlot0: Any? = null
    @JvmField
    var objectSlot1: Any? = null
    @JvmField
    var objectSlot2: Any? = null
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // Marks the call as a resumption.
        label = label or Int.MIN_VALUE
        // Re-enters loadGuideEntries with this continuation, which carries the stored result and
        // label.
        return fragment.loadGuideEntries(null, null, this)
    }
}
