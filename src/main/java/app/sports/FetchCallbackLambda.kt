package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel

/**
 * Tells the sports centre's search (EventGuideRepository.matchEventsFromGuide) whether search
 * request [requestId] is still the view model's current one; a newer search raises searchCounter.
 */
class FetchCallbackLambda(private val requestId: Int, private val viewModel: SportsCenterViewModel) : () -> Boolean {
    override fun invoke(): Boolean = requestId == viewModel.searchCounter
}
