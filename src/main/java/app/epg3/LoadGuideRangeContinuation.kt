// ContinuationImpl and Result.value are internal to the Kotlin standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.coroutines.jvm.internal.ContinuationImpl
import org.threeten.bp.LocalDate

/** Continuation state of [EpgFragment.loadGuideRange]. */
internal class LoadGuideRangeContinuation(
    @JvmField val fragment: EpgFragment,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    /**
     * Nothing in this class reads these slots; they carry the suspended call's values back into
     * loadGuideRange.
     */
    @JvmField
    var longSlot0: Long = 0L
    @JvmField
    var longSlot1: Long = 0L
    @JvmField
    var date: LocalDate? = null
    @JvmField
    var objectSlot0: Any? = null
    @JvmField
    var objectSlot1: Any? = null
    @JvmField
    var objectSlot2: Any? = null
    @JvmField
    var iterator: Iterator<*>? = null
    @JvmField
    var objectSlot3: Any? = null
    @JvmField
    var intSlot0: Int = 0
    @JvmField
    var intSlot1: Int = 0
    @JvmField
    var result: Any? = null
    @JvmField
    var label: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Stores the raw Result value, which holds the failure itself when the awaited step
        // failed.
        this.result = result.value
        // Marks the call as a resumption.
        label = label or Int.MIN_VALUE
        // The ordinary arguments are passed as 0L, 0L, null and 0; the state of the interrupted
        // call travels in this continuation.
        return fragment.loadGuideRange(0L, 0L, null, 0, this)
    }
}
