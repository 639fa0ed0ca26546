/*
 * Builds a ParentalFilter for one user from the database and the guard's session, with both
 * trailing flags false.
 */
package app.groups

import com.albevo.wave_iptv.AppDatabase

class GroupLoader(
    private val database: AppDatabase,
    private val userId: Long,
    private val repository: ParentalGuard
) {

    /**
     * Suspending; both callers in this document run it inside withContext(Dispatchers.IO).
     */
    suspend fun load(): ParentalFilter {
        return ParentalFilter.create(
            database,
            userId,
            repository.session,
            false,
            false
        )
    }
}
