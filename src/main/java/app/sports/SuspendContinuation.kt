@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sports

import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SuspendContinuation(
    private val owner: SportsApiRepository,
    continuation: ContinuationImpl
) : ContinuationImpl(continuation) {

    var result: Any? = null
    var label = 0
    var outerRef: SportsDataParser? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Re-enters getSports with this continuation as its completion. The top bit is set in
        // label as the compiled state machine did; the written getSports does not read it.
        label = label or Int.MIN_VALUE
        return owner::getSports.startCoroutineUninterceptedOrReturn(this)
    }
}
