/*
 * Resumes SoccersApiRepository.loadMatches. Each resume unwraps the Result value into result, sets
 * the top bit of resumeState, and calls loadMatches again with a null first argument and this
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sports

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class StateContinuation(val source: SoccersApiRepository, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var resumeState = 0
    var result: Any? = null
    var savedValue: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        resumeState = resumeState or Integer.MIN_VALUE
        return source.loadMatches(null, this)
    }
}
