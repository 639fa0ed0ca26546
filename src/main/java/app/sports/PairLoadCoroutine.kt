/*
 * Loads events for one request through the repository's timed call while holding a shared mutex,
 * so these loads run one at a time, and pairs the request with its events.
 */
package app.sports

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

internal class PairLoadCoroutine(
    val collector: Mutex,
    val repository: EventGuideRepository,
    val request: SportsFollowUi,
) {

    suspend operator fun invoke(): Pair<SportsFollowUi, *> {
        val repo = repository
        val req = request
        return collector.withLock {
            val result = repo.timed(ChannelFetchLambda(req, repo, null, 1))
            req to result.events
        }
    }

}
