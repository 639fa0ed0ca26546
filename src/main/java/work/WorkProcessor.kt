package work

import androidx.work.impl.ExecutionListener
import androidx.work.impl.WorkerWrapper

/**
 * The state of a work processor that BackgroundTask4 kind 16 reads when a runner finishes: the
 * lock, the running runners by work spec id and the listeners told of each finished run.
 * The library's Processor keeps these private, so its finish step works on this holder.
 */
class WorkProcessor {
    @JvmField val lock = Any()
    @JvmField val runners = HashMap<String, WorkerWrapper>()
    @JvmField val listeners: MutableList<ExecutionListener> = ArrayList()

    /** The runner registered for the work spec id, or null. Call with [lock] held. */
    fun findRunner(id: String): WorkerWrapper? = runners[id]

    /** Unregisters the runner of the work spec id and returns it. Call with [lock] held. */
    fun removeRunner(id: String): WorkerWrapper? = runners.remove(id)
}
