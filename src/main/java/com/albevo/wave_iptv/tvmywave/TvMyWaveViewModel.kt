/*
 * Keeps the TV My Wave screen state as LiveData holding a list of sections, and fills it through
 * TvMyWaveRepository. reloadForPlaylist, or refresh with the session ids, loads every section in
 * one job. When the profile and playlist are unchanged, it pages favorites and history back to the
 * depth they already showed. loadMoreChannel appends one page to a single section, runs at most
 * one job per tab, and queues each caller's callbacks until that job ends. A change in
 * ParentalLockManager.counter resets the state and stops an older reload from publishing its rows.
 */
package com.albevo.wave_iptv.tvmywave

import account.ParentalLockManager
import account.PremiumManager
import account.SessionManager
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import data.TvMyWaveRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.callbacks.ChannelTab
import app.callbacks.TvMyWaveSection
import app.callbacks.TvMyWaveSectionPage
import app.callbacks.TvMyWaveUiState

class TvMyWaveViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        /** Pages favorites and history previews up to the row sizes already known from [sharedSections]. */
        suspend fun expandPreviewSections(
            model: TvMyWaveViewModel,
            profileId: Long,
            sourceId: Long,
            uiOrderedSections: List<TvMyWaveSection>,
            sharedSections: List<TvMyWaveSection>,
        ): List<TvMyWaveSection> {
            // With no earlier rows to match, the loaded previews are returned as they are, with no
            // extra paging.
            if (sharedSections.isEmpty()) return uiOrderedSections
            val sharedCountByChannel = sharedSections.associate { it.section to it.items.size }
            return uiOrderedSections.map { ui ->
                val sharedCount = sharedCountByChannel[ui.section] ?: 0
                // Only favorites and history are expanded, and only when the earlier row was
                // longer and the source reports more; e.g. a 10-item preview against a shared row
                // of 30 is paged until it holds 30 or runs out.
                if ((ui.section == ChannelTab.FAVORITES || ui.section == ChannelTab.HISTORY) &&
                    sharedCount > ui.items.size && ui.hasMore
                ) {
                    // map calls this suspend function once per matching row, one after another, so
                    // the pages load in sequence.
                    model.expandPreviewSection(profileId, sourceId, ui, sharedCount)
                } else {
                    ui
                }
            }
        }
    }

    private val repository = TvMyWaveRepository(application)

    private val sessionManager = SessionManager.getInstance(application)
    private val premiumManager = PremiumManager.getInstance(application)

    /**
     * Starts in the loading state, so a spinner shows before the first reload finishes.
     */
    val uiState = MutableLiveData(TvMyWaveUiState(isLoading = true))
    /** How many refreshes have delivered their rows (TvMyWaveFragment.refreshPage waits on it for an awaited recording). */
    var loadsDone = 0
    /**
     * Tabs with a page request in flight; add returning false is how a second request for the same
     * tab is turned away.
     */
    private val loadingTabs = mutableSetOf<ChannelTab>()
    /**
     * Every caller that asks for a tab while its request runs is queued here, and all of them are
     * answered together when that request ends.
     */
    private val pendingCallbacks = mutableMapOf<ChannelTab, MutableList<LoadMoreCallbacks>>()
    private val channelLoadJobs = mutableMapOf<ChannelTab, Job>()
    private var loadAllJob: Job? = null
    /**
     * -1 means no reload has set it yet, so the session's active ids are used instead.
     */
    private var userOverride: Long = -1L
    private var playlistOverride: Long = -1L
    /**
     * Snapshot of the parental lock counter; when it differs in reloadForPlaylist, the rows loaded
     * under the old lock state are thrown away.
     */
    private var lastJniCounter = ParentalLockManager.counter.get()

    override fun onCleared() {
        cancelPendingLoads()
    }

    private data class LoadMoreCallbacks(
        val onNoMore: (() -> Unit)?,
        val onResult: ((TvMyWaveSectionPage) -> Unit)?,
    )

    /**
     * Clearing loadingTabs lets the next loadMoreChannel start a request at once; callbacks
     * dropped here are never invoked.
     */
    fun cancelPendingLoads() {
        loadAllJob?.cancel()
        loadAllJob = null
        channelLoadJobs.values.forEach { it.cancel() }
        channelLoadJobs.clear()
        loadingTabs.clear()
        pendingCallbacks.clear()
    }

    private fun withoutPremiumOnlySections(sections: List<TvMyWaveSection>): List<TvMyWaveSection> {
        if (isPremium()) return sections
        // Favorites is the only section held back from users who are not premium.
        return sections.filterNot { it.section == ChannelTab.FAVORITES }
    }

    /**
     * If the premium check throws, the user is treated as not premium.
     */
    private fun isPremium(): Boolean = runCatching { premiumManager.isPremium() }.getOrDefault(false)

    fun loadMoreChannel(
        tab: ChannelTab,
        onResult: ((TvMyWaveSectionPage) -> Unit)? = null,
        onNoMore: (() -> Unit)? = null,
    ) {
        // Users who are not premium get an empty screen and an empty page with zero offsets;
        // onNoMore is not called.
        if (!isPremium()) {
            uiState.value = TvMyWaveUiState(isLoading = false, sections = emptyList())
            onResult?.invoke(TvMyWaveSectionPage(emptyList(), false, 0, 0))
            return
        }
        if (tab == ChannelTab.FAVORITES && !isPremium()) {
            removeFavoritesSection()
            onResult?.invoke(TvMyWaveSectionPage(emptyList(), false, 0, 0))
            return
        }
        // The ids from the last reloadForPlaylist take priority, so paging stays on the playlist
        // that is actually shown.
        val profileId = if (userOverride != -1L) userOverride else sessionManager.activeUserId
        val playlistId = if (playlistOverride != -1L) playlistOverride else sessionManager.activePlaylistId
        val current = uiState.value ?: run {
            onNoMore?.invoke()
            return
        }
        val section = current.sections.find { it.section == tab }
        if (section == null) {
            onNoMore?.invoke()
            return
        }
        // A finished section answers through onResult with an empty page that carries its current
        // offset and total, not through onNoMore.
        if (!section.hasMore) {
            onResult?.invoke(TvMyWaveSectionPage(emptyList(), false, section.nextOffset, section.totalCount))
            return
        }
        // Callbacks are queued before the in-flight check, so a caller who arrives during a load
        // is answered by that load.
        if (onResult != null || onNoMore != null) {
            pendingCallbacks.getOrPut(tab) { mutableListOf() }.add(LoadMoreCallbacks(onNoMore, onResult))
        }
        if (!loadingTabs.add(tab)) return
        val job = viewModelScope.launch {
            try {
                val page = repository.loadSectionPage(
                    profileId,
                    playlistId,
                    tab,
                    section.nextOffset,
                )
                // The state is read again after the suspending call, because a reload may have
                // replaced it; if the tab is no longer present, map leaves every row unchanged.
                val state = uiState.value
                if (state != null) {
                    val sections = state.sections.map { s ->
                        if (s.section == tab) {
                            // Rows are de-duplicated by stableId. Items already shown keep their
                            // position, and repeats from the new page are dropped.
                            val seen = s.items.map { it.stableId }.toHashSet()
                            // For example, shown ids [1,2,3] and page ids [3,4] give [1,2,3,4],
                            // because add returns false for an id already seen.
                            val merged = s.items + page.items.filter { seen.add(it.stableId) }
                            s.copy(
                                items = merged,
                                hasMore = page.hasMore,
                                nextOffset = page.nextOffset,
                                totalCount = page.totalCount,
                            )
                        } else {
                            s
                        }
                    }
                    uiState.value = state.copy(sections = sections)
                }
                // An empty page ends paging when it says there is no more, or when it did not move
                // the offset; e.g. from offset 20, an empty page with nextOffset 20 ends paging
                // even if hasMore is true.
                val endReached = page.items.isEmpty() && (!page.hasMore || page.nextOffset == section.nextOffset)
                // Queued callers get onResult only while more remains; the items of the final page
                // reach them only through uiState.
                val hasMoreAfter = !endReached && page.hasMore
                pendingCallbacks.remove(tab)?.forEach { cb ->
                    if (hasMoreAfter) cb.onResult?.invoke(page) else cb.onNoMore?.invoke()
                }
            } catch (_: Exception) {
                // On failure the row keeps its items but stops paging, and its total drops to the
                // number shown.
                val state = uiState.value
                if (state != null) {
                    uiState.value = state.copy(
                        sections = state.sections.map { s ->
                            if (s.section == tab) {
                                s.copy(hasMore = false, nextOffset = 0, totalCount = s.items.size)
                            } else {
                                s
                            }
                        },
                    )
                }
                pendingCallbacks.remove(tab)?.forEach { cb -> cb.onNoMore?.invoke() }
            } finally {
                // finally runs on success, failure and cancellation, so the tab is freed for later
                // requests.
                loadingTabs.remove(tab)
                channelLoadJobs.remove(tab)
            }
        }
        channelLoadJobs[tab] = job
    }

    /**
     * Uses the session's ids, not the overrides, so it follows any change of profile or playlist.
     */
    fun refresh(showSpinner: Boolean) {
        val uid = sessionManager.activeUserId
        val pid = sessionManager.activePlaylistId
        reloadForPlaylist(uid, pid, showSpinner)
    }

    fun reloadForPlaylist(userId: Long, playlistId: Long, showSpinner: Boolean) {
        val currentCounter = ParentalLockManager.counter.get()
        val prevCounter = lastJniCounter
        // A changed lock counter drops all rows and pending loads, so nothing loaded under the old
        // lock state stays visible.
        if (prevCounter != currentCounter) {
            cancelPendingLoads()
            uiState.value = TvMyWaveUiState(isLoading = true)
            lastJniCounter = currentCounter
        }

        if (!isPremium()) {
            cancelPendingLoads()
            loadsDone++
            uiState.value = TvMyWaveUiState(isLoading = false, sections = emptyList())
            return
        }

        val previousState = uiState.value ?: TvMyWaveUiState()
        val previousSections = withoutPremiumOnlySections(previousState.sections)
        // Compared before the overrides are overwritten, so the first reload, with the overrides
        // still at -1, never counts as the same profile and playlist.
        val sameProfileAndPlaylist = userOverride == userId && playlistOverride == playlistId
        userOverride = userId
        playlistOverride = playlistId
        // Only the newest reload may publish; an older job is cancelled here.
        loadAllJob?.cancel()
        val optimisticSections = previousSections
        // The current rows stay on screen while loading; showSpinner only sets the loading flag.
        val loadingState = if (showSpinner) {
            TvMyWaveUiState(isLoading = true, sections = optimisticSections)
        } else {
            TvMyWaveUiState(isLoading = false, sections = optimisticSections)
        }
        uiState.value = loadingState

        loadAllJob = viewModelScope.launch {
            val loaded = repository.loadSections(userId, playlistId)
            // Rows already paged further for the same profile and playlist keep their depth
            val sharedSections = if (sameProfileAndPlaylist) previousSections else emptyList()
            val uiOrderedSections = expandPreviewSections(
                this@TvMyWaveViewModel,
                userId,
                playlistId,
                withoutPremiumOnlySections(loaded),
                sharedSections,
            )
            // If the lock counter changed during the load, the result is dropped and loadsDone is
            // not incremented.
            if (ParentalLockManager.counter.get() != currentCounter) return@launch
            // Counted before publishing, so a waiter that sees the new count also sees these rows.
            loadsDone++
            uiState.value = previousState.copy(isLoading = false, sections = uiOrderedSections)
        }
    }

    private fun removeFavoritesSection() {
        val state = uiState.value ?: return
        val sections = state.sections.filterNot { it.section == ChannelTab.FAVORITES }
        if (sections.size != state.sections.size) {
            uiState.value = state.copy(sections = sections)
        }
    }

    suspend fun expandPreviewSection(
        userId: Long,
        playlistId: Long,
        preview: TvMyWaveSection,
        minCount: Int,
    ): TvMyWaveSection {
        // Favorites is cleared for users who are not premium, even when called directly.
        if (preview.section == ChannelTab.FAVORITES && !isPremium()) {
            return preview.copy(items = emptyList(), hasMore = false, nextOffset = 0, totalCount = 0)
        }
        // Nothing to fetch when the preview already meets minCount or has no more pages.
        if (preview.items.size >= minCount || !preview.hasMore) return preview
        var merged = preview
        var offset = preview.nextOffset
        while (true) {
            val section = merged
            val start = offset
            val page = repository.loadSectionPage(userId, playlistId, section.section, start)
            val seen = merged.items.map { it.stableId }.toHashSet()
            val mergedItems = merged.items + page.items.filter { seen.add(it.stableId) }
            merged = merged.copy(
                items = mergedItems,
                hasMore = page.hasMore,
                nextOffset = page.nextOffset,
                totalCount = page.totalCount,
            )
            // Uses the same end rule as loadMoreChannel, so a source that stops moving its offset
            // cannot keep the loop running forever.
            if (page.items.isEmpty() && (!page.hasMore || page.nextOffset == start)) break
            // Stops once the target size is reached or the source reports no more.
            if (merged.items.size >= minCount || !merged.hasMore) break
            offset = merged.nextOffset
        }
        return merged
    }
}
