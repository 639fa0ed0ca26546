package helpers

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope

object TaskRunner {
    /**
     * Runs [block] in a new coroutine scope of the caller's coroutine and gives its value, or
     * COROUTINE_SUSPENDED when it suspends (the value then goes to [continuation]).
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST", "UNUSED_PARAMETER")
    fun run(children: List<*>, block: Any?, continuation: Continuation<*>): Any? {
        val body = block as suspend CoroutineScope.() -> Any?
        val scoped: suspend () -> Any? = { coroutineScope(body) }
        return scoped.startCoroutineUninterceptedOrReturn(continuation as Continuation<Any?>)
    }
}
