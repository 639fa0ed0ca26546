/*
 * Puts favorite channels and their programs on the EPG screen for one load request and picks one
 * of three outcomes. The work is dropped if the fragment is detached, or if the time window or
 * cache snapshot token no longer match; in that case the load is finished only when no other
 * reload is queued. With no favorites it applies empty data and shows an error message. Otherwise
 * it merges cached program entries and, if they are usable and not deferred, commits them as ready
 * content; failing that, it starts a fresh favorites load and a program reload.
 */
package app.epg3

import com.albevo.wave_iptv.EpgFragment
import com.albevo.wavetvplayer.R
import nortador.Monitor
import org.threeten.bp.LocalDate

/**
 * The fields are captured when the request is built; run checks windowSnapshot, now, nowKey and
 * snapshotRef against the fragment's current state to spot a request that has gone stale.
 */
class FavoritesCacheApplier(
    private val fragment: EpgFragment,
    private val windowSnapshot: Long,
    private val now: Long,
    private val nowKey: Long,
    private val snapshotRef: CacheWriteToken,
    private val favoriteChannels: List<SimpleChannel>,
    private val sortKey: LocalDate,
    private val cachedAny: Map<String, Any?>,
    private val maxProgramsPerChannel: Int,
    private val reset: Boolean,
    private val reloadSeq: Long,
    private val visible: ArrayList<SimpleChannel>
) {
    suspend fun run() {
        // The generation is read before any check, so the channel-state calls below use the value
        // from the start of this run.
        val currentGeneration = fragment.loadGeneration
        if (!fragment.isAdded) return
        if (!EpgFragment.matchesTimeWindow(fragment, windowSnapshot, now, nowKey) ||
            !EpgCache.isSnapshotValid(snapshotRef)
        ) {
            // When another reload is queued, the load is left open for it; otherwise
            // finishLoad(null) closes it without data.
            if (!EpgFragment.hasPendingReload()) {
                fragment.finishLoad(null)
            }
            return
        }
        // Empty favorites still go through the normal apply and commit steps with empty data, so
        // the range is recorded and old content is cleared before the message shows.
        if (favoriteChannels.isEmpty()) {
            // Channel state failures must not stop the empty-favorites screen from showing
            runCatching {
                ChannelState.setProvider(now, nowKey)
                ChannelState.selectGroup(currentGeneration, emptyList())
            }
            fragment.applyChannelsAndPrograms(emptyList(), emptyMap(), sortKey, false)
            EpgFragment.commitLoadedRange(fragment, fragment.loadGeneration, nowKey, 10)
            fragment.setLoadState(LoadState.ERROR, null)
            when (fragment.layoutMode) {
                LayoutMode.TWO_COLUMNS -> {
                    fragment.setState(
                        ErrorState(
                            fragment.getString(
                                R.string.text_vous_navez_aucune_chaine_en_favori
                            )
                        )
                    )
                }

                LayoutMode.THREE_COLUMNS -> {
                    // Three-column mode also empties the channel adapter directly; the null-safe
                    // call skips this when no adapter exists.
                    fragment.channelAdapter?.submitChannelsAndPrograms(emptyList(), emptyMap())
                    fragment.setState(
                        ErrorState(
                            fragment.getString(
                                R.string.text_vous_navez_aucune_chaine_en_favori
                            )
                        )
                    )
                }
            }
            // Both flags are cleared here because this branch returns without starting any reload.
            fragment.isLoading = false
            fragment.isLoadPending = false
            return
        }
        val channelIds = favoriteChannels.map { it.channelId }
        val programs =
            ProgramCache.getCachedEntries(channelIds, sortKey, fragment.cacheOptions(), maxProgramsPerChannel)
        // With map plus, the entry just read from ProgramCache replaces the one in cachedAny when
        // both share a channel key.
        val mergedPrograms = cachedAny + programs
        if (EpgFragment.hasUsableCache(favoriteChannels, mergedPrograms)) {
            val favoritesCount = favoriteChannels.size
            val programsCount = cachedAny.size
            sortKey.toString()
            fragment.rememberLoadedDay(nowKey, sortKey)
            runCatching {
                ChannelState.setProvider(now, nowKey)
                ChannelState.selectGroup(currentGeneration, visible)
            }
            Monitor.markCurrent("epg.data.first_snapshot_prepared")
            Monitor.markCurrent("epg.favorites.cache_snapshot_selected")
            // A true result from deferIfStale stops here, before anything is applied or the load
            // state changes.
            if (
                fragment.deferIfStale(
                    channels = favoriteChannels,
                    programsAny = mergedPrograms,
                    sortKey = sortKey,
                    expectedGeneration = fragment.loadGeneration,
                    nowKey = nowKey,
                    isFromFavorites = true
                )
            ) return
            val applySection = Monitor.startSpan("epg.data.apply.favorites_cache")
            fragment.applyChannelsAndPrograms(favoriteChannels, mergedPrograms, sortKey, true)
            applySection.end()
            EpgFragment.commitLoadedRange(fragment, fragment.loadGeneration, nowKey, 10)
            fragment.setState(ContentState)
            fragment.setLoadState(LoadState.READY, null)
            Monitor.markCurrent("epg.data.first_content_committed")
            fragment.activity?.let { activity ->
                Monitor.watchActivityDraw("epg.content_draw_after_commit", activity)
            }
            // Only a load for today's local date marks the today tracker.
            if (sortKey == LocalDate.now()) {
                fragment.todayLoadTracker.markLoaded(System.currentTimeMillis())
            }
            fragment.onContentLoaded(favoriteChannels, sortKey, "favoritesCache", nowKey)
            fragment.isLoadPending = false
            return
        }
        val channels = favoriteChannels.size
        val programsCount = cachedAny.size
        sortKey.toString()
        // Without a usable cache, favorites programs are requested, then a reload starts with this
        // request's reset flag and sequence.
        EpgFragment.loadFavoritesPrograms(fragment, nowKey, sortKey)
        fragment.reloadPrograms(sortKey, reset, reloadSeq)
    }
}
