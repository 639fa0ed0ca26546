// Kinds of BackgroundWorkLambda that nothing in this tree builds and that cannot compile here (classes that exist nowhere / private library members / another version of the screen); set apart as they are, out of the build.
package app.timeshift

import app.playback.PlaybackSession
import app.sports.PlayerState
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
            // Branch 5: built only by PlaybackListener (app.playback) and PlaybackStarter (app.epg3), which nothing constructs.
            5 -> {
                val session = this.payload as PlaybackSession
                // Waits 25 seconds before checking whether the attempt still needs an error.
                delay(25000L)
                // Report an error only if this epoch is still current, loading is not blocked and the controller is still ready
                if (session.sequence.matchesId(this.epoch) && !session.loadBlocked && session.controller.isReady()) {
                    session.retryJob = null
                    session.currentKey = null
                    session.notifyState(PlayerState.ERROR)
                }
                Unit
            }
            else -> null
        }
    }
}
