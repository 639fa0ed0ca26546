package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn

/** kotlinx.coroutines.delay for a caller that passes its own continuation. */
object Delays {

    /**
     * Suspends for [timeMillis]: returns COROUTINE_SUSPENDED and resumes [continuation] with Unit
     * once the time has passed (or Unit at once for a time of 0 or less).
     */
    @JvmStatic
    fun delay(timeMillis: Long, continuation: Continuation<Any?>): Any? {
        val call: suspend () -> Any? = { kotlinx.coroutines.delay(timeMillis) }
        return call.startCoroutineUninterceptedOrReturn(continuation)
    }
}
