// Kind 2 of DispatchingFunction3 (a semaphore waiter's release on cancel): nothing in this tree builds it (its only
// builder is app.sync2.SemaphoreWaiter, a copy of a coroutines-library internal that nothing constructs); set apart
// as it is, out of the build, so that SemaphoreWaiter leaves the start closure.
package app.callbacks

import app.sync2.CancellableJob
import app.sync2.SemaphoreWaiter

class DispatchingFunction3UnbuiltKinds(val payload: Any?, val kind: Int) : Function3<Any?, Any?, Any?, Any?> {

    constructor(job: CancellableJob, waiter: SemaphoreWaiter) : this(job, 2)

    override fun invoke(p1: Any?, p2: Any?, p3: Any?): Any? = when (kind) {
        else -> {
            val job = payload as CancellableJob
            // The owner field is cleared through its atomic updater before release is called.
            CancellableJob.ownerUpdater.set(job, null)
            job.release(null)
            kotlin.Unit
        }
    }
}
