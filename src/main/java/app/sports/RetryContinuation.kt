/*
 * Holds saved state for a suspended requestJsonAsync call on owner; on resume it stores the
 * result, sets the sign bit of labelBits and re-enters requestJsonAsync with itself as
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.sports

import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class RetryContinuation(
    val owner: SportsDbClient,
    completion: ContinuationImpl,
) : ContinuationImpl(completion) {
    var result: Any? = null
    var savedFirst: Any? = null
    var savedSecond: Any? = null
    var labelBits: Int = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        labelBits = labelBits or Int.MIN_VALUE
        return owner.requestJsonAsync(null, false, null, this)
    }
}
