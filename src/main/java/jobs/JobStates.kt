package jobs

/**
 * The states that ScopeJob.makeCompletingOnce gives besides a result or a FailedResult. Stands in
 * for kotlinx.coroutines' job-state constants, which are not public API.
 */
object JobStates {
    /** The job took its result but still waits for its children to finish. */
    @JvmField
    val waitingChildren: Any = Any()

    /**
     * The result held in a final state. ScopeJob keeps results unboxed, so the state is the
     * result itself.
     */
    @JvmStatic
    fun unbox(state: Any?): Any? = state
}
