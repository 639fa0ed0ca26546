/*
 * Loads sports events into display models and finds the playlist channels that carry an event's
 * broadcasts. Events pass through mergeDuplicates and toDisplayEvent, then filterAndSortEvents
 * trims them to a date window and marks remembered ones. For a chosen event, matchEventsFromGuide
 * and matchBroadcast pick the playlists with getPlaylistNames and call loadEntries. loadEntries
 * runs a fast index search, then a broad LIKE search, both through loadChannels under one deadline
 * and one shared MatchBudget. It then fetches EPG for the best channels with loadEpgMap and builds
 * cards in buildChannelItems, which rankChannels orders by playlist, score and name.
 */
package app.sports

import android.app.Application
import android.content.Context
import android.os.SystemClock
import app.callbacks.TvMyWaveItem
import app.callbacks.BadgeType
import app.callbacks.CardStatus
import app.callbacks.ChannelTab
import app.core.ContentType
import app.core.PlaylistAuthCache
import app.core.StringUtils
import app.epg3.ChannelProgramKey
import app.epg3.EpgShifter
import app.groups.ParentalFilter
import app.ui.TypedLruCache
import com.albevo.wave_iptv.ChaineTVEntity
import com.albevo.wave_iptv.EPGEntity
import app.core.SearchIndexManager
import app.core.TimeFormatUtils
import app.core.XmltvDateParser
import com.albevo.wave_iptv.AppDatabase
import com.albevo.wave_iptv.entity.SportsFollowEntity
import com.albevo.wavetvplayer.R
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.coroutines.cancellation.CancellationException

class EventGuideRepository(app: Application) {
    internal val appContext: Context = app.applicationContext
    val database: AppDatabase by lazy { AppDatabase.getInstance(appContext) }
    /**
     * Read by the supplier passed to sportsDbClient, so the preferences object is built only when
     * that client first asks for it.
     */
    private val settings by lazy { SportsPreferences(appContext) }
    /**
     * Used by filterAndSortEvents to flag the events the profile has remembered.
     */
    val reminderRepository: RememberedEventsStore by lazy { RememberedEventsStore(appContext) }
    val sportsApiProStore: SportsApiRepository by lazy { SportsApiRepository(database.sportsApiCacheDao()) }
    // The TheSportsDB client the day window's events load through; its supplier reads the settings first, as ProviderFactory kind 3 did.
    val sportsDbClient: SportsDbClient by lazy { SportsDbClient(database.sportsApiCacheDao()) { settings } }
    private val searchIndex by lazy { SearchIndexManager(appContext) }
    /**
     * Holds CachedChannelCandidates under the keys loadChannels builds; every get and put happens
     * inside synchronized(resultCache).
     */
    private val resultCache = TypedLruCache(0.75f, 64, 7, true)
    /**
     * SimpleDateFormat keeps mutable state, so the shared instance is formatted only under its own
     * monitor.
     */
    private val timeFormat: SimpleDateFormat by lazy { SimpleDateFormat("HH:mm", Locale.getDefault()) }
    private val dateFormat: DateFormat by lazy { android.text.format.DateFormat.getMediumDateFormat(appContext) }
    private val compactDateFormat by lazy { SimpleDateFormat("yyyyMMddHHmmss", Locale.US) }
    /**
     * The pattern expects a numeric zone offset after a space, the form parseTimestamp hands it
     * after XmltvDateParser.normalizeDate.
     */
    private val parseFormat by lazy { SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US) }

    /**
     * Runs a loader and reports its events together with the elapsed realtime. Cancellation is
     * rethrown so coroutine cancellation still propagates. Any other exception becomes an empty
     * list, and the time taken up to the failure is still reported.
     */
    suspend fun timed(block: suspend () -> List<SportsEvent>): TimedEvents {
        val startedAtMs = SystemClock.elapsedRealtime()
        val events = try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyList()
        }
        return TimedEvents(events, SystemClock.elapsedRealtime() - startedAtMs)
    }

    /**
     * Returns 0 for a null, blank or unparsable stamp, and for a parse that yields null. Callers
     * such as buildChannelItems treat 0 as "no time" and fall back to the event's own times.
     */
    fun parseTimestamp(timestamp: String?): Long {
        if (timestamp.isNullOrBlank()) return 0L
        val normalized = XmltvDateParser.normalizeDate(timestamp)
        return runCatching { parseFormat.parse(normalized)?.time ?: 0L }.getOrDefault(0L)
    }

    fun defaultPlaylistName(playlistId: Long): String =
        appContext.getString(R.string.text_playlist_default, playlistId)

    /**
     * Lower playlist index sorts first, and a playlist missing from playlistNames gets
     * Int.MAX_VALUE, so it sorts last. Within a playlist, higher score comes first, then channel
     * name. Only the first MAX_CHANNEL_MATCHES (160) cards are kept.
     */
    fun rankChannels(
        playlistNames: List<PlaylistContext>,
        scored: Collection<ScoredProgram>
    ): List<TvMyWaveItem> {
        // With duplicate playlist ids, toMap keeps the last index.
        val playlistOrder = playlistNames.mapIndexed { index, item -> item.playlistId to index }.toMap()
        return scored
            .sortedWith(
                compareBy<ScoredProgram> { channel -> playlistOrder[channel.item.playlistId] ?: Int.MAX_VALUE }
                    .thenByDescending { channel -> channel.score }
                    .thenBy { channel -> channel.item.channelName }
            )
            .map { it.item }
            .take(MAX_CHANNEL_MATCHES)
    }

    /**
     * Resolves the playlists a match searches, in the order the dao returns them, which also
     * becomes the ranking order in rankChannels.
     */
    fun getPlaylistNames(activePlaylistId: Long, defaultPlaylistId: Long, sharedPlaylistIds: Set<Long>): List<PlaylistContext> {
        val storedPlaylists = database.playlistDao().findByUser(activePlaylistId)
        if (storedPlaylists.isEmpty()) {
            // With nothing stored, the only candidate is the default playlist, and only when its
            // id is positive. An id of 0 gives an empty list, and loadEntries then returns no
            // channels.
            return listOfNotNull(defaultPlaylistId.takeIf { it > 0L }?.let { PlaylistContext(it, defaultPlaylistName(it)) })
        }
        // Non-positive shared ids are dropped; if none remain, every stored playlist is allowed.
        // For example, {0} allows all, while {5} allows only playlist 5.
        val allowedIds = sharedPlaylistIds.filter { it > 0L }.toSet()
        return storedPlaylists
            .filter { it.playlistId > 0L }
            .filter { allowedIds.isEmpty() || allowedIds.contains(it.playlistId) }
            .map { playlist ->
                PlaylistContext(
                    playlist.playlistId,
                    playlist.name?.trim()?.takeIf { name -> name.isNotBlank() }
                        ?: playlist.username?.trim()?.takeIf { username -> username.isNotBlank() }
                        ?: defaultPlaylistName(playlist.playlistId)
                )
            }
            .ifEmpty {
                // When the filters remove every stored playlist, the default playlist is used, but
                // only if it is positive and passes the same shared-id restriction.
                listOfNotNull(defaultPlaylistId.takeIf {
                    it > 0L && (allowedIds.isEmpty() || allowedIds.contains(it))
                }?.let { PlaylistContext(it, defaultPlaylistName(it)) })
            }
    }

    /**
     * Maps a stored follow to its UI model. Only a providerType equal to "player", ignoring case,
     * gives PLAYER; every other value gives TEAM.
     */
    fun toFollow(entity: SportsFollowEntity): SportsFollowUi {
        val followType = if (!entity.providerType.equals(providerTypeName(EntityKind.PLAYER), ignoreCase = true)) {
            EntityKind.TEAM
        } else {
            EntityKind.PLAYER
        }
        return SportsFollowUi(
            entity.id,
            entity.provider,
            followType,
            entity.providerId,
            entity.sportKey,
            entity.displayName,
            entity.alternateNames,
            entity.badgeUrl,
            entity.countryName,
            entity.leagueName
        )
    }

    /**
     * Keeps the events that overlap the window at the current time, honouring liveOnly. It then
     * converts them in start order and drops repeated providerIds, so the earliest-starting copy
     * of each id survives.
     */
    fun filterAndSortEvents(
        profileId: Long,
        window: DateSelection,
        settingsValue: SportsCenterSettings,
        events: List<SportsEvent>
    ): List<SportsEventUi> {
        val filtered = events.filter {
            // System.currentTimeMillis() is read per event, so a long list can compare against
            // slightly different instants.
            window.overlaps(it.startUtcMillis, it.endUtcMillis, System.currentTimeMillis(), settingsValue.liveOnly)
        }
        val seen = HashSet<String>()
        // HashSet.add returns false for an id already seen, which is what makes the filter drop
        // later duplicates.
        val displayEvents = filtered
            .sortedWith(compareBy<SportsEvent> { it.startUtcMillis })
            .map { toDisplayEvent(it) }
            .filter { seen.add(it.providerId) }
        // markMatchingEvents receives a fresh ArrayList, so the list built here is not shared with
        // it. The result is sorted again by start so the order holds whatever order that call
        // returns.
        return (reminderRepository.markMatchingEvents(profileId, ArrayList(displayEvents)) as List<SportsEventUi>)
            .sortedWith(compareBy<SportsEventUi> { it.startUtcMillis })
    }

    /**
     * Keeps only the broadcasts whose country passes the filter and rebuilds broadcastText from
     * them. If none pass, broadcastText becomes null.
     */
    fun filterBroadcasts(
        eventUi: SportsEventUi,
        filter: SportsFilter
    ): SportsEventUi {
        val filteredBroadcasts = eventUi.broadcasts.filter { broadcast ->
            SportsMatcher.matchesFilter(broadcast.countryName, filter)
        }
        return eventUi.copy(
            broadcastText = joinBroadcasts(filteredBroadcasts),
            broadcasts = filteredBroadcasts
        )
    }

    /**
     * Builds the card model for one event. metaText is the date and time range, prefixed with the
     * live badge while the event runs, or "time unknown" when there is no positive start. The
     * sport and localized league are appended when present.
     */
    fun toDisplayEvent(event: SportsEvent): SportsEventUi {
        // The thumb comes first, so after trimming and de-duplicating it stays the first artwork
        // and becomes thumbUrl. A blank thumb falls through to the first non-blank artwork URL.
        val artworkUrls = (listOf(event.thumbUrl) + event.artworkUrls).asSequence()
            .filterNotNull()
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .toList()
        // A start of 0 or below counts as unknown. isLive also requires start > 0, so the live
        // prefix never appears on an unknown time.
        val startMs = event.startUtcMillis.takeIf { it > 0L }
        var meta: String
        if (startMs != null) {
            val endMs = event.endUtcMillis
            val displayStartMs = TimeFormatUtils.toDisplayTime(appContext, startMs)
            // The date label is formatted from TimeFormatUtils.toDisplayTime, while the start and
            // end labels go through TimeFormatUtils.formatTime with the raw UTC millis.
            val dateLabel = synchronized(dateFormat) {
                dateFormat.format(Date(displayStartMs))
            }
            // Both labels are formatted under one lock on the shared formatter.
            val (startLabel, endLabel) = synchronized(timeFormat) {
                TimeFormatUtils.formatTime(appContext, startMs, timeFormat) to
                    TimeFormatUtils.formatTime(appContext, endMs, timeFormat)
            }
            meta = appContext.getString(R.string.sports_center_datetime_range_format, dateLabel, startLabel, endLabel)
            // An end of 0 or earlier than now makes isLive false, so no live prefix is added.
            if (isLive(startMs, endMs)) {
                meta = "${appContext.getString(R.string.tv_my_wave_badge_live)} | $meta"
            }
        } else {
            meta = appContext.getString(R.string.reminder_time_unknown)
        }
        // A blank league is skipped, so it neither gets localized nor appears in details.
        val leagueLabel = event.league?.takeIf { it.isNotBlank() }?.let { SportLocalizer.localizeSportName(appContext, it) }
        // distinct() drops the league label when it equals the sport name, so "Tennis / Tennis"
        // never appears.
        val details = listOfNotNull(event.sport, leagueLabel)
            .filter { it.isNotBlank() }
            .distinct()
            .joinToString(" / ")
        if (details.isNotBlank()) {
            meta = appContext.getString(R.string.sports_center_event_meta_format, meta, details)
        }
        // Logo lists are trimmed, stripped of blanks and de-duplicated the same way as the artwork
        // list.
        val homeLogos = event.homeTeamLogoUrls.asSequence()
            .filterNotNull()
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .toList()
        val awayLogos = event.awayTeamLogoUrls.asSequence()
            .filterNotNull()
            .map { it.trim() }
            .filter { it.isNotBlank() }
            .distinct()
            .toList()
        return SportsEventUi(
            providerId = event.providerId,
            title = event.title,
            metaText = meta,
            broadcastText = joinBroadcasts(event.broadcasts),
            thumbUrl = artworkUrls.firstOrNull(),
            isLive = isLive(event.startUtcMillis, event.endUtcMillis),
            league = event.league,
            sport = event.sport,
            homeTeam = event.homeTeam,
            awayTeam = event.awayTeam,
            startUtcMillis = event.startUtcMillis,
            endUtcMillis = event.endUtcMillis,
            broadcasts = event.broadcasts,
            sourceProviderIds = event.sourceProviderIds,
            artworkUrls = artworkUrls,
            homeTeamLogoUrls = homeLogos,
            awayTeamLogoUrls = awayLogos,
            competitionCountry = event.competitionCountry,
            competitionCategory = event.competitionCategory
        )
    }

    /**
     * Merges duplicate events from all seed rows before converting them, so a match reported by
     * several sources yields one card.
     */
    fun toDisplayEvents(rows: List<EventSeed>): List<SportsEventUi> {
        if (rows.isEmpty()) return emptyList()
        return mergeDuplicates(rows.map { it.event }).map { toDisplayEvent(it) }
    }

    /**
     * Returns null when no broadcast has a non-blank channel name. Otherwise it fills the format
     * string with the distinct names in first-seen order, joined by commas.
     */
    fun joinBroadcasts(broadcasts: List<SportsBroadcast>): String? {
        val names = broadcasts.map { it.channelName }.filter { it.isNotBlank() }.distinct()
        if (names.isEmpty()) return null
        return appContext.getString(R.string.sports_center_broadcasts_format, names.joinToString(", "))
    }

    /**
     * Turns scored channels into favourites-section channel cards for one event, keeping each
     * channel's score for rankChannels. With an empty epgByKey, as in loadEntries' partial pass,
     * every card falls back to the event's times and an "unavailable" programme label.
     */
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
            // The key has the "playlistId:channelId" form that loadEpgMap writes.
            val epg = epgByKey["${channel.sourceId}:${channel.id}"]
            val context = appContext
            var epgStartMs = parseTimestamp(epg?.startTime)
            var epgEndMs = parseTimestamp(epg?.endTime)
            // Guide times count only when both parse and the end is after the start. Otherwise the
            // card meta shows "schedule unavailable" instead of a time range.
            val hasExactTime = epgStartMs > 0L && epgEndMs > epgStartMs
            // For the fallback, start is the event start, or now if that is not positive. End is
            // the event end if it is later, otherwise start plus DEFAULT_EVENT_DURATION_MS (2 h).
            // For example, an event starting 20:00 with end 0 gives 20:00–22:00.
            if (!hasExactTime) {
                epgStartMs = event.startUtcMillis.takeIf { it > 0L } ?: System.currentTimeMillis()
                epgEndMs = event.endUtcMillis.takeIf { it > epgStartMs } ?: (epgStartMs + DEFAULT_EVENT_DURATION_MS)
            }
            // The detail range and live state use the event's own times whenever the event has a
            // positive start, even when the guide has exact times. The guide's times serve only
            // for the meta line.
            val effectiveStartMs = event.startUtcMillis.takeIf { it > 0L } ?: epgStartMs
            val effectiveEndMs = event.endUtcMillis.takeIf { it > effectiveStartMs }
                ?: (effectiveStartMs + DEFAULT_EVENT_DURATION_MS)

            // The label falls back to a localized "programme unavailable" string, which is never
            // blank, so programTitle normally takes this value.
            val epgLabel = epg?.programName?.takeIf { it.isNotBlank() }
                ?: context.getString(R.string.btn_programme_indisponible)
            // The description falls back to the event title, then the sport; it stays null when
            // all three are blank.
            val epgDesc = epg?.description?.takeIf { it.isNotBlank() }
                ?: event.title.takeIf { it.isNotBlank() }
                ?: event.sport?.takeIf { it.isNotBlank() }
            // The guide's programmes (EPGEntity) hold no category or icon, so the card's icon is
            // the event's thumb.
            val genre = event.thumbUrl
            // Contains the event, playlist and channel ids, so the same channel gives a distinct
            // stable id per event.
            val cardId = "sports_channel_${event.providerId}_${playlistId}_${channel.id}"
            val meta = if (!hasExactTime) {
                context.getString(R.string.validation_horaire_indisponible)
            } else {
                val base = synchronized(timeFormat) {
                    context.getString(
                        R.string.sports_center_time_range_format,
                        TimeFormatUtils.formatTime(context, epgStartMs, timeFormat),
                        TimeFormatUtils.formatTime(context, epgEndMs, timeFormat)
                    )
                }
                if (isLive(epgStartMs, epgEndMs)) "${context.getString(R.string.sports_center_match_live_label)} | $base" else base
            }
            // A blank custom name falls back to the channel name, and a null name to an empty
            // string.
            val matchTitle =
                channel.customName?.takeIf { it.isNotBlank() }
                    ?: channel.name
                    ?: ""
            val playlistLabel = playlistName.trim().takeIf { it.isNotBlank() }
            val subtitle = if (playlistLabel == null) matchTitle else "$matchTitle | $playlistLabel"
            val live = isLive(effectiveStartMs, effectiveEndMs)
            val programTitle = if (epgLabel.isBlank()) matchTitle else epgLabel
            // Progress is the elapsed share of the effective range, clamped to 0–100 and null when
            // not live. For example, 10:00–12:00 at 10:30 gives 30·100/120 = 25.
            val progressPercent = if (live) {
                val duration = effectiveEndMs - effectiveStartMs
                if (duration <= 0L) 0 else ((System.currentTimeMillis() - effectiveStartMs) * 100L / duration).toInt().coerceIn(0, 100)
            } else null
            // Every card goes to ChannelTab.FAVORITES as a CHANNEL badge, and groupId takes
            // channel.lastSeen, or -1 when that is null.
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
            // The score travels with the card so rankChannels can order by it.
            items.add(ScoredProgram(item, scoredChannel.score))
        }
        return items
    }
    /**
     * Finds and scores the channels matching one group of broadcasts in the given playlists. The
     * narrow mode queries the search index per playlist and key; the broad mode runs LIKE patterns
     * over the database. Both spend from the shared budget and stop before the deadline minus
     * their reserve. The result is sorted by score, capped at 160, and filtered for hidden and
     * parental rules.
     */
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
        // An empty playlist list returns at once, with no search and no budget spent. loadEntries
        // relies on this when no playlist has a ready index.
        if (playlistNames.isEmpty()) return emptyList()
        // Match entries per name and country pair come from a shared cache, and entries with the
        // same lookupKey across broadcasts are kept once.
        val entries = broadcasts
            .flatMap { broadcast ->
                val channelName = broadcast.channelName
                val country = broadcast.countryName
                BroadcastChannelMatcher.entriesCache.getOrCompute(channelName to country) {
                    BroadcastChannelMatcher.buildEntries(channelName, country)
                }
            }
            .distinctBy { it.lookupKey }
        if (entries.isEmpty()) return emptyList()
        // The key covers the profile, the playlist ids in order, the threshold, both flags and the
        // sorted lookup keys. Sorting means the same broadcasts in another order hit the same
        // entry.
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
        // The cache stores results before the hidden and parental filters run. Those filters are
        // applied on return, so a cached list is filtered with the current parentalFilter.
        val cached = synchronized(resultCache) { resultCache.get(cacheKey) as CachedChannelCandidates? }
        // Entries older than CHANNEL_RESULT_CACHE_TTL_MS (30 s) are ignored and recomputed, then
        // overwritten by the later put.
        if (cached != null && SystemClock.elapsedRealtime() - cached.storedAtMs < CHANNEL_RESULT_CACHE_TTL_MS) {
            return cached.channels.filter { !it.channel.hidden && parentalFilter.isAllowed(it.channel) }
        }
        // Keyed by "sourceId:id"; putIfAbsent keeps the first entity found for a channel,
        // whichever search found it.
        val candidateMap = linkedMapOf<String, ChaineTVEntity>()
        // The narrow search runs only while at least LOOKUP_TIME_RESERVE_MS (80 ms) remain before
        // the deadline.
        if (!broad && hasTimeLeft(deadlineElapsedMs, LOOKUP_TIME_RESERVE_MS)) {
            val keys = TeamNameMatcher.collectKeys(entries)
            if (keys.isNotEmpty()) {
                search@ for (playlist in playlistNames) {
                    for (searchText in keys) {
                        // MAX_CHANNEL_SEARCHES (90) counts across every call sharing this budget,
                        // not per call. Hitting it, or running out of time, sets
                        // searchLimitReached and stops every playlist, not just the current one.
                        if (budget.channelSearches >= MAX_CHANNEL_SEARCHES || !hasTimeLeft(deadlineElapsedMs, LOOKUP_TIME_RESERVE_MS)) {
                            budget.searchLimitReached = true
                            break@search
                        }
                        budget.channelSearches++
                        val matches = searchIndex.searchChannels(profileId, playlist.playlistId, searchText, 0, SEARCH_PAGE_SIZE, null)
                            .orEmpty()
                            .asSequence()
                            .filter { entity -> entity.id > 0 }
                        // Only the first SEARCH_PAGE_SIZE (100) hits per query are read, and
                        // non-positive ids were dropped just before this.
                        matches.forEach { entity ->
                            candidateMap.putIfAbsent("${entity.sourceId}:${entity.id}", entity)
                        }
                    }
                }
            }
        }
        // Recherche large par motif LIKE sur toutes les playlists demandées
        if (broad && hasTimeLeft(deadlineElapsedMs, BROAD_LOOKUP_TIME_RESERVE_MS)) {
            // The broad pass needs BROAD_LOOKUP_TIME_RESERVE_MS (900 ms) left. With a 1.9 s
            // budget, it can only start within the first second of the match.
            val playlistIds = playlistNames.map { it.playlistId }.toSet()
            // Each key is wrapped as "%key%" so the LIKE matches it anywhere in the channel name.
            val patterns = TeamNameMatcher.collectKeys(entries).map { "%$it%" }
            if (patterns.isNotEmpty() && playlistIds.isNotEmpty()) {
                val playlistIdList = playlistIds.toList()
                for (pattern in patterns) {
                    // At most MAX_BROAD_SEARCHES (10) patterns run per budget; each covers all
                    // requested playlists in one query.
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
        // Each entity is scored against a copy of the entries, and entities that map to null are
        // dropped. The best 160 by score are kept.
        val finalScored = candidateMap.values
            .asSequence()
            .mapNotNull { entity ->
                ChannelMatchFunction(this, ArrayList(entries), scoreThreshold, includeGenericForMutual).invoke(entity) as ScoredChannel?
            }
            .sortedWith(compareByDescending<ScoredChannel> { candidate -> candidate.score })
            .take(MAX_CHANNEL_MATCHES)
            .toList()

        // Empty results, and results found after either limit was hit, are never cached. This way
        // a truncated search is not served again for the next 30 s. The limit flags stay set for
        // the rest of the budget's life.
        if (finalScored.isNotEmpty() && !budget.searchLimitReached && !budget.broadLimitReached) {
            synchronized(resultCache) {
                resultCache.put(
                    cacheKey,
                    CachedChannelCandidates(finalScored, SystemClock.elapsedRealtime())
                )
            }
        }
        // Hidden and parentally blocked channels are removed only here, after scoring and caching.
        return finalScored.filter { !it.channel.hidden && parentalFilter.isAllowed(it.channel) }
    }
    /**
     * Collects the best-scoring channels across all of the event's broadcasts. When onPartial is
     * given, it receives cards without guide data, and the method then returns the same channels
     * with EPG attached. When a channel turns up in several groups, mergeChannelBest keeps its
     * highest score.
     */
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
        // An event without broadcasts, or a request with no playlists, returns empty before the
        // parental filter is created.
        if (event.broadcasts.isEmpty() || playlistNames.isEmpty()) return emptyList()
        val playlistNamesById = playlistNames.associate { playlist -> playlist.playlistId to playlist.playlistName }
        val parentalFilter = ParentalFilter.create(database, profileId, null, false, false)
        val collectedChannels = linkedMapOf<String, ScoredChannel>()

        // Grouper les diffuseurs par clés de recherche pour ne lancer qu'une recherche par groupe
        val groupedBroadcasts = event.broadcasts.filter { it.channelName.isNotBlank() }.groupBy { broadcast ->
            val channelName = broadcast.channelName
            val country = broadcast.countryName
            // Broadcasts whose channel names yield the same sorted search keys share one group and
            // one search. When no keys come out, the compacted channel name is the group key, so
            // such broadcasts are grouped only by that name.
            val entries = BroadcastChannelMatcher.entriesCache.getOrCompute(channelName to country) {
                BroadcastChannelMatcher.buildEntries(channelName, country)
            }
            TeamNameMatcher.collectKeys(entries)
                .sorted()
                .joinToString("|")
                .ifEmpty { TeamNameMatcher.run { channelName.compactName() } }
        }.values
        // Only playlists whose channel search index is ready take part in the fast phase. If none
        // are ready, loadChannels returns empty, and every group moves to the broad phase over all
        // playlists.
        val channelPlaylists = playlistNames.filter { searchIndex.isTypeReady(it.playlistId, ContentType.CHANNELS) }
        // The playlists without a ready index, which only the broad phase can reach.
        val otherPlaylists = playlistNames - channelPlaylists.toSet()
        // Maps each group to the playlists its broad pass will cover, in the order the groups were
        // processed.
        val broadPasses = LinkedHashMap<List<SportsBroadcast>, List<PlaylistContext>>()
        // Phase 1 : recherche rapide dans les playlists de chaînes
        for (group in groupedBroadcasts) {
            // Phase 1 stops early once 160 channels are collected or less than 80 ms remain;
            // groups never reached get no broad pass either.
            if (collectedChannels.size >= MAX_CHANNEL_MATCHES) break
            if (!hasTimeLeft(deadlineElapsedMs, LOOKUP_TIME_RESERVE_MS)) break
            // broad = false, so only the index search runs here.
            val results = loadChannels(profileId, channelPlaylists, deadlineElapsedMs, budget, scoreThreshold, includeGenericForMutual, group, parentalFilter, false)
            mergeChannelBest(collectedChannels, results)
            // A group with no fast hits gets a broad pass over every playlist. A group with hits
            // gets one only over the playlists the index could not cover.
            if (results.isEmpty()) {
                broadPasses[group] = playlistNames
            } else if (otherPlaylists.isNotEmpty()) {
                broadPasses[group] = otherPlaylists
            }
        }
        // Phase 2 : recherche large pour les groupes sans résultat ou les autres playlists
        for ((group, playlists) in broadPasses) {
            // MAX_BROAD_SEARCHES is checked here as well as inside loadChannels, so no further
            // group starts once the shared budget is spent.
            if (collectedChannels.size >= MAX_CHANNEL_MATCHES || budget.broadSearches >= MAX_BROAD_SEARCHES ||
                !hasTimeLeft(deadlineElapsedMs, BROAD_LOOKUP_TIME_RESERVE_MS)
            ) break
            mergeChannelBest(
                collectedChannels,
                loadChannels(profileId, playlists, deadlineElapsedMs, budget, scoreThreshold, includeGenericForMutual, group, parentalFilter, true)
            )
        }
        // Capped again at 160 by score after the two phases. The merge map can exceed that because
        // each loadChannels call caps only its own result.
        val rankedEntries = collectedChannels.values
            .sortedWith(compareByDescending<ScoredChannel> { candidate -> candidate.score })
            .take(MAX_CHANNEL_MATCHES)
        // Partial cards use an empty EPG map, so they show the event's times and "schedule
        // unavailable".
        if (rankedEntries.isNotEmpty() && onPartial != null) {
            onPartial(buildChannelItems(rankedEntries, playlistNamesById, profileId, event, emptyMap()))
        }

        // A failed EPG load leaves the channels without guide data rather than failing the match;
        // cancellation is still rethrown.
        val epgByKey = try {
            loadEpgMap(rankedEntries.mapTo(ArrayList()) { it.channel }, deadlineElapsedMs, budget)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            emptyMap()
        }
        return buildChannelItems(rankedEntries, playlistNamesById, profileId, event, epgByKey)
    }
    /**
     * Loads the current programme for each distinct channel, in chunks, as long as
     * EPG_TIME_RESERVE_MS (320 ms) remain before the deadline.
     */
    fun loadEpgMap(
        channels: ArrayList<ChaineTVEntity>,
        deadlineElapsedMs: Long,
        budget: MatchBudget
    ): Map<String, EPGEntity> {
        // It returns an empty map when there are no channels or less than 320 ms left.
        if (channels.isEmpty() || !hasTimeLeft(deadlineElapsedMs, EPG_TIME_RESERVE_MS)) return emptyMap()
        val epgByKey = LinkedHashMap<String, EPGEntity>()
        // A channel listed twice, by the same source id and channel id, is looked up once.
        val seenChannels = HashSet<Pair<Long, Int>>()
        val uniqueChannels = channels.filter { seenChannels.add(it.sourceId to it.id) }
        // EPG_CHUNK_SIZE is 45: for example, 100 channels make chunks of 45, 45 and 10.
        for (chunk in uniqueChannels.chunked(EPG_CHUNK_SIZE)) {
            // Once time runs short, each remaining chunk is skipped, so the map holds only the
            // chunks loaded before.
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

    /**
     * The search of the sports centre: the channels of [event]'s broadcasts in the profile's
     * playlists (settings.localPlaylistIds, all when empty; [playlistId] when the profile has none
     * stored). Only the broadcasts that pass the sport's country filter are searched, and the
     * returned event carries just those. A request that is no longer current ([isCurrent]) starts
     * no search and hands on no partial list; the partial list (channels without EPG) goes to
     * [onPartial], the final one is ranked by playlist order, score and name.
     */
    suspend fun matchEventsFromGuide(
        event: SportsEventUi,
        settingsValue: SportsCenterSettings,
        profileId: Long,
        playlistId: Long,
        isCurrent: () -> Boolean,
        onPartial: suspend (List<ScoredProgram>) -> Unit,
    ): SportsEventMatchResult {
        // The country filter is applied before anything else, so both the search and the returned
        // event use only the broadcasts that pass it.
        val filtered = filterBroadcasts(event, SportsMatcher.filterFor(settingsValue, event.sport))
        if (!isCurrent()) return SportsEventMatchResult(filtered, emptyList())
        // The profile id is the first argument, the id the playlist dao is queried with.
        val playlists = getPlaylistNames(profileId, playlistId, settingsValue.localPlaylistIds)
        // Each request gets its own MatchBudget, so the search counts and limit flags start at
        // zero. The deadline is MATCH_TIME_BUDGET_MS from now.
        val scored = loadEntries(
            profileId,
            playlists,
            filtered,
            SystemClock.elapsedRealtime() + MATCH_TIME_BUDGET_MS,
            MatchBudget(),
            onPartial = { partial -> if (isCurrent()) onPartial(partial) },
        )
        return SportsEventMatchResult(filtered, rankChannels(playlists, scored))
    }

    /**
     * The channels showing one [broadcast] of [event] (the follows panel of a broadcast), searched
     * in the same playlists as [matchEventsFromGuide] and ranked the same way.
     */
    suspend fun matchBroadcast(
        event: SportsEventUi,
        broadcast: SportsBroadcast,
        settingsValue: SportsCenterSettings,
        profileId: Long,
        playlistId: Long,
    ): List<TvMyWaveItem> {
        // Unlike matchEventsFromGuide, no country filter is applied here: the given broadcast is
        // searched as passed, and no partial list is reported.
        val playlists = getPlaylistNames(profileId, playlistId, settingsValue.localPlaylistIds)
        val scored = loadEntries(
            profileId,
            playlists,
            event.copy(broadcasts = listOf(broadcast)),
            SystemClock.elapsedRealtime() + MATCH_TIME_BUDGET_MS,
            MatchBudget(),
        )
        return rankChannels(playlists, scored)
    }

    companion object {
        @JvmField
        val cacheLock = Any()

        /**
         * Default score threshold for loadEntries when a caller passes none.
         */
        private const val BASE_MATCH_THRESHOLD = 0.88f
        /**
         * Cap on channels per loadChannels result, on the merged list in loadEntries, and on the
         * cards rankChannels returns.
         */
        private const val MAX_CHANNEL_MATCHES = 160
        private const val MAX_CHANNEL_SEARCHES = 90
        private const val MAX_BROAD_SEARCHES = 10
        private const val SEARCH_PAGE_SIZE = 100
        private const val LOOKUP_TIME_RESERVE_MS = 80L
        private const val BROAD_LOOKUP_TIME_RESERVE_MS = 900L
        private const val EPG_TIME_RESERVE_MS = 320L
        private const val EPG_CHUNK_SIZE = 45
        private const val CHANNEL_RESULT_CACHE_TTL_MS = 30_000L
        private const val PROVIDER_EMPTY_CACHE_TTL_MS = 30_000L
        private const val PROVIDER_EVENTS_CACHE_TTL_MS = 180_000L
        private const val DEFAULT_EVENT_DURATION_MS = 7_200_000L
        /**
         * 15-minute slots for the start-time buckets of mergeDuplicates.
         */
        private const val TIME_SLOT_MS = 900_000L
        // Time one event-to-channel match may take; the lookup, broad and EPG reserves above
        // are measured against the deadline it sets. 1.9 s is the limit the tree's other
        // single-broadcast match (ReminderSyncAction mode 0) sets for its lookups.
        private const val MATCH_TIME_BUDGET_MS = 1_900L

        /**
         * Maps a display event back to the provider model field by field; the derived fields
         * metaText, broadcastText and isLive are dropped.
         */
        @JvmStatic
        fun toSportsEvent(event: SportsEventUi): SportsEvent = SportsEvent(
            event.providerId,
            event.title,
            event.sport,
            event.league,
            event.homeTeam,
            event.awayTeam,
            event.startUtcMillis,
            event.endUtcMillis,
            event.thumbUrl,
            event.broadcasts,
            event.sourceProviderIds,
            event.artworkUrls,
            event.homeTeamLogoUrls,
            event.awayTeamLogoUrls,
            event.competitionCountry,
            event.competitionCategory
        )

        // Garde, pour chaque chaîne, le candidat au meilleur score
        @JvmStatic
        fun mergeChannelBest(collected: LinkedHashMap<String, ScoredChannel>, channels: List<ScoredChannel>) {
            // Only a strictly higher score replaces a stored candidate. For example, an existing
            // 0.9 beats a new 0.9, so the first candidate found wins ties. A channel's first
            // insertion fixes its place in the map's order.
            for (candidate in channels) {
                val channel = candidate.channel
                val key = "${channel.sourceId}:${channel.id}"
                val existing = collected[key]
                // A candidate is skipped when one for the same "sourceId:id" key already exists
                // with a score at least as high.
                if (existing != null && !(candidate.score > existing.score)) continue
                collected[key] = candidate
            }
        }

        @JvmStatic
        fun providerIds(settings: SportsCenterSettings): Set<String> = settings.enabledProviderIds

        /**
         * The strings returned here are those stored in a follow's providerType, and toFollow
         * compares against them.
         */
        @JvmStatic
        fun providerTypeName(type: EntityKind): String = when (type) {
            EntityKind.TEAM -> "team"
            EntityKind.PLAYER -> "player"
        }

        /**
         * True when the reserve still fits before the deadline. For example, with the deadline
         * 1,900 ms after the start and a 900 ms reserve, it holds only for the first 1,000 ms.
         */
        @JvmStatic
        fun hasTimeLeft(deadlineElapsedMs: Long, reserveMs: Long): Boolean =
            SystemClock.elapsedRealtime() + reserveMs < deadlineElapsedMs

        @JvmStatic
        fun isSoccer(sport: String?): Boolean {
            val normalized = sport?.lowercase(Locale.ROOT)?.trim() ?: ""
            return normalized == "soccer" || normalized == "football"
        }

        /**
         * The start is inclusive and the end exclusive. A non-positive start is never live, and an
         * end at or before the start is never live either.
         */
        @JvmStatic
        fun isLive(startMs: Long, endMs: Long): Boolean {
            val now = System.currentTimeMillis()
            return startMs > 0L && startMs <= now && now < endMs
        }

        /**
         * Collapses reports of the same match into one event, in three steps. Events sharing any
         * provider id are merged transitively. Remaining events are merged only when they form a
         * fully linked group by sport, category, teams or title, and start time. Finally, team
         * logos are shared between events that resolve to the same team key.
         */
        @JvmStatic
        fun mergeDuplicates(events: List<SportsEvent>): List<SportsEvent> {
            // An empty input returns at once; a single event still goes through the unify step and
            // the logo pass.
            if (events.isEmpty()) return emptyList()

            // Unifier visuels, diffuseurs et identifiants de chaque événement
            val unified = events.map { event ->
                val allArtwork = (listOf(event.thumbUrl) + event.artworkUrls).asSequence()
                    .filterNotNull()
                    .map { it.trim() }
                    .filter { it.isNotBlank() }
                    .distinct()
                    .toList()
                // Each event's thumb, artwork, broadcasts, ids and logos are normalized first, so
                // the merges below compare cleaned values.
                event.copy(
                    thumbUrl = allArtwork.firstOrNull(),
                    broadcasts = SportsEntryMerger.groupAndMerge(event.broadcasts),
                    sourceProviderIds = MatchUtils.allNames(event),
                    artworkUrls = allArtwork,
                    homeTeamLogoUrls = MatchUtils.filterImageUrls(event.homeTeamLogoUrls),
                    awayTeamLogoUrls = MatchUtils.filterImageUrls(event.awayTeamLogoUrls)
                )
            }

            // Passe 1 : union-find sur les identifiants provider partagés
            val mergedByIds = if (unified.size >= 2) {
                // Union-find over event indices; every index starts as its own root.
                val parent = IntArray(unified.size) { it }
                // Walks up to the root, then points every node on the path straight at it, keeping
                // later lookups short.
                fun find(node: Int): Int {
                    var root = node
                    while (parent[root] != root) root = parent[root]
                    var current = node
                    while (parent[current] != current) {
                        val next = parent[current]
                        parent[current] = root
                        current = next
                    }
                    return root
                }
                // Records the first event index for each provider id; a later event with the same
                // id joins that event's set.
                val firstIndexById = HashMap<String, Int>(unified.size * 2)
                unified.forEachIndexed { index, event ->
                    for (providerId in MatchUtils.allNames(event)) {
                        // putIfAbsent returns the stored index when the id was already seen. That
                        // index is linked, which makes the sharing transitive: if A and B share
                        // one id, and B and C another, all three join one group.
                        val previousIndex = firstIndexById.putIfAbsent(providerId, index)
                        if (previousIndex != null) {
                            val root = find(index)
                            val otherRoot = find(previousIndex)
                            // The earlier root is attached under the current one; only roots
                            // change, so union order does not affect which events group together.
                            if (root != otherRoot) parent[otherRoot] = root
                        }
                    }
                }
                val groups = LinkedHashMap<Int, MutableList<Int>>()
                for (index in unified.indices) {
                    // Groups follow the order of their lowest index, and the events in each group
                    // are merged in index order.
                    groups.getOrPut(find(index)) { ArrayList() }.add(index)
                }
                groups.values.map { indices ->
                    indices.asSequence().map(unified::get).reduce { merged, event -> MatchUtils.mergeMatches(merged, event) }
                }
            } else {
                unified
            }
            // Fewer than two events leave nothing to compare, so the logo pass is skipped as well.
            if (mergedByIds.size < 2) return mergedByIds

            // Passe 2 : relier les événements de même sport/compétition par équipes ou titre, à ±15 min près
            val matchInfo = mergedByIds.map { MatchUtils.toMatchInfo(it) }
            // Buckets hold indices under "sport:category:matchKey:slot"; only events in the same
            // bucket family are compared.
            val candidatesByBucket = HashMap<String, MutableList<Int>>()
            // Symmetric adjacency sets. An event is never linked to itself, because it is looked
            // up before being added to the bucket and each matchKey has its own prefix.
            val links = Array<MutableSet<Int>>(matchInfo.size) { LinkedHashSet() }
            // Each event is compared only with earlier events in its own slot and the two adjacent
            // slots. Each linked pair is therefore found from the later index.
            matchInfo.forEachIndexed { index, info ->
                val sportKey = info.sportKey
                // Integer division by 15 min. For example, starts at 20:14 and 20:16 land in
                // adjacent slots and are still compared, while 20:00 and 20:50 are not.
                val slot = info.event.startUtcMillis / TIME_SLOT_MS
                val teamsKey = info.teamPair
                    ?.map { SportsNameNormalizer.personKey(it, sportKey.orEmpty()) }
                    ?.sorted()
                    ?.joinToString("|")
                val title = info.titleKey.takeIf { it.isNotBlank() }
                // An event can match by teams and by title. Both keys are tried, and a pair found
                // twice is stored once in the sets.
                for (matchKey in listOfNotNull(teamsKey, title?.let { "title:$it" }).distinct()) {
                    val prefix = "$sportKey:${info.category}:$matchKey:"
                    // A matching key alone does not link two events; MatchUtils.isDuplicate
                    // decides each candidate pair.
                    for (neighborSlot in (slot - 1)..(slot + 1)) {
                        candidatesByBucket[prefix + neighborSlot]?.forEach { otherIndex ->
                            if (MatchUtils.isDuplicate(info, matchInfo[otherIndex])) {
                                links[index].add(otherIndex)
                                links[otherIndex].add(index)
                            }
                        }
                    }
                    // Added after the lookup, so later events can find this one.
                    candidatesByBucket.getOrPut(prefix + slot) { ArrayList() }.add(index)
                }
            }

            // Ne fusionner une composante que si tous ses membres sont reliés entre eux
            // et qu'aucun identifiant provider n'y apparaît deux fois
            val visited = BooleanArray(matchInfo.size)
            // Connected components are found breadth-first. A component is merged only when every
            // member links to every other and no provider family repeats in it. Otherwise its
            // members stay separate, in index order.
            val result = buildList {
                for (start in matchInfo.indices) {
                    if (visited[start]) continue
                    // Breadth-first queue; cursor walks it while neighbours are appended.
                    val component = mutableListOf(start)
                    visited[start] = true
                    var cursor = 0
                    // Visits every event reachable through links, marking each one so no component
                    // is built twice.
                    while (cursor < component.size) {
                        val current = component[cursor]
                        cursor++
                        for (neighbor in links[current]) {
                            if (!visited[neighbor]) {
                                visited[neighbor] = true
                                component.add(neighbor)
                            }
                        }
                    }
                    // Provider families gathered across the whole component; a repeat means two
                    // members come from the same provider family.
                    val providerKeys = ArrayList<Any?>()
                    for (index in component) {
                        providerKeys.addAll(matchInfo[index].providerFamilies)
                    }
                    // Example: A–B and B–C linked but not A–C gives a component of 3 where A has 1
                    // link, not 2. So A, B and C are kept apart. Likewise, if two members both
                    // come from one provider family, nothing is merged.
                    val isClique = providerKeys.distinct().size == providerKeys.size &&
                        component.all { links[it].size == component.size - 1 }
                    // A clique is merged in start-time order, so the earliest-starting member is
                    // the first argument of every mergeMatches call.
                    if (isClique) {
                        add(
                            component.map { matchInfo[it].event }
                                .sortedWith(compareBy<SportsEvent> { it.startUtcMillis })
                                .reduce { merged, event -> MatchUtils.mergeMatches(merged, event) }
                        )
                    } else {
                        // A rejected component adds each member unchanged.
                        for (index in component.sorted()) {
                            add(matchInfo[index].event)
                        }
                    }
                }
            }

            // Partager les logos d'une même équipe entre événements équivalents
            val logosByTeam = HashMap<String, MutableList<String>>()
            // For each event, one key per side, built from the normalized league, event key,
            // canonical sport and cleaned team name. A blank team gives null, so that side neither
            // shares nor receives logos.
            val teamLogoKeys = result.map { event ->
                val league = SportsMatcher.normalizeName(event.league).takeIf { it.isNotBlank() }
                val teamsKey = SportsNameNormalizer.buildEventKey(event)
                val sportKey = SportsMatcher.canonicalSport(event.sport ?: "")
                val prefix = "$league:$teamsKey:$sportKey"
                listOf(event.homeTeam, event.awayTeam).map { team ->
                    team?.takeIf { it.isNotBlank() }?.let { "$prefix:${SportsNameNormalizer.cleanName(it)}" }
                }
            }
            // Logos of every event are pooled under their team key. URLs containing "/image?" are
            // left out of the pool, though each event keeps its own.
            result.forEachIndexed { index, event ->
                listOf(event.homeTeamLogoUrls, event.awayTeamLogoUrls).forEachIndexed { side, logos ->
                    val key = teamLogoKeys[index][side]
                    // A null key, from a blank team name, adds nothing to the pool.
                    if (key != null) {
                        logosByTeam.getOrPut(key) { ArrayList() }
                            .addAll(logos.filter { !it.contains("/image?") })
                    }
                }
            }
            // Each event gets its own logos followed by the pooled ones for the same team key,
            // passed through MatchUtils.filterImageUrls.
            return result.mapIndexed { index, event ->
                val sharedHomeLogos = teamLogoKeys[index][0]?.let { logosByTeam[it] }.orEmpty()
                val sharedAwayLogos = teamLogoKeys[index][1]?.let { logosByTeam[it] }.orEmpty()
                event.copy(
                    homeTeamLogoUrls = MatchUtils.filterImageUrls(event.homeTeamLogoUrls + sharedHomeLogos),
                    awayTeamLogoUrls = MatchUtils.filterImageUrls(event.awayTeamLogoUrls + sharedAwayLogos)
                )
            }
        }
    }
}
