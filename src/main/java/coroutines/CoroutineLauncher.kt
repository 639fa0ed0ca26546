package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch

/**
 * Coroutine builders in the call shape the app uses from Java and from hand-written state
 * machines: a nullable context plus a default mask instead of default arguments, and an explicit
 * continuation where the caller is not a suspend function itself.
 *
 * Mask bit 1 means "no context given": the context argument is ignored and the scope's own
 * context is used, so `launch(scope, null, block, 3)` is `scope.launch { block() }` and
 * `launch(scope, Dispatchers.IO, block, 2)` is `scope.launch(Dispatchers.IO) { block() }`.
 *
 * Blocks come either as suspend functions or as hand-written `SuspendLambda` classes typed as a
 * plain `Function2`; the `Function2` overloads (JVM names ending in `Function`) take the latter and
 * run them the same way, since both are invoked as (receiver, continuation).
 */
object CoroutineLauncher {

    private fun contextOf(context: CoroutineContext?, mask: Int): CoroutineContext =
        if (mask and 1 != 0 || context == null) EmptyCoroutineContext else context

    @Suppress("UNCHECKED_CAST")
    private fun suspendBlock(block: Function2<*, *, *>): suspend CoroutineScope.() -> Any? =
        block as suspend CoroutineScope.() -> Any?

    /** Starts [block] in [scope] at once and returns its job, so callers can keep and cancel it. */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: suspend CoroutineScope.() -> Any?, mask: Int): Job =
        scope.launch(contextOf(context, mask)) { block() }

    /** Starts [block] in [scope] at once; its value is read later through the deferred. */
    @JvmStatic
    fun async(scope: CoroutineScope, context: CoroutineContext?, block: suspend CoroutineScope.() -> Any?, mask: Int): Deferred<Any?> =
        scope.async(contextOf(context, mask)) { block() }

    /** Runs [block] on [context] and resumes the caller with its value. */
    @JvmStatic
    suspend fun <T> withContext(context: CoroutineContext, block: suspend CoroutineScope.() -> T): T =
        kotlinx.coroutines.withContext(context, block)

    /**
     * [withContext] for a caller that passes its own continuation: returns the value when it is
     * ready at once, else COROUTINE_SUSPENDED, and [continuation] is resumed with the value later.
     */
    @JvmStatic
    fun runOn(context: CoroutineContext, block: suspend CoroutineScope.() -> Any?, continuation: Continuation<Any?>): Any? {
        val call: suspend () -> Any? = { kotlinx.coroutines.withContext(context, block) }
        return call.startCoroutineUninterceptedOrReturn(continuation)
    }

    /** Blocks the calling thread until [block] has run on [context], and returns its value. */
    @JvmStatic
    fun runBlocking(context: CoroutineContext, block: suspend CoroutineScope.() -> Any?): Any? =
        kotlinx.coroutines.runBlocking(context, block)

    /** Same as [runBlocking]; kept for the callers that use this name. */
    @JvmStatic
    fun blockingRun(context: CoroutineContext, block: suspend CoroutineScope.() -> Any?): Any? =
        kotlinx.coroutines.runBlocking(context, block)

    /** Waits for every deferred and returns their values in the same order. */
    @JvmStatic
    suspend fun <T> awaitAll(deferreds: Collection<Deferred<T>>): List<T> =
        deferreds.awaitAll()

    @JvmStatic
    @JvmName("launchFunction")
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: Function2<Any?, Any?, Any?>, mask: Int): Job =
        launch(scope, context, suspendBlock(block), mask)

    @JvmStatic
    @JvmName("asyncFunction")
    fun async(scope: CoroutineScope, context: CoroutineContext?, block: Function2<Any?, Any?, Any?>, mask: Int): Deferred<Any?> =
        async(scope, context, suspendBlock(block), mask)

    @JvmStatic
    @JvmName("withContextFunction")
    suspend fun withContext(context: CoroutineContext, block: Function2<Any?, Any?, Any?>): Any? =
        kotlinx.coroutines.withContext(context, suspendBlock(block))

    @JvmStatic
    @JvmName("runOnFunction")
    fun runOn(context: CoroutineContext, block: Function2<Any?, Any?, Any?>, continuation: Continuation<Any?>): Any? =
        runOn(context, suspendBlock(block), continuation)

    @JvmStatic
    @JvmName("runBlockingFunction")
    fun runBlocking(context: CoroutineContext, block: Function2<Any?, Any?, Any?>): Any? =
        kotlinx.coroutines.runBlocking(context, suspendBlock(block))

    @JvmStatic
    @JvmName("blockingRunFunction")
    fun blockingRun(context: CoroutineContext, block: Function2<Any?, Any?, Any?>): Any? =
        kotlinx.coroutines.runBlocking(context, suspendBlock(block))
}
