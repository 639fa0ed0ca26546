/*
 * Holds the suspended state of ChannelRepository.fetchEpgData in three argument slots, a result
 * and a label. On resumption, it stores the value, flags the label and re-enters fetchEpgData with
 * this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg3

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class ResumableCallContinuation(
    private val owner: ChannelRepository,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var arg0: Any? = null
    var arg1: Any? = null
    var arg2: Any? = null
    var result: Any? = null
    var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        // keep the raw result so the resumed function can rethrow a failure itself
        this.result = result.value
        // Setting the sign bit keeps the stored step in the low bits, for example 1 becomes
        // -2147483647.
        label = label or Integer.MIN_VALUE
        return ChannelRepository.fetchEpgData(owner, 0L, null, null, null, this)
    }
}
