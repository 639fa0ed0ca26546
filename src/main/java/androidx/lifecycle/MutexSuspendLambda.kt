@file:Suppress(
    "INVISIBLE_MEMBER",
    "INVISIBLE_REFERENCE",
    "EXPOSED_SUPER_CLASS",
    "UNCHECKED_CAST",
    "ClassName",
)

package androidx.lifecycle

import com.google.protobuf.ThrowHelper
import com.albevo.wave_iptv.update.viewmodel.UpdateViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import app.ui.state.ShowError
import app.ui.state.UnknownError
import app.ui.state.UpdateOptions
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * Bodies of several suspend lambdas sharing one class: [caseIndex] selects the body,
 * [label] is the resume point of its state machine.
 */
class MutexSuspendLambda private constructor(
    @JvmField val caseIndex: Int,
    @JvmField var firstValue: Any?,
    @JvmField var secondValue: Any?,
    @JvmField val thirdValue: Any?,
    @JvmField val fourthValue: Any?,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Resume point of the selected body. 0 starts it, and each body stores the next value before
     * it can suspend. Any value a body does not expect makes it report through ThrowHelper.throwIllegalStateMessage and return
     * null.
     */
    @JvmField
    var label: Int = 0

    constructor(
        secondValue: Any?,
        thirdValue: Any?,
        fourthValue: Any?,
        completion: Continuation<Any?>?,
        caseIndex: Int,
    ) : this(caseIndex, null, secondValue, thirdValue, fourthValue, completion)

    constructor(
        thirdValue: Any?,
        fourthValue: Any?,
        completion: Continuation<Any?>?,
        caseIndex: Int,
    ) : this(caseIndex, null, null, thirdValue, fourthValue, completion)

    /**
     * Case 0 keeps the block in thirdValue and the mutex in fourthValue; create reads them back
     * from those slots.
     */
    constructor(
        mutex: Mutex,
        block: Function2<Any?, Any?, Any?>,
        completion: Continuation<Any?>?,
    ) : this(0, null, null, block, mutex, completion)

    /**
     * Each call builds a fresh instance from the captured values, so this instance can be invoked
     * again. Case 10 (the else arm) stores the lambda argument in firstValue; cases 0 and 8 drop it.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        return when (caseIndex) {
            0 -> MutexSuspendLambda(fourthValue as Mutex, thirdValue as Function2<Any?, Any?, Any?>, continuation)
            8 -> MutexSuspendLambda(thirdValue, fourthValue, continuation, 8)
            else -> MutexSuspendLambda(secondValue, thirdValue, fourthValue, continuation, 10).also { it.firstValue = value }
        }
    }

    /**
     * p2 must be the Continuation. The new instance starts at label 0 with a successful Unit
     * result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as MutexSuspendLambda).invokeSuspend(Result.success(Unit))

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        when (caseIndex) {
            0 -> {
                return runLocked(result)
            }
            8 -> {
                return startUpdate(result)
            }
            else -> {
                // Kind 10, the Room table observer that nothing builds, is set apart in MutexSuspendLambdaUnbuiltKinds.
                throw IllegalStateException("MutexSuspendLambda kind $caseIndex is set apart in MutexSuspendLambdaUnbuiltKinds")
            }
        }
    }

    /** Runs the block inside a coroutine scope while holding the mutex. */
    private fun runLocked(result: Result<Any?>): Any? {
        val suspended = COROUTINE_SUSPENDED
        val mutex: Mutex
        // Label 2 means the block has already run. unlock(null) is called whether it finished or
        // failed.
        if (label == 2) {
            mutex = firstValue as Mutex
            try {
                result.getOrThrow()
            } catch (e: Throwable) {
                mutex.unlock(null)
                throw e
            }
        } else {
            val block: Function2<Any?, Any?, Any?>
            if (label == 0) {
                result.getOrThrow()
                val lock = fourthValue as Mutex
                block = thirdValue as Function2<Any?, Any?, Any?>
                // Lock and block are kept in fields because locals do not survive a suspension
                // inside lock().
                firstValue = lock
                secondValue = block
                label = 1
                // When lock suspends, resumption arrives at label 1, which reads both values back
                // from the fields.
                if (suspend { lock.lock(null) }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                    return suspended
                }
                mutex = lock
            } else if (label == 1) {
                block = secondValue as Function2<Any?, Any?, Any?>
                mutex = firstValue as Mutex
                result.getOrThrow()
            } else {
                ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            // From here on every exit, normal or thrown, calls unlock(null) on the same object that
            // lock() was called on, and a failure is rethrown only after that call.
            try {
                val scopeBlock = block as suspend CoroutineScope.() -> Any?
                firstValue = mutex
                // The block is not needed once it has been handed to the scope, so its slot is cleared
                // before the next suspension.
                secondValue = null
                label = 2
                if (suspend { coroutineScope(scopeBlock) }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                    return suspended
                }
            } catch (e: Throwable) {
                mutex.unlock(null)
                throw e
            }
        }
        mutex.unlock(null)
        return Unit
    }

    private fun startUpdate(result: Result<Any?>): Any? {
        val model = thirdValue as UpdateViewModel
        val suspended = COROUTINE_SUSPENDED
        val outcome: Result<Any?>
        when (label) {
            0 -> {
                result.getOrThrow()
                val repository = model.repository
                val release = fourthValue as UpdateOptions
                label = 1
                // startUpdate yields a Result. Success emits nothing here; only a failure becomes
                // an event.
                val started = suspend { repository.startUpdate(release) as Any? }.startCoroutineUninterceptedOrReturn(this)
                if (started === suspended) {
                    return suspended
                }
                // A direct return carries the boxed Result as well
                outcome = started as Result<Any?>
            }
            1 -> {
                result.getOrThrow()
                // After a suspension the resumed value is the boxed Result itself.
                outcome = result.getOrThrow() as Result<Any?>
            }
            2 -> {
                result.getOrThrow()
                return Unit
            }
            else -> {
                ThrowHelper.throwIllegalStateMessage("call to 'resume' before 'invoke' with coroutine")
                return null
            }
        }
        val error = outcome.exceptionOrNull()
        if (error != null) {
            val events = model.eventChannel
            // This fallback text is used when the exception carries no message.
            val message = error.message ?: "Erreur lors du d\u00e9marrage"
            val event = ShowError(UnknownError(message))
            label = 2
            if (suspend { events.emit(event) }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                return suspended
            }
        }
        return Unit
    }
}
