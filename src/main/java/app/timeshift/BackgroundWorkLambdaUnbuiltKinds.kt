// Kinds of BackgroundWorkLambda that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.timeshift

import app.epg3.EpgCache
import kotlinx.coroutines.delay

class BackgroundWorkLambdaUnbuiltKinds(private val branch: Int, private val epoch: Long, private val payload: Any?) {
    suspend fun run(): Any? {
        return when (branch) {
            3 -> {
                val key = this.payload as String
                try {
                    // Only the five most recent epochs are remembered
                    EpgCache.pendingKeys.add(this.epoch)
                    if (EpgCache.pendingKeys.size > 5) {
                        EpgCache.pendingKeys.iterator().next()?.let { EpgCache.pendingKeys.remove(it) }
                    }
                    delay(500L)
                    Unit
                }
                finally {
                    // Runs even if the delay is cancelled, so the key never stays marked as
                    // loading.
                    EpgCache.queuedKeys.remove(key)
                }
            }
            else -> null
        }
    }
}
