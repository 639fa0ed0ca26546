/*
 * Ranks the playback address matches against the given groups and emits them paired with the event
 * held in elementRef.
 */
package app.sports

import app.callbacks.SportsEventLoader
import kotlin.jvm.internal.Ref

class MatchBroadcastLambda(
    private val emitter: SportsEventLoader,
    private val elementRef: Ref.ObjectRef<SportsEventUi?>,
    private val filter: EventGuideRepository,
    private val groups: List<String>,
) {

    suspend operator fun invoke(matchList: List<PlaybackAddressResult>) {
        // The cast throws if elementRef still holds null.
        val element = elementRef.element as SportsEventUi
        val ranked = filter.rankChannels(groups, matchList)
        emitter(SportsEventMatchResult(element, ranked))
    }
}
