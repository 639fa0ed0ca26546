/*
 * Keeps the locals of a suspended EpgFragment.recoverProgramScroll call between suspension points.
 * On each resume it stores the result, sets the sign bit of stateFlags and calls
 * recoverProgramScroll again with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation holding the suspended state of [EpgFragment.recoverProgramScroll].
 */
internal class EpgSuspendState(
    @JvmField val fragment: EpgFragment,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    @JvmField var dateRange: ProgramGuideSchedule? = null
    @JvmField var channelRef: Any? = null
    @JvmField var programRef: Any? = null
    @JvmField var groupRef: Any? = null
    @JvmField var startTime: Long = 0L
    @JvmField var endTime: Long = 0L
    @JvmField var forceRefresh: Boolean = false
    @JvmField var resultValue: Any? = null
    @JvmField var result1: Any? = null
    @JvmField var result2: Any? = null
    @JvmField var result3: Any? = null
    @JvmField var stateFlags: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // The Result is stored unwrapped, so a failure reaches recoverProgramScroll as a failed
        // Result rather than as a thrown exception.
        resultValue = result
        stateFlags = stateFlags or Int.MIN_VALUE
        return EpgFragment.recoverProgramScroll(fragment, null, null, 0L, null, this)
    }
}
