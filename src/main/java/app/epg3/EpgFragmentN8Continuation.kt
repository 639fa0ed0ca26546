/*
 * Holds the state of EpgFragment.loadEpg between suspension points: the saved fields carry its
 * locals across a resume and suspendState carries its position. On resume, getOrThrow unwraps the
 * result, so a failed result is thrown here before loadEpg is re-entered. loadEpg is then called
 * again with itself as the continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "EXPOSED_PARAMETER_TYPE")

package app.epg3

import com.albevo.wave_iptv.EpgFragment
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.jvm.internal.Ref

class EpgFragmentN8Continuation(
    val fragment: EpgFragment,
    completion: ContinuationImpl
) : ContinuationImpl(completion) {
    var savedState: ProgramGuideSchedule? = null
    var savedRequest: PendingGuideKey? = null
    var savedResult: Any? = null
    var savedMap: ProgramGuideSchedule? = null
    var savedValue: Any? = null
    var savedRef: Ref.ObjectRef<*>? = null
    var savedJob: Any? = null
    var savedSnapshot: Any? = null
    var savedFlagA: Boolean = false
    var savedFlagB: Boolean = false
    var savedTime: Long = 0
    var savedIndex: Int = 0
    var savedInput: Any? = null
    var suspendState = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        // Keep the resumed result for the suspend function
        this.savedInput = result.getOrThrow()
        
        // The sign bit tells loadEpg that it is being resumed
        this.suspendState = this.suspendState or Int.MIN_VALUE
        
        // The null and false arguments are placeholders; the resumed loadEpg gets its state from
        // this object.
        return fragment.loadEpg(null, false, null, this)
    }
}
