package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

/**
 * The coroutine builders in the call shape of hand-written state machines (SuspendLambda
 * subclasses typed as a plain Function2): an explicit continuation where the caller is not a
 * suspend function, and a default mask instead of default arguments. The work is done by
 * [CoroutineLauncher] and the coroutines library.
 */
object CoroutineBuilders {

    /**
     * Runs [block] on [context]; returns its value when ready at once, else COROUTINE_SUSPENDED,
     * and [continuation] is resumed with the value later.
     */
    @JvmStatic
    fun withContext(context: CoroutineContext, block: Function2<Any?, Any?, Any?>, continuation: Continuation<Any?>): Any? =
        CoroutineLauncher.runOn(context, block, continuation)

    /** Starts [block] in [scope] and returns its job; mask bit 1 means "no context given". */
    @JvmStatic
    fun launch(scope: CoroutineScope, context: CoroutineContext?, block: Function2<Any?, Any?, Any?>, mask: Int): Job =
        CoroutineLauncher.launch(scope, context, block, mask)

    /** Throws the job's CancellationException when the job in [context] is no longer active. */
    @JvmStatic
    fun ensureActive(context: CoroutineContext) {
        context.ensureActive()
    }
}
