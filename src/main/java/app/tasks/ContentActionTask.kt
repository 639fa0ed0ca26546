@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.tasks

import app.dispatch.LambdaDispatcher
import com.albevo.wave_iptv.contentmanagement.PlaylistContentManagementViewModel
import com.albevo.wavetvplayer.R
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda

/**
 * The coroutine body PlaylistContentManagementViewModel.runAction launches: it runs [action], a
 * suspend function of one progress callback, and then ends the operation in the view model's state.
 * Each progress update goes through LambdaDispatcher kind 22, which shows it and blocks navigation
 * (the ContentStorageManager jobs take that callback as their onProgress). The playlist is then measured again.
 */
internal class ContentActionTask(
    @JvmField val viewModel: PlaylistContentManagementViewModel,
    @JvmField val action: Function2<*, *, *>,
    @JvmField val status: String,
    completion: Continuation<*>?,
) : SuspendLambda(2, completion as Continuation<Any?>?), Function2<Any?, Any?, Any?> {

    @JvmField var label: Int = 0

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> =
        ContentActionTask(viewModel, action, status, completion) as Continuation<Unit>

    override fun invoke(p1: Any?, p2: Any?): Any? =
        (create(p1, p2 as Continuation<*>) as ContentActionTask).invokeSuspend(Result.success(Unit))

    /**
     * Label 0 starts the action, label 1 resumes after it suspended. Any Throwable from the action
     * counts as a failed operation.
     */
    public override fun invokeSuspend(result: Result<Any?>): Any? {
        val failure: Throwable? = when (label) {
            0 -> {
                result.getOrThrow()
                try {
                    label = 1
                    val value = (action as Function2<Any?, Any?, Any?>).invoke(LambdaDispatcher(viewModel, 22), this)
                    if (value === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                    null
                } catch (actionException: Throwable) {
                    actionException
                }
            }
            1 -> try {
                result.getOrThrow()
                null
            } catch (actionException: Throwable) {
                actionException
            }
            else -> {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
        }
        // The progress overlay goes and navigation is allowed again. The status line shows the
        // caller's status on success and the view model's error status on failure.
        val store = viewModel.statusState
        val statusLine = if (failure == null) status else viewModel.appContext.getString(R.string.content_management_status_error)
        while (true) {
            val current = store.value
            if (store.compareAndSet(current, current.copy(operationState = null, statusLine = statusLine, isNavigationBlocked = false))) {
                break
            }
        }
        // The playlist is measured again, so the rows show the counts the action left.
        viewModel.refreshSize()
        return Unit
    }
}
