// Members of EventGuideRepository that nothing in this tree calls (enrichWithProviders, loadEntries and the helpers only they use: loadChannels, buildChannelItems, loadEpgMap, resultCache), or that only code nothing builds calls (loadEventsCached: SportsItemFilterLambda via EventsLoadContinuation, StateMachineResumer; with getCachedList, listCache, inFlight, sportsDbStore, soccersApiStore; followStore: SportsSearchLambda, ChannelFetchLambda, ScheduleLoader), and that cannot compile here (classes that exist nowhere / another version of the screen); set apart as they are, out of the build.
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
import app.ui.LruCache2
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
    private val resultCache = LruCache2(0.75f, 64, 7, true)
    private val inFlight = ConcurrentHashMap<String, Mutex>()
    private val listCache = LruCache2(0.75f, 4, 8, true)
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
    fun buildChannelItems(
        channels: List<ScoredChannel>,
        playlistNames: Map<Long, String>,
        profileId: Long,
        event: SportsEventUi,
        epgByKey: Map<String, EPGEntity>
    ): ArrayList<ScoredProgram> {
        val items = ArrayList<ScoredProgram>(channels.size)
        for (scoredChannel in channels) {
            val channel = scoredChannel.channel
            val playlistId = channel.sourceId
            val playlistName = playlistNames[playlistId] ?: defaultPlaylistName(channel.sourceId)
            // The key format must match the one produced by loadEpgMap.
            val epg = epgByKey["${channel.sourceId}:${channel.id}"]
            val context = appContext
            var epgStartMs = parseTimestamp(epg?.startTime)
            var epgEndMs = parseTimestamp(epg?.endTime)
            // EPG times count only when both parse and the end is after the start. Otherwise the
            // event's times or the current time are used, with a 2-hour default length (7_200_000
            // ms).
            val hasExactTime = epgStartMs > 0L && epgEndMs > epgStartMs
            if (!hasExactTime) {
                epgStartMs = event.startUtcMillis.takeIf { it > 0L } ?: System.currentTimeMillis()
                epgEndMs = event.endUtcMillis.takeIf { it > epgStartMs } ?: (epgStartMs + DEFAULT_EVENT_DURATION_MS)
            }
            // Card times prefer the event's own times over the EPG slot.
            val effectiveStartMs = event.startUtcMillis.takeIf { it > 0L } ?: epgStartMs
            val effectiveEndMs = event.endUtcMillis.takeIf { it > effectiveStartMs }
                ?: (effectiveStartMs + DEFAULT_EVENT_DURATION_MS)

            val epgLabel = epg?.programName?.takeIf { it.isNotBlank() }
                ?: context.getString(R.string.btn_programme_indisponible)
            val epgDesc = epg?.description?.takeIf { it.isNotBlank() }
                ?: event.title.takeIf { it.isNotBlank() }
                ?: event.sport?.takeIf { it.isNotBlank() }
            val genre = event.thumbUrl ?: epg?.category?.takeIf { it.isNotBlank() }
            val cardId = "sports_channel_${event.providerId}_${playlistId}_${channel.id}"
            // The range is shown only for exact EPG times. Fallback times show the "time
            // unavailable" text.
            val meta = if (!hasExactTime) {
                context.getString(R.string.validation_horaire_indisponible)
            } else {
                val base = context.getString(
                    R.string.sports_center_time_range_format,
                    TimeFormatUtils.formatTime(context, epgStartMs, timeFormat),
                    TimeFormatUtils.formatTime(context, epgEndMs, timeFormat)
                )
                if (isLive(epgStartMs, epgEndMs)) "${context.getString(R.string.sports_center_match_live_label)} | $base" else base
            }
            val matchTitle =
                channel.customName?.takeIf { it.isNotBlank() }
                    ?: channel.name
                    ?: ""
            val playlistLabel = playlistName.trim().takeIf { it.isNotBlank() }
            val subtitle = if (playlistLabel == null) matchTitle else "$matchTitle | $playlistLabel"
            val live = isLive(effectiveStartMs, effectiveEndMs)
            val programTitle = if (epgLabel.isBlank()) matchTitle else epgLabel
            val progressPercent = if (live) {
                val duration = effectiveEndMs - effectiveStartMs
                // Start 0, end 7_200_000 and now 1_800_000 give 25. The result is clamped to
                // 0..100.
                if (duration <= 0L) 0 else ((System.currentTimeMillis() - effectiveStartMs) * 100L / duration).toInt().coerceIn(0, 100)
            } else null
            val item = TvMyWaveItem(
                stableId = cardId,
                sectionId = ChannelTab.FAVORITES,
                kind = BadgeType.CHANNEL,
                userId = profileId,
                playlistId = playlistId,
                channelId = channel.id,
                channelTvgId = channel.tvgId,
                groupId = channel.lastSeen ?: -1L,
                isCustomGroupContext = false,
                channelName = matchTitle,
                channelLogoUrl = StringUtils.resolveLogoUrl(context, channel)?.takeIf { it.isNotBlank() },
                liveStreamUrl = PlaylistAuthCache.resolveChannelUrl(context, channel),
                playbackUri = null,
                cardTitle = programTitle,
                cardSubtitle = subtitle,
                cardMeta = meta,
                detailTitle = programTitle,
                detailDescription = epgDesc,
                detailStartUtcMillis = effectiveStartMs,
                detailEndUtcMillis = effectiveEndMs,
                detailProgramIconUrl = genre,
                progressPercent = progressPercent,
                badgeText = if (live) context.getString(R.string.tv_my_wave_badge_live) else null,
                badgeKind = if (live) CardStatus.LIVE else CardStatus.DEFAULT,
                favorite = channel.favorite
            )
            items.add(ScoredProgram(item, scoredChannel.score))
        }
        return items
    }
    fun loadChannels(
        profileId: Long,
        playlistNames: List<PlaylistContext>,
        deadlineElapsedMs: Long,
        budget: MatchBudget,
        scoreThreshold: Float,
        includeGenericForMutual: Boolean,
        broadcasts: List<SportsBroadcast>,
        parentalFilter: ParentalFilter,
        broad: Boolean
    ): List<ScoredChannel> {
        if (playlistNames.isEmpty()) return emptyList()
        val entries = broadcasts
            .flatMap { broadcast ->
                val channelName = broadcast.channelName
                val country = broadcast.countryName
                BroadcastChannelMatcher.entriesCache.getOrCompute(channelName to country) {
                    BroadcastChannelMatcher.buildEntries(channelName, country)
                }
            }
            .distinctBy { it.lookupKey }
        // With no entries there is nothing to search or cache.
        if (entries.isEmpty()) return emptyList()
        // Entry keys are sorted, so broadcast order does not affect the key. Playlist ids keep
        // their given order, so a reordered playlist list is a different key.
        val cacheKey = buildString {
            append(profileId)
            append(':')
            append(playlistNames.joinToString(separator = ",") { playlistContext ->
                playlistContext.playlistId.toString()
            })
            append(':')
            append(scoreThreshold)
            append(':')
            append(includeGenericForMutual)
            append(':')
            append(broad)
            append(':')
            append(entries.map { entry -> entry.lookupKey }.sorted().joinToString(separator = "|"))
        }
        val cached = synchronized(resultCache) { resultCache.get(cacheKey) as CachedChannelCandidates? }
        if (cached != null && SystemClock.elapsedRealtime() - cached.storedAtMs < CHANNEL_RESULT_CACHE_TTL_MS) {
            // The cache holds the list from before the parental filter, so hidden and disallowed
            // channels are removed on every hit.
            return cached.channels.filter { !it.channel.hidden && parentalFilter.isAllowed(it.channel) }
        }
        val candidateMap = linkedMapOf<String, ChaineTVEntity>()
        if (!broad && hasTimeLeft(deadlineElapsedMs, LOOKUP_TIME_RESERVE_MS)) {
            val keys = TeamNameMatcher.collectKeys(entries)
            if (keys.isNotEmpty()) {
                // Runs one search per playlist and key. The labelled break leaves both loops once
                // MAX_CHANNEL_SEARCHES is reached or time runs out.
                search@ for (playlist in playlistNames) {
                    for (searchText in keys) {
                        if (budget.channelSearches >= MAX_CHANNEL_SEARCHES || !hasTimeLeft(deadlineElapsedMs, LOOKUP_TIME_RESERVE_MS)) {
                            budget.searchLimitReached = true
                            break@search
                        }
                        budget.channelSearches++
                        val matches = searchIndex.searchChannels(profileId, playlist.playlistId, searchText, 0, SEARCH_PAGE_SIZE, null)
                            .orEmpty()
                            .asSequence()
                            .filter { entity -> entity.id > 0 }
                        // Ids of 0 or less are dropped earlier. putIfAbsent keeps the first entity
                        // found for each "playlistId:id".
                        matches.forEach { entity ->
                            candidateMap.putIfAbsent("${entity.sourceId}:${entity.id}", entity)
                        }
                    }
                }
            }
        }
        // Recherche large par motif LIKE sur toutes les playlists demandées
        if (broad && hasTimeLeft(deadlineElapsedMs, BROAD_LOOKUP_TIME_RESERVE_MS)) {
            val playlistIds = playlistNames.map { it.playlistId }.toSet()
            // Every key becomes a "%key%" pattern, with one query per pattern covering all
            // requested playlists at once.
            val patterns = TeamNameMatcher.collectKeys(entries).map { "%$it%" }
            if (patterns.isNotEmpty() && playlistIds.isNotEmpty()) {
                val playlistIdList = playlistIds.toList()
                for (pattern in patterns) {
                    if (budget.broadSearches >= MAX_BROAD_SEARCHES || !hasTimeLeft(deadlineElapsedMs, BROAD_LOOKUP_TIME_RESERVE_MS)) {
                        budget.broadLimitReached = true
                        break
                    }
                    budget.broadSearches++
                    for (entity in database.chaineTVDao().searchByNamePattern(profileId, pattern, playlistIdList)) {
                        candidateMap.putIfAbsent("${entity.sourceId}:${entity.id}", entity)
                    }
                }
            }
        }
        // score returns null below the threshold, and those channels are dropped. Only the 160
        // best scores are kept.
        val finalScored = candidateMap.values
            .asSequence()
            .mapNotNull { entity ->
                ChannelMatchFunction(this, ArrayList(entries), scoreThreshold, includeGenericForMutual).invoke(entity) as ScoredChannel?
            }
            .sortedWith(compareByDescending<ScoredChannel> { candidate -> candidate.score })
            .take(MAX_CHANNEL_MATCHES)
            .toList()

        // Results are stored only when non-empty and when no search limit was hit during this
        // budget. A list cut short by the budget is never cached.
        if (finalScored.isNotEmpty() && !budget.searchLimitReached && !budget.broadLimitReached) {
            synchronized(resultCache) {
                resultCache.put(
                    cacheKey,
                    CachedChannelCandidates(finalScored, SystemClock.elapsedRealtime())
                )
            }
        }
        return finalScored.filter { parentalFilter.isAllowed(it.channel) }
    }
    suspend fun loadEntries(
        profileId: Long,
        playlistNames: List<PlaylistContext>,
        event: SportsEventUi,
        deadlineElapsedMs: Long,
        budget: MatchBudget,
        scoreThreshold: Float = BASE_MATCH_THRESHOLD,
        includeGenericForMutual: Boolean = true,
        onPartial: (suspend (List<ScoredProgram>) -> Unit)? = null
    ): List<ScoredProgram> {
        if (event.broadcasts.isEmpty() || playlistNames.isEmpty()) return emptyList()
        val playlistNamesById = playlistNames.associate { playlist -> playlist.playlistId to playlist.playlistName }
        // One filter is built per call and shared by every loadChannels pass below.
        val parentalFilter = ParentalFilter.create(database, profileId, null, false, false)
        val collectedChannels = linkedMapOf<String, ScoredChannel>()

        // Grouper les diffuseurs par clés de recherche pour ne lancer qu'une recherche par groupe
        val groupedBroadcasts = event.broadcasts.filter { it.channelName.isNotBlank() }.groupBy { broadcast ->
            val channelName = broadcast.channelName
            val country = broadcast.countryName
            val entries = BroadcastChannelMatcher.entriesCache.getOrCompute(channelName to country) {
                BroadcastChannelMatcher.buildEntries(channelName, country)
            }
            // Broadcasts with the same sorted search keys share one group and one lookup. The
            // compact channel name is the key when there are none.
            TeamNameMatcher.collectKeys(entries)
                .sorted()
                .joinToString("|")
                .ifEmpty { TeamNameMatcher.run { channelName.compactName() } }
        }.values
        // Playlists with indexed channel content take the fast search. The rest are reached only
        // through the broad pass.
        val channelPlaylists = playlistNames.filter { searchIndex.isTypeReady(it.playlistId, ContentType.CHANNELS) }
        val otherPlaylists = playlistNames - channelPlaylists.toSet()
        val broadPasses = LinkedHashMap<List<SportsBroadcast>, List<PlaylistContext>>()
        // Phase 1 : recherche rapide dans les playlists de chaînes
        for (group in groupedBroadcasts) {
            if (collectedChannels.size >= MAX_CHANNEL_MATCHES) break
            if (!hasTimeLeft(deadlineElapsedMs, LOOKUP_TIME_RESERVE_MS)) break
            val results = loadChannels(profileId, channelPlaylists, deadlineElapsedMs, budget, scoreThreshold, includeGenericForMutual, group, parentalFilter, false)
            mergeChannelBest(collectedChannels, results)
            // A group with no fast results is searched broadly across all playlists. A group with
            // results is searched broadly only in playlists without indexed channels. If
            // channelPlaylists is empty, every group falls into the first case.
            if (results.isEmpty()) {
                broadPasses[group] = playlistNames
            } else if (otherPlaylists.isNotEmpty()) {
                broadPasses[group] = otherPlaylists
            }
        }
        // Phase 2 : recherche large pour les groupes sans résultat ou les autres playlists
        for ((group, playlists) in broadPasses) {
            if (collectedChannels.size >= MAX_CHANNEL_MATCHES || budget.broadSearches >= MAX_BROAD_SEARCHES ||
                !hasTimeLeft(deadlineElapsedMs, BROAD_LOOKUP_TIME_RESERVE_MS)
            ) break
            mergeChannelBest(
                collectedChannels,
                loadChannels(profileId, playlists, deadlineElapsedMs, budget, scoreThreshold, includeGenericForMutual, group, parentalFilter, true)
            )
        }
        val rankedEntries = collectedChannels.values
            .sortedWith(compareByDescending<ScoredChannel> { candidate -> candidate.score })
            .take(MAX_CHANNEL_MATCHES)
        // The partial result is built without EPG data, so it shows fallback times until the final
        // list replaces it.
        if (rankedEntries.isNotEmpty() && onPartial != null) {
            onPartial(buildChannelItems(rankedEntries, playlistNamesById, profileId, event, emptyMap()))
        }

        // An EPG failure other than cancellation yields an empty map, so items are still built
        // with event times.
        val epgByKey = try {
            loadEpgMap(rankedEntries.mapTo(ArrayList()) { it.channel }, deadlineElapsedMs, budget)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyMap()
        }
        return buildChannelItems(rankedEntries, playlistNamesById, profileId, event, epgByKey)
    }
    fun loadEpgMap(
        channels: ArrayList<ChaineTVEntity>,
        deadlineElapsedMs: Long,
        budget: MatchBudget
    ): Map<String, EPGEntity> {
        if (channels.isEmpty() || !hasTimeLeft(deadlineElapsedMs, EPG_TIME_RESERVE_MS)) return emptyMap()
        val epgByKey = LinkedHashMap<String, EPGEntity>()
        val seenChannels = HashSet<Pair<Long, Int>>()
        val uniqueChannels = channels.filter { seenChannels.add(it.sourceId to it.id) }
        // Channels are deduplicated by playlist and id, then looked up 45 at a time. Once time
        // runs out, every remaining chunk is skipped.
        for (chunk in uniqueChannels.chunked(EPG_CHUNK_SIZE)) {
            if (!hasTimeLeft(deadlineElapsedMs, EPG_TIME_RESERVE_MS)) continue
            // Keys are "playlistId:channelId", the same format buildChannelItems uses for its
            // lookup. A ChannelProgramKey holds the source (playlist) id in channelId and the
            // channel id in playlistId, as every builder of one passes them.
            for ((key, program) in EpgShifter.loadShiftedEpg(System.currentTimeMillis(), appContext, chunk)) {
                val programKey = key as ChannelProgramKey
                epgByKey["${programKey.channelId}:${programKey.playlistId}"] = program as EPGEntity
            }
        }
        return epgByKey
    }
}
