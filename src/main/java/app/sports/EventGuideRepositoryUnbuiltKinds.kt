// Members of EventGuideRepository that nothing in this tree calls (enrichWithProviders), or that only code nothing builds calls (loadEventsCached: SportsItemFilterLambda via EventsLoadContinuation, StateMachineResumer; with getCachedList, listCache, inFlight, sportsDbStore, soccersApiStore; followStore: SportsSearchLambda, ChannelFetchLambda, ScheduleLoader), and that cannot compile here (classes that exist nowhere / another version of the screen); set apart as they are, out of the build. The event-to-channel match (loadEntries, loadChannels, buildChannelItems, loadEpgMap, resultCache) went back to EventGuideRepository, which matchEventsFromGuide and EpgSuspendLambda call.
package app.sports

import android.app.Application
import android.os.SystemClock
import app.callbacks.BadgeType
import app.callbacks.CardStatus
import app.callbacks.ChannelTab
import app.callbacks.TvMyWaveItem
import app.common.media.MediaUtils
import app.core.ContentType
import app.core.PlaylistAuthCache
import app.core.StringUtils
import app.core.TimeFormatUtils
import app.epg3.ChannelProgramKey
import app.epg3.EpgShifter
import app.groups.ParentalFilter
import app.ui.TypedLruCache
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import com.albevo.wavetvplayer.R
import java.util.concurrent.ConcurrentHashMap
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class EventGuideRepositoryUnbuiltKinds(app: Application) {
    val sportsDbStore: SportsDbStore by lazy { SportsDbStore(appContext) }
    val soccersApiStore: SoccersApiStore by lazy { SoccersApiStore(appContext) }
    private val followStore by lazy { SportsFollowStore(appContext) }
    private val inFlight = ConcurrentHashMap<String, Mutex>()
    private val listCache = TypedLruCache(0.75f, 4, 8, true)
    suspend fun enrichWithProviders(
        event: SportsEventUi,
        settingsValue: SportsCenterSettings,
        sameDay: Boolean
    ): SportsEventUi {
        val candidateIds = (event.sourceProviderIds + event.providerId)
            .filter { it.isNotBlank() }
            .distinct()
        // Ne garder que les identifiants dont le provider est activé pour cette ligue
        val enabledIds = candidateIds.filter { uri ->
            val providerName = when {
                // Ids without a known prefix are treated as thesportsdb. Every id is still loaded
                // through sportsDbStore.
                uri.startsWith("sportsapipro:") -> "sportsapipro"
                uri.startsWith("soccersapi:") -> "soccersapi"
                else -> "thesportsdb"
            }
            MediaUtils.isProviderEnabled(providerName, event.league, settingsValue.enabledProviderIds)
        }
        val fetched = coroutineScope {
            enabledIds.map { uri -> async { sportsDbStore.loadBroadcasts(uri, sameDay) } }.awaitAll().flatten()
        }
        val merged = SportsEntryMerger.groupAndMerge(event.broadcasts + fetched)
        // The same instance is returned when merging added nothing.
        return if (merged == event.broadcasts) event else event.copy(
            broadcastText = joinBroadcasts(merged),
            broadcasts = merged
        )
    }
    suspend fun loadEventsCached(
        providerName: String,
        window: DateSelection,
        settingsValue: SportsCenterSettings,
        onPartial: suspend (List<SportsEvent>) -> Unit
    ): List<SportsEvent> {
        // Enabled providers are sorted so their order does not change the key. providerOptions
        // contributes only its hashCode.
        val cacheKey = listOf(
            SportsMatcher.normalizeName(providerName),
            window.key,
            settingsValue.enabledProviderIds.sorted().joinToString(","),
            settingsValue.theSportsDbApiKey.hashCode().toString()
        ).joinToString(":")
        getCachedList(cacheKey)?.let { return it }
        // Un seul chargement à la fois par clé ; les appels concurrents attendent puis lisent le cache
        val mutex = inFlight.getOrPut(cacheKey) { Mutex() }
        return mutex.withLock {
            // Checked again under the lock, because a caller that was waiting may find the list
            // already stored by the previous holder.
            getCachedList(cacheKey)?.let { return@withLock it }
            // The first two loaders go through timed, so a failure there becomes an empty list
            // instead of aborting the other providers.
            val loaders = listOf<suspend CoroutineScope.() -> List<SportsEvent>>(
                { timed { sportsDbStore.loadEvents(providerName, window, settingsValue) }.events },
                { timed { sportsApiProStore.loadEvents(providerName, window, settingsValue) }.events },
                { soccersApiStore.loadEvents(providerName, window, settingsValue) }
            )
            val loaded = coroutineScope {
                // All three loaders start at once, but results are awaited in list order.
                // onPartial therefore sees each provider's raw, unmerged list in loader order, not
                // in completion order.
                loaders.map { loader -> async { loader() } }.flatMap { deferred ->
                    deferred.await().also { events -> onPartial(events) }
                }
            }
            val normalized = mergeDuplicates(loaded)
            synchronized(listCache) {
                listCache.put(cacheKey, ProviderEventsCacheEntry(normalized, SystemClock.elapsedRealtime()))
            }
            normalized
        }
    }
    fun getCachedList(cacheKey: String): List<SportsEvent>? {
        val now = SystemClock.elapsedRealtime()
        synchronized(listCache) {
            val cached = listCache.get(cacheKey) as ProviderEventsCacheEntry? ?: return null
            // Empty results are kept for 30 s and non-empty ones for 180 s. An expired entry is
            // removed on read, and the boundary is inclusive.
            val ttlMs = if (cached.events.isEmpty()) PROVIDER_EMPTY_CACHE_TTL_MS else PROVIDER_EVENTS_CACHE_TTL_MS
            return if (now - cached.storedAtMs <= ttlMs) {
                cached.events
            } else {
                listCache.remove(cacheKey)
                null
            }
        }
    }
}
