package timeouts

import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock

/**
 * A node of the timeout queue that e_2.b waits on: nodes are kept in deadline order after the
 * [head] sentinel. Waiting on [condition] requires holding [lock].
 */
class QueuedTimeout {
    /** Time, in System.nanoTime() terms, at which this timeout expires. */
    @JvmField
    var deadline: Long = 0L

    /** The next node in deadline order, or null at the end of the queue. */
    @JvmField
    var next: QueuedTimeout? = null

    companion object {
        /** How long the queue may stay empty before the waiting thread gives up. */
        @JvmField
        val idleTimeoutMillis: Long = TimeUnit.SECONDS.toMillis(60)

        @JvmField
        val idleTimeoutNanos: Long = TimeUnit.MILLISECONDS.toNanos(idleTimeoutMillis)

        @JvmField
        val lock = ReentrantLock()

        @JvmField
        val condition: Condition = lock.newCondition()

        /** Sentinel: head.next is the timeout that expires first. */
        @JvmField
        val head = QueuedTimeout()
    }
}
