package common

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

/**
 * Merged main-thread block run through withContext; kind picks the block. Kind 3 runs when the
 * group to open is not found; it captures nothing and its body cannot be read from the call site.
 * The first two arguments are the block's arity and completion, as the recovered callers pass them.
 */
class UiTask(
    @JvmField val arity: Int,
    @JvmField val completion: Continuation<Any?>?,
    @JvmField val kind: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        // Kinds 3 and 4 (n0_2.openGroup: group not found / failure report) capture nothing, so
        // their blocks can't be told: it does nothing.
    }
}
