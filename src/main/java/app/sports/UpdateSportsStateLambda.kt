package app.sports

import com.albevo.wave_iptv.tvmywave.sports.SportsCenterViewModel
import kotlin.jvm.internal.Ref

internal class UpdateSportsStateLambda(
    private val viewModel: SportsCenterViewModel,
    private val requestId: Long,
    private val query: String?,
    private val channel: SportsUiState,
    private val items: ArrayList<EventRow>,
    private val loadedFlag: Ref.BooleanRef,
    private val timestamp: Long,
) {

    suspend operator fun invoke() {
        // Results from a refresh that has since been superseded are dropped so they cannot
        // overwrite newer state.
        if (viewModel.refreshToken != requestId) return

        val eventRows = items
        val uiState = channel
        // Only non-null queries are cached.
        query?.let { cachedQuery ->
            SportsCenterViewModel.cacheResult(
                query = cachedQuery,
                settings = uiState.settings,
                events = eventRows,
                error = null,
                isIncludePastResults = false
            )
        }
        // Prefer the live state so changes made during loading survive, falling back to the
        // captured one.
        val current = viewModel.stateLiveData.value ?: uiState
        viewModel.updateEvents(
            state = current.copy(
                isLoaded = true,
                isLoading = false
            ),
            events = eventRows,
            append = false
        )
        SportsLoadLambda2.markLoadedIfNonEmpty(viewModel, loadedFlag)
    }
}
