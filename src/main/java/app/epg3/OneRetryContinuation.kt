/*
 * Holds the suspended state of ChannelEpgRepository.withOneRetry. Its fields carry a delay, a
 * block, a value, an attempt count and an index. invokeSuspend resumes the work by calling
 * withOneRetry again with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg3

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation state of [ChannelEpgRepository.withOneRetry].
 */
@Suppress("UNCHECKED_CAST")
internal class OneRetryContinuation(
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    @JvmField var delayMs: Long = 0
    @JvmField var block: Function2<*, *, *>? = null
    @JvmField var value: Any? = null
    @JvmField var attempt: Int = 0
    var result: Result<Any?> = Result.success(null)
    @JvmField var index: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets only the sign bit and keeps the low bits, so for example index 2 becomes
        // -2147483646.
        this.index   = this.index or Int.MIN_VALUE
        return (ChannelEpgRepository::withOneRetry as Function3<Long, Function2<*, *, *>?, Continuation<Any?>, Any?>)
            .invoke(0L, null, this)
    }
}
