@file:Suppress(
    "INVISIBLE_MEMBER",
    "INVISIBLE_REFERENCE",
    "EXPOSED_SUPER_CLASS",
    "UNCHECKED_CAST",
    "ClassName",
)

package androidx.lifecycle

import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import com.google.protobuf.ThrowHelper
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Bodies of several suspend lambdas sharing one class: [kind] selects the body, [label] is the
 * resume point of its state machine. The captured values are [first], [second] and [third] in the
 * order the call site passes them.
 *
 * 21: (UpdateViewModel) stops the running update (UpdateViewModel.refresh).
 * Kinds 5, 14, 17, 19 and 20 are built by their call sites, but what they run is not shown there;
 * they have no body and finish at once with no value.
 */
class SharedSuspendLambda private constructor(
    @JvmField val kind: Int,
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /** Resume point of the selected body; 0 starts it. */
    @JvmField
    var label: Int = 0

    /** The three-value form (kinds 17, 19, 20). */
    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        completion: Continuation<Any?>?,
        kind: Int,
    ) : this(kind, first, second, third, completion)

    /** The two-value form (kinds 5, 14). */
    constructor(
        first: Any?,
        second: Any?,
        completion: Continuation<Any?>?,
        kind: Int,
    ) : this(kind, first, second, null, completion)

    /** The one-value form (kind 21). */
    constructor(
        first: Any?,
        completion: Continuation<Any?>?,
        kind: Int,
    ) : this(kind, first, null, null, completion)

    /** Each call builds a fresh instance from the captured values, so this one can run again. */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        SharedSuspendLambda(kind, first, second, third, completion as Continuation<Any?>)

    /** p2 must be the Continuation. The new instance starts at label 0. */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as SharedSuspendLambda).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        return when (kind) {
            21 -> stopUpdate(result)
            else -> {
                result.getOrThrow()
                null
            }
        }
    }

    /** Kind 21: asks the update manager to stop the running update. */
    private fun stopUpdate(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        when (label) {
            0 -> {
                result.getOrThrow()
                val repository = (first as UpdateViewModel).repository
                label = 1
                if (suspend { repository.stopUpdate() as Any? }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                    return suspended
                }
            }
            1 -> {
                result.getOrThrow()
            }
            else -> {
                ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        return Unit
    }
}
