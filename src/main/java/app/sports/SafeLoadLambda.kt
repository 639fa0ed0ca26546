/*
 * Bridges a suspending loader and a Channel of Update values tagged with pageIndex. Each progress
 * callback records the partial list and sends it, then one final Update follows with the complete
 * list or the fallback.
 */
package app.sports

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

// Runs a page load, passing partial results to the channel; on failure the last partial list is sent instead.
class SafeLoadLambda(
    val block: suspend (onProgress: suspend (String?, List<SportsEvent>) -> Unit) -> List<SportsEvent>,
    val channel: Channel<Update>,
    val pageIndex: Int
) : suspend (CoroutineScope) -> Unit
{
    override suspend fun invoke(scope: CoroutineScope)
    {
        // Starts empty, so a failure before any progress sends an empty list.
        val latest = Ref.ObjectRef<List<SportsEvent>>().apply { element = emptyList<SportsEvent>() }
        val events: List<SportsEvent> = try {
            // The stage string given to the callback is not used; only the list is kept and sent.
            this.block.invoke({ stage, partial ->
                latest.element = partial
                this.channel.send(Update(pageIndex, partial, true))
            }
        )
        } catch (e: CancellationException) {
            // Caught ahead of Exception, since CancellationException is an Exception. The channel
            // is cancelled and the error rethrown, so the coroutine ends as cancelled instead of
            // sending a final update.
            this.channel.cancel(e)
            throw e
        } catch (e: Exception) {
            latest.element
        }
        this.channel.send(Update(pageIndex, events, true))
    }
}
