/*
 * Keeps the locals of a suspended loadEventsCached call in fields between suspension points. The
 * file-level suppression allows extending the standard library's internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.sports

import app.sync2.LockScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

// Continuation that keeps the suspended state of EventGuideRepository.loadEventsCached.
internal class StateMachineResumer(repository: EventGuideRepository, completion: ContinuationImpl) : ContinuationImpl(completion)
{
    var firstString: String? = null

    var firstObject: Any? = null

    var secondObject: Any? = null

    var thirdObject: Any? = null

    var secondString: String? = null

    var fourthObject: Any? = null

    var lock: LockScope? = null

    var firstLongRef: Ref.LongRef? = null

    var secondLongRef: Ref.LongRef? = null

    var longValue: Long = 0

    var intValue: Int = 0

    var result: Any? = null

    var label: Int = 0

    val owner: EventGuideRepository = repository

    override fun invokeSuspend(result: Result<Any?>): Any?
    {
        this.result = result
        // Setting the sign bit marks a resume while the low bits keep the resume point, following
        // the coroutine state-machine convention. loadEventsCached is re-entered with this object
        // as its continuation.
        this.label = this.label or Int.MIN_VALUE
        return this.owner.loadEventsCached(null, null, null, null, this as Continuation<Any?>)
    }
}
