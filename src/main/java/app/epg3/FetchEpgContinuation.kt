/*
 * Continuation used when EpgFragment.fetchEpg suspends. It stores the resumed value and calls
 * fetchEpg again with itself, so fetchEpg can continue from label and savedState. The Suppress
 * annotation allows subclassing the internal ContinuationImpl.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS")

package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

class FetchEpgContinuation(val fragment: EpgFragment, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    var result: Any? = null
    var label = 0

    var savedState: Any? = null


    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result.value
        // marks the call as a resumption of the suspended state machine
        label = label or Integer.MIN_VALUE
        return fragment.fetchEpg(null, 0, 0, this)
    }


}
