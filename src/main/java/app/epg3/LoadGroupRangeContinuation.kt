/*
 * Carries the suspended state of EpgFragment.loadGroupRange between resumptions. invokeSuspend
 * keeps the resumed value in result, sets the sign bit of label while leaving its low bits, and
 * re-enters loadGroupRange with zero and null arguments and this object as the continuation. The
 * typed fields are not reset, so values set on them earlier stay in place.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class LoadGroupRangeContinuation(private val `$this`: EpgFragment, `$completion`: Continuation<Any?>?) : ContinuationImpl(`$completion`) {
    var `J$0`: Long = 0
    var `J$1`: Long = 0
    var `J$2`: Long = 0
    var `L$0`: Any? = null
    var `L$1`: Any? = null
    var `L$2`: Any? = null
    var `L$3`: Any? = null
    var `L$4`: Any? = null
    var `L$5`: Any? = null
    var `I$0`: Int = 0
    var `I$1`: Int = 0
    var label: Int = 0
    var result: Any? = null

    override fun invokeSuspend(p0: Result<Any?>): Any? {
        this.result = p0.value
        this.label = this.label or Int.MIN_VALUE
        return `$this`.loadGroupRange(0L, 0L, null, null, 0, null, 0, this)
    }
}
