/*
 * Loads one page for a tab by running EpgReminderTask on the IO dispatcher, then settles the view
 * model's shared state. The view model tracks each tab's running load in inFlight and jobs, and
 * its waiting callbacks in pendingCallbacks; run clears the tracking first, then takes the
 * callbacks out. A page for the still-selected profile and source is merged into the matching
 * section of uiState, and other outcomes end in onError.
 */
package app.callbacks

import com.albevo.wave_iptv.tvmywave.TvMyWaveViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

class ChannelRefreshJob(
    private val profileId: Long,
    private val sourceId: Long,
    private val accountType: TvMyWaveSection,
    private val itemsBy: ChannelTab,
    private val scope: TvMyWaveViewModel
) {
    /**
     * finish compares scope.jobs against scopeApi's Job, so scopeApi should be the coroutine that
     * was registered for this tab.
     */
    suspend fun run(scopeApi: CoroutineScope) {
        val result = try {
            Result.success(
                withContext(Dispatchers.IO) {

                    EpgReminderTask(
                        profileId,
                        sourceId,
                        accountType,
                        itemsBy,
                        scope
                    ).run(this)

                }
            )
        } catch (e: CancellationException) {
            // A cancelled load only releases its slot; its callbacks stay queued.
            scopeApi.finish()
            return
        } catch (e: Throwable) {
            // Other failures become a null info, which leads to onError unless the view model is
            // inactive.
            Result.failure(e)
        }
        scopeApi.finish()
        // remove takes the list out of the map, so each callback runs at most once.
        val callbacks = scope.pendingCallbacks.remove(itemsBy) ?: emptyList()
        val info = result.getOrNull()
        // Waiting callers still get an answer: an empty page with hasMore false.
        if (!scope.isActive()) {
            scope.uiState.value = TvMyWaveUiState(isLoading = false, sections = emptyList())
            callbacks.forEach { it.onResult?.invoke(TvMyWaveSectionPage(emptyList(), false, 0, 0)) }
            return
        }
        // A page loaded for an earlier profile or source is dropped.
        if (info != null && scope.activeProfileId == profileId && scope.activeSourceId == sourceId) {
            if (itemsBy == ChannelTab.FAVORITES && !scope.isActive()) {
                scope.loadFavorites()
            } else {
                val state = scope.uiState.value
                if (state != null) {
                    val sections = state.sections.map { section ->
                        if (section.section != itemsBy) {
                            return@map section
                        }
                        // Append only the items that are not in the section yet
                        val seen = LinkedHashSet(section.items.map { it.stableId })
                        // Section ids 1,2 and page ids 2,3,3 give 1,2,3, because seen.add is false
                        // for repeats.
                        val merged = section.items + info.items.filter { seen.add(it.stableId) }
                        section.copy(
                            items = merged,
                            hasMore = info.hasMore,
                            nextOffset = info.nextOffset,
                            totalCount = info.totalCount
                        )
                    }
                    scope.uiState.value = TvMyWaveUiState(isLoading = false, sections = sections, errorMessage = null)
                }
            }
            callbacks.forEach { it.onResult?.invoke(info) }
            return
        }
        // Reached when the load failed or the selection changed.
        callbacks.forEach { it.onError?.invoke() }
    }

    private fun CoroutineScope.finish() {
        scope.inFlight.remove(itemsBy)
        // A newer load for the same tab may already own the jobs entry, so it is removed only when
        // it holds this coroutine's Job.
        if (scope.jobs[itemsBy] == coroutineContext[Job]) {
            scope.jobs.remove(itemsBy)
        }
    }
}
