/*
 * Carries the suspended state of EpgFragment.loadEpg and re-enters it when resumed. invokeSuspend
 * stores the incoming value, flags labelBits, then calls loadEpg with this continuation as its
 * last argument.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.coroutines.jvm.internal.ContinuationImpl

/** Continuation for the suspending EPG load in EpgFragment.loadEpg. */
class LoadEpgContinuation(@JvmField val fragment: EpgFragment, completion: ContinuationImpl?) :
    ContinuationImpl(completion) {
    @JvmField var result: Any? = null
    @JvmField var labelBits: Int = 0
    @JvmField var startTime: Long = 0L
    @JvmField var endTime: Long = 0L
    @JvmField var deadline: Long = 0L
    @JvmField var key: Any? = null
    @JvmField var params: Any? = null
    @JvmField var extra: Any? = null
    @JvmField var cache: Any? = null
    @JvmField var state: Any? = null
    @JvmField var attempt: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // keep the unboxed result for the resumed function
        this.result = result.value
        // OR with Int.MIN_VALUE sets only the sign bit, so any label bits already stored stay
        // unchanged.
        labelBits = labelBits or Int.MIN_VALUE
        return EpgFragment.loadEpg(fragment, 0L, 0L, null, this)
    }
}
