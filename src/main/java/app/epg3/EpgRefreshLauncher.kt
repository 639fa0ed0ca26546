/*
 * Clears sports load caches for one channel on the IO dispatcher, suspending until done.
 */
package app.epg3

import app.sports.SportsLoadContinuation
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EpgRefreshLauncher(private val channelId: Long) {
    suspend fun run() {
        withContext(Dispatchers.IO) { SportsLoadContinuation.clearCaches(channelId) }
    }
}
