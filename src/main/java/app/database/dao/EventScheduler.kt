package app.database.dao

import com.google.android.datatransport.runtime.backends.BackendRegistry
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard
import java.util.logging.Logger

/**
 * State of a transport event scheduler: the backends events go to, the guard their storing runs
 * under, the store that keeps them and the work scheduler that uploads them later.
 */
class EventScheduler(
    @JvmField val backendRegistry: BackendRegistry,
    @JvmField val guard: SynchronizationGuard,
    @JvmField val eventStore: EventStore,
    @JvmField val workScheduler: WorkScheduler
) {
    companion object {
        @JvmField
        val logger: Logger = Logger.getLogger(EventScheduler::class.java.name)
    }
}
