/*
 * Holds suspended state for PlaybackStarter.playIfAvailable. On resume it stores the result value,
 * sets the sign bit of state and calls playIfAvailable again with a null first argument and this
 * object as continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.epg3

import app.playback.PlaybackParams
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class EpgRequestContinuation(private val owner: PlaybackStarter, completion: Continuation<Any?>?) : ContinuationImpl(completion) {
    var result: Any? = null
    var state: Int = 0
    var value: Any? = null
    var source: PlaybackParams? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.value = result.value
        this.state = this.state or Int.MIN_VALUE
        return owner.playIfAvailable(null, this)
    }
}
