/*
 * Suspension frame for HlsTimeshiftCache.awaitSession: it holds a LiveStreamCache slot and the
 * last result, and on resume sets label's sign bit and re-enters awaitSession with itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.timeshift

import kotlin.coroutines.jvm.internal.ContinuationImpl

class PlaylistStateContinuation(
    val cache: HlsTimeshiftCache,
    completion: ContinuationImpl?,
) : ContinuationImpl(completion) {
    var state: LiveStreamCache? = null
    var result: Any? = null
    var label = 0

    override fun invokeSuspend(result: Any?): Any? {
        this.result = result
        label = label or Int.MIN_VALUE
        return cache.awaitSession(null, this)
    }
}
