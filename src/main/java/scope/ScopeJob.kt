package scope

import jobs.FailedResult
import jobs.JobStates
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext

/**
 * A coroutine scope's job: the continuation a block runs under, completed through
 * [makeCompletingOnce]. Its outcome is kept in [completion], which waits for the job's children
 * before it completes. Stands in for kotlinx.coroutines' ScopeCoroutine, whose JobSupport members
 * are not public API; the job work is done by the public CompletableDeferred.
 */
class ScopeJob(
    val completion: CompletableDeferred<Any?>,
    override val context: CoroutineContext = completion
) : Continuation<Any?> {

    /** A block that suspended completes the job when it resumes. */
    override fun resumeWith(result: Result<Any?>) {
        makeCompletingOnce(result.fold({ it }, { FailedResult(it, false) }))
    }

    /**
     * Completes the job with a result or a FailedResult. Gives JobStates.waitingChildren while
     * children are still active, else the final state: a FailedResult for a failed or cancelled
     * job, the result otherwise. A job that already completed (and was not cancelled) throws
     * IllegalStateException.
     */
    @OptIn(ExperimentalCoroutinesApi::class)
    fun makeCompletingOnce(proposedUpdate: Any?): Any? {
        val accepted = if (proposedUpdate is FailedResult) {
            completion.completeExceptionally(proposedUpdate.cause)
        } else {
            completion.complete(proposedUpdate)
        }
        check(accepted || completion.isCancelled) {
            "Job $completion is already complete or completing, but is being completed with $proposedUpdate"
        }
        if (!completion.isCompleted) {
            return JobStates.waitingChildren
        }
        val cause = completion.getCompletionExceptionOrNull()
        return if (cause != null) FailedResult(cause, false) else completion.getCompleted()
    }
}
