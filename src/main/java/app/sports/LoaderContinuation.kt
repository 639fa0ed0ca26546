/*
 * Resumes SportsDbClient.fetchEvents. Each resume stores the result, sets the top bit of
 * resumeState and calls fetchEvents again with this object as its continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sports

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class LoaderContinuation(val source: SportsDbClient, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var resumeState = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        resumeState = resumeState or Integer.MIN_VALUE
        return source.fetchEvents(this)
    }
}
