/*
 * Holds the suspended state of Caller.preloadChunk for one owner, keeping references, a lock
 * scope, counters and a delay. invokeSuspend records the result and calls preloadChunk on owner
 * again with this object as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg3

import app.sync2.LockScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

/**
 * Continuation state of [Caller.preloadChunk].
 */
@Suppress("UNCHECKED_CAST")
class OwnerContinuation(@JvmField val owner: Caller, completion: ContinuationImpl) : ContinuationImpl(completion) {
    @JvmField var ref: Any? = null
    @JvmField var value: Any? = null
    @JvmField var sourceRef: LockScope? = null
    @JvmField var index: Int = 0
    @JvmField var count: Int = 0
    @JvmField var delayMs: Long = 0
    var result: Result<Any?> = Result.success(null)
    @JvmField var label: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sets the sign bit of label and leaves its low bits as they are, so for example 1 becomes
        // -2147483647.
        label = label or Int.MIN_VALUE
        return (owner::preloadChunk as Function5<Any?, Any?, Int, Long, Continuation<Any?>, Any?>)
            .invoke(null, null, 0, 0L, this)
    }
}
