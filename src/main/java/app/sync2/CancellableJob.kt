package app.sync2

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater
import kotlinx.coroutines.sync.Mutex

/**
 * The lock its waiters resume on. A waiter's cancellation callback clears owner through
 * ownerUpdater and then unlocks it (release and cancel both unlock for the given owner).
 */
class CancellableJob(locked: Boolean) : Mutex by Mutex(locked) {
    @Volatile
    @JvmField
    var owner: Any? = null

    fun release(owner: Any?) = unlock(owner)

    fun cancel(owner: Any?) = unlock(owner)

    companion object {
        @JvmField
        val ownerUpdater: AtomicReferenceFieldUpdater<CancellableJob, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(CancellableJob::class.java, Any::class.java, "owner")
    }
}
