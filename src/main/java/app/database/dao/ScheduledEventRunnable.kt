package app.database.dao

import com.google.android.datatransport.runtime.EventInternal
import com.google.android.datatransport.runtime.TransportContext
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard

/**
 * Critical section run under an [EventScheduler]'s guard. Kind 0 stores the event for its
 * transport context and asks the work scheduler for an upload of that context (first attempt).
 * Other kinds do nothing.
 */
class ScheduledEventRunnable(
    private val scheduler: EventScheduler,
    private val context: TransportContext,
    private val event: EventInternal,
    private val kind: Int
) : SynchronizationGuard.CriticalSection<Any?> {
    override fun execute(): Any? {
        when (kind) {
            0 -> {
                scheduler.eventStore.persist(context, event)
                scheduler.workScheduler.schedule(context, 1)
            }
        }
        return null
    }
}
